/*
 * "Mine" paths of the stand-in server (see StandInServer): messages with their read state, areas, the owner's fields,
 * phone change, cars per user (list, switch, delete, add, plate), sub-accounts of an owner (list, add, edit, delete;
 * they log in with their own phone and password), collected service shops, feedback, and the version file that
 * SirunAppAplication.sendAppVersionRequest fetches from https://app-updates.example/android/version.json (served over
 * HTTPS on port 443 of the same address, see startVersionServer). Shapes follow what the Own* screens read.
 */
package stubserver;

import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.find;
import static stubserver.StandInServer.json;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class MinePaths {

    /** The most rows an owner's account list holds (the owner and five sub-accounts), as OwnAccountPowerActivity caps it. */
    static final int MAX_ACCOUNTS = 6;
    static final int PAGE_SIZE = 10;

    private MinePaths() {
    }

    static void install() {
        route("message/{userId}/queryMessageTypes", MinePaths::messageTypes);
        route("message/{userId}/getMsgList/{type}", MinePaths::messageList);
        route("message/{userId}/batchDelMessage", MinePaths::deleteMessages);
        route("message/{userId}/getMessageById/{id}/{type}", MinePaths::message);
        route("user/{userId}/area/{level}", MinePaths::areas);
        route("user/{userId}/update", MinePaths::updateUser);
        route("user/{userId}/change/phone/{phone}", MinePaths::changePhone);
        route("user/{userId}/feedback", MinePaths::feedback);
        route("user/{userId}/vehicle/list", MinePaths::vehicleList);
        route("user/{userId}/vehicle/add", MinePaths::addVehicle);
        route("user/{userId}/vehicle/{vin}/change", MinePaths::changeVehicle);
        route("user/{userId}/vehicle/{vin}/updatalicense", MinePaths::updateLicense);
        route("vehicles/{userId}/{vin}/delVehicle", MinePaths::deleteVehicle);
        route("user/{userId}/authList", MinePaths::accountList);
        route("user/{userId}/account/add", MinePaths::addAccount);
        route("user/{userId}/account/update", MinePaths::updateAccount);
        route("user/{userId}/account/delete", MinePaths::deleteAccount);
        route("dms/{userId}/getCollectShop", MinePaths::collectedShops);
        route("dms/{userId}/{vin}/collect/{mdId}", c -> collect(c, true));
        route("dms/{userId}/{vin}/cancelCollect/{mdId}", c -> collect(c, false));
        route("android/version.json", c -> StandInServer.db().getJSONObject("appVersion"));
    }

    // ------------------------------------------------------------ messages

    private static List<JSONObject> messagesOf(String userId, int type) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : table("messages")) {
            JSONObject m = (JSONObject) o;
            if (userId.equals(m.getString("userId")) && (type == 0 || m.getIntValue("messageType") == type)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
        return list;
    }

    /** A message as MessageDomain: its type's name added, the owner left out. isRead 1 = read. */
    private static JSONObject messageView(JSONObject m) {
        JSONObject v = new JSONObject(true);
        v.putAll(m);
        v.remove("userId");
        v.put("createTime", m.getString("createTime"));
        JSONObject type = find("messageTypes", "codeValue", m.getString("messageType"));
        v.put("messageTypeName", type == null ? "" : type.getString("codeName"));
        return v;
    }

    /** POST message/{uid}/queryMessageTypes: every type (0 = all) with the user's unread count as number. */
    private static Object messageTypes(StandInServer.Call c) {
        JSONArray r = new JSONArray();
        for (Object o : table("messageTypes")) {
            JSONObject t = (JSONObject) o;
            int unread = 0;
            for (JSONObject m : messagesOf(c.var("userId"), t.getIntValue("codeValue"))) {
                unread += m.getIntValue("isRead") == 1 ? 0 : 1;
            }
            JSONObject v = new JSONObject(true);
            v.putAll(t);
            v.put("number", unread);
            r.add(v);
        }
        return ok(r);
    }

    /** POST message/{uid}/getMsgList/{type} {"pageNum":"N"}: page N (from 1) of 10, newest first. */
    private static Object messageList(StandInServer.Call c) {
        List<JSONObject> all = messagesOf(c.var("userId"), Integer.parseInt(c.var("type")));
        int page = Math.max(1, c.body.getIntValue("pageNum"));
        JSONArray r = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            r.add(messageView(all.get(i)));
        }
        return ok(r);
    }

    /** POST message/{uid}/batchDelMessage {"messageIds":"['id,type','id,type']"}: deletes the user's messages named. */
    private static Object deleteMessages(StandInServer.Call c) {
        String ids = c.body.getString("messageIds");
        if (ids == null) {
            return ok(false);
        }
        boolean any = false;
        for (String pair : ids.replaceAll("[\\[\\]' ]", "").split("','|;")) {
            String id = pair.split(",")[0];
            for (Iterator<Object> it = table("messages").iterator(); it.hasNext(); ) {
                JSONObject m = (JSONObject) it.next();
                if (id.equals(m.getString("id")) && c.var("userId").equals(m.getString("userId"))) {
                    it.remove();
                    any = true;
                }
            }
        }
        return ok(any);
    }

    /** POST message/{uid}/getMessageById/{id}/{type}: the message, now marked read. */
    private static Object message(StandInServer.Call c) {
        JSONObject m = find("messages", "id", c.var("id"));
        if (m == null || !c.var("userId").equals(m.getString("userId"))) {
            return fail("消息不存在");
        }
        m.put("isRead", 1);
        return ok(json(messageView(m)));
    }

    // ------------------------------------------------------------ owner info

    /** POST user/{uid}/area/{level} {"parentid"}: the areas under parentid ("0" = provinces). */
    private static Object areas(StandInServer.Call c) {
        String parent = c.body.getString("parentid");
        JSONArray r = new JSONArray();
        for (Object o : table("areas")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("parentid").equals(parent == null ? "0" : parent)) {
                JSONObject v = new JSONObject(true);
                v.put("id", a.getString("id"));
                v.put("areaname", a.getString("areaname"));
                r.add(v);
            }
        }
        return ok(r);
    }

    /** POST user/{uid}/update with any of {nickName, sex, area, pin (6 digits, UpdatePinActivity)}: srresult boolean. */
    private static Object updateUser(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        if (user == null || c.body.containsKey("pin") && !c.body.getString("pin").matches("\\d{6}")) {
            return ok(false);
        }
        if (c.body.containsKey("pin")) {
            user.put("pin", c.body.getString("pin"));
        }
        for (String field : new String[]{"nickName", "area"}) {
            if (c.body.containsKey(field)) {
                user.put(field, c.body.getString(field));
            }
        }
        if (c.body.containsKey("sex")) {
            user.put("sex", c.body.getIntValue("sex"));
        }
        return ok(true);
    }

    /**
     * POST user/{uid}/change/phone/{phone} {"verification"}: the code last sent to the new phone must match; the new
     * phone is free. The user then logs in with it (userName follows when it was the phone). srresult boolean.
     */
    private static Object changePhone(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        String phone = c.var("phone");
        if (user == null || find("users", "phoneNum", phone) != null || !takeCode(phone, c.body.getString("verification"))) {
            return ok(false);
        }
        if (user.getString("phoneNum").equals(user.getString("userName"))) {
            user.put("userName", phone);
        }
        user.put("phoneNum", phone);
        return ok(true);
    }

    /** The code last sent to this phone, unused and in time: marks it used. */
    private static boolean takeCode(String phone, String code) {
        JSONObject sms = StandInServer.lastSms(phone);
        if (sms == null || code == null || sms.getBooleanValue("used") || !sms.getString("code").equals(code.trim())
                || System.currentTimeMillis() - sms.getLongValue("sentAt") > UserPaths.CODE_VALID_MS) {
            return false;
        }
        sms.put("used", true);
        return true;
    }

    /** POST user/{uid}/feedback {"content"}: kept in the feedback table. srresult boolean. */
    private static Object feedback(StandInServer.Call c) {
        String content = c.body.getString("content");
        if (find("users", "userId", c.var("userId")) == null || content == null || content.trim().isEmpty()) {
            return ok(false);
        }
        JSONObject f = new JSONObject(true);
        f.put("userId", c.var("userId"));
        f.put("content", content);
        f.put("createTime", System.currentTimeMillis());
        table("feedback").add(f);
        return ok(true);
    }

    // ------------------------------------------------------------ cars

    private static List<JSONObject> vehiclesOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : table("vehicles")) {
            JSONObject v = (JSONObject) o;
            if (userId.equals(v.getString("userId"))) {
                list.add(v);
            }
        }
        return list;
    }

    /** A vehicle as UserVehicleInfo, with its owner's names (as UserPaths.vehicleView gives the current one). */
    private static JSONObject vehicleRow(JSONObject vehicle, JSONObject user) {
        JSONObject v = new JSONObject(true);
        v.putAll(vehicle);
        v.remove("status");
        v.remove("position");
        v.put("phoneNum", user.getString("phoneNum"));
        v.put("userName", user.getString("userName"));
        v.put("trueName", user.getString("trueName"));
        return v;
    }

    /** POST user/{uid}/vehicle/list: the user's cars; flag 1 marks the current one. */
    private static Object vehicleList(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        JSONArray r = new JSONArray();
        for (JSONObject v : vehiclesOf(c.var("userId"))) {
            r.add(vehicleRow(v, user));
        }
        return ok(r);
    }

    /** POST user/{uid}/vehicle/{vin}/change: makes that car the current one. srresult boolean. */
    private static Object changeVehicle(StandInServer.Call c) {
        if (VehiclePaths.vehicleOf(c.var("userId"), c.var("vin")) == null) {
            return ok(false);
        }
        for (JSONObject v : vehiclesOf(c.var("userId"))) {
            v.put("flag", v.getString("vin").equalsIgnoreCase(c.var("vin")) ? 1 : 0);
        }
        return ok(true);
    }

    /** GET vehicles/{uid}/{vin}/delVehicle/: removes a car other than the current one. srresult "成功" or the reason. */
    private static Object deleteVehicle(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return ok("车辆不存在");
        }
        if (vehicle.getIntValue("flag") == 1) {
            return ok("当前使用的车辆不能删除");
        }
        table("vehicles").remove(vehicle);
        return ok("成功");
    }

    /**
     * POST user/{uid}/vehicle/add {trueName, idCard, vin, phoneNum}: the name and ID number must be the user's, the VIN
     * 17 characters and not bound yet. srresult (JSON string) {idVerifyResult, failureReason, vin, simNum, isActivity,
     * verificationResult}; the car is added as not current.
     */
    private static Object addVehicle(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        String vin = c.body.getString("vin") == null ? "" : c.body.getString("vin").trim().toUpperCase();
        String reason = null;
        if (user == null || !user.getString("trueName").equals(c.body.getString("trueName"))
                || !user.getString("idCard").equalsIgnoreCase(c.body.getString("idCard"))) {
            reason = "姓名与身份证号不符";
        } else if (!vin.matches("[A-Z0-9]{17}")) {
            reason = "车架号格式不正确";
        } else if (find("vehicles", "vin", vin) != null) {
            reason = "该车辆已被绑定";
        }
        JSONObject r = new JSONObject(true);
        r.put("idVerifyResult", reason == null);
        r.put("failureReason", reason == null ? "" : reason);
        if (reason == null) {
            JSONObject vehicle = RegisterPaths.newVehicle(vin);   // status, position, tyres and series of a new car
            vehicle.put("userId", user.getString("userId"));
            vehicle.put("flag", 0);
            vehicle.put("authorizeId", 1);
            vehicle.put("simId", "8986" + vin.substring(vin.length() - 16).replaceAll("[^0-9]", "0"));
            vehicle.put("brand", "S1");
            vehicle.put("license", "");
            table("vehicles").add(vehicle);
            AuthPaths.addSim(vin);
            r.put("vin", vin);
            r.put("simNum", vehicle.getString("simId"));
            r.put("isActivity", "1");
            r.put("verificationResult", true);
        }
        return ok(json(r));
    }

    /** POST user/{uid}/vehicle/{vin}/updatalicense {"licenseNo"}: srresult (JSON string) the car as UserVehicleInfo. */
    private static Object updateLicense(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        String license = c.body.getString("licenseNo");
        if (user == null || vehicle == null || license == null || license.trim().isEmpty()) {
            return fail("车牌号错误");
        }
        vehicle.put("license", license.trim());
        return ok(json(vehicleRow(vehicle, user)));
    }

    // ------------------------------------------------------------ sub-accounts

    private static List<JSONObject> subAccountsOf(String ownerId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : table("users")) {
            JSONObject u = (JSONObject) o;
            if (ownerId.equals(u.getString("ownerId"))) {
                list.add(u);
            }
        }
        return list;
    }

    /** A row of the account list (UserVehicleInfo): the owner with flag 1, then each sub-account with flag 0. */
    private static JSONObject accountRow(JSONObject account, JSONObject vehicle, int flag) {
        JSONObject v = new JSONObject(true);
        v.put("userId", account.getString("userId"));
        v.put("phoneNum", account.getString("phoneNum"));
        v.put("userName", account.getString("userName"));
        v.put("trueName", flag == 1 ? account.getString("trueName") : account.getString("authName"));
        v.put("vin", vehicle == null ? "" : vehicle.getString("vin"));
        v.put("model", vehicle == null ? "" : vehicle.getString("model"));
        v.put("flag", flag);
        v.put("createDate", account.getString("createDate") != null ? account.getString("createDate")
                : vehicle == null ? "0" : vehicle.getString("createDate"));
        return v;
    }

    /** GET user/{uid}/authList: the owner's row and the rows of the sub-accounts. */
    private static Object accountList(StandInServer.Call c) {
        JSONObject owner = find("users", "userId", c.var("userId"));
        if (owner == null) {
            return fail("用户不存在");
        }
        JSONObject vehicle = find("vehicles", "vin", UserPaths.vehicleView(owner).getString("vin"));
        JSONArray r = new JSONArray();
        r.add(accountRow(owner, vehicle, 1));
        for (JSONObject sub : subAccountsOf(owner.getString("userId"))) {
            r.add(accountRow(sub, vehicle, 0));
        }
        return ok(r);
    }

    /** The reason an account name, phone and password are refused, or null. */
    private static String accountRefusal(String authName, String phone, String pass, JSONObject self) {
        JSONObject holder = find("users", "phoneNum", phone);
        if (authName == null || authName.length() < 3 || authName.length() > 10) {
            return "授权名称须为3-10位";
        }
        if (phone == null || !phone.matches("\\d{11}")) {
            return "手机号格式不正确";
        }
        if (holder != null && holder != self) {
            return "该手机号已注册";
        }
        if (pass == null || pass.length() < 6 || pass.length() > 12) {
            return "密码须为6-12位";
        }
        return null;
    }

    /**
     * POST user/{uid}/account/add {authName, userName (phone), passWord, verifiCode, vin}: a sub-account of the owner
     * that logs in with that phone and password. srresult "成功" or the reason.
     */
    private static Object addAccount(StandInServer.Call c) {
        JSONObject owner = find("users", "userId", c.var("userId"));
        if (owner == null || owner.getString("ownerId") != null) {
            return ok("无权添加授权账号");
        }
        String phone = c.body.getString("userName");
        String refusal = accountRefusal(c.body.getString("authName"), phone, c.body.getString("passWord"), null);
        if (refusal == null && subAccountsOf(owner.getString("userId")).size() + 1 >= MAX_ACCOUNTS) {
            refusal = "最多添加" + (MAX_ACCOUNTS - 1) + "个授权账号";
        }
        if (refusal == null && !takeCode(phone, c.body.getString("verifiCode"))) {
            refusal = "验证码错误";
        }
        if (refusal != null) {
            return ok(refusal);
        }
        JSONObject sub = new JSONObject(true);
        sub.put("userId", String.valueOf(nextUserId()));
        sub.put("userName", phone);
        sub.put("phoneNum", phone);
        sub.put("passWord", c.body.getString("passWord"));
        sub.put("authName", c.body.getString("authName"));
        sub.put("trueName", c.body.getString("authName"));
        sub.put("ownerId", owner.getString("userId"));
        sub.put("createDate", String.valueOf(System.currentTimeMillis()));
        sub.put("sex", 1);
        sub.put("defaultAuth", 1);
        sub.put("checkCode", owner.getString("checkCode"));
        table("users").add(sub);
        return ok("成功");
    }

    private static long nextUserId() {
        long max = 10000;
        for (Object o : table("users")) {
            max = Math.max(max, ((JSONObject) o).getLongValue("userId"));
        }
        return max + 1;
    }

    /**
     * POST user/{uid}/account/update {userId, authName, newUserName (phone), passWord, verifiCode, vin}: changes the
     * caller's own account or one of its sub-accounts (whose shown name is the authName). srresult boolean.
     */
    private static Object updateAccount(StandInServer.Call c) {
        JSONObject account = find("users", "userId", c.body.getString("userId"));
        String phone = c.body.getString("newUserName");
        if (account == null || (!c.var("userId").equals(account.getString("userId"))
                && !c.var("userId").equals(account.getString("ownerId")))
                || accountRefusal(c.body.getString("authName"), phone, c.body.getString("passWord"), account) != null
                || !takeCode(phone, c.body.getString("verifiCode"))) {
            return ok(false);
        }
        account.put("userName", phone);
        account.put("phoneNum", phone);
        account.put("passWord", c.body.getString("passWord"));
        account.put("authName", c.body.getString("authName"));
        if (account.getString("ownerId") != null) {
            account.put("trueName", c.body.getString("authName"));
        }
        return ok(true);
    }

    /** POST user/{uid}/account/delete?userId=…: removes one of the owner's sub-accounts. srresult boolean. */
    private static Object deleteAccount(StandInServer.Call c) {
        JSONObject sub = find("users", "userId", c.query.get("userId"));
        if (sub == null || !c.var("userId").equals(sub.getString("ownerId"))) {
            return ok(false);
        }
        table("users").remove(sub);
        return ok(true);
    }

    // ------------------------------------------------------------ collected shops

    /** POST dms/{uid}/getCollectShop {"vin"}: srresult (JSON string) {shops: the user's collected shops}. */
    private static Object collectedShops(StandInServer.Call c) {
        JSONArray shops = new JSONArray();
        for (Object o : table("shopCollections")) {
            JSONObject col = (JSONObject) o;
            JSONObject shop = find("shops", "md_id", col.getString("md_id"));
            if (c.var("userId").equals(col.getString("userId")) && shop != null) {
                JSONObject v = new JSONObject(true);
                v.putAll(shop);
                v.put("isCollection", 1);
                shops.add(v);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("shops", shops);
        return ok(json(r));
    }

    /** POST dms/{uid}/{vin}/collect|cancelCollect/{md_id}: adds or removes the shop from the user's collection. */
    private static Object collect(StandInServer.Call c, boolean add) {
        if (find("shops", "md_id", c.var("mdId")) == null) {
            return ok(false);
        }
        JSONObject found = null;
        for (Object o : table("shopCollections")) {
            JSONObject col = (JSONObject) o;
            if (c.var("userId").equals(col.getString("userId")) && c.var("mdId").equals(col.getString("md_id"))) {
                found = col;
            }
        }
        if (add && found == null) {
            JSONObject col = new JSONObject(true);
            col.put("userId", c.var("userId"));
            col.put("md_id", c.var("mdId"));
            table("shopCollections").add(col);
        } else if (!add && found != null) {
            table("shopCollections").remove(found);
        }
        return ok(true);
    }

    // ------------------------------------------------------------ version file over HTTPS

    /**
     * Serves https://app-updates.example/android/version.json: an HTTPS listener on port 443 of the server's address
     * with the certificate of stubs/server/standin-tls.p12 (for app-updates.example; the test JVM trusts it through
     * javax.net.ssl.trustStore). It hands each request to the HTTP server, so the copy serving now answers. Once per JVM;
     * without the port (no rights, or another copy holds it) the app's version check fails and says it is up to date.
     */
    static void startVersionServer() {
        try (InputStream in = MinePaths.class.getResourceAsStream("/standin-tls.p12")) {
            if (in == null) {
                return;
            }
            char[] pass = "standin".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(StandInServer.HOST, 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ex -> {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://" + StandInServer.HOST + ":"
                        + StandInServer.PORT + ex.getRequestURI()).openConnection();
                int status = conn.getResponseCode();
                byte[] body;
                try (InputStream b = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    body = b == null ? new byte[0] : b.readAllBytes();
                }
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            s.setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stand-in-version-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            StandInServer.log("version file on https://" + StandInServer.HOST + ":443/android/version.json");
        } catch (Exception e) {
            StandInServer.log("no version file over HTTPS: " + e);
        }
    }
}
