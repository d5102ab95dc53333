// Replacement of the B4A runtime's ConcreteViewWrapper: a plain wrapper around any android.view.View.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;

public class ConcreteViewWrapper extends AbsObjectWrapper<View> {
}
