/*
 * Drives the radiator control screen opened from a cockpit card: its set-point ring, the mode
 * switch, the heat picture, and saving the set point to the server. Helpers open the screen, read
 * the ring's label, touch the ring at a given angle through its base view, and sample the heat
 * picture's centre pixel to tell its two images apart. save taps the save button, waits for the
 * dialog and presses one of its buttons; the button's text colour then reports how the upload
 * ended. Each test runs against a fresh Cloud opened with try-with-resources.
 */
package com.HH.IHMSensor;

import static com.HH.IHMSensor.CockpitTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Radiator control (power_interface), opened by Conso from the cockpit on the sample home Maison. */
@RunWith(RobolectricTestRunner.class)
public class PowerInterfaceTest {
    /** Opens the cockpit, taps the card and Conso in its option bar. */
    static power_interface openControl(Cloud cloud, int card) throws Exception {
        // openHome and openBar come from CockpitTest through its static import.
        cockpit c = openHome(cloud);
        openBar(c, card);
        ((View) c._btn_conso1.getObject()).performClick();
        // Conso starts the control screen asynchronously, so the loop is pumped until it reaches
        // the foreground.
        Host.runUntil(() -> Host.foreground() instanceof power_interface);
        return (power_interface) Host.foreground();
    }

    static String ring(power_interface p) {
        return p._circularseekbar1._mlbl.getText();
    }

    /** A touch on the ring at the given angle (clockwise from 12 o'clock), through its base view. */
    static void touch(power_interface p, int action, double degrees) {
        View v = (View) p._circularseekbar1._mbase.getObject();
        // The touch lands a third of the width from the centre. Example: width 300 gives r = 100,
        // and 180 degrees gives x = 150, y = height/2 + 100, straight below the centre.
        float r = v.getWidth() / 3f;
        float x = (float) (v.getWidth() / 2f + r * Math.sin(Math.toRadians(degrees)));
        // Screen y grows downward, hence the minus: 0 degrees is above the centre and 90 is to its
        // right.
        float y = (float) (v.getHeight() / 2f - r * Math.cos(Math.toRadians(degrees)));
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, so each event stands alone; it is dispatched
        // straight to the ring's view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The heat picture's centre colour: heat.png is orange, heat1.png grey. */
    static int heat(power_interface p) {
        ImageView iv = (ImageView) p._image_heat.getObject();
        android.graphics.Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // The centre pixel alone is enough to tell the orange picture from the grey one.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * ARGB colours expected at the centre of the heat and no-heat pictures.
     */
    static final int HEAT = 0xffff5722, NO_HEAT = 0xff78909c;

    @Test
    public void opensWithTheSetPointAndMaxOfTheSetupFile() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            power_interface p = openControl(cloud, 0);
            // 22 on the ring and in the control label, and 25 as the regulation value, all come
            // from the sample setup.
            assertEquals("22°C", ring(p));
            assertEquals("22", p._lbl_tempcontrol.getText());
            assertEquals("25", p._lbltempregul.getText());
            assertTrue(p._b4xswitch1._mbase.getVisible());
            assertTrue(((View) p._circularseekbar1._mbase.getObject()).isEnabled());
            assertEquals(HEAT, heat(p)); // 22 above the live 21.5
        }
    }

