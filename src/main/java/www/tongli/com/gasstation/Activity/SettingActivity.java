/*
 * Builds the settings screen as two vertical lists of Setting rows (icon, title, note), both drawn
 * by one adapter class. init fills list1 with five entries and list2 with three, reading the app's
 * version name for the last row, and it must run before the adapters are created. A tap on a row's
 * imageView23 is routed by comparing the adapter's list size with list1 and list2, then by
 * position. Depending on the row, it opens the handover, bill detail or print settings screen, or
 * starts a Bugly upgrade check; the remaining rows do nothing. Either header image returns to
 * MainActivity and closes this screen.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.Model.Setting;
import www.tongli.com.gasstation.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imageView6;
    ImageView imageView7;
    RecyclerView recyclerView3;
    RecyclerView recyclerView4;
    RecyclerView.LayoutManager layoutManager1;
    RecyclerView.LayoutManager layoutManager2;
    /**
     * Rows for recyclerView3 and recyclerView4. Their sizes, five and three, are also how the
     * click handler tells which list a row belongs to.
     */
    List<Setting> list1 = new ArrayList<>();
    List<Setting> list2 = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MyAppLocation.getInstance().addActivity(this);
        imageView6 = findViewById(R.id.imageView6);
        imageView7 = findViewById(R.id.imageView7);
        recyclerView3 = findViewById(R.id.recyclerView3);
        recyclerView4 = findViewById(R.id.recyclerView4);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        layoutManager1 = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        layoutManager2 = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        // Fills both lists before the adapters are built, so the first layout already shows every
        // row.
        init();
        recyclerView3.setAdapter(new MyAdapter(list1,R.layout.setting_item));
        recyclerView4.setAdapter(new MyAdapter(list2,R.layout.setting_item));
        recyclerView3.setLayoutManager(layoutManager1);
        recyclerView4.setLayoutManager(layoutManager2);
    }

    public void init(){
        list1.add(new Setting(R.drawable.cash,"收银模式","暂未开放"));
        list1.add(new Setting(R.drawable.invest,"流水记录","暂未开放"));
        list1.add(new Setting(R.drawable.balance,"结算统计","暂未开放"));
        // Rows built with the two-argument constructor carry no note text.
        list1.add(new Setting(R.drawable.turn,"交班统计"));
        list1.add(new Setting(R.drawable.manage,"经营报表"));

        // Stays empty if the package lookup fails, which leaves the version row with a blank note.
        String pName = "";
        try {
            PackageManager pManager = getPackageManager();
            PackageInfo pinfo = pManager.getPackageInfo(getPackageName(),0);
            pName = pinfo.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        list2.add(new Setting(R.drawable.print,"打印设置"));
        list2.add(new Setting(R.drawable.set,"刷脸设置","暂未开放"));
        list2.add(new Setting(R.drawable.version,"当前版本",pName+""));
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView22;
        ImageView imageView23;
        TextView textView54;
        TextView textView55;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageView22 = itemView.findViewById(R.id.imageView22);
            imageView23 = itemView.findViewById(R.id.imageView23);
            textView54 = itemView.findViewById(R.id.textView54);
            textView55 = itemView.findViewById(R.id.textView55);
        }
    }
    /**
     * One adapter class serves both lists; each instance holds its own list and the layout to
     * inflate for its rows.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder>{
        List<Setting> list;
        int layoutResource;
        public MyAdapter(List<Setting> list, int layoutResource) {
            this.list = list;
            this.layoutResource = layoutResource;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SettingActivity.this).inflate(layoutResource, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            Setting setting = list.get(position);
            holder.imageView22.setImageResource(setting.getIcon());
            holder.textView54.setText(setting.getTitle());
            holder.textView55.setText(setting.getPs());
            holder.imageView23.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists are told apart only by size, so list1 and list2 must keep different
                    // lengths; if they were equal, list2's taps would take the list1 branch.
                    if(list.size() == list1.size()){
                        // Positions 0 to 2 of list1 have no action; 3 opens HandoverActivity and 4
                        // opens BillDetailActivity.
                        switch (position){
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                startActivity(new Intent(SettingActivity.this,HandoverActivity.class));
                                break;
                            case 4:
                                startActivity(new Intent(SettingActivity.this,BillDetailActivity.class));
                                break;
                        }
                    }else if(list.size() == list2.size()){
                        switch (position){
                            case 0:
                                startActivity(new Intent(SettingActivity.this,PrintSetActivity.class));
                                break;
                            case 1:
                                break;
                            case 2:
                                // The version row, at position 2, asks Bugly's Beta module to
                                // check for an app upgrade.
                                Beta.checkUpgrade(true,false);
                                break;
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so the destroyed screen leaves the MyAppLocation
        // registry.
        MyAppLocation.getInstance().destoryActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both header images fall through to the same action. MainActivity is started first,
            // and then this screen is finished so it doesn't stay on the back stack.
            case R.id.imageView7:
            case R.id.imageView6:
                startActivity(new Intent(this,MainActivity.class));
                finish();
        }
    }
}
