package com.facebook.react.bridge;

/*
 * Stand-in for React Native (com.facebook.react; the served 0.20.1 needs a native library and a JS engine that
 * the JVM lacks): called members only. The JS side is played by the start and the tests.
 */
public class PromiseImpl implements Promise {
    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (resolve != null) resolve.invoke(value);
    }

    @Override
    public void reject(String code, String message) {
        if (reject != null) reject.invoke(code, message);
    }

    @Override
    public void reject(String code, Throwable e) {
        reject(code, e.getMessage());
    }
}
