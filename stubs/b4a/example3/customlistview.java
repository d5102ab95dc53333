// Replacement of the xCustomListView B4X library class (b4a.example3.customlistview): a vertical list of item panels in a ScrollView.
package b4a.example3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.util.ArrayList;

/**
 * Only ItemClick is ever raised here. xCustomListView also raises events such as
 * VisibleRangeChanged and ReachEnd, and nothing in this stub calls those.
 */
public class customlistview {
    private BA ba;
    private Object callback;
    private String eventName;
    private FrameLayout base;
    private ScrollView scroll;
    private LinearLayout content;
    private final ArrayList<Item> items = new ArrayList<Item>();

    private static final class Item {
        FrameLayout holder;
        View panel;
        Object value;
    }

    public String _initialize(BA ba, Object callback, String eventName) {
        this.ba = ba;
        this.callback = callback;
        this.eventName = eventName;
        return "";
    }

    /**
     * The designer props and lbl are ignored, so the list is always vertical, draws no dividers or
     * pressed color, and gives text items fixed styling. xCustomListView instead takes its
     * orientation, divider color and pressed color from the designer.
     */
    public String _designercreateview(Object base, LabelWrapper lbl, Map props) {
        this.base = (FrameLayout) base;
        scroll = new ScrollView(this.base.getContext());
        content = new LinearLayout(this.base.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.base.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return "";
    }

    public B4XViewWrapper _asview() {
        return (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), base);
    }

    public void _add(B4XViewWrapper panel, Object value) {
        if (content == null)
            return;
        View v = (View) panel.getObject();
        int h = heightOf(v);
        insert(items.size(), v, h > 0 ? h : panel.getHeight(), value);
    }

    public void _addtextitem(Object text, Object value) {
        if (content != null)
            insert(items.size(), textView(text), ViewGroup.LayoutParams.WRAP_CONTENT, value);
    }

    public void _insertattextitem(int index, String text, String value) {
        if (content != null)
            insert(Math.max(0, Math.min(index, items.size())), textView(text), ViewGroup.LayoutParams.WRAP_CONTENT, value);
    }

    public void _replaceat(int index, B4XViewWrapper panel, int height, Object value) {
        if (content == null)
            return;
        content.removeView(items.remove(index).holder);
        insert(index, (View) panel.getObject(), height, value);
    }

    public void _clear() {
        if (content == null)
            return;
        content.removeAllViews();
        items.clear();
        scroll.scrollTo(0, 0);
    }

    public void _refresh() {
        if (content != null)
            content.requestLayout();
    }

    public B4XViewWrapper _getpanel(int index) {
        return (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), items.get(index).panel);
    }

    public Object _getvalue(int index) {
        return items.get(index).value;
    }

    /** Index of the item holding the view (the view itself or one of its ancestors), or -1. */
    public int _getitemfromview(B4XViewWrapper view) {
        Object o = view.getObjectOrNull();
        while (o instanceof View) {
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).holder == o)
                    return i;
            o = ((View) o).getParent();
        }
        return -1;
    }

    /** Index of the last item whose top is inside the visible part of the list, or -1 when the list is empty. */
    public int _getlastvisibleindex() {
        if (content == null || items.isEmpty())
            return -1;
        ViewGroup.LayoutParams lp = base.getLayoutParams();
        int viewport = lp != null && lp.height > 0 ? lp.height : base.getHeight();
        int bottom = scroll.getScrollY() + viewport;
        int top = 0, last = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i > 0 && top >= bottom)
                break;
            last = i;
            top += itemHeight(items.get(i).holder);
        }
        return last;
    }

    private void insert(int index, View panel, int height, Object value) {
        Item item = new Item();
        item.panel = panel;
        item.value = value;
        item.holder = new FrameLayout(content.getContext());
        if (panel.getParent() instanceof ViewGroup)
            ((ViewGroup) panel.getParent()).removeView(panel);
        item.holder.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        item.holder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int i = indexOfHolder(v);
                if (i >= 0 && callback != null)
                    Common.CallSubDelayed3(ba, callback, eventName + "_ItemClick", i, items.get(i).value);
            }
        });
        items.add(index, item);
        content.addView(item.holder, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int indexOfHolder(View holder) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).holder == holder)
                return i;
        return -1;
    }

    private TextView textView(Object text) {
        TextView tv = new TextView(content.getContext());
        int pad = Common.DipToCurrent(10);
        tv.setPadding(pad, pad, pad, pad);
        tv.setMinHeight(Common.DipToCurrent(55));
        tv.setGravity(android.view.Gravity.CENTER_VERTICAL);
        tv.setTextSize(16);
        tv.setText(String.valueOf(text));
        return tv;
    }

    private static int heightOf(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.height >= 0 ? lp.height : v.getHeight();
    }

    private static int itemHeight(View holder) {
        if (holder.getHeight() > 0)
            return holder.getHeight();
        View child = ((ViewGroup) holder).getChildAt(0);
        int h = heightOf(child);
        return h > 0 ? h : Math.max(child.getMinimumHeight(), Common.DipToCurrent(55));
    }
}
