// Stand-in for the USB receipt printer SDK's PrinterInstance: a printer on a USB device. It is
// connected only when a device was given; what it prints goes to the log (tag "PrinterInstance"),
// one entry per call, so a receipt can be read back. Nothing is printed while not connected.
package com.printer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.util.Log;

public class PrinterInstance {

    private static final String TAG = "PrinterInstance";

    private final UsbDevice device;
    private boolean connected;

    private PrinterInstance(UsbDevice device) {
        this.device = device;
    }

    public static PrinterInstance getPrinterInstance(Context context, UsbDevice device, Handler handler) {
        return new PrinterInstance(device);
    }

    public boolean openConnection() {
        connected = device != null;
        return connected;
    }

    public void initPrinter() {
        // Resets alignment and font on a real printer; nothing is kept here.
    }

    /** 0 ready, -1 not connected. */
    public int getCurrentStatus() {
        return connected ? 0 : -1;
    }

    public void setPrinter(int command, int value) {
        // Alignment and feed settings change only how the paper looks, not the logged text.
    }

    public void setFont(int charWidth, int charHeight, int bold, int underline, int size) {
        // As setPrinter: only the look changes.
    }

    public void printText(String text) {
        if (connected) {
            Log.i(TAG, String.valueOf(text));
        }
    }

    public void printImage(Bitmap bitmap, PrinterConstants.PAlign align, int left, boolean large) {
        if (connected) {
            if (bitmap == null) {
                Log.i(TAG, "[image none]");
            } else {
                Log.i(TAG, "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
            }
        }
    }

    public void printBarCode(Barcode barcode) {
        if (connected) {
            Log.i(TAG, "[barcode " + (barcode == null ? "" : barcode.content) + "]");
        }
    }

    public void cutPaper(int mode, int feed) {
        if (connected) {
            Log.i(TAG, "[cut]");
        }
    }
}
