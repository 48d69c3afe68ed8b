/*
 * Starts an activity from a FragmentActivity and attaches at most one extra under putName, only
 * when the data is a String or an Integer; other types and null add nothing. Calls are serialized
 * on a static lock because the Intent is held in a shared static field.
 */
package com.ixvebex.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class IntentUtils {
    public static final int ENTER = 0;
    public static final int OUT = 1;
    public static final int NOTRANSITION = -1;

    final private static Object lock = new Object();
    private static Intent intent;

    public static <T> void startActivity(int inOrOut, FragmentActivity activity,
            Class<T> class1, String putName, Object putData) {
        synchronized (lock) {
            try {
                intent = new Intent(activity, class1);
                if (putData != null && putData instanceof String) {
                    intent.putExtra(putName, (String) putData);

                } else if (putData != null && putData instanceof Integer) {
                    intent.putExtra(putName, (Integer) putData);
                }
                activity.startActivity(intent);
                switch (inOrOut) {
                case ENTER:

                    break;
                case OUT:
                    break;
                }
            } catch (ActivityNotFoundException e) {
                // Failure is logged with the target class and is not rethrown, so the caller gets
                // no signal.
                Log.e("IntentUtils", "Unable to start activity " + class1, e);
            }
        }
    }

}
