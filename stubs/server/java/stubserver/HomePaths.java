/*
 * Main-screen paths of the stand-in server (see StandInServer), as HomeOneFragment, Home3Fragment, HomeDriverTrackFragment
 * and HomeControl2Fragment read them: the vehicle's alerts, its trips of a time range and its last trip, the data flow left
 * on its SIM and its Wi-Fi hotspot state. Rows live in the tables "alerts" {vin, name, content, value ("0" = normal)},
 * "trips" {vin, tripId, startTime, endTime, startAdress, stopAdress, startOdometer, endOdometer (metres), averageSpeed,
 * averageFuelConsumption, score}, "flows" {vin, surplusFlow, totalUse, mealTotalFlow} and "wifi" {vin, on}.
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

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class HomePaths {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private HomePaths() {
    }

    static void install() {
        route("vehicles/{userId}/{vin}/alerts", HomePaths::alerts);
        route("vehicles/{userId}/{vin}/trips", HomePaths::trips);
        route("vehicles/{userId}/{vin}/homeTrip", HomePaths::homeTrip);
        route("vehicles/{userId}/{vin}/flowAllow", HomePaths::flowAllow);
        route("vehicles/{userId}/{vin}/wifistatus", HomePaths::wifiStatus);
    }

    /** POST alerts: srresult (JSON string) {timestamp, alertsV2: [{name, content, value}]} of the vehicle. */
    private static Object alerts(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : rowsOf("alerts", vehicle)) {
            JSONObject alert = new JSONObject(true);
            alert.put("name", row.getString("name"));
            alert.put("content", row.getString("content"));
            alert.put("value", row.getString("value"));
            list.add(alert);
        }
        JSONObject r = new JSONObject(true);
        r.put("timestamp", LocalDateTime.now().format(TIME));
        r.put("alertsV2", list);
        return ok(json(r));
    }

    /**
     * POST trips {startTime, stopTime}: srresult (JSON string) DriverTripDomain3 of the trips that started in the range,
     * latest first: odometer (metres driven), totalMinutes, countScore (mean score, "NaN" without trips),
     * serviceStatus {status: "OK"}, list.
     */
    private static Object trips(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        LocalDateTime from = LocalDateTime.parse(c.body.getString("startTime"), TIME);
        LocalDateTime to = LocalDateTime.parse(c.body.getString("stopTime"), TIME);
        JSONArray list = new JSONArray();
        double metres = 0;
        long minutes = 0;
        double scores = 0;
        for (JSONObject row : rowsOf("trips", vehicle)) {
            LocalDateTime start = LocalDateTime.parse(row.getString("startTime"), TIME);
            if (start.isBefore(from) || start.isAfter(to)) {
                continue;
            }
            metres += distance(row);
            minutes += minutes(row);
            scores += row.getDoubleValue("score");
            JSONObject trip = (JSONObject) row.clone();
            trip.remove("vin");
            trip.put("distance", String.valueOf(distance(row)));
            int at = 0;
            while (at < list.size() && list.getJSONObject(at).getString("startTime").compareTo(row.getString("startTime")) > 0) {
                at++;
            }
            list.add(at, trip);
        }
        JSONObject r = summary(metres, minutes);
        r.put("countScore", list.isEmpty() ? "NaN" : String.valueOf(scores / list.size()));
        JSONObject status = new JSONObject(true);
        status.put("status", "OK");
        r.put("serviceStatus", status);
        r.put("list", list);
        return ok(json(r));
    }

    /** POST homeTrip: srresult (JSON string) {odometer, totalMinutes} of the vehicle's last trip ("0" and "0" without one). */
    private static Object homeTrip(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        JSONObject last = null;
        for (JSONObject row : rowsOf("trips", vehicle)) {
            if (last == null || row.getString("endTime").compareTo(last.getString("endTime")) > 0) {
                last = row;
            }
        }
        return ok(json(last == null ? summary(0, 0) : summary(distance(last), minutes(last))));
    }

    /** GET flowAllow: srresult (JSON string) FlowHaveDomain {surplusFlow, totalUse, mealTotalFlow} of the vehicle's SIM. */
    private static Object flowAllow(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        JSONObject flow = vehicle == null ? null : find("flows", "vin", vehicle.getString("vin"));
        if (flow == null) {
            return fail("未查询到流量信息");
        }
        JSONObject r = (JSONObject) flow.clone();
        r.remove("vin");
        return ok(json(r));
    }

    /** GET wifistatus: srresult true when the vehicle's Wi-Fi hotspot is on. */
    private static Object wifiStatus(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        JSONObject wifi = find("wifi", "vin", vehicle.getString("vin"));
        return ok(wifi != null && wifi.getBooleanValue("on"));
    }

    private static List<JSONObject> rowsOf(String tableName, JSONObject vehicle) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : table(tableName)) {
            JSONObject row = (JSONObject) o;
            if (vehicle.getString("vin").equalsIgnoreCase(row.getString("vin"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static double distance(JSONObject trip) {
        return trip.getDoubleValue("endOdometer") - trip.getDoubleValue("startOdometer");
    }

    private static long minutes(JSONObject trip) {
        return Duration.between(LocalDateTime.parse(trip.getString("startTime"), TIME),
                LocalDateTime.parse(trip.getString("endTime"), TIME)).toMinutes();
    }

    private static JSONObject summary(double metres, long minutes) {
        JSONObject r = new JSONObject(true);
        r.put("odometer", String.valueOf((long) metres));
        r.put("totalMinutes", String.valueOf(minutes));
        return r;
    }
}
