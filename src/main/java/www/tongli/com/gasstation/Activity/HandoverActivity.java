/*
 * Shows the cashier's shift summary and ends the shift. onCreate reads the token, device and print
 * flag from the "mySetting" preferences and builds one Retrofit client on the stored server URL.
 * It then requests the bill summary. A code "0" reply fills the header text and the
 * per-payment-type list and is kept in success. Tapping button11 sends the end-shift call: on code
 * "0" it first prints the kept summary if printing is on. On both "0" and "401" it clears the
 * stored login, closes the tracked activities and opens the login screen, while the back image
 * only finishes this screen.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.Interface.Clock_Interface;
import www.tongli.com.gasstation.Interface.EmployeeAccountBill_Interface;
import www.tongli.com.gasstation.Model.ClockSuccess;
import www.tongli.com.gasstation.Model.EmployeeAccountBillRequest;
import www.tongli.com.gasstation.Model.EmployeeAccountBillSuccess;
import www.tongli.com.gasstation.Print.MyPrint;
import www.tongli.com.gasstation.R;
import www.tongli.com.gasstation.Service.TimeFormat;

public class HandoverActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView5;
    RecyclerView.LayoutManager linearLayoutManager;
    TextView textView74, textView77;
    Button button11;
    ImageView imageView6;
    /**
     * Built once in onCreate and shared by both requests, so a server URL changed in preferences
     * is used only the next time this screen is created.
     */
    Retrofit retrofit;
    /**
     * Read once in onCreate and null when the key is missing; both requests pass it on as read.
     */
    String token;
    SharedPreferences.Editor editor;
    SharedPreferences mySetting;
    TimeFormat format;
    String device;
    MyPrint myPrint;
    /**
     * Holds the last bill response that loaded (code "0"). The end-shift call reads it, so the
     * printed slip matches what is on screen.
     */
    EmployeeAccountBillSuccess success;
    /**
     * Read once from the "print1" preference and false when unset, so no slip prints unless the
     * setting was saved as true.
     */
    boolean print1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handover);
        // Registers with the app-wide activity list so destoryAllActivity can close this screen
        // when the session ends; onDestroy removes it again.
        MyAppLocation.getInstance().addActivity(this);
        format = new TimeFormat();
        myPrint = new MyPrint(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView5 = findViewById(R.id.recyclerView5);
        recyclerView5.setLayoutManager(linearLayoutManager);
        textView74 = findViewById(R.id.textView74);
        textView77 = findViewById(R.id.textView77);
        button11 = findViewById(R.id.button11);
        imageView6 = findViewById(R.id.imageView6);
        imageView6.setOnClickListener(this);
        button11.setOnClickListener(this);
        mySetting = getSharedPreferences("mySetting", MODE_PRIVATE);
        editor = mySetting.edit();
        token = mySetting.getString("token", null);
        device = mySetting.getString("device", null);
        print1 = mySetting.getBoolean("print1", false);
        retrofit = new Retrofit.Builder().baseUrl(mySetting.getString("server", "https://api.example/")).addConverterFactory(GsonConverterFactory.create()).build();
        // The summary request starts at once; until its reply arrives success is null, so ending
        // the shift before then prints nothing.
        employeeAccountBill(token, device);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyAppLocation.getInstance().destoryActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button11:
                // Uses the token and device captured in onCreate, not fresh values from
                // preferences.
                restClock(token, device);
                break;
            case R.id.imageView6:
                finish();
                break;
        }
    }

    private void restClock(String token, String device) {
        // The end-shift request reuses the bill request model, so its body carries only the
        // device.
        EmployeeAccountBillRequest restClock = new EmployeeAccountBillRequest(device);
        String json = new Gson().toJson(restClock);
        Clock_Interface quest = retrofit.create(Clock_Interface.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        quest.restClock(token, requestBody).enqueue(new Callback<ClockSuccess>() {
            @Override
            public void onResponse(Call<ClockSuccess> call, Response<ClockSuccess> response) {
                ClockSuccess clockSuccess = response.body();
                if (clockSuccess == null) {
                    Toast.makeText(HandoverActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (clockSuccess.getCode().equals("401")) {
                    Toast.makeText(HandoverActivity.this, clockSuccess.getMsg() + "+++401", Toast.LENGTH_SHORT).show();
                    // token, authInfo and authInfoTime are removed together and applied before the
                    // restart, so the login screen opens with no saved session.
                    editor.remove("token");
                    editor.remove("authInfo");
                    editor.remove("authInfoTime");
                    editor.apply();
                    // Closing every tracked activity before opening login keeps the back button
                    // from returning to this summary.
                    MyAppLocation.getInstance().destoryAllActivity();
                    startActivity(new Intent(HandoverActivity.this, LoginActivity.class));
                    finish();
                } else if (clockSuccess.getCode().equals("0")) {
                    // Printing happens before the session is cleared; when success is null the
                    // shift still ends, just without a slip.
                    if (print1 && success != null) {
                        myPrint.printEmployeeAccountBill(success);
                    }
                    editor.remove("token");
                    editor.remove("authInfo");
                    editor.remove("authInfoTime");
                    editor.apply();
                    MyAppLocation.getInstance().destoryAllActivity();
                    startActivity(new Intent(HandoverActivity.this, LoginActivity.class));
                    finish();
                } else {
                    // Any other code leaves the session in place so the user can tap again; the
                    // message and code are shown joined.
                    Toast.makeText(HandoverActivity.this, clockSuccess.getMsg() + clockSuccess.getCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ClockSuccess> call, Throwable t) {
                Log.v("onFailure", "" + t.getMessage());
                Toast.makeText(HandoverActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads the summary. Only code "0" fills the header and the list; any other code leaves them
     * empty and shows the server message, and no slip is printed from it.
     */
    private void employeeAccountBill(String token, String device) {
        EmployeeAccountBillRequest employeeAccountBillRequest = new EmployeeAccountBillRequest(device);
        String json = new Gson().toJson(employeeAccountBillRequest);
        EmployeeAccountBill_Interface employeeAccountBill_interface = retrofit.create(EmployeeAccountBill_Interface.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        employeeAccountBill_interface.employeeAccountBill(token, requestBody).enqueue(new Callback<EmployeeAccountBillSuccess>() {
            @Override
            public void onResponse(Call<EmployeeAccountBillSuccess> call, Response<EmployeeAccountBillSuccess> response) {
                // success is assigned before the checks, so a null body also drops any summary
                // kept from an earlier reply.
                success = response.body();
                if (success == null) {
                    Toast.makeText(HandoverActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (success.getCode().equals("0")) {
                    // Expects begin and end times at least ten characters long; only those first
                    // ten characters go to TimeFormat.
                    String beginTime = format.getFormat(success.getBeginTime().substring(0, 10));
                    String endTime = format.getFormat(success.getEndTime().substring(0, 10));
                    // The header lists store, formatted begin and end, cashier, a fixed "current
                    // account" scope and the sub-merchant id as the device number.
                    textView77.setText("门店：" + success.getStoreName()
                            + "\n开始时间：" + beginTime
                            + "\n结束时间：" + endTime
                            + "\n收银员：" + success.getEmployee()
                            + "\n统计方式：当前账号"
                            + "\n设备编号：" + success.getSubMchId());
                    // A new adapter is built from the reply's bill list on every successful load.
                    recyclerView5.setAdapter(new MyAdapter(success.getBill()));
                } else {
                    Toast.makeText(HandoverActivity.this, success.getMsg() + "", Toast.LENGTH_SHORT).show();
                    success = null;
                }
            }

            @Override
            public void onFailure(Call<EmployeeAccountBillSuccess> call, Throwable t) {
                // A network failure only shows the message; success keeps whatever it held, null
                // on the first load.
                Toast.makeText(HandoverActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One row per bill entry: the payment type name resolved through MyPrint.getPayType, then the
     * order count and amount as the server sent them.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<EmployeeAccountBillSuccess.BillBean> list;

        public MyAdapter(List<EmployeeAccountBillSuccess.BillBean> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HandoverActivity.this).inflate(R.layout.bill_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The same MyPrint helper names payment types here and on the printed slip, so screen
            // and paper agree.
            holder.textView167.setText(myPrint.getPayType(list.get(position).getType()));
            holder.textView168.setText(list.get(position).getOrderCount());
            holder.textView169.setText(list.get(position).getAmount());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView167, textView168, textView169;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView167 = itemView.findViewById(R.id.textView167);
            textView168 = itemView.findViewById(R.id.textView168);
            textView169 = itemView.findViewById(R.id.textView169);
        }
    }
}
