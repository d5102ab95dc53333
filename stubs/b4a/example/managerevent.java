// Replacement of the B4X class managerevent: routes a view's touch events to the callback's sub
// <eventname>_TouchEvent(action, coordinates), action being MotionEvent's masked action (0 down, 1 up, 2 move).
package b4a.example;

import android.view.MotionEvent;
import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class managerevent {
    /** One touch point, in the view's own pixels. */
    public static class _tcoordinate {
        public float X;
        public float Y;
    }

    private Object callback;

    public String _initialize(BA ba, Object callback) {
        this.callback = callback;
        return "";
    }

    public String _addview(ConcreteViewWrapper view, String eventName) {
        final String sub = "_" + eventName.toLowerCase(Locale.ROOT) + "_touchevent";
        view.getObject().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                _tcoordinate[] points = new _tcoordinate[ev.getPointerCount()];
                for (int i = 0; i < points.length; i++) {
                    points[i] = new _tcoordinate();
                    points[i].X = ev.getX(i);
                    points[i].Y = ev.getY(i);
                }
                raise(sub, ev.getActionMasked(), points);
                return true;
            }
        });
        return "";
    }

    // Calls the callback's sub (an instance method, or a static one when the callback is a module class);
    // a missing sub does nothing, as with CallSub.
    private void raise(String sub, int action, _tcoordinate[] points) {
        Class<?> cls = callback instanceof Class ? (Class<?>) callback : callback.getClass();
        Method m;
        try {
            m = cls.getMethod(sub, int.class, _tcoordinate[].class);
        } catch (NoSuchMethodException e) {
            return;
        }
        try {
            m.invoke(callback instanceof Class ? null : callback, action, points);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
