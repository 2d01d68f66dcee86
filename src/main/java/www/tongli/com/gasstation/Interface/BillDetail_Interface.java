/*
 * Declares the Retrofit call for bill detail. The caller supplies the Authorization token and a
 * JSON body, and the Call yields BillDetailSuccess once it is executed or enqueued.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.BillDetailSuccess;

public interface BillDetail_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/employeeBillDetail")
    Call<BillDetailSuccess> getBillDetail(@Header("Authorization") String authorization, @Body RequestBody body);
}
