// Replacement of the B4A runtime's keywords (Common): module calls (CallSub, StartActivity/Service, IsPaused), resumable
// subs (Sleep, Wait For, Return), conversions and small maths helpers.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    /**
     * Density is fixed at 1 in this stub, unlike B4A, where it is the device's display scale (for
     * example 2 on an xhdpi screen). Any code that multiplies by Density or calls DipToCurrent
     * therefore sees dip values as pixels here.
     */
    public static float Density = 1f;
    public static B4AApplication Application;
    public static Bit Bit;
    public static Colors Colors;
    public static DateTime DateTime;
    public static File File;
    public static KeyCodes KeyCodes;
    public static Regex Regex;

    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    // ---- resumable subs ----

    public static void Sleep(final BA ba, final BA.ResumableSub sub, int ms) {
        BA.handler.postDelayed(new Runnable() {
            public void run() {
                BA.resumeSub(sub, ba, null);
            }
        }, Math.max(0, ms));
    }

    public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
        BA.addWaiter(event, ba, sub, sender);
    }

    /** Raises "complete" for the sub's wrapper, posted, so a Wait For registered right after the call gets it. */
    public static void ReturnFromResumableSub(final BA.ResumableSub sub, final Object value) {
        BA.handler.post(new Runnable() {
            public void run() {
                BA.resumeWaiter(null, "complete", sub, new Object[] {value});
            }
        });
    }

    // ---- modules ----

    /** The BA of a module (its Class, its name, or a B4X class instance), or null when it is not running. */
    static BA moduleBA(Object component) {
        try {
            if (component instanceof String)
                component = moduleClass(component);
            if (component instanceof Class) {
                Field f = ((Class<?>) component).getDeclaredField("processBA");
                f.setAccessible(true);
                BA ba = (BA) f.get(null);
                return ba == null || ba.isActivityPaused() ? null : ba;
            }
            Class<?> c = component.getClass();
            while (c != null) {
                try {
                    Field f = c.getDeclaredField("ba");
                    f.setAccessible(true);
                    return (BA) f.get(component);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object callSub(BA ba, Object component, String sub, Object... args) {
        BA target = moduleBA(component);
        if (target == null) {
            BA.LogInfo("CallSub ignored (module not running): " + sub);
            return "";
        }
        Object sender = ba != null && ba.eventsTarget != null ? ba.eventsTarget : null;
        return target.raiseEvent(sender, sub, args);
    }

    public static Object CallSubNew(BA ba, Object component, String sub) {
        return callSub(ba, component, sub);
    }

    public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) {
        return callSub(ba, component, sub, arg);
    }

    public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) {
        return callSub(ba, component, sub, arg1, arg2);
    }

    /** Posted; a service that is not running is started first and called once it runs. */
    private static void callSubDelayed(final BA ba, final Object component, final String sub, final Object... args) {
        BA.handler.post(new Runnable() {
            int tries;

            public void run() {
                boolean service = (component instanceof Class || component instanceof String)
                        && android.app.Service.class.isAssignableFrom(moduleClass(component));
                if (service && moduleBA(component) == null && tries++ < 100) {
                    if (tries == 1)
                        BA.applicationContext.startService(moduleIntent(component));
                    BA.handler.postDelayed(this, 20);
                } else {
                    callSub(ba, component, sub, args);
                }
            }
        });
    }

    public static void CallSubDelayed(BA ba, Object component, String sub) {
        callSubDelayed(ba, component, sub);
    }

    public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg) {
        callSubDelayed(ba, component, sub, arg);
    }

    public static void CallSubDelayed3(BA ba, Object component, String sub, Object arg1, Object arg2) {
        callSubDelayed(ba, component, sub, arg1, arg2);
    }

    private static Class<?> moduleClass(Object component) {
        try {
            return component instanceof Class ? (Class<?>) component
                    : Class.forName(BA.applicationContext.getPackageName() + "." + ((String) component).toLowerCase(BA.cul));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Intent moduleIntent(Object component) {
        if (component instanceof Intent)
            return (Intent) component;
        if (component instanceof AbsObjectWrapper)
            return (Intent) ((AbsObjectWrapper<?>) component).getObject();
        return new Intent(BA.applicationContext, moduleClass(component));
    }

    public static void StartActivity(BA ba, Object component) {
        Intent i = moduleIntent(component);
        Activity a = ba.getActivity();
        if (a != null) {
            a.startActivity(i);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BA.applicationContext.startActivity(i);
        }
    }

    public static void StartService(BA ba, Object component) {
        ba.context.startService(moduleIntent(component));
    }

    public static void StopService(BA ba, Object component) {
        ba.context.stopService(moduleIntent(component));
    }

    /** True while the module is not running: before its creation, after its destruction, or an activity paused. */
    public static boolean IsPaused(BA ba, Object component) {
        return moduleBA(component) == null;
    }

    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    public static Object LastException(BA ba) {
        return ba.getLastException();
    }

    /**
     * This stub writes only the text to Logcat under the tag "B4A" and ignores id and color,
     * whereas B4A's LogColor also shows the text in that colour in the IDE's log.
     */
    public static void LogImpl(String id, String text, int color) {
        Log.i("B4A", text);
    }

    public static void ToastMessageShow(CharSequence text, boolean longDuration) {
        Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // ---- values ----

    public static int DipToCurrent(int dip) {
        // With Density at 1 this returns dip unchanged (DipToCurrent(10) gives 10). In B4A the
        // result is scaled to pixels, so 10 gives 20 on a density-2 screen.
        return Math.round(dip * Density);
    }

    public static List ArrayToList(Object[] items) {
        List l = new List();
        l.Initialize();
        for (Object o : items)
            l.Add(o);
        return l;
    }

    public static int Asc(char c) {
        return c;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static boolean IsNumber(String s) {
        return s != null && s.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static double Abs(double d) {
        return Math.abs(d);
    }

    public static double ATan2D(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Round2(double value, int digits) {
        double p = Math.pow(10, digits);
        return Math.round(value * p) / p;
    }

    /** "$min.max{value}$": at least min integer digits and at most max fraction digits ("" = plain text). */
    public static String SmartStringFormatter(String format, Object value) {
        if (format.length() == 0 || !(value instanceof Number || BA.ObjectToString(value).matches("[-+.\\d]+")))
            return BA.ObjectToString(value);
        String[] parts = format.split("\\.");
        DecimalFormat df = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMinimumIntegerDigits(Integer.parseInt(parts[0]));
        df.setMaximumFractionDigits(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        return df.format(BA.ObjectToNumber(value));
    }
}
