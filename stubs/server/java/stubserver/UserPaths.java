/*
 * User paths of the stand-in server (see StandInServer): login, SMS codes, forgotten password, user info.
 * Reply shapes follow what the app's code reads (LoginActivity, ForgetPassActivity, Register1/RegisterCheckCode,
 * UpdatePinActivity, SirunAppAplication.getUserInfoRequest, HomeOneFragment).
 */
package stubserver;

import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.find;
import static stubserver.StandInServer.json;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

final class UserPaths {

    /** How long a sent SMS code can be checked, and how long a checked one allows a password change. */
    static final long CODE_VALID_MS = 5 * 60_000L;

    /** Server-side fields that are not part of the user the app receives. */
    private static final String[] HIDDEN_USER_FIELDS = {"checkCode", "token", "phoneUUID"};
    private static final String[] HIDDEN_VEHICLE_FIELDS = {"status", "position"};

    private UserPaths() {
    }

    static void install() {
        route("user/login", UserPaths::login);
        route("user/sms/verifycode/register/{phone}", c -> sendCode(c, "register"));
        route("user/sms/verifycode/forgot/{phone}", c -> sendCode(c, "forgot"));
        route("user/sms/verification/{phone}", c -> sendCode(c, "verification"));
        route("user/sms/verifyVerification/{phone}/{code}", UserPaths::checkCode);
        route("user/forgetPassword/{phone}", UserPaths::forgetPassword);
        route("user/{userId}/info", UserPaths::info);
    }

    /**
     * POST user/login {userName, passWord, deviceType, phoneUUID}: userName is the phone number (or the user name);
     * the password is compared as sent (the app sends the typed text). srresult is a JSON string:
     * {loginResult, token, user, vehicle, checkCode} or {loginResult:false, failureReason}.
     */
    private static Object login(StandInServer.Call c) {
        String name = c.body.getString("userName");
        JSONObject user = find("users", "phoneNum", name);
        if (user == null) {
            user = find("users", "userName", name);
        }
        JSONObject r = new JSONObject(true);
        if (user == null) {
            r.put("loginResult", false);
            r.put("failureReason", "该手机号未注册");
        } else if (!user.getString("passWord").equals(c.body.getString("passWord"))) {
            r.put("loginResult", false);
            r.put("failureReason", "密码错误");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            user.put("token", token);
            user.put("phoneUUID", c.body.getString("phoneUUID"));
            r.put("loginResult", true);
            r.put("token", token);
            r.put("user", userView(user));
            r.put("vehicle", vehicleView(user));
            r.put("checkCode", user.getString("checkCode"));
        }
        return ok(json(r));
    }

    /**
     * POST user/sms/verifycode/register|forgot/{phone}, user/sms/verification/{phone}: sends a 6-digit code.
     * srresult (JSON string) {smsVerifyResult, failureReason}. Register wants an unknown phone, forgot a known one.
     */
    private static Object sendCode(StandInServer.Call c, String purpose) {
        String phone = c.var("phone");
        JSONObject user = find("users", "phoneNum", phone);
        String refusal = null;
        if (!phone.matches("\\d{11}")) {
            refusal = "手机号格式不正确";
        } else if (purpose.equals("register") && user != null) {
            refusal = "该手机号已注册";
        } else if (purpose.equals("forgot") && user == null) {
            refusal = "该手机号未注册";
        }
        JSONObject r = new JSONObject(true);
        r.put("smsVerifyResult", refusal == null);
        r.put("failureReason", refusal == null ? "" : refusal);
        if (refusal == null) {
            StandInServer.sendSms(phone, purpose);
        }
        return ok(json(r));
    }

    /** POST user/sms/verifyVerification/{phone}/{code}: srresult string "0" right, "1" wrong, "2" none sent or expired. */
    private static Object checkCode(StandInServer.Call c) {
        JSONObject sms = StandInServer.lastSms(c.var("phone"));
        long now = System.currentTimeMillis();
        if (sms == null || sms.getBooleanValue("used") || now - sms.getLongValue("sentAt") > CODE_VALID_MS) {
            return ok("2");
        }
        if (!sms.getString("code").equals(c.var("code"))) {
            return ok("1");
        }
        sms.put("verifiedAt", now);
        return ok("0");
    }

    /**
     * POST user/forgetPassword/{phone} {passWord}: the request carries no code, so the server allows the change only
     * after this phone's last code was checked right (within CODE_VALID_MS). srresult boolean.
     */
    private static Object forgetPassword(StandInServer.Call c) {
        String phone = c.var("phone");
        JSONObject user = find("users", "phoneNum", phone);
        JSONObject sms = StandInServer.lastSms(phone);
        String pass = c.body.getString("passWord");
        boolean verified = sms != null && !sms.getBooleanValue("used") && sms.containsKey("verifiedAt")
                && System.currentTimeMillis() - sms.getLongValue("verifiedAt") <= CODE_VALID_MS;
        if (user == null || !verified || pass == null || pass.isEmpty()) {
            return ok(false);
        }
        user.put("passWord", pass);
        sms.put("used", true);
        return ok(true);
    }

    /** POST user/{userId}/info: srresult (JSON string) {user, vehicle}; unknown user → result 0. */
    private static Object info(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        JSONObject r = new JSONObject(true);
        r.put("user", userView(user));
        r.put("vehicle", vehicleView(user));
        return ok(json(r));
    }

    /** The user as the app receives it (UserInfo). */
    static JSONObject userView(JSONObject user) {
        JSONObject v = new JSONObject(true);
        v.putAll(user);
        for (String f : HIDDEN_USER_FIELDS) {
            v.remove(f);
        }
        return v;
    }

    /** The user's current vehicle (flag 1, else the first) as the app receives it (UserVehicleInfo); {} when none. */
    static JSONObject vehicleView(JSONObject user) {
        JSONObject current = null;
        String holder = user.containsKey("ownerId") ? user.getString("ownerId") : user.getString("userId");   // a sub-account sees its owner's car
        for (Object o : table("vehicles")) {
            JSONObject vehicle = (JSONObject) o;
            if (holder.equals(vehicle.getString("userId"))
                    && (current == null || vehicle.getIntValue("flag") == 1 && current.getIntValue("flag") != 1)) {
                current = vehicle;
            }
        }
        JSONObject v = new JSONObject(true);
        if (current != null) {
            v.putAll(current);
            for (String f : HIDDEN_VEHICLE_FIELDS) {
                v.remove(f);
            }
            v.put("phoneNum", user.getString("phoneNum"));
            v.put("userName", user.getString("userName"));
            v.put("trueName", user.getString("trueName"));
        }
        return v;
    }
}
