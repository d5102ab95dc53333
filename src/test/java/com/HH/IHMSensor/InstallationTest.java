/*
 * Tests the installation screen: choosing a model and a residence, the toasts for missing input,
 * the residence files written on phone and server, and the outcome of a pairing request whose
 * gateway answer is set through the static CloudServer.gatewayAnswer. Each test calls open, which
 * places a login file and an HHDOne.json on the phone so that main, once started, opens the
 * installation screen; step2 then moves on to the room and pairing step. The After method resets
 * the gateway answer and closes the cloud, since that static field outlives a test.
 */
package com.HH.IHMSensor;

import static com.HH.IHMSensor.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** The installation screen (model, residence, room) and its pairing request to the HHDOne. */
@RunWith(RobolectricTestRunner.class)
public class InstallationTest {
    /**
     * Written into HHDOne.json, and expected back in the pairing file's name and in the server's
     * new home entry.
     */
    private static final String MAC = "A1B2C3D4E5F6";
    private Cloud cloud;

    @After
    public void stop() {
        // Reset to "ok" so a test that switched it to "ko" or "none" does not change the next
        // test's pairing.
        CloudServer.gatewayAnswer = "ok";
        if (cloud != null)
            cloud.close();
    }

    /**
     * The phone of the sample customer whose HHDOne is on Wi-Fi (HHDOne.json: CreateAccount and CreateWifiConnect
     * false): at start main logs in from ConfLocal.json, lists the homes and opens the installation screen.
     */
    private installation open() throws Exception {
        cloud = Cloud.start();
        Path phone = Host.app().getExternalFilesDir(null).toPath();
        Files.copy(cloud.file("Customers/demo@example.com/ConfLocal.json"), phone.resolve("ConfLocal.json"));
        // The gateway's MAC is stored in this file; with these values main ends on the
        // installation screen, which the wait below checks.
        Files.writeString(phone.resolve("HHDOne.json"), "{\"CreateAccount\":false,\"CreateWifiConnect\":false,"
                + "\"StartNewInstallation\":true,\"ConfigurationStep\":5,\"Localisation\":\"\",\"HHDONE\":\"" + MAC + "\"}");
        Host.startApp();
        Host.runUntil(() -> Host.foreground() instanceof installation && installation.mostCurrent != null);
        return installation.mostCurrent;
    }

    private static void type(B4XViewWrapper v, String text) {
        ((TextView) v.getObject()).setText(text);
    }

    private static String text(B4XViewWrapper v) {
        return ((TextView) v.getObject()).getText().toString();
    }

