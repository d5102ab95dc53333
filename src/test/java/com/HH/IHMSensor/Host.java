package com.HH.IHMSensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Plays the host under Robolectric, as Android and the user would: a fresh process per test, services created on
 * startService and destroyed on stopService, started activities opened (and finished ones closed), Allow tapped on
 * permission requests, and the main looper run with simulated time going ten times faster than real time.
 */
public final class Host {
    static final ArrayList<ActivityController<? extends Activity>> activities = new ArrayList<>();
    static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    static final IdentityHashMap<Object, Boolean> answered = new IdentityHashMap<>();
    private static ArrayList<Object[]> initialStatics;
    /** When false, the user taps Deny on permission requests. */
    static boolean allowPermissions = true;

    private Host() {
    }

    /** A new process: every static of the app, the runtime and the stand-ins back to its initial value. */
    static void newProcess() throws Exception {
        activities.clear();
        services.clear();
        answered.clear();
        allowPermissions = true;
        otherApps.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's clock shows today (DateTime reads it through robolectric.properties' instrumentedPackages).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if (initialStatics == null) {
            initialStatics = new ArrayList<>();
            Path classes = Path.of("target/classes");
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String name = classes.relativize(p).toString();
                    if (!name.endsWith(".class") || name.startsWith("com/android"))
                        continue;
                    Class<?> c = Class.forName(name.replace(".class", "").replace(File.separatorChar, '.'), true,
                            Host.class.getClassLoader());
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()) {
                            f.setAccessible(true);
                            initialStatics.add(new Object[] {f, f.get(null)});
                        }
                    }
                }
            }
        }
        for (Object[] fv : initialStatics) {
            if (fv[1] instanceof Collection)
                ((Collection<?>) fv[1]).clear();
            if (fv[1] instanceof Map)
                ((Map<?, ?>) fv[1]).clear();
            ((Field) fv[0]).set(null, fv[1]);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the launcher activity as Android does, and runs until it has shown its first screen. */
    static main startApp() throws Exception {
        newProcess();
        open(new Intent(app(), main.class));
        runUntil(() -> main.mostCurrent != null && main.mostCurrent._activity != null);
        return main.mostCurrent;
    }

    static Activity foreground() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private static void open(Intent intent) throws Exception {
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause();
            serveServices(); // what the paused screen asked comes before what the new one asks
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Services started and stopped since the last call, in that order. */
    private static boolean serveServices() throws Exception {
        boolean did = false;
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(i.getComponent().getClassName());
            ServiceController<? extends Service> sc = services.get(cls);
            if (sc == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> s = (Class<? extends Service>) cls;
                sc = Robolectric.buildService(s, i);
                sc.get().onCreate();
                services.put(cls, sc);
            }
            // Called directly: the controller's calls also run the looper's due tasks, which may then wait for
            // a service the OS has not served yet.
            sc.get().onStartCommand(i, 0, 1);
            did = true;
        }
        while ((i = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = services.remove(Class.forName(i.getComponent().getClassName()));
            if (sc != null)
                sc.get().onDestroy();
            did = true;
        }
        return did;
    }

    /** Does the operating system's part once; true when it did something. */
    static boolean serveOs() throws Exception {
        boolean did = serveServices();
        Intent i;
        if ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app().getPackageName()))
                open(i);
            else
                otherApps.add(i);
            did = true;
        }
        for (int n = activities.size() - 1; n >= 0; n--) {
            ActivityController<? extends Activity> ac = activities.get(n);
            if (ac.get().isFinishing()) {
                activities.remove(n);
                if (n == activities.size()) {
                    ac.pause().stop().destroy();
                    if (n > 0)
                        activities.get(n - 1).resume();
                } else {
                    ac.destroy();
                }
                did = true;
            }
        }
        Activity a = foreground();
        if (a != null) {
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r != null && !answered.containsKey(r)) {
                answered.put(r, true);
                int[] results = new int[r.requestedPermissions.length];
                for (int k = 0; k < results.length; k++) {
                    if (allowPermissions)
                        shadowOf(app()).grantPermissions(r.requestedPermissions[k]);
                    results[k] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
                did = true;
            }
        }
        return did;
    }

    /** Intents the app sent to other apps (settings screens, the package installer). */
    static final ArrayList<Intent> otherApps = new ArrayList<>();

    /** Runs the main looper and the operating system until cond holds; fails after 60 s of real time. */
    static void runUntil(BooleanSupplier cond) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.nanoTime();
        long last = start;
        while (true) {
            // All the OS work now pending (e.g. a service started during a destroy) is served before time moves
            // on, and takes no app time: else a Sleep could fall due before the OS served what the app asked for.
            while (serveOs())
                last = System.nanoTime();
            if (cond.getAsBoolean())
                return;
            long now = System.nanoTime();
            if (now - start > 60_000_000_000L)
                throw new AssertionError("the app did not reach the expected state in time; screen:\n" + screen());
            long simulated = (now - last) * 10 / 1_000_000;
            if (simulated > 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(simulated));
                last = now;
            }
            if (!looper.isIdle())
                looper.runOneTask();
            else
                Thread.sleep(1);
        }
    }

    /** Runs for the given simulated time. */
    static void runFor(long simulatedMs) throws Exception {
        long end = SystemClock.uptimeMillis() + simulatedMs;
        runUntil(() -> SystemClock.uptimeMillis() >= end);
    }

    /** True when the view is loaded and visible. */
    static boolean shown(anywheresoftware.b4a.objects.B4XViewWrapper v) {
        return v != null && v.IsInitialized() && v.getVisible();
    }

    /** Taps the view as the user does. */
    static void tap(anywheresoftware.b4a.objects.B4XViewWrapper v) {
        ((View) v.getObject()).performClick();
    }

    /** A file in the app's folder on the phone (File.DirDefaultExternal). */
    static Path phone(String name) {
        return app().getExternalFilesDir(null).toPath().resolve(name);
    }

    /** What the foreground screen shows: each visible view with its id and text, one per line. */
    static String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = foreground();
        if (a != null)
            describe(a.getWindow().getDecorView(), sb, "");
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        String id = v.getId() > 0 ? resName(v.getId()) : null;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            sb.append(indent).append(v.getClass().getSimpleName());
            if (id != null)
                sb.append(" ").append(id);
            if (text != null && text.length() > 0)
                sb.append(": ").append(text.toString().replace("\n", " / "));
            sb.append('\n');
            indent += "  ";
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                describe(((ViewGroup) v).getChildAt(i), sb, indent);
    }

    private static String resName(int id) {
        try {
            return app().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
