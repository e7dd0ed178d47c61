package com.dorvavel.Utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.service.BleManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared helpers of the key SDK: request ids, request bodies, HTTP, hex and frame coding.
 *
 * Protocol choices held here (the app, the stand-in server and the stand-in car follow them):
 * - HTTP: every call is a POST of the envelope JSON (Content-Type application/json; charset=utf-8)
 *   {"transationid","timestamp","randomstr","appId","phone","sign","body"}; body = AESUtils of the
 *   plain body JSON with the user's checkCode, sign = SignTool over the plain body. The bodies'
 *   field names are those of the get...Body builders below (e.g. genKey: bindNo, authCode, token).
 * - Frame checksum (getcheckSumOneNew..FourNew): each 8-byte slot's last byte is replaced by
 *   ~(sum of its first 7 bytes) & 0xFF; slot one is the 0801 frame, whose 14 hex header
 *   (SK 4 bytes, SEQ 1, APPID 2) is not part of the slot. Idle slot FFFFFFFFFFFFFFFF -> ...FF06.
 * - Heartbeat/command frames (getSendDateNew): header 14 hex in clear, then the 32 bytes of the
 *   four slots encrypted with XXTEA (TEACrypto) in 16-byte units; key = getTea(K + K) where K =
 *   setting "key" (keyCount + genKey key) minus its first 8 characters, i.e. the 8-byte genKey
 *   key; before any key is stored K = 16 zeros.
 * - One-shot frames 0803/0805/0807 (getSendDate): header 14 hex in clear, then the body encrypted
 *   in 8-byte units with the fixed TEACrypto.u8_key; a remainder shorter than 8 bytes stays clear.
 *   The server's cmd805 is therefore 16 hex characters.
 * - 0807 passcode = getHexPassCode(matchCode) (8 hex, the decimal matchCode as 4 bytes) + sn (4 hex,
 *   from the bind list) + get807Randomstr(2) (2 hex) = 14 hex.
 * - Advertised name of the module while binding: the VIN without its first character, which is
 *   'L' (mainland-China VIN) for every module: a module named "NVGB2A3C1N456789" belongs to VIN
 *   "LNVGB2A3C1N456789". validVin: 17 characters of [A-HJ-NPR-Z0-9].
 * - Manufacturer data (company id 13) is ASCII text, e.g. "3M171V0104".
 */
