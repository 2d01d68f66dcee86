/*
 * Runs MainActivity after a login against the test server and covers device activation, poster
 * downloads, the settings password dialog and the offline dialog. The activation dialog stays up
 * while the screen polls deviceState, and it closes once the server marks the device active.
 * Posters are then fetched by id into list_path and the banner, and mini poster ids are kept for
 * the goods and pay screens. a.dialog refers to whichever of these dialogs is current.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;
import www.tongli.com.gasstation.Service.ScanService;

/** MainActivity: activation, posters, settings password and the offline dialog. */
public class MainActivityTest extends AppTest {

    /**
     * Logs in first so the screen has a token, and returns the controller so a test can drive
     * later lifecycle steps.
     */
    private ActivityController<MainActivity> open() throws Exception {
        logIn("10001", "001", "123456");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The activation dialog: a code typed into ScanService goes to deviceInit; polling stays pending until the device is activated. */
    @Test
    public void activationByScannedCodeClosesDialogOnceDeviceIsActivated() throws Exception {
        MainActivity a = open().get();
        waitFor(() -> a.dialog.isShowing());
        assertTrue(((TextView) a.dialog.findViewById(R.id.textView23)).getText().toString().startsWith("该设备暂未激活"));

        ScanService service = Robolectric.setupService(ScanService.class);
        // onKeyEvent is private, so it is called by reflection to feed the code in key by key.
        Method onKeyEvent = ScanService.class.getDeclaredMethod("onKeyEvent", KeyEvent.class);
        onKeyEvent.setAccessible(true);
        long t = SystemClock.uptimeMillis();
        for (char c : "134567890123456789".toCharArray()) {
            // KEYCODE_0 + c - '0' maps each digit to its key code, since the digit key codes are
            // consecutive; each event comes 5 ms after the last.
            onKeyEvent.invoke(service, new KeyEvent(t, t += 5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0', 0));
        }
        // ENTER completes the typed code.
        onKeyEvent.invoke(service, new KeyEvent(t, t + 5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        // Five polls with the dialog still up show that polling continues while the device is
        // inactive.
        waitFor(() -> calls("deviceState") >= 5);
        assertTrue(server.requests().contains("/app/api/deviceInit {\"device\":\"T1\",\"code\":\"134567890123456789\"}"));
        assertTrue(a.dialog.isShowing());
        assertFalse(ShadowToast.showedToast("激活成功"));

        // Once the server marks T1 active, the dialog closes and both mini poster ids load.
        server.activateDevice("T1");
        waitForToast("激活成功");
        assertFalse(a.dialog.isShowing());
        waitFor(() -> a.posterMiniId.size() == 2);
    }

    /** An active device downloads every poster into the banner; the first mini poster shows on the goods and pay screens. */
    @Test
    public void activeDeviceShowsPostersAndKeepsMiniPosterIds() throws Exception {
        server.activateDevice("T1");
        MainActivity a = open().get();
        waitForToast("已经激活");
        waitFor(() -> a.list_path.size() == 3 && a.posterMiniId.size() == 2);
        assertFalse(a.dialog.isShowing());
        for (String id : List.of("101", "102", "103")) {
            // Each poster download is logged with an empty body, hence the trailing space.
            assertTrue(server.requests().contains("/pay/poster/look/" + id + " "));
        }
        // Downloaded posters decode to 768 by 432 bitmaps.
        assertEquals(768, a.list_path.get(0).getWidth());
        assertEquals(432, a.list_path.get(0).getHeight());
        assertEquals(3, a.banner.getChildCount());
        waitFor(() -> ((ImageView) a.banner.getChildAt(0)).getDrawable() != null);
        // Mini poster ids keep the order in which they arrive.
        assertEquals("201", a.getPosterMiniId(0));
        assertEquals("202", a.getPosterMiniId(1));

        a.findViewById(R.id.imageView44).performClick();
        GasolineActivity goods = Robolectric.buildActivity(GasolineActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        waitFor(() -> goods.imageView4.getDrawable() != null && pay.imageView49.getDrawable() != null);
        // Poster 201 is downloaded twice in all across the main, goods and pay screens.
        assertEquals(2, server.requests().stream().filter(r -> r.equals("/pay/poster/look/201 ")).count());
    }

    /** Posters that arrive after the screen is destroyed are dropped. */
    @Test
    public void postersArrivingAfterDestroyAreDropped() throws Exception {
        server.activateDevice("T1");
        ActivityController<MainActivity> controller = open();
        // Destroys the screen while a download is in flight; the half-second wait lets late
        // replies arrive.
        waitFor(() -> server.requests().contains("/pay/poster/look/101 "));
        controller.pause().stop().destroy();
        waitMillis(500);
        // list_path is null after destroy, so late posters were not stored.
        assertNull(controller.get().list_path);
    }

    /** The settings password opens SettingActivity; a wrong or empty one says "密码错误". */
    @Test
    public void settingsPasswordOpensSettingsOnlyWhenExact() throws Exception {
        server.activateDevice("T1");
        MainActivity a = open().get();
        // The login password and an empty string both count as wrong: the dialog closes and no
        // screen starts.
        for (String typed : new String[] {"123456", ""}) {
            ShadowToast.reset();
            a.imageView50.performClick();
            assertTrue(a.dialog.isShowing());
            ((EditText) a.dialog.findViewById(R.id.editText4)).setText(typed);
            a.dialog.findViewById(R.id.button3).performClick();
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(a.dialog.isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        a.imageView50.performClick();
        // button2 only closes the dialog.
        a.dialog.findViewById(R.id.button2).performClick();
        assertFalse(a.dialog.isShowing());

        a.imageView50.performClick();
        ((EditText) a.dialog.findViewById(R.id.editText4)).setText("<SETTINGS_PASSWORD>");
        // Only the exact settings password opens SettingActivity.
        a.dialog.findViewById(R.id.button3).performClick();
        assertFalse(a.dialog.isShowing());
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Offline, the settings button shows the network dialog; its retry waits for a network. */
    @Test
    public void offlineSettingsShowNetworkDialogUntilOnline() throws Exception {
        server.activateDevice("T1");
        MainActivity a = open().get();
        waitFor(() -> a.list_path.size() == 3);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.imageView50.performClick();
        TextView retry = a.dialog.findViewById(R.id.textView36);
        // The network dialog has no password field, which shows it replaced the settings dialog.
        assertNull(a.dialog.findViewById(R.id.editText4));
        assertTrue(a.dialog.isShowing());
        retry.performClick();
        assertEquals("网络尚未连接", ShadowToast.getTextOfLatestToast());
        // While still offline, retry keeps the dialog open.
        assertTrue(a.dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, retry confirms the connection and closes the dialog.
        retry.performClick();
        assertEquals("网络连接成功", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dialog.isShowing());
    }
}
