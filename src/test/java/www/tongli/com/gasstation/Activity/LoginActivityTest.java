/*
 * Drives LoginActivity's fields, check boxes and buttons against the test server and checks the
 * requests sent, the preferences saved, the toasts and the next screen. Merchant, employee and
 * password go into editText, editText3 and editText2; checkBox remembers the login and checkBox2
 * logs in automatically. A successful login is followed by a clock-in request. A saved token makes
 * a newly opened screen go straight to MainActivity.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;

/** Signing in on LoginActivity against the backend stand-in. */
public class LoginActivityTest extends AppTest {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity a, String merchant, String employee, String password) {
        a.editText.setText(merchant);
        a.editText3.setText(employee);
        a.editText2.setText(password);
    }

    /**
     * Returns the class name of the next started screen, or null when none was started.
     */
    private static String nextStarted(LoginActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Good password with auto login: token, flags and password saved, clock-in toast, MainActivity; then remembered and skipped. */
    @Test
    public void logInSavesSessionClocksInAndIsRememberedNextTime() {
        LoginActivity a = open();
        type(a, "10001", "001", "123456");
        // Ticking auto login also ticks remember.
        a.checkBox2.performClick();
        assertTrue(a.checkBox.isChecked());
        a.button.performClick();
        waitForToast("上班打卡成功");

        assertEquals(MainActivity.class.getName(), nextStarted(a));
        assertTrue(a.isFinishing());
        // Requests are logged as the path, a space and the JSON body; the login body adds the
        // device id to the typed values.
        assertTrue(server.requests().contains("/app/api/login "
                + "{\"merchant\":\"10001\",\"employee\":\"001\",\"password\":\"123456\",\"device\":\"T1\"}"));
        assertTrue(server.requests().contains("/app/api/workClock {\"device\":\"T1\"}"));
        assertTrue(mySetting.getString("token", "").length() > 0);
        assertEquals("同力加油站（城东店）", mySetting.getString("storeName", null));
        assertTrue(mySetting.getBoolean("rememb", false));
        assertTrue(mySetting.getBoolean("login", false));
        assertEquals("123456", mySetting.getString("password", null));

        // With the token removed, a reopened screen fills in the saved fields and boxes but stays
        // put; restoring the token sends it to MainActivity at once.
        String token = mySetting.getString("token", null);
        mySetting.edit().remove("token").commit();
        LoginActivity again = open();
        assertEquals("10001", again.editText.getText().toString());
        assertEquals("001", again.editText3.getText().toString());
        assertEquals("123456", again.editText2.getText().toString());
        assertTrue(again.checkBox.isChecked() && again.checkBox2.isChecked());
        assertNull(nextStarted(again));

        mySetting.edit().putString("token", token).commit();
        assertEquals(MainActivity.class.getName(), nextStarted(open()));
    }

    /** Wrong password: the server's message, nothing saved, no screen change; without remember no password is kept. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity a = open();
        type(a, "10001", "001", "654321");
        a.button.performClick();
        waitForToast("账号或密码错误");
        assertNull(nextStarted(a));
        assertNull(mySetting.getString("token", null));

        // A stale saved password is planted to show that a later login without remember removes
        // it.
        mySetting.edit().putString("password", "old").commit();
        type(a, "10001", "002", "888888");
        a.button.performClick();
        // The token appears once the second, correct login succeeds, and only then are the flags
        // checked.
        waitFor(() -> mySetting.getString("token", null) != null);
        assertFalse(mySetting.getBoolean("rememb", true));
        assertNull(mySetting.getString("password", null));
    }

    /** A reply without a body (HTTP 500) says so and stays on the login screen. */
    @Test
    public void replyWithoutBodySaysSo() throws Exception {
        // Points the app at a server that answers HTTP 500 with no body.
        mySetting.edit().putString("server", failingServer()).commit();
        LoginActivity a = open();
        type(a, "10001", "001", "123456");
        a.button.performClick();
        waitForToast("返回对象为空，请重试");
        assertNull(nextStarted(a));
        assertFalse(a.isFinishing());
    }

    /** Show/hide password, the clear buttons and the agreement dialog. */
    @Test
    public void passwordToggleClearButtonsAndAgreement() {
        LoginActivity a = open();
        type(a, "10001", "001", "123456");
        assertTrue(a.editText2.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.imageView9.performClick();
        assertFalse(a.editText2.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.imageView9.performClick();
        assertTrue(a.editText2.getTransformationMethod() instanceof PasswordTransformationMethod);
        // After toggling back, the cursor sits at the end of the six-character password.
        assertEquals(6, a.editText2.getSelectionStart());

        // Each clear button empties only its own field.
        a.imageView5.performClick();
        assertEquals("", a.editText.getText().toString());
        assertEquals("001", a.editText3.getText().toString());
        a.imageView33.performClick();
        assertEquals("", a.editText3.getText().toString());
        assertEquals("123456", a.editText2.getText().toString());

        a.textView6.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View close = dialog.findViewById(R.id.imageView41);
        // The list is the second child of the close button's grandparent.
        ListView list = (ListView) ((ViewGroup) close.getParent().getParent()).getChildAt(1);
        // 15 rows, the first being the opening section heading.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("一、合作内容", list.getAdapter().getItem(0));
        close.performClick();
        assertFalse(dialog.isShowing());
    }
}
