package www.tongli.com.gasstation.Application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application named in the manifest. It keeps the open activities so that "home" can finish
 * them all at once.
 */
public class MyAppLocation extends Application {

    private static MyAppLocation instance;

    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The instance set in onCreate; before that, one made here so that calls still work.
     */
    public static MyAppLocation getInstance() {
        if (instance == null) {
            instance = new MyAppLocation();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Forgets the activity without finishing it (called from onDestroy).
     */
    public void destoryActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every registered activity and forgets them all.
     */
    public void destoryAllActivity() {
        // A copy, since a finishing activity may call destoryActivity while we walk the list.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
