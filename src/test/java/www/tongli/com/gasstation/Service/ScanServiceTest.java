package www.tongli.com.gasstation.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import www.tongli.com.gasstation.AppTest;

/** Scanner gun key events become one barcode broadcast; repeats within 3 s are dropped. */
public class ScanServiceTest extends AppTest {

    static final String ACTION = "com.text.www.lunbo.Service.ScanService";

    /** Types the code as fast key presses ended by Enter; returns whether Enter was taken. */
    static boolean scan(ScanService service, String code) {
        long t = SystemClock.uptimeMillis();
        for (char c : code.toCharArray()) {
            assertTrue(service.onKeyEvent(new KeyEvent(t, t += 5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0', 0)));
        }
        return service.onKeyEvent(new KeyEvent(t, t + 5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
    }

    private List<String> codes() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ACTION.equals(i.getAction())).map(i -> i.getStringExtra("code")).collect(Collectors.toList());
    }

    /** System keys pass; a scan becomes one broadcast with extra "code"; a repeat within 3 s is dropped, later scans go out. */
    @Test
    public void scanBecomesOneBroadcastAndRepeatWithinThreeSecondsIsDropped() {
        ScanService service = Robolectric.setupService(ScanService.class);
        long t = SystemClock.uptimeMillis();
        assertFalse(service.onKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertTrue(scan(service, "134567890123456789"));
        assertEquals(List.of("134567890123456789"), codes());

        assertTrue(scan(service, "134567890123456789"));
        assertEquals(1, codes().size());

        service.justTime -= 3001;
        assertTrue(scan(service, "284567890123456789"));
        assertEquals(List.of("134567890123456789", "284567890123456789"), codes());
    }
}
