/*
 * Each instance serializes the object it is given into a UTF-8 JSON RequestBody. It also builds a
 * Retrofit client with a Gson converter on the shared base URL. Both are kept in package-private
 * fields, so callers take the body and the client from the same instance.
 */
package www.tongli.com.gasstation.Interface;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyRetrofit {

    private static String URL = "https://pay-server.example/";

    Gson gson;
    String jsonString;
    RequestBody body;
    Retrofit retrofit;

    public MyRetrofit(Object obj){

        gson = new Gson();
        jsonString = gson.toJson(obj);
        body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonString);

        retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


}
