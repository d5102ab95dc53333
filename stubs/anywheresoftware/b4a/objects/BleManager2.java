// Stand-in of B4A's BleManager2: there is no Bluetooth radio under Robolectric, so this simulates the adapter and the devices around the phone (listed in stubs/ble-devices.txt).
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

/**
 * Devices come from the file named by system property {@code ble.devices} (default {@code stubs/ble-devices.txt}),
 * one per line {@code name;id;rssi[;key=value...]}; '#' starts a comment. A thermostat (name CC-RT-BLE) takes
 * lock=0|1, mode=auto|manuel|vacance|boost, valve=percent, temp=degrees (half-degree steps). Events are posted
 * on the main looper: StateChanged(int), DeviceFound(name, id, Map, double), Connected(List), Disconnected,
 * DataAvailable(service, Map characteristic -> byte[]).
 */
public class BleManager2 {
    public static final int STATE_POWERED_OFF = 1;
    public static final int STATE_POWERED_ON = 2;
    public static final int STATE_UNSUPPORTED = 3;
    public static final String THERMO_NAME = "CC-RT-BLE";
    public static final String THERMO_SERVICE = "3e135142-654f-9090-134a-a6ff5bb77046";
    public static final String THERMO_WRITE = "3fa4585a-ce4a-3bad-db4b-b8df8179ea09";
    public static final String THERMO_NOTIFY = "d0e8434d-cd29-0996-af41-6c90f4e0eb2a";
    private static final long SCAN_STEP_MS = 300, LINK_DELAY_MS = 100;

    private static int adapterState = STATE_POWERED_ON;
    private static BleManager2 current;

    private BA ba;
    private String prefix;
    private LinkedHashMap<String, Device> devices;
    private Device connected;
    private int scanId;
    private boolean scanning;

    /** One simulated device; the thermostat fields are its live state (tests may read or change them). */
    public static class Device {
        public final String name, id;
        public final double rssi;
        public boolean locked;
        public String mode = "auto";
        public int valve, halfDegrees;
        public String clock = "";
        public boolean notify;

        Device(String name, String id, double rssi) {
            this.name = name;
            this.id = id;
            this.rssi = rssi;
        }

        public boolean isThermostat() {
            return THERMO_NAME.equals(name);
        }

        /** Status frame 02 01 FL VV 00 TT: FL high nibble = lock, low nibble = mode; VV valve %; TT = temp * 2. */
        public byte[] status() {
            int m = "manuel".equals(mode) ? 9 : "vacance".equals(mode) ? 0xA : "boost".equals(mode) ? 0xC : 8;
            return new byte[] {2, 1, (byte) ((locked ? 0x20 : 0) | m), (byte) valve, 0, (byte) halfDegrees};
        }
    }

    /** Sets the simulated adapter state and reports it to the initialised manager (a switched-off adapter drops the link). */
    public static void setAdapterState(int state) {
        adapterState = state;
        BleManager2 m = current;
        if (m == null)
            return;
        m.post(0, "StateChanged", state);
        if (state != STATE_POWERED_ON) {
            m.scanning = false;
            if (m.connected != null) {
                m.connected = null;
                m.post(0, "Disconnected");
            }
        }
    }

    /** The device with this id as the last initialised manager sees it (null if unknown). */
    public static Device device(String id) {
        return current == null ? null : current.devices().get(id);
    }

    public void Initialize(BA ba, String eventPrefix) {
        this.ba = ba;
        this.prefix = eventPrefix;
        devices = null;
        connected = null;
        scanning = false;
        current = this;
        post(0, "StateChanged", adapterState);
    }

    public int getState() {
        return adapterState;
    }

    /**
     * Both arguments are ignored in this stub, so every listed device is reported exactly once per
     * scan, one device every 300 ms. B4A's BleManager2 skips devices that advertise none of the
     * given service UUIDs, and with allowDuplicates true it raises DeviceFound repeatedly for the
     * same device.
     */
    public void Scan2(List serviceUuids, boolean allowDuplicates) {
        if (adapterState != STATE_POWERED_ON)
            return;
        final int id = ++scanId;
        scanning = true;
        long delay = SCAN_STEP_MS;
        for (final Device d : devices().values()) {
            BA.handler.postDelayed(() -> {
                if (!scanning || scanId != id)
                    return;
                Map adv = new Map();
                adv.Initialize();
                adv.Put(android.bluetooth.le.ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE, d.name.getBytes(StandardCharsets.UTF_8));
                ba.raiseEvent(this, prefix + "_DeviceFound", d.name, d.id, adv, d.rssi);
            }, delay);
            delay += SCAN_STEP_MS;
        }
    }

