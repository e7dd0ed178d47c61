/*
 * Registration paths of the stand-in server (see StandInServer): identity check, user-name check, phone check and the
 * registration itself. Reply shapes follow what the app's code reads (Register1Activity, RegisterCheckCodeActivity,
 * Register2Activity, Register3Activity). The SMS code is sent and checked by UserPaths
 * (user/sms/verifycode/register/{phone}, user/sms/verifyVerification/{phone}/{code}); the identity check and the
 * registration want this phone's last code checked right within UserPaths.CODE_VALID_MS, and registering uses it up.
 * A registered user is a row of "users" (login works with its phone or user name), its car a row of "vehicles" and
 * a new car's SIM a row of "sims".
 */
package stubserver;

import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.find;
import static stubserver.StandInServer.json;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.security.SecureRandom;

final class RegisterPaths {

    private static final String VIN_PATTERN = "[A-HJ-NPR-Z0-9]{17}";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    /** The status a new car reports until the app changes it: parked, locked (carLock false), off, full. */
    private static final String NEW_CAR_STATUS = "{\"statusTimestamp\":\"{now}\",\"time\":\"{now}\",\"statusStr\":\"熄火\","
            + "\"startUpStatus\":\"0\",\"authStatus\":\"0\",\"engineOn\":\"false\",\"engineOnTimestamp\":\"{now}\","
            + "\"carLocked\":\"false\",\"carLockedTimestamp\":\"{now}\",\"doors\":{\"carLock\":false,\"tailgateOpen\":false},"
            + "\"windows\":{\"windowStatus\":false,\"timestamp\":\"{now}\"},\"heater\":{\"status\":\"false\",\"timestamp\":\"{now}\"},"
            + "\"trunkOpen\":\"false\",\"trunkOpenTimestamp\":\"{now}\",\"sunroofOpen\":\"false\",\"sunroofOpenTimestamp\":\"{now}\","
            + "\"heatedSeatStatus\":\"false\",\"airMode\":\"0\",\"keyPosition\":\"0\",\"odometer\":\"0\",\"odometerTimestamp\":\"{now}\","
            + "\"fuelAmountLevel\":\"100\",\"averageFuelConsumption\":\"0\",\"engineCoolantTemperature\":\"20\","
            + "\"batteryVoltage\":\"12.6\",\"stateOfCharge\":\"100\",\"elecSpeed\":\"100\",\"electricizeStatus\":\"0\","
            + "\"pluggedIn\":\"false\",\"distanceToEmptyBattery\":\"400\",\"averagePowerConsumption\":\"0\",\"vehicleSpeed\":\"0\","
            + "\"engineSpeed\":\"0\",\"runningTime\":\"0\",\"internalTemperature\":\"20\",\"externalTemperature\":\"20\"}";

    private RegisterPaths() {
    }

    static void install() {
        route("user/idVerification", RegisterPaths::idVerification);
        route("user/isrepetition/userName/{name}", RegisterPaths::isRepetition);
        route("user/isexist/phone/{phone}", RegisterPaths::isExist);
        route("user/register", RegisterPaths::register);
    }

    /**
     * POST user/idVerification {name, idCard, vin, phoneNum}: srresult (JSON string) {idVerifyResult, failureReason}.
     * Passes when the phone's code was checked, the phone is new, the name is given, the ID number is a valid 18-digit
     * one and the VIN is well formed and not bound to an account.
     */
    private static Object idVerification(StandInServer.Call c) {
        String refusal = identityRefusal(c.body.getString("name"), c.body.getString("idCard"),
                c.body.getString("vin"), c.body.getString("phoneNum"));
        JSONObject r = new JSONObject(true);
        r.put("idVerifyResult", refusal == null);
        r.put("failureReason", refusal == null ? "" : refusal);
        return ok(json(r));
    }

    /** POST user/isrepetition/userName/{name}: srresult 1 when a user logs in with this name (user name or phone), 2 when free. */
    private static Object isRepetition(StandInServer.Call c) {
        return ok(nameTaken(c.var("name")) ? 1 : 2);
    }

    /** POST user/isexist/phone/{phone}: srresult 1 when the phone is registered, 2 when not. */
    private static Object isExist(StandInServer.Call c) {
        return ok(find("users", "phoneNum", c.var("phone")) != null ? 1 : 2);
    }

