// Replacement of the B4A Phone library: SDK level, system settings and the (legacy) device id.
package anywheresoftware.b4a.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import anywheresoftware.b4a.BA;

public class Phone {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // Value of a Settings.Secure (else Settings.Global) setting, or "" when it is not set.
    public static String GetSettings(String name) {
        ContentResolver cr = BA.applicationContext.getContentResolver();
        String v = Settings.Secure.getString(cr, name);
        if (v == null)
            v = Settings.Global.getString(cr, name);
        return v == null ? "" : v;
    }

    public static class PhoneId {
        // The telephony device id; apps may no longer read it from Android 10 (SDK 29) on.
        @SuppressWarnings("deprecation")
        public static String GetDeviceId() {
            if (Build.VERSION.SDK_INT >= 29)
                throw new UnsupportedOperationException("Device id is not available to apps on SDK " + Build.VERSION.SDK_INT);
            TelephonyManager tm = (TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            if (id == null)
                throw new UnsupportedOperationException("Device has no telephony device id");
            return id;
        }
    }
}
