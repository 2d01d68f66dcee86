/*
 * Covers HandoverActivity's shift summary and its end-shift button, BillDetailActivity's range
 * tabs, and the range helpers of TimeFormat. Two paid orders are made by posting straight to the
 * server API: 100 by a WeChat code and 50.5 by an Alipay code. The screens' tables are read by
 * rows(), which joins each row's cell texts with "|" so whole rows can be compared as strings. The
 * bill tabs pass a static one-second click guard, lastClickTime, which the tests reset before a
 * tap they need counted. The print slip is read back from the log under the PrinterInstance tag.
 */
package www.tongli.com.gasstation.Activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;
import www.tongli.com.gasstation.Service.TimeFormat;

/** The shift handover and the bill totals, over orders paid in the stand-in. */
@Config(qualifiers = "h1200dp")
public class StaffBillTest extends AppTest {

    /**
     * Tail of the bill table's first row: count and amount paid, then refund count and amount.
     */
    private static final String HEADER = "|收款笔数|收款总金额|退款笔数|退款金额";

    /**
     * The regex swaps the whole reply for the order value; since '.' skips line breaks, this works
     * only on a one-line reply, and a reply with no "order" comes back unchanged.
     */
    private String scannerPay(String token, String code, String amount) throws Exception {
        return post("app/api/scannerPay", token, "{\"amount\":\"" + amount + "\",\"product\":\"92#汽油\",\"code\":\"" + code
                + "\",\"device\":\"T1\"}").replaceAll(".*\"order\":\"([^\"]+)\".*", "$1");
    }

    /**
     * Both orders are created first, and each is queried only after the server is set to answer
     * payments as paid.
     */
    private void payTwoOrders(String token) throws Exception {
        List<String> orders = asList(scannerPay(token, "134567890123456789", "100"), scannerPay(token, "284567890123456789", "50.5"));
        server.setPaymentsPaid(true);
        for (String order : orders) {
            post("app/api/query", token, "{\"order\":\"" + order + "\"}");
        }
    }

