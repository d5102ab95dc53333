// Stand-in for the B4X StringFunctions library (obfuscated member names as the app calls them).
package adr.stringfunctions;

import anywheresoftware.b4a.BA;
import java.util.Locale;

public class stringfunctions {
    public String _initialize(BA ba) {
        return "";
    }

    // Normalises typed text: surrounding blanks removed, letters in upper case.
    public String _vvvvvvv5(String text) {
        return text.trim().toUpperCase(Locale.ROOT);
    }

    // Mid: len characters from the 1-based position start (fewer at the end of the text).
    public String _vvvv5(String text, int start, int len) {
        int from = Math.max(0, Math.min(start - 1, text.length()));
        return text.substring(from, Math.min(text.length(), from + Math.max(0, len)));
    }
}
