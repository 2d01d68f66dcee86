package www.tongli.com.gasstation.Model;

/**
 * One settings row: an icon resource, a title and an optional note (null when not given). Not
 * sent as JSON.
 */
public class Setting {
    private int icon;
    private String title;
    private String ps;

    public Setting(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Setting(int icon, String title, String ps) {
        this.icon = icon;
        this.title = title;
        this.ps = ps;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPs() {
        return ps;
    }
}
