/*
 * Holds the two string fields that Gson serializes under their field names into the JSON body for
 * the face-pay initialization call.
 */
package www.tongli.com.gasstation.Model;

public class AlipayFacePayInitRequest {
    private String subMchId;
    private String zimmetainfo;

    /**
     * Both values are stored as given. Gson's default settings leave any null field out of the
     * JSON.
     */
    public AlipayFacePayInitRequest(String subMchId, String zimmetainfo) {
        this.subMchId = subMchId;
        this.zimmetainfo = zimmetainfo;
    }

    public String getSubMchId() {
        return subMchId;
    }

    public void setSubMchId(String subMchId) {
        this.subMchId = subMchId;
    }

    public String getZimmetainfo() {
        return zimmetainfo;
    }

    public void setZimmetainfo(String zimmetainfo) {
        this.zimmetainfo = zimmetainfo;
    }
}
