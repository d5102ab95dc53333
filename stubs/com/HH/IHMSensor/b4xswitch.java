// Replacement of the XUI Views B4XSwitch custom view: a Switch filling the placeholder; a user toggle raises ValueChanged.
package com.HH.IHMSensor;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class b4xswitch {
    public B4XViewWrapper _mbase = new B4XViewWrapper();
    private BA ba;
    private Object callback;
    private String eventName;
    private Switch toggle;
    private boolean value;
    private boolean settingValue;

    public String _initialize(BA ba, Object callback, String eventName) {
        this.ba = ba;
        this.callback = callback;
        this.eventName = eventName;
        return "";
    }

    public String _designercreateview(Object base, LabelWrapper lbl, Map props) {
        FrameLayout frame = (FrameLayout) base;
        _mbase = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), frame);
        // A platform Switch takes the place of B4XSwitch's own drawn track and thumb. Because
        // props are ignored, designer colors have no effect.
        toggle = new Switch(frame.getContext());
        toggle.setChecked(value);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                value = checked;
                if (!settingValue && callback != null)
                    Common.CallSubDelayed2(ba, callback, eventName + "_ValueChanged", Boolean.valueOf(checked));
            }
        });
        frame.addView(toggle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    public boolean _getvalue() {
        return value;
    }

    /** Sets the value without raising ValueChanged (the event handler itself calls this). */
    public void _setvalue(boolean v) {
        value = v;
        if (toggle != null) {
            settingValue = true;
            toggle.setChecked(v);
            settingValue = false;
        }
    }
}
