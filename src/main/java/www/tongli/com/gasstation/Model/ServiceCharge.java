package www.tongli.com.gasstation.Model;

/**
 * One Huabei period row: the amount per period and the fee in it, both already formatted. Not
 * sent as JSON.
 */
public class ServiceCharge {
    private String money;
    private String charge;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
