/*
 * Starts the app with no server reachable, then checks that once the connect panel is shown the
 * account panel is visible and the alert panel is hidden.
 */
package com.HH.IHMSensor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startsOnTheLoginPanelWithNoServer() throws Exception {
        Cloud.none();
        main m = Host.startApp();
        Host.runUntil(() -> Host.shown(m._pnl_connect));
        assertTrue(m._pnlaccount.getVisible());
        assertFalse(m._pnl_alerte.getVisible());
    }
}
