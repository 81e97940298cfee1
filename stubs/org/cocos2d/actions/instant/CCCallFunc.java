// Stand-in for the cocos2d-android engine class CCCallFunc: calls target.selector() by name.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.cocos2d.actions.base.CCAction;

public class CCCallFunc extends CCAction {
    protected final Object receiver;
    protected final Method method;

    protected CCCallFunc(Object receiver, String selector, int args) {
        super(0);
        this.receiver = receiver;
        method = method(receiver, selector, args);
    }

    public static CCCallFunc action(Object target, String selector) { return new CCCallFunc(target, selector, 0); }

    @Override protected void update(float t) { call(method, receiver); }

    /** The most derived method of that name taking args parameters. */
    public static Method method(Object target, String name, int args) {
        // Unlike cocos2d-android, which finds the selector with getMethod and so sees only public
        // methods, this stub also finds non-public ones and matches on parameter count alone, not
        // on parameter types.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args) {
                    m.setAccessible(true);
                    return m;
                }
        throw new IllegalArgumentException("no method " + name + " with " + args + " parameter(s) on " + target.getClass().getName());
    }

    public static void call(Method m, Object target, Object... args) {
        try {
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            if (c instanceof Error) throw (Error) c;
            throw new RuntimeException(c);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
