/*
 * Intercepts hardware key presses as an accessibility service, hands those that may come from a
 * barcode scan gun to a ScanGun, and sends each finished barcode out as a broadcast with the text
 * in a "code" extra. onCreate must build mScanGun before any key event arrives, since onKeyEvent
 * uses it without a null check. Scans are throttled by the shared justTime field.
 */
package www.tongli.com.gasstation.Service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.chice.scangun.ScanGun;

public class  ScanService extends AccessibilityService {

    private ScanGun mScanGun = null;
    static final String TAG = "DetectionService";
    /**
     * Time of the last broadcast scan in milliseconds; starting at 0 lets the first scan through.
     */
    long justTime = 0;
    long nowTime = 0;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onInterrupt() {

    }
    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            Log.v(TAG, ""+keyCode);

            // Key codes at or below KEYCODE_ENDCALL return false without reaching the ScanGun, so
            // they are not consumed here.
            if (keyCode <= KeyEvent.KEYCODE_ENDCALL) {
                return false;
            }

            // Returning true consumes the key, so keys ScanGun treats as part of a scan are not
            // passed on.
            if (mScanGun.isMaybeScanning(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyEvent(event);
    }



    @Override
    public void onCreate() {
        super.onCreate();

        mScanGun = new ScanGun(new ScanGun.ScanGunCallBack() {

            @Override
            public void onScanFinish(String barcode) {
                Log.v(TAG, "mScanGun1");
                if (!TextUtils.isEmpty(barcode)) {
                    Log.v(TAG, "mScanGun2");
                    nowTime = System.currentTimeMillis();
                    // Ignore repeated scans within 3 seconds
                    if (nowTime>justTime + 3000) {
                        Log.v(TAG, "mScanGun3");
                        // Example: a broadcast at 1000 sets justTime to 1000; a scan at 3500 is
                        // dropped because 3500 > 4000 is false, while one at 4001 is sent.
                        justTime = System.currentTimeMillis();

                        Intent intent = new Intent();
                        intent.putExtra("code", barcode);
                        intent.setAction("com.text.www.lunbo.Service.ScanService");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(intent);
                    }
                }
            }
        });

        // Called on the class rather than on mScanGun, after the instance exists.
        ScanGun.setMaxKeysInterval(50);
    }
}
