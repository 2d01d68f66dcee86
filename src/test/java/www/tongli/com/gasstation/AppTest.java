package www.tongli.com.gasstation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import www.tongli.com.gasstation.stub.StubServer;

/**
 * Base of the app's tests: the backend stand-in on a free localhost port, the app's "server"
 * setting pointed at it, and a wait that runs the main looper until Retrofit's callbacks arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Context context;
    protected SharedPreferences mySetting;
    private HttpServer failing;

    @Before
    public void startServer() {
        server = new StubServer(Paths.get("stubs/server/data.json"));
        server.start(0);
        context = RuntimeEnvironment.getApplication();
        mySetting = context.getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        mySetting.edit().putString("server", server.url()).putString("device", "T1").commit();
    }

    @After
    public void stopServer() {
        server.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** The URL of a localhost server that answers every call with HTTP 500 and no body. */
    protected String failingServer() throws IOException {
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        return "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this many milliseconds of real time. */
    protected static void waitMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** How many calls the stand-in got on /app/api/<api>. */
    protected long calls(String api) {
        return server.requests().stream().filter(r -> r.startsWith("/app/api/" + api + " ")).count();
    }

    /** The body of the last call on /app/api/<api>. */
    protected String lastBody(String api) {
        return server.requests().stream().filter(r -> r.startsWith("/app/api/" + api + " "))
                .reduce((a, b) -> b).get().substring(api.length() + 10);
    }

    /** Attaches the USB receipt printer MyPrint looks for (vendor 1155, product 22304), with permission. */
    protected void attachPrinter() {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 1155);
        ReflectionHelpers.setField(device, "mProductId", 22304);
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    /** Signs in over HTTP as the app does and saves the token as LoginActivity would. */
    protected String logIn(String merchant, String employee, String password) throws Exception {
        String token = post("app/api/login", null, "{\"merchant\":\"" + merchant + "\",\"employee\":\"" + employee
                + "\",\"password\":\"" + password + "\",\"device\":\"T1\"}").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        post("app/api/workClock", token, "{\"device\":\"T1\"}");
        mySetting.edit().putString("token", token).putString("storeName", "测试加油站").commit();
        return token;
    }

    /** Posts JSON to the stand-in and returns the answer. */
    protected String post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
