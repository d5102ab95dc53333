// Stand-in for the B4A SFTP library: no SFTP server exists here, so an upload fails loudly.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class SFtpWrapper {
    public void UploadFile(BA ba, String localDir, String localFile, String remotePath) {
        throw new UnsupportedOperationException("no SFTP server here");
    }

    public static class SFTPFileWrapper {
    }
}
