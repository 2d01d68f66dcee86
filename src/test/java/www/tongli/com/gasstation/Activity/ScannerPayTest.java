package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.Model.OrderSuccess;
import www.tongli.com.gasstation.R;

/** Scanner pay in WeChatActivity and Huabei installments in HuabeiActivity. */
public class ScannerPayTest extends AppTest {

    private static final String WECHAT_CODE = "134567890123456789";
    private static final String ALIPAY_CODE = "284567890123456789";

    /** Taps the PayActivity view, checks the screen it starts and starts that screen with the same intent. */
    private <T extends Activity> T openFromPay(int view, Class<T> screen) throws Exception {
        logIn("10001", "001", "123456");
        Intent intent = new Intent(context, PayActivity.class).putExtra("money", 600.0).putExtra("type", "92#汽油");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        waitFor(() -> pay.payType != null);
        pay.findViewById(view).performClick();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(600.0, next.getDoubleExtra("money", 0), 0);
        assertEquals("92#汽油", next.getStringExtra("type"));
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        assertEquals("￥600.0", ((TextView) activity.findViewById(R.id.textView21)).getText().toString());
        return activity;
    }

    private void scan(String code) {
        context.sendBroadcast(new Intent("com.text.www.lunbo.Service.ScanService").putExtra("code", code)
                .setPackage(context.getPackageName()));
    }

