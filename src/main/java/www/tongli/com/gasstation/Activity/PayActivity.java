/*
 * Runs a payment screen for an amount passed in the launching Intent: it loads the merchant's
 * enabled payment types, shows the amount and store, and starts a pay flow when the customer taps.
 * The WeChat face flow goes from SDK raw data, through a cached or freshly fetched authinfo and
 * the SDK face code, to the backend pay call. The Alipay face flow goes from the device's account
 * parameters, through SDK meta info, backend init and SDK face verify, to the backend pay call.
 * Both flows end in orderQuery, which polls the backend once a second and then either opens
 * FinishActivity or shows the failure dialog. Each step is started inside the previous step's
 * async callback, and the steps share state through fields such as payType, authInfoSuccess, the
 * merchant parameters, OrderNo and the poll counter i.
 */
package www.tongli.com.gasstation.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.Gson;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.Interface.AlipayAccountInfo_Interface;
import www.tongli.com.gasstation.Interface.AlipayFacePayInit_Interface;
import www.tongli.com.gasstation.Interface.AlipayFacePay_Interface;
import www.tongli.com.gasstation.Interface.AuthInfo_Interface;
import www.tongli.com.gasstation.Interface.Order_Interface;
import www.tongli.com.gasstation.Interface.Poster_Interface;
import www.tongli.com.gasstation.Interface.WeChatFacePay_Interface;
import www.tongli.com.gasstation.Model.AlipayAccountInfoSuccess;
import www.tongli.com.gasstation.Model.AlipayFacePayInitRequest;
import www.tongli.com.gasstation.Model.AlipayFacePayInitSuccess;
import www.tongli.com.gasstation.Model.AlipayFacePayRequest;
import www.tongli.com.gasstation.Model.AlipayFacePaySuccess;
import www.tongli.com.gasstation.Model.AuthInfoRequest;
import www.tongli.com.gasstation.Model.AuthInfoSuccess;
import www.tongli.com.gasstation.Model.GetPayTypeSuccess;
import www.tongli.com.gasstation.Model.OrderRequest;
import www.tongli.com.gasstation.Model.OrderSuccess;
import www.tongli.com.gasstation.Model.WeChatFacePayRequest;
import www.tongli.com.gasstation.Model.WeChatFacePaySuccess;
import www.tongli.com.gasstation.R;

public class PayActivity extends AppCompatActivity implements View.OnClickListener {

    //动态令牌
    String token;
    //请求对象
    Gson gson = new Gson();

    /**
     * Payment label read from the Intent extra "type". It is shown under the store name and sent
     * as the type or attach field of both face pay requests.
     */
    String type;
    //语音合成
    SpeechSynthesizer mSpeechSynthesizer;

    /**
     * The launching Intent, kept for later screens. setClass retargets it, so WeChatActivity,
     * HuabeiActivity and FinishActivity each receive the same money and type extras, plus anything
     * added before the start.
     */
    Intent intent;
    ImageView imageView6, imageView7, imageView10, imageView11, imageView12, imageView49;
    TextView textView11, textView14;
    SharedPreferences mySetting;
    SharedPreferences.Editor editor;
    /**
     * Cached WeChat authinfo reply, restored from preferences in onResume or replaced by
     * getAuthInfo. While it is null, getWxpayfaceRawdata must fetch a new one.
     */
    AuthInfoSuccess authInfoSuccess;
    /**
     * Holds the dialog most recently shown by showDialog or showDialogImage. orderQuery dismisses
     * it on a failed order before it shows the failure dialog.
     */
    Dialog dialog;
    Bitmap bitmap;
    Button button13, button15;

    String storeName, storeCode;
    String device;//设备号
    /**
     * Amount in cents as a whole-number string. It is used only as total_fee in the WeChat face
     * code request.
     */
    String money;
    /**
     * Amount in yuan in the form Double.toString gives it, for example "20.0" for 20. It is shown
     * on screen and sent as the amount in both backend pay requests.
     */
    String money1;

    //查询订单次数
    int i = 0;
    // Runs the next order query one second after a paying reply.
    Handler handler = new Handler();
    Toast toast;
    //微信刷脸支付
    String OrderNo, rawdata;
    //静默绑定参数
    String partnerId;
    String appId;
    String deviceNum;

    /**
     * alipayStoreCode and merchantId, like partnerId, appId and deviceNum above, start as null and
     * are set only by a successful getAlipayAccountInfo reply. merchantInfo and the Alipay calls
     * read them after that.
     */
    String alipayStoreCode;
    String merchantId;
    /**
     * Meta info returned by the face SDK in smilePay and passed to the backend init request.
     */
    String metaInfo;
    /**
     * Enabled payment type codes, split from the backend's comma list; for example
     * "FACE_PAY,SCANNER_PAY" gives two entries. It stays null until getPayType receives code "0",
     * and while it is null onClick answers every tap, the back buttons included, with a failure
     * toast.
     */
    String[] payType;

