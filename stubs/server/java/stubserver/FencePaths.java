/*
 * Electronic fence paths of the stand-in server (see StandInServer): a user's fences per vehicle, as
 * OwnSettingRailActivity lists, switches and deletes them and OwnSettingRailMapActivity adds and updates them.
 * Fences are kept in db().fences with their owner (userId, vin), as RailDomain reads them: id, fenceName,
 * fenceStatus 0/1, fenceStyle 1 circle / 2 polygon, fenceRadii (km), fenceCenter, fencePolygons,
 * fenceStartTimeVo / fenceStopTimeVo "HH:mm", fenceCycle "1,3,5", fenceCycleStr.
 */
package stubserver;

import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class FencePaths {

    /** The fields the app saves (SaveRailDomain), all but id. */
    private static final String[] SAVED_FIELDS = {"fenceName", "fenceCycle", "fenceCycleStr", "fenceStartTimeVo",
            "fenceStopTimeVo", "fenceCenter", "fencePolygons"};

    private FencePaths() {
    }

    static void install() {
        route("fence/{userId}/{vin}/getFenceList", FencePaths::list);
        route("fence/{userId}/{fenceId}/operationFence/{status}", FencePaths::operate);
        route("fence/{userId}/deleteFence/{fenceId}", FencePaths::delete);
        route("fence/{userId}/{vin}/addFence", FencePaths::add);
        route("fence/{userId}/updateFence", FencePaths::update);
    }

    /** The fence with this id that belongs to this user, or null. */
    private static JSONObject fenceOf(String userId, String fenceId) {
        for (Object o : table("fences")) {
            JSONObject fence = (JSONObject) o;
            if (fence.getString("id").equals(fenceId) && fence.getString("userId").equals(userId)) {
                return fence;
            }
        }
        return null;
    }

    /** POST fence/{userId}/{vin}/getFenceList: srresult the array of the vehicle's fences. */
    private static Object list(StandInServer.Call c) {
        JSONArray fences = new JSONArray();
        for (Object o : table("fences")) {
            JSONObject fence = (JSONObject) o;
            if (fence.getString("userId").equals(c.var("userId")) && fence.getString("vin").equalsIgnoreCase(c.var("vin"))) {
                fences.add(fence);
            }
        }
        return ok(fences);
    }

    /** POST fence/{userId}/{fenceId}/operationFence/{0|1}: switches the fence off or on; srresult true. */
    private static Object operate(StandInServer.Call c) {
        JSONObject fence = fenceOf(c.var("userId"), c.var("fenceId"));
        if (fence == null) {
            return fail("围栏不存在");
        }
        fence.put("fenceStatus", "1".equals(c.var("status")) ? 1 : 0);
        return ok(true);
    }

    /** POST fence/{userId}/deleteFence/{fenceId}: removes the fence; srresult true. */
    private static Object delete(StandInServer.Call c) {
        JSONObject fence = fenceOf(c.var("userId"), c.var("fenceId"));
        if (fence == null) {
            return fail("围栏不存在");
        }
        table("fences").remove(fence);
        return ok(true);
    }

    /** POST fence/{userId}/{vin}/addFence with SaveRailDomain JSON: a new fence, switched on; srresult true. */
    private static Object add(StandInServer.Call c) {
        int id = 0;
        for (Object o : table("fences")) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        }
        JSONObject fence = new JSONObject(true);
        fence.put("id", id + 1);
        fence.put("userId", c.var("userId"));
        fence.put("vin", c.var("vin"));
        fence.put("fenceStatus", 1);
        save(fence, c.body);
        table("fences").add(fence);
        return ok(true);
    }

    /** POST fence/{userId}/updateFence with SaveRailDomain JSON and its id: the fence takes the values sent. */
    private static Object update(StandInServer.Call c) {
        JSONObject fence = fenceOf(c.var("userId"), c.body.getString("id"));
        if (fence == null) {
            return fail("围栏不存在");
        }
        save(fence, c.body);
        return ok(true);
    }

    /** The sent values as the list returns them: style a number, radius a number of km (none for a polygon). */
    private static void save(JSONObject fence, JSONObject sent) {
        for (String field : SAVED_FIELDS) {
            fence.put(field, sent.get(field));
        }
        fence.put("fenceStyle", sent.getIntValue("fenceStyle"));
        fence.put("fenceRadii", sent.getDoubleValue("fenceRadii"));
    }
}
