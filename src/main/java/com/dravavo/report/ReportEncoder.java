/*
 * Base64-encodes a string, then URL-encodes the result as UTF-8.
 */
package com.dravavo.report;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;

public class ReportEncoder {


    public static String encodeBase64Url(String originData){

        // Empty or null input becomes "{}", which gives "e30=\n" and then "e30%3D%0A".
        originData = TextUtils.isEmpty(originData)?"{}":originData;
        String encoded = null;
        byte[] base64Bytes = Base64.encodeToString(originData.getBytes(),Base64.DEFAULT).getBytes();

        try {
            encoded = URLEncoder.encode(new String(base64Bytes), "UTF-8");
        } catch (Exception ex) {
        }
        return encoded;
    }

}
