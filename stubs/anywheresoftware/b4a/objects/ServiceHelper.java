// Replacement of the B4A runtime's service helper: the start-up order of modules (the starter service is created
// before any activity or other service goes on) and the start intent of a service.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.HashSet;

public class ServiceHelper {
    public int AutomaticForegroundMode;

    public ServiceHelper(Service service) {
    }

    public static void init() {
    }

    public void StopAutomaticForeground() {
    }

    public static class StarterHelper {
        static boolean starterCreated;
        static boolean starterRequested;
        static ArrayList<Runnable> waiting = new ArrayList<Runnable>();
        static HashSet<BA> createDeferred = new HashSet<BA>();

        private static void requestStarter(Context context) {
            if (!starterRequested) {
                starterRequested = true;
                try {
                    context.startService(new Intent(context,
                            Class.forName(context.getPackageName() + ".starter")));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /** True when the activity may go on now; else it goes on once the starter service is created. */
        public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout,
                boolean isService) {
            if (starterCreated)
                return true;
            waiting.add(waitForLayout);
            requestStarter(activity);
            return false;
        }

        /** True when the service may raise Service_Create now (the starter itself, or the starter already runs). */
        public static boolean startFromServiceCreate(BA processBA, boolean isStarter) {
            if (isStarter) {
                starterCreated = true;
                for (Runnable r : waiting)
                    BA.handler.post(r);
                waiting.clear();
                return true;
            }
            if (starterCreated)
                return true;
            createDeferred.add(processBA);
            requestStarter(processBA.context);
            return false;
        }

        /** Runs the start at once when the service was created normally; else the caller queues create + start. */
        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            if (createDeferred.remove(processBA))
                return false;
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            if (starterCreated)
                BA.handler.post(r);
            else
                waiting.add(r);
        }

        public static void removeWaitForLayout() {
        }

        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
            IntentWrapper w = new IntentWrapper();
            if (intent != null && intent.hasExtra("b4a_internal_intent"))
                intent = (Intent) intent.getParcelableExtra("b4a_internal_intent");
            w.setObject(intent);
            return w;
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground,
                Class<?> cls) {
            context.startService(intent);
        }
    }
}
