/*
 * Reads the amount and product type from the launching intent, starts ScanService and, while the
 * screen is resumed, listens for its broadcast carrying a scanned code. Each code opens a waiting
 * dialog and sends a scanner-pay request. A "0" reply stores the order number and posts the
 * polling runnable, and each query reply posts it again while the state is "1". State "2" passes
 * the reply and intent on to FinishActivity; state "3" or a failed pay call opens the failure
 * dialog. The dialog field is shared, so cancel and dismiss act on whichever dialog was opened
 * last.
 */
package www.tongli.com.gasstation.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.Interface.Order_Interface;
import www.tongli.com.gasstation.Interface.QRcodePay_Interface;
import www.tongli.com.gasstation.Model.OrderRequest;
import www.tongli.com.gasstation.Model.OrderSuccess;
import www.tongli.com.gasstation.Model.QRPayRequest;
import www.tongli.com.gasstation.Model.QRPaySuccess;
import www.tongli.com.gasstation.R;
import www.tongli.com.gasstation.Service.ScanService;

/**
 * Scanner payment screen, opened by PayActivity for both WeChat and Alipay payment codes. It waits
 * for a scanned code, submits the payment, then polls the order until it settles.
 */
public class WeChatActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView imageView6, imageView7;
    TextView textView21;
    /**
     * Sent with every pay and query call; empty when no token is stored.
     */
    String token;
    /**
     * Defaults to 0 when the extra is missing; turned into text by string concatenation, so 12 is
     * shown and sent as "12.0".
     */
    double money;
    Intent intent;
    SharedPreferences mySetting;
    /**
     * order is null until a "0" pay reply sets it, and the runnable is only posted after that;
     * device is the text "null" when the setting is unset.
     */
    String type, order, device;
    private Handler mHandler;
    /**
     * Posted to mHandler; removed in onDestroy and when a query reply ends the order.
     */
    private Runnable runnable;
    /**
     * Counts order queries for this screen, like HuabeiActivity; never reset.
     */
    int i = 0;
    /**
     * Holds whichever dialog was shown last; both show methods reassign it.
     */
    Dialog dialog;
    /**
     * A new receiver is made in each onResume and unregistered in onPause.
     */
    BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        MyAppLocation.getInstance().addActivity(this);
        // Its broadcasts reach the receiver that onResume registers.
        startService(new Intent(WeChatActivity.this, ScanService.class));
        textView21 = findViewById(R.id.textView21);
        imageView6 = findViewById(R.id.imageView6);
        imageView7 = findViewById(R.id.imageView7);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        mySetting = getSharedPreferences("mySetting", MODE_PRIVATE);
        token = mySetting.getString("token", "");
        device = mySetting.getString("device", "null");
        intent = getIntent();
        money = intent.getDoubleExtra("money", 0);
        type = intent.getStringExtra("type");
        textView21.setText("￥" + money);

        // Made on the main thread, so every posted run executes there.
        mHandler = new Handler();
        // One query per run; the next run is posted from the reply while the state is "1". After
        // more than 1000 queries polling stops and the failure dialog opens.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Reads the order field at run time, so it uses the number from the latest "0" pay
                // reply.
                orderQuery(order, token);
                i++;
                if (i > 1000) {
                    mHandler.removeCallbacks(runnable);
                    showDialog();
                }
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Scans are only acted on while this screen is in front.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent1) {
                // A missing extra gives null, which is passed on to the pay request as the code.
                String code = intent1.getStringExtra("code");
                // Shown before the request so the pay callbacks have a dialog to cancel on
                // failure.
                showDialogImage();
                QRCodePay(money, type, code, token);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.text.www.lunbo.Service.ScanService");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver made by the matching onResume; scans while paused are not
        // received.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued poll so no query starts after the screen is gone.
        mHandler.removeCallbacks(runnable);
        // Removes this screen from the list that destoryAllActivity finishes.
        MyAppLocation.getInstance().destoryActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView6:
                finish();
                break;
            case R.id.imageView7:
                // Finishes every registered screen, this one included, then opens MainActivity.
                MyAppLocation.getInstance().destoryAllActivity();
                startActivity(new Intent(WeChatActivity.this, MainActivity.class));
                break;
        }
    }

    private void QRCodePay(double money, String type, String code, String token) {
        // No period count (num null) for a plain scanner payment.
        QRPayRequest qrPayRequest = new QRPayRequest(money + "", type, code, null, device);
        String json = new Gson().toJson(qrPayRequest);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        // A new Retrofit client is built per call, with the base URL read from the "server"
        // setting each time, so a changed setting applies to the next request.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(mySetting.getString("server", "https://api.example/")).addConverterFactory(GsonConverterFactory.create()).build();
        QRcodePay_Interface quest = retrofit.create(QRcodePay_Interface.class);
        // Retrofit delivers these callbacks on the main thread, so they may touch views and the
        // dialog.
        quest.pay(token, requestBody).enqueue(new Callback<QRPaySuccess>() {
            @Override
            public void onResponse(Call<QRPaySuccess> call, Response<QRPaySuccess> response) {
                // Replies that come after the user left the screen are dropped.
                if (isFinishing()) {
                    return;
                }
                Log.v("QRPay   onResponse", "" + response.body());
                QRPaySuccess qrPaySuccess = response.body();
                // A null body, as Retrofit gives for a non-2xx status, only toasts and leaves the
                // waiting dialog open.
                if (qrPaySuccess == null) {
                    Toast.makeText(WeChatActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (qrPaySuccess.getCode().equals("401")) {
                    Toast toast = Toast.makeText(WeChatActivity.this, qrPaySuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (qrPaySuccess.getCode().equals("0")) {
                    // Stored before the post because the run reads the field, not a copy.
                    order = qrPaySuccess.getOrder();
                    mHandler.post(runnable);
                } else {
                    // Any other code closes the waiting dialog before the failure dialog replaces
                    // it in the field.
                    dialog.cancel();
                    showDialog();
                    Toast.makeText(WeChatActivity.this, qrPaySuccess.getMsg() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<QRPaySuccess> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                Log.v("QRPay   onFailure", t.getMessage() + "");
                // Closes the waiting dialog from the scan before opening the failure one.
                dialog.cancel();
                showDialog();
            }
        });
    }

    private void orderQuery(String order, String token) {
        OrderRequest orderRequest = new OrderRequest(order);
        String json = new Gson().toJson(orderRequest);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(mySetting.getString("server", "https://api.example/")).addConverterFactory(GsonConverterFactory.create()).build();
        Order_Interface quest = retrofit.create(Order_Interface.class);
        quest.query(token, requestBody).enqueue(new Callback<OrderSuccess>() {
            @Override
            public void onResponse(Call<OrderSuccess> call, Response<OrderSuccess> response) {
                if (isFinishing()) {
                    return;
                }
                Log.v("orderQuery  onResponse", "" + response.body());
                OrderSuccess orderSuccess = response.body();
                // A null body, code 401 and code 500 each end polling, since none of them posts
                // the runnable again; the waiting dialog stays up.
                if (orderSuccess == null) {
                    Toast.makeText(WeChatActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (orderSuccess.getCode().equals("401")) {
                    Toast toast = Toast.makeText(WeChatActivity.this, orderSuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (orderSuccess.getCode().equals("500")) {
                    Toast.makeText(WeChatActivity.this, "getPosterList" + orderSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (orderSuccess.getState().equals("1")) {
                    // Past 1000 queries the run has already opened the failure dialog.
                    if (i <= 1000) {
                        // Posted with no delay, so the next query starts as soon as this reply is
                        // handled.
                        mHandler.post(runnable);
                    }
                } else if (orderSuccess.getState().equals("2")) {
                    mHandler.removeCallbacks(runnable);
                    // Closes the waiting dialog opened by the scan.
                    dialog.dismiss();
                    // Reuses the launching intent, so money and type go on to FinishActivity.
                    intent.setClass(WeChatActivity.this, FinishActivity.class);
                    // Fits in an extra because OrderSuccess is Serializable.
                    intent.putExtra("orderSuccess", orderSuccess);
                    intent.putExtra("OrderNo", order);
                    startActivity(intent);
                    finish();
                } else if (orderSuccess.getState().equals("3")) {
                    // Removing callbacks clears any queued poll; the failure dialog then takes
                    // over the field while the waiting dialog stays shown beneath it.
                    mHandler.removeCallbacks(runnable);
                    showDialog();
                    Toast.makeText(WeChatActivity.this, orderSuccess.getMsg() + "", Toast.LENGTH_SHORT).show();
                }
            }

            // A failed query is sent again, within the same limit as a paying reply.
            @Override
            public void onFailure(Call<OrderSuccess> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                Log.v("orderQuery  onFailure", t.getMessage() + "");
                if (i <= 1000) {
                    mHandler.post(runnable);
                }
            }
        });
    }

    /**
     * Failure dialog; its text closes the screen.
     */
    private void showDialog() {
        // Reassigning the field makes later cancel calls act on this dialog instead of the waiting
        // one.
        dialog = new Dialog(WeChatActivity.this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.mydialog2);
        TextView textView = dialog.findViewById(R.id.textView165);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Outside touches do not close it, so the text is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Offsets the window 40 pixels on y from the position its gravity gives.
        lp.x = 0;
        lp.y = 40;
        dialog.onWindowAttributesChanged(lp);
        dialog.show();
    }

    /**
     * Waiting dialog between the scan and the payment result; its text line lets the user leave.
     */
    private void showDialogImage() {
        dialog = new Dialog(WeChatActivity.this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.activity_start_dialog);
        // Outside touches do not close it while the payment is pending.
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = dialog.findViewById(R.id.textView22);
        // Made visible here whatever the layout sets, so the exit line always shows.
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 40;
        dialog.onWindowAttributesChanged(lp);
        dialog.show();
    }
}
