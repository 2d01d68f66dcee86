/*
 * Opens PayActivity with money and type extras and taps its five pay views, judging each tap
 * against the merchant's pay types held in payType. Merchant 10002 has some types turned off. For
 * merchant 10001, taps happen before the answer arrives, then with an unknown token, then against
 * a server that replies without a body. The helper tap returns the latest toast, or null when the
 * tap raised none.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;

/** PayActivity's buttons follow the merchant's pay types from getPayType. */
public class PayTypeTest extends AppTest {
    /**
     * Toast for a pay type this merchant has not enabled.
     */
    private static final String NOT_ENABLED = "该商户暂未打开此支付通道，请选择其他支付方式,或联系收银员";
    /**
     * Toast shown while payType is still unknown.
     */
    private static final String FETCH_FAILED = "获取支付方式失败,请返回上一页重试";

    /**
     * Stops short of visible(), so a test can tap before the pay-type answer has set payType.
     */
    private static ActivityController<PayActivity> pay() {
        return Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("money", 12.5).putExtra("type", "95#汽油"))
                .create().start().resume();
    }

    private static String tap(PayActivity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void notEnabledTypesSaySoAndScannerTypesOpenWeChat() throws Exception {
        logIn("10002", "001", "123456");
        PayActivity activity = pay().visible().get();
        // Taps are only meaningful once payType holds the fetched types.
        waitFor(() -> activity.payType != null);

        assertEquals(NOT_ENABLED, tap(activity, R.id.button13));
        assertEquals(NOT_ENABLED, tap(activity, R.id.button15));
        assertEquals(NOT_ENABLED, tap(activity, R.id.imageView12));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // imageView10 and imageView11 both open WeChatActivity and forward money and type
        // unchanged.
        for (int scanner : new int[] {R.id.imageView10, R.id.imageView11}) {
            assertNull(tap(activity, scanner));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WeChatActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(12.5, next.getDoubleExtra("money", 0), 0);
            assertEquals("95#汽油", next.getStringExtra("type"));
        }
    }

    @Test
    public void tapBeforeOrWithoutAnAnswerSaysTheFetchFailed() throws Exception {
        logIn("10001", "001", "123456");
        ActivityController<PayActivity> early = pay();
        // Tapping before any answer gives the fetch-failed toast; the wait lets this request
        // finish before the token is changed.
        assertEquals(FETCH_FAILED, tap(early.get(), R.id.imageView10));
        early.visible();
        waitFor(() -> early.get().payType != null);

        // An unknown token gets the 401 toast, and every pay view afterwards says the fetch failed
        // and starts nothing.
        mySetting.edit().putString("token", "not-a-token").commit();
        PayActivity refused = pay().visible().get();
        waitForToast("登录已失效，请重新登录\n请联系店员处理401");
        for (int id : new int[] {R.id.button13, R.id.button15, R.id.imageView10, R.id.imageView11, R.id.imageView12}) {
            assertEquals(FETCH_FAILED, tap(refused, id));
        }
        assertNull(shadowOf(refused).getNextStartedActivity());

        // A reply with no body gives its own toast, and taps still say the fetch failed.
        mySetting.edit().putString("server", failingServer()).commit();
        PayActivity noBody = pay().visible().get();
        waitForToast("返回对象为空，请重试");
        assertEquals(FETCH_FAILED, tap(noBody, R.id.button13));
    }
}