    //刷脸监听器
    private Zoloz zoloz;
    /**
     * 后台接口地址
     */
    private static final String BASE_URL = "https://api.pay-backend.example/";
    //微信刷脸支付
    int wxFace = 0;
    /**
     * zimId and zimInitClientData are set from the backend init reply and passed straight to smile
     * for the face verify step.
     */
    String zimId;
    String zimInitClientData;
    //错误码
    static final String CODE_SUCCESS = "1000";
    /**
     * These codes and CODE_SUCCESS above are compared, ignoring case, with the "code" entry of the
     * face SDK result maps. In smile, any other code gets the generic failure text.
     */
    static final String CODE_EXIT = "1003";
    static final String CODE_TIMEOUT = "1004";
    static final String CODE_OTHER_PAY = "1005";
    static final String TXT_EXIT = "已退出刷脸支付";
    static final String TXT_TIMEOUT = "操作超时";
    static final String TXT_OTHER = "抱歉未支付成功，请重新支付";
    static final String SMILEPAY_TXT_FAIL = "抱歉未支付成功，请重新支付";
    static final String TXT_OTHER_PAY = "已退出刷脸支付";
    /**
     * 此常量不允许更改
     */
    public static final String KEY_INIT_RESP_NAME = "zim.init.resp";

    /**
     * Reads the token, device number and store name from preferences and the amount and type from
     * the Intent, then binds the views. It then starts three independent async jobs: the pay type
     * request, WeChat face SDK init and the poster download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Registered with the app-wide activity list here and removed again in onDestroy.
        MyAppLocation.getInstance().addActivity(this);

        // The preferences file "mySetting" supplies the token, device number, store name, server
        // URL and the cached authinfo with its deadline. The editor is written to only in
        // getAuthInfo.
        mySetting = getSharedPreferences("mySetting", Context.MODE_PRIVATE);
        editor = mySetting.edit();

        // If no token is saved, an empty string is sent. The backend calls read this value either
        // from the field or through a parameter; getPoster is the one request that does not send
        // it.
        token = mySetting.getString("token", "");


        //获取设备号
        device = mySetting.getString("device", "null");

        // If the "money" extra is missing, both amounts fall back to 0: money1 becomes "0.0" and
        // money becomes "0".
        intent = getIntent();
        //money1 为元，money 为换算后的分
        money1 = "" + intent.getDoubleExtra("money", 0);
        // The amount in cents for the WeChat face code request, rounded: 19.99 yuan is 1998.99… in
        // double arithmetic and gives "1999".
        money = "" + Math.round(intent.getDoubleExtra("money", 0) * 100);
        // A missing storeName is shown as the text "null", just as a missing device number above
        // reads as "null".
        storeName = mySetting.getString("storeName", "null");

        // This may be null if the extra is missing; textView11 then shows the text "null" after
        // the store name.
        type = intent.getStringExtra("type");


        imageView6 = findViewById(R.id.imageView6);
        imageView7 = findViewById(R.id.imageView7);
        textView11 = findViewById(R.id.textView11);
        textView14 = findViewById(R.id.textView14);
        imageView49 = findViewById(R.id.imageView49);
        button13 = findViewById(R.id.button13);
        button15 = findViewById(R.id.button15);

        imageView10 = findViewById(R.id.imageView10);
        imageView11 = findViewById(R.id.imageView11);
        imageView12 = findViewById(R.id.imageView12);
        // All seven clickable views share onClick, which dispatches on the view id.
        button13.setOnClickListener(this);
        button15.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        imageView10.setOnClickListener(this);
        imageView11.setOnClickListener(this);
        imageView12.setOnClickListener(this);

        //设置金额
        textView14.setText("￥" + money1);
        //设置企业
        textView11.setText(storeName + "\n" + type);


        // The request is sent before any tap is possible, but the reply is async, so a tap that
        // arrives first still finds payType null.
        getPayType(token);

        /**
         * 获取刷脸实例
         */
        zoloz = Zoloz.getInstance(getApplicationContext());
        // Initializes the WeChat face SDK when the screen is created, before any WeChat face tap
        // can call getWxpayfaceRawdata.
        initPayFace();
        // The poster id is taken from MainActivity's shared instance at index 0. The image fills
        // imageView49 when the download returns.
        getPoster(MainActivity.getInstance().getPosterMiniId(0));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed orderQuery retries so that none runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        MyAppLocation.getInstance().destoryActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //判断是否读取到AuthInfo
        String authInfo = mySetting.getString("authInfo", null);
        // onResume runs after onCreate and on every return to the screen, so an authinfo saved by
        // getAuthInfo is loaded before the next WeChat face tap. Its expiry is checked later
        // against authInfoTime.
        if (authInfo != null) {
            //读取本地保存的AuthInfo
            authInfoSuccess = gson.fromJson(authInfo, AuthInfoSuccess.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each payment button first checks that its type code is in payType; if not, it shows the same
     * "channel not enabled" toast. The two face buttons start flows on this screen, while the scan
     * and Huabei buttons hand the Intent to another activity.
     */
    @Override
    public void onClick(View v) {
        if (payType != null) {

            switch (v.getId()) {
                case R.id.button13://微信刷脸
                    if (Arrays.asList(payType).contains("FACE_PAY")) {
                        // wxFace counts raw data fetches that succeeded. Once two have succeeded,
                        // further taps on this screen instance only show the "do not repeat"
                        // toast.
                        if (wxFace < 2) {
                            getWxpayfaceRawdata();
                        } else {
                            toast = Toast.makeText(this, "请勿频繁操作，若需使用微信支付，请返回上一步重新进入该页面", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(this, "该商户暂未打开此支付通道，请选择其他支付方式,或联系收银员", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                case R.id.button15://支付宝刷脸
                    if (Arrays.asList(payType).contains("ALI_FACE_PAY")) {
                        // Starts the Alipay chain: account parameters, then smilePay, meta info,
                        // backend init, face verify and the backend pay call.
                        getAlipayAccountInfo(token);
                    } else {
                        toast = Toast.makeText(this, "该商户暂未打开此支付通道，请选择其他支付方式,或联系收银员", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                case R.id.imageView6://返回上一页
                    finish();
                    break;
                case R.id.imageView7://返回首页
                    // Closes the tracked activities and opens MainActivity fresh.
                    MyAppLocation.getInstance().destoryAllActivity();
                    startActivity(new Intent(this, MainActivity.class));
                    break;
                case R.id.imageView10:
                    if (Arrays.asList(payType).contains("SCANNER_PAY")) {//微扫----------WeChat
                        // Reuses the launching Intent, so the next screen receives the same money
                        // and type extras.
                        intent.setClass(this, WeChatActivity.class);
                        startActivity(intent);
                    } else {
                        toast = Toast.makeText(this, "该商户暂未打开此支付通道，请选择其他支付方式,或联系收银员", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                case R.id.imageView11:
                    if (Arrays.asList(payType).contains("ALI_SCANNER_PAY")) {//支扫
                        intent.setClass(this, WeChatActivity.class);
                        startActivity(intent);
                    } else {
                        toast = Toast.makeText(this, "该商户暂未打开此支付通道，请选择其他支付方式,或联系收银员", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                case R.id.imageView12:
                    //花呗分期
                    if (Arrays.asList(payType).contains("ALI_SCANNER_PAY_HB")) {//支扫HB
                        intent.setClass(this, HuabeiActivity.class);
                        startActivity(intent);
                    } else {
                        toast = Toast.makeText(this, "该商户暂未打开此支付通道，请选择其他支付方式,或联系收银员", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
            }

        } else {
            //返回错误,不可用状态
            Toast.makeText(this, "获取支付方式失败,请返回上一页重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取商户支持的支付方式（以逗号分隔）
     *
     * @param token
     */
    private void getPayType(String token) {
        // Builds a Retrofit client against the saved "server" URL, or BASE_URL if none is saved;
        // every request in this class builds its client the same way. The reply's comma-separated
        // list becomes payType.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WeChatFacePay_Interface weChatFacePay_interface = retrofit.create(WeChatFacePay_Interface.class);
        Call<GetPayTypeSuccess> call = weChatFacePay_interface.getPayTypr(token);
        call.enqueue(new Callback<GetPayTypeSuccess>() {
            @Override
            public void onResponse(Call<GetPayTypeSuccess> call, Response<GetPayTypeSuccess> response) {
                GetPayTypeSuccess success = response.body();
                if (success == null) {
                    Toast.makeText(PayActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code "0" stores the types. Codes "401" and "500" show the message with the code
                // appended. Any other code leaves payType unchanged and shows nothing.
                switch (success.getCode()) {
                    case "0":
                        payType = success.getPayType().split(",");
                        if (payType == null) {
                            return;
                        }
                        break;
                    case "401":
                    case "500":
                        Toast toast = Toast.makeText(PayActivity.this, success.getMsg() + "\n请联系店员处理" + success.getCode(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                }

            }

            // A network failure shows nothing, which leaves payType null; onClick then reports the
            // failure on the next tap.
            @Override
            public void onFailure(Call<GetPayTypeSuccess> call, Throwable t) {

            }
        });

    }

    private boolean getPayTypeforList(String param) {
        Arrays.asList(payType).contains(param);
        switch (param) {
            case "FACE_PAY"://微信刷脸
                break;
            case "ALI_FACE_PAY"://支付宝刷脸
                break;
            case "NATIVE"://微信扫码
                break;
            case "ALI_NATIVE"://支付宝扫码
                break;
            case "SCANNER_PAY":
                break;
            case "ALI_SCANNER_PAY":
                break;

        }
        return false;
    }


    /**
     * Packs the six merchant parameters into the map passed to the face SDK's getMetaInfo call.
     * Every entry, storeCode included, comes from the getAlipayAccountInfo reply, so all are null
     * until that reply succeeds.
     */
    private Map merchantInfo() {
        Map metaMap = new HashMap();
        metaMap.put("merchantId", merchantId);
        metaMap.put("partnerId", partnerId);
        metaMap.put("appId", appId);
        metaMap.put("deviceNum", deviceNum);
        metaMap.put("storeCode", storeCode);
        metaMap.put("alipayStoreCode", alipayStoreCode);
        return metaMap;
    }


    /**
     * 微信刷脸支付（start）
     */

    /**
     * 初始化WxPayFace
     */
    private void initPayFace() {

        // An empty parameter map is passed to the SDK init.
        Map<String, String> map = new HashMap<String, String>();

        // The callback only logs. A failed init is printed as a stack trace and does not block
        // later WeChat taps.
        WxPayFace.getInstance().initWxpayface(this, map, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    (new RuntimeException("调用返回为空")).printStackTrace();
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                Log.d("WxPayFace", "response info :: "+return_code + " | " + return_msg );
                if (return_code == null || !return_code.equals("SUCCESS")) {
                    (new RuntimeException("调用返回非成功信息: " + return_msg)).printStackTrace();
                    return;
                }
                Log.d("WxPayFace", "调用返回成功");
            }
        });
    }

    /**
     * 获取微信刷脸rawdata参数
     */
    private void getWxpayfaceRawdata() {
        // Asks the SDK for raw data, then chooses where the authinfo comes from. It makes a fresh
        // backend fetch when none is cached or the saved deadline has passed, and otherwise uses
        // the cached reply.
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    (new RuntimeException("调用返回为空")).printStackTrace();
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                // rawdata is stored in the field even when the call fails, but the flow continues
                // only with a SUCCESS code and non-null rawdata.
                rawdata = info.get("rawdata") != null ? info.get("rawdata").toString() : null;
                if (return_code == null || rawdata == null || !return_code.equals("SUCCESS")) {
                    (new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ")).printStackTrace();
                    return;
                }

                // The counter goes up only after success, and that count is what the wxFace < 2
                // check in onClick limits. A missing authInfoTime reads as 1000 ms, which is
                // earlier than any current clock reading, so it counts as expired and forces
                // getAuthInfo.
                wxFace++;
                //判断有没有AuthInfo
                if (authInfoSuccess == null) {
                    getAuthInfo(token, rawdata);
                } else {
                    //检验AuthInfo是否失效
                    if (mySetting.getLong("authInfoTime", 1000) <= System.currentTimeMillis()) {
                        getAuthInfo(token, rawdata);
                    } else {
                        // Reuses the cached fields with the amount in cents, which skips the
                        // backend round trip.
                        doGetFaceCode(authInfoSuccess.getAppid(), authInfoSuccess.getMch_id(), authInfoSuccess.getSub_mch_id(),
                                authInfoSuccess.getStore_id(), authInfoSuccess.getAuthinfo(), money);
                    }
                }
            }
        });
    }


    /**
     * 通过rawdata获取AuthInfo
     *
     * @param rawdata
     */
    private void getAuthInfo(String token, String rawdata) {
        // Sends the raw data to the backend as JSON. On code "0" it caches the whole reply plus a
        // deadline in preferences and then calls doGetFaceCode, so a WeChat tap before that
        // deadline skips this request.
        AuthInfoRequest authInfoRequest = new AuthInfoRequest(rawdata);

        String json = gson.toJson(authInfoRequest);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AuthInfo_Interface authInfo = retrofit.create(AuthInfo_Interface.class);
        Call<AuthInfoSuccess> call = authInfo.query(token, requestBody);
        call.enqueue(new Callback<AuthInfoSuccess>() {
            @Override
            public void onResponse(Call<AuthInfoSuccess> call, Response<AuthInfoSuccess> response) {
                // The field is replaced by whatever body arrives, including null or an error
                // reply. onResume reloads the saved copy from preferences.
                authInfoSuccess = response.body();
                if (authInfoSuccess == null) {
                    Toast.makeText(PayActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (authInfoSuccess.getCode().equals("0")) {
                    String authInfo = gson.toJson(authInfoSuccess);

                    //设置有效期,防止中途失效(6分钟)
                    long time = System.currentTimeMillis() + 1000 * 60 * 6;
                    // The deadline is now plus 360000 ms, and getWxpayfaceRawdata compares it with
                    // the clock on the next tap. apply writes asynchronously, so this call chain
                    // keeps using the in-memory authInfoSuccess.
                    editor.putLong("authInfoTime", time);
                    editor.putString("authInfo", authInfo);
                    // 提交
                    editor.apply();

                    //调起微信刷脸
                    doGetFaceCode(authInfoSuccess.getAppid(), authInfoSuccess.getMch_id(), authInfoSuccess.getSub_mch_id(),
                            authInfoSuccess.getStore_id(), authInfoSuccess.getAuthinfo(), money);
                } else {
                    Toast.makeText(PayActivity.this, "后台请求失败:" + authInfoSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<AuthInfoSuccess> call, Throwable t) {
                Log.d("onFailure", "" + t.getMessage());
            }
        });
    }

    /**
     * 调起微信刷脸 从微信服务器获取支付码
     */
    public boolean doGetFaceCode(String appid, String mch_id, String sub_mch_id, String store_id, String authinfo, String money) {
        // Builds the SDK request with a new order number and the amount in cents, then asks the
        // SDK for a face code. When the return code, face code and openid are all present, it
        // hands them to WeChatFacePay with the amount in yuan. Returning true only means the
        // request was issued; the result arrives in the callback.
        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", appid);
        map.put("mch_id", mch_id);
        map.put("sub_mch_id", sub_mch_id);
        map.put("store_id", store_id);
        // For example, sub_mch_id "42" gives "42_" followed by the millisecond clock. The number
        // is stored in the field because the callback reads it from there, and it later keys both
        // the backend pay call and the order query.
        OrderNo = getOrderNo(sub_mch_id);
        map.put("out_trade_no", OrderNo);
        map.put("authinfo", authinfo);
        map.put("total_fee", money);
        map.put("face_authtype", "FACEPAY");
        map.put("ask_face_permit", "0");
        map.put("ask_ret_page", "0");

        WxPayFace.getInstance().getWxpayfaceCode(map, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    (new RuntimeException("调用返回为空")).printStackTrace();
                    return;
                }

                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                String face_code = info.get("face_code") != null ? info.get("face_code").toString() : null;
                String openid = info.get("openid") != null ? info.get("openid").toString() : null;
                String sub_openid = info.get("sub_openid") != null ? info.get("sub_openid").toString() : null;
                Integer telephoneUsed = info.get("telephone_used") != null ? Integer.parseInt(info.get("telephone_used").toString()) : null;
                Integer underageState = info.get("underage_state") != null ? Integer.parseInt(info.get("underage_state").toString()) : null;

                // The flow continues only with SUCCESS plus a non-null face_code and openid.
                // Otherwise the failure is printed as a stack trace and the flow stops with no
                // toast.
                if (return_code == null || face_code == null || openid == null || !return_code.equals("SUCCESS")) {
                    (new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ")).printStackTrace();
                    return;
                }

                // 请求服务器进行支付
                WeChatFacePay(sub_mch_id, OrderNo, money1, type, face_code, openid, device);
            }
        });
        return true;
    }

    /**
     * 微信刷脸支付
     */
    private void WeChatFacePay(String mchId, String orderNo, String money, String type, String authCode, String wx_openid, String device) {

        // The backend request carries the sub-merchant id, order number, amount in yuan, type, the
        // face code as authCode, the openid and the device number.
        WeChatFacePayRequest request = new WeChatFacePayRequest(mchId, orderNo, money, type, authCode, wx_openid, device);
        String json = gson.toJson(request);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WeChatFacePay_Interface server = retrofit.create(WeChatFacePay_Interface.class);
        Call<WeChatFacePaySuccess> base = server.pay(token, requestBody);
        base.enqueue(new Callback<WeChatFacePaySuccess>() {

            @Override
            public void onResponse(Call<WeChatFacePaySuccess> call, Response<WeChatFacePaySuccess> response) {
                // Checks run in this order: a missing body, code "401", then code "0". Under code
                // "0", state "2" starts the order query and state "3" shows the failure dialog.
                // Any other code shows the failure dialog. A code "0" reply with a state other
                // than "2" or "3" does nothing.
                WeChatFacePaySuccess weChatFacePaySuccess = response.body();
                if (weChatFacePaySuccess == null) {
                    Toast.makeText(PayActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                //后台返回错误
                if (weChatFacePaySuccess.getCode().equals("401")) {
                    Toast toast = Toast.makeText(PayActivity.this, weChatFacePaySuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (weChatFacePaySuccess.getCode().equals("0")) {
                    switch (weChatFacePaySuccess.getState()) {
                        case "2"://刷脸支付成功
                            //刷脸成功直接查询订单
                            i = 0;
                            orderQuery(orderNo, token);
                            break;
                        case "3"://刷脸支付失败
                            //刷脸支付失败展示失败框
                            showDialog();
                            Toast.makeText(PayActivity.this, "" + weChatFacePaySuccess.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    showDialog();
                    Toast.makeText(PayActivity.this, "" + weChatFacePaySuccess.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WeChatFacePaySuccess> call, Throwable t) {
                Log.d("onFailure", "" + t.getMessage());
            }
        });
    }

    /**
     * 微信刷脸支付（end）
     */


    //—————————————————————————————分割线——————————————————————————————————————
    /**
     * 支付宝刷脸部分（start）
     */
    private void smilePay() {
        // Asks the face SDK for meta info built from the merchant parameters. On code "1000" with
        // meta info present, it calls getAlipayFacePayInit with the token and merchantId. A null
        // map stops the flow silently, and other codes are only logged.
        Map metaMap = merchantInfo();
        zoloz.zolozGetMetaInfo(metaMap, new ZolozCallback() {
            @Override
            public void response(Map map) {
                if (map != null) {
                    String code = (String) map.get("code");
                    metaInfo = (String) map.get("metainfo");
                    if (CODE_SUCCESS.equalsIgnoreCase(code) && metaInfo != null) {
                        // 拿到metainfo后初始化，获取zimid和init
                        getAlipayFacePayInit(token, merchantId, metaInfo);

                    } else {
                        Log.v("WxPayFace", SMILEPAY_TXT_FAIL);
                    }
                }
            }
        });
    }

    /**
     * 刷脸
     *
     * @param zimId            初始化获得
     * @param zimInitClientData 初始化获得
     */
    private void smile(String zimId, String zimInitClientData) {

        Map zimInitMap = new HashMap();
        zimInitMap.put(KEY_INIT_RESP_NAME, zimInitClientData);

        // Runs face verification with the zimId from the backend. Success needs code "1000" and an
        // ftoken, which AlipayFacePay then sends to the backend.
        zoloz.zolozVerify(zimId, zimInitMap, new ZolozCallback() {
            @Override
            public void response(Map map) {
                if (map == null) {
                    Toast.makeText(PayActivity.this, SMILEPAY_TXT_FAIL, Toast.LENGTH_SHORT).show();
                    return;
                }

                String code = (String) map.get("code");
                String ftoken = (String) map.get("ftoken");
                String subCode = (String) map.get("subCode");
                String msg = (String) map.get("msg");

                Log.d("WxPayFace", "ftoken is:" + ftoken);

                // The catch covers exceptions thrown while building and sending the request, not
                // failures reported later in its callback.
                if (CODE_SUCCESS.equalsIgnoreCase(code) && ftoken != null) {
                    // 拿到ftoken之后去服务器下单
                    try {
                        AlipayFacePay(token, merchantId, money1, type, ftoken, device);
                    } catch (Exception e) {
                        Toast.makeText(PayActivity.this, SMILEPAY_TXT_FAIL, Toast.LENGTH_SHORT).show();
                    }
                } else if (CODE_EXIT.equalsIgnoreCase(code)) {
                    Toast.makeText(PayActivity.this, TXT_EXIT, Toast.LENGTH_SHORT).show();
                } else if (CODE_TIMEOUT.equalsIgnoreCase(code)) {
                    Toast.makeText(PayActivity.this, TXT_TIMEOUT, Toast.LENGTH_SHORT).show();
                } else if (CODE_OTHER_PAY.equalsIgnoreCase(code)) {
                    Toast.makeText(PayActivity.this, TXT_OTHER_PAY, Toast.LENGTH_SHORT).show();
                } else {
                    // Unknown codes show the generic failure text, with subCode in brackets when
                    // it is present; for example, subCode "X" gives the text followed by "(X)".
                    String msg_fail;
                    if (!TextUtils.isEmpty(subCode)) {
                        msg_fail = SMILEPAY_TXT_FAIL + "(" + subCode + ")";
                    } else {
                        msg_fail = SMILEPAY_TXT_FAIL;
                    }
                    Toast.makeText(PayActivity.this, msg_fail, Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * 初始化设备
     * 获取zimId和zimInitClientData
     *
     * @param merchantId
     * @param metaInfo
     */
    private void getAlipayFacePayInit(String token, String merchantId, String metaInfo) {

        // The backend init call turns merchantId and meta info into zimId and zimInitClientData.
        // These are stored in fields and passed on to smile.
        Gson gson = new Gson();
        AlipayFacePayInitRequest alipayFacePayInitRequest = new AlipayFacePayInitRequest(merchantId, metaInfo);
        String json = gson.toJson(alipayFacePayInitRequest);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AlipayFacePayInit_Interface alipayFacePayInit_interface = retrofit.create(AlipayFacePayInit_Interface.class);
        Call<AlipayFacePayInitSuccess> base = alipayFacePayInit_interface.getAlipayFacePayInit(token, requestBody);
        base.enqueue(new Callback<AlipayFacePayInitSuccess>() {
            @Override
            public void onResponse(Call<AlipayFacePayInitSuccess> call, Response<AlipayFacePayInitSuccess> response) {
                AlipayFacePayInitSuccess alipayFacePayInitSuccess = response.body();
                if (alipayFacePayInitSuccess == null) {
                    Toast.makeText(PayActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only code "0" continues. Other codes, and network failures, show the init
                // failure toast with the reason appended.
                if (alipayFacePayInitSuccess.getCode().equals("0")) {
                    //成功
                    zimId = alipayFacePayInitSuccess.getZimId();
                    zimInitClientData = alipayFacePayInitSuccess.getZimInitClientData();
                    smile(zimId, zimInitClientData);
                } else {
                    //初始化失败
                    Toast.makeText(PayActivity.this, "初始化失败,请重试" + alipayFacePayInitSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AlipayFacePayInitSuccess> call, Throwable t) {
                Toast.makeText(PayActivity.this, "初始化失败,请重试" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 获取设备参数(传入锁定数据)
     */
    private void getAlipayAccountInfo(String token) {
        // Fetches the device's Alipay merchant parameters using the token. Code "401" shows a
        // staff message, code "0" stores the parameters and starts smilePay, and other codes show
        // the failure with the message appended.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AlipayAccountInfo_Interface alipayAccountInfo_interface = retrofit.create(AlipayAccountInfo_Interface.class);
        Call<AlipayAccountInfoSuccess> call = alipayAccountInfo_interface.getAlipayInfo(token);
        call.enqueue(new Callback<AlipayAccountInfoSuccess>() {
            @Override
            public void onResponse(Call<AlipayAccountInfoSuccess> call, Response<AlipayAccountInfoSuccess> response) {
                AlipayAccountInfoSuccess alipayAccountInfoSuccess = response.body();
                if (alipayAccountInfoSuccess == null) {
                    Toast.makeText(PayActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                //后台返回错误
                if (alipayAccountInfoSuccess.getCode().equals("401")) {
                    Toast toast = Toast.makeText(PayActivity.this, alipayAccountInfoSuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                //获取设备参数成功
                if (alipayAccountInfoSuccess.getCode().equals("0")) {
                    // These fields feed merchantInfo and AlipayFacePay, so they must be set before
                    // smilePay is called.
                    merchantId = alipayAccountInfoSuccess.getMerchantId();
                    partnerId = alipayAccountInfoSuccess.getPartnerId();
                    appId = alipayAccountInfoSuccess.getAppId();
                    deviceNum = alipayAccountInfoSuccess.getDeviceNum();
                    storeCode = alipayAccountInfoSuccess.getStoreCode();
                    alipayStoreCode = alipayAccountInfoSuccess.getAlipayStoreCode();

                    smilePay();
                } else {
                    Toast.makeText(PayActivity.this, "获取设备数据失败，请重试" + alipayAccountInfoSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AlipayAccountInfoSuccess> call, Throwable t) {
                Toast.makeText(PayActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * 支付宝下单支付
     *
     * @param token      动态令牌
     * @param merchantId 商户在zoloz开通的merchant_id
     * @param amount     订单金额
     * @param attach     附加数据
     * @param ftoken     刷脸认证得到的ftoken
     * @param device     设备号
     */
    private void AlipayFacePay(String token, String merchantId, String amount, String attach, String ftoken, String device) {

        Gson gson = new Gson();
        // Each pay call gets a new order number from the Alipay merchantId; for example,
        // merchantId "m" gives "m_" followed by the millisecond clock. The callback polls
        // orderQuery with this same local value.
        String orderNo = getOrderNo(merchantId);
        AlipayFacePayRequest alipayFacePayRequest = new AlipayFacePayRequest(merchantId, orderNo, amount, attach, ftoken, device);
        String json = gson.toJson(alipayFacePayRequest);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AlipayFacePay_Interface alipayFacePay_interface = retrofit.create(AlipayFacePay_Interface.class);
        Call<AlipayFacePaySuccess> base = alipayFacePay_interface.AlipayFacePay(token, requestBody);
        base.enqueue(new Callback<AlipayFacePaySuccess>() {
            @Override
            public void onResponse(Call<AlipayFacePaySuccess> call, Response<AlipayFacePaySuccess> response) {

                // Only state "2" counts as success, with no separate code check. Any other state
                // shows the message and the failure dialog.
                AlipayFacePaySuccess alipayFacePaySuccess = response.body();
                if (alipayFacePaySuccess == null) {
                    Toast.makeText(PayActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                //刷脸成功
                if (alipayFacePaySuccess.getState().equals("2")) {
                    // The success image dialog stays up while polling runs. On a failed order,
                    // orderQuery dismisses it before showing the failure dialog.
                    showDialogImage();
                    i = 0;
                    orderQuery(orderNo, token);
                } else {
                    Toast.makeText(PayActivity.this, "" + alipayFacePaySuccess.getMsg(), Toast.LENGTH_SHORT).show();
                    showDialog();
                }

            }

            @Override
            public void onFailure(Call<AlipayFacePaySuccess> call, Throwable t) {

                Log.v("WxPayFace", "" + t.getMessage());
            }
        });

    }


    /**
     * 支付宝刷脸部分（end）
     */




//----------------------------------------分割线--------------------------------------






    /**
     * 查询订单（支付宝和微信成功，失败都在这个页面处理）
     */
    private void orderQuery(String OrderNo, String token) {
        // Posts the order number to the backend and acts on the returned state. State "1"
        // schedules another query one second later, "2" opens FinishActivity with the reply and
        // the number and closes this screen, and "3" replaces any dialog with the failure dialog.
        // Codes "401" and "500" stop polling with a toast. A network failure is only logged, which
        // also ends polling.
        OrderRequest orderRequest = new OrderRequest(OrderNo);
        String json = gson.toJson(orderRequest);

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Order_Interface order_interface = retrofit.create(Order_Interface.class);
        Call<OrderSuccess> call = order_interface.query(token, body);
        call.enqueue(new Callback<OrderSuccess>() {
            @Override
            public void onResponse(Call<OrderSuccess> call, Response<OrderSuccess> response) {

                Log.v("orderQuery  onResponse", "" + response.body());

                OrderSuccess orderSuccess = response.body();
                if (orderSuccess == null) {
                    Toast.makeText(PayActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (orderSuccess.getCode().equals("401")) {
                    Toast toast = Toast.makeText(PayActivity.this, orderSuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                //查询成功,但又返回错误
                if (orderSuccess.getCode().equals("500")) {
                    Toast.makeText(PayActivity.this, "getPosterList" + orderSuccess.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                //查询成功
                switch (orderSuccess.getState()) {
                    // Trace: the first query runs with i at 0. While i is at most 10, each
                    // "paying" reply schedules a retry and adds one to i, so retries go out for i
                    // = 0 through 10. The reply that arrives with i at 11 shows the timeout toast,
                    // which makes twelve queries in total.
                    case "1":
                        //支付中,继续查询
                        if (i <= 10) {
                            //最多重复查询约十次, 每秒一次
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry reuses this call's order number and token
                                    // parameters, not the fields.
                                    orderQuery(OrderNo, token);
                                }
                            }, 1000);
                            // Each payment starts its queries with i at 0.
                            i++;
                        } else {
                            toast = Toast.makeText(PayActivity.this, "订单查询超时,若已支付成功,请联系店员查询", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    case "2":
                        //支付成功
                        intent.setClass(PayActivity.this, FinishActivity.class);
                        // FinishActivity gets the reply object and the order number on top of the
                        // original money and type extras. finish removes this screen, so going
                        // back does not return to it.
                        intent.putExtra("orderSuccess", orderSuccess);
                        intent.putExtra("OrderNo", OrderNo);
                        startActivity(intent);
                        finish();
                        break;
                    case "3":
                        //支付失败
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showDialog();
                        toast = Toast.makeText(PayActivity.this, "" + orderSuccess.getMsg(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<OrderSuccess> call, Throwable t) {
                Log.v("orderQuery  onFailure", t.getMessage() + "");
            }
        });

    }

    /**
     * 生成订单号：商户号+当前时间
     *
     * @return
     */
    private String getOrderNo(String merchantId) {
        // Called once per payment attempt, by doGetFaceCode with sub_mch_id and by AlipayFacePay
        // with merchantId.
        return merchantId + "_" + System.currentTimeMillis();
    }


    /**
     * 支付失败弹窗
     */
    private void showDialog() {

        //自定义背景
        dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        // Each call builds a new dialog and stores it in the field, so only the latest dialog can
        // be dismissed through the field. Tapping textView165 inside it cancels it.
        dialog.setContentView(R.layout.mydialog2);
        TextView textView = dialog.findViewById(R.id.textView165);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        //点击其他任意区域，提示框不消失,默认消失
        dialog.setCanceledOnTouchOutside(false);
        //设置弹框位置
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //xy轴偏移量
        lp.x = 0;
        lp.y = 40;
        // Applies the edited layout parameters, which offset the window 40 pixels vertically from
        // its gravity position.
        dialog.onWindowAttributesChanged(lp);
        dialog.show();

    }


    /**
     * 扣款成功弹窗
     */
    private void showDialogImage() {
        //自定义背景
        dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        // Shows the success image layout with the same window position as showDialog. Nothing in
        // this class closes it except orderQuery, and only on a failed order.
        dialog.setContentView(R.layout.activity_start_dialog);
        //点击其他任意区域，提示框不消失,默认消失
        dialog.setCanceledOnTouchOutside(false);
        //设置弹框位置
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //xy轴偏移量
        lp.x = 0;
        lp.y = 40;
        dialog.onWindowAttributesChanged(lp);
        dialog.show();

    }


    /**
     * 设置底部宣传图
     **/

    private void getPoster(String id) {
        // Downloads the poster as raw bytes, decodes it, closes the body, scales it through
        // MainActivity.scaleBitmap with factor 0.5 and shows it in imageView49. A failure shows a
        // plain toast.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Poster_Interface poster_interface = retrofit.create(Poster_Interface.class);
        Call<ResponseBody> call = poster_interface.getPoster("/pay/poster/look/" + id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    InputStream inputStream = response.body().byteStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    response.body().close();
                    bitmap = MainActivity.getInstance().scaleBitmap(bitmap, 0.5f);
                    imageView49.setImageBitmap(bitmap);
                    // The field is cleared once the view has the bitmap, so the activity keeps no
                    // second reference to it.
                    bitmap = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Toast.makeText(PayActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
