/*
 * Keeps one process-wide list of the activities registered through addActivity, so that all of
 * them can be finished together; the list is a static field behind the single instance.
 */
package quavotec.shujubao.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static ActivityManager mInstance = new ActivityManager();
    /**
     * Entries are never removed one by one, so the list holds every activity added since the last
     * finishAllActivity, including ones that have already finished.
     */
    private static List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public int counts() {
        return mActivities.size();
    }

    public void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        // Cleared after the loop and not inside it, because removing during for-each iteration
        // would throw ConcurrentModificationException.
        mActivities.clear();
    }
}
