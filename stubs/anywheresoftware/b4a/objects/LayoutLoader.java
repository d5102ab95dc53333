// Replacement of the B4A runtime's layout loading (LoadLayout of an activity or panel), with the event wiring
// of designer views and GetAllViewsRecursive.
//
// Rules: layout "Name" is res/layout/<name lower case>.xml (missing: IllegalArgumentException). Its top-level
// views become direct children of the parent (a <merge> root, or a root ViewGroup without an id, is unwrapped;
// such a root's background goes to the parent). Each view with an id has designer name = the id's entry name;
// the module (the class instance of a class BA, else the module class with the activity as instance) field
// "_<name lower case>" gets: a new wrapper of the field's type holding the view (AbsObjectWrapper subclasses),
// or, for a B4X custom-view class (one with _designercreateview), a new instance after
// _initialize(ba, callback, name) and _designercreateview(placeholder, label from contentDescription, props
// from the tag "K=V;K2=V2"). Plain views get their events wired where the module has the sub. Then
// <package>.designerscripts.LS_<name lower case>.LS_general runs where it exists, and custom views whose size
// the script changed get _base_resize(width, height).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

final class LayoutLoader {
    private LayoutLoader() {
    }

    /**
     * Layouts here are Android XML resources looked up by lower-case name. B4A's LoadLayout reads
     * designer .bal files from the assets instead.
     */
    static void load(String name, BA ba, ViewGroup parent) {
        Context ctx = ba.context;
        String lower = name.toLowerCase(Locale.ROOT);
        int id = ctx.getResources().getIdentifier(lower, "layout", ctx.getPackageName());
        if (id == 0)
            throw new IllegalArgumentException("Layout not found: " + name + " (res/layout/" + lower + ".xml)");
        FrameLayout holder = new FrameLayout(ctx);
        LayoutInflater.from(ctx).inflate(id, holder, true);
        ViewGroup source = holder;
        if (holder.getChildCount() == 1 && holder.getChildAt(0).getId() == View.NO_ID
                && holder.getChildAt(0) instanceof ViewGroup) {
            source = (ViewGroup) holder.getChildAt(0);
            if (source.getBackground() != null)
                parent.setBackground(source.getBackground());
        }
        ArrayList<View> top = new ArrayList<View>();
        while (source.getChildCount() > 0) {
            View c = source.getChildAt(0);
            source.removeViewAt(0);
            parent.addView(c);
            top.add(c);
        }
        LinkedHashMap<String, View> named = new LinkedHashMap<String, View>();
        for (View v : top)
            collectNamed(v, ctx.getResources(), named);

        Object instance = ba.eventsTarget;
        Class<?> module = instance != null ? instance.getClass() : ba.moduleClass();
        if (instance == null && ba.activity != null && module.isInstance(ba.activity))
            instance = ba.activity;
        Object callback = ba.eventsTarget != null ? ba.eventsTarget : module;

        LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views =
                new LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor>();
        LinkedHashMap<Object, View> customViews = new LinkedHashMap<Object, View>();
        for (java.util.Map.Entry<String, View> e : named.entrySet()) {
            String designerName = e.getKey();
            String key = designerName.toLowerCase(Locale.ROOT);
            View v = e.getValue();
            B4XViewWrapper vw = new B4XViewWrapper();
            vw.setObject(v);
            views.put(key, new LayoutBuilder.ViewWrapperAndAnchor(vw));
            Field f = field(module, "_" + key);
            Class<?> type = f == null ? null : f.getType();
            if (type != null && AbsObjectWrapper.class.isAssignableFrom(type)) {
                setField(f, instance, wrap(type, v));
                wireEvents(ba, v, designerName);
            } else if (type != null && method(type, "_designercreateview", 3) != null) {
                Object cv = createCustomView(type, ba, callback, designerName, v);
                setField(f, instance, cv);
                customViews.put(cv, v);
            } else {
                wireEvents(ba, v, designerName);
            }
        }

        LinkedHashMap<Object, int[]> sizes = new LinkedHashMap<Object, int[]>();
        for (java.util.Map.Entry<Object, View> e : customViews.entrySet())
            sizes.put(e.getKey(), new int[] { B4XViewWrapper.width(e.getValue()), B4XViewWrapper.height(e.getValue()) });
        runDesignerScript(ctx, lower, views, parent);
        for (java.util.Map.Entry<Object, View> e : customViews.entrySet()) {
            int w = B4XViewWrapper.width(e.getValue()), h = B4XViewWrapper.height(e.getValue());
            int[] old = sizes.get(e.getKey());
            Method resize = method(e.getKey().getClass(), "_base_resize", 2);
            if (resize != null && (old[0] != w || old[1] != h))
                invoke(resize, e.getKey(), (double) w, (double) h);
        }
    }

