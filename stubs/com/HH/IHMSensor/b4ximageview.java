// Replacement of the XUI Views B4XImageView custom view: an ImageView filling the designer placeholder.
package com.HH.IHMSensor;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class b4ximageview {
    public B4XViewWrapper _mbase = new B4XViewWrapper();
    private ImageView image;

    public String _initialize(BA ba, Object callback, String eventName) {
        return "";
    }

    /**
     * The props are ignored and scaling is always FIT_CENTER. B4XImageView instead takes its
     * resize mode from the designer.
     */
    public String _designercreateview(Object base, LabelWrapper lbl, Map props) {
        FrameLayout frame = (FrameLayout) base;
        _mbase = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), frame);
        image = new ImageView(frame.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    public void _setbitmap(B4XViewWrapper.B4XBitmapWrapper bitmap) {
        if (image != null)
            image.setImageBitmap(bitmap.getObjectOrNull());
    }
}
