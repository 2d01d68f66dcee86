/*
 * Drives PayActivity's WeChat (button13) and Alipay (button15) face payments against the test
 * server and checks request bodies, call counts, cached auth info and the hand-off to
 * FinishActivity. Each flow runs on background work, so steps wait on server call counts, toasts
 * or a newly shown failure dialog instead of return values. Zoloz.verifyCode is static, and a test
 * sets it to force verify failures, so it is reset after every test.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alipay.zoloz.smile2pay.service.Zoloz;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.Model.OrderSuccess;
import www.tongli.com.gasstation.R;

/** WeChat and Alipay face pay from PayActivity. */
public class FacePayTest extends AppTest {

    @After
    public void restoreZoloz() {
        Zoloz.verifyCode = Zoloz.CODE_SUCCESS;
    }

    /**
     * Opens PayActivity for 600.0 of 92# petrol and waits until the screen's background setup
     * fills payType, so taps act on a loaded screen.
     */
    private PayActivity payScreen() throws Exception {
        Intent intent = new Intent(context, PayActivity.class).putExtra("money", 600.0).putExtra("type", "92#汽油");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        waitFor(() -> activity.payType != null);
        return activity;
    }

    /**
     * Waits for a showing dialog that differs from before and holds textView165, the failure
     * dialog's close view; null accepts the first such dialog, while passing the previous one
     * demands a fresh dialog for each attempt.
     */
    private static Dialog failureDialogAfter(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView165) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the hand-off: FinishActivity receives the order number, the queried order with state
     * 2 and amount 600.00, and the original money, and PayActivity finishes.
     */
    private static void assertFinished(PayActivity activity, String orderNo) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderNo, next.getStringExtra("OrderNo"));
        OrderSuccess order = (OrderSuccess) next.getSerializableExtra("orderSuccess");
        assertEquals("2", order.getState());
        assertEquals("600.00", order.getAmount());
        assertEquals(600.0, next.getDoubleExtra("money", 0), 0);
        assertTrue(activity.isFinishing());
    }

    /** The face code asks for the amount in cents, rounded (19.99 yuan is 1998.99… as a double). */
    @Test
    public void weChatFaceAmountIsRoundedToCents() {
        // Only create() runs, so no network call is made. 19.99 times 100 is 1998.9999999999998 as
        // a double, so truncating gives 1998 and only rounding gives 1999.
        Intent intent = new Intent(context, PayActivity.class).putExtra("money", 19.99);
        assertEquals("1999", Robolectric.buildActivity(PayActivity.class, intent).create().get().money);
    }

    /** A tap on button13 runs rawdata, auth info, face code and /wechat-facePay, then the paid order opens FinishActivity. */
    @Test
    public void weChatFacePayOpensFinishActivity() throws Exception {
        // With payments marked paid, the single query returns state 2 and the screen finishes.
        server.setPaymentsPaid(true);
        logIn("10001", "001", "123456");
        PayActivity activity = payScreen();

        activity.findViewById(R.id.button13).performClick();
        waitFor(() -> calls("query") == 1 && activity.isFinishing());

        assertEquals(1, calls("wechat-getWechatAuthInfo"));
        String pay = lastBody("wechat-facePay");
        assertTrue(pay, pay.contains("\"subMchId\":\"1900010001\"") && pay.contains("\"amount\":\"600.0\"")
                && pay.contains("\"product\":\"92#汽油\"") && pay.contains("\"device\":\"T1\""));
        // The regex keeps only the order field's value, which must start with the sub-merchant id
        // and an underscore.
        String orderNo = pay.replaceAll(".*\"order\":\"([^\"]+)\".*", "$1");
        assertTrue(orderNo, orderNo.startsWith("1900010001_"));
        assertFinished(activity, orderNo);
        // The fetched auth info is kept in preferences so later taps can reuse it.
        assertTrue(mySetting.getString("authInfo", "").contains("wx00000000test10001"));
    }

    /** Unpaid gives the failure dialog, auth info is reused for 6 minutes, a third start on one screen is refused. */
    @Test
    public void weChatFacePayUnpaidCachesAuthInfoAndRefusesThirdStart() throws Exception {
        logIn("10001", "001", "123456");
        PayActivity first = payScreen();

        first.findViewById(R.id.button13).performClick();
        Dialog dialog = failureDialogAfter(null);
        waitForToast("用户未支付");
        // Closing the failure dialog through textView165 lets the next tap start a second attempt.
        dialog.findViewById(R.id.textView165).performClick();
        assertFalse(dialog.isShowing());
        first.findViewById(R.id.button13).performClick();
        dialog = failureDialogAfter(dialog);
        assertEquals(2, calls("wechat-facePay"));
        // Two payments but only one auth info fetch: the second tap reused the cached value.
        assertEquals(1, calls("wechat-getWechatAuthInfo"));

        // A third start on the same screen is refused with a toast; idling a second lets any
        // delayed work run, and still no third payment call is made.
        first.findViewById(R.id.button13).performClick();
        waitForToast("请勿频繁操作，若需使用微信支付，请返回上一步重新进入该页面");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, calls("wechat-facePay"));

        // A fresh PayActivity has its own start count, so its first tap pays again while the
        // cached auth info is still used.
        PayActivity second = payScreen();
        second.findViewById(R.id.button13).performClick();
        dialog = failureDialogAfter(dialog);
        assertEquals(3, calls("wechat-facePay"));
        assertEquals(1, calls("wechat-getWechatAuthInfo"));

        // authInfoTime holds the expiry instant; fetched moments ago, it lies between 5 and 6
        // minutes ahead.
        long expiry = mySetting.getLong("authInfoTime", 0) - System.currentTimeMillis();
        assertTrue(expiry > 5 * 60000 && expiry <= 6 * 60000);
        // Moving the expiry 1 ms into the past makes the next tap fetch auth info again.
        mySetting.edit().putLong("authInfoTime", System.currentTimeMillis() - 1).commit();
        second.findViewById(R.id.button13).performClick();
        failureDialogAfter(dialog);
        assertEquals(2, calls("wechat-getWechatAuthInfo"));
    }

    /** A tap on button15 runs account info, Zoloz meta info, init, verify and /alipay-alipayFacePay, then FinishActivity. */
    @Test
    public void alipayFacePayOpensFinishActivity() throws Exception {
        server.setPaymentsPaid(true);
        logIn("10001", "001", "123456");
        PayActivity activity = payScreen();

        activity.findViewById(R.id.button15).performClick();
        waitFor(() -> calls("query") == 1 && activity.isFinishing());

        String init = lastBody("alipay-alipayFacePayInitialize");
        assertTrue(init, init.contains("\"subMchId\":\"2088000000010001\"") && init.contains("storeCode")
                && init.contains("2019000000010001"));
        String pay = lastBody("alipay-alipayFacePay");
        // The pay body must carry an ftoken together with amount, device and sub-merchant id.
        assertTrue(pay, pay.contains("\"subMchId\":\"2088000000010001\"") && pay.contains("\"ftoken\":\"")
                && pay.contains("\"amount\":\"600.0\"") && pay.contains("\"device\":\"T1\""));
        String orderNo = pay.replaceAll(".*\"order\":\"([^\"]+)\".*", "$1");
        assertTrue(orderNo, orderNo.startsWith("2088000000010001_"));
        assertFinished(activity, orderNo);
    }

    /** Unpaid shows the server's message and the failure dialog; Zoloz failure codes show their texts and place no order. */
    @Test
    public void alipayFacePayUnpaidAndVerifyFailures() throws Exception {
        logIn("10001", "001", "123456");
        PayActivity activity = payScreen();

        // The first run reaches the server and comes back unpaid, so no screen is started.
        activity.findViewById(R.id.button15).performClick();
        failureDialogAfter(null);
        waitForToast("用户未支付");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Each pair is a Zoloz verify result code and the toast that code must raise.
        String[][] cases = {{"1003", "已退出刷脸支付"}, {"1004", "操作超时"}, {"2006", "抱歉未支付成功，请重新支付(2006)"}};
        for (String[] c : cases) {
            Zoloz.verifyCode = c[0];
            long inits = calls("alipay-alipayFacePayInitialize");
            activity.findViewById(R.id.button15).performClick();
            waitForToast(c[1]);
            // Initialization still runs once per tap; each failure comes after it, at verify.
            assertEquals(inits + 1, calls("alipay-alipayFacePayInitialize"));
        }
        // Only the first, unpaid run reached alipayFacePay; failed verifies send no payment.
        assertEquals(1, calls("alipay-alipayFacePay"));
    }
}
