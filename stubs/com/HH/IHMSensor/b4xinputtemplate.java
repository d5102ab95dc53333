// Replacement of the XUI Views B4XInputTemplate class: a title label above a text field, shown by b4xdialog._showtemplate.
package com.HH.IHMSensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

public class b4xinputtemplate {
    public B4XViewWrapper _lbltitle = new B4XViewWrapper();
    public String _text = "";
    private LinearLayout view;
    private EditText field;

    public String _initialize(BA ba) {
        view = new LinearLayout(ba.context);
        view.setOrientation(LinearLayout.VERTICAL);
        int pad = Common.DipToCurrent(20);
        view.setPadding(pad, pad, pad, 0);
        TextView title = new TextView(ba.context);
        field = new EditText(ba.context);
        field.setSingleLine(true);
        view.addView(title);
        view.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        _lbltitle = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), title);
        return "";
    }

    /** The template's view for a new dialog: the field starts with _text. */
    View prepareView() {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        field.setText(_text);
        return view;
    }

    /** Called by b4xdialog when the positive button closes the dialog. */
    void acceptText() {
        _text = field.getText().toString();
    }
}
