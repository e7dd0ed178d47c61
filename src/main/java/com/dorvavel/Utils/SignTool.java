package com.dorvavel.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signature of the key platform's request envelope.
 *
 * Protocol choice, shared by the app and the stand-in server: drop the entry "sign", sort the
 * other entries by key (String order), join them as key=value with "&" (a null value counts as
 * ""), append "&key=" + secretKey, and take MD5 of that text in UTF-8 as 32 upper-case hex
 * characters. The map holds transationid, timestamp, randomstr, appId, phone and body, where body
 * is the plain JSON text before AES.
 * Example: {appId=a, body={"x":1}, phone=1} with secret s signs "appId=a&body={"x":1}&phone=1&key=s".
 */
public class SignTool {

    public static String generateSign(Map<String, Object> data, String secretKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(data).entrySet()) {
            if ("sign".equals(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
        }
        sb.append("key=").append(secretKey == null ? "" : secretKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return TEACrypto.byte2HexStr(md5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
