/*
 * Shows two on/off printing options and stores them in the private "mySetting" preferences under
 * "print" and "print1". On creation, each radio group is set from its stored value; when nothing
 * is stored, the second button of each group is selected. Each later change writes the matching
 * boolean at once. The back image closes the screen.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import www.tongli.com.gasstation.R;

public class PrintSetActivity extends AppCompatActivity {
    ImageView imageView6;
    RadioGroup radioGroup,radioGroup1;
    SharedPreferences mySetting;
    /**
     * A single editor is kept so both listeners can write through it.
     */
    SharedPreferences.Editor editor;
    boolean print,print1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_set);
        imageView6 = findViewById(R.id.imageView6);
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup1 = findViewById(R.id.radioGroup1);
        mySetting = getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        editor = mySetting.edit();
        print = mySetting.getBoolean("print",false);
        print1 = mySetting.getBoolean("print1",false);
        // The groups are set before their listeners are attached, so this initial selection
        // doesn't write the same value back.
        if(print){
            radioGroup.check(R.id.radioButton1);
        }else{
            radioGroup.check(R.id.radioButton2);
        }
        if(print1){
            radioGroup1.check(R.id.radioButton3);
        }else{
            radioGroup1.check(R.id.radioButton4);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioButton1 stores true and radioButton2 stores false; any other id is ignored.
                switch (checkedId){
                    case R.id.radioButton1:
                        editor.putBoolean("print",true);
                        editor.apply();
                        editor.commit();
                        break;
                    case R.id.radioButton2:
                        editor.putBoolean("print",false);
                        editor.apply();
                        editor.commit();
                        break;
                }
            }
        });
        // Same scheme for the second option: radioButton3 stores "print1" as true and radioButton4
        // stores it as false.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radioButton3:
                        editor.putBoolean("print1",true);
                        editor.apply();
                        editor.commit();
                        break;
                    case R.id.radioButton4:
                        editor.putBoolean("print1",false);
                        editor.apply();
                        editor.commit();
                        break;
                }
            }
        });
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
