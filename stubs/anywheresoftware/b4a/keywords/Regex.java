// Replacement of the B4A Regex keywords on java.util.regex.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    // Splits text around matches of pattern, keeping trailing empty fields ("a;b;" gives 3 fields, "" gives one "").
    public static String[] Split(String pattern, String text) {
        return Pattern.compile(pattern).split(text, -1);
    }

    // True when the whole text matches pattern.
    public static boolean IsMatch(String pattern, String text) {
        return Pattern.matches(pattern, text);
    }
}
