// Stand-in for the B4X DateUtils code module (the only members the app uses).
package b4a.example;

import anywheresoftware.b4a.BA;

public class dateutils {
    public static String _process_globals() {
        return "";
    }

    // Unix time (seconds since 1970 UTC) to ticks (milliseconds).
    public static long _unixtimetoticks(BA ba, long unixSeconds) {
        return unixSeconds * 1000L;
    }
}