    private static String toastAfter(B4XViewWrapper v) throws Exception {
        // Clearing earlier toasts makes the latest toast come from this tap only.
        ShadowToast.reset();
        tap(v);
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** The first model and the residence chosen, Next tapped until the residence's folder is in the customer's. */
    static void residence(installation i, Path customer, String residence) throws Exception {
        tap(i._imageviewxiaomi1);
        type(i._edittextlocalisation, residence);
        tap(i._lblnext);
        // Done when the residence folder exists under the customer's folder on the cloud and no
        // transfer is running.
        Host.runUntil(() -> Files.exists(customer.resolve(residence)) && AccountTest.transferIdle());
    }

    /** Model and residence chosen, Next tapped until step 2 shows. */
    private installation step2(String residence) throws Exception {
        installation i = open();
        residence(i, cloud.file("Customers/demo@example.com"), residence);
        // A second Next after the residence step moves to step 2, shown by the second sensor
        // panel.
        tap(i._lblnext);
        Host.runUntil(() -> Host.shown(i._pnlsensor2));
        return i;
    }

    @Test
    public void noModelChosen() throws Exception {
        installation i = open();
        type(i._edittextlocalisation, "Villa");
        assertEquals("Vous devez selectionner un modèle de sonde", toastAfter(i._lblnext));
        assertFalse(Host.shown(i._pnlsensor2));
    }

    @Test
    public void noResidenceName() throws Exception {
        installation i = open();
        tap(i._imageviewxiaomi2);
        assertEquals("Vous devez donner un nom à votre résidence", toastAfter(i._lblnext));
        assertFalse(Host.shown(i._pnlsensor2));
    }

    @Test
    public void modelAndResidenceGoOnToStep2WithTheResidenceOnPhoneAndServer() throws Exception {
        installation i = step2("Villa Mér");
        assertEquals("Etape 2", text(i._lblsteptext));
        assertEquals("Insérez la pile dans votre sonde de température.", text(i._lblmessagepile));
        Path phone = Host.app().getExternalFilesDir(null).toPath();
        JSONObject server = new JSONObject(Files.readString(cloud.file("Customers/demo@example.com/Localisation.json")));
        // The phone's and the server's Localisation.json must hold the same JSON.
        assertEquals(new JSONObject(Files.readString(phone.resolve("Localisation.json"))).toString(), server.toString());
        // The sample customer had two homes, so the new one is the third, stored as the MAC, a
        // slash and the residence name.
        assertEquals(3, server.getInt("NberOfHome"));
        assertEquals(MAC + "/Villa Mér", server.getString("Home3"));
    }

    /** The customer already had Maison and Chalet: the next start still lists them, with the new residence. */
    @Test
    public void theHomeListStillReadsOnTheNextStart() throws Exception {
        step2("Villa");
        // startApp begins a new process, resetting every static, so the count of three homes is
        // read again from files.
        main m = Host.startApp();
        Host.runUntil(() -> Host.foreground() instanceof installation);
        assertEquals(3, main._nbreoflocalisation);
        assertEquals("Maison", m._clv_menu._getvalue(0));
        assertEquals("Villa", m._clv_menu._getvalue(2));
    }

    @Test
    public void emptyRoomIsRefused() throws Exception {
        installation i = step2("Villa");
        assertEquals("Précisez la localisation", toastAfter(i._btnstartpair));
    }

    @Test
    public void pairingRequestIsAnsweredOk() throws Exception {
        installation i = step2("Villa");
        type(i._edittxt_lieu, "Salon");
        tap(i._btnstartpair);
        Host.runUntil(() -> text(i._lblretourhhdone).startsWith("La sonde est maintenant associée à la HHDOne."));
        JSONObject request = new JSONObject(Files.readString(
                Host.app().getExternalFilesDir(null).toPath().resolve("HHDOne" + MAC + ".json")));
        assertEquals("Salon", request.getString("Location"));
        assertEquals("MJ_HT_V1", request.getString("ProgSensorType"));
        assertTrue(request.getBoolean("AddSensor"));
        // After an accepted pairing, no RHHDOne file for this MAC is left on the cloud.
        assertFalse(Files.exists(cloud.file("HHDOne/RHHDOne" + MAC + ".json")));
    }

    /** The gateway refuses the pairing, then does not answer at all (30 s of the app's clock). */
    @Test
    public void pairingRefusedOrUnanswered() throws Exception {
        installation i = step2("Villa");
        type(i._edittxt_lieu, "Salon");
        CloudServer.gatewayAnswer = "ko";
        tap(i._btnstartpair);
        Host.runUntil(() -> text(i._lblretourhhdone).startsWith("L'apparaige de la sonde a échoué."));
        // The first attempt's transfer must finish before the answer is switched and the button
        // tapped again.
        Host.runUntil(AccountTest::transferIdle);
        CloudServer.gatewayAnswer = "none";
        tap(i._btnstartpair);
        Host.runUntil(() -> text(i._lblretourhhdone).startsWith("La HHDOne ne répond pas."));
    }

    @Test
    public void leavingTheScreenMakesMainSaveConfLocalAndClose() throws Exception {
        installation i = open();
        Path conf = Host.app().getExternalFilesDir(null).toPath().resolve("ConfLocal.json");
        // Deleting the file first means finding it afterwards proves main wrote it again when the
        // screen was left.
        Files.delete(conf);
        i.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        i.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // No foreground activity means every screen, main included, has finished.
        Host.runUntil(() -> Host.foreground() == null);
        assertEquals("demo@example.com", new JSONObject(Files.readString(conf)).getString("LoginUser"));
    }
}
