/*
 * Drives the app under Robolectric through Host to check the home screen: its sensor cards, the
 * option bar a card tap brings up, the screens reached from it, and the labels shown when data or
 * the server is missing. Each test starts a Cloud in try-with-resources, may first edit the
 * cloud's files or the phone's copies, then reaches the cockpit through mainWithHomes and
 * openHome. Views inside a card are found by resource id name within that card's panel, so a card
 * index and an id string together pick one view. Every wait is a Host.runUntil condition, which
 * runs the looper and advances simulated time until it holds; runFor adds fixed pauses only where
 * a state must be seen to persist.
 */
package com.HH.IHMSensor;

import static com.HH.IHMSensor.Host.phone;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (cockpit), opened from main's homes list on the cloud stand-in's sample home Maison. */
@RunWith(RobolectricTestRunner.class)
public class CockpitTest {
    /**
     * Prefix of the sample home's folder in the cloud; edit and the direct cloud.file calls append
     * a bare file name to it, so it must keep its trailing slash.
     */
    static final String HOME = "Customers/demo@example.com/Maison/";

    /** main logs in by itself (the sample customer's ConfLocal.json on the phone) and lists the homes, Maison first. */
    static main mainWithHomes(Cloud cloud) throws Exception {
        // Files.copy without options throws when the target already exists, and the copy must be
        // in place before startApp because main logs in from it at start.
        Files.copy(cloud.file("Customers/demo@example.com/ConfLocal.json"), phone("ConfLocal.json"));
        main m = Host.startApp();
        // Waiting for last visible index 1 means at least two homes are listed before the first
        // one is read.
        Host.runUntil(() -> m._clv_menu._getlastvisibleindex() >= 1);
        assertEquals("Maison", m._clv_menu._getvalue(0));
        return m;
    }

    /** Opens Maison's cockpit and waits for its cards. */
    static cockpit openHome(Cloud cloud) throws Exception {
        tap(mainWithHomes(cloud)._clv_menu, 0);
        Host.runUntil(CockpitTest::loaded);
        return cockpit.mostCurrent;
    }

    /** The cockpit is open with its cards built and no transfer running. */
    static boolean loaded() {
        // Besides the transfer screen being closed and the verification label hidden, this needs
        // at least two cards, so a home that ends up with a single card never counts as loaded.
        return cockpit.mostCurrent != null && transfert_server.mostCurrent == null
                && !cockpit.mostCurrent._lbl_verif_data_cloud.getVisible()
                && cockpit.mostCurrent._clv_sensor._getlastvisibleindex() >= 1;
    }

    /**
     * The click goes to the parent of the item's panel view; index counts list items from 0.
     */
    static void tap(b4a.example3.customlistview clv, int index) {
        ((View) ((View) clv._getpanel(index).getObject()).getParent()).performClick();
    }

    static View view(cockpit c, int card, String id) {
        // The id name is resolved at run time; the result is null when the card does not currently
        // hold a view with that id, which is how openBar and the btnback test tell whether the
        // option bar is in a card.
        return ((View) c._clv_sensor._getpanel(card).getObject())
                .findViewById(Host.app().getResources().getIdentifier(id, "id", Host.app().getPackageName()));
    }

    static String text(cockpit c, int card, String id) {
        return ((TextView) view(c, card, id)).getText().toString();
    }