    public void StopScan() {
        scanning = false;
    }

    /**
     * autoConnect is ignored, and only a listed thermostat ever connects; any other id gives
     * Disconnected after 100 ms. B4A's manager tries to connect to whatever device the id names.
     */
    public void Connect2(String id, boolean autoConnect) {
        Device d = devices().get(id);
        if (adapterState == STATE_POWERED_ON && d != null && d.isThermostat()) {
            connected = d;
            List services = new List();
            services.Initialize();
            services.Add(THERMO_SERVICE);
            post(LINK_DELAY_MS, "Connected", services);
        } else {
            connected = null;
            post(LINK_DELAY_MS, "Disconnected");
        }
    }

    /** Drops the link; Disconnected is raised only if there was one. */
    public void Disconnect() {
        if (connected != null) {
            connected.notify = false;
            connected = null;
            post(0, "Disconnected");
        }
    }

    /**
     * Unlike the real manager, which sends any bytes to the device, this stub accepts only the
     * 7-byte time frame starting with 3. It throws for anything else and answers each write with a
     * DataAvailable status frame.
     */
    public void WriteData(String service, String characteristic, byte[] data) {
        Device d = link(service);
        if (!THERMO_WRITE.equals(characteristic))
            throw new IllegalArgumentException("BleManager2 stand-in: no writable characteristic " + characteristic);
        if (data.length != 7 || data[0] != 3)
            throw new UnsupportedOperationException("BleManager2 stand-in: the thermostat only knows the time frame 03 YY MM DD hh mm ss");
        d.clock = String.format("20%02d-%02d-%02d %02d:%02d:%02d", data[1], data[2], data[3], data[4], data[5], data[6]);
        postStatus(d);
    }

    public void SetNotify(String service, String characteristic, boolean notify) {
        Device d = link(service);
        if (!THERMO_NOTIFY.equals(characteristic))
            throw new IllegalArgumentException("BleManager2 stand-in: no notify characteristic " + characteristic);
        d.notify = notify;
    }

    public void ReadData(String service) {
        postStatus(link(service));
    }

    private Device link(String service) {
        if (connected == null)
            throw new IllegalStateException("BleManager2 stand-in: not connected");
        if (!THERMO_SERVICE.equals(service))
            throw new IllegalArgumentException("BleManager2 stand-in: unknown service " + service);
        return connected;
    }

    private void postStatus(Device d) {
        Map chars = new Map();
        chars.Initialize();
        chars.Put(THERMO_NOTIFY, d.status());
        post(LINK_DELAY_MS, "DataAvailable", THERMO_SERVICE, chars);
    }

    private void post(long delayMs, String event, Object... args) {
        BA.handler.postDelayed(() -> ba.raiseEvent(this, prefix + "_" + event, args), delayMs);
    }

    private LinkedHashMap<String, Device> devices() {
        if (devices != null)
            return devices;
        Path file = Path.of(System.getProperty("ble.devices", "stubs/ble-devices.txt"));
        LinkedHashMap<String, Device> list = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.replaceAll("#.*", "").trim();
                if (line.isEmpty())
                    continue;
                String[] f = line.split(";");
                Device d = new Device(f[0].trim(), f[1].trim(), Double.parseDouble(f[2].trim()));
                for (int i = 3; i < f.length; i++) {
                    String[] kv = f[i].split("=", 2);
                    String k = kv[0].trim(), v = kv.length > 1 ? kv[1].trim() : "";
                    if (k.equals("lock"))
                        d.locked = !v.equals("0");
                    else if (k.equals("mode") && v.matches("(?i)auto|manuel|vacance|boost"))
                        d.mode = v.toLowerCase();
                    else if (k.equals("valve"))
                        d.valve = Integer.parseInt(v);
                    else if (k.equals("temp"))
                        d.halfDegrees = (int) Math.round(Double.parseDouble(v) * 2);
                    else
                        throw new IllegalArgumentException("bad setting " + f[i]);
                }
                list.put(d.id, d);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("BleManager2 stand-in: cannot read device list " + file.toAbsolutePath(), e);
        }
        return devices = list;
    }
}
