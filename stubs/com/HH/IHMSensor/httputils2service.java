// Replacement of the HttpUtils2 service module (HttpUtils2Service): no state the app uses; httpjob does the requests.
package com.HH.IHMSensor;

public class httputils2service {
    public static void _process_globals() {
    }
}
