// Replacement of the B4A runtime's PanelWrapper: wraps a ViewGroup (a B4A Panel).
package anywheresoftware.b4a.objects;

import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class PanelWrapper extends AbsObjectWrapper<ViewGroup> {
    public BA.IterableList GetAllViewsRecursive() {
        return LayoutLoader.allViews(getObject());
    }

    public ConcreteViewWrapper GetView(int index) {
        ConcreteViewWrapper w = new ConcreteViewWrapper();
        w.setObject(getObject().getChildAt(index));
        return w;
    }
}
