/*
 * Declares the query call. It posts a JSON body with the Authorization header and returns an
 * unexecuted Call whose reply Gson maps to OrderSuccess.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.OrderSuccess;

public interface Order_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/query")
    Call<OrderSuccess> query(@Header("Authorization") String authorization, @Body RequestBody body);
}
