/*
 * Runs main's start-up and server jobs against Cloud: filling in the server addresses, automatic
 * and manual login, offline mode, the Back key during a transfer, and the version update. The
 * until helper pumps the app like Host.runUntil, but also records each change of
 * main._type_transfert, so tests can assert the order in which main asked for transfers. Homes are
 * read from the text views inside the menu list, and intents sent to other apps are looked up by
 * their action. Each test starts the app itself, after placing the files its case needs on the
 * phone or on the server.
 */
package com.HH.IHMSensor;

import static com.HH.IHMSensor.Host.phone;
import static com.HH.IHMSensor.Host.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.objects.B4XViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** main's jobs against the cloud stand-in: start-up, login, offline mode, the Back key and the update. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The sample customer's server folder; its ConfLocal.json and Localisation.json are copied to
     * the phone by several tests.
     */
    private static final String CUSTOMER = "Customers/demo@example.com/";
    /** The transfer types main asked for, in order. */
    private final List<Integer> types = new ArrayList<>();
    /**
     * Starts at 0, so a transfer type of 0 seen before any change is never recorded.
     */
    private int lastType;

    private void until(BooleanSupplier cond) throws Exception {
        Host.runUntil(() -> {
            // Only changes are recorded, so many polls of the same type add a single entry.
            if (main._type_transfert != lastType)
                types.add(lastType = main._type_transfert);
            return cond.getAsBoolean();
        });
    }

    /**
     * The id names a wrapper view whose first child is the EditText that takes the text.
     */
    private static void type(int id, String text) {
        ((EditText) ((ViewGroup) main.mostCurrent.findViewById(id)).getChildAt(0)).setText(text);
    }

    /** The texts of a list's items, top to bottom. */
    private static List<String> texts(View v, List<String> out) {
        // Walks the view tree depth-first, so nested texts are listed in child order.
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static List<String> homes(main m) {
        // Before the menu exists or is initialized no homes are listed, so polls can call this
        // from the very first pump.
        B4XViewWrapper list = m._clv_menu == null ? null : m._clv_menu._asview();
        return list == null || !list.IsInitialized() ? List.of() : texts((View) list.getObject(), new ArrayList<>());
    }

    /** The intent sent to another app with this action, or null. */
    private static Intent sent(String action) {
        // Returns the first intent in Host.otherApps with a matching action, or null.
        return Host.otherApps.stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startUpFillsTheAddressesAndLogsInWithTheConfOnThePhone() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // A saved conf on the phone lets start-up log in without showing the login panel.
            Files.copy(cloud.file(CUSTOMER + "ConfLocal.json"), phone("ConfLocal.json"));
            main m = Host.startApp();
            // Two homes in the menu mark the end of the login and the localisation download.
            until(() -> homes(m).size() == 2);
            assertEquals(List.of("Maison", "Chalet"), homes(m));
            // Parameters, version info and localisation are fetched in this order; there is no
            // conf download, since the conf is already on the phone.
            assertEquals(List.of(transfert_server._downloadparameters, transfert_server._downloadinfoversion,
                    transfert_server._download_localisation), types);
            // Each full address is built from the server's base URL, alongside the relative folder
            // and script names and the customer's folder.
            String r = cloud.server.baseUrl();
            assertEquals(List.of(r, r + "upload.php", r + "HHDOne/", r + "read_file.php?Dir=", r + "mkdir.php",
                    r + "delete.php", "Customers/", "SoftVer/", "/srv/P/Customers/", r + "create_access.php?file=",
                    "upload.php", "Customers/demo@example.com/"),
                    List.of(transfert_server._https_adressparameters, transfert_server._https_adress_upload,
                            transfert_server._https_adresshhdone, transfert_server._https_read_file_php,
                            transfert_server._https_mkdir_php, transfert_server._https_adress_delete,
                            transfert_server._https_dircustomersaddress, transfert_server._https_dirsoftver,
                            transfert_server._https_adress_htaccess, transfert_server._https_adress_createaccess,
                            transfert_server._uploadphp, transfert_server._diruser));
            assertTrue(Files.exists(phone("Parameters.json")) && Files.exists(phone("SoftVersion.json")));
            // After an automatic login, neither the update, the account nor the alert panel is
            // left visible.
            assertFalse(m._pnlinfoversion.getVisible() || m._pnlaccount.getVisible() || m._pnl_alerte.getVisible());
        }
    }

    @Test
    public void aConfOnThePhoneWithoutCredentialsLeadsToTheLoginPanel() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // An empty file and a conf with empty credentials both end on the login panel.
            for (String conf : new String[] {"", "{\"LoginUser\":\"\",\"PasswordUser\":\"\"}"}) {
                Files.writeString(phone("ConfLocal.json"), conf);
                main m = Host.startApp();
                until(() -> Host.shown(m._pnl_connect));
                // One more second lets any late login attempt list homes before the check.
                Host.runFor(1000);
                assertTrue(Host.shown(m._pnl_connect) && homes(m).isEmpty());
            }
        }
    }

    @Test
    public void startUpUndoesTheUsersFontScaleOnce() throws Exception {
        // A user font scale of 0.85 must be undone: the label is checked against 18sp at scale 1.
        RuntimeEnvironment.setFontScale(0.85f);
        try (Cloud cloud = Cloud.start()) {
            main m = Host.startApp();
            until(() -> Host.shown(m._pnl_connect));
            TextView label = m.findViewById(R.id.lblresultaccount); // 18sp in the layout, rounded to whole pixels
            // At scale 1, 18sp equals 18 times density pixels, with 0.5 px allowed for rounding.
            // Example: density 1 expects 18 px, where the 0.85 scale would give 15.3.
            assertEquals(18 * m.getResources().getDisplayMetrics().density, label.getTextSize(), 0.5);
        }
    }

    @Test
    public void manualLoginChecksTheFieldsAndTheServerThenListsTheHomes() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = Host.startApp();
            until(() -> Host.shown(m._pnl_connect));
            // With no password the field check fails before any login; with a wrong one the server
            // refuses it.
            type(R.id.editlogin, "demo@example.com");
            tap(m._btnconnect);
            until(() -> toast("Identification incorrecte"));
            type(R.id.editpassword, "wrong");
            tap(m._btnconnect);
            until(() -> toast("Login ou mot de passe incorrect"));
            // A refused login saves no conf on the phone.
            assertFalse(Files.exists(phone("ConfLocal.json")));
            type(R.id.editpassword, "demo1234");
            tap(m._btnconnect);
            until(() -> homes(m).size() == 2);
            assertEquals(List.of("Maison", "Chalet"), homes(m));
            // Manual login adds the conf download between version info and localisation.
            assertEquals(List.of(transfert_server._downloadparameters, transfert_server._downloadinfoversion,
                    transfert_server._download_conf_hh, transfert_server._download_localisation), types);
            assertTrue(Files.exists(phone("ConfLocal.json")));
            assertFalse(m._pnlaccount.getVisible());
        }
    }

    @Test
    public void offlineWithNoHomesOnThePhoneTheAlertLeadsToAnEmptyList() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // Parameters and conf are placed on the phone, then the server is stopped so every
            // request fails and the alert appears.
            for (String f : new String[] {"Parameters.json", CUSTOMER + "ConfLocal.json"})
                Files.copy(cloud.file(f), phone(Path.of(f).getFileName().toString()));
            cloud.server.stop();
            main m = Host.startApp();
            until(() -> Host.shown(m._pnl_alerte));
            // Local mode hides the alert and shows the main panel, with no homes because no
            // localisation file is on the phone.
            tap(m._btnlocal);
            Host.runFor(2000);
            assertFalse(m._pnl_alerte.getVisible());
            assertTrue(Host.shown(m._pnlmain));
            assertTrue(homes(m).isEmpty());
        }
    }

    @Test
    public void offlineTheAlertLeadsToTheHomesOnThePhone() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            for (String f : new String[] {"Parameters.json", CUSTOMER + "ConfLocal.json", CUSTOMER + "Localisation.json"})
                Files.copy(cloud.file(f), phone(Path.of(f).getFileName().toString()));
            // Empties the server's data folder, deepest paths first so each directory is already
            // empty when it is deleted; the folder itself is kept.
            try (Stream<Path> files = Files.walk(cloud.data)) {
                files.sorted((a, b) -> b.compareTo(a)).filter(p -> !p.equals(cloud.data)).forEach(p -> p.toFile().delete());
            }
            main m = Host.startApp();
            until(() -> Host.shown(m._pnl_alerte));
            assertTrue(homes(m).isEmpty());
            tap(m._btnlocal);
            // Local mode lists the two homes from the localisation file on the phone.
            until(() -> homes(m).size() == 2);
            assertEquals(List.of("Maison", "Chalet"), homes(m));
            assertFalse(m._pnl_alerte.getVisible());
        }
    }

    @Test
    public void backWaitsForTheTransferThenCloses() throws Exception {
        // A loopback socket on a free port that accepts connections but never answers keeps the
        // first transfer pending.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Points the app at the silent socket; the property is cleared in finally so it does
            // not carry into later tests.
            System.setProperty("ihmsensor.server", "http://127.0.0.1:" + silent.getLocalPort() + "/P/");
            main m = Host.startApp();
            until(() -> Host.services.containsKey(transfert_server.class));
            // Back while a transfer runs shows the wait toast and leaves the activity running.
            m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            until(() -> toast("Veuillez patienter..."));
            Host.runFor(1000);
            assertFalse(m.isFinishing());
            // Closing the socket ends the pending request; the connect panel then appears and Back
            // closes the app.
            silent.close();
            until(() -> Host.shown(m._pnl_connect));
            m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            until(() -> Host.foreground() == null);
            assertTrue(m.isFinishing());
        } finally {
            System.clearProperty("ihmsensor.server");
        }
    }

    private static void newVersion(Cloud cloud, boolean important) throws Exception {
        // Version 2 is written to the server; important decides whether the later button is
        // offered.
        Files.writeString(cloud.file("Customers/SoftVersion.json"), "{\"Version\":2,\"Name\":\"1.0\",\"APK\":\"app-release.apk\","
                + "\"Information1\":\"Nouveautés\",\"Information2\":\"Corrections\",\"ImportantUpdate\":" + important + "}");
    }

    @Test
    public void updateLaterGoesOnToTheHomes() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            newVersion(cloud, false);
            Files.copy(cloud.file(CUSTOMER + "ConfLocal.json"), phone("ConfLocal.json"));
            main m = Host.startApp();
            until(() -> Host.shown(m._pnlinfoversion));
            assertEquals(List.of("Nouveautés", "Corrections"),
                    texts((View) m._customlistview_infover._asview().getObject(), new ArrayList<>()));
            // Homes stay empty until the later button is tapped.
            Host.runFor(2000);
            assertTrue(homes(m).isEmpty() && m._btnreportdownload.getVisible());
            tap(m._btnreportdownload);
            until(() -> homes(m).size() == 2);
            assertFalse(m._pnlinfoversion.getVisible());
        }
    }

    @Test
    public void importantUpdateDownloadsTheApkAndAsksAndroidToInstallIt() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            newVersion(cloud, true);
            // Arbitrary bytes, compared only with the copy the app downloads.
            byte[] apk = "PK new version".getBytes();
            Files.createDirectories(cloud.file("Customers/SoftVer"));
            Files.write(cloud.file("Customers/SoftVer/app-release.apk"), apk);
            main m = Host.startApp();
            until(() -> Host.shown(m._pnlinfoversion));
            assertFalse(m._btnreportdownload.getVisible());
            tap(m._btndownload);
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(List.of(transfert_server._downloadparameters, transfert_server._downloadinfoversion,
                    transfert_server._downloadapkversion), types);
            // The APK lands unchanged in the starter's shared folder.
            assertArrayEquals(apk, Files.readAllBytes(Path.of(starter._sharedfolder, "app-release.apk")));
            // Accepting the dialog without install permission sends the settings intent for this
            // package.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            until(() -> sent("android.settings.MANAGE_UNKNOWN_APP_SOURCES") != null);
            assertEquals("package:com.HH.IHMSensor", sent("android.settings.MANAGE_UNKNOWN_APP_SOURCES").getDataString());
            // The user allows installs from this app in the settings screen, then comes back.
            shadowOf(Host.app().getPackageManager()).setCanRequestPackageInstalls(true);
            // Once the activity resumes with the permission granted, the install intent is sent.
            Host.activities.get(0).pause().stop().restart().resume();
            until(() -> sent("android.intent.action.INSTALL_PACKAGE") != null);
            Intent install = sent("android.intent.action.INSTALL_PACKAGE");
            // The APK is offered through the app's content provider with read permission granted.
            assertEquals("content://com.HH.IHMSensor.provider/shared/app-release.apk", install.getDataString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }
}
