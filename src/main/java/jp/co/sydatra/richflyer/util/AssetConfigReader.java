/*
 * Reads the bundled asset rf-preference.json as text and pulls the string field api_domain_path
 * out of its top-level JSON object. getApiDomainPath chains readPreferenceAsset, readAssetFile and
 * extractJsonValue. A missing asset, a read error, malformed JSON or an absent field each end as
 * an empty string rather than an exception.
 */
package jp.co.sydatra.richflyer.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetConfigReader {
    public static String getApiDomainPath(Context context) {
        String json = readPreferenceAsset(context);
        return extractJsonValue(json, "api_domain_path");
    }

    private static String readAssetFile(String filename, Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        // The asset listing is checked first, so a missing file returns "" without open being
        // tried at all.
        if(assetExists(assetManager, filename)) {
            InputStream is = null;
            try {
                is = assetManager.open(filename);
                // The buffer is sized from available() and filled by a single read, then decoded
                // with the platform default charset.
                int size = is.available();
                byte[] buff = new byte[size];
                is.read(buff);
                is.close();
                return new String(buff);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static String extractJsonValue(String jsonStr, String fieldName) {
        // readAssetFile returns "" when the asset is absent or unreadable, and this check skips
        // parsing in that case instead of letting JSONObject throw.
        if(jsonStr.equals("")){
            return "";
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            String value = "";
            if(json.has(fieldName)){
                value = json.getString(fieldName);
            }
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only the asset root ("") is listed, and contains needs an exact name, so a filename that
     * includes a subfolder path does not match here.
     */
    public static boolean assetExists(AssetManager asset, String filename) {
        List<String> list = null;
        try {
            list = Arrays.asList(asset.list(""));
        } catch (IOException e) {
        }
        return list.contains(filename);
    }

    private static String readPreferenceAsset(Context context) {
        return readAssetFile("rf-preference.json", context);
    }
}
