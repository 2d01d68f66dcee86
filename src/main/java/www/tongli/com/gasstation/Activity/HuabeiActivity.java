/*
 * Takes a payment split over 3, 6 or 12 periods for an amount passed in by intent. It starts
 * ScanService and, while the screen is resumed, listens for its broadcast of a scanned code. Each
 * scan reads the chosen period count, shows a waiting dialog and sends a QR pay request. A code
 * "0" reply stores the order number and starts polling: the runnable sends one order query, and
 * each query reporting state "1" or failing posts the runnable again. Polling ends when state "2"
 * opens FinishActivity, when state "3" or more than 1000 runs show the failure dialog, or on any
 * other reply. The list shows the per-period amount and fee for each period count.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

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
import www.tongli.com.gasstation.Model.ServiceCharge;
import www.tongli.com.gasstation.R;
import www.tongli.com.gasstation.Service.ScanService;

public class HuabeiActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView2;
    RecyclerView.LayoutManager layoutManager;
    ImageView imageView6,imageView7;
    RadioGroup radioGroup;
    TextView textView21;
    /**
     * Keeps the last choice made; when no listed radio button is checked, getNum leaves the
     * default "3".
     */
    String num = "3";
    String token;
    /**
     * Read from the "money" extra, 0 when the extra is missing.
     */
    double money;
    Intent intent;
    SharedPreferences mySetting;
    SpeechSynthesizer mSpeechSynthesizer;
    /**
     * order is set only by a code "0" pay reply and is what every order query sends.
     */
    String type,order,device;
    private Handler mHandler;
    private Runnable runnable;
    /**
     * Counts runs of the polling runnable; it is only incremented, so the 1000-run limit spans
     * every scan made while this screen lives.
     */
    int i = 0;
    /**
     * Holds whichever dialog was created last, since showDialog and showDialogImage both replace
     * it; cancel and dismiss act on that one.
     */
    Dialog dialog;
    BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huabei);
        MyAppLocation.getInstance().addActivity(this);
        startService(new Intent(HuabeiActivity.this, ScanService.class));
        recyclerView2 = findViewById(R.id.recyclerView2);
        radioGroup = findViewById(R.id.radioGroup);
        textView21 = findViewById(R.id.textView21);
        imageView6 = findViewById(R.id.imageView6);
        imageView7 = findViewById(R.id.imageView7);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        mySetting = getSharedPreferences("mySetting", MODE_PRIVATE);
        // Unlike the summary screen, missing keys give an empty token and the text "null" as
        // device.
        token = mySetting.getString("token", "");
        device = mySetting.getString("device", "null");
        intent = getIntent();
        money = intent.getDoubleExtra("money", 0);
        type = intent.getStringExtra("type");
        // The double is concatenated as is, so an amount of 100 shows as "￥100.0".
        textView21.setText("￥" + money);

        mHandler = new Handler();
        // Each run sends one query; the next run is posted only from that query's callback, so at
        // most one query is in flight. On the 1001st run the query is still sent, i becomes 1001
        // and the failure dialog opens, and the callbacks then stop reposting.
        runnable = new Runnable() {
            @Override
            public void run() {
                orderQuery(order, token);
                i++;
                if (i > 1000) {
                    mHandler.removeCallbacks(runnable);
                    showDialog();
                }
            }
        };
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager);
        // The per-period rows are computed once from the amount; they do not change while the
        // screen is open.
        recyclerView2.setAdapter(new MyAdapter(ServiceCharge(money)));


    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume and unregistered in onPause, so scans are
        // handled only while the screen is in front.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent1) {
                // The period choice is read at scan time, so whatever is selected when the code
                // arrives is sent.
                getNum();
                String code = intent1.getStringExtra("code");
                // The waiting dialog goes up before the request so a pay error or failure can
                // cancel it and show the failure dialog instead.
                showDialogImage();
                QRCodePay(money, type, code, num, token);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.text.www.lunbo.Service.ScanService");
        // Registered as not exported, so only broadcasts from this app with the listed action
        // reach it.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending run so no new order query starts after the screen is gone.
        mHandler.removeCallbacks(runnable);
        MyAppLocation.getInstance().destoryActivity(this);
    }

    /**
     * Maps the checked radio button to the period count sent with the payment: radioButton5 to
     * "3", radioButton6 to "6", radioButton7 to "12".
     */
    private void getNum() {
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radioButton5:
                num = "3";
                break;
            case R.id.radioButton6:
                num = "6";
                break;
            case R.id.radioButton7:
                num = "12";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView6:
                finish();
                break;
            case R.id.imageView7:
                // Closes the tracked activities and opens MainActivity instead of going back one
                // step.
                MyAppLocation.getInstance().destoryAllActivity();
                startActivity(new Intent(HuabeiActivity.this, MainActivity.class));
                break;
        }
    }

    private void QRCodePay(double money, String type, String code, String num, String token) {
        // The amount is sent as Java's text for the double, e.g. 100 becomes "100.0", with the
        // chosen period count and the stored device.
        QRPayRequest qrPayRequest = new QRPayRequest(money + "", type, code, num,device);
        String json = new Gson().toJson(qrPayRequest);
        okhttp3.RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        // A client is built per request from the current server preference.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(mySetting.getString("server", "https://api.example/")).addConverterFactory(GsonConverterFactory.create()).build();
        QRcodePay_Interface quest = retrofit.create(QRcodePay_Interface.class);
        quest.pay(token, requestBody).enqueue(new Callback<QRPaySuccess>() {
            @Override
            public void onResponse(Call<QRPaySuccess> call, Response<QRPaySuccess> response) {
                // Replies that come after the user left the screen are dropped.
                if (isFinishing()) {
                    return;
                }
                Log.v("QRPay   onResponse", "" + response.body());
                QRPaySuccess qrPaySuccess = response.body();
                if (qrPaySuccess == null) {
                    Toast.makeText(HuabeiActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (qrPaySuccess.getCode().equals("401")) {
                    // A 401 only shows a centred toast; the waiting dialog stays and no polling
                    // starts.
                    Toast toast = Toast.makeText(HuabeiActivity.this, qrPaySuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (qrPaySuccess.getCode().equals("0")) {
                    // The order number is stored before polling starts, and the waiting dialog
                    // stays up while the queries run.
                    order = response.body().getOrder();
                    mHandler.post(runnable);

                } else {
                    // Any other code replaces the waiting dialog with the failure dialog and shows
                    // the server message.
                    dialog.cancel();
                    showDialog();
                    Toast.makeText(HuabeiActivity.this, qrPaySuccess.getMsg() + "", Toast.LENGTH_SHORT).show();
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
                if (orderSuccess == null) {
                    Toast.makeText(HuabeiActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (orderSuccess.getCode().equals("401")) {
                    Toast toast = Toast.makeText(HuabeiActivity.this, orderSuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (orderSuccess.getCode().equals("500")) {
                    Toast.makeText(HuabeiActivity.this, "getPosterList" + orderSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (orderSuccess.getState().equals("1")) {
                    // Past 1000 queries the run has already opened the failure dialog.
                    if (i <= 1000) {
                        mHandler.post(runnable);
                    }
                } else if (orderSuccess.getState().equals("2")) {
                    // Paid: polling stops, the waiting dialog closes and the incoming intent is
                    // reused, so its money and type extras reach FinishActivity with the order
                    // reply and number.
                    mHandler.removeCallbacks(runnable);
                    dialog.dismiss();
                    intent.setClass(HuabeiActivity.this, FinishActivity.class);
                    intent.putExtra("orderSuccess", orderSuccess);
                    intent.putExtra("OrderNo", order);
                    startActivity(intent);
                    finish();
                } else if (orderSuccess.getState().equals("3")) {
                    // Failed: polling stops and the failure dialog shows with the server message;
                    // any state not listed here posts nothing, so polling ends too.
                    mHandler.removeCallbacks(runnable);
                    showDialog();
                    Toast.makeText(HuabeiActivity.this, orderSuccess.getMsg() + "", Toast.LENGTH_SHORT).show();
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
     * One row per period count, built by ServiceCharge in the order 3, 6, 12.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<ServiceCharge> list;

        public MyAdapter(List<ServiceCharge> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HuabeiActivity.this).inflate(R.layout.recycler_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Both values are already two-decimal strings, so they are shown without further
            // formatting.
            holder.textView25.setText("每期" + list.get(position).getMoney() + "元");
            holder.textView26.setText("(含手续费" + list.get(position).getCharge() + "元)");
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView25, textView26;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView25 = itemView.findViewById(R.id.textView25);
            textView26 = itemView.findViewById(R.id.textView26);
        }
    }

    /**
     * Failure dialog whose textView165 closes this screen; it replaces dialog, and its window is
     * offset 0 on x and 40 pixels on y.
     */
    private void showDialog() {
        dialog = new Dialog(HuabeiActivity.this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.mydialog2);
        TextView textView = dialog.findViewById(R.id.textView165);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Touching outside does not close it, so the user leaves through the text in the dialog.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 40;
        dialog.onWindowAttributesChanged(lp);
        dialog.show();

    }

    /**
     * Waiting dialog shown while a payment is pending; textView22 is made visible so the user can
     * leave the screen from it.
     */
    private void showDialogImage() {
        dialog = new Dialog(HuabeiActivity.this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.activity_start_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = dialog.findViewById(R.id.textView22);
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


    /******************************************** 计算 **********************************/
    private List<ServiceCharge> ServiceCharge(double money) {
        List<ServiceCharge> list = new ArrayList<>();
        int[] N = new int[]{3, 6, 12};

        for (int i = 0; i < N.length; i++) {
            double scharge;
            ServiceCharge serviceCharge = new ServiceCharge();
            switch (N[i]) {
                case 3:
                    scharge = 0.023 * money / 3;
                    serviceCharge.setCharge(String.format("%.2f", scharge));
                    serviceCharge.setMoney(String.format("%.2f", scharge + money / 3));
                    break;
                case 6:
                    scharge = 0.045 * money / 6;
                    serviceCharge.setCharge(String.format("%.2f", scharge));
                    serviceCharge.setMoney(String.format("%.2f", scharge + money / 6));
                    break;
                case 12:
                    scharge = 0.075 * money / 12;
                    serviceCharge.setCharge(String.format("%.2f", scharge));
                    serviceCharge.setMoney(String.format("%.2f", scharge + money / 12));
                    break;

            }
            list.add(serviceCharge);
        }
        return list;
    }
}
