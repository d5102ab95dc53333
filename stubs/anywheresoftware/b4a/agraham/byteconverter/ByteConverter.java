// Replacement of the ByteConverter library: bytes <-> hex text and bytes <-> strings in a named charset.
package anywheresoftware.b4a.agraham.byteconverter;

import java.nio.charset.Charset;

public class ByteConverter {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public String HexFromBytes(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    public String StringFromBytes(byte[] bytes, String charset) {
        return new String(bytes, Charset.forName(charset));
    }

    public byte[] StringToBytes(String text, String charset) {
        return text.getBytes(Charset.forName(charset));
    }
}
