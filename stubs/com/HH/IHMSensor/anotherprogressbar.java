// Replacement of the AnotherProgressBar B4X custom view: an indeterminate ProgressBar filling the placeholder.
package com.HH.IHMSensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class anotherprogressbar {
    private FrameLayout base;

    public String _initialize(BA ba, Object callback, String eventName) {
        return "";
    }

    public String _designercreateview(Object base, LabelWrapper lbl, Map props) {
        this.base = (FrameLayout) base;
        ProgressBar bar = new ProgressBar(this.base.getContext());
        bar.setIndeterminate(true);
        this.base.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    public void _setvisible(boolean visible) {
        if (base != null)
            base.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
