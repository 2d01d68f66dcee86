/*
 * Lets the user key in a payment amount on an on-screen keypad and hands it on for payment. A
 * three-column grid of digit keys appends to the shared money buffer. Each key's handler rejects a
 * second decimal point, a third decimal digit, a seventh character and a leading zero. The delete
 * button trims the buffer's last character, and the label is refreshed after every change. The pay
 * button parses the buffer, accepts only amounts above 0 and at most 5000, and starts PayActivity
 * with the amount as the "money" extra. The activity registers with MyAppLocation on creation and
 * is removed from it on destroy.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.R;

public class MoneyActivity extends AppCompatActivity implements View.OnClickListener{
    ImageView imageView6;
    ImageView imageView7;
    ImageView pay;
    ImageView delete;
    Intent intent;
    Toast toast;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView MoneyText;
    /**
     * Amount typed so far, exactly as entered. The keypad handlers and the delete button edit it,
     * and each edit is copied to MoneyText.
     */
    private StringBuffer money = new StringBuffer();
    SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Key labels in grid order. With three columns the eleven entries fill three full rows and
     * leave "." and "0" on the last row.
     */
    String []list={"1","2","3","4","5","6","7","8","9",".","0"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        // Registers with MyAppLocation, which the home button later uses to close every registered
        // screen at once.
        MyAppLocation.getInstance().addActivity(this);
        // Kept so the pay step can reuse this Intent, which carries over whatever extras launched
        // this screen.
        intent = getIntent();
        pay = findViewById(R.id.imageView8);
        MoneyText = findViewById(R.id.textView10);
        delete = findViewById(R.id.imageView40);
        imageView6 = findViewById(R.id.imageView6);
        imageView7 = findViewById(R.id.imageView7);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        delete.setOnClickListener(this);
        pay.setOnClickListener(this);
        // Three columns turn the flat list of keys into a keypad grid.
        layoutManager = new GridLayoutManager(this,3);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        MyAdapter myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        // Adding both a horizontal and a vertical divider draws lines between the keys in both
        // directions.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so a destroyed screen is taken out of the
        // MyAppLocation registry.
        MyAppLocation.getInstance().destoryActivity(this);
    }

    class MyAdapter extends RecyclerView.Adapter<MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(MoneyActivity.this);
            View item = inflater.inflate(R.layout.recycler_item,parent,false);
            return new MyViewHolder(item);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.textView.setText(list[position]);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order, and the decimal rules apply only once the buffer
                    // already holds a point.
                    if(money.indexOf(".")!=-1){
                        //已经有一个.
                        if(list[position]==".") {
                            toast = Toast.makeText(MoneyActivity.this,"只能输入一个小数点",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            return;
                        }
                        // Allows at most two digits after the point. With "12.3", indexOf is 2 and
                        // length 4 is not above 4, so the digit is added. With "12.34", length 5
                        // is above 4, so input stops.
                        if(money.length()>(money.indexOf(".")+2)){
                            toast = Toast.makeText(MoneyActivity.this,"最多只能输入到小数点后两位",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            return;
                        }

                    }
                    // Caps the entry at six characters, such as "1234.5". Because this check runs
                    // after the decimal checks, their messages take priority.
                    if(money.length()>=6){
                        toast = Toast.makeText(MoneyActivity.this,"输入的金额过大",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return;
                    }
                    // Only a leading zero is blocked here, so a leading "." is still accepted and
                    // gives values such as ".5".
                    if(money.length()==0 && list[position] == "0"){
                        toast = Toast.makeText(MoneyActivity.this,"第一个数字不能是0",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return;
                    }
                    // The key is appended only after every check has passed, and the whole buffer
                    // is then shown again.
                    money.append(list[position]);
                    MoneyText.setText(money);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.length;
        }
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView8:
                // Pay button: the amount is validated step by step before any screen change.
                if(money.length() == 0){
                    toast = Toast.makeText(MoneyActivity.this,"请输入金额",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    return;
                }
                // A lone "." cannot be parsed as a number, so it is rejected before parseDouble.
                // Entries such as ".5" parse to 0.5 and "5." parses to 5.0.
                if(money.toString().equals(".")){
                    toast = Toast.makeText(MoneyActivity.this,"请输入正确金额",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    return;
                }
                double m = Double.parseDouble(money.toString());
                // Catches entries such as ".00", which parse to zero. A leading zero can't be
                // typed, but a leading point can.
                if(m<=0){
                    toast = Toast.makeText(MoneyActivity.this,"请输入正确金额",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    return;
                }
                // Six characters allow values up to 999999, so the 5000 limit is applied here. For
                // example, "5000.1" can be typed but is rejected at this step.
                if(m>5000){
                    toast = Toast.makeText(MoneyActivity.this,"支付金额最大不能超过5000元",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    return;
                }
                // Reuses the launching Intent, so its existing extras reach PayActivity together
                // with the parsed amount.
                intent.setClass(this,PayActivity.class);
                intent.putExtra("money",m);
                startActivity(intent);
                break;
            case R.id.imageView6:
                finish();
                break;
            case R.id.imageView7:
                // Home button: asks MyAppLocation to close all registered screens, then opens
                // MainActivity.
                MyAppLocation.getInstance().destoryAllActivity();
                startActivity(new Intent(this,MainActivity.class));
                break;
            case R.id.imageView40:
                if(money == null){
                    money = new StringBuffer() ;
                }
                // Nothing to delete on an empty buffer. Without this check, deleteCharAt(-1) would
                // be reached.
                if(money.length() == 0){
                    return;
                }
                money.deleteCharAt(money.length()-1);
                MoneyText.setText(money);
        }

    }

}
