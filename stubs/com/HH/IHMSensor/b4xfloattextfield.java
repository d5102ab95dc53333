// Replacement of the XUI Views B4XFloatTextField custom view: an EditText filling the placeholder, the designer text as hint.
package com.HH.IHMSensor;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class b4xfloattextfield {
    private EditText field;

    public String _initialize(BA ba, Object callback, String eventName) {
        return "";
    }

    /**
     * The label text becomes a plain hint, and props such as multiline are ignored.
     * B4XFloatTextField instead moves its hint into a small label above the text as the user
     * types.
     */
    public String _designercreateview(Object base, LabelWrapper lbl, Map props) {
        FrameLayout frame = (FrameLayout) base;
        field = new EditText(frame.getContext());
        field.setSingleLine(true);
        TextView label = lbl == null ? null : lbl.getObjectOrNull();
        if (label != null)
            field.setHint(label.getText());
        frame.addView(field, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    public String _gettext() {
        return field == null ? "" : field.getText().toString();
    }
}
