// Stand-in for the scanner keystroke collector ScanGun: a barcode scanner gun types its code as
// fast key presses ended by Enter. Keys that follow each other within the max interval are
// collected; Enter hands the collected text to the callback. A key after a longer gap starts over.
package com.chice.scangun;

import android.view.KeyEvent;

public class ScanGun {

    public interface ScanGunCallBack {
        void onScanFinish(String barcode);
    }

    private static int maxKeysInterval = 50;

    private final ScanGunCallBack callBack;
    private final StringBuilder buffer = new StringBuilder();
    private long lastKeyTime;

    public ScanGun(ScanGunCallBack callBack) {
        this.callBack = callBack;
    }

    /** Longest gap in ms between two keys of one scan. */
    public static void setMaxKeysInterval(int ms) {
        maxKeysInterval = ms;
    }

    /**
     * Feeds one key-down; true when the key was taken as part of a scan (collected, or the Enter
     * ending one).
     */
    public boolean isMaybeScanning(int keyCode, KeyEvent event) {
        long time = event.getEventTime();
        boolean inScan = buffer.length() > 0 && time - lastKeyTime <= maxKeysInterval;
        if (!inScan) {
            buffer.setLength(0);
        }
        lastKeyTime = time;

        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (!inScan) {
                return false;
            }
            String barcode = buffer.toString();
            buffer.setLength(0);
            if (callBack != null) {
                callBack.onScanFinish(barcode);
            }
            return true;
        }

        char c = charOf(keyCode, event);
        if (c != 0) {
            buffer.append(c);
            return true;
        }
        // A key without a character (shift for capitals) is part of a scan only inside one.
        return inScan;
    }

    private static char charOf(int keyCode, KeyEvent event) {
        int unicode = event.getUnicodeChar();
        if (unicode > 0 && !Character.isISOControl(unicode)) {
            return (char) unicode;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            char base = event.isShiftPressed() ? 'A' : 'a';
            return (char) (base + keyCode - KeyEvent.KEYCODE_A);
        }
        return 0;
    }
}
