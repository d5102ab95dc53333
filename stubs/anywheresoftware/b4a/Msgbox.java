// Replacement of the B4A runtime's Msgbox helper: remembers the message boxes XUI opened, so that an activity
// pausing can dismiss those still showing; while isDismissing is set no answer is raised.
package anywheresoftware.b4a;

import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Msgbox {
    public static boolean isDismissing;
    private static final ArrayList<WeakReference<Dialog>> dialogs = new ArrayList<WeakReference<Dialog>>();

    /** Called by XUI for each box it shows. */
    public static void track(Dialog dialog) {
        dialogs.add(new WeakReference<Dialog>(dialog));
    }

    /** Dismisses the tracked boxes still showing; the activity clears isDismissing when it comes back. */
    public static void dismiss(boolean force) {
        isDismissing = true;
        for (WeakReference<Dialog> ref : dialogs) {
            Dialog d = ref.get();
            if (d != null && d.isShowing())
                d.dismiss();
        }
        dialogs.clear();
    }
}
