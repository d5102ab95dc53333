// Replacement of the B4A runtime's BA: each module's event hub. It finds a module's subs by name, raises events on
// them (resuming a pending Wait For first), runs resumable subs and converts values the way B4A code expects.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import anywheresoftware.b4a.keywords.Common;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class BA {
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Locale cul = Locale.US;
    public static Application applicationContext;
    public static ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
    /** The activity in the foreground (the last one resumed and not yet paused). */
    static WeakReference<Activity> foreground;
    /** The pending Wait For of every module. */
    static ArrayList<Waiter> waiters = new ArrayList<Waiter>();

    public final Context context;
    public final Activity activity;
    public final BA processBA;
    public final Object eventsTarget;
    public Service service;
    public SharedProcessBA sharedProcessBA;
    public HashMap<String, Method> htSubs;
    private final String className;
    private boolean paused = true;
    private ArrayList<Runnable> whenResumed;
    private Exception lastException;

    public BA(Context context, BALayout layout, BA processBA, String packageName, String className) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.processBA = processBA;
        this.eventsTarget = null;
        this.className = className;
        if (context instanceof Service)
            service = (Service) context;
        if (processBA == null) {
            sharedProcessBA = new SharedProcessBA();
            htSubs = new HashMap<String, Method>();
        } else {
            sharedProcessBA = processBA.sharedProcessBA;
            htSubs = processBA.htSubs;
        }
        if (applicationContext == null) {
            applicationContext = (Application) context.getApplicationContext();
            applicationContext.registerActivityLifecycleCallbacks(new Foreground());
        }
        if (activity != null)
            foreground = new WeakReference<Activity>(activity);
        Common.Density = context.getResources().getDisplayMetrics().density;
    }

    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        this.context = parent.context;
        this.activity = parent.activity;
        this.processBA = parent.processBA == null ? parent : parent.processBA;
        this.eventsTarget = eventsTarget;
        this.className = className;
        this.sharedProcessBA = parent.sharedProcessBA;
        this.htSubs = htSubs == null ? new HashMap<String, Method>() : htSubs;
        this.paused = false;
    }

    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
    }

    public interface IterableList {
        Object Get(int index);

        int getSize();
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public static abstract class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    static class Waiter {
        final String event;
        final BA ba;
        final ResumableSub sub;
        final Object sender;

        Waiter(String event, BA ba, ResumableSub sub, Object sender) {
            this.event = event;
            this.ba = ba;
            this.sub = sub;
            this.sender = sender;
        }
    }

    private class Foreground implements Application.ActivityLifecycleCallbacks {
        public void onActivityResumed(Activity a) {
            foreground = new WeakReference<Activity>(a);
        }

        public void onActivityPaused(Activity a) {
            if (foreground != null && foreground.get() == a)
                foreground = null;
        }

        public void onActivityCreated(Activity a, Bundle b) {
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        public void onActivityDestroyed(Activity a) {
        }
    }

    /** The module whose subs this BA raises. */
    public Class<?> moduleClass() {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity this BA shows on: its own, its module's current one, else the one in the foreground. */
    public Activity getActivity() {
        if (activity != null)
            return activity;
        WeakReference<BA> ref = sharedProcessBA == null ? null : sharedProcessBA.activityBA;
        if (ref != null && ref.get() != null)
            return ref.get().activity;
        return foreground == null ? null : foreground.get();
    }

    BA root() {
        return processBA == null ? this : processBA;
    }

    public void loadHtSubs(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_")) {
                m.setAccessible(true);
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
            }
        }
    }

    public boolean subExists(String event) {
        return htSubs.containsKey(event.toLowerCase(cul));
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * allowDuringPause and throwErrorIfMissingSub are ignored in this stub, so an event is raised
     * even while the activity is paused and a missing sub just gives null; B4A skips events raised
     * during a pause unless allowDuringPause is set, and throws for a missing sub when
     * throwErrorIfMissingSub is set.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
            Object... params) {
        event = event.toLowerCase(cul);
        if (resumeWaiter(root(), event, sender, params))
            return null;
        try {
            if (eventsTarget instanceof SubDelegator) {
                Object r = ((SubDelegator) eventsTarget).callSub(event, sender, params);
                if (r != SubDelegator.SubNotFound)
                    return r;
            }
            Method m = htSubs.get(event);
            if (m == null)
                return null;
            senderHolder.set(sender);
            return m.invoke(eventsTarget, convertArgs(m.getParameterTypes(), params));
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent(sender, event, params);
            }
        });
    }

    public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event,
            boolean throwErrorIfMissingSub, Object[] params) {
        raiseEventFromUI(sender, event, params);
    }

    private static Object[] convertArgs(Class<?>[] types, Object[] params) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object p = params != null && i < params.length ? params[i] : null;
            Class<?> t = types[i];
            if (!t.isPrimitive())
                args[i] = p;
            else if (t == boolean.class)
                args[i] = p != null && ObjectToBoolean(p);
            else if (t == char.class)
                args[i] = p == null ? '\0' : ObjectToChar(p);
            else
                args[i] = numberCast(t, p == null ? 0 : p);
        }
        return args;
    }

    static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException)
            return (RuntimeException) t;
        if (t instanceof Error)
            throw (Error) t;
        return new RuntimeException(t);
    }

    // ---- Wait For / resumable subs ----

    /** Registers sub as waiting for event (from sender, or from any sender when null) on ba's module. */
    public static void addWaiter(String event, BA ba, ResumableSub sub, Object sender) {
        for (Iterator<Waiter> it = waiters.iterator(); it.hasNext();) {
            if (it.next().sub == sub)
                it.remove();
        }
        waiters.add(new Waiter(event.toLowerCase(cul), ba, sub, sender));
    }

    /** Resumes the first waiter of module (any module when null) for event and sender; false if none waits. */
    public static boolean resumeWaiter(BA module, String event, Object sender, Object[] params) {
        for (Waiter w : waiters) {
            if (w.event.equals(event) && (module == null || w.ba.root() == module)
                    && (w.sender == null || sameSender(w.sender, sender))) {
                waiters.remove(w);
                resumeSub(w.sub, w.ba, params == null ? new Object[0] : params);
                return true;
            }
        }
        return false;
    }

    private static boolean sameSender(Object filter, Object sender) {
        if (filter == sender)
            return true;
        Object f = filter instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) filter).getObjectOrNull() : filter;
        Object s = sender instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) sender).getObjectOrNull() : sender;
        return f != null && f == s;
    }

    /** Resumes the sub; in an activity that is paused, once the activity resumes (its views are gone until then). */
    public static void resumeSub(final ResumableSub sub, final BA ba, final Object[] result) {
        BA root = ba.root();
        if (root.paused && Activity.class.isAssignableFrom(root.moduleClass())) {
            if (root.whenResumed == null)
                root.whenResumed = new ArrayList<Runnable>();
            root.whenResumed.add(new Runnable() {
                public void run() {
                    resumeSub(sub, ba, result);
                }
            });
            return;
        }
        try {
            sub.resume(ba, result);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    public boolean isActivityPaused() {
        return paused;
    }

    public void setActivityPaused(boolean value) {
        paused = value;
        if (!value && whenResumed != null) {
            for (Runnable r : whenResumed)
                handler.post(r);
            whenResumed = null;
        }
    }

    /**
     * This stub always returns false and never runs a hook sub, while B4A runs the module's sub of
     * that name when it exists.
     */
    public boolean runHook(String hook, Object target, Object[] args) {
        return false;
    }

    /**
     * The body is empty in this stub, so results of started activities reach no one, while B4A
     * passes them on to the callback registered for the request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setLastException(Exception e) {
        lastException = e;
        if (e != null)
            Log.w("B4A", "Caught: " + e, e);
    }

    public Exception getLastException() {
        return lastException;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static void LogInfo(String text) {
        Log.i("B4A", text);
    }

    // ---- conversions ----

    @SuppressWarnings("unchecked")
    public static <T> T numberCast(Class<T> type, Object o) {
        Number n = o instanceof Number ? (Number) o : Double.valueOf(ObjectToNumber(o));
        if (type == byte.class || type == Byte.class)
            return (T) Byte.valueOf(n.byteValue());
        if (type == short.class || type == Short.class)
            return (T) Short.valueOf(n.shortValue());
        if (type == int.class || type == Integer.class)
            return (T) Integer.valueOf(n.intValue());
        if (type == long.class || type == Long.class)
            return (T) Long.valueOf(n.longValue());
        if (type == float.class || type == Float.class)
            return (T) Float.valueOf(n.floatValue());
        return (T) Double.valueOf(n.doubleValue());
    }

    public static String NumberToString(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        if (Double.isNaN(d) || Double.isInfinite(d))
            return Double.toString(d);
        return new BigDecimal(d).round(new MathContext(15)).stripTrailingZeros().toPlainString();
    }

    public static String NumberToString(float f) {
        return NumberToString(Double.parseDouble(Float.toString(f)));
    }

    public static String NumberToString(long l) {
        return Long.toString(l);
    }

    public static String NumberToString(int i) {
        return Integer.toString(i);
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Double || o instanceof Float)
            return NumberToString(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return "true".equalsIgnoreCase(String.valueOf(o).trim());
    }

    public static char ObjectToChar(Object o) {
        if (o instanceof Character)
            return (Character) o;
        return String.valueOf(o).charAt(0);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        if (o instanceof Character)
            return (Character) o;
        if (o instanceof Boolean)
            throw new NumberFormatException("Not a number: " + o);
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).longValue();
        String s = String.valueOf(o).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (test instanceof Number && v instanceof Number) {
                if (((Number) test).doubleValue() == ((Number) v).doubleValue())
                    return i;
            } else if (test == null ? v == null : test.equals(v)) {
                return i;
            }
        }
        return -1;
    }
}