    /**
     * POST user/register {trueName, idCard, vin, phoneNum, userName, passWord, pin, deviceType, appType, frontImgUrl,
     * contraryImgUrl, personImgUrl}: the identity checks again, a free user name, a 6–12 character password and a
     * 4-digit PIN. Creates the user and binds the car (a new vehicle row when the VIN is unknown). srresult (JSON
     * string) {user, vehicle} as the login gives them; a refusal → result 0 with the reason.
     */
    private static Object register(StandInServer.Call c) {
        JSONObject b = c.body;
        String phone = b.getString("phoneNum");
        String vin = upper(b.getString("vin"));
        String userName = b.getString("userName");
        String pass = b.getString("passWord");
        String pin = b.getString("pin");
        String refusal = identityRefusal(b.getString("trueName"), b.getString("idCard"), vin, phone);
        if (refusal == null) {
            if (userName == null || userName.isEmpty() || nameTaken(userName)) {
                refusal = "该用户名已被注册";
            } else if (pass == null || !pass.matches("[0-9A-Za-z]{6,12}")) {
                refusal = "密码须为6-12位数字或字母";
            } else if (pin == null || !pin.matches("\\d{4}")) {
                refusal = "PIN码须为4位数字";
            }
        }
        if (refusal != null) {
            return fail(refusal);
        }
        String idCard = upper(b.getString("idCard"));
        JSONObject user = new JSONObject(true);
        user.put("userId", nextUserId());
        user.put("userName", userName);
        user.put("trueName", b.getString("trueName"));
        user.put("nickName", "");
        user.put("phoneNum", phone);
        user.put("passWord", pass);
        user.put("pin", pin);
        user.put("idCard", idCard);
        user.put("sex", (idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        user.put("area", "");
        user.put("squaredPwd", "");
        user.put("defaultAuth", 1);
        user.put("checkCode", randomHex(16));
        user.put("token", "");
        user.put("frontImgUrl", b.getString("frontImgUrl"));
        user.put("contraryImgUrl", b.getString("contraryImgUrl"));
        user.put("personImgUrl", b.getString("personImgUrl"));
        table("users").add(user);

        JSONObject vehicle = find("vehicles", "vin", vin);
        if (vehicle == null) {
            vehicle = newVehicle(vin);
            table("vehicles").add(vehicle);
            AuthPaths.addSim(vin);
        }
        vehicle.put("userId", user.getString("userId"));
        vehicle.put("flag", 1);
        vehicle.put("authorizeId", 1);
        StandInServer.lastSms(phone).put("used", true);

        JSONObject r = new JSONObject(true);
        r.put("user", UserPaths.userView(user));
        r.put("vehicle", UserPaths.vehicleView(user));
        return ok(json(r));
    }

    /** Why the identity (and the phone behind it) is refused, or null. */
    private static String identityRefusal(String name, String idCard, String vin, String phone) {
        JSONObject vehicle = find("vehicles", "vin", upper(vin));
        if (phone == null || !codeChecked(phone)) {
            return "手机号未通过短信验证";
        } else if (find("users", "phoneNum", phone) != null) {
            return "该手机号已注册";
        } else if (name == null || name.trim().isEmpty()) {
            return "姓名不能为空";
        } else if (!validIdCard(upper(idCard))) {
            return "身份证号码不正确";
        } else if (vin == null || !upper(vin).matches(VIN_PATTERN)) {
            return "车架号不正确";
        } else if (vehicle != null && vehicle.getString("userId") != null && !vehicle.getString("userId").isEmpty()) {
            return "该车辆已绑定其他账号";
        }
        return null;
    }

    /** The phone's last SMS code was checked right, is not used up and the check is recent. */
    private static boolean codeChecked(String phone) {
        JSONObject sms = StandInServer.lastSms(phone);
        return sms != null && !sms.getBooleanValue("used") && sms.containsKey("verifiedAt")
                && System.currentTimeMillis() - sms.getLongValue("verifiedAt") <= UserPaths.CODE_VALID_MS;
    }

    /** Login accepts the phone or the user name, so a name is taken when it is either of some user. */
    private static boolean nameTaken(String name) {
        return find("users", "userName", name) != null || find("users", "phoneNum", name) != null;
    }

    /** 18 characters, 17 digits and the GB 11643 check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CHARS.charAt(sum % 11) == id.charAt(17);
    }

    private static String nextUserId() {
        long max = 10000;
        for (Object o : table("users")) {
            try {
                max = Math.max(max, Long.parseLong(((JSONObject) o).getString("userId")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** A car the server did not know yet: its SIM from the VIN, series from the VIN's model field when known. */
    static JSONObject newVehicle(String vin) {
        String model = vin.substring(4, 8);
        String series = model.equals("S171") || model.equals("M171") ? model : "";
        JSONObject v = new JSONObject(true);
        v.put("vin", vin);
        v.put("simId", "8986" + String.format("%016d", Math.abs((long) vin.hashCode())));
        v.put("brand", "远程");
        v.put("series", series);
        v.put("model", series);
        v.put("modelCode", series);
        v.put("license", "");
        v.put("fuel", "1");
        v.put("createDate", String.valueOf(System.currentTimeMillis()));
        v.put("bluetooth", "");
        v.put("carSupportBle", false);
        v.put("carSupportPhotograph", false);
        v.put("leftTopTire", "2.4");
        v.put("leftBottomTire", "2.4");
        v.put("rightTopTire", "2.4");
        v.put("rightBottomTire", "2.4");
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        v.put("status", JSON.parseObject(NEW_CAR_STATUS.replace("{now}", now), Feature.OrderedField));
        JSONObject position = new JSONObject(true);
        position.put("latitude", 31.2304);
        position.put("longitude", 121.4737);
        position.put("speed", 0);
        position.put("timestamp", now);
        v.put("position", position);
        return v;
    }

    private static String upper(String s) {
        return s == null ? null : s.toUpperCase();
    }

    private static String randomHex(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }
}
