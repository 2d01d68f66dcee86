/*
 * Wraps one rawdata string so that Gson emits it under the single JSON key rawdata when it is used
 * as a request body.
 */
package www.tongli.com.gasstation.Model;

public class AuthInfoRequest {
        private String rawdata;

        public AuthInfoRequest(String rawdata){
            this.rawdata = rawdata;
        }

        public String getRawdata() {
            return rawdata;
        }

        public void setRawdata(String rawdata) {
            this.rawdata = rawdata;
        }
}
