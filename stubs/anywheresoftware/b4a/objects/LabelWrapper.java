// Replacement of the B4A runtime's LabelWrapper: wraps a TextView; text sizes are in sp (scaled pixels).
package anywheresoftware.b4a.objects;

import android.util.TypedValue;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;

public class LabelWrapper extends AbsObjectWrapper<TextView> {
    public Object getTag() {
        return getObject().getTag();
    }

    public String getText() {
        return getObject().getText().toString();
    }

    /** The size in sp: pixels divided by density times the user's font scale. */
    public float getTextSize() {
        return pxToSp(getObject());
    }

    public void setTextSize(float size) {
        getObject().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    static float pxToSp(TextView tv) {
        android.content.res.Resources r = tv.getResources();
        return tv.getTextSize() / (r.getDisplayMetrics().density * r.getConfiguration().fontScale);
    }
}
