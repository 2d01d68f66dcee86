/*
 * Gson fills code, msg, type and the poster array by name, one PosterBean per element; each bean
 * keeps only the id, since no other field is declared and Gson skips unknown keys.
 */
package www.tongli.com.gasstation.Model;

import java.util.List;

/**
 * Reply of /app/api/getPoster and /app/api/getPosterMini; type tells the two lists apart.
 */
public class PosterSuccess {
    private String code;
    private String msg;
    private String type;
    private List<PosterBean> poster;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    public List<PosterBean> getPoster() {
        return poster;
    }

    public static class PosterBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
