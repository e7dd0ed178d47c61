/*
 * Bluetooth key platform paths of the stand-in server (see StandInServer): the /bt/... calls of the key SDK
 * (com.dorvavel BleManager, at the host BleConfig.BLE_HOST gives it).
 *
 * Envelope (the protocol chosen in com.dorvavel.Utils): every call POSTs {transationid, timestamp, randomstr, appId,
 * phone, sign, body}; body is AES/ECB/PKCS5 (key = MD5 of the user's checkCode, Base64) of the plain JSON, sign is
 * MD5 (upper-case hex) of the sorted key=value pairs (body as plain text, sign left out) + "&key=" + the app's secret.
 * Replies are {errorCode, extMessage, body: AES(checkCode, JSON)}; errorCode "200" is success, "503" a lost login,
 * "505" an unknown phone, "506" a bad sign, "507" a body the phone's checkCode does not open, "400" a refused request.
 *
 * State in the stand-in database: btPlatform {appId, secretKey}; btModules (the car key modules the platform knows:
 * vin, bleId, btAddress, sn, matchCode); btBinds (a module bound to its owner's phone: bindNo, authCode, cmd805,
 * learnStatus, keyCount); btGrants (keys lent to other phones for a time); btKeys (every key handed out, which the
 * stand-in car module checks frames against); btSessions (the platform token of each phone).
 */
package stubserver;

