package com.HH.IHMSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;

import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.BleManager2;
import b4a.example3.customlistview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The sensor search in setup and the BLE thermostat in setup_power_connected (stand-in devices: stubs/ble-devices.txt). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    static final String THERMO = "00:1A:22:00:00:01";

    /** Logs the sample customer in (its ConfLocal.json on the phone), taps the home "Maison" and waits for its cards. */
    static cockpit openMaison() throws Exception {
        Path dir = Host.app().getExternalFilesDir(null).toPath();
        Files.createDirectories(dir);
        Files.copy(Path.of("stubs/cloud-data/Customers/demo@example.com/ConfLocal.json"), dir.resolve("ConfLocal.json"),
                StandardCopyOption.REPLACE_EXISTING);
        main m = Host.startApp();
        Host.runUntil(() -> values(m._clv_menu).size() > 0 && m._b4ximagelogoclient._mbase.getVisible());
        tap(m._clv_menu, "Maison");
        Host.runUntil(() -> cockpit.mostCurrent != null && values(cockpit.mostCurrent._clv_sensor).size() == 2
                && !Host.services.containsKey(transfert_server.class));
        return cockpit.mostCurrent;
    }

    /** Taps Setup on the card of the sensor with this MAC address and waits for setup_power_connected. */
    static setup_power_connected setupOf(cockpit c, String mac) throws Exception {
        for (int i = 0; i < values(c._clv_sensor).size(); i++) {
            ViewGroup card = (ViewGroup) c._clv_sensor._getpanel(i).getObject();
            if (mac.equals(card.getChildAt(3).getTag()))
                card.findViewById(R.id.btn_setup_sensor).performClick();
        }
        Host.runUntil(() -> Host.foreground() instanceof setup_power_connected && setup_power_connected.mostCurrent._activity != null);
        return setup_power_connected.mostCurrent;
    }

    /** The values of the list's items, in order. */
    static List<Object> values(customlistview clv) {
        List<Object> v = new ArrayList<>();
        try {
            while (true)
                v.add(clv._getvalue(v.size()));
        } catch (IndexOutOfBoundsException e) {
            return v;
        }
    }

    static void tap(customlistview clv, Object value) {
        CockpitTest.tap(clv, values(clv).indexOf(value));
    }

    @Test
    public void theSearchListsTheSensorsAroundAndTheAdapterState() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            cockpit c = openMaison();
            c.startActivity(new Intent(c, setup.class)); // what the hidden lbaddsensor does
            Host.runUntil(() -> setup.mostCurrent != null && setup.mostCurrent._clv_sensor_found != null
                    && values(setup.mostCurrent._clv_sensor_found).contains("A4:C1:38:00:00:03;-65"));
            // The new sensor is the last device of the scan: the two of the home's setup and the thermostat,
            // found before it, are not offered.
            assertEquals(1, values(setup.mostCurrent._clv_sensor_found).size());
            assertEquals("POWERED ON", setup.mostCurrent._lbl_state.getText());
        }
    }

    @Test
    public void theThermostatIsFoundConnectedSetToTheTimeAndRead() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            setup_power_connected s = setupOf(openMaison(), "A4:C1:38:00:00:02"); // Chambre: Type 2, a thermostat
            Host.runUntil(() -> s._lbl_ble_temp.getText().equals("21.5°C"));
            assertEquals("ok", s._lbl_ble_search.getText());
            assertEquals("ok", s._lbl_ble_connect.getText());
            assertEquals("Verrouillé", s._lbl_ble_key.getText());
            assertEquals("Manuel", s._lbl_ble_mode.getText());
            assertEquals("50%", s._lbl_ble_valve.getText());
            assertEquals(String.format("%tF", DateTime.getNow()), BleManager2.device(THERMO).clock.substring(0, 10));
        }
    }

    @Test
    public void anUnlockedThermostatInBoostShowsBoostOnAndNoMode() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            setup_power_connected s = setupOf(openMaison(), "A4:C1:38:00:00:02");
            Host.runUntil(() -> BleManager2.device(THERMO) != null);
            BleManager2.device(THERMO).locked = false;
            BleManager2.device(THERMO).mode = "boost";
            Host.runUntil(() -> s._lbl_ble_temp.getText().equals("21.5°C"));
            assertEquals("Déverrouillé", s._lbl_ble_key.getText());
            assertEquals("On", s._lbl_ble_boost.getText());
            assertEquals("Mode : -", s._lbl_ble_mode.getText());
        }
    }

    @Test
    public void aLostLinkShowsKo() throws Exception {
        try (Cloud cloud = Cloud.start()) {
            setup_power_connected s = setupOf(openMaison(), "A4:C1:38:00:00:02");
            Host.runUntil(() -> s._lbl_ble_connect.getText().equals("ok"));
            BleManager2.setAdapterState(BleManager2.STATE_POWERED_OFF); // the user switches Bluetooth off
            Host.runUntil(() -> s._lbl_ble_connect.getText().equals("ko"));
        }
    }

    @Test
    public void withTheLocationRefusedTheSearchDoesNotStart() throws Exception {
        Cloud.none();
        main m = Host.startApp(); // Allow is tapped on the first (coarse) location request
        Host.allowPermissions = false;
        Host.runFor(1000); // Deny on the fine location request
        m.startActivity(new Intent(m, setup.class));
        Host.runUntil(() -> setup.mostCurrent != null && setup.mostCurrent._activity != null);
        Host.runFor(3000);
        assertFalse(Host.services.containsKey(bluetooth.class));
        assertEquals(0, values(setup.mostCurrent._clv_sensor_found).size());
    }
}
