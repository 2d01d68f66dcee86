/*
 * Checks where each row of SettingActivity's two lists leads, and that PrintSetActivity saves its
 * radio choices. Rows are reached through findViewHolderForAdapterPosition, which returns null for
 * rows that are not laid out. The h1200dp qualifier gives a screen tall enough for every row of
 * both lists. Print choices are read straight from mySetting after each click, then again through
 * a second PrintSetActivity instance.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;

/** The settings menu and the print settings. */
@Config(qualifiers = "h1200dp")
public class SettingActivityTest extends AppTest {

    /**
     * The row's imageView23 takes the click; idling the main looper runs anything the click posted
     * before the caller checks.
     */
    private static void tap(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageView23).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textView54)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call reports only what the
     * latest tap started, or null.
     */
    private static String opened(SettingActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Handover, bill detail and print settings rows open their screens; the version row asks Beta and opens nothing. */
    @Test
    public void settingsRowsOpenTheirScreensAndVersionRowAsksBeta() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView staff = activity.findViewById(R.id.recyclerView3);
        RecyclerView device = activity.findViewById(R.id.recyclerView4);
        // The staff list has five rows and the device list has three; the version row is the
        // device list's last row.
        assertEquals(5, staff.getAdapter().getItemCount());
        assertEquals(3, device.getAdapter().getItemCount());
        assertEquals("交班统计", title(staff, 3));
        assertEquals("当前版本", title(device, 2));
        assertEquals("1.0", ((TextView) device.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textView55)).getText().toString());

        // The first three staff rows open no screen.
        for (int row = 0; row < 3; row++) {
            tap(staff, row);
            assertNull(opened(activity));
        }
        tap(staff, 3);
        assertEquals(HandoverActivity.class.getName(), opened(activity));
        tap(staff, 4);
        assertEquals(BillDetailActivity.class.getName(), opened(activity));
        tap(device, 0);
        assertEquals(PrintSetActivity.class.getName(), opened(activity));
        // Device row 1 and the version row open nothing, show no dialog and leave the activity
        // running.
        tap(device, 1);
        assertNull(opened(activity));
        tap(device, 2);
        assertNull(opened(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // imageView7 goes to MainActivity and finishes this screen.
        activity.findViewById(R.id.imageView7).performClick();
        assertEquals(MainActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
    }

    /** Each choice is saved at once as print / print1 and shown again on the next visit. */
    @Test
    public void printSettingsAreSavedAtOnceAndShownAgain() {
        // On a first visit radioButton2 and radioButton4 are checked and no "print" key exists
        // yet.
        PrintSetActivity first = Robolectric.buildActivity(PrintSetActivity.class).setup().get();
        assertTrue(((RadioButton) first.findViewById(R.id.radioButton2)).isChecked());
        assertTrue(((RadioButton) first.findViewById(R.id.radioButton4)).isChecked());
        assertFalse(mySetting.contains("print"));

        // The default false means the true must have been written by the click itself.
        first.findViewById(R.id.radioButton1).performClick();
        assertTrue(mySetting.getBoolean("print", false));
        first.findViewById(R.id.radioButton3).performClick();
        assertTrue(mySetting.getBoolean("print1", false));

        // A new instance must restore the stored choices.
        PrintSetActivity again = Robolectric.buildActivity(PrintSetActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radioButton1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radioButton3)).isChecked());
        again.findViewById(R.id.radioButton2).performClick();
        again.findViewById(R.id.radioButton4).performClick();
        // The default true here means the false was really written.
        assertFalse(mySetting.getBoolean("print", true));
        assertFalse(mySetting.getBoolean("print1", true));

        again.findViewById(R.id.imageView6).performClick();
        assertTrue(again.isFinishing());
    }
}
