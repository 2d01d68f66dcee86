/*
 * Declares the call that posts an Authorization header and a JSON body to the account-bill path. A
 * Gson converter, like the one MyRetrofit registers, turns the reply into
 * EmployeeAccountBillSuccess.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.EmployeeAccountBillSuccess;

public interface EmployeeAccountBill_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/employeeAccountBill")
    Call<EmployeeAccountBillSuccess> employeeAccountBill(@Header("Authorization") String authorization, @Body RequestBody body);
}
