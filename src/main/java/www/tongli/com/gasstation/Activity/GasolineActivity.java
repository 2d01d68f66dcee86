/*
 * Shows a two-column grid of buttons for the goods in the first group of the goods list, plus a
 * poster image, and forwards the chosen item name to MoneyActivity. onCreate reads the server
 * address and token from the "mySetting" preferences, builds one Retrofit instance and fires two
 * independent asynchronous requests. The poster callback fills imageView4 and the goods callback
 * installs the adapter on recyclerView7. Tapping imageView38 or imageView42 calls
 * MyAppLocation.destoryAllActivity and opens MainActivity.
 */
package www.tongli.com.gasstation.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import www.tongli.com.gasstation.Application.MyAppLocation;
import www.tongli.com.gasstation.Interface.GoodsList_Interface;
import www.tongli.com.gasstation.Interface.Poster_Interface;
import www.tongli.com.gasstation.Model.GoodsListSuccess;
import www.tongli.com.gasstation.R;

public class GasolineActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView imageView4;
    ImageView imageView38;
    ImageView imageView42;
    RecyclerView recyclerView7;
    RecyclerView.LayoutManager layoutManager;
    Bitmap bitmap;
    SpeechSynthesizer mSpeechSynthesizer;
    SharedPreferences mySetting;
    String storeName;
    SharedPreferences.Editor editor;
    /**
     * The launch intent, kept so item buttons can retarget it to MoneyActivity and pass along
     * whatever extras it arrived with, plus "type".
     */
    Intent intent;
    MyAdapter myAdapter;
    String token;
    Retrofit retrofit;
    List<GoodsListSuccess.GoodListBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasoline);
        MyAppLocation.getInstance().addActivity(this);
        intent = getIntent();
        mySetting = getSharedPreferences("mySetting", MODE_PRIVATE);
        editor = mySetting.edit();
        // storeName defaults to the text "null", while token defaults to a real null; only the
        // token is checked before requesting goods.
        storeName = mySetting.getString("storeName","null");
        token = mySetting.getString("token", null);
        recyclerView7 = findViewById(R.id.recyclerView7);
        // Grid with 2 spans, so goods appear two per row.
        layoutManager = new GridLayoutManager(this,2);
        recyclerView7.setLayoutManager(layoutManager);

        imageView4 = findViewById(R.id.imageView4);
        imageView38 = findViewById(R.id.imageView38);
        imageView42 = findViewById(R.id.imageView42);
        imageView38.setOnClickListener(this);
        imageView42.setOnClickListener(this);

        // The "server" preference overrides the built-in base URL. Retrofit rejects a base URL
        // that does not end with "/".
        retrofit = new Retrofit.Builder()
                .baseUrl(mySetting.getString("server", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The poster is requested even without a token. MainActivity.getInstance() must be
        // non-null both now and when the poster arrives, since its scaleBitmap helper is called
        // then.
        getPoster(MainActivity.getInstance().getPosterMiniId(0));
        // A missing token skips the goods request entirely, leaving an empty grid and a retry
        // toast.
        if (token != null) {
            getGoodsList(token);
        } else {
            Toast.makeText(GasolineActivity.this, "获取数据失败,请返回重试", Toast.LENGTH_SHORT).show();
        }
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
        // Matches the addActivity call in onCreate.
        MyAppLocation.getInstance().destoryActivity(this);
    }

    @Override
    public void onClick(View v) {
        intent.setClass(this, MoneyActivity.class);
        switch (v.getId()) {
            case R.id.imageView38:
            case R.id.imageView42:
                // Both images return to MainActivity after MyAppLocation.destoryAllActivity has
                // run.
                MyAppLocation.getInstance().destoryAllActivity();
                startActivity(new Intent(GasolineActivity.this, MainActivity.class));
                break;
        }
    }

    /**
     * 获取图片资源
     */
    private void getPoster(String token) {
        // The argument is the poster id from getPosterMiniId(0), joined onto the path, so an id of
        // 7 requests "/pay/poster/look/7".
        Poster_Interface poster_interface = retrofit.create(Poster_Interface.class);
        Call<ResponseBody> call = poster_interface.getPoster("/pay/poster/look/"+token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit delivers a null body for non-2xx statuses, in which case the layout's
                // image is left in place.
                if(response.body() != null){
                    // Decoding reads the stream fully before the body is closed; reversing these
                    // steps would leave nothing to decode.
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    response.body().close();
                    // Scaled by 0.5 through MainActivity's helper. The field is nulled afterwards
                    // so only the ImageView refers to the displayed bitmap from here.
                    bitmap = MainActivity.getInstance().scaleBitmap(bitmap, 0.5f);
                    imageView4.setImageBitmap(bitmap);
                    bitmap = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion errors show a plain "onFailure" toast and leave the image
                // unchanged.
                Toast.makeText(GasolineActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取商品列表
     */
    private void getGoodsList(String token){
        GoodsList_Interface goodsList_interface = retrofit.create(GoodsList_Interface.class);
        Call<GoodsListSuccess> call = goodsList_interface.getGoodsList(token);
        call.enqueue(new Callback<GoodsListSuccess>() {
            @Override
            public void onResponse(Call<GoodsListSuccess> call, Response<GoodsListSuccess> response) {
                GoodsListSuccess goodsListSuccess = response.body();
                // An empty or non-2xx response is ignored without any message. The result codes
                // below come from the server's JSON body.
                if(goodsListSuccess == null){
                    return;
                }
                // Code 401 shows the server message centred, with a line telling the user to
                // contact staff, and no adapter is set.
                if(goodsListSuccess.getCode() == 401){
                    Toast toast = Toast.makeText(GasolineActivity.this,
                            goodsListSuccess.getMsg() + "\n请联系店员处理", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if(goodsListSuccess.getCode() == 0) {
                    // Code 0 means success. The adapter is given the whole list but only reads its
                    // first group.
                    list = goodsListSuccess.getGoodList();
                    myAdapter = new MyAdapter(list);
                    recyclerView7.setAdapter(myAdapter);
                }else{
                    Toast.makeText(GasolineActivity.this, "getGoodsList"+goodsListSuccess.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GoodsListSuccess> call, Throwable t) {
                // Concatenating with "" turns a null message into the text "null".
                Toast.makeText(GasolineActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Displays the goods of the group at index 0 only. For example, a list of 2 groups shows the
     * goods of the first group, and an empty list leaves goodListBean null so the grid has 0
     * items.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder>{
        GoodsListSuccess.GoodListBean goodListBean;
        public MyAdapter(List<GoodsListSuccess.GoodListBean> goodListBeans){
            // Calls size() without a null check, so the list passed in must not be null.
            if(goodListBeans.size()>=1){
                goodListBean = goodListBeans.get(0);
            }
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(GasolineActivity.this).inflate(R.layout.button,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            if(goodListBean == null){
                return;
            }
            // position stays between 0 and getItemCount()-1, which is the size of this same goods
            // list.
            GoodsListSuccess.GoodListBean.GoodsBean goodsBean = goodListBean.getGoods().get(position);
            holder.button.setText(goodsBean.getName());
            // A fresh listener is set on each bind and captures the current goodsBean, so recycled
            // buttons forward the name they now show.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // putExtra overwrites "type" on the shared intent, so repeated taps send only
                    // the last item name.
                    intent.setClass(GasolineActivity.this, MoneyActivity.class);
                    intent.putExtra("type",goodsBean.getName());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            if(goodListBean != null) {
                return goodListBean.getGoods().size();
            }else{
                return 0;
            }
        }
    }

    /**
     * Wraps the single Button from R.layout.button used for every grid cell.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        Button button;
        public MyViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }
}