public class PublicUtils {
    public static String vin = "";
    public static String hostAddress = "";
    public static String mManufacturerSpecificDataValue = "";
    public static String sendMoreData = "";
    public static String transationid = "";
    public static String timestamp = "";
    public static String randomstr = "";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final ExecutorService HTTP = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "dorvavel-http");
        t.setDaemon(true);
        return t;
    });
    private static Handler mainHandler;

    /********************** request ids **********************/

    /** A new transaction id, kept in the field of the same name for the sign map. */
    public static String transationid() {
        String appId = BleManager.mInstance == null ? "" : BleManager.mInstance.getAppid();
        transationid = getTransationid(appId, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), getLiushuihao(8));
        return transationid;
    }

    /** A new timestamp (yyyyMMddHHmmss), kept in the field of the same name for the sign map. */
    public static String timestamp() {
        timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return timestamp;
    }

    /** A new 32-character random string, kept in the field of the same name for the sign map. */
    public static String randomstr() {
        randomstr = getRandomstr(32);
        return randomstr;
    }

    public static String getTransationid(String appId, String time, String serial) {
        return appId + time + serial;
    }

    public static String getRandomstr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    /** length random decimal digits. */
    public static String getRandomInt(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /** Serial number: length random decimal digits. */
    public static String getLiushuihao(int length) {
        return getRandomInt(length);
    }

    /********************** request bodies **********************/

    private static String body(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o.toJSONString();
    }

    public static String getRegisterBody(String phone, String password) {
        return body("phone", phone, "password", password);
    }

    public static String getLoginBody(String phone, String phoneSn) {
        return body("phone", phone, "phoneSn", phoneSn);
    }

    public static String getLoginBody(String phone, String password, String phoneSn, String deviceId) {
        return body("phone", phone, "password", password, "phoneSn", phoneSn, "deviceId", deviceId);
    }

    public static String getLoginBodyNew(String phone, String phoneSn, String imei) {
        return body("phone", phone, "phoneSn", phoneSn, "imei", imei);
    }

    public static String getBody(String phone, String token) {
        return body("phone", phone, "token", token);
    }

    public static String getKeyBody(String bindNo, String authCode, String token) {
        return body("bindNo", bindNo, "authCode", authCode, "token", token);
    }

    public static String getActiveAccountBody(String phone, String password, String activeCode) {
        return body("phone", phone, "password", password, "activeCode", activeCode);
    }

    public static String getForgetPwdBody(String phone, String password, String validCode) {
        return body("phone", phone, "password", password, "validCode", validCode);
    }

    public static String getValidBody(String phone, String validCode) {
        return body("phone", phone, "validCode", validCode);
    }

    public static String getBindVehicleBody(String phone, String vin, String licenseNo) {
        return body("phone", phone, "vin", vin, "licenseNo", licenseNo);
    }

    public static String getUnBindVehicleBody(String vin, String token) {
        return body("vin", vin, "token", token);
    }

    public static String getBindDeviceBody(String phone, String bleId, String vin, String token) {
        return body("phone", phone, "bleId", bleId, "vin", vin, "token", token);
    }

    public static String getDeviceInfoBody(String vin, String token) {
        return body("vin", vin, "token", token);
    }

    public static String getAuthVehicleBody(String ownerPhone, String vin, String userPhone, String userType,
                                            String nickName, Long startTime, Long endTime, String token) {
        return getAuthBody(ownerPhone, vin, userPhone, userType, nickName, startTime, endTime, token);
    }

    public static String getAuthBody(String ownerPhone, String vin, String userPhone, String userType,
                                     String nickName, Long startTime, Long endTime, String token) {
        return body("ownerPhone", ownerPhone, "vin", vin, "userPhone", userPhone, "userType", userType,
                "nickName", nickName, "startTime", startTime, "endTime", endTime, "token", token);
    }

    public static String getAuthListBody(String bindNo, String authCode, String token) {
        return body("bindNo", bindNo, "authCode", authCode, "token", token);
    }

    public static String getBeAuthListBody(String phone) {
        return body("phone", phone);
    }

    public static String getBindBLEBody(String bleId, String phone, String btAddress, String vin, String token) {
        return body("bleId", bleId, "phone", phone, "btAddress", btAddress, "vin", vin, "token", token);
    }

    public static String updateAuthBody(String bindNo, String authCode, String vin, Long startTime, Long endTime,
                                        String token, String nickName) {
        return body("bindNo", bindNo, "authCode", authCode, "vin", vin, "startTime", startTime, "endTime", endTime,
                "token", token, "nickName", nickName);
    }

    public static String getReleaseAuthBody(String bindNo, String authCode, String vin, String token) {
        return body("bindNo", bindNo, "authCode", authCode, "vin", vin, "token", token);
    }

    /********************** HTTP **********************/

    /** POSTs json to url on a background thread; cb is called on the main thread. */
    public static void sendRequest(final String json, final String url, final HttpRequestResult cb) {
        synchronized (PublicUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        final Handler main = mainHandler;
        HTTP.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String text;
                HttpException failure = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    text = in == null ? "" : readAll(in);
                    conn.disconnect();
                    if (code < 200 || code >= 300) {
                        failure = new HttpException(code, "HTTP " + code);
                    }
                } catch (Exception e) {
                    failure = new HttpException(e);
                    text = String.valueOf(e.getMessage());
                }
                final int status = code;
                final String result = text;
                final HttpException error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            cb.onSuccess(new ResponseInfo<String>(status, result));
                        } else {
                            cb.onFailed(error, result);
                        }
                    }
                });
            }
        });
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = input.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean gpsIsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean validVin(String vin) {
        return vin != null && vin.matches("[A-HJ-NPR-Z0-9]{17}");
    }

    /********************** hex and frames **********************/

    /** Hex text (either case) to bytes; an odd last digit is ignored. */
    public static byte[] HexString2Bytes(String src) {
        return BleManager.HexString2BytesNew(src);
    }

    /** A frame's hex text to the bytes written to the module. */
    public static byte[] stringToBytes(String hex) {
        return HexString2Bytes(hex);
    }

    /** Hex digits to bits, four per digit, most significant first: "A5" gives "10100101". */
    public static String hexString2binaryString(String hex) {
        StringBuilder sb = new StringBuilder(hex.length() * 4);
        for (int i = 0; i < hex.length(); i++) {
            String bits = Integer.toBinaryString(Character.digit(hex.charAt(i), 16));
            sb.append("0000".substring(bits.length())).append(bits);
        }
        return sb.toString();
    }

    /** The decimal matchCode as 4 bytes of upper-case hex: 123456 gives "0001E240". */
    public static String getHexPassCode(int matchCode) {
        return String.format("%08X", matchCode);
    }

    /** length random upper-case hex digits. */
    public static String get807Randomstr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.toUpperCase(Character.forDigit(RANDOM.nextInt(16), 16)));
        }
        return sb.toString();
    }

    /** The frame counter as upper-case hex without padding. */
    public static String getData(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    public static String rightPad(String str, int size, String padStr) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < size) {
            sb.append(padStr);
        }
        return sb.toString();
    }

    /** Manufacturer data bytes as ASCII text. */
    public static String tranASCIIToString(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /** The VIN a binding module advertises as its 16-character name (see the class comment). */
    public static String tranVinASCIIToString(String name) {
        return "L" + name.toUpperCase();
    }

    /** 32 hex digits to the 16-byte XXTEA key (shorter input is zero-filled, longer cut). */
    public static byte[] getTea(String hex) {
        byte[] key = new byte[16];
        byte[] b = HexString2Bytes(hex);
        System.arraycopy(b, 0, key, 0, Math.min(16, b.length));
        return key;
    }

    /** Encrypts a one-shot 0803/0805/0807 frame (see the class comment). */
    public static String getSendDate(String frame, Context context) {
        return encryptBody(frame, 8, TEACrypto.u8_key);
    }

    /** Encrypts a heartbeat/command frame with the current genKey key (see the class comment). */
    public static String getSendDateNew(String frame, Context context) {
        String stored = SettingUtils.getParam(context, "key", "000000000000000000000000").toString();
        String k = stored.length() > 8 ? stored.substring(8) : "0000000000000000";
        return encryptBody(frame, 16, getTea(k + k));
    }

    private static String encryptBody(String frame, int unit, byte[] key) {
        if (frame.length() <= 14) {
            return frame;
        }
        byte[] body = HexString2Bytes(frame.substring(14));
        for (int off = 0; off + unit <= body.length; off += unit) {
            byte[] block = new byte[unit];
            System.arraycopy(body, off, block, 0, unit);
            TEACrypto.xxtea_long_encrypt(block, unit, key);
            System.arraycopy(block, 0, body, off, unit);
        }
        return frame.substring(0, 14) + TEACrypto.byte2HexStr(body);
    }

    /** Slot one: the 0801 frame; the checksum covers the 8 bytes after its 14 hex header. */
    public static String getcheckSumOneNew(String frame) {
        return withCheckSum(frame, 14);
    }

    public static String getcheckSumTwoNew(String slot) {
        return withCheckSum(slot, 0);
    }

    public static String getcheckSumThreeNew(String slot) {
        return withCheckSum(slot, 0);
    }

    public static String getcheckSumFourNew(String slot) {
        return withCheckSum(slot, 0);
    }

    private static String withCheckSum(String frame, int from) {
        if (frame.length() - from < 4) {
            return frame;
        }
        byte[] b = HexString2Bytes(frame.substring(from));
        int sum = 0;
        for (int i = 0; i < b.length - 1; i++) {
            sum += b[i] & 0xFF;
        }
        String check = String.format("%02X", ~sum & 0xFF);
        return frame.substring(0, from + 2 * (b.length - 1)) + check;
    }
}
