package com.HH.IHMSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README: mvn -q test -Dtest=Launch): opens the app against the cloud stand-in on a copy of its
 * sample data, taps Allow on the location requests, runs until the screen settles and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = Host.startApp();
            Host.runUntil(() -> Host.shown(m._pnl_connect) || Host.shown(m._pnlmain));
            Host.runFor(2000);
            System.out.println("== The app's screen:\n" + Host.screen());
        }
    }
}
