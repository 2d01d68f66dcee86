/*
 * Runs the main screen: a banner carousel of poster bitmaps, a network check, buttons to the
 * diesel, gasoline and settings screens, and device activation against a server over Retrofit.
 * onCreate reads token, device and server from the "mySetting" preferences, builds Retrofit and
 * calls getDeviceState with check false. An activated device goes on to getPosterList, which
 * downloads each poster through getPoster into list_path and rebuilds the banner, then collects
 * mini poster ids through getPosterListMini. A device that is not activated gets a blocking dialog
 * and a broadcast receiver; a scanned code in that broadcast goes to DeviceInit, and a pending
 * payment starts repeated getDeviceState checks with check true. The three dialog builders all
 * share the single dialog field.
 */
package www.tongli.com.gasstation.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import www.tongli.com.gasstation.Interface.Device_Interface;
import www.tongli.com.gasstation.Interface.Poster_Interface;
import www.tongli.com.gasstation.Model.DeviceInitRequest;
import www.tongli.com.gasstation.Model.DeviceInitSuccess;
import www.tongli.com.gasstation.Model.DeviceStateRequest;
import www.tongli.com.gasstation.Model.DeviceStateSuccess;
import www.tongli.com.gasstation.Model.PosterSuccess;
import www.tongli.com.gasstation.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    Banner banner;
    //显示图片
    Bitmap bitmap;
    ImageView imageView50;
    ImageView imageView43;
    ImageView imageView44;

    /**
     * Bitmaps handed to the banner; it starts with one bundled image, is cleared right after the
     * first setBanner, and is set to null in onDestroy, which late getPoster replies check before
     * adding.
     */
    ArrayList<Bitmap> list_path;
    /**
     * The launching intent, reused with setClass to start the fuel screens, so its extras travel
     * along to them.
     */
    Intent intent;

    //弹框
    Dialog dialog;
    Context context;

    // 设置接口
    Retrofit retrofit;
    Gson gson;
    String token;
    String device;
    /**
     * Counts the repeated activation checks; it is never reset, so all polling runs together are
     * limited to 1000 checks.
     */
    int i = 0;
    boolean network = false;

    /**
     * Ids collected by getPosterListMini and read by getPosterMiniId; nothing in this class clears
     * it, so a second reply appends its ids again.
     */
    List<String> posterMiniId = new ArrayList<>();

    /**
     * Created with the activity on the main thread and used to post the next activation check.
     */
    Handler handler = new Handler();


    //接收广播

    BroadcastReceiver receiver;


    //创建保存设置共享的对象
    SharedPreferences mySetting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mainActivity is the instance returned by getInstance.
        context = this;
        //获得上下文
        mainActivity = this;
        dialog = new Dialog(this, R.style.edit_AlertDialog_style);

        intent = this.getIntent();
        Log.v("MainActivity", "onCreate");
        mySetting = getSharedPreferences("mySetting", 0);
        // When nothing is saved, the literal default strings are what get sent to the server as
        // token and device.
        token = mySetting.getString("token", "token==null");
        device = mySetting.getString("device", "null");


        initView();
        //把drawable中图片加载进来
        list_path = new ArrayList<>();
        // One bundled image is converted so the banner has something to show before any poster is
        // downloaded.
        list_path.add(drawableToBitmap(getResources().getDrawable(R.drawable.hb1)));
        setBanner();
        list_path.clear();


        // The server address comes from the "server" preference, with the built-in address as
        // fallback.
        retrofit = new Retrofit.Builder()
                //设置baseUrl地址
                .baseUrl(mySetting.getString("server", "https://backend.example/"))
                //json转化器
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        gson = new Gson();

        // Must run after retrofit and gson are built, since it uses both; every poster and
        // activation request starts from this first check.
        getDeviceState(token, device, false);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the carousel that onStop paused.
        banner.start();
        // Checked on every return to the foreground, so an offline device always gets the network
        // dialog.
        if (isNetworkConnected(this)) {
            Toast.makeText(context, "网络连接正常", Toast.LENGTH_SHORT).show();
            network = true;
        } else {
            showDialogImage();
            network = false;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes whichever dialog the shared field holds; the network dialog is rebuilt in
        // onResume if still offline, the activation dialog is not.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling list_path here is what makes getPoster drop replies that arrive after
        // destruction.
        banner = null;
        mySetting = null;
        list_path.clear();
        list_path = null;
        bitmap = null;
        System.gc();
    }

    //初始化视图
    private void initView() {
        banner = findViewById(R.id.banner1);

        imageView50 = findViewById(R.id.imageView50);
        imageView43 = findViewById(R.id.imageView43);
        imageView44 = findViewById(R.id.imageView44);


        imageView50.setOnClickListener(this);
        imageView43.setOnClickListener(this);
        imageView44.setOnClickListener(this);
    }

    //设置轮播图
    private void setBanner() {
        //设置banner样式
        banner.setBannerStyle(5);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置轮播效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置图片集合
        banner.setImages(list_path);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    //自定义图片加载器
    private class MyLoader extends ImageLoader {
        /**
         * path is an entry of list_path, a Bitmap, which Glide loads straight into the banner's
         * ImageView.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            Glide.with(context).asBitmap().load(path).into(imageView);
        }
    }


    //检测网络是否正常
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network both give false; otherwise the active network's
        // availability decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    //drawable转化为bitmap格式
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        // Uses the drawable's intrinsic size and picks ARGB_8888 when it is not opaque, else
        // RGB_565, which takes half the bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    //按键监听
    @Override
    public void onClick(View v) {
        // Every click is blocked while offline and brings up the network dialog instead.
        if (!isNetworkConnected(this)) {
            showDialogImage();
            network = false;
        } else {
            switch (v.getId()) {
                case R.id.imageView43:
                    intent.setClass(this, DieselActivity.class);
                    startActivity(intent);
                    break;
                case R.id.imageView44:
                    intent.setClass(this, GasolineActivity.class);
                    startActivity(intent);
                    break;
                case R.id.imageView50:
                    // The settings screen sits behind the password dialog.
                    showSettingDialog();
                    break;
            }
        }

    }

    //获取海报列表
    private void getPosterList(final String token) {
        //使用retrofit自动生成代理类
        Poster_Interface poster_interface = retrofit.create(Poster_Interface.class);
        //对发送请求进行封装
        Call<PosterSuccess> call = poster_interface.getPosterList(token);
        //异步请求
        call.enqueue(new Callback<PosterSuccess>() {
            @Override
            public void onResponse(Call<PosterSuccess> call, Response<PosterSuccess> response) {
                PosterSuccess posterSuccess = response.body();
                if (posterSuccess == null) {
                    Toast.makeText(MainActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (posterSuccess.getCode().equals("500") || posterSuccess.getCode().equals("401")) {
                    Toast.makeText(MainActivity.this, "getPosterListMini" + posterSuccess.getMsg() + posterSuccess.getCode(), Toast.LENGTH_SHORT).show();
                } else if (posterSuccess.getCode().equals("0")) {
                    if (posterSuccess.getType().equals("Poster")) {
                        for (PosterSuccess.PosterBean posterBean : posterSuccess.getPoster()) {

                            // The id is turned into a string because getPoster builds a URL path
                            // from it.
                            getPoster("" + posterBean.getId());

                        }
                        // The mini list is requested only after all poster downloads are queued
                        // and only for type "Poster".
                        getPosterListMini(token);
                    } else {
                        //是视频List
                        Toast.makeText(MainActivity.this, "暂不支持视频海报", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<PosterSuccess> call, Throwable t) {

            }
        });
    }

    /**
     * Appends every id of a "PosterMini" reply with code "0" to posterMiniId; other replies add
     * nothing.
     */
    private void getPosterListMini(String token) {
        Poster_Interface poster_interface = retrofit.create(Poster_Interface.class);
        Call<PosterSuccess> call = poster_interface.getPosterListMini(token);
        //异步请求
        call.enqueue(new Callback<PosterSuccess>() {
            @Override
            public void onResponse(Call<PosterSuccess> call, Response<PosterSuccess> response) {
                PosterSuccess posterSuccess = response.body();
                if (posterSuccess == null) {
                    Toast.makeText(MainActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (posterSuccess.getCode().equals("500") || posterSuccess.getCode().equals("401")) {
                    Toast.makeText(MainActivity.this, "getPosterListMini" + posterSuccess.getMsg() + posterSuccess.getCode(), Toast.LENGTH_SHORT).show();
                } else if (posterSuccess.getCode().equals("0")) {
                    if (posterSuccess.getType().equals("PosterMini")) {
                        for (PosterSuccess.PosterBean posterBean : posterSuccess.getPoster()) {
                            posterMiniId.add(posterBean.getId());

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PosterSuccess> call, Throwable t) {
            }
        });
    }

    private void getPoster(String id) {
        Poster_Interface poster_interface = retrofit.create(Poster_Interface.class);
        // The path is built from the id, e.g. id 7 becomes "/pay/poster/look/7".
        Call<ResponseBody> call = poster_interface.getPoster("/pay/poster/look/" + id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply after onDestroy, or one without an image, leaves the banner as it is.
                if (list_path == null || response.body() == null) {
                    return;
                }
                // The body stream is decoded and then closed so the connection is released.
                bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.body().close();
                // Scales by 0.4 on both axes, e.g. 1000x500 becomes 400x200, to keep the banner
                // bitmaps small.
                bitmap = scaleBitmap(bitmap, 0.4f);
                list_path.add(bitmap);
                // The banner is rebuilt after each arrival, so posters appear one by one in reply
                // order.
                setBanner();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(MainActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });

    }


    //检查设备的激活状态
    private void getDeviceState(final String token, final String device, final boolean check) {
        // check false is the startup check; check true is a repeat check after a pending payment
        // or the dialog button, and both send the device id as JSON with the token.
        DeviceStateRequest deviceStateRequest = new DeviceStateRequest(device);
        final String json = gson.toJson(deviceStateRequest);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Device_Interface device_interface = retrofit.create(Device_Interface.class);
        Call<DeviceStateSuccess> call = device_interface.deviceState(token, requestBody);
        call.enqueue(new Callback<DeviceStateSuccess>() {
            @Override
            public void onResponse(Call<DeviceStateSuccess> call, Response<DeviceStateSuccess> response) {
                DeviceStateSuccess deviceStateSuccess = response.body();
                if (deviceStateSuccess.getCode().equals("500") || deviceStateSuccess.getCode().equals("401")) {
                    Toast.makeText(MainActivity.this, "getPosterListMini" + deviceStateSuccess.getMsg() + deviceStateSuccess.getCode(), Toast.LENGTH_SHORT).show();
                } else {
                    // Repeat check: an activated state closes the dialog, removes the receiver and
                    // loads posters; otherwise it checks again.
                    if (check) {
                        //第二次
                        if (deviceStateSuccess.getDeviceState().equals("1")) {
                            //已经激活
                            dialog.dismiss();
                            //注销广播
                            unregisterReceiver(receiver);
                            //激活成功，获取海报，小程序
                            getPosterList(token);
                            Toast.makeText(MainActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
                        } else {
                            //再次确认
                            if (i < 1000) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getDeviceState(token, device, true);
                                        i++;
                                    }
                                });
                            } else {
                                Toast.makeText(MainActivity.this, "激活超时，请重启应用激活", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {

                        //第一次
                        if (deviceStateSuccess.getDeviceState().equals("1")) {
                            getPosterList(token);
                            Toast.makeText(MainActivity.this, "已经激活", Toast.LENGTH_SHORT).show();

                        } else {
                            // Startup check on a device that is not activated: the blocking dialog
                            // is shown and a receiver waits for a scanned code.
                            showDialog("该设备暂未激活，请打开微信付款码对准扫码口扫码激活\n若扫码后无反应，请检查设备无障碍服务是否开启");
                            receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    //接收意图传来的二维码
                                    String code = intent.getStringExtra("code");
                                    // The "code" extra from the broadcast goes straight to the
                                    // activation request.
                                    DeviceInit(token, device, code);
                                }
                            };
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.text.www.lunbo.Service.ScanService");
                            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this
                            // app.
                            ContextCompat.registerReceiver(MainActivity.this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<DeviceStateSuccess> call, Throwable t) {
            }
        });


    }

    //激活设备
    private void DeviceInit(final String token, final String device, final String code) {
        // Sends the device id and the scanned code as JSON; the reply decides whether to finish or
        // to start polling.
        DeviceInitRequest deviceInitRequest = new DeviceInitRequest(device, code);
        String json = gson.toJson(deviceInitRequest);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Device_Interface device_interface = retrofit.create(Device_Interface.class);
        Call<DeviceInitSuccess> call = device_interface.deviceInit(token, requestBody);
        call.enqueue(new Callback<DeviceInitSuccess>() {
            @Override
            public void onResponse(Call<DeviceInitSuccess> call, Response<DeviceInitSuccess> response) {
                DeviceInitSuccess deviceInitSuccess = response.body();
                if (deviceInitSuccess == null) {
                    Toast.makeText(MainActivity.this, "返回对象为空，请重试", Toast.LENGTH_SHORT).show();
                } else if (deviceInitSuccess.getCode().equals("500") || deviceInitSuccess.getCode().equals("401")) {
                    Toast.makeText(MainActivity.this, "getPosterListMini" + deviceInitSuccess.getMsg() + deviceInitSuccess.getCode(), Toast.LENGTH_SHORT).show();
                } else {
                    // An activated reply closes the activation dialog and removes the receiver.
                    if (deviceInitSuccess.getDeviceState() != null && deviceInitSuccess.getDeviceState().equals("1")) {
                        //激活成功
                        dialog.dismiss();
                        //注销广播
                        unregisterReceiver(receiver);

                    } else {
                        // Only this exact payment-pending message starts the repeat checks; any
                        // other message leaves the dialog waiting for another scan.
                        if (deviceInitSuccess.getMsg().equals("支付中，激活状态将在稍后更新")) {
                            //支付中，去检查设备状态
                            getDeviceState(token, device, true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DeviceInitSuccess> call, Throwable t) {
                Log.v("DeviceInit", "" + t.getMessage());
            }
        });
    }

    //激活设备的Dialog
    private void showDialog(String s) {
        // Fills the shared dialog with the activation layout; since it cannot be cancelled, it
        // closes only on activation or through onPause, and textView35 starts a manual repeat
        // check.
        dialog.setContentView(R.layout.mydialog3);
        TextView textView23 = (TextView) dialog.findViewById(R.id.textView23);
        TextView textView35 = (TextView) dialog.findViewById(R.id.textView35);
        textView23.setText(s);
        textView35.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDeviceState(token, device, true);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//获得窗口参数
        //设置对话框的位置
        params.x = 0;
        // Offsets the dialog 40 pixels on the y axis.
        params.y = 40;
        dialog.onWindowAttributesChanged(params); //设置窗口参数
        dialog.show();
    }

    //网络未连接Dialog
    private void showDialogImage() {
        // Replaces the shared dialog with a new one, so later activation or settings dialogs use
        // this instance.
        dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.start_dialog);
        TextView tv_ok = dialog.findViewById(R.id.textView36);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only once a network is back; posters are then loaded if none
                // have arrived yet.
                if (isNetworkConnected(context)) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        Toast.makeText(context, "网络连接成功", Toast.LENGTH_SHORT).show();
                        if (list_path.isEmpty()
                                ) {
                            getPosterList(token);
                        }
                    }
                } else {
                    Toast.makeText(context, "网络尚未连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//获得窗口参数
        //设置对话框的位置
        params.x = 0;
        params.y = 40;
        dialog.onWindowAttributesChanged(params); //设置窗口参数
        dialog.show();
    }

    //进入"设置"需要的密码Dialog
    private void showSettingDialog() {
        // Cancel just closes; confirm compares the entered text with a fixed string and opens
        // SettingActivity only on a match, closing the dialog either way.
        dialog.setContentView(R.layout.setting_dialog);
        final EditText editText4 = dialog.findViewById(R.id.editText4);
        Button button2 = dialog.findViewById(R.id.button2);
        Button button3 = dialog.findViewById(R.id.button3);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText4.getText().toString().equals("<SETTINGS_PASSWORD>")) {
                    dialog.dismiss();
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                } else {
                    dialog.dismiss();
                    Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//获得窗口参数
        //设置对话框的位置
        params.x = 0;
        params.y = 40;
        dialog.onWindowAttributesChanged(params); //设置窗口参数
        dialog.show();
    }

    //设置图片的大小
    public Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Returns "-1" when no mini ids were received; otherwise i must be below the list size.
     */
    public String getPosterMiniId(int i) {
        if (posterMiniId.size() != 0)
            return posterMiniId.get(i);
        else
            return "-1";

    }

    //单例模式，获得当前上下文
    static MainActivity mainActivity;

    /**
     * Returns the instance stored in onCreate; a new one is built here only if none was stored.
     */
    public static synchronized MainActivity getInstance() {
        if (null == mainActivity) {
            mainActivity = new MainActivity();
        }
        return mainActivity;
    }


}
