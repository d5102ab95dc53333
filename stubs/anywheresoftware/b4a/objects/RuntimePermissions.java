// Replacement of the B4A RuntimePermissions: check/request dangerous permissions, app-private external folders.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.pm.PackageManager;
import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    public boolean Check(String permission) {
        return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // The result arrives as the "activity_permissionresult" (permission, granted) event of ba's module:
    // raised here when already granted (or when no activity can ask), else by the activity's
    // onRequestPermissionsResult once the user answered.
    public void CheckAndRequest(BA ba, String permission) {
        if (Check(permission)) {
            raise(ba, permission, true);
            return;
        }
        Activity activity = ba.getActivity();
        if (activity == null) {
            raise(ba, permission, false);
            return;
        }
        activity.requestPermissions(new String[] {permission}, 1);
    }

    private static void raise(BA ba, String permission, boolean granted) {
        ba.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, new Object[] {permission, granted});
    }

    // A folder under the app's external files dir that needs no storage permission (created if missing).
    public String GetSafeDirDefaultExternal(String subFolder) {
        java.io.File base = BA.applicationContext.getExternalFilesDir(null);
        if (base == null)
            throw new IllegalStateException("External files directory is not available");
        java.io.File dir = new java.io.File(base, subFolder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
