package www.tongli.com.gasstation.Model;

/**
 * Body for /app/api/employeeBillDetail; the times are epoch milliseconds as strings.
 */
public class BillDetailRequest {
    private String beginTime;
    private String endTime;
    private String device;

    public BillDetailRequest(String beginTime, String endTime, String device) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.device = device;
    }
}