    /**
     * Idling 100 ms lets posted updates bind the rows; only laid-out children are read, each cell
     * trimmed.
     */
    private static List<String> rows(RecyclerView list, int... ids) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> cells = new ArrayList<>();
            for (int id : ids) {
                cells.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString().trim());
            }
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    /**
     * Five cells per row: pay type, then the four columns named in HEADER.
     */
    private static List<String> bills(BillDetailActivity activity) {
        return rows(activity.recyclerView6, R.id.textView28, R.id.textView29, R.id.textView30, R.id.textView31, R.id.textView32);
    }

    /**
     * Recorded requests start with the path and a space, so the trailing space stops a longer path
     * from matching.
     */
    private List<String> billRequests() {
        return server.requests().stream().filter(r -> r.startsWith("/app/api/employeeBillDetail ")).collect(Collectors.toList());
    }

    /**
     * Resetting lastClickTime to 0 keeps the one-second guard from dropping this tap; a size above
     * 1 means rows beyond the header arrived.
     */
    private static void tap(BillDetailActivity activity, TextView tab) {
        ReflectionHelpers.setStaticField(BillDetailActivity.Tools.class, "lastClickTime", 0L);
        tab.performClick();
        waitFor(() -> activity.list.size() > 1);
    }

    /**
     * For monthsBack 1 in any March, this gives 1 February at 00:00:00.000 local time, as epoch
     * millis. Clearing MILLISECOND matters because set() leaves it untouched, and add() rolls
     * January back into the previous December.
     */
    private static String firstOfMonth(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, -monthsBack);
        return String.valueOf(c.getTimeInMillis());
    }

    /** The shift summary lists a row per pay type and 合计; ending the shift prints the slip (print1), drops the token and opens LoginActivity. */
    @Test
    public void handoverShowsShiftTotalsAndEndingShiftPrintsSlipAndLogsOut() throws Exception {
        String token = logIn("10001", "001", "123456");
        payTwoOrders(token);
        // print1 set to true asks for the slip on ending the shift.
        mySetting.edit().putBoolean("print1", true).commit();
        attachPrinter();
        HandoverActivity activity = Robolectric.buildActivity(HandoverActivity.class).setup().get();

        waitFor(() -> activity.recyclerView5.getAdapter() != null);
        // One row per pay type, then a total of 2 orders and 150.50.
        assertEquals(asList("微信付款码|1|100.00", "支付宝付款码|1|50.50", "合计|2|150.50"),
                rows(activity.recyclerView5, R.id.textView167, R.id.textView168, R.id.textView169));
        String head = activity.textView77.getText().toString();
        // The header is checked by prefix, fragment and suffix; the start time begins with a
        // four-digit year.
        assertTrue(head, head.startsWith("门店：同力加油站（城东店）\n开始时间：20") && head.contains("收银员：001") && head.endsWith("设备编号：T1"));

        activity.button11.performClick();
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(mySetting.getString("token", null));
        List<String> slip = ShadowLog.getLogsForTag("PrinterInstance").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals("员工交班表\n", slip.get(0));
        assertTrue(slip.get(1), slip.get(1).contains("\n收银员：001\n"));
        assertEquals(asList("收银统计\n", "\n支付方式     笔数  金额", "\n微信付款码   1   100.00", "\n支付宝付款码 1   50.50",
                "\n合计         2   150.50", "\n", "[cut]"), slip.subList(2, slip.size()));
    }

    /** A token the server does not know: the summary stays empty, and ending the shift or opening bills logs out. */
    @Test
    public void unknownTokenLogsOutOfHandoverAndBillDetail() {
        // An unknown token along with authInfo; logging out must remove both keys.
        mySetting.edit().putString("token", "gone").putString("authInfo", "a").commit();
        HandoverActivity handover = Robolectric.buildActivity(HandoverActivity.class).setup().get();
        waitForToast("登录已失效，请重新登录");
        assertNull(handover.recyclerView5.getAdapter());
        handover.button11.performClick();
        // The end-shift refusal ends in "+++401", which sets it apart from the load toast.
        waitForToast("登录已失效，请重新登录+++401");
        assertTrue(handover.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(handover).getNextStartedActivity().getComponent().getClassName());
        assertFalse(mySetting.contains("token") || mySetting.contains("authInfo"));

        // BillDetailActivity, given the same unknown token, finishes by itself and opens
        // LoginActivity.
        mySetting.edit().putString("token", "gone").commit();
        BillDetailActivity bills = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
        waitFor(bills::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(bills).getNextStartedActivity().getComponent().getClassName());
        assertNull(mySetting.getString("token", null));
    }

    /** Today, this week and this month show today's paid orders; last month asks [first of last month, first of this month) and has none. */
    @Test
    public void billDetailShowsTotalsForTodayWeekMonthAndLastMonth() throws Exception {
        payTwoOrders(logIn("10001", "001", "123456"));
        BillDetailActivity activity = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
        waitFor(() -> activity.list.size() > 1);
        List<String> paid = asList("微信付款码|1|100.00|0|0.00", "支付宝付款码|1|50.50|0|0.00", "合计|2|150.50|0|0.00");
        // Row 0 is the header, so the paid rows start at index 1.
        assertEquals(paid, bills(activity).subList(1, 4));

        // Today, week and month each contain today's two orders, so all show the same rows.
        for (TextView tab : asList(activity.textView60, activity.textView61, activity.textView62)) {
            tap(activity, tab);
            List<String> shown = bills(activity);
            assertTrue(shown.get(0), shown.get(0).endsWith(HEADER));
            assertEquals(paid, shown.subList(1, shown.size()));
        }
        tap(activity, activity.textView63);
        List<String> none = bills(activity);
        assertTrue(none.get(0), none.get(0).endsWith(HEADER));
        assertEquals(asList("合计|0|0.00|0|0.00"), none.subList(1, none.size()));
        List<String> requests = billRequests();
        // One request on open plus four tab taps makes five; the fifth, for last month, must span
        // the two firsts of the month.
        assertEquals(5, requests.size());
        String body = requests.get(4);
        assertTrue(body, body.contains("\"beginTime\":\"" + firstOfMonth(1) + "\",\"endTime\":\"" + firstOfMonth(0) + "\""));
    }

    /** The range helpers give the same start whatever was asked before them on the same TimeFormat. */
    @Test
    public void rangeStartsDoNotShiftWithEarlierCalls() {
        // Calling getLastMonth on the same instance first catches a shared Calendar being changed
        // by earlier calls.
        TimeFormat format = new TimeFormat();
        format.getLastMonth();
        assertEquals(new TimeFormat().getLastMonth(), format.getLastMonth());
        assertEquals(new TimeFormat().getThisMonth(), format.getThisMonth());
        format.getLastMonth();
        assertEquals(new TimeFormat().getWeek(), format.getWeek());
    }

    /** A range picked while the last one still loads replaces it: the table shows the new range alone. */
    @Test
    public void billDetailShowsOnlyTheLastRangePicked() throws Exception {
        payTwoOrders(logIn("10001", "001", "123456"));
        BillDetailActivity activity = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
        waitFor(() -> activity.list.size() > 1);

        // textView60 starts a request, and tap() then resets the guard and picks textView63 before
        // that reply is handled.
        ReflectionHelpers.setStaticField(BillDetailActivity.Tools.class, "lastClickTime", 0L);
        activity.textView60.performClick();
        tap(activity, activity.textView63);
        List<String> shown = bills(activity);
        assertEquals(asList("合计|0|0.00|0|0.00"), shown.subList(1, shown.size()));
    }

    /** Replies without a body (HTTP 500) say so: the summary stays empty, the shift goes on, the bills keep their header. */
    @Test
    public void repliesWithoutBodySaySo() throws Exception {
        mySetting.edit().putString("token", "t").putString("server", failingServer()).commit();
        HandoverActivity handover = Robolectric.buildActivity(HandoverActivity.class).setup().get();
        waitForToast("返回对象为空，请重试");
        assertNull(handover.recyclerView5.getAdapter());
        ShadowToast.reset();
        handover.button11.performClick();
        waitForToast("返回对象为空，请重试");
        // A failed end-shift keeps the screen open and the token stored.
        assertFalse(handover.isFinishing());
        assertEquals("t", mySetting.getString("token", null));

        ShadowToast.reset();
        BillDetailActivity bills = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
        waitForToast("返回对象为空，请重试");
        // Only the header row stays in the list.
        assertEquals(1, bills.list.size());
    }

    /** A second tab tap within one second is dropped: no request, the first tab stays chosen. */
    @Test
    public void billDetailDropsSecondTapWithinOneSecond() throws Exception {
        logIn("10001", "001", "123456");
        BillDetailActivity activity = Robolectric.buildActivity(BillDetailActivity.class).setup().get();
        waitFor(() -> activity.list.size() > 1);

        // After the reset the textView61 tap is counted, but the textView62 tap in the same second
        // is dropped: two requests in all, counting the one on open.
        ReflectionHelpers.setStaticField(BillDetailActivity.Tools.class, "lastClickTime", 0L);
        activity.textView61.performClick();
        activity.textView62.performClick();
        waitFor(() -> activity.list.size() > 1);
        assertEquals(2, billRequests().size());
        assertEquals(context.getColor(R.color.colorBlue), ((ColorDrawable) activity.textView61.getBackground()).getColor());
        assertEquals(context.getColor(R.color.colorBlue1), ((ColorDrawable) activity.textView62.getBackground()).getColor());
    }
}
