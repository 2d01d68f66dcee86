/*
 * Provides the sign-in screen. It reads saved preferences and jumps straight to the main screen
 * when a token is already stored; otherwise it restores the merchant, employee and, if remembered,
 * password fields. Tapping the login button posts those fields plus the stored device id as JSON
 * through Retrofit. A reply code of "0" saves the flags, account and token, fires a clock-in
 * request with that token and opens the main screen. The two check boxes toggle the Rememb and
 * Login flags, which are written to preferences only after a successful login.
 */
package www.tongli.com.gasstation.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.Gson;
import com.tencent.bugly.Bugly;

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
import www.tongli.com.gasstation.Interface.Clock_Interface;
import www.tongli.com.gasstation.Interface.Login_Interface;
import www.tongli.com.gasstation.Model.ClockSuccess;
import www.tongli.com.gasstation.Model.LoginRequest;
import www.tongli.com.gasstation.Model.LoginSuccess;
import www.tongli.com.gasstation.Model.WorkClockRequest;
import www.tongli.com.gasstation.R;

/**
 * 登陆界面活动
 */
public class LoginActivity extends AppCompatActivity implements
        View.OnClickListener {
    TextView textView6;
    Button button;// 登陆
    EditText editText, editText2, editText3;
    ImageView imageView5, imageView9, imageView33;
    CheckBox checkBox, checkBox2;
    /**
     * Mirrors the remember-password box; changed by clicks and persisted under "rememb" only after
     * a successful login.
     */
    private boolean Rememb;// 记住密码
    /**
     * Mirrors the auto-login box and is persisted under "login"; turning it on also forces Rememb
     * on.
     */
    private boolean Login;// 自动登陆
    private boolean isChecked = false;// false输入状态时文本框不显示密码状态
    /**
     * Opened in onCreate under the name "mySetting"; the login callback reuses the same editor, so
     * onCreate must have run before any login.
     */
    SharedPreferences mySetting;// 存放数据
    SharedPreferences.Editor editor;
    /**
     * Built in onCreate from the stored "server" URL; it stays null when onCreate returns early
     * because a token is stored.
     */
    Retrofit retrofit;
    /**
     * Token read at startup; a non-null value sends the user past this screen.
     */
    String token;
    /**
     * Device id read from preferences; it goes into both the login body and the clock-in body.
     */
    String device;
    SpeechSynthesizer mSpeechSynthesizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyAppLocation.getInstance().addActivity(this);// 添加到活动管理器
        textView6 = findViewById(R.id.textView6);
        button = findViewById(R.id.button);
        imageView5 = findViewById(R.id.imageView5);
        imageView9 = findViewById(R.id.imageView9);
        imageView33 = findViewById(R.id.imageView33);
        editText = findViewById(R.id.editText);
        editText2 = findViewById(R.id.editText2);
        editText3 = findViewById(R.id.editText3);
        checkBox = findViewById(R.id.checkBox);
        checkBox2 = findViewById(R.id.checkBox2);

        textView6.setOnClickListener(this);
        button.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        checkBox2.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView9.setOnClickListener(this);
        imageView33.setOnClickListener(this);

        // On a fresh instance the field is always null, so the preferences and editor are created
        // here.
        if (mySetting == null) {
            mySetting = getSharedPreferences("mySetting", Context.MODE_PRIVATE);
            editor = mySetting.edit();
        }
        // In the shown code the redirect depends on the token alone; the saved "login" flag only
        // restores its check box.
        token = mySetting.getString("token",null);// 获得token
        device = mySetting.getString("device","null");// 获得device
        if (token != null) {
            // The activity manager is asked to destroy its registered pages before MainActivity
            // starts, and the return skips building Retrofit and restoring the fields.
            MyAppLocation.getInstance().destoryAllActivity();// 销毁所有页面
            startActivity(new Intent(LoginActivity.this, MainActivity.class));// 自动登陆,跳转到主界面
            return;
        }
        // The base URL comes from the "server" preference, falling back to the default; Retrofit
        // rejects a base URL that does not end with a slash.
        retrofit = new Retrofit.Builder().baseUrl(mySetting.getString("server", "https://api.service.example/")) // 域名替换成自己
                .addConverterFactory(GsonConverterFactory.create()) // 用gson解析数据
                .build();

        // 获得存放的密码和账号
        Rememb = mySetting.getBoolean("rememb", false);
        Login = mySetting.getBoolean("login", false);
        // Merchant and employee are restored whether or not passwords are remembered; the password
        // is restored only when Rememb was saved as true.
        editText.setText(mySetting.getString("merchant", ""));
        editText3.setText(mySetting.getString("employee", ""));
        if (Rememb) {
            checkBox.setChecked(true);
            editText2.setText(mySetting.getString("password", ""));
        }
        if (Login) {
            checkBox2.setChecked(true);

        }
    }



    // 返回静止
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen instead of finishing this activity, so the login screen is
        // not popped off the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 初始化Bugly
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once at creation.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);

    }

    // 从活动管理器中移除
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyAppLocation.getInstance().destoryActivity(this);// 活动管理器注销, 并没有销毁
    }

    // view控件点击监听方法
    @Override
    public void onClick(View v) {
        // All clickable views share this handler; each case matches one view id registered in
        // onCreate.
        switch (v.getId()) {
            case R.id.imageView5:// 点击删除整个editText1内容
                editText.setText("");
                break;
            case R.id.imageView9:// 控制密码是否可以显示
                // isChecked records whether the password is currently shown; each tap flips it and
                // switches the input type to match.
                if (isChecked) {
                    // 隐藏密码
                    editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isChecked = false;
                    // Moves the cursor after the last character, e.g. to position 6 for a
                    // six-character password, so typing continues at the end.
                    editText2.setSelection(editText2.getText().length());// 设置edittext中文本的位置在最后
                } else {
                    // 显示密码
                    editText2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isChecked = true;
                    editText2.setSelection(editText2.getText().length());// 设置edittext中文本的位置在最后
                }
                break;
            case R.id.imageView33:// 点击删除整个editText3内容
                editText3.setText("");
                break;
            case R.id.textView6:// 打开appLication遮罩层
                showMyDialog1();
                break;
            case R.id.button:// 登陆
                // The "" prefixes only build Strings; the device id comes from preferences, not
                // from the form.
                login("" + editText.getText().toString(), "" + editText3.getText().toString(), "" + editText2.getText().toString(), device);// 登陆
                break;
            case R.id.checkBox:// 点击存放符号 密码
                // Clearing remember-password also clears auto-login and unticks its box, because
                // auto-login needs the saved password; ticking it again leaves auto-login off.
                if (Rememb) {
                    Rememb = false;
                    Login = false;
                    checkBox2.setChecked(false);// 自动登陆
                } else {
                    Rememb = true;
                }
                break;
            case R.id.checkBox2:// 自动登陆
                // Ticking auto-login forces remember-password on too; unticking it leaves
                // remember-password as it was.
                if (checkBox2.isChecked()) {// 选中
                    checkBox.setChecked(true);// 选中密码
                    Rememb = true;// 存放密码
                    Login = true;// 自动登陆

                } else {
                    Login = false;// 自动登陆标志
                }
                break;


        }
    }


    /*
    json方式登陆后台
     */
    private void login(final String merchant, final String employee, final String password, final String deviceId) {
        // Sends the credentials as a JSON body; Retrofit delivers the reply on the Android main
        // thread, so the toasts and preference writes below run there.
        Gson gson = new Gson();
        LoginRequest loginRequest = new LoginRequest(merchant, employee, password, deviceId);
        String jsonStr = gson.toJson(loginRequest);// 转换json
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonStr);
        Login_Interface login_interface = retrofit.create(Login_Interface.class);// 获得接口方法
        Call<LoginSuccess> call = login_interface.login(body);
        call.enqueue(new Callback<LoginSuccess>() {// 接口回调方法
            // 请求成功的回调方法
            @Override
            public void onResponse(Call<LoginSuccess> call, Response<LoginSuccess> response) {
                LoginSuccess loginSuccess = response.body();// 获得返回值
                // Retrofit returns a null body for non-2xx HTTP responses or an empty body, so the
                // server code is never read in that case.
                if (loginSuccess == null) {
                    Toast.makeText(LoginActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (loginSuccess.getCode().equals("500")) {// 判断请求是否失败
                    Toast.makeText(LoginActivity.this, "getPosterList" + loginSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (loginSuccess.getCode().equals("0")) {// 判断申请是否成功
                    Log.v("MyAppLocation", "Token received");
                    // Preferences are written only here, so check-box changes made without a
                    // successful login are lost when the screen closes.
                    editor.putBoolean("rememb", Rememb);// 存放记住密码标志
                    editor.putBoolean("login", Login);// 存放自动登陆标志
                    editor.putString("merchant", merchant);// 存放账户
                    editor.putString("employee", employee);// 存放账户
                    // When Rememb is false, any stored password is removed, so the next launch
                    // shows an empty password field.
                    if (Rememb) {
                        editor.putString("password", password);// 存放密码
                    } else {
                        editor.remove("password");// 移除删除密码
                    }
                    String token = loginSuccess.getToken();// 获得登陆后得返回token值
                    editor.putString("token", token);
                    editor.putString("storeName", loginSuccess.getStoreName());// 存放店名
                    // apply() writes to disk asynchronously, but the in-memory preferences already
                    // hold the token when MainActivity starts.
                    editor.apply();// 提交数据
                    // The clock-in request is fired without waiting for it; its toast may appear
                    // after this activity has finished.
                    workClock(token);// 上班打卡
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);// 跳转主页面
                    LoginActivity.this.startActivity(intent);// 跳转主页面

                    // Finishing removes login from the back stack, so back on the main screen does
                    // not return here.
                    LoginActivity.this.finish();// 销毁登陆页面,优化栈空间
                } else {
                    Toast.makeText(LoginActivity.this, "" + loginSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Toast.makeText(LoginActivity.this, ""
                                + t.getMessage(),
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Posts a clock-in body built from the stored device id, passing the login token separately to
     * the interface method; the outcome only produces a toast, and nothing is retried.
     */
    private void workClock(String token) {
        WorkClockRequest workClockRequest = new WorkClockRequest(device);
        Gson gson1 = new Gson();
        String jsonStr2 = gson1.toJson(workClockRequest);// 转换json
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonStr2);
        Clock_Interface clock_interface = retrofit.create(Clock_Interface.class);
        Call<ClockSuccess> statusCall = clock_interface.workClock(token, body2);
        statusCall.enqueue(new Callback<ClockSuccess>() {
            @Override
            public void onResponse(Call<ClockSuccess> call, Response<ClockSuccess> response) {
                ClockSuccess clockSuccess = response.body();
                if (clockSuccess == null) {
                    Toast.makeText(LoginActivity.this, "返回对象为空\n打卡失败,请重试", Toast.LENGTH_SHORT).show();
                } else if (clockSuccess.getCode().equals("0")) {
//                    数据上传成功
                    Toast.makeText(LoginActivity.this, "" + clockSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
//                    数据上传后台失败
                    Toast.makeText(LoginActivity.this, "" + clockSuccess.getMsg() + "\n打卡失败,请重试", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ClockSuccess> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "" + t.getMessage() + "\n打卡失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 展示自定义对话框
    public void showMyDialog() {
        // Shows the mydialog1 layout alone in a title-less dialog, stretched to full width and
        // centred.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.mydialog1, null);
        // 获取自定的图形view
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // 高度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 宽度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 重心
        wl.gravity = Gravity.CENTER;
        dialog.show();
        window.setAttributes(wl);
    }

    // 展示appLicence
    public void showMyDialog1() {
        // Builds the agreement dialog in code: the mydialog1 header view sits above a ListView
        // that holds the clauses, one string per row.
        LinearLayout linearLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        final ListView listView = new ListView(this);
        // Zero fading edge and zero divider height make the rows read as one continuous text.
        listView.setFadingEdgeLength(0);// 除去listview滚动时的边框色
        listView.setDividerHeight(0);// 除去listview条目item之间的分刷号
        List<String> strings = new ArrayList<>();// 存放所有数据
        strings.add("一、合作内容");
        strings.add("    1、乙方为甲方提供刷脸支付设备，制作功能参照下表。");
        strings.add("二、制作周期及验收");
        strings.add("    1、甲方应于本合同签订后3个工作日内，提供所需的材料、图片给乙方；2、乙方在收到甲方提供的完整的材料、图片及甲方按照本合同规定支付的款项后，再为甲方完成支付宝和微信的对接工作；因甲方未按时或完整提供资料、进行验收等导致的工期延误，由甲方自行承担责任。");
        strings.add("三、合同生效及续费");
        strings.add("    1、本合同自甲乙双方签字盖章之日起生效，签订合同之日起3年后终止，双方签字、盖章的合同传真件与原件具同等法律效力。本合同一式两份，甲乙双方各执一份，合同期满双方愿意继续合作的，甲方应按原合同报价支付费用于乙方。如届时支付宝或微信服务标准及服务费用调整的，双方同意按照届时有效的新的服务标准及服务费用签定新合同。");
        strings.add("四、违约责任");
        strings.add("    1、合同一旦签定,按合同签定日期起三日内必须全额付款，如甲方逾期付款，乙方有权要求甲方承担每日合同总额百分之二的违约金，逾期超过30天的，乙方有权解除合同,并要求甲方支付违约金。");
        strings.add("    2、乙方在本合同服务期限内，不向其他任何第三方保证和承诺甲方的支付宝或微信服务窗信息真实性及是否侵犯其他任何第三方合法权利，甲方自行对其支付宝或微信服务窗内提供的内容、产品、服务等承担全部责任；由此对乙方造成损失的，乙方不退还本合同服务费且乙方对甲方保留追偿权。");
        strings.add("    3、甲方非因正当理由如对乙方所提供服务存在不满且未与乙方进行沟通、协商等单方要求解除合同的，视为甲方违约，乙方不退还本合同服务费用，如若乙方在规定时间内，未能完成合同上规定的功能栏目，则甲方可以根据具体未完成的各个功能栏目相对应的费用要求乙方予以退款。");
        strings.add("    4、本合同未尽事宜及争议由双方协商解决。如其在30日内协商不成，任何一方可将其提交乙方所在地的市仲裁委员会仲裁。");
        strings.add("五、双方保密条款");
        strings.add("    1.技术秘密成果的保密：合同订立后，甲乙双方均应共同遵守国家有关版权、专利、商标等知识产权方面的法律规定及部颁的保密规定中的相关条文，相互尊重对方的知识产权，对所知悉的对方的技术秘密和商业秘密共同负有保密责任。未经双方事先书面授权，双方不得以任何方式向任何其他组织或个人泄露、转让、许可使用、交换、赠与或与任何其他组织或个人共同使用或不正当使用。违反本条规定，给双方造成损失的，违约一方应负相关的法律责任。");
        strings.add("    本协议一式两份，甲乙双方各执一份，每份具有同等法律效力。");
        strings.add("    甲方签字盖章前确认其已充分理解甲乙双方的权利和义务，并同意本合同各条款内容。");
        // 数据源
        listView.setAdapter(new ArrayAdapter(this, R.layout.listview_item, R.id.textView, strings));
//        初始化标题
        final View view = LayoutInflater.from(this).inflate(R.layout.mydialog1, null);
        ImageView imageView41 = view.findViewById(R.id.imageView41);
        // Padding is in pixels: 30 on the left, right and bottom, none on top so the header sits
        // flush.
        linearLayout.setPadding(30, 0, 30, 30); //LinearLayout的间距样式
        linearLayout.setOrientation(LinearLayout.VERTICAL);// 设置控件在layout中的显示排列方式。
        linearLayout.addView(view);// 添加组件到layout
        linearLayout.addView(listView);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(linearLayout);
        final AlertDialog alertDialog1 = builder.create();// 创建对话框
        alertDialog1.setCanceledOnTouchOutside(true);// 设置触摸对话框以外取消
        alertDialog1.show();
        // The close listener is attached after show(); it only needs the dialog reference, which
        // exists once create() has run.
        imageView41.setOnClickListener(new View.OnClickListener() {// 设置退出按钮监听器
            @Override
            public void onClick(View arg0) {
                alertDialog1.cancel();// 关闭对话框
            }
        });
    }

}
