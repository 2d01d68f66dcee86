/*
 * Drives a USB receipt printer through the printer SDK to print payment receipts and employee
 * shift summaries. The constructor finds the printer by a fixed vendor and product id pair and
 * binds a PrinterInstance to it. If USB permission is already held it opens the connection right
 * away; otherwise it asks for permission and a one-shot broadcast receiver opens the connection
 * once permission is granted. printReceipt1 and printEmployeeAccountBill print only while the
 * printer reports status 0, so they depend on that connection having been opened first. getPayType
 * turns payment type codes into padded labels that both layouts use.
 */
package www.tongli.com.gasstation.Print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.printer.sdk.Barcode;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.utils.Utils;

import java.util.HashMap;

import www.tongli.com.gasstation.Model.EmployeeAccountBillSuccess;
import www.tongli.com.gasstation.Model.OrderSuccess;
import www.tongli.com.gasstation.R;
import www.tongli.com.gasstation.Service.TimeFormat;

public class MyPrint {

    PrinterInstance myPrinter;
    PrinterInstance myPrinter1;
    Context context;
    /**
     * bitmap holds the decoded logo and bitmap1 its scaled copy; both are replaced on every
     * receipt.
     */
    Bitmap bitmap,bitmap1;
    private Handler mHandler;
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    int i=0;
    /**
     * Stays null when no attached device matches the id pair; the receiver later compares the
     * granted device against it.
     */
    UsbDevice mUSBDevice = null;
    BroadcastReceiver mUsbReceiver;
    TimeFormat timeFormat;

