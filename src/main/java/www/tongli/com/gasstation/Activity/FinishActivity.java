/*
 * Confirmation screen shown after payment. It fills in the amounts from the OrderSuccess passed in
 * the intent, optionally prints a receipt, speaks the amount on each resume, and returns to
 * MainActivity after a 30-second countdown. A background thread posts one message per second to
 * the main-thread handler, which updates textView34 and, on the final message, calls
 * MyAppLocation.destoryAllActivity and opens MainActivity. The Back key and button14 do the same
 * at once and clear isStopThread so the thread's final message is not sent.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.tts.client.SpeechSynthesizer;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.Model.OrderSuccess;
import www.tongli.com.gasstation.Print.MyPrint;
import www.tongli.com.gasstation.R;

public class FinishActivity extends AppCompatActivity implements View.OnClickListener {

    Button button14;
    TextView textView34;
    TextView textView46;
    TextView textView48;
    TextView textView50;
    Intent intent;
    double money;
    OrderSuccess orderSuccess;
    MyPrint myPrint;
    SharedPreferences mySetting;
    /**
     * Comes from the "print" preference and is false when the preference was never stored.
     */
    boolean print;
    String OrderNo = null;
    Thread thread;
    /**
     * Starts true and is set false by the Back key or button14. It is written on the main thread
     * and read on the countdown thread after its loop ends.
     */
    boolean isStopThread = true;

    /**
     * Handler() with no looper binds to the thread that creates it. As a field initializer it runs
     * while the activity is constructed on the main thread, so handleMessage may touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs for every message, including the final what=1 message, whose arg1 is never
            // set, so "0s" appears just before navigating.
            textView34.setText(msg.arg1+"s");
            switch (msg.what){
                case 0:
                    textView34.setText(msg.arg1+"s");
                    break;
                case 1:
                    MyAppLocation.getInstance().destoryAllActivity();
                    startActivity(new Intent(FinishActivity.this,MainActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        MyAppLocation.getInstance().addActivity(this);
        intent = getIntent();
        money = intent.getDoubleExtra("money",0.00);
        orderSuccess = (OrderSuccess) intent.getSerializableExtra("orderSuccess");
        OrderNo = intent.getStringExtra("OrderNo");

        mySetting = getSharedPreferences("mySetting",MODE_PRIVATE);
        print = mySetting.getBoolean("print",false);

        textView50 = findViewById(R.id.textView50);
        button14 = findViewById(R.id.button14);
        textView34 = findViewById(R.id.textView34);
        textView46 = findViewById(R.id.textView46);
        textView48 = findViewById(R.id.textView48);

        button14.setOnClickListener(this);

        // Without the order details from the intent the amounts keep the layout's text.
        if(orderSuccess != null) {
            textView46.setText("￥"+orderSuccess.getAmount());
            textView48.setText("￥"+orderSuccess.getAmount());
            textView50.setText("￥"+orderSuccess.getFreeAmount());
        }

        // A receipt needs both the order number and the details. With printing on and either one
        // missing, a long toast reports that the receipt was not printed.
        if(print){
            if(OrderNo != null && orderSuccess != null) {
                // A MyPrint instance is created only when a receipt is actually printed.
                myPrint = new MyPrint(this);
                myPrint.printReceipt1(OrderNo, orderSuccess);
            }else{
                Toast.makeText(this, "返回订单号或订单详情为空，小票打印失败", Toast.LENGTH_LONG).show();
            }
        }

        // 30秒倒计时，结束后返回首页
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Sends arg1 values 30, 29 … 1 one second apart, so the label counts down from
                // "30s" and the loop ends about 30 seconds after start. The loop keeps running
                // after the user leaves the screen; only the final message is skipped.
                for (int i = 30; i >0 ; i--) {
                    Message message = new Message();
                    message.arg1 = i;
                    message.what = 0;
                    handler.sendMessage(message);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Checked once, after the loop. If Back or button14 already went home, this avoids
                // starting MainActivity a second time.
                if(isStopThread) {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the paid amount is announced again each time the screen
        // comes back to the front; without order details there is no amount to announce.
        if(orderSuccess != null) {
            SpeechSynthesizer.getInstance().speak(getResources().getString(R.string.finish)+orderSuccess.getAmount()+"元");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyAppLocation.getInstance().destoryActivity(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this screen first. The flag is then cleared so the
        // countdown does not navigate again.
        super.onBackPressed();
        isStopThread = false;
        MyAppLocation.getInstance().destoryAllActivity();
        startActivity(new Intent(FinishActivity.this,MainActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button14:
                // Clearing the flag before leaving stops the countdown thread from sending its own
                // navigation message later.
                isStopThread = false;
                MyAppLocation.getInstance().destoryAllActivity();
                startActivity(new Intent(FinishActivity.this,MainActivity.class));
                break;
        }
    }
}
