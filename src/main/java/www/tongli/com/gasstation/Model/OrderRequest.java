package www.tongli.com.gasstation.Model;

/**
 * Order query body for /app/api/query.
 */
public class OrderRequest {
    private String order;

    public OrderRequest(String order) {
        this.order = order;
    }
}
