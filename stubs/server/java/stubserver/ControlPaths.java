/*
 * Remote-control paths of the stand-in server (see StandInServer), as SirunAppAplication's command chain, the control
 * screens, the gesture/fingerprint/PIN settings, the photo gallery and the charging reservations read them:
 * - user/{userId}/controlAuthenticate/{1|2|3} checks the secret against what the server keeps for the user (pin,
 *   squaredPwd = gesture cells, gesturePwd = the device id of the fingerprint phone) and hands out a one-command token
 *   (table "controlTokens");
 * - execute/{userId}/{vin}/vehicleControl/{command} takes the token, changes the stored vehicle status (locks, windows,
 *   sunroof, trunk, engine, air conditioning and its mode, seat heating, remote authorisation, charging) and records
 *   the job; execute/{userId}/{vin}/controlstatus/{id} answers its result (1 done, 2 failed + errMsg, 3 anti-pinch of
 *   the windows not learnt, which a vehicle with "antiPinchLearnt": false answers to closeWindow);
 * - openCaptureControl takes a photo (table "controlPhotos", image served at photos/file/{id}), photos/... list and
 *   delete them; openOrderCarCharge / cancelOrderCarCharge / closeCarCharge / queryOrderCarChargeMap keep the charging
 *   reservations (table "chargeReservations"); wifiSwitch sets table "wifi" {vin, on} (read by HomePaths' wifistatus).
 * - user/{userId}/auther/{2|3} and change/defaultAuth/{n} keep the user's gesture, device id and way (the PIN is
 *   kept by MinePaths' user/{userId}/update).
 * Commands are carried out at once (no "in progress" answer), so the app's 8 s re-poll never runs.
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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

final class ControlPaths {

    private ControlPaths() {
    }

    static void install() {
        route("user/{userId}/controlAuthenticate/{type}", ControlPaths::authenticate);
        route("user/{userId}/auther/{type}", ControlPaths::auther);
        route("user/{userId}/change/defaultAuth/{type}", ControlPaths::defaultAuth);
        route("execute/{userId}/{vin}/vehicleControl/{command}", ControlPaths::command);
        route("execute/{vin}/vehicleControl/healthStatus", ControlPaths::healthStatus);
        route("execute/{vin}/vehicleControl/wifiSwitch", ControlPaths::wifiSwitch);
        route("execute/{userId}/{vin}/controlstatus/{id}", ControlPaths::controlStatus);
        route("photos/{userId}/{vin}", ControlPaths::photos);
        route("photos/delPicture/{userId}/{vin}", ControlPaths::deletePhotos);
        route("photos/file/{name}", ControlPaths::photoFile);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** POST controlAuthenticate/{type} {autherContext}: srresult (JSON string) {authResult, autherToken, failureReason}. */
    private static Object authenticate(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        String given = c.body.getString("autherContext");
        String kept;
        String refusal;
        switch (c.var("type")) {
            case "2":
                kept = user.getString("squaredPwd");
                refusal = "手势密码错误";
                break;
            case "3":
                kept = user.getString("gesturePwd");
                refusal = "指纹验证失败，请重新设置指纹密码";
                break;
            default:
                kept = user.getString("pin");
                refusal = "安全码错误";
        }
        JSONObject r = new JSONObject(true);
        if (kept != null && !kept.isEmpty() && kept.equals(given)) {
            String token = UUID.randomUUID().toString().replace("-", "");
            JSONObject grant = new JSONObject(true);
            grant.put("userId", user.getString("userId"));
            grant.put("token", token);
            table("controlTokens").add(grant);
            r.put("authResult", true);
            r.put("autherToken", token);
        } else {
            r.put("authResult", false);
            r.put("failureReason", refusal);
        }
        return ok(json(r));
    }

    /** POST auther/2 (gesture cells) or auther/3 (fingerprint phone's id) {autherContext}: srresult boolean. */
    private static Object auther(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        String context = c.body.getString("autherContext");
        if (user == null || context == null || context.isEmpty()) {
            return ok(false);
        }
        user.put("2".equals(c.var("type")) ? "squaredPwd" : "gesturePwd", context);
        return ok(true);
    }

    /** POST change/defaultAuth/{1|2|3}: the way is kept only when its secret is set. srresult boolean. */
    private static Object defaultAuth(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        String type = c.var("type");
        String secret = user == null ? null
                : user.getString("1".equals(type) ? "pin" : "2".equals(type) ? "squaredPwd" : "gesturePwd");
        if (secret == null || secret.isEmpty() || !type.matches("[123]")) {
            return ok(false);
        }
        user.put("defaultAuth", Integer.parseInt(type));
        return ok(true);
    }

    /** A job of a command: its result as controlstatus answers it. */
    private static Object job(JSONObject vehicle, int result, String errMsg) {
        JSONObject row = new JSONObject(true);
        row.put("id", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        row.put("vin", vehicle.getString("vin"));
        row.put("result", result);
        row.put("errMsg", errMsg);
        table("controlJobs").add(row);
        JSONObject r = new JSONObject(true);
        r.put("executeResult", true);
        r.put("customerServiceId", row.getString("id"));
        return ok(json(r));
    }

    /** POST execute/{userId}/{vin}/vehicleControl/{command} {autherToken, ...}. */
    private static Object command(StandInServer.Call c) throws IOException {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        JSONObject user = find("users", "userId", c.var("userId"));
        String command = c.var("command");
        if (vehicle == null || user == null) {
            return fail("车辆不存在");
        }
        if (command.equals("queryOrderCarChargeMap")) {
            return reservations(vehicle);
        }
        JSONObject grant = find("controlTokens", "token", c.body.getString("autherToken"));
        if (grant == null || !grant.getString("userId").equals(user.getString("userId"))) {
            return fail("认证已失效，请重新验证");
        }
        table("controlTokens").remove(grant);
        JSONObject s = vehicle.getJSONObject("status");
        String time = now();
        s.put("statusTimestamp", time);
        s.put("time", time);
        switch (command) {
            case "unlock":
            case "lock":
                // the app reads carLock / carLocked "true" as the lock open (the car unlocked)
                boolean unlocked = command.equals("unlock");
                s.put("carLocked", String.valueOf(unlocked));
                s.put("carLockedTimestamp", time);
                s.getJSONObject("doors").put("carLock", unlocked);
                break;
            case "openWindow":
            case "closeWindow":
                boolean open = command.equals("openWindow");
                if ("Sunroof".equals(c.body.getString("windowType"))) {
                    s.put("sunroofOpen", String.valueOf(open));
                    s.put("sunroofOpenTimestamp", time);
                } else if (!open && !vehicle.getBooleanValue("antiPinchLearnt") && vehicle.containsKey("antiPinchLearnt")) {
                    return job(vehicle, 3, "车窗防夹功能未学习，请到4S店学习后再试");
                } else {
                    s.getJSONObject("windows").put("windowStatus", open);
                    s.getJSONObject("windows").put("timestamp", time);
                }
                break;
            case "openTrunk":
            case "closeTrunk":
                if (command.equals("openTrunk") && !s.getBooleanValue("carLocked")) {
                    return job(vehicle, 2, "车辆未解锁，无法打开后备箱");
                }
                s.put("trunkOpen", String.valueOf(command.equals("openTrunk")));
                s.put("trunkOpenTimestamp", time);
                s.getJSONObject("doors").put("tailgateOpen", command.equals("openTrunk"));
                break;
            case "engineOn":
            case "engineOff":
                boolean on = command.equals("engineOn");
                s.put("engineOn", String.valueOf(on));
                s.put("engineOnTimestamp", time);
                s.put("startUpStatus", on ? "1" : "0");
                s.put("statusStr", on ? "启动" : "熄火");
                break;
            case "startAirConditioning":
            case "closeAirConditioning":
                boolean ac = command.equals("startAirConditioning");
                s.getJSONObject("heater").put("status", String.valueOf(ac));
                s.getJSONObject("heater").put("timestamp", time);
                s.put("airMode", ac ? c.body.getString("operatingStatus") : "0");
                break;
            case "openHeatingSeat":
            case "closeHeatingSeat":
                s.put("heatedSeatStatus", String.valueOf(command.equals("openHeatingSeat")));
                break;
            case "remoteAuth":
                s.put("authStatus", "authStart".equals(c.body.getString("executeType")) ? "1" : "0");
                break;
            case "honkBlink":
                break;
            case "openCaptureControl":
                if (!vehicle.getBooleanValue("carSupportPhotograph")) {
                    return fail("该车辆不支持远程拍照");
                }
                takePhoto(c, vehicle);
                break;
            case "openOrderCarCharge":
                return openReservation(c, vehicle);
            case "cancelOrderCarCharge":
            case "closeCarCharge":
                JSONObject reservation = reservation(vehicle, c.body.getIntValue("tbChargeId"));
                if (reservation == null) {
                    return fail("预约不存在");
                }
                reservation.put("status", 2);
                s.put("electricizeStatus", "0");
                break;
            default:
                return fail("不支持的指令");
        }
        return job(vehicle, 1, "");
    }

    /** POST execute/{vin}/vehicleControl/healthStatus (the refresh): the status is fresh as it is kept. */
    private static Object healthStatus(StandInServer.Call c) {
        JSONObject vehicle = find("vehicles", "vin", c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        // This refresh only puts the current time on the vehicle's stored status and answers a job
        // that is already done, so nothing new is read from a car, unlike a real refresh, which
        // reports the vehicle's current state.
        String time = now();
        vehicle.getJSONObject("status").put("statusTimestamp", time);
        vehicle.getJSONObject("status").put("time", time);
        return job(vehicle, 1, "");
    }

    /** POST controlstatus/{id}: srresult the job's result (number), errMsg. */
    private static Object controlStatus(StandInServer.Call c) {
        JSONObject row = find("controlJobs", "id", c.var("id"));
        if (row == null) {
            return fail("指令不存在");
        }
        JSONObject r = ok(row.getIntValue("result"));
        r.put("errMsg", row.getString("errMsg"));
        return r;
    }

    /** POST execute/{vin}/vehicleControl/wifiSwitch {executionTrigger: wifiOn|wifiOff}: srresult (JSON string) {executeResult}. */
    private static Object wifiSwitch(StandInServer.Call c) {
        String trigger = c.body.getString("executionTrigger");
        if (find("vehicles", "vin", c.var("vin")) == null || !"wifiOn".equals(trigger) && !"wifiOff".equals(trigger)) {
            return fail("设置失败");
        }
        JSONObject wifi = find("wifi", "vin", c.var("vin"));
        if (wifi == null) {
            wifi = new JSONObject(true);
            wifi.put("vin", c.var("vin"));
            table("wifi").add(wifi);
        }
        wifi.put("on", "wifiOn".equals(trigger));
        JSONObject r = new JSONObject(true);
        r.put("executeResult", true);
        return ok(json(r));
    }

    // ---------------------------------------------------------------- photos

    private static void takePhoto(StandInServer.Call c, JSONObject vehicle) throws IOException {
        JSONArray photos = table("controlPhotos");
        int id = 1;
        for (Object o : photos) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id") + 1);
        }
        long taken = System.currentTimeMillis();
        // Each photo here is drawn on the spot as a 64x48 blue JPEG showing only its id number,
        // whereas the remote capture command the app sends to a real car returns a picture taken
        // by the vehicle's camera.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1E6FD9));
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.WHITE);
        g.drawString(String.valueOf(id), 8, 28);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        JSONObject photo = new JSONObject(true);
        photo.put("id", id);
        photo.put("vin", vehicle.getString("vin"));
        photo.put("dateTime", String.valueOf(taken));
        photo.put("url", "http://" + c.header("Host") + "/photos/file/" + id + ".jpg");
        photo.put("jpeg", jpeg.toByteArray());
        photos.add(photo);
    }

    /** POST photos/{userId}/{vin} {pageNum, pageSize}: srresult {photos: [{id, url, dateTime}]}, newest first. */
    private static Object photos(StandInServer.Call c) {
        if (VehiclePaths.vehicleOf(c.var("userId"), c.var("vin")) == null) {
            return fail("车辆不存在");
        }
        int pageNum = Math.max(1, c.body.getIntValue("pageNum"));
        int pageSize = Math.max(1, c.body.getIntValue("pageSize"));
        JSONArray all = new JSONArray();
        JSONArray rows = table("controlPhotos");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("vin").equalsIgnoreCase(c.var("vin"))) {
                JSONObject photo = new JSONObject(true);
                photo.put("id", row.get("id"));
                photo.put("url", row.get("url"));
                photo.put("dateTime", row.get("dateTime"));
                all.add(photo);
            }
        }
        JSONObject r = new JSONObject(true);
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        r.put("photos", all.subList(from, Math.min(all.size(), from + pageSize)));
        return ok(r);
    }

    /** POST photos/delPicture/{userId}/{vin} {ids: "1,2"}: srresult true. */
    private static Object deletePhotos(StandInServer.Call c) {
        String ids = c.body.getString("ids");
        if (VehiclePaths.vehicleOf(c.var("userId"), c.var("vin")) == null || ids == null || ids.isEmpty()) {
            return fail("删除失败");
        }
        List<String> gone = Arrays.asList(ids.split(","));
        table("controlPhotos").removeIf(o -> ((JSONObject) o).getString("vin").equalsIgnoreCase(c.var("vin"))
                && gone.contains(((JSONObject) o).getString("id")));
        return ok(true);
    }

    /** GET photos/file/{id}.jpg: the photo's JPEG bytes. */
    private static Object photoFile(StandInServer.Call c) {
        JSONObject row = find("controlPhotos", "id", c.var("name").replace(".jpg", ""));
        return row == null ? new StandInServer.Reply(404, "no such photo") : row.getBytes("jpeg");
    }

    // ---------------------------------------------------------------- charging reservations

    private static JSONObject reservation(JSONObject vehicle, int id) {
        for (Object o : table("chargeReservations")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("id") == id && row.getString("vin").equalsIgnoreCase(vehicle.getString("vin"))) {
                return row;
            }
        }
        return null;
    }

    /** srresult {list: [...]} of the vehicle's reservations, newest first, with the charger's live values. */
    private static Object reservations(JSONObject vehicle) {
        JSONArray list = new JSONArray();
        JSONArray rows = table("chargeReservations");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("vin").equalsIgnoreCase(vehicle.getString("vin"))) {
                list.add(row);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("list", list);
        return ok(json(r));
    }

    /**
     * openOrderCarCharge {delayedTime "yyyy-MM-dd HH:mm", durationTime}: a new reservation, or with tbChargeId the
     * re-opening of one. Refused while another reservation is on (status 1) or the car charges (3).
     */
    private static Object openReservation(StandInServer.Call c, JSONObject vehicle) {
        int id = c.body.getIntValue("tbChargeId");
        for (Object o : table("chargeReservations")) {
            JSONObject row = (JSONObject) o;
            if (row.getString("vin").equalsIgnoreCase(vehicle.getString("vin")) && row.getIntValue("id") != id
                    && (row.getIntValue("status") == 1 || row.getIntValue("status") == 3)) {
                return fail("已有进行中的充电预约");
            }
        }
        JSONObject row = id == 0 ? null : reservation(vehicle, id);
        if (id != 0 && row == null) {
            return fail("预约不存在");
        }
        long start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(c.body.getString("delayedTime")).getTime();
        } catch (Exception e) {
            return fail("预约时间不正确");
        }
        int hours = c.body.getIntValue("durationTime");
        if (hours < 1 || hours > 12) {
            return fail("充电时长不正确");
        }
        if (row == null) {
            row = new JSONObject(true);
            int next = 1;
            for (Object o : table("chargeReservations")) {
                next = Math.max(next, ((JSONObject) o).getIntValue("id") + 1);
            }
            row.put("id", next);
            row.put("vin", vehicle.getString("vin"));
            table("chargeReservations").add(row);
        }
        row.put("startTime", start);
        row.put("durationTime", hours);
        row.put("status", 1);
        row.put("OBCChargeCurrent", "0");
        row.put("OBCChargeVolt", "0");
        row.put("BMSChargeRemainTime", String.valueOf(hours));
        return job(vehicle, 1, "");
    }
}
