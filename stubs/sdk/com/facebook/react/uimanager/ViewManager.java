package com.facebook.react.uimanager;

/*
 * Stand-in for React Native (com.facebook.react; the served 0.20.1 needs a native library and a JS engine that
 * the JVM lacks): the native view type that a package hands to JS. The app registers none.
 */
public abstract class ViewManager {
}