    public MyPrint(Context context) {
        this.context = context;
        timeFormat=new TimeFormat();
        // Registered only when permission is missing, and it unregisters itself on the first
        // permission broadcast, so it handles a single answer.
        mUsbReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        context.unregisterReceiver(mUsbReceiver);

                        UsbDevice usbDevice = intent
                                .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // Opens the printer only when the user allowed access and the broadcast
                        // concerns the same device found at construction; any other answer posts
                        // message 102 instead.
                        if (intent.getBooleanExtra(
                                UsbManager.EXTRA_PERMISSION_GRANTED, false)
                                && mUSBDevice.equals(usbDevice)) { // 允许权限申请且为需要打开的设备
                            myPrinter.openConnection();
                            myPrinter.initPrinter();
                        } else {
                            // The handler below ignores every message, so a refusal is silent here
                            // and only surfaces later as a non-zero printer status.
                            mHandler.obtainMessage(102).sendToTarget();
                        }
                    }
                }
            }
        };

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // 连接状态消息不做处理
            }
        };

        //获取USB设备
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {

            // The last matching device wins if several are attached.
            if (usbDevice.getVendorId() == 1155
                    && usbDevice.getProductId() == 22304) {
                mUSBDevice = usbDevice;
            }
        }
        // The instance is built even when mUSBDevice is null, so the print methods can still query
        // its status and show the error toast.
        myPrinter = PrinterInstance.getPrinterInstance(context, mUSBDevice, mHandler);
        myPrinter1 = PrinterInstance.getPrinterInstance(context, mUSBDevice, mHandler);
        // No printer: nothing to open or ask permission for; printing reports the printer error.
        if (mUSBDevice == null) {
            return;
        }
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if(mUsbManager.hasPermission(mUSBDevice)){
            myPrinter.openConnection();
        }else
        {
            // Permission is asynchronous: requestPermission returns immediately and the connection
            // is opened later in mUsbReceiver.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
                    context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            context.registerReceiver(mUsbReceiver, filter);
            mUsbManager.requestPermission(mUSBDevice, mPermissionIntent);// 该代码执行后，系统弹出一个对话框
        }
    }

    public void printReceipt1(String orderNo, OrderSuccess success) {
        // Status 0 is the only state that prints; -2 gets the out-of-paper toast and any other
        // value gets the general error toast.
        if (myPrinter != null && myPrinter.getCurrentStatus() == 0) {

            // Sets the SDK-wide paper width that the logo size check below compares against.
            PrinterConstants.paperWidth = 576;
            myPrinter.setPrinter(13, 1);
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_print);
            // Shrinks the logo to 45 percent of its size, so a 400x200 logo becomes 180x90; if it
            // is still wider than 576 dots it is zoomed down to fit.
            bitmap1=scaleBitmap(bitmap, 0.45f);
            if (bitmap1.getWidth() > PrinterConstants.paperWidth) {
                bitmap1 = Utils.zoomImage(bitmap1, PrinterConstants.paperWidth);
            }

            myPrinter.printImage(bitmap1, PrinterConstants.PAlign.CENTER, 0, false);
            myPrinter.printText("\n");
            myPrinter.setPrinter(13, 1);
            myPrinter.setFont(0, 1, 1, 1, 1);
            myPrinter.printText("晨星刷脸付\n");
            myPrinter.setFont(0, 0, 0, 0, 0);
            myPrinter.setPrinter(13, 0);
            myPrinter.printText("\n门店名称:" + success.getStoreName());
            myPrinter.printText("\n商户号:" + success.getAccount());
            myPrinter.printText("\n员工:" + success.getEmployee());
            myPrinter.printText("\n商品:" + success.getProduct());

            myPrinter.printText("\n金额:" + success.getAmount());

            // Only the first ten characters of the pay time are passed to TimeFormat for display.
            String time=success.getPayTime().substring(0,10);
            String timeFormat1=timeFormat.getFormat(time);
            myPrinter.printText("\n支付时间:" + timeFormat1);

            String payType = getPayType(success.getType());
            myPrinter.printText("\n支付类型:" + payType+"\n");
            myPrinter.setPrinter(13, 1);
            myPrinter.setFont(0, 0, 0, 1, 1);
            myPrinter.printText("订单号\n");
            // The order number is printed as a barcode under the centered heading; orderNo+""
            // turns a null order number into the text "null" rather than passing null.
            Barcode barcode = new Barcode((byte) 102, 2, 3, 6,
                    orderNo+"");
            myPrinter.printBarCode(barcode);
            myPrinter.setPrinter(13, 0);
            myPrinter.setFont(0, 0, 0, 0, 0);
            myPrinter.printText("支付成功，请留意资金变化\n");
            myPrinter.printText("晨星客服电话:0000-00000000\n");
            myPrinter.cutPaper(66, 50);
        } else {
            if (myPrinter.getCurrentStatus() == -2) {
                Toast toast = Toast.makeText(context, "打印机缺纸,请联系店员处理", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(context, "小票打印出错,请联系店员处理", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    //打印交班表
    public void printEmployeeAccountBill(EmployeeAccountBillSuccess success){
        TimeFormat timeFormat=new TimeFormat();
        if (myPrinter != null && myPrinter.getCurrentStatus() == 0) {
            // Re-initialises the printer before the shift table, which the receipt path does not
            // do.
            myPrinter.initPrinter();
            myPrinter.setPrinter(13,1);
            myPrinter.setFont(0,1,1,1,1);
            myPrinter.printText("员工交班表\n");
            myPrinter.setPrinter(13,0);

            String StartTime="";
            String EndTime="";
            // Like the receipt, only the first ten characters of each timestamp are formatted.
            StartTime=StartTime+timeFormat.getFormat(success.getBeginTime().substring(0,10));
            EndTime=EndTime+timeFormat.getFormat(success.getEndTime().substring(0,10));

            myPrinter.setFont(0,0,0,0,1);
            myPrinter.printText("\n门店："+success.getStoreName() +
                    "\n开始时间："+StartTime+
                    "\n结束时间："+EndTime+
                    "\n收银员："+success.getEmployee()+
                    "\n统计方式：当前账号"+
                    "\n设备编号："+success.getSubMchId()+"\n");
            myPrinter.setPrinter(13,1);
            myPrinter.setFont(0,1,1,1,1);
            myPrinter.printText("收银统计\n");

            myPrinter.setPrinter(13,0);
            myPrinter.setFont(0,0,0,0,1);
            myPrinter.printText("\n支付方式     笔数  金额");
            // One row per bill entry; padded labels from getPayType keep the count and amount
            // roughly under the header columns.
            for (EmployeeAccountBillSuccess.BillBean billBean:success.getBill()){
                myPrinter.printText("\n"+getPayType(billBean.getType()) +" "+ billBean.getOrderCount() + "   " + billBean.getAmount());
            }

            myPrinter.printText("\n");
            myPrinter.cutPaper(66, 50);
        }
    }

    /**
     * Returns a copy scaled by ratio on both axes, or null for a null source, so a missing logo
     * image leaves bitmap1 null.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself when nothing changes; recycling in that case
        // would free the bitmap being returned.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Shared by both layouts; labels are padded with spaces to a similar display width, so
     * "支付宝付款码" has no padding and shorter labels get trailing spaces.
     */
    public String getPayType(String type) {
        String payType = "";
        switch (type) {
            case "FACE_PAY":
                payType="微信刷脸    ";
                break;
            case "ALI_FACE_PAY":
                payType="支付宝刷脸  ";
                break;
            case "NATIVE":
                payType="微信扫码    ";
                break;
            case "ALI_NATIVE":
                payType="支付宝花呗  ";
                break;
            case "ALI_SCANNER_PAY":
                payType="支付宝付款码";
                break;
            case "SCANNER_PAY":
                payType="微信付款码  ";
                break;
            case "合计":
                payType="合计        ";
                break;
        }
        // Any code not listed, including an unknown new payment type, yields an empty label and
        // the printed line shows only the count and amount.
        return payType;
    }

}
