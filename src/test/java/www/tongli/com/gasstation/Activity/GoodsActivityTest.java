/*
 * Opens the gasoline and diesel screens from MainActivity's images, reads their goods lists from
 * the RecyclerView buttons and checks that a tap passes the label to MoneyActivity as the type
 * extra. With an unknown token the screens show the server's message and never set an adapter.
 * With no token at all they ask for a retry and send no goods list request.
 */
package www.tongli.com.gasstation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.tongli.com.gasstation.AppTest;
import www.tongli.com.gasstation.R;

/** The gasoline and diesel screens list their goods group and a tap opens MoneyActivity. */
public class GoodsActivityTest extends AppTest {

    /**
     * Taps the image on main, checks the class of the started screen and builds that screen from
     * the same intent, so any extras reach it.
     */
    private static <T extends Activity> T open(MainActivity main, int image, Class<T> screen) {
        main.findViewById(image).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static List<Button> buttons(RecyclerView grid) {
        // Waits until every adapter item has a child view; the loop reads children, so all items
        // must be laid out at the same time.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            buttons.add(grid.getChildAt(i).findViewById(R.id.button));
        }
        return buttons;
    }

    private static List<String> labels(List<Button> buttons) {
        List<String> labels = new ArrayList<>();
        for (Button b : buttons) {
            labels.add(b.getText().toString());
        }
        return labels;
    }

    /**
     * The type extra must equal the tapped label exactly.
     */
    private static void tapOpensMoneyWithType(Activity screen, Button button) {
        button.performClick();
        Intent money = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoneyActivity.class.getName(), money.getComponent().getClassName());
        assertEquals(button.getText().toString(), money.getStringExtra("type"));
    }

    @Test
    public void fuelImagesListTheirGroupAndATapOpensMoneyWithTheType() throws Exception {
        logIn("10001", "001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        GasolineActivity gasoline = open(main, R.id.imageView44, GasolineActivity.class);
        List<Button> petrol = buttons(gasoline.recyclerView7);
        assertEquals(Arrays.asList("92#汽油", "95#汽油", "98#汽油"), labels(petrol));
        tapOpensMoneyWithType(gasoline, petrol.get(1));

        DieselActivity diesel = open(main, R.id.imageView43, DieselActivity.class);
        List<Button> oil = buttons(diesel.recyclerView8);
        assertEquals(Arrays.asList("0#柴油", "-10#柴油"), labels(oil));
        tapOpensMoneyWithType(diesel, oil.get(1));
    }

    @Test
    public void unknownTokenShowsServerMessageAndNoTokenAsksToRetry() {
        // An unknown token still reaches the server, and the server's rejection text becomes the
        // toast.
        mySetting.edit().putString("token", "not-a-token").commit();
        GasolineActivity gasoline = Robolectric.buildActivity(GasolineActivity.class).setup().get();
        waitForToast("登录已失效，请重新登录\n请联系店员处理");
        assertEquals(null, gasoline.recyclerView7.getAdapter());

        mySetting.edit().remove("token").commit();
        // Request count before the diesel screen opens, so only the requests it makes are checked.
        int calls = server.requests().size();
        DieselActivity diesel = Robolectric.buildActivity(DieselActivity.class).setup().get();
        waitForToast("获取数据失败,请返回重试");
        assertEquals(null, diesel.recyclerView8.getAdapter());
        // Each logged request begins with its path, so startsWith finds any goods list call.
        assertTrue(server.requests().subList(calls, server.requests().size()).stream()
                .noneMatch(r -> r.startsWith("/app/api/goodsList")));
    }
}
