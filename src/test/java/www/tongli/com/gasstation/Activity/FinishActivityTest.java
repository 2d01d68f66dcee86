/*
 * Opens FinishActivity for a paid 12.50 scanner order and checks the amounts shown, the text
 * spoken, the receipt lines written to the printer log and the return to MainActivity. Before each
 * test the order is created by posting scannerPay and then query straight to the test server, and
 * its number and OrderSuccess reply go into the screen's intent. The print preference and an
 * attached printer decide whether a receipt is printed, and logs and toasts are cleared before
 * each screen so assertions see only its output.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.Model.OrderSuccess;
import www.tongli.com.gasstation.R;

/** The finish screen shows and speaks the paid amount and prints the receipt. */
public class FinishActivityTest extends AppTest {
    /**
     * Every screen built in a test, kept so the after-hook can clear each one's isStopThread flag.
     */
    private final List<FinishActivity> opened = new ArrayList<>();
    private String orderNo;
    private OrderSuccess order;

    @Before
    public void paidScannerOrder() throws Exception {
        String token = logIn("10001", "001", "123456");
        server.setPaymentsPaid(true);
        Gson gson = new Gson();
        // The scanner payment's reply gives the order number; query then returns it as a paid
        // OrderSuccess, since payments are marked paid.
        orderNo = gson.fromJson(post("app/api/scannerPay", token, "{\"amount\":\"12.5\",\"product\":\"92#汽油\","
                + "\"code\":\"134567890123456789\",\"device\":\"T1\"}"), JsonObject.class).get("order").getAsString();
        order = gson.fromJson(post("app/api/query", token, "{\"order\":\"" + orderNo + "\"}"), OrderSuccess.class);
    }

    @After
    public void stopCountdowns() {
        for (FinishActivity activity : opened) {
            activity.isStopThread = false;
        }
    }

    private FinishActivity finish(boolean print, boolean printer) {
        mySetting.edit().putBoolean("print", print).commit();
        if (printer) {
            attachPrinter();
        }
        // Clearing logs and toasts here limits the checks to the screen built next, not earlier
        // screens in the same test.
        ShadowLog.clear();
        ShadowToast.reset();
        FinishActivity activity = Robolectric.buildActivity(FinishActivity.class, new Intent().putExtra("money", 12.5)
                .putExtra("orderSuccess", order).putExtra("OrderNo", orderNo)).setup().get();
        opened.add(activity);
        return activity;
    }

    /**
     * Collects the message text of every log line under the tag, in order; receipt and speech
     * output are read this way.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> lines.add(item.msg));
        return lines;
    }

    @Test
    public void paidOrderIsShownSpokenPrintedAndButtonGoesHome() {
        FinishActivity activity = finish(true, true);
        assertEquals("￥12.50", activity.textView46.getText().toString());
        assertEquals("￥12.50", activity.textView48.getText().toString());
        assertEquals("￥0.00", activity.textView50.getText().toString());
        assertTrue(logs("SpeechSynthesizer").contains(context.getString(R.string.finish) + "12.50元"));
        List<String> receipt = logs("PrinterInstance");
        // Each receipt line must appear as one log message, including the order number's barcode
        // and the cut.
        for (String line : new String[] {"\n门店名称:同力加油站（城东店）", "\n商户号:10001", "\n员工:001", "\n商品:92#汽油",
                "\n金额:12.50", "\n支付类型:微信付款码  \n", "[barcode " + orderNo + "]", "[cut]"}) {
            assertTrue(line, receipt.contains(line));
        }
        TextView countdown = activity.textView34;
        // The countdown has started once textView34 shows a whole number of seconds, such as 9s.
        waitFor(() -> countdown.getText().toString().matches("\\d+s"));

        activity.findViewById(R.id.button14).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOrderDetailsTheScreenOpensAndSaysTheReceiptFailed() {
        mySetting.edit().putBoolean("print", true).commit();
        // Without the OrderNo and orderSuccess extras the screen still opens and only toasts that
        // the receipt failed.
        FinishActivity activity = Robolectric.buildActivity(FinishActivity.class, new Intent().putExtra("money", 12.5)).setup().get();
        opened.add(activity);
        assertEquals("返回订单号或订单详情为空，小票打印失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printOnWithoutPrinterToastsAndPrintOffPrintsNothing() {
        // Print on with no printer attached gives the error toast and writes no printer output.
        finish(true, false);
        assertEquals("小票打印出错,请联系店员处理", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("PrinterInstance").isEmpty());

        // Print off writes nothing and raises no toast even with a printer attached, while the
        // amount is still spoken.
        finish(false, true);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(logs("PrinterInstance").isEmpty());
        assertTrue(logs("SpeechSynthesizer").contains(context.getString(R.string.finish) + "12.50元"));
    }
}
