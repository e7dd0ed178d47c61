/*
 * SIM real-name paths of the stand-in server (see StandInServer), as AuthUtil calls them and HomeOneFragment /
 * Register4Activity read them: appweb/user/getSim, getNewSim and setSim, answered in the operator platform's own
 * envelope {code (0 = ok), msg, data}. Each vehicle's SIM is a row of the "sims" table (vin, simManufacturer,
 * isrealname: "0" not yet real-named, "3" refused, others done). publicKey is the server's RSA key (X.509, Base64),
 * made at start, with which the app encrypts the user's fields for the real-name page.
 */
package stubserver;

import static stubserver.StandInServer.find;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSONObject;

import java.security.KeyPairGenerator;
import java.util.Base64;

final class AuthPaths {

    private static final String PUBLIC_KEY;

    static {
        String key;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PUBLIC_KEY = key;
    }

    private AuthPaths() {
    }

    static void install() {
        route("appweb/user/getSim", AuthPaths::getSim);
        route("appweb/user/getNewSim", AuthPaths::getSim);
        route("appweb/user/setSim", AuthPaths::setSim);
    }

    /** GET appweb/user/getSim|getNewSim?vin=: data {simManufacturer, isrealname, publicKey}; code 1 for an unknown VIN. */
    private static Object getSim(StandInServer.Call c) {
        JSONObject sim = find("sims", "vin", c.query.get("vin"));
        if (sim == null) {
            return reply(1, "未查询到该车辆的SIM卡", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("simManufacturer", sim.getString("simManufacturer"));
        data.put("isrealname", sim.getString("isrealname"));
        data.put("publicKey", PUBLIC_KEY);
        return reply(0, "成功", data);
    }

    /** GET appweb/user/setSim?vin=&isrealname=: stores the SIM's real-name status. */
    private static Object setSim(StandInServer.Call c) {
        JSONObject sim = find("sims", "vin", c.query.get("vin"));
        String status = c.query.get("isrealname");
        if (sim == null) {
            return reply(1, "未查询到该车辆的SIM卡", null);
        }
        if (status == null || status.isEmpty()) {
            return reply(1, "缺少实名状态", null);
        }
        sim.put("isrealname", status);
        return reply(0, "成功", null);
    }

    /** The SIM of a car new to the server (registered or added): a 联通 SIM, not yet real-named. */
    static void addSim(String vin) {
        if (find("sims", "vin", vin) == null) {
            JSONObject sim = new JSONObject(true);
            sim.put("vin", vin);
            sim.put("simManufacturer", "联通");
            sim.put("isrealname", "0");
            table("sims").add(sim);
        }
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }
}
