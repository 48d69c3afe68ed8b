/*
 * Builds a signed request URL. It merges the caller's key/value pairs with token, timestamp,
 * client origin and version into a key-sorted map. It joins the values in key order as
 * "/"-prefixed segments and takes the lowercase MD5 hex of that string as the signature. paramMap
 * is per-instance state that each call clears and refills, and orderParams reads whatever it last
 * holds.
 */
package android.ixvebex.com.newalltuuapp.common.network;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.util.Log;

import com.blankj.utilcode.util.EncryptUtils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {
    String TAG = "NetWorkUtils";
        /**
         * TreeMap orders keys by natural String order (character code order for ASCII keys), which
         * fixes the order in which values are signed. A repeated key keeps its last value, so the
         * four fixed keys override any caller key with the same name.
         */
        private Map<String, Object> paramMap = new TreeMap<String, Object>();

        public String getSignedUrl(String url, String[] keys, Object[] values, String timestamp, String token) {

            String baseUrl = API.getBaseUrl();
            String versionCode = IxvebexUtils.getVersionNameCode();
            paramMap.clear();
            // Keys and values are paired by index, so values must be at least as long as keys.
            for (int i = 0; i < keys.length; i++) {
                paramMap.put(keys[i], values[i]);
            }
            paramMap.put("token", token);
            paramMap.put("timestamp", timestamp);
            paramMap.put("from", API.CLIENT_FROM_ANDROID);
            paramMap.put("version", versionCode);

            Object[] orderParams = orderParams();
            String params = "";
            for (Object object : orderParams) {
                // Each value gets a leading slash, so values 1 and 2 under keys a and b produce
                // "/1/2" before hashing.
                params += "/" + object;
            }

            String signature = EncryptUtils.encryptMD5ToString(params).toLowerCase();

            return baseUrl + url + "v3-" + timestamp + "-" + token + "-" + versionCode + "-" + signature;
        }

        //利用ascii码排序
        public Object[] orderParams() {
            Object[] objects = new Object[paramMap.size()];
            Set<String> keySet = paramMap.keySet();
            int i = 0;
            String string = "";
            for (String key : keySet) {
                objects[i] = paramMap.get(key);
                // The token value is replaced by "***" in the log string, while the returned array
                // still holds the real token.
                string += key + "：" + ("token".equals(key) ? "***" : objects[i]) + "|||";
                i++;
            }
            Log.d(TAG, "参数大小" + objects.length + "///参数为--->" + string);
            return objects;
        }




}
