// Replacement of the B4XCollections code module: the app uses none of its members.
package com.HH.IHMSensor;

public class b4xcollections {
    public static void _process_globals() {
    }
}
