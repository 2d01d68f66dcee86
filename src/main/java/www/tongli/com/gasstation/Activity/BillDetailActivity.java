/*
 * Shows a table of bill totals per payment type for a chosen date range. onCreate reads the token,
 * device and server address from the "mySetting" preferences and requests the first range. Each of
 * the four tabs clears the table down to its header row and requests another range from
 * TimeFormat. getBillDetail posts the range as JSON through Retrofit, and a successful reply
 * appends its rows to list, which the activity and MyAdapter share. A reply with code 401 clears
 * the stored login and opens LoginActivity.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import www.tongli.com.gasstation.Interface.BillDetail_Interface;
import www.tongli.com.gasstation.Model.BillDetailRequest;
import www.tongli.com.gasstation.Model.BillDetailSuccess;
import www.tongli.com.gasstation.R;
import www.tongli.com.gasstation.Service.TimeFormat;

public class BillDetailActivity extends AppCompatActivity implements View.OnClickListener {
    MyAdapter adapter;
    ImageView imageView6;
    TextView textView60;
    TextView textView61;
    TextView textView62;
    TextView textView63;
    RecyclerView.LayoutManager linearLayoutManager;
    RecyclerView recyclerView6;
    /**
     * The same object MyAdapter holds; entry 0 is always a header row of column titles, and server
     * rows follow it.
     */
    List<BillDetailSuccess.BillBean> list;
    String token;
    String device;
    SharedPreferences mySetting;
    TimeFormat timeFormat;
    SharedPreferences.Editor editor;
    /** The last range requested. */
    Call<BillDetailSuccess> billCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        mySetting=getSharedPreferences("mySetting",MODE_PRIVATE);
        editor=mySetting.edit();
        token = mySetting.getString("token", null);
        device = mySetting.getString("device", null);
        list = new ArrayList<>();
        // Column titles for type, count, total amount, refund count and refund amount, shown as
        // the first table row.
        list.add(new BillDetailSuccess.BillBean("支付类型", "收款数量", "收款总金额", "退款数量", "退款金额"));
        adapter = new MyAdapter(list);
        imageView6 = findViewById(R.id.imageView6);
        textView60 = findViewById(R.id.textView60);
        textView61 = findViewById(R.id.textView61);
        textView62 = findViewById(R.id.textView62);
        textView63 = findViewById(R.id.textView63);
        textView60.setOnClickListener(this);
        textView61.setOnClickListener(this);
        textView62.setOnClickListener(this);
        textView63.setOnClickListener(this);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        linearLayoutManager = new LinearLayoutManager(BillDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView6 = findViewById(R.id.recyclerView6);
        recyclerView6.setLayoutManager(linearLayoutManager);
        timeFormat = new TimeFormat();
        // The adapter is attached only on the first successful reply, so until then the table,
        // header included, stays empty. The range end is the current time in milliseconds as text.
        getBillDetail(token, timeFormat.getToDay(), System.currentTimeMillis() + "", device);
    }

    private void getBillDetail(String token, String beginTime, String endTime, String device) {
        Gson gson = new Gson();
        // The range and device travel in the JSON body; the token goes as a separate argument to
        // the interface call.
        String json = gson.toJson(new BillDetailRequest(beginTime, endTime, device));
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        // Built on each request; the base URL comes from the "server" preference, falling back to
        // the default when none is stored.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BillDetail_Interface billDetailInterface = retrofit.create(BillDetail_Interface.class);
        // A range picked while the last one is still loading replaces it, so its rows never arrive.
        if (billCall != null) {
            billCall.cancel();
        }
        final Call<BillDetailSuccess> call = billCall = billDetailInterface.getBillDetail(token, body);
        call.enqueue(new Callback<BillDetailSuccess>() {
            @Override
            public void onResponse(Call<BillDetailSuccess> call, Response<BillDetailSuccess> response) {
                // Retrofit on Android delivers these callbacks on the main thread, so views and
                // list are updated directly. body() is null for a non-2xx status or an empty body.
                BillDetailSuccess success = response.body();
                if (success == null) {
                    Toast.makeText(BillDetailActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (success.getCode().equals("401")) {
                    Toast.makeText(BillDetailActivity.this, "" + success.getMsg(), Toast.LENGTH_SHORT).show();
                    editor.remove("token");
                    editor.remove("authInfo");
                    editor.remove("authInfoTime");
                    // apply writes in the background, so the activity stack is closed without
                    // waiting for the disk write.
                    editor.apply();
                    MyAppLocation.getInstance().destoryAllActivity();
                    Intent loginIntent=new Intent(BillDetailActivity.this,LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    return;
                } else if (success.getCode().equals("0")) {
                    // Rows are appended after the header already in list. onClick clears list
                    // and cancels the request still loading, so ranges never mix.
                    for (BillDetailSuccess.BillBean billBean : success.getBill()) {
                        list.add(billBean);
                    }
                    // setList gets the same list object the adapter already holds; setAdapter then
                    // makes the view rebind every row.
                    adapter.setList(list);
                    recyclerView6.setAdapter(adapter);
                } else {
                    // Any other code shows the server's message; "" + turns a null message into
                    // the text null.
                    Toast.makeText(BillDetailActivity.this, "" + success.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure leaves list as it was; a request cancelled for a newer range shows nothing.
            @Override
            public void onFailure(Call<BillDetailSuccess> call, Throwable t) {
                if (!call.isCanceled()) {
                    Toast.makeText(BillDetailActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap within a second of the last accepted one is ignored entirely, leaving tabs, list
        // and request as they were.
        if (Tools.isFastDoubleClick()) {
            return;
        }
        timeFormat = new TimeFormat();
        // All four tabs are reset to the unselected look, then the switch highlights only the
        // tapped one; the outer tabs use rounded drawables and the middle ones plain colors.
        textView60.setBackground(getResources().getDrawable(R.drawable.radius_left_simple));
        textView61.setBackground(getResources().getDrawable(R.color.colorBlue1));
        textView62.setBackground(getResources().getDrawable(R.color.colorBlue1));
        textView63.setBackground(getResources().getDrawable(R.drawable.radius_right_simple));
        list.clear();
        list.add(new BillDetailSuccess.BillBean("支付类型", "收款笔数", "收款总金额", "退款笔数", "退款金额"));
        switch (v.getId()) {
            case R.id.textView60://今天
                textView60.setBackground(getResources().getDrawable(R.drawable.radius_left_deep));
                getBillDetail(token, timeFormat.getToDay(), System.currentTimeMillis() + "", device);
                break;
            case R.id.textView61:
                textView61.setBackground(getResources().getDrawable(R.color.colorBlue));
                getBillDetail(token, timeFormat.getWeek(), System.currentTimeMillis() + "", device);
                break;
            case R.id.textView62:
                textView62.setBackground(getResources().getDrawable(R.color.colorBlue));
                getBillDetail(token, timeFormat.getThisMonth(), System.currentTimeMillis() + "", device);
                break;
            case R.id.textView63:
                textView63.setBackground(getResources().getDrawable(R.drawable.radius_right_deep));
                // The month start used as the third tab's begin becomes the end here, so this
                // range stops where the third tab's begins instead of at the current time.
                String thisMonth = timeFormat.getThisMonth();
                getBillDetail(token, timeFormat.getLastMonth(), thisMonth, device);
                break;
        }
    }

    public static class Tools {
        /**
         * Static, so it is shared by every caller in the process; it starts at 0, so the first tap
         * always passes.
         */
        private static long lastClickTime;

        public static boolean isFastDoubleClick() {
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            // A rejected tap does not move lastClickTime, so the window counts from the last
            // accepted tap. Example: after an accepted tap, one at +900 ms is rejected and one at
            // +1100 ms is accepted.
            if (timeD < 1000) {
                return true;
            }
            lastClickTime = time;
            return false;
        }
    }

    /**
     * Maps a server payment type to a display label padded with trailing spaces. Any type not
     * listed, including the header's first title, yields an empty string, and a null type throws
     * NullPointerException from the switch.
     */
    public String getPayType(String oldType) {
        String type = "";
        switch (oldType) {
            case "合计":
                type = "合计        ";
                break;
            case "FACE_PAY":
                type = "微信刷脸    ";
                break;
            case "ALI_FACE_PAY":
                type = "支付宝刷脸  ";
                break;
            case "SCANNER_PAY":
                type = "微信付款码  ";
                break;
            case "ALI_SCANNER_PAY":
                type = "支付宝付款码";
                break;
            case "NATIVE":
                type = "微信扫码    ";
                break;
            case "ALI_NATIVE":
                type = "支付宝花呗  ";
                break;
        }
        return type;
    }

    /**
     * Holds the same list object as the activity, so it reads whatever rows the activity adds or
     * clears.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<BillDetailSuccess.BillBean> list;

        public void setList(List<BillDetailSuccess.BillBean> list) {
            this.list = list;
        }

        public MyAdapter(List<BillDetailSuccess.BillBean> list) {
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater lf = LayoutInflater.from(BillDetailActivity.this);
            View view = lf.inflate(R.layout.billdetail_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Fills the five columns in the same order as the header titles: type label, order
            // count, amount, refund count, refund amount.
            holder.textView28.setText(getPayType(list.get(position).getType()));
            holder.textView29.setText(list.get(position).getOrderCount());
            holder.textView30.setText(list.get(position).getAmount());
            holder.textView31.setText(list.get(position).getCount_refund());
            holder.textView32.setText(list.get(position).getAmount_refund());
        }

        @Override
        public int getItemCount() {
            // Counts the header row too, so an empty reply still gives one row.
            return list.size();
        }
    }

    /**
     * Looks up the five column views in billdetail_item once, when each row view is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView28;
        TextView textView29;
        TextView textView30;
        TextView textView31;
        TextView textView32;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView28 = itemView.findViewById(R.id.textView28);
            textView29 = itemView.findViewById(R.id.textView29);
            textView30 = itemView.findViewById(R.id.textView30);
            textView31 = itemView.findViewById(R.id.textView31);
            textView32 = itemView.findViewById(R.id.textView32);
        }
    }
}
