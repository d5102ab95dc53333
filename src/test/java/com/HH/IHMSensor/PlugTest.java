package com.HH.IHMSensor;

import static com.HH.IHMSensor.BluetoothTest.openMaison;
import static com.HH.IHMSensor.BluetoothTest.setupOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PlugServer;

/** The power plug of setup_power_connected: scan_power and tpl_echange on port 9999 (stand-in: standin.PlugServer). */
@RunWith(RobolectricTestRunner.class)
public class PlugTest {
    static final String SALON = "A4:C1:38:00:00:01"; // Pilote 1: Type 1, a plug at PowerIP 127.0.0.1

    /**
     * The plug goes away while the app runs, and the app sees its socket end. A test ends so, since the end of a
     * socket still open when the test's process goes would reach the next test's process.
     */
    static void unplug(PlugServer plug, setup_power_connected s) throws Exception {
        plug.stop();
        Host.runUntil(() -> s._lbl_state.getText().equals("Non connecté"));
    }

    @Test
    public void theScreenShowsThePlugConnectedAndItsAnswerAccepted() throws Exception {
        PlugServer plug = PlugServer.start(9999);
        try (Cloud cloud = Cloud.start()) {
            setup_power_connected s = setupOf(openMaison(), SALON);
            Host.runUntil(() -> s._lbl_answer.getText().equals("Réponse OK"));
            assertEquals("Connecté", s._lbl_state.getText());
            assertEquals("[{\"system\":{\"get_sysinfo\":{}}}]", plug.requests.toString());
            unplug(plug, s);
        } finally {
            plug.stop();
        }
    }

    @Test
    public void withNoPlugListeningTheConnectionFails() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            setup_power_connected s = setupOf(openMaison(), SALON);
            Host.runUntil(() -> "Echec de connexion".equals(ShadowToast.getTextOfLatestToast()));
            Host.runFor(1000);
            assertEquals("Non connecté", s._lbl_state.getText());
        }
    }

    @Test
    public void aReplyWithoutErrCode0IsNotAccepted() throws Exception {
        PlugServer plug = PlugServer.start(9999);
        plug.replyOk = false;
        try (Cloud cloud = Cloud.start()) {
            setup_power_connected s = setupOf(openMaison(), SALON);
            Host.runUntil(() -> s._lbl_answer.getText().equals("Réponse incorrecte"));
            assertEquals("Connecté", s._lbl_state.getText());
            unplug(plug, s);
        } finally {
            plug.stop();
        }
    }

    @Test
    public void closingTheScreenEndsTheLinkForGood() throws Exception {
        PlugServer plug = PlugServer.start(9999);
        try (Cloud cloud = Cloud.start()) {
            setup_power_connected s = setupOf(openMaison(), SALON);
            Host.runUntil(() -> s._lbl_answer.getText().equals("Réponse OK"));
            s.onBackPressed();
            Host.runUntil(() -> Host.foreground() instanceof cockpit);
            Host.runFor(5000);
            assertFalse(Host.services.containsKey(scan_power.class));
            assertFalse(Host.services.containsKey(tpl_echange.class));
            assertEquals(1, plug.requests.size()); // no new connection asked the plug again
        } finally {
            plug.stop();
        }
    }
}
