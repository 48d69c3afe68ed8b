package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for React Native (com.facebook.react; the served 0.20.1 needs a native library and a JS engine that
 * the JVM lacks): called members only. The JS side is played by the start and the tests.
 */
public class ReactContext extends ContextWrapper {

    /** The JS side's ear (stand-in seam): each call of a JS module's method, e.g. emit(eventName, data). */
    public interface JSListener {
        void onCall(String method, Object[] args);
    }

    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<JSListener> jsListeners = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            for (JSListener l : jsListeners) {
                l.onCall(method.getName(), args == null ? new Object[0] : args);
            }
            return null;
        });
    }

    public void addJSListener(JSListener listener) {
        jsListeners.add(listener);
    }

    public void removeJSListener(JSListener listener) {
        jsListeners.remove(listener);
    }

    public void registerModule(NativeModule module) {
        modules.put(module.getName(), module);
    }

    /** The native module JS knows by this name, or null. */
    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public List<String> getNativeModuleNames() {
        return new ArrayList<>(modules.keySet());
    }

    /**
     * A call from JS (the bridge's part): the @ReactMethod of that name and arity on the named module, JS numbers
     * converted to the parameter types. Returns false when the module or method is not there.
     */
    public boolean callNative(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) return false;
        for (java.lang.reflect.Method m : module.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || !m.isAnnotationPresent(ReactMethod.class)
                    || m.getParameterCount() != args.length) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                if (a instanceof Number && (types[i] == int.class || types[i] == Integer.class)) a = ((Number) a).intValue();
                else if (a instanceof Number && (types[i] == double.class || types[i] == Double.class)) a = ((Number) a).doubleValue();
                values[i] = a;
            }
            try {
                m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : module, values);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
            return true;
        }
        return false;
    }
}
