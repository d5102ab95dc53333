/*
 * Tests account creation from the login panel, end to end. The test taps the create-account button
 * and answers the confirmation dialog. It then plays the browser for webview1: it makes real HTTP
 * requests to the local CloudServer and calls the app's WebViewClient callbacks for authentication
 * and finished pages. createAccount chains dialog, press and fillAccountPage, and fillAccountPage
 * relies on request for each HTTP exchange. Each test opens a Cloud before starting the app, so
 * the app's server setting already points at that server when it starts. The assertions check the
 * result label, image and button, the files on the server and the files on the phone.
 */
package com.HH.IHMSensor;

import static com.HH.IHMSensor.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.CloudServer;

/** Creating an account from the login panel, through the server's account page in webview1. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String LOGIN = "new@example.com", PASSWORD = "secret12";

    /**
     * Waits until the most recent AlertDialog is showing, then fails unless its message equals the
     * given text exactly.
     */
    static AlertDialog dialog(String message) throws Exception {
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
        return d;
    }

    /** Presses a button of the dialog and runs until the dialog has closed. */
    static void press(AlertDialog d, int button) throws Exception {
        d.getButton(button).performClick();
        // Waiting for the close matters: until another dialog is created, the latest dialog is
        // still this one, so a following dialog() call would return it again if it were still
        // showing.
        Host.runUntil(() -> !d.isShowing());
    }

    /**
     * Accepts an ImageView or a ViewGroup whose first child is the ImageView. It compares pixels
     * with Bitmap.sameAs against the decoded asset, and gives false when the drawable is not a
     * BitmapDrawable.
     */
    static boolean shows(View v, String asset) throws Exception {
        ImageView iv = (ImageView) (v instanceof ImageView ? v : ((ViewGroup) v).getChildAt(0));
        try (InputStream in = Host.app().getAssets().open(asset)) {
            return iv.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in));
        }
    }

    /**
     * True once Host.services holds no transfert_server entry.
     */
    static boolean transferIdle() {
        return !Host.services.containsKey(transfert_server.class);
    }

    /** The browser's request, with the credentials the app gave it; the page's text. */
    static String request(String url, String[] auth, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The Basic header carries "user:password" in Base64 of its UTF-8 bytes.
        if (auth != null)
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((auth[0] + ":" + auth[1]).getBytes(StandardCharsets.UTF_8)));
        // Setting doOutput turns the default GET into a POST carrying the form body.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // Codes of 400 and above are read from the error stream, which may be null and then gives
        // an empty body. Callers test the prefix, as in "401 " or "200 ".
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Plays webview1's browser on the page the app loaded: the server asks for credentials (the app's
     * UserAndPasswordRequired answers), the page finishes, the user sends login and password, the result page finishes.
     */
    static void fillAccountPage(main m, String login, String password) throws Exception {
        WebView wv = m._webview1.getObject();
        Host.runUntil(() -> shadowOf(wv).getLastLoadedUrl() != null);
        String url = shadowOf(wv).getLastLoadedUrl();
        // For example, …/create_access.php?file=1234.acc matches; a file name that is not digits
        // followed by .acc fails.
        assertTrue(url, url.matches(".*/create_access\\.php\\?file=\\d+\\.acc"));
        // Without credentials the page must be refused, so the next request proves that the app's
        // answer is what opens it.
        assertTrue(request(url, null, null).startsWith("401 "));
        String[] auth = new String[2];
        // The handler only records what the app's client passes to proceed, so the test can send
        // those credentials itself.
        wv.getWebViewClient().onReceivedHttpAuthRequest(wv, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String pwd) {
                auth[0] = user;
                auth[1] = pwd;
            }
        }, "127.0.0.1", "P");
        assertEquals(CloudServer.PARAM_LOGIN, auth[0]);
        assertEquals(CloudServer.PARAM_PASSWORD, auth[1]);
        String page = request(url, auth, null);
        // The first page is reported finished only after its text has been fetched. The test then
        // waits for any transfer the app starts before the form is sent.
        wv.getWebViewClient().onPageFinished(wv, url);
        Host.runUntil(AccountTest::transferIdle);
        // The form's hidden file value must go back in the POST, so it is taken from the page
        // text.
        Matcher file = Pattern.compile("name=\"file\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, page.startsWith("200 ") && file.find());
        String action = url.substring(0, url.lastIndexOf('/') + 1) + "create_access.php";
        // Each field is URL-encoded, so the @ in the login is sent as %40.
        String sent = request(action, auth, "login=" + URLEncoder.encode(login, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8") + "&file=" + URLEncoder.encode(file.group(1), "UTF-8"));
        assertTrue(sent, sent.startsWith("200 "));
        // Reporting the action URL as finished is what lets the app show the result.
        wv.getWebViewClient().onPageFinished(wv, action);
    }

    /** From the login panel: Confirmez, then the account page filled in; runs until the result shows. */
    static void createAccount(main m, String login, String password) throws Exception {
        tap(m._btncreateaccount);
        press(dialog("Vous \u00eates sur le point de cr\u00e9er un compte"), AlertDialog.BUTTON_POSITIVE);
        fillAccountPage(m, login, password);
        // The result counts as shown only when the button is visible and no transfer is still
        // running.
        Host.runUntil(() -> Host.shown(m._btnokaccount) && transferIdle());
    }

    @Test
    public void createsAnAccountThenOffersTheInstallationTypes() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = Host.startApp();
            Host.runUntil(() -> Host.shown(m._pnl_connect));
            tap(m._btncreateaccount);
            // The neutral button cancels, and the login panel must stay.
            press(dialog("Vous \u00eates sur le point de cr\u00e9er un compte"), AlertDialog.BUTTON_NEUTRAL);
            Host.runUntil(() -> Host.shown(m._pnl_connect));

            createAccount(m, LOGIN, PASSWORD);
            assertTrue(m._lblresultaccount.getText().startsWith("F\u00e9licitation"));
            assertTrue(shows((View) m._imageviewaccoutready.getObject(), "OK1.png"));
            assertEquals("Poursuivre", m._btnokaccount.getText());
            File customer = cloud.file("Customers/" + LOGIN).toFile();
            // .htpasswd must hold exactly one line: the login, a colon, and CloudServer.shaHash of
            // the password.
            assertEquals(LOGIN + ":" + CloudServer.shaHash(PASSWORD),
                    Files.readString(new File(customer, ".htpasswd").toPath()).trim());
            assertTrue(new File(customer, ".htaccess").isFile());
            File phone = Host.app().getExternalFilesDir(null);
            assertTrue(new File(phone, "HHDOne.json").isFile());
            // The downloaded .acc holds the password: it is kept on the phone as Customer.acc, and gone from the server.
            assertTrue(new File(phone, "Customer.acc").isFile());
            // Counts only .acc files at the top of the data folder, not inside customer folders.
            assertEquals(0, cloud.data.toFile().list((d, n) -> n.endsWith(".acc")).length);

            tap(m._btnokaccount);
            Host.runUntil(() -> Host.shown(m._pnl_type_installation));
            assertTrue(shows((View) m._b4ximage._mbase.getObject(), "bricoleurHF.png"));
            assertTrue(shows((View) m._b4ximage1._mbase.getObject(), "pro.png"));
        }
    }

    @Test
    public void aRefusedUploadEndsInFailureThenRecommencezCreatesTheAccount() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = Host.startApp();
            Host.runUntil(() -> Host.shown(m._pnl_connect));
            // The server cannot make the new customer folder: a file already holds that name.
            Files.writeString(cloud.file("Customers/" + LOGIN), "");
            createAccount(m, LOGIN, PASSWORD);
            assertEquals("Echec lors de la cr\u00e9ation de votre compte", m._lblresultaccount.getText());
            assertTrue(shows((View) m._imageviewaccoutready.getObject(), "KO1.png"));
            assertEquals("Recommencez", m._btnokaccount.getText());
            assertFalse(Host.shown(m._pnl_type_installation));
            // Recommencez loads the account page again, with a new file name: this time the folder can be made.
            Files.delete(cloud.file("Customers/" + LOGIN));
            WebView wv = m._webview1.getObject();
            // The failed URL is kept so that the wait below notices when the page is loaded again.
            String failed = shadowOf(wv).getLastLoadedUrl();
            tap(m._btnokaccount);
            Host.runUntil(() -> !failed.equals(shadowOf(wv).getLastLoadedUrl()));
            // No confirmation dialog comes this time: the page loads straight after the tap.
            fillAccountPage(m, LOGIN, PASSWORD);
            Host.runUntil(() -> Host.shown(m._btnokaccount) && transferIdle());
            assertTrue(m._lblresultaccount.getText().startsWith("F\u00e9licitation"));
            assertTrue(shows((View) m._imageviewaccoutready.getObject(), "OK1.png"));
            assertTrue(new File(cloud.file("Customers/" + LOGIN).toFile(), ".htpasswd").isFile());
            assertTrue(new File(cloud.file("Customers/" + LOGIN).toFile(), ".htaccess").isFile());
        }
    }
}