    /** Scans a code, checks polling goes on while unpaid, then pays and checks FinishActivity. */
    private void payByScan(Activity activity, String code) {
        scan(code);
        waitFor(() -> calls("query") >= 3);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.textView22).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, calls("scannerPay"));

        server.setPaymentsPaid(true);
        waitFor(activity::isFinishing);
        assertFalse(waiting.isShowing());
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("{\"order\":\"" + finish.getStringExtra("OrderNo") + "\"}", lastBody("query"));
        OrderSuccess order = (OrderSuccess) finish.getSerializableExtra("orderSuccess");
        assertEquals("2", order.getState());
        assertEquals("600.00", order.getAmount());
    }

    /** Scans a code and runs the main looper only until the screen has taken it (a new waiting dialog). */
    private void scanTaken(String code) {
        Dialog before = ShadowDialog.getLatestDialog();
        scan(code);
        while (ShadowDialog.getLatestDialog() == before) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void failureDialogShows() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView165) != null);
    }

    /** A refused code closes the waiting dialog and shows the failure dialog; its text closes the screen. */
    private void refusedScan(Activity activity) {
        scan("99");
        failureDialogShows();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals(0, calls("query"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.textView165).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A tap on imageView10 opens WeChatActivity; a WeChat code goes to /scannerPay, polling waits for the payment, then FinishActivity. */
    @Test
    public void scannerPayPollsUntilPaidThenFinishes() throws Exception {
        WeChatActivity activity = openFromPay(R.id.imageView10, WeChatActivity.class);
        payByScan(activity, WECHAT_CODE);
        assertEquals("{\"amount\":\"600.0\",\"product\":\"92#汽油\",\"code\":\"" + WECHAT_CODE + "\",\"device\":\"T1\"}",
                lastBody("scannerPay"));
    }

    /** A tap on imageView11 (Alipay code) opens WeChatActivity too; a refused code ends in the failure dialog. */
    @Test
    public void scannerPayRefusedCodeShowsFailureDialog() throws Exception {
        refusedScan(openFromPay(R.id.imageView11, WeChatActivity.class));
    }

    /** Rows for 3, 6 and 12 periods of 600 yuan; 6 periods and an Alipay code pay with num "6", then FinishActivity. */
    @Test
    public void huabeiShowsPeriodsAndPaysChosenPeriods() throws Exception {
        HuabeiActivity activity = openFromPay(R.id.imageView12, HuabeiActivity.class);
        RecyclerView rows = activity.findViewById(R.id.recyclerView2);
        String[][] expected = {{"每期204.60元", "(含手续费4.60元)"}, {"每期104.50元", "(含手续费4.50元)"},
                {"每期53.75元", "(含手续费3.75元)"}};
        assertEquals(3, rows.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.textView25)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.textView26)).getText().toString());
        }

        ((RadioButton) activity.findViewById(R.id.radioButton6)).setChecked(true);
        payByScan(activity, ALIPAY_CODE);
        assertEquals("{\"amount\":\"600.0\",\"product\":\"92#汽油\",\"code\":\"" + ALIPAY_CODE + "\",\"num\":\"6\",\"device\":\"T1\"}",
                lastBody("scannerPay"));
    }

    /** A refused code on the Huabei screen ends in the failure dialog. */
    @Test
    public void huabeiRefusedCodeShowsFailureDialog() throws Exception {
        refusedScan(openFromPay(R.id.imageView12, HuabeiActivity.class));
    }

    /** Past 1000 queries (i) the failure dialog opens once and the paying order is not asked for again. */
    private void pollingStopsAfter1000Queries(Activity activity, String code) {
        ReflectionHelpers.setField(activity, "i", 999);
        scan(code);
        failureDialogShows();
        waitMillis(300);
        assertEquals(2, calls("query"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textView165) != null).count());
    }

    /** Queries that fail on the network are sent again, so polling still ends in the failure dialog. */
    private void failedQueriesAreSentAgain(Activity activity, String code) throws Exception {
        ReflectionHelpers.setField(activity, "i", 995);
        scanTaken(code);
        try (ServerSocket closed = new ServerSocket(0)) {
            mySetting.edit().putString("server", "http://127.0.0.1:" + closed.getLocalPort() + "/").commit();
        }
        failureDialogShows();
        assertEquals(1, calls("scannerPay"));
        assertEquals(0, calls("query"));
    }

    /** Leaving while the payment is sent: its reply starts no polling. */
    private void leavingDropsLateReplies(Activity activity, String code) {
        scanTaken(code);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView22).performClick();
        assertTrue(activity.isFinishing());
        waitFor(() -> calls("scannerPay") == 1);
        waitMillis(300);
        assertEquals(0, calls("query"));
    }

    /** A payment, then an order query, answered without a body (HTTP 500) say so. */
    private void repliesWithoutBodySaySo(String code) throws Exception {
        String up = mySetting.getString("server", null);
        String failing = failingServer();
        mySetting.edit().putString("server", failing).commit();
        scan(code);
        waitForToast("返回对象为空，请重试");

        ShadowToast.reset();
        mySetting.edit().putString("server", up).commit();
        scanTaken(code);
        mySetting.edit().putString("server", failing).commit();
        waitForToast("返回对象为空，请重试");
        assertEquals(1, calls("scannerPay"));
        assertEquals(0, calls("query"));
    }

    @Test
    public void scannerPayPollingStopsAfter1000Queries() throws Exception {
        pollingStopsAfter1000Queries(openFromPay(R.id.imageView10, WeChatActivity.class), WECHAT_CODE);
    }

    @Test
    public void huabeiPollingStopsAfter1000Queries() throws Exception {
        pollingStopsAfter1000Queries(openFromPay(R.id.imageView12, HuabeiActivity.class), ALIPAY_CODE);
    }

    @Test
    public void scannerPayFailedQueriesAreSentAgain() throws Exception {
        failedQueriesAreSentAgain(openFromPay(R.id.imageView10, WeChatActivity.class), WECHAT_CODE);
    }

    @Test
    public void huabeiFailedQueriesAreSentAgain() throws Exception {
        failedQueriesAreSentAgain(openFromPay(R.id.imageView12, HuabeiActivity.class), ALIPAY_CODE);
    }

    @Test
    public void scannerPayLeavingDropsLateReplies() throws Exception {
        leavingDropsLateReplies(openFromPay(R.id.imageView10, WeChatActivity.class), WECHAT_CODE);
    }

    @Test
    public void huabeiLeavingDropsLateReplies() throws Exception {
        leavingDropsLateReplies(openFromPay(R.id.imageView12, HuabeiActivity.class), ALIPAY_CODE);
    }

    @Test
    public void scannerPayRepliesWithoutBodySaySo() throws Exception {
        openFromPay(R.id.imageView10, WeChatActivity.class);
        repliesWithoutBodySaySo(WECHAT_CODE);
    }

    @Test
    public void huabeiRepliesWithoutBodySaySo() throws Exception {
        openFromPay(R.id.imageView12, HuabeiActivity.class);
        repliesWithoutBodySaySo(ALIPAY_CODE);
    }
}
