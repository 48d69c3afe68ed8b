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
}
