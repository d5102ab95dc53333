// Replacement of the WiFiConnect library (jalle007): Wi-Fi state, scan and configured networks through Android's WifiManager.
package anywheresoftware.b4a.jalle007.wificonnect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.List;

public class WiFiConnect {
    private WifiManager wifi;

    /**
     * A scan result as the caller reads it: ScanResult.toString() ("SSID: x, BSSID: y, capabilities: z, level: n,
     * frequency: f, ..."), except that the SSID is the plain name (Android 13+ prints it quoted, or
     * "&lt;unknown ssid&gt;" for a hidden network, which becomes empty here).
     */
    public static class Result {
        public final ScanResult scanResult;

        Result(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        @SuppressWarnings("deprecation")
        @Override
        public String toString() {
            String text = scanResult.toString();
            String ssid = scanResult.SSID == null || WifiManager.UNKNOWN_SSID.equals(scanResult.SSID) ? "" : scanResult.SSID;
            int rest = text.indexOf(", BSSID: ");
            return rest < 0 ? text : "SSID: " + ssid + text.substring(rest);
        }
    }

    public void Initialize(BA ba) {
        wifi = (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
    }

    public int getWifiState(BA ba) {
        return wifi().getWifiState();
    }

    @SuppressWarnings("deprecation")
    public void setWifiEnabled(BA ba, boolean enabled) {
        wifi().setWifiEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    public void startScan(BA ba) {
        wifi().startScan();
    }

    /** The last scan's results (Result objects); empty when there are none. */
    public List<?> getScanResults(BA ba) {
        List<Result> out = new ArrayList<>();
        List<ScanResult> results = wifi().getScanResults();
        if (results != null)
            for (ScanResult r : results)
                out.add(new Result(r));
        return out;
    }

    /** The configured networks as Android gives them (an ordinary app gets an empty list from Android 10 on). */
    @SuppressWarnings("deprecation")
    public List<?> getConfiguredNetworks(BA ba) {
        List<WifiConfiguration> list = wifi().getConfiguredNetworks();
        return list == null ? new ArrayList<WifiConfiguration>() : list;
    }

    private WifiManager wifi() {
        if (wifi == null)
            throw new IllegalStateException("WiFiConnect should first be initialized.");
        return wifi;
    }
}
