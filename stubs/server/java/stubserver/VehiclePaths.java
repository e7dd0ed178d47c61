/*
 * Vehicle paths of the stand-in server (see StandInServer): status and position of a user's vehicle, as
 * SirunAppAplication.sendVehicleStatusRequest / sendCarPositionRequest and HomeOneFragment read them.
 * The Authorization header is not checked: no caller reacts to a refusal other than to a failed reply.
 */
package stubserver;

import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.find;
import static stubserver.StandInServer.json;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSONObject;

final class VehiclePaths {

    private VehiclePaths() {
    }

    static void install() {
        route("vehicles/{userId}/{vin}/status", VehiclePaths::status);
        route("vehicles/{userId}/{vin}/position", VehiclePaths::position);
    }

    /** The vehicle with this VIN that belongs to this user or, for a sub-account, to its owner (as UserPaths.vehicleView), or null. */
    static JSONObject vehicleOf(String userId, String vin) {
        JSONObject user = find("users", "userId", userId);
        String ownerId = user == null ? null : user.getString("ownerId");
        for (Object o : table("vehicles")) {
            JSONObject vehicle = (JSONObject) o;
            if (vehicle.getString("vin").equalsIgnoreCase(vin) && (vehicle.getString("userId").equals(userId)
                    || vehicle.getString("userId").equals(ownerId))) {
                return vehicle;
            }
        }
        return null;
    }

    /** POST vehicles/{userId}/{vin}/status: srresult (JSON string) {vehicleStatus: VehicleStatusDomain}. */
    private static Object status(StandInServer.Call c) {
        JSONObject vehicle = vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        JSONObject r = new JSONObject(true);
        r.put("vehicleStatus", vehicle.getJSONObject("status"));
        return ok(json(r));
    }

    /** POST vehicles/{userId}/{vin}/position: srresult (JSON string) CarPositionDomain {latitude, longitude, speed, timestamp}. */
    private static Object position(StandInServer.Call c) {
        JSONObject vehicle = vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        return ok(json(vehicle.getJSONObject("position")));
    }
}
