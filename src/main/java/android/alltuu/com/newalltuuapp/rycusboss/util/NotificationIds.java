/*
 * Hands out a stable int for each string tag from one shared instance: a new tag gets the next
 * counter value, starting at 1, and a repeated tag gets back the value it got first.
 */
package android.alltuu.com.newalltuuapp.rycusboss.util;

import java.util.HashMap;
import java.util.Map;

public class NotificationIds {
    private int counter;
    private static NotificationIds instance = new NotificationIds();
    private final Map<String, Integer> map = new HashMap<>();

    public static NotificationIds getInstance() {
        return instance;
    }

    public int getUniqueIdentifier(String tag) {
        final Integer objValue = map.get(tag);
        int value;
        if (objValue != null) {
            // It's already mapped, get the value
            value = objValue;
        } else {
            // Increment the counter and use the new value
            value = ++counter;
            map.put(tag, value);
        }
        return value;
    }
}
