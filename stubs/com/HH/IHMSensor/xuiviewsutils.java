// Replacement of the XUIViewsUtils code module (XUI Views): the app uses none of its members.
package com.HH.IHMSensor;

public class xuiviewsutils {
    public static void _process_globals() {
    }
}
