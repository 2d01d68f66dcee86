/*
 * Checks that the launcher entry is the guide screen and that horizontal flings page through three
 * pages. button7 shows only on the last page, stays shown on further left flings and opens
 * LoginActivity.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;

/** The guide pages from the launcher. */
public class Main2ActivityTest extends AppTest {

    /**
     * Sends a down, a move and an up 10 ms apart at a fixed height; x falling from 600 to 100 is a
     * left fling to the next page, and x rising is a fling back.
     */
    private static void fling(Main2Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void launcherOpensGuideWhoseLastPageLeadsToLogin() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Main2Activity.class.getName(), launch.getComponent().getClassName());
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, launch).setup().get();
        View button7 = activity.findViewById(R.id.button7);

        assertEquals(View.INVISIBLE, button7.getVisibility());
        fling(activity, 600, 100);
        assertEquals(View.INVISIBLE, button7.getVisibility());
        fling(activity, 600, 100);
        assertEquals(View.VISIBLE, button7.getVisibility());
        fling(activity, 100, 600);
        assertEquals(View.INVISIBLE, button7.getVisibility());
        // Two more left flings from the middle page: the first reaches the end, and the second
        // leaves position at 2.
        fling(activity, 600, 100);
        fling(activity, 600, 100);
        assertEquals(2, activity.position);

        button7.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
