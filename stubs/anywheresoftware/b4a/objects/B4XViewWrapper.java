// Replacement of the B4A XUI library's B4XView (B4XViewWrapper) with its nested XUI and B4XBitmap: a view wrapper
// placing views absolutely (FrameLayout.LayoutParams margins + size, gravity top|left, all in pixels) and XUI's
// panels and asynchronous message boxes.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {

    private View view() {
        return (View) getObject();
    }

    private TextView textView() {
        Object o = getObject();
        if (!(o instanceof TextView))
            throw new UnsupportedOperationException("Not a text view: " + o.getClass().getName());
        return (TextView) o;
    }

    /** The view's margin params, created as FrameLayout params (top|left) when it has none or other ones. */
    private ViewGroup.MarginLayoutParams params() {
        ViewGroup.LayoutParams p = view().getLayoutParams();
        ViewGroup.MarginLayoutParams m;
        if (p instanceof ViewGroup.MarginLayoutParams)
            m = (ViewGroup.MarginLayoutParams) p;
        else
            m = new FrameLayout.LayoutParams(p == null ? 0 : p.width, p == null ? 0 : p.height);
        if (m instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) m).gravity = Gravity.TOP | Gravity.LEFT;
        return m;
    }

    static int width(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        return p != null && p.width >= 0 ? p.width : v.getWidth();
    }

    static int height(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        return p != null && p.height >= 0 ? p.height : v.getHeight();
    }

    public int getLeft() {
        ViewGroup.LayoutParams p = view().getLayoutParams();
        return p instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) p).leftMargin : view().getLeft();
    }

    public int getTop() {
        ViewGroup.LayoutParams p = view().getLayoutParams();
        return p instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) p).topMargin : view().getTop();
    }

    public int getWidth() {
        return width(view());
    }

    public int getHeight() {
        return height(view());
    }

    public void setLeft(int left) {
        ViewGroup.MarginLayoutParams m = params();
        m.leftMargin = left;
        view().setLayoutParams(m);
    }

    public void setHeight(int height) {
        ViewGroup.MarginLayoutParams m = params();
        m.height = height;
        view().setLayoutParams(m);
    }

    /** Places the view at once (no animation): left, top, width and height in pixels. */
    public void SetLayoutAnimated(int duration, int left, int top, int width, int height) {
        // The duration is ignored in this stub and the view jumps to its new place at once. B4X's
        // SetLayoutAnimated instead moves and resizes the view gradually over duration
        // milliseconds.
        ViewGroup.MarginLayoutParams m = params();
        m.leftMargin = left;
        m.topMargin = top;
        m.width = width;
        m.height = height;
        view().setLayoutParams(m);
    }

    public String getText() {
        return textView().getText().toString();
    }

    public void setText(CharSequence text) {
        textView().setText(text);
    }

    public void setTextColor(int color) {
        textView().setTextColor(color);
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        textView().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** vertical: TOP, CENTER or BOTTOM; horizontal: LEFT, CENTER or RIGHT. */
    public void SetTextAlignment(String vertical, String horizontal) {
        int v = vertical.equalsIgnoreCase("TOP") ? Gravity.TOP
                : vertical.equalsIgnoreCase("BOTTOM") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        int h = horizontal.equalsIgnoreCase("LEFT") ? Gravity.LEFT
                : horizontal.equalsIgnoreCase("RIGHT") ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        textView().setGravity(v | h);
    }

    public void setColor(int color) {
        view().setBackgroundColor(color);
    }

    public void SetColorAndBorder(int color, int borderWidth, int borderColor, int cornerRadius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setStroke(borderWidth, borderColor);
        d.setCornerRadius(cornerRadius);
        view().setBackground(d);
    }

    public boolean getVisible() {
        return view().getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        view().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        view().setEnabled(enabled);
    }

    public Object getTag() {
        return view().getTag();
    }

    public void setTag(Object tag) {
        view().setTag(tag);
    }

    /** An ImageView shows the bitmap; any other view gets it as its background. */
    public void SetBitmap(Bitmap bitmap) {
        View v = view();
        if (v instanceof ImageView)
            ((ImageView) v).setImageBitmap(bitmap);
        else
            v.setBackground(new BitmapDrawable(v.getResources(), bitmap));
    }

    public void AddView(View child, int left, int top, int width, int height) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        p.leftMargin = left;
        p.topMargin = top;
        ((ViewGroup) view()).addView(child, p);
    }

    public void RequestFocus() {
        view().requestFocus();
    }

    /** Loads layout "name" into this panel. */
    public void LoadLayout(String name, BA ba) {
        LayoutLoader.load(name, ba, (ViewGroup) view());
    }

    /** XUI: panels, colours and asynchronous message boxes. */
    public static class XUI {
        public int DialogResponse_Positive = DialogInterface.BUTTON_POSITIVE;

        /** A new panel (FrameLayout); a non-empty eventName gets the panel's events wired like a layout view's. */
        public B4XViewWrapper CreatePanel(BA ba, String eventName) {
            FrameLayout panel = new FrameLayout(ba.context);
            if (eventName != null && eventName.length() > 0)
                LayoutLoader.wireEvents(ba, panel, eventName);
            B4XViewWrapper w = new B4XViewWrapper();
            w.setObject(panel);
            return w;
        }

        public int PaintOrColorToColor(Object color) {
            if (color instanceof Number)
                return (int) ((Number) color).longValue();
            if (color instanceof String && ((String) color).matches("0[xX][0-9a-fA-F]+"))
                return (int) Long.parseLong(((String) color).substring(2), 16);
            throw new IllegalArgumentException("Not a colour: " + color);
        }

        /**
         * Shows a message box with the buttons whose text is not empty; the answer is raised as "msgbox_result"
         * (positive -1, cancel -3, negative -2; -3 also when the box is cancelled) with the returned object as
         * sender.
         */
        public static Object Msgbox2Async(BA ba, CharSequence message, CharSequence title, String positive,
                String cancel, String negative, CanvasWrapper.BitmapWrapper icon) {
            Object sender = new Object();
            show(ba, message, title, positive, cancel, negative, icon == null ? null : icon.getObjectOrNull(), sender);
            return sender;
        }

        /** A message box with an OK button; "msgbox_result" is raised with a null sender. */
        public static void MsgboxAsync(BA ba, CharSequence message, CharSequence title) {
            // This stub returns nothing and raises "msgbox_result" with a null sender. XUI's
            // MsgboxAsync instead returns the sender object, which code waits on with Wait For
            // (xui.MsgboxAsync(...)) Msgbox_Result.
            show(ba, message, title, "OK", "", "", null, null);
        }

        private static void show(final BA ba, CharSequence message, CharSequence title, String positive,
                String cancel, String negative, Bitmap icon, final Object sender) {
            Activity act = ba.getActivity();
            if (act == null)
                throw new IllegalStateException("No activity to show the message box on: " + message);
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    answer(ba, sender, which);
                }
            };
            AlertDialog.Builder b = new AlertDialog.Builder(act).setMessage(message);
            if (title != null && title.length() > 0)
                b.setTitle(title);
            if (positive != null && positive.length() > 0)
                b.setPositiveButton(positive, click);
            if (cancel != null && cancel.length() > 0)
                b.setNeutralButton(cancel, click);
            if (negative != null && negative.length() > 0)
                b.setNegativeButton(negative, click);
            if (icon != null)
                b.setIcon(new BitmapDrawable(act.getResources(), icon));
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface d) {
                    answer(ba, sender, DialogInterface.BUTTON_NEUTRAL);
                }
            });
            AlertDialog dialog = b.create();
            Msgbox.track(dialog);
            dialog.show();
        }

        // Android's button codes are B4A's: positive -1, negative -2, neutral (B4A's cancel) -3.
        private static void answer(BA ba, Object sender, int result) {
            if (!Msgbox.isDismissing)
                ba.raiseEvent(sender, "msgbox_result", Integer.valueOf(result));
        }
    }

    public static class B4XBitmapWrapper extends AbsObjectWrapper<Bitmap> {
    }
}
