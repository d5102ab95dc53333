// Replacement of the B4A runtime's LayoutBuilder as used by the designer scripts (AutoScaleRate / AutoScaleAll).
//
// Formula: scale = 1 + rate * (factor - 1), where factor = (the screen's shorter side in dip) / 320, the short
// side of the 320 x 480 dip reference screen. On the reference screen (and on Robolectric's default 320 dp wide
// portrait screen) factor = 1, so scale = 1 and scaleAll changes nothing. Example: rate 0.3 on a 360 x 640 dip
// phone gives factor 1.125 and scale 1.0375. scaleAll multiplies each view's left, top, width and height (pixels;
// sizes that are match/wrap constants stay) and a label's text size by scale, truncating fractions toward zero.
package anywheresoftware.b4a.keywords;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.util.LinkedHashMap;

public class LayoutBuilder {
    private static double rate;

    /** A designer view as the scripts see it. */
    public static class ViewWrapperAndAnchor {
        public final B4XViewWrapper vw;

        public ViewWrapperAndAnchor(B4XViewWrapper vw) {
            this.vw = vw;
        }
    }

    public static void setScaleRate(double scaleRate) {
        rate = scaleRate;
    }

    static double scale() {
        Resources r = BA.applicationContext != null ? BA.applicationContext.getResources() : Resources.getSystem();
        DisplayMetrics dm = r.getDisplayMetrics();
        double shortSide = Math.min(dm.widthPixels, dm.heightPixels) / (double) dm.density;
        return 1 + rate * (shortSide / 320 - 1);
    }

    public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
        double s = scale();
        if (s == 1)
            return;
        for (ViewWrapperAndAnchor a : views.values()) {
            View v = (View) a.vw.getObject();
            ViewGroup.LayoutParams p = v.getLayoutParams();
            if (p == null)
                continue;
            if (p instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
                m.leftMargin = (int) (m.leftMargin * s);
                m.topMargin = (int) (m.topMargin * s);
            }
            if (p.width >= 0)
                p.width = (int) (p.width * s);
            if (p.height >= 0)
                p.height = (int) (p.height * s);
            v.setLayoutParams(p);
            if (v instanceof TextView)
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (((TextView) v).getTextSize() * s));
        }
    }
}
