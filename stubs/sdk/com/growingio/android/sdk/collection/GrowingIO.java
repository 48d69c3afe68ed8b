package com.growingio.android.sdk.collection;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GrowingIO analytics SDK (not served on Maven Central): called members only. Nothing is sent
 * anywhere; the user id and the tracked events are kept in memory (and logged), in the order they came.
 */
public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();
    private String userId;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setUserId(String userId) {
        this.userId = userId;
        Log.d("GrowingIO", "setUserId " + userId);
        return this;
    }

    public void track(String eventId) {
        events.add(eventId);
        Log.d("GrowingIO", "track " + eventId + " user " + userId);
    }

    public String getUserId() {
        return userId;
    }

    public List<String> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
