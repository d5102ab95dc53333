// Replacement of the B4A runtime's ActivityWrapper: wraps the activity's root layout (the BALayout it set as
// content view) for loading layouts, listing and removing views and finishing the activity.
package anywheresoftware.b4a.objects;

import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ActivityWrapper extends AbsObjectWrapper<ViewGroup> {
    private final BA ba;

    public ActivityWrapper(BA activityBA, String eventName) {
        ba = activityBA;
        ViewGroup content = (ViewGroup) activityBA.activity.findViewById(android.R.id.content);
        setObject((ViewGroup) content.getChildAt(0));
    }

    public void LoadLayout(String name, BA ba) {
        LayoutLoader.load(name, ba, getObject());
    }

    public BA.IterableList GetAllViewsRecursive() {
        return LayoutLoader.allViews(getObject());
    }

    public void RemoveAllViews() {
        getObject().removeAllViews();
    }

    public void Finish() {
        ba.activity.finish();
    }

    /** Shell mode (B4A's remote debugger) does not exist here. */
    public void reinitializeForShell(BA activityBA, String eventName) {
    }
}