    /** The colour of a label's first coloured span, 0 when it has none. */
    static int colour(cockpit c, int card, String id) {
        CharSequence t = ((TextView) view(c, card, id)).getText();
        // Plain, unstyled text is not Spanned and gives an empty array, so the method returns 0;
        // only the first span's colour is compared, as with lblfire's 0xffffbd00 on the first
        // card.
        ForegroundColorSpan[] s = t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class)
                : new ForegroundColorSpan[0];
        return s.length == 0 ? 0 : s[0].getForegroundColor();
    }

    /** Taps a card and waits for the option bar in its place. */
    static void openBar(cockpit c, int card) throws Exception {
        tap(c._clv_sensor, card);
        // The bar replaces the card's content in place, so presence of btn_conso1 in that same
        // card marks it open.
        Host.runUntil(() -> view(c, card, "btn_conso1") != null);
    }

    static void edit(Cloud cloud, String file, String from, String to) throws Exception {
        Path p = cloud.file(HOME + file);
        String s = Files.readString(p);
        // Asserting the original text is present makes a changed sample file fail here instead of
        // silently leaving the data unedited; replace changes every occurrence.
        assertTrue(s.contains(from));
        Files.writeString(p, s.replace(from, to));
    }

    static void back(android.app.Activity a) {
        // A down then an up event make one key press; nothing runs the looper, so callers follow
        // with runUntil.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void cardsShowTheServersValues() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            cockpit c = openHome(cloud);
            assertEquals("Salon", text(c, 0, "lbl_name"));
            assertEquals("A4:C1:38:00:00:01", view(c, 0, "lbl_name").getTag());
            assertEquals("21.5°C", text(c, 0, "lbl_t_live"));
            assertEquals("45%", text(c, 0, "lbl_h_live"));
            assertEquals("T Max: 25°C", text(c, 0, "lbl_t_consigne"));
            assertEquals("22°c", text(c, 0, "lblsett"));
            assertEquals("85%", text(c, 0, "lblbataff"));
            assertEquals(0xff29df00, colour(c, 0, "lblbatlevel"));
            assertEquals(0xffffbd00, colour(c, 0, "lblfire")); // mode 1: set point 22 > 21.5
            assertEquals("Chambre", text(c, 1, "lbl_name"));
            assertEquals("18.0°C", text(c, 1, "lbl_t_live"));
            assertEquals("52%", text(c, 1, "lbl_h_live"));
            assertEquals("19°c", text(c, 1, "lblsett"));
            assertEquals("60%", text(c, 1, "lblbataff"));
            assertEquals(0xff3478bd, colour(c, 1, "lblfire")); // mode 2: T Max 22 > 18
            // The cockpit leaves the home's live-data file on the phone; the btnback test later
            // edits this copy.
            assertTrue(Files.exists(phone("Maison_Data_Live_Sensor.json")));
        }
    }

    @Test
    public void aCardTapShowsTheOptionBarAndASecondTapClearsTheSelection() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            cockpit c = openHome(cloud);
            openBar(c, 1);
            // Selecting a card copies its name, address and battery level into cockpit's static
            // fields, which the screens opened from the bar read.
            assertEquals("Chambre", cockpit._local_sensor);
            assertEquals("A4:C1:38:00:00:02", cockpit._macaddress);
            assertEquals(60, cockpit._level_battery);
            assertEquals("Salon", text(c, 0, "lbl_name"));
            // A second tap on the same card clears the selection index to -1, while the check
            // after it shows the bar's views stay in the card.
            tap(c._clv_sensor, 1);
            Host.runUntil(() -> cockpit._selectindexsensor == -1);
            assertNotNull(view(c, 1, "btn_conso1"));
        }
    }

    @Test
    public void consoGraphAndSetupOpenTheirScreensOnTheTappedSensor() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            cockpit c = openHome(cloud);
            openBar(c, 1);
            ((View) c._btn_graphe1.getObject()).performClick();
            Host.runUntil(() -> Host.foreground() instanceof stattistiques);
            stattistiques s = (stattistiques) Host.foreground();
            assertEquals("Chambre", s._lbl_name.getText());
            assertEquals("A4:C1:38:00:00:02", s._lbl_macaddress.getText());
            assertEquals("22°C", s._lbl_t_consigne.getText());
            assertEquals("60%", s._lbl_battery.getText());
            back(s);
            // Each back must return to the same cockpit instance before the next button on the bar
            // is tapped.
            Host.runUntil(() -> Host.foreground() == c);
            ((View) c._btn_setup_sensor1.getObject()).performClick();
            Host.runUntil(() -> Host.foreground() instanceof setup_power_connected);
            assertEquals("Chambre", ((setup_power_connected) Host.foreground())._lbl_name.getText());
            back(Host.foreground());
            Host.runUntil(() -> Host.foreground() == c);
            ((View) c._btn_conso1.getObject()).performClick();
            Host.runUntil(() -> Host.foreground() instanceof power_interface);
            // The power screen shows the tapped sensor's set point, 19 as on the second card.
            assertEquals("19", power_interface.mostCurrent._lbl_tempcontrol.getText());
        }
    }

    @Test
    public void aSensorThatDoesNotAnswerGivesTheDialogInstead() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // Edited before openHome so the cockpit loads the out-of-range reading; that card's
            // temperature turns red and the conso button shows the dialog instead of opening its
            // screen.
            edit(cloud, "Maison_Data_Live_Sensor.json", "T=18.0", "T=100");
            cockpit c = openHome(cloud);
            assertEquals(Color.RED, colour(c, 1, "lbl_t_live"));
            openBar(c, 1);
            ((View) c._btn_conso1.getObject()).performClick();
            Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Impossible d'acceder à l'interface", String.valueOf(shadowOf(d).getTitle()));
            assertEquals("La sonde de température ne répond pas.", ((TextView) shadowOf(d).getView()).getText().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // One simulated second after the dialog's positive button, the cockpit must still be
            // in front, so no screen was opened.
            Host.runFor(1000);
            assertSame(c, Host.foreground());
        }
    }

    @Test
    public void btnbackRebuildsTheListFromThePhonesFile() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            cockpit c = openHome(cloud);
            openBar(c, 0);
            Path f = phone("Maison_Data_Live_Sensor.json");
            // Only the phone's copy changes, not the cloud's, so the new 23.0 can only come from
            // the phone's file being re-read.
            Files.writeString(f, Files.readString(f).replace("T=21.5", "T=23.0"));
            ((View) c._btnback.getObject()).performClick();
            // Waiting for the bar to leave card 0 marks the rebuild done.
            Host.runUntil(() -> view(c, 0, "btn_conso1") == null);
            assertEquals("23.0°C", text(c, 0, "lbl_t_live"));
            assertEquals(-1, cockpit._selectindexsensor);
        }
    }

    @Test
    public void aMissingServerShowsTheAlertLabels() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = mainWithHomes(cloud);
            // Stopping the server after the homes are listed but before the tap makes the
            // cockpit's own transfer fail.
            cloud.server.stop();
            tap(m._clv_menu, 0);
            Host.runUntil(() -> cockpit.mostCurrent != null && Host.shown(cockpit.mostCurrent._lbl_alerte));
            assertTrue(cockpit.mostCurrent._lbl_alerte1.getVisible());
        }
    }

    @Test
    public void backDuringATransferShowsWait() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            main m = mainWithHomes(cloud);
            tap(m._clv_menu, 0);
            // Back is sent while the transfer screen is still up; the cockpit answers with a wait
            // toast and stays open, and only after loading does back return to main.
            Host.runUntil(() -> cockpit.mostCurrent != null && transfert_server.mostCurrent != null);
            cockpit c = cockpit.mostCurrent;
            back(c);
            Host.runUntil(() -> "Veuillez patienter...".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(c.isFinishing());
            Host.runUntil(CockpitTest::loaded);
            back(c);
            Host.runUntil(() -> Host.foreground() == m);
        }
    }

    @Test
    public void aHomeWithNoLiveDataYetStillLetsBackLeave() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // With the live-data file gone from the cloud, the cockpit never gets two cards, so
            // the wait is on the download transfer type and the transfer screen closing instead of
            // loaded.
            Files.delete(cloud.file(HOME + "Maison_Data_Live_Sensor.json"));
            main m = mainWithHomes(cloud);
            tap(m._clv_menu, 0);
            Host.runUntil(() -> main._type_transfert == transfert_server._download_file_hh && transfert_server.mostCurrent == null);
            back(cockpit.mostCurrent);
            Host.runUntil(() -> Host.foreground() == m);
        }
    }

    @Test
    public void batteryIconAt25PercentAndAMissingReadingTakenAs100() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // The first card's battery goes to 25% and the second card's reading becomes a dash,
            // which the card shows as an empty percentage and the bar reads as 100.
            edit(cloud, "Maison_Data_Live_Sensor.json", "85%", "25%");
            edit(cloud, "Maison_Data_Live_Sensor.json", "60%", "-");
            cockpit c = openHome(cloud);
            assertEquals("\uf243", text(c, 0, "lblbatlevel")); // the red quarter, as below 25
            assertEquals(Color.RED, colour(c, 0, "lblbatlevel"));
            assertEquals("", text(c, 1, "lblbataff"));
            assertEquals(Color.RED, colour(c, 1, "lblbatlevel")); // the "unknown" icon
            openBar(c, 1);
            assertEquals(100, cockpit._level_battery);
            ((View) c._btnback.getObject()).performClick();
            // After btnback the second card offers btn_graphe, and the statistics screen opened
            // from it also shows 100%.
            Host.runUntil(() -> view(c, 1, "btn_graphe") != null);
            view(c, 1, "btn_graphe").performClick();
            Host.runUntil(() -> Host.foreground() instanceof stattistiques);
            assertEquals("100%", ((stattistiques) Host.foreground())._lbl_battery.getText());
        }
    }

    @Test
    public void aSensorWithNoPowerEntryDoesNotTakeThePreviousOnesFault() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // The power file holds an entry for one sensor only, with a fault status, so the
            // second card must not show that same fault icon.
            Files.writeString(cloud.file(HOME + "Maison_Data_Live_Power.json"), "[{\"Power 1\":{\"Status\":\"-1\"}}]");
            cockpit c = openHome(cloud);
            assertEquals("\uf071", text(c, 0, "lblfire")); // sensor 1's power fault
            assertEquals("Chambre", text(c, 1, "lbl_name"));
            assertEquals("18.0°C", text(c, 1, "lbl_t_live"));
            assertNotEquals("\uf071", text(c, 1, "lblfire"));
        }
    }

    @Test
    public void aSensorWithNoSetupEntryIsLeftOutAndTheOthersShown() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // Changing the second sensor's address in the setup file leaves it without a setup
            // entry.
            edit(cloud, "Maison_setup.json", "A4:C1:38:00:00:02", "A4:C1:38:00:00:09");
            tap(mainWithHomes(cloud)._clv_menu, 0);
            // Own condition because loaded needs two cards; the one-second run afterwards checks
            // the list stays at a single card with the label hidden.
            Host.runUntil(() -> cockpit.mostCurrent != null && transfert_server.mostCurrent == null
                    && cockpit.mostCurrent._clv_sensor._getlastvisibleindex() == 0);
            Host.runFor(1000);
            cockpit c = cockpit.mostCurrent;
            assertFalse(c._lbl_verif_data_cloud.getVisible());
            assertEquals(0, c._clv_sensor._getlastvisibleindex());
            assertEquals("Salon", text(c, 0, "lbl_name"));
        }
    }
}
