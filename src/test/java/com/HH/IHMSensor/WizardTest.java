/*
 * Runs the first-configuration wizard on a newly made account: stepping forward and back, checking
 * the typed number, scanning Wi-Fi, choosing a network and confirming its password, then the
 * gateway joining that network. The wizard helper creates the account, restarts the app and
 * expects step 1. scan hands results to the shadowed WifiManager, types the number, taps Valider
 * and returns the listed texts. b4xdialog waits for a showing dialog and checks its message, and
 * chooseNetwork chains the three dialogs. Files on the phone and on the server are checked
 * afterwards, and later starts must resume at the saved step.
 */
package com.HH.IHMSensor;

import static com.HH.IHMSensor.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CloudServer;

/** The first configuration wizard, the Wi-Fi scan and the HHDOne gateway joining the customer's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Twelve hex characters; the refused values tested are one character shorter or contain a G.
     */
    static final String MAC = "0123456789AB";

    /** An account made from the login panel, then the next start: the wizard resumes at its saved step, 1. */
    static main wizard() throws Exception {
        // The first start only creates the account; the wizard appears on the second start.
        main m = Host.startApp();
        Host.runUntil(() -> Host.shown(m._pnl_connect));
        AccountTest.createAccount(m, AccountTest.LOGIN, AccountTest.PASSWORD);
        main n = Host.startApp();
        // Both the first-conf and navigation panels must be shown before the step label is read.
        Host.runUntil(() -> Host.shown(n._pnlfirstconf) && Host.shown(n._pnlnavig));
        assertEquals("Etape 1", n._lblsteptext.getText());
        return n;
    }

    static JSONObject phoneJson(String name) throws Exception {
        // Reads from the app's external files folder, where the phone-side JSON files are written.
        return new JSONObject(Files.readString(new File(Host.app().getExternalFilesDir(null), name).toPath()));
    }

    /** Whether the label is seen both shown and hidden within 1.5 s of the app's clock. */
    static boolean blinks(anywheresoftware.b4a.objects.B4XViewWrapper label) throws Exception {
        boolean[] seen = new boolean[2];
        // The deadline is on the app's clock, which advances as the loop is pumped.
        long end = android.os.SystemClock.uptimeMillis() + 1500;
        Host.runUntil(() -> {
            // Index 1 records a visible sample and index 0 a hidden one; both set means the label
            // toggled.
            seen[label.getVisible() ? 1 : 0] = true;
            // Stops as soon as both states are seen, otherwise at the deadline, in which case the
            // result is false.
            return seen[0] && seen[1] || android.os.SystemClock.uptimeMillis() > end;
        });
        return seen[0] && seen[1];
    }

    /** The radio's scan results (SSID, level in dBm pairs), then the number typed and sent; runs until the list settles. */
    static List<String> scan(main m, Object... networks) throws Exception {
        List<ScanResult> results = new ArrayList<>();
        // Arguments come in pairs, so i steps by 2: ("Maison", -20) gets BSSID ending 50 and the
        // next pair ending 52.
        for (int i = 0; i < networks.length; i += 2)
            results.add(new ScanResult.Builder(WifiSsid.fromBytes(((String) networks[i]).getBytes(StandardCharsets.UTF_8)),
                    "00:11:22:33:44:5" + i).setCaps("[WPA2-PSK-CCMP][ESS]").setRssi((Integer) networks[i + 1])
                    .setFrequency(2412).build());
        // Results are set before the tap so the search finds them.
        shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        ((EditText) m._edittextmacaddress.getObject()).setText(MAC);
        tap(m._btnsendparam1);
        // Done once the search label is shown and no longer starts with Recherche.
        Host.runUntil(() -> !m._lblsearchwifi.getText().startsWith("Recherche") && Host.shown(m._lblsearchwifi));
        // The list's items sit two levels under its base view; each item's first child is its
        // label.
        ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) m._clvwifi._asview().getObject()).getChildAt(0)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++)
            texts.add(((TextView) ((ViewGroup) items.getChildAt(i)).getChildAt(0)).getText().toString());
        return texts;
    }

    static AlertDialog b4xdialog(String text) throws Exception {
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View body = shadowOf(d).getView();
        // The message is either the dialog's whole view or that view's first child.
        TextView label = (TextView) (body instanceof TextView ? body : ((ViewGroup) body).getChildAt(0));
        assertEquals(text, label.getText().toString());
        return d;
    }

    /** Taps the first network, confirms it, and types the two passwords. */
    static void chooseNetwork(main m, String password, String confirmation) throws Exception {
        ((View) ((View) m._clvwifi._getpanel(0).getObject()).getParent()).performClick();
        // The first dialog confirms the network; the next two ask for the password and its
        // confirmation, each typed into the second child of the dialog's view.
        AccountTest.press(b4xdialog("Vous avez selectionn\u00e9 Maison "), AlertDialog.BUTTON_POSITIVE);
        AlertDialog d = b4xdialog("Saisir le mot de passe de votre r\u00e9seau");
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).setText(password);
        AccountTest.press(d, AlertDialog.BUTTON_POSITIVE);
        d = b4xdialog("Confirmez le mot de passe");
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).setText(confirmation);
        AccountTest.press(d, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void stepsForwardAndBackWhileTheLabelsBlink() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = wizard();
            // Step 1 has two blinking labels and step 2 has one.
            assertTrue(blinks(m._lblcxgate) && blinks(m._lblcxbox));
            tap(m._lblnext);
            Host.runUntil(() -> Host.shown(m._pnlstep2));
            assertEquals("Etape 2", m._lblsteptext.getText());
            assertTrue(Host.shown(m._lblback));
            assertTrue(blinks(m._lblpower));
            tap(m._lblnext);
            Host.runUntil(() -> Host.shown(m._pnlconnexion));
            assertEquals("Etape 3", m._lblsteptext.getText());
            // On step 3, next stays disabled.
            assertFalse(((View) m._lblnext.getObject()).isEnabled());
            ((EditText) m._edittextmacaddress.getObject()).setText(MAC);
            tap(m._lblback);
            Host.runUntil(() -> !Host.shown(m._pnlconnexion));
            assertEquals("Etape 2", m._lblsteptext.getText());
            // Going back from step 3 clears the typed number and enables next again.
            assertEquals("", m._edittextmacaddress.getText());
            assertTrue(((View) m._lblnext.getObject()).isEnabled());
            tap(m._lblback);
            Host.runUntil(() -> Host.shown(m._pnlfirstconf));
            assertEquals("Etape 1", m._lblsteptext.getText());
            // On step 1 the back label is hidden.
            assertFalse(Host.shown(m._lblback));
        }
    }

    @Test
    public void checksTheNumberThenListsTheNetworks() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = wizard();
            tap(m._lblnext);
            tap(m._lblnext);
            Host.runUntil(() -> Host.shown(m._pnlconnexion));
            for (String bad : Arrays.asList("0123456789A", "0123456789AG")) {
                ((EditText) m._edittextmacaddress.getObject()).setText(bad);
                // Typing a new value hides the control text left by the previous refusal.
                assertFalse(Host.shown(m._lblctltext));
                tap(m._btnsendparam1);
                Host.runUntil(() -> Host.shown(m._lblctltext));
            }
            // -20 dBm is rated Excellent and -75 Mauvais, listed in the order the results were
            // given.
            assertEquals(Arrays.asList("Maison -- Qualit\u00e9 du Signal: Excellent",
                    "Voisin -- Qualit\u00e9 du Signal: Mauvais"), scan(m, "Maison", -20, "Voisin", -75));
            // A valid number clears the control text and shows the network panel.
            assertFalse(Host.shown(m._lblctltext));
            assertEquals("Liste des r\u00e9seaux disponibles", m._lblsearchwifi.getText());
            assertTrue(Host.shown(m._pnlwifi));
        }
    }

    /** Valider again while the first search waits for the Wi-Fi it turned on: that search ends after the second's list. */
    @Test
    public void aSecondValiderWhileTheWifiComesOnKeepsTheList() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = wizard();
            tap(m._lblnext);
            tap(m._lblnext);
            ((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            ((EditText) m._edittextmacaddress.getObject()).setText(MAC);
            // The first Valider runs with Wi-Fi off; scan then taps again, and the list it
            // produces must survive the first search ending later.
            tap(m._btnsendparam1);
            assertEquals(Arrays.asList("Maison -- Qualit\u00e9 du Signal: Excellent"), scan(m, "Maison", -20));
            // 11 s lets the first search finish; the list title must still be unchanged.
            Host.runFor(11000);
            assertEquals("Liste des r\u00e9seaux disponibles", m._lblsearchwifi.getText());
        }
    }

    @Test
    public void tellsWhenNoNetworkIsFound() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = wizard();
            tap(m._lblnext);
            tap(m._lblnext);
            // With no scan results the label says so and the network panel stays hidden.
            assertEquals(0, scan(m).size());
            assertEquals("Aucun r\u00e9seau wifi d\u00e9tect\u00e9.", m._lblsearchwifi.getText());
            assertFalse(Host.shown(m._pnlwifi));
        }
    }

    @Test
    public void refusesTwoDifferentPasswords() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = wizard();
            tap(m._lblnext);
            tap(m._lblnext);
            scan(m, "Maison", -50);
            chooseNetwork(m, "wifipass1", "wifipass2");
            b4xdialog("Les mots de passe ne sont pas identiques");
            // Mismatched passwords write no gateway file on the phone.
            assertFalse(new File(Host.app().getExternalFilesDir(null), "HHDOne" + MAC + ".json").exists());
        }
    }

    @Test
    public void joinsTheWifiThenInstallsIntoTheCustomersFolderAndTheNextStartOpensInstallation() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = wizard();
            tap(m._lblnext);
            tap(m._lblnext);
            scan(m, "Maison", -50);
            chooseNetwork(m, "wifipass1", "wifipass1");
            // Waits for both the success panel and AccountTest.transferIdle before checking the
            // files.
            Host.runUntil(() -> Host.shown(m._pnlwifiok) && AccountTest.transferIdle());
            // The gateway's file is named after the number and holds it under HHDONE.
            assertEquals(MAC, phoneJson("HHDOne" + MAC + ".json").getString("HHDONE"));
            Host.runFor(1000);
            assertTrue(((View) m._lblnext.getObject()).isEnabled());
            // The conf on the phone now holds the account, the chosen network and its password.
            JSONObject conf = phoneJson("ConfLocal.json");
            assertEquals(AccountTest.LOGIN, conf.getString("LoginUser"));
            assertEquals(AccountTest.PASSWORD, conf.getString("PasswordUser"));
            assertEquals("Maison", conf.getString("SSIDuser"));
            assertEquals("wifipass1", conf.getString("PasswordWifi"));
            // The saved step becomes 4.
            assertEquals(4, phoneJson("HHDOne.json").getInt("ConfigurationStep"));
            // No file containing the number is left in the server's HHDOne folder.
            assertEquals(0, cloud.file("HHDOne").toFile().list((d, n) -> n.contains(MAC)).length);

            // Still in the session that resumed the wizard: the residence goes into the customer's folder.
            tap(m._btninstequip);
            Host.runUntil(() -> Host.foreground() instanceof installation && installation.mostCurrent != null);
            // Adding the residence Villa puts Localisation.json into the customer's folder.
            InstallationTest.residence(installation.mostCurrent, cloud.file("Customers/" + AccountTest.LOGIN), "Villa");
            assertTrue(Files.exists(cloud.file("Customers/" + AccountTest.LOGIN + "/Localisation.json")));

            // With a residence saved, the next start opens installation directly.
            Host.startApp();
            Host.runUntil(() -> Host.foreground() instanceof installation);
        }
    }

    @Test
    public void aGatewayThatNeverAnswersThenTheNextStartResumesAtStep3() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = wizard();
            tap(m._lblnext);
            tap(m._lblnext);
            scan(m, "Maison", -50);
            // With gatewayAnswer set to none, the wizard reports that the gateway does not answer
            // and the success panel stays hidden.
            CloudServer.gatewayAnswer = "none";
            chooseNetwork(m, "wifipass1", "wifipass1");
            Host.runUntil(() -> m._lbl_waithhdone.getText().startsWith("La HHDOne ne r\u00e9pond pas"));
            assertFalse(Host.shown(m._pnlwifiok));

            // A restart after that failure resumes at step 3.
            main n = Host.startApp();
            Host.runUntil(() -> Host.shown(n._pnlconnexion) && Host.shown(n._pnlnavig));
            assertEquals("Etape 3", n._lblsteptext.getText());
        }
    }
}
