/*
 * Drives MoneyActivity under Robolectric by clicking its keypad keys and its delete and pay views,
 * then reads back the shown amount, the latest toast and the next started intent. Each test gets a
 * freshly set-up activity opened with a "type" extra. Both click helpers clear the toast record
 * first, so a null result means the input raised no toast. The tests cover three things:
 * forwarding the amount and type to PayActivity, the keypad's input rules, and the limits the pay
 * view enforces.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;

/** The amount keypad, delete and the pay checks of MoneyActivity. */
public class MoneyActivityTest extends AppTest {
    private MoneyActivity activity;

    @Before
    public void openKeypad() {
        // The "type" extra is expected back, unchanged, on the intent that starts PayActivity.
        activity = Robolectric.buildActivity(MoneyActivity.class,
                new Intent(context, MoneyActivity.class).putExtra("type", "92#汽油")).setup().get();
        RecyclerView pad = activity.findViewById(R.id.recyclerView);
        // The keypad rows are bound after setup, so keys() would find nothing to click until all
        // 11 key views exist.
        waitFor(() -> pad.getChildCount() == 11);
    }

    /**
     * For each character, clicks every key whose label equals it; a character with no matching key
     * is skipped silently. Only the last toast is returned, so keys("5") after "12.34" yields the
     * decimal-limit message.
     */
    private String keys(String keys) {
        ShadowToast.reset();
        RecyclerView pad = activity.findViewById(R.id.recyclerView);
        for (char k : keys.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                TextView key = pad.getChildAt(i).findViewById(R.id.textView);
                if (key.getText().toString().equals(String.valueOf(k))) {
                    key.performClick();
                }
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String tap(int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * textView10 holds the amount typed so far.
     */
    private String amount() {
        return ((TextView) activity.findViewById(R.id.textView10)).getText().toString();
    }

    @Test
    public void keyedAmountGoesToPayWithMoneyAndType() {
        // A null here means none of the four keystrokes was refused.
        assertNull(keys("12.5"));
        assertEquals("12.5", amount());
        tap(R.id.imageView8);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // A delta of 0 demands exactly 12.5, which a double can hold exactly.
        assertEquals(12.5, pay.getDoubleExtra("money", 0), 0);
        assertEquals("92#汽油", pay.getStringExtra("type"));
    }

    @Test
    public void keypadRefusesLeadingZeroSecondPointThirdDecimalAndSeventhChar() {
        assertEquals("第一个数字不能是0", keys("0"));
        assertEquals("", amount());
        keys("12.34");
        assertEquals("最多只能输入到小数点后两位", keys("5"));
        assertEquals("只能输入一个小数点", keys("."));
        assertEquals("12.34", amount());
        // Six deletes on imageView40 clear the five characters of "12.34" and then press once more
        // on an empty field, which must not fail.
        for (int i = 0; i < 6; i++) {
            tap(R.id.imageView40);
        }
        assertEquals("", amount());
        // Six digits are taken and the seventh is refused; one delete then drops only the last
        // digit.
        keys("123456");
        assertEquals("输入的金额过大", keys("7"));
        assertEquals("123456", amount());
        tap(R.id.imageView40);
        assertEquals("12345", amount());
    }

    @Test
    public void payRefusesEmptyPointZeroAndOver5000() {
        assertEquals("请输入金额", tap(R.id.imageView8));
        keys(".");
        assertEquals("请输入正确金额", tap(R.id.imageView8));
        keys("0");
        assertEquals("请输入正确金额", tap(R.id.imageView8));
        // Two deletes leave the field empty whether or not the 0 was taken, so "5001" starts
        // fresh.
        tap(R.id.imageView40);
        tap(R.id.imageView40);
        keys("5001");
        assertEquals("支付金额最大不能超过5000元", tap(R.id.imageView8));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Deleting the 1 gives "500" and another 0 gives "5000", the limit itself, which pays
        // without a toast.
        tap(R.id.imageView40);
        keys("0");
        assertNull(tap(R.id.imageView8));
        assertEquals(5000.0, shadowOf(activity).getNextStartedActivity().getDoubleExtra("money", 0), 0);
    }
}