import static stubserver.StandInServer.find;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class KeyPaths {

    /** Hours a key handed out by genKey may be used offline. */
    static final int KEY_HOURS = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyPaths() {
    }

    /** A refusal with the platform's code and message (its body is an encrypted "{}"). */
    private static final class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A platform handler: the plain request body and the caller's phone, the plain reply body. */
    private interface Platform {
        JSONObject handle(JSONObject body, String phone) throws Refused;
    }

    static void install() {
        platform("bt/user/sdkLogin", KeyPaths::sdkLogin);
        platform("bt/key/queryBindList", (b, p) -> bindList(session(b, p)));
        platform("bt/key/genKey", KeyPaths::genKey);
        platform("bt/permission/genCmd", KeyPaths::genCmd);
        platform("bt/permission/learnStatus", KeyPaths::learnStatus);
        platform("bt/sdk/SdkBindBtAndVeh", KeyPaths::bind);
        platform("bt/key/bindBt", KeyPaths::bind);
        platform("bt/permission/grantList", KeyPaths::grantList);
        platform("bt/permission/queryByGrantList", KeyPaths::grantedToMe);
        platform("bt/permission/grant", KeyPaths::grant);
        platform("bt/permission/revoke", KeyPaths::revoke);
        platform("bt/permission/updateGrant", KeyPaths::updateGrant);
        platform("bt/key/queryBt", KeyPaths::queryBt);
        platform("bt/key/unBindVehicle", KeyPaths::unbind);
        route("bt/sdk/uploadLog", KeyPaths::uploadLog);
    }

    // ---------------------------------------------------------------- envelope

    private static void platform(String path, Platform handler) {
        route(path, c -> {
            JSONObject env = c.body;
            String phone = env.getString("phone");
            JSONObject user = find("users", "phoneNum", phone);
            if (user == null) {
                return reply("505", "用户未注册", null, "{}");
            }
            String checkCode = user.getString("checkCode");
            String plain = aes(Cipher.DECRYPT_MODE, checkCode, env.getString("body"));
            if (plain == null) {
                return reply("507", "数据解密失败，请重新登录", checkCode, "{}");
            }
            if (!sign(env, plain).equals(env.getString("sign"))) {
                return reply("506", "签名错误", checkCode, "{}");
            }
            try {
                JSONObject out = handler.handle(JSON.parseObject(plain), phone);
                return reply("200", "成功", checkCode, out.toJSONString());
            } catch (Refused r) {
                return reply(r.code, r.getMessage(), checkCode, "{}");
            }
        });
    }

    private static JSONObject reply(String code, String message, String checkCode, String plainBody) {
        JSONObject r = new JSONObject(true);
        r.put("errorCode", code);
        r.put("extMessage", message);
        r.put("body", checkCode == null ? "" : aes(Cipher.ENCRYPT_MODE, checkCode, plainBody));
        return r;
    }

    /** AES/ECB/PKCS5 with MD5(key text); text in is plain (encrypt) or Base64 (decrypt); null when it fails. */
    static String aes(int mode, String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sign(JSONObject env, String plainBody) {
        Map<String, Object> fields = new TreeMap<>();
        for (String k : new String[]{"transationid", "timestamp", "randomstr", "appId", "phone"}) {
            fields.put(k, env.getString(k) == null ? "" : env.getString(k));
        }
        fields.put("body", plainBody);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(table("btPlatform").getJSONObject(0).getString("secretKey"));
        return hex(md5(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    // ---------------------------------------------------------------- sessions, binds, grants

    /** The token is the phone's current platform token, else the login is lost ("503"). */
    private static String session(JSONObject body, String phone) throws Refused {
        JSONObject s = find("btSessions", "phone", phone);
        if (s == null || !s.getString("token").equals(body.getString("token"))) {
            throw new Refused("503", "登录失效，需要重新登陆");
        }
        return phone;
    }

    private static JSONObject sdkLogin(JSONObject body, String phone) {
        JSONObject s = find("btSessions", "phone", phone);
        if (s == null) {
            s = new JSONObject(true);
            s.put("phone", phone);
            table("btSessions").add(s);
        }
        s.put("token", randomHex(16));
        s.put("phoneSn", body.getString("phoneSn"));
        JSONObject out = new JSONObject(true);
        out.put("token", s.getString("token"));
        return out;
    }

    /** What the phone may open: its binds, and the grants lent to it that run now. */
    private static JSONObject bindList(String phone) {
        JSONArray binds = new JSONArray();
        for (Object o : table("btBinds")) {
            JSONObject b = (JSONObject) o;
            if (phone.equals(b.getString("phone"))) {
                binds.add(entry(b));
            }
        }
        JSONArray grants = new JSONArray();
        long now = System.currentTimeMillis();
        for (Object o : table("btGrants")) {
            JSONObject g = (JSONObject) o;
            if (phone.equals(g.getString("phone")) && g.getLongValue("startTime") <= now && now < g.getLongValue("endTime")) {
                grants.add(entry(g));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("bindDtos", binds);
        out.put("grantDtos", grants);
        return out;
    }

    /** A bind or grant as the SDK's BindVehicleBean reads it (module data from the module of its vin). */
    private static JSONObject entry(JSONObject b) {
        JSONObject module = find("btModules", "vin", b.getString("vin"));
        JSONObject vehicle = find("vehicles", "vin", b.getString("vin"));
        JSONObject e = new JSONObject(true);
        e.put("vin", b.getString("vin"));
        e.put("bindNo", b.getString("bindNo"));
        e.put("authCode", b.getString("authCode"));
        e.put("matchCode", module.getString("matchCode"));
        e.put("btAddress", module.getString("btAddress"));
        e.put("sn", module.getString("sn"));
        e.put("learnStatus", b.getString("learnStatus"));
        e.put("pinCode", "");
        e.put("licenseNo", vehicle == null ? "" : vehicle.getString("license"));
        e.put("userType", b.getString("userType"));
        return e;
    }

    /** The bind or running grant with this bindNo and authCode that the phone holds. */
    private static JSONObject held(JSONObject body, String phone) throws Refused {
        String bindNo = body.getString("bindNo");
        String authCode = body.getString("authCode");
        for (String t : new String[]{"btBinds", "btGrants"}) {
            for (Object o : table(t)) {
                JSONObject b = (JSONObject) o;
                if (phone.equals(b.getString("phone")) && String.valueOf(bindNo).equals(b.getString("bindNo"))
                        && String.valueOf(authCode).equals(b.getString("authCode"))) {
                    if (t.equals("btGrants") && b.getLongValue("endTime") <= System.currentTimeMillis()) {
                        throw new Refused("400", "授权已过期");
                    }
                    return b;
                }
            }
        }
        throw new Refused("400", "钥匙不存在或已被解除");
    }

    /** The owner's bind of vin. */
    private static JSONObject ownBind(String phone, String vin) throws Refused {
        for (Object o : table("btBinds")) {
            JSONObject b = (JSONObject) o;
            if (phone.equals(b.getString("phone")) && String.valueOf(vin).equals(b.getString("vin"))) {
                return b;
            }
        }
        throw new Refused("400", "车辆未绑定蓝牙钥匙");
    }

    /**
     * A key for one use period: the bind's counter (8 hex, +1 each time), an 8-byte key, its lifetime in hours and
     * the phone's index at the module (01 the owner, 02 a grant). Kept in btKeys for the car module.
     */
    private static JSONObject genKey(JSONObject body, String phone) throws Refused {
        session(body, phone);
        JSONObject b = held(body, phone);
        JSONObject bind = b.containsKey("ownerPhone") ? find("btBinds", "bindNo", b.getString("parentBindNo")) : b;
        int count = bind.getIntValue("keyCount") + 1;
        bind.put("keyCount", count);
        int hours = KEY_HOURS;
        if (b.containsKey("endTime")) {
            long left = (b.getLongValue("endTime") - System.currentTimeMillis()) / 3_600_000L;
            hours = (int) Math.max(1, Math.min(KEY_HOURS, left));
        }
        JSONObject key = new JSONObject(true);
        key.put("keyCount", String.format("%08X", count));
        key.put("key", randomHex(8));
        key.put("useTime", String.valueOf(hours));
        key.put("phoneIndex", b.containsKey("ownerPhone") ? "02" : "01");
        JSONObject kept = new JSONObject(true);
        kept.putAll(key);
        kept.put("vin", b.getString("vin"));
        kept.put("bindNo", b.getString("bindNo"));
        kept.put("phone", phone);
        kept.put("issuedAt", System.currentTimeMillis());
        table("btKeys").add(kept);
        return key;
    }

    private static JSONObject genCmd(JSONObject body, String phone) throws Refused {
        session(body, phone);
        JSONObject b = held(body, phone);
        JSONObject out = new JSONObject(true);
        out.put("cmd805", b.getString("cmd805"));
        return out;
    }

    private static JSONObject learnStatus(JSONObject body, String phone) throws Refused {
        session(body, phone);
        held(body, phone).put("learnStatus", body.getString("learnStatus"));
        return new JSONObject();
    }

    /**
     * Binds the module that answered with bleId (and, through bindBt, has this address) to the phone owner's car:
     * the module must be the one fitted to vin, and vin one of the phone's own cars.
     */
    private static JSONObject bind(JSONObject body, String phone) throws Refused {
        session(body, phone);
        String vin = body.getString("vin");
        JSONObject module = find("btModules", "bleId", body.getString("bleId"));
        if (module == null || !module.getString("vin").equals(vin)
                || (body.containsKey("btAddress") && !module.getString("btAddress").equalsIgnoreCase(body.getString("btAddress")))) {
            throw new Refused("400", "蓝牙模块与车辆不匹配");
        }
        JSONObject user = find("users", "phoneNum", phone);
        JSONObject vehicle = null;
        for (Object o : table("vehicles")) {
            JSONObject v = (JSONObject) o;
            if (vin.equals(v.getString("vin")) && user.getString("userId").equals(v.getString("userId")) && v.getIntValue("flag") == 1) {
                vehicle = v;
            }
        }
        if (vehicle == null) {
            throw new Refused("400", "车辆不属于当前用户");
        }
        JSONObject bind = find("btBinds", "vin", vin);
        if (bind == null) {
            bind = new JSONObject(true);
            table("btBinds").add(bind);
        }
        bind.put("vin", vin);
        bind.put("phone", phone);
        bind.put("bindNo", "BN" + randomHex(6));
        bind.put("authCode", randomHex(6));
        bind.put("cmd805", randomHex(8));
        bind.put("learnStatus", "FAILURE");
        bind.put("userType", "1");
        bind.put("keyCount", 0);
        JSONObject out = new JSONObject(true);
        out.put("btAddress", module.getString("btAddress"));
        out.put("matchCode", module.getString("matchCode"));
        out.put("authCode", bind.getString("authCode"));
        out.put("bindNo", bind.getString("bindNo"));
        out.put("cmd805", bind.getString("cmd805"));
        return out;
    }

    /** The grants of the owner's car (the bind given by bindNo/authCode): {"authBks": [...]}. */
    private static JSONObject grantList(JSONObject body, String phone) throws Refused {
        session(body, phone);
        JSONObject bind = held(body, phone);
        JSONArray list = new JSONArray();
        for (Object o : table("btGrants")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("parentBindNo").equals(bind.getString("bindNo"))) {
                list.add(grantOut(g));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("authBks", list);
        return out;
    }

    private static JSONObject grantOut(JSONObject g) {
        JSONObject e = new JSONObject(true);
        for (String k : new String[]{"vin", "phone", "ownerPhone", "bindNo", "authCode", "startTime", "endTime", "userType"}) {
            e.put(k, g.get(k));
        }
        e.put("userName", g.getString("nickName"));
        e.put("bleAuth", true);
        return e;
    }

    /** The grants lent to the caller's phone. */
    private static JSONObject grantedToMe(JSONObject body, String phone) {
        JSONArray list = new JSONArray();
        for (Object o : table("btGrants")) {
            JSONObject g = (JSONObject) o;
            if (phone.equals(g.getString("phone"))) {
                list.add(grantOut(g));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("authBks", list);
        return out;
    }

    /** The owner lends the key of vin to userPhone (a registered account) from startTime to endTime. */
    private static JSONObject grant(JSONObject body, String phone) throws Refused {
        session(body, phone);
        JSONObject bind = ownBind(phone, body.getString("vin"));
        String userPhone = body.getString("userPhone");
        if (find("users", "phoneNum", userPhone) == null) {
            throw new Refused("400", "被授权用户未注册");
        }
        if (userPhone.equals(phone)) {
            throw new Refused("400", "不能授权给自己");
        }
        if (body.getLongValue("endTime") <= body.getLongValue("startTime")) {
            throw new Refused("400", "授权时间不正确");
        }
        table("btGrants").removeIf(o -> userPhone.equals(((JSONObject) o).getString("phone"))
                && bind.getString("bindNo").equals(((JSONObject) o).getString("parentBindNo")));
        JSONObject g = new JSONObject(true);
        g.put("vin", bind.getString("vin"));
        g.put("phone", userPhone);
        g.put("ownerPhone", phone);
        g.put("parentBindNo", bind.getString("bindNo"));
        g.put("bindNo", "GN" + randomHex(6));
        g.put("authCode", randomHex(6));
        g.put("cmd805", randomHex(8));
        g.put("learnStatus", "FAILURE");
        g.put("userType", body.getString("userType"));
        g.put("nickName", body.getString("nickName"));
        g.put("startTime", body.getLongValue("startTime"));
        g.put("endTime", body.getLongValue("endTime"));
        table("btGrants").add(g);
        return new JSONObject();
    }

    /** The owner's grant with this bindNo/authCode on vin. */
    private static JSONObject ownersGrant(JSONObject body, String phone) throws Refused {
        for (Object o : table("btGrants")) {
            JSONObject g = (JSONObject) o;
            if (phone.equals(g.getString("ownerPhone")) && String.valueOf(body.getString("bindNo")).equals(g.getString("bindNo"))
                    && String.valueOf(body.getString("authCode")).equals(g.getString("authCode"))
                    && g.getString("vin").equals(body.getString("vin"))) {
                return g;
            }
        }
        throw new Refused("400", "授权不存在");
    }

    private static JSONObject revoke(JSONObject body, String phone) throws Refused {
        session(body, phone);
        table("btGrants").remove(ownersGrant(body, phone));
        return new JSONObject();
    }

    private static JSONObject updateGrant(JSONObject body, String phone) throws Refused {
        session(body, phone);
        JSONObject g = ownersGrant(body, phone);
        if (body.getLongValue("endTime") <= body.getLongValue("startTime")) {
            throw new Refused("400", "授权时间不正确");
        }
        g.put("startTime", body.getLongValue("startTime"));
        g.put("endTime", body.getLongValue("endTime"));
        if (body.getString("nickName") != null) {
            g.put("nickName", body.getString("nickName"));
        }
        return new JSONObject();
    }

    /** The module address of vin, for a phone that holds its key. */
    private static JSONObject queryBt(JSONObject body, String phone) throws Refused {
        session(body, phone);
        String vin = body.getString("vin");
        JSONObject held = bindList(phone);
        for (String list : new String[]{"bindDtos", "grantDtos"}) {
            for (Object o : held.getJSONArray(list)) {
                if (vin.equals(((JSONObject) o).getString("vin"))) {
                    JSONObject out = new JSONObject(true);
                    out.put("btAddress", ((JSONObject) o).getString("btAddress"));
                    return out;
                }
            }
        }
        throw new Refused("400", "车辆未绑定蓝牙钥匙");
    }

    /** The owner frees the module of vin: the bind and the grants made from it go. */
    private static JSONObject unbind(JSONObject body, String phone) throws Refused {
        session(body, phone);
        JSONObject bind = ownBind(phone, body.getString("vin"));
        table("btBinds").remove(bind);
        table("btGrants").removeIf(o -> bind.getString("bindNo").equals(((JSONObject) o).getString("parentBindNo")));
        return new JSONObject();
    }

    /** The SDK's log upload: kept by name. */
    private static Object uploadLog(StandInServer.Call c) {
        JSONObject log = new JSONObject(true);
        log.put("name", c.query.get("name"));
        log.put("path", c.query.get("path"));
        table("btLogs").add(log);
        return ok(true);
    }
}
