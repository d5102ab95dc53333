// Replacement of the B4A runtime's SpinnerWrapper: wraps a Spinner whose item text size (sp) it keeps.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;

public class SpinnerWrapper extends AbsObjectWrapper<SpinnerWrapper.B4ASpinner> {
    /** The spinner view; textSize is the item text size in sp. */
    public static class B4ASpinner extends Spinner {
        float textSize = 16;

        public B4ASpinner(Context context) {
            super(context);
        }

        public B4ASpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public float getTextSize() {
        return getObject().textSize;
    }

    public void setTextSize(float size) {
        B4ASpinner s = getObject();
        s.textSize = size;
        for (int i = 0; i < s.getChildCount(); i++) {
            View c = s.getChildAt(i);
            if (c instanceof TextView)
                ((TextView) c).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
