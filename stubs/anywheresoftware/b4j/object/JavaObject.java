// Replacement of the JavaObject library: reflective access to any Java/Android class or object.
package anywheresoftware.b4j.object;

import android.app.Activity;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class JavaObject extends AbsObjectWrapper<Object> {
    private static final Object NO_MATCH = new Object();
    private boolean isStatic;

    @Override
    public void setObject(Object o) {
        super.setObject(o);
        isStatic = false;
    }

    // The current activity of ba's module if there is one, else the application context.
    public void InitializeContext(BA ba) {
        Activity a = ba.activity != null ? ba.activity : ba.getActivity();
        setObject(a != null ? a : BA.applicationContext);
    }

    // Static access to a class; nested classes may be named with dots ("android.provider.Settings.Global").
    public void InitializeStatic(String className) throws ClassNotFoundException {
        // Class names that use dots for nested classes are retried with '$' from the right.
        // JavaObject itself needs the '$' form, such as "android.os.Build$VERSION".
        setObject(findClass(className));
        isStatic = true;
    }

    public void InitializeNewInstance(String className, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Constructor<?> c : findClass(className).getConstructors()) {
            Object[] converted = convertArgs(c.getParameterTypes(), a);
            if (converted != null) {
                try {
                    setObject(c.newInstance(converted));
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                }
                return;
            }
        }
        throw new NoSuchMethodException("No public constructor of " + className + " for " + a.length + " argument(s)");
    }

    // Calls the public method `name` whose parameters accept args (static on a class from InitializeStatic).
    public Object RunMethod(String name, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        Object target = getObject();
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers()) != isStatic)
                continue;
            Object[] converted = convertArgs(m.getParameterTypes(), a);
            if (converted == null)
                continue;
            try {
                m.setAccessible(true);
            } catch (RuntimeException ignored) {
                // public method of a public type: plain invoke works
            }
            try {
                return m.invoke(isStatic ? null : target, converted);
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            }
        }
        throw new NoSuchMethodException((isStatic ? "static " : "") + cls.getName() + "." + name + " for " + a.length + " argument(s)");
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        String n = name;
        while (true) {
            try {
                return Class.forName(n, true, JavaObject.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                int dot = n.lastIndexOf('.');
                if (dot < 0)
                    throw new ClassNotFoundException(name);
                n = n.substring(0, dot) + '$' + n.substring(dot + 1);
            }
        }
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable c = e.getCause();
        if (c instanceof Exception)
            return (Exception) c;
        if (c instanceof Error)
            throw (Error) c;
        return e;
    }

    // The args converted to the parameter types, or null when they do not fit.
    private static Object[] convertArgs(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return null;
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            out[i] = convert(args[i], types[i]);
            if (out[i] == NO_MATCH)
                return null;
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Class<?> t) {
        if (v == null)
            return t.isPrimitive() ? NO_MATCH : null;
        if (t.isPrimitive()) {
            if (t == boolean.class)
                return v instanceof Boolean ? v : NO_MATCH;
            if (t == char.class)
                return v instanceof Character ? v : NO_MATCH;
            if (!(v instanceof Number))
                return NO_MATCH;
            Number n = (Number) v;
            if (t == int.class) return n.intValue();
            if (t == long.class) return n.longValue();
            if (t == double.class) return n.doubleValue();
            if (t == float.class) return n.floatValue();
            if (t == short.class) return n.shortValue();
            return n.byteValue();
        }
        if (t.isInstance(v))
            return v;
        if (t.isEnum() && v instanceof String) {
            try {
                return Enum.valueOf((Class<Enum>) t, (String) v);
            } catch (IllegalArgumentException e) {
                return NO_MATCH;
            }
        }
        return NO_MATCH;
    }
}