    private static void collectNamed(View v, Resources res, LinkedHashMap<String, View> named) {
        if (v.getId() > 0) {
            try {
                named.put(res.getResourceEntryName(v.getId()), v);
            } catch (Resources.NotFoundException e) {
                // an id made at run time has no designer name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                collectNamed(g.getChildAt(i), res, named);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object wrap(Class<?> type, View v) {
        try {
            AbsObjectWrapper w = (AbsObjectWrapper) type.getDeclaredConstructor().newInstance();
            w.setObject(v);
            return w;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + type.getName(), e);
        }
    }

    private static Object createCustomView(Class<?> type, BA ba, Object callback, String name, View base) {
        Object cv;
        try {
            cv = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create custom view " + type.getName(), e);
        }
        Method init = method(type, "_initialize", 3);
        if (init == null)
            throw new IllegalStateException(type.getName() + " has no _initialize(BA, Object, String)");
        invoke(init, cv, ba, callback, name);
        TextView label = new TextView(ba.context);
        CharSequence text = base.getContentDescription();
        label.setText(text == null ? "" : text);
        LabelWrapper lbl = new LabelWrapper();
        lbl.setObject(label);
        invoke(method(type, "_designercreateview", 3), cv, base, lbl, props(base.getTag()));
        return cv;
    }

    /** "K=V;K2=V2": 0x... gives an Integer colour, a number a Double, true/false a Boolean, else the string. */
    private static Map props(Object tag) {
        Map m = new Map();
        m.Initialize();
        if (!(tag instanceof String))
            return m;
        for (String part : ((String) tag).split(";")) {
            int eq = part.indexOf('=');
            if (eq <= 0)
                continue;
            String k = part.substring(0, eq).trim(), v = part.substring(eq + 1).trim();
            Object value = v;
            if (v.matches("0[xX][0-9a-fA-F]{1,8}"))
                value = Integer.valueOf((int) Long.parseLong(v.substring(2), 16));
            else if (v.matches("-?\\d+(\\.\\d+)?"))
                value = Double.valueOf(v);
            else if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
                value = Boolean.valueOf(v);
            m.Put(k, value);
        }
        return m;
    }

    private static void runDesignerScript(Context ctx, String lower,
            LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, ViewGroup parent) {
        Class<?> script;
        try {
            script = Class.forName(ctx.getPackageName() + ".designerscripts.LS_" + lower, true,
                    LayoutLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            Method m = script.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class);
            invoke(m, null, views, B4XViewWrapper.width(parent), B4XViewWrapper.height(parent),
                    ctx.getResources().getDisplayMetrics().density);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(script.getName() + " has no LS_general", e);
        }
    }

    /** Wires the view's events named name_click, name_longclick, ... where the module has the sub. */
    static void wireEvents(final BA ba, View v, String name) {
        // Only click and long click, plus the EditText and WebView events below, are wired here.
        // B4A's runtime wires each event of the view type for which the module has a matching sub,
        // for example CheckedChange or Touch.
        final String click = name + "_click", longClick = name + "_longclick";
        if (ba.subExists(click)) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ba.raiseEventFromUI(view, click);
                }
            });
        }
        if (ba.subExists(longClick)) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    ba.raiseEventFromUI(view, longClick);
                    return true;
                }
            });
        }
        if (v instanceof EditText)
            wireEditText(ba, (EditText) v, name);
        if (v instanceof WebView)
            wireWebView(ba, (WebView) v, name);
    }

    private static void wireEditText(final BA ba, final EditText et, String name) {
        final String changed = name + "_textchanged", enter = name + "_enterpressed";
        if (ba.subExists(changed)) {
            et.addTextChangedListener(new TextWatcher() {
                private String old = "";

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    old = s.toString();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    ba.raiseEvent(et, changed, old, s.toString());
                }
            });
        }
        if (ba.subExists(enter)) {
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                    boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN;
                    if (actionId != EditorInfo.IME_NULL || enterKey)
                        ba.raiseEventFromUI(tv, enter);
                    return false;
                }
            });
        }
    }

    private static void wireWebView(final BA ba, WebView wv, String name) {
        final String finished = name + "_pagefinished", auth = name + "_userandpasswordrequired";
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (ba.subExists(finished))
                    ba.raiseEvent(view, finished, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Object r = ba.subExists(auth) ? ba.raiseEvent(view, auth, host, realm) : null;
                if (r instanceof String[] && ((String[]) r).length >= 2)
                    handler.proceed(((String[]) r)[0], ((String[]) r)[1]);
                else
                    handler.cancel();
            }
        });
    }

    /** All views under root, depth first in child order (root excluded). */
    static BA.IterableList allViews(ViewGroup root) {
        final ArrayList<View> list = new ArrayList<View>();
        addAll(root, list);
        return new BA.IterableList() {
            public Object Get(int index) {
                return list.get(index);
            }

            public int getSize() {
                return list.size();
            }
        };
    }

    private static void addAll(ViewGroup g, ArrayList<View> list) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            list.add(c);
            if (c instanceof ViewGroup)
                addAll((ViewGroup) c, list);
        }
    }

    private static Field field(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static void setField(Field f, Object instance, Object value) {
        boolean isStatic = Modifier.isStatic(f.getModifiers());
        if (!isStatic && instance == null)
            throw new IllegalStateException("No module instance for field " + f.getName());
        try {
            f.set(isStatic ? null : instance, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method method(Class<?> cls, String name, int params) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == params)
                return m;
        }
        return null;
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