    @Test
    public void ringTouchesChangeTheValueAndTheHeatPicture() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            power_interface p = openControl(cloud, 0);
            touch(p, MotionEvent.ACTION_MOVE, 180); // towards 20 °C: one sweep step (0.5) down
            touch(p, MotionEvent.ACTION_MOVE, 180);
            // After both moves the ring reads 21, below the live 21.5, so the heat picture turns
            // grey.
            assertEquals("21°C", ring(p));
            assertEquals("21", p._lbl_tempcontrol.getText());
            assertEquals(NO_HEAT, heat(p));
            touch(p, MotionEvent.ACTION_DOWN, 270); // towards 25 °C: one touch step (0.1) up
            assertEquals("21.1°C", ring(p));
            assertEquals("21.1", p._lbl_tempcontrol.getText());
        }
    }

    @Test
    public void theSwitchChangesModeAndColours() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            power_interface p = openControl(cloud, 0);
            // The switch's base view; its first child is the one that takes the click.
            ViewGroup sw = (ViewGroup) p._b4xswitch1._mbase.getObject();
            sw.getChildAt(0).performClick();
            // Waits for both the switch value and the ring colour, since both are set after the
            // click is processed.
            Host.runUntil(() -> p._b4xswitch1._getvalue() && p._circularseekbar1._setcolor == 0xff00bcd2);
            // In this mode the ring shows the regulation value 25, and the panel and label colours
            // change with it.
            assertEquals("25°C", ring(p));
            assertEquals(0xff001b2e, ((android.graphics.drawable.ColorDrawable) ((View) p._pnlcontrol.getObject()).getBackground()).getColor());
            assertEquals(0xff00bcd2, ((android.widget.TextView) p._lbl_regul.getObject()).getCurrentTextColor());
            // A second click returns to control mode: the ring goes back to 22 and the control
            // label takes its colour.
            sw.getChildAt(0).performClick();
            Host.runUntil(() -> p._circularseekbar1._setcolor == 0xff06f96b);
            assertEquals("22°C", ring(p));
            assertEquals(0xff00d254, ((android.widget.TextView) p._lbl_control.getObject()).getCurrentTextColor());
        }
    }

    static void save(power_interface p, int button) throws Exception {
        // Reset first so the wait below sees only the dialog this tap opens, not one left from an
        // earlier save.
        ShadowAlertDialog.reset();
        ((View) p._btn_save_temp.getObject()).performClick();
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    static int buttonColour(power_interface p) {
        return ((android.widget.TextView) p._btn_save_temp.getObject()).getCurrentTextColor();
    }

    @Test
    public void saveWithOuiChangesEveryRadiatorAndWithNonOnlyThisOne() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            power_interface p = openControl(cloud, 0);
            Path server = cloud.file(HOME + "Maison_setup.json");
            touch(p, MotionEvent.ACTION_MOVE, 180);
            // Negative button: this radiator's SetTemp and @SetTemp become 21.5, while another
            // entry keeps its quoted "19".
            save(p, AlertDialog.BUTTON_NEGATIVE);
            // Green button text marks a finished upload; the server's file is read only after
            // that.
            Host.runUntil(() -> buttonColour(p) == Color.GREEN);
            String s = Files.readString(server);
            assertTrue(s, s.contains("\"SetTemp\": 21.5") && s.contains("\"@SetTemp\": 21.5") && s.contains("\"SetTemp\": \"19\""));
            touch(p, MotionEvent.ACTION_MOVE, 180);
            // Positive button after another move: two SetTemp entries then hold 21, so the value
            // reached more than one radiator.
            save(p, AlertDialog.BUTTON_POSITIVE);
            Host.runUntil(() -> buttonColour(p) == Color.GREEN);
            s = Files.readString(server);
            // Splitting on the pattern gives one more piece than there are matches, hence the
            // minus one.
            assertEquals(s, 2, s.split("\"SetTemp\": 21,").length - 1);
        }
    }

    @Test
    public void aFailedUploadTurnsTheButtonRed() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            power_interface p = openControl(cloud, 0);
            Path server = cloud.file(HOME + "Maison_setup.json");
            Files.delete(server);
            Files.createDirectory(server); // the server can't write the file
            save(p, AlertDialog.BUTTON_NEGATIVE);
            // Red button text marks an upload the server could not write.
            Host.runUntil(() -> buttonColour(p) == Color.RED);
        }
    }

    @Test
    public void backWhileTheSaveIsPendingShowsWait() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            power_interface p = openControl(cloud, 0);
            save(p, AlertDialog.BUTTON_NEGATIVE);
            // Back during the upload shows the wait toast and keeps the screen open; once the
            // button is green, Back returns to the cockpit.
            back(p);
            Host.runUntil(() -> "Veuillez patienter...".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(p.isFinishing());
            Host.runUntil(() -> buttonColour(p) == Color.GREEN);
            back(p);
            Host.runUntil(() -> Host.foreground() instanceof cockpit);
        }
    }

    @Test
    public void theRingIsDisabledWhenTheSensorDoesNotAnswer() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            // With T=100 in the live sensor file, the control screen opens with its ring disabled.
            edit(cloud, "Maison_Data_Live_Sensor.json", "T=21.5", "T=100");
            cockpit c = openHome(cloud);
            view(c, 0, "btn_conso").performClick(); // the card's own Conso has no T=100 guard
            Host.runUntil(() -> Host.foreground() instanceof power_interface);
            power_interface p = (power_interface) Host.foreground();
            assertFalse(((View) p._circularseekbar1._mbase.getObject()).isEnabled());
            touch(p, MotionEvent.ACTION_MOVE, 180);
            // The disabled ring ignores the move, so the value stays at 22.
            assertEquals("22°C", ring(p));
        }
    }
}
