/*
 * Vehicle-condition paths of the stand-in server (see StandInServer): the ECU diagnosis derived from the stored vehicle
 * status, the maintenance reminder from the odometer and the purchase date, service shops with their distance from the
 * car (or from a given point) and whether the user collected them, "send to car", the car's trips in a time range, a
 * trip's detail, its score computed from its figures, and its thumbnail (a PNG of its route).
 * Tables: "shops" and "shopCollections" (MinePaths collects and uncollects), "trips" (HomePaths lists them too; the
 * event counts rapidAcceleration, rapidBrake, sharpTurn, speeding, fatigue give the score), the vehicle's "sentPoi".
 * The alerts (vehicles/{userId}/{vin}/alerts) are HomePaths'.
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

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class ConditionPaths {

    /** Kilometres between two services, and days between two services. */
    static final int SERVICE_KM = 5000;
    static final int SERVICE_DAYS = 180;
    /** Below this pressure (bar) a tyre is low; as UserVehicleInfo.isLowTire. */
    static final double LOW_TIRE_BAR = 2.0;
    /** searchNearbyShop answers the shops within this distance (km). */
    static final double NEARBY_KM = 50;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private ConditionPaths() {
    }

    static void install() {
        route("diagnosis/{userId}/{vin}/getDiagnosisReport", ConditionPaths::diagnosis);
        route("vehicles/{userId}/{vin}/maintain", ConditionPaths::maintain);
        route("dms/{userId}/{vin}/maintainRemind", ConditionPaths::maintain);
        route("vehicles/{vin}/carStores", ConditionPaths::carStores);
        route("dms/{userId}/searchNearbyShop", ConditionPaths::searchNearbyShop);
        route("vehicles/{userId}/{vin}/SendToCar", ConditionPaths::sendToCar);
        route("vehicles/{userId}/{vin}/historyTrips", ConditionPaths::historyTrips);
        route("vehicles/{userId}/trip/{vin}/{tripId}", ConditionPaths::tripDetail);
        route("drivescore/score/{tripId}", ConditionPaths::score);
        route("vehicles/{userId}/{tripId}/tripThumbnail", ConditionPaths::thumbnail);
    }

    // ---------------------------------------------------------------- condition

    private static boolean lowTire(JSONObject vehicle) {
        for (String tire : new String[]{"leftTopTire", "leftBottomTire", "rightTopTire", "rightBottomTire"}) {
            if (number(vehicle.getString(tire), LOW_TIRE_BAR) < LOW_TIRE_BAR) {
                return true;
            }
        }
        return false;
    }

    private static boolean hotEngine(JSONObject vehicle) {
        return number(vehicle.getJSONObject("status").getString("engineCoolantTemperature"), 25) > 110;
    }

    /**
     * POST diagnosis/{userId}/{vin}/getDiagnosisReport: srresult (JSON string) {head: JSON string {status 0, reason},
     * body: JSON string {ecuGrade: JSON string of [{ecuId, state (0 normal, 1 fault), grade}]}}. The tyre ECU (1889)
     * reports a fault when a tyre is low, the engine ECU (107) when the coolant is too hot; the grades share 100.
     */
    private static Object diagnosis(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        String[] ecus = {"107", "106", "105", "102", "1889", "104", "3", "2"};
        JSONArray grades = new JSONArray();
        for (String ecu : ecus) {
            boolean fault = ecu.equals("1889") && lowTire(vehicle) || ecu.equals("107") && hotEngine(vehicle);
            JSONObject g = new JSONObject(true);
            g.put("ecuId", ecu);
            g.put("state", fault ? 1 : 0);
            g.put("grade", fault ? 0 : 100.0 / ecus.length);
            grades.add(g);
        }
        JSONObject head = new JSONObject(true);
        head.put("status", 0);
        head.put("reason", "诊断完成");
        JSONObject body = new JSONObject(true);
        body.put("ecuGrade", json(grades));
        JSONObject r = new JSONObject(true);
        r.put("head", json(head));
        r.put("body", json(body));
        return ok(json(r));
    }

    private static double odometerKm(JSONObject vehicle) {
        return number(vehicle.getJSONObject("status").getString("odometer"), 0) / 1000;
    }

    private static int kmSinceService(JSONObject vehicle) {
        return (int) odometerKm(vehicle) % SERVICE_KM;
    }

    /**
     * POST vehicles/{userId}/{vin}/maintain (also dms/{userId}/{vin}/maintainRemind): srresult (JSON string)
     * {odometer: km, circleMeter: km since the last service (of SERVICE_KM), lastDay: days to the next service,
     * counted from the purchase date every SERVICE_DAYS days}.
     */
    private static Object maintain(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        long bought = (long) number(vehicle.getString("createDate"), System.currentTimeMillis());
        long days = Math.max(0, (System.currentTimeMillis() - bought) / 86_400_000L);
        JSONObject r = new JSONObject(true);
        r.put("odometer", Math.round(odometerKm(vehicle) * 10) / 10.0);
        r.put("lastDay", String.valueOf(SERVICE_DAYS - days % SERVICE_DAYS));
        r.put("circleMeter", String.valueOf(kmSinceService(vehicle)));
        return ok(json(r));
    }

    // ---------------------------------------------------------------- shops

    /** The shops as the user sees them: distance (km, 2 decimals) from (lat, lng), collected flag; nearest first. */
    private static JSONArray shops(String userId, double lat, double lng, double withinKm) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : table("shops")) {
            JSONObject shop = (JSONObject) ((JSONObject) o).clone();
            double km = distanceKm(lat, lng, shop.getDoubleValue("lat"), shop.getDoubleValue("lng"));
            if (km <= withinKm) {
                shop.put("distance", String.format("%.2f", km));
                shop.put("isCollection", collected(userId, shop.getString("md_id")) ? 1 : 0);
                shop.put("open", 0);
                found.add(shop);
            }
        }
        found.sort((a, b) -> Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance")));
        return new JSONArray(new ArrayList<>(found));
    }

    /** POST vehicles/{vin}/carStores {}: srresult (JSON string) {shops}, all shops, nearest to the car first. */
    private static Object carStores(StandInServer.Call c) {
        JSONObject vehicle = find("vehicles", "vin", c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        JSONObject p = vehicle.getJSONObject("position");
        JSONObject r = new JSONObject(true);
        r.put("shops", shops(vehicle.getString("userId"), p.getDoubleValue("latitude"), p.getDoubleValue("longitude"),
                Double.MAX_VALUE));
        return ok(json(r));
    }

    /** POST dms/{userId}/searchNearbyShop {lng, lat, brandSeries, vin}: srresult (JSON string) {shops within NEARBY_KM}. */
    private static Object searchNearbyShop(StandInServer.Call c) {
        double lat = number(c.body.getString("lat"), Double.NaN);
        double lng = number(c.body.getString("lng"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return fail("位置无效");
        }
        JSONObject r = new JSONObject(true);
        r.put("shops", shops(c.var("userId"), lat, lng, NEARBY_KM));
        return ok(json(r));
    }

    private static boolean collected(String userId, String mdId) {
        for (Object o : table("shopCollections")) {
            JSONObject row = (JSONObject) o;
            if (row.getString("userId").equals(userId) && row.getString("md_id").equals(mdId)) {
                return true;
            }
        }
        return false;
    }

    /** POST vehicles/{userId}/{vin}/SendToCar {name, address, phone, latitude, longitude}: kept as the car's "sentPoi". */
    private static Object sendToCar(StandInServer.Call c) {
        JSONObject vehicle = VehiclePaths.vehicleOf(c.var("userId"), c.var("vin"));
        if (vehicle == null) {
            return fail("车辆不存在");
        }
        if (Double.isNaN(number(c.body.getString("latitude"), Double.NaN))
                || Double.isNaN(number(c.body.getString("longitude"), Double.NaN))) {
            return fail("位置无效");
        }
        vehicle.put("sentPoi", c.body);
        return ok(true);
    }

    // ---------------------------------------------------------------- trips

    /** The car's trips that start within [from, to] ("yyyy-MM-dd HH:mm:ss"), latest first. */
    static List<JSONObject> tripsOf(String vin, String from, String to) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(TIME);
        long start = f.parse(from).getTime();
        long stop = f.parse(to).getTime();
        List<JSONObject> found = new ArrayList<>();
        for (Object o : table("trips")) {
            JSONObject trip = (JSONObject) o;
            long t = f.parse(trip.getString("startTime")).getTime();
            if (trip.getString("vin").equalsIgnoreCase(vin) && t >= start && t <= stop) {
                found.add(trip);
            }
        }
        found.sort((a, b) -> b.getString("startTime").compareTo(a.getString("startTime")));
        return found;
    }

    /** A trip as DriverTripDomain: the stored fields the app reads, distance in km. */
    private static JSONObject tripDomain(JSONObject trip) {
        JSONObject t = new JSONObject(true);
        for (String k : new String[]{"tripId", "startTime", "endTime", "startAdress", "stopAdress", "startOdometer",
                "endOdometer", "averageSpeed", "averageFuelConsumption", "positionList"}) {
            t.put(k, trip.get(k));
        }
        t.put("distance", String.format("%.1f", meters(trip) / 1000));
        return t;
    }

    /**
     * POST vehicles/{userId}/{vin}/historyTrips {startTime, stopTime}: srresult (JSON string) DriverTripDomain3
     * {countScore (average score), odometer (km), totalMinutes, urlTripPic, list, serviceStatus {status "OK"}}.
     */
    private static Object historyTrips(StandInServer.Call c) throws ParseException {
        if (VehiclePaths.vehicleOf(c.var("userId"), c.var("vin")) == null) {
            return fail("车辆不存在");
        }
        List<JSONObject> trips;
        try {
            trips = tripsOf(c.var("vin"), c.body.getString("startTime"), c.body.getString("stopTime"));
        } catch (ParseException | NullPointerException e) {
            return fail("时间格式错误");
        }
        JSONArray list = new JSONArray();
        double km = 0;
        long minutes = 0;
        int scores = 0;
        for (JSONObject trip : trips) {
            list.add(tripDomain(trip));
            km += meters(trip) / 1000;
            minutes += seconds(trip) / 60;
            scores += score(trip);
        }
        JSONObject status = new JSONObject(true);
        status.put("status", "OK");
        JSONObject r = new JSONObject(true);
        r.put("countScore", trips.isEmpty() ? "0" : String.valueOf(scores / trips.size()));
        r.put("odometer", String.format("%.1f", km));
        r.put("totalMinutes", String.valueOf(minutes));
        r.put("urlTripPic", "");
        r.put("list", list);
        r.put("serviceStatus", status);
        return ok(json(r));
    }

    private static double meters(JSONObject trip) {
        return number(trip.getString("endOdometer"), 0) - number(trip.getString("startOdometer"), 0);
    }

    private static long seconds(JSONObject trip) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(TIME);
        return (f.parse(trip.getString("endTime")).getTime() - f.parse(trip.getString("startTime")).getTime()) / 1000;
    }

    /** Points taken off per event: rapid acceleration, rapid braking, sharp turn, speeding, per fatigue minute. */
    private static final String[][] DEDUCTIONS = {{"rapidAcceleration", "急加速", "3"}, {"rapidBrake", "急减速", "3"},
            {"sharpTurn", "急转弯", "2"}, {"speeding", "超速行驶", "5"}, {"fatigue", "疲劳驾驶", "1"}};

    /** 100 less the deductions of the trip's events, at least 0. */
    static int score(JSONObject trip) {
        int score = 100;
        for (String[] d : DEDUCTIONS) {
            score -= trip.getIntValue(d[0]) * Integer.parseInt(d[2]);
        }
        return Math.max(0, score);
    }

    /** POST vehicles/{userId}/trip/{vin}/{tripId}: srresult (JSON string) UbiTripDomain2Detail, figures as text. */
    private static Object tripDetail(StandInServer.Call c) throws ParseException {
        JSONObject trip = find("trips", "tripId", c.var("tripId"));
        if (trip == null || !trip.getString("vin").equalsIgnoreCase(c.var("vin"))
                || VehiclePaths.vehicleOf(c.var("userId"), c.var("vin")) == null) {
            return fail("行程不存在");
        }
        JSONObject r = new JSONObject(true);
        r.put("score", String.valueOf(score(trip)));
        for (String k : new String[]{"peakDriving", "fatigue", "speeding", "electricLow", "overshoot", "idling",
                "rapidBrake", "rapidAcceleration", "sharpTurn"}) {
            r.put(k, String.valueOf(trip.getIntValue(k)));
        }
        r.put("fatigueDriving", String.valueOf(trip.getIntValue("fatigue")));
        r.put("drivingSpeedingNo", String.valueOf(trip.getIntValue("speeding")));
        r.put("maxSpeed", trip.getString("maxSpeed"));
        r.put("avgSpeed", trip.getString("averageSpeed"));
        r.put("time", String.valueOf(seconds(trip)));
        r.put("totalMileage", String.valueOf(meters(trip)));
        String url = "http://app.example:" + StandInServer.PORT + "/vehicles/" + c.var("userId") + "/"
                + trip.getString("tripId") + "/tripThumbnail";
        r.put("locusMap", url);
        r.put("imgUrl", url);
        JSONArray position = new JSONArray();
        for (Object o : trip.getJSONArray("positionList")) {
            JSONObject p = (JSONObject) o;
            position.add(p.getString("latitude") + "," + p.getString("longitude"));
        }
        r.put("position", position);
        return ok(json(r));
    }

    /**
     * GET drivescore/score/{tripId} (no envelope): {success 0, score, average (of the car's trips), details: JSON string of
     * ["{\"急加速\":\"-6\"}", ...] (the deductions)}; {success 1} for an unknown trip.
     */
    private static Object score(StandInServer.Call c) {
        JSONObject trip = find("trips", "tripId", c.var("tripId"));
        JSONObject r = new JSONObject(true);
        if (trip == null) {
            r.put("success", 1);
            return r;
        }
        int sum = 0;
        int count = 0;
        for (Object o : table("trips")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("vin").equalsIgnoreCase(trip.getString("vin"))) {
                sum += score(t);
                count++;
            }
        }
        JSONArray details = new JSONArray();
        for (String[] d : DEDUCTIONS) {
            JSONObject line = new JSONObject(true);
            line.put(d[1], "-" + trip.getIntValue(d[0]) * Integer.parseInt(d[2]));
            details.add(json(line));
        }
        r.put("success", 0);
        r.put("score", score(trip));
        r.put("average", sum / count);
        r.put("details", json(details));
        return r;
    }

    /** GET vehicles/{userId}/{tripId}/tripThumbnail: a PNG with the trip's route drawn from start (green) to end (red). */
    private static Object thumbnail(StandInServer.Call c) throws IOException {
        JSONObject trip = find("trips", "tripId", c.var("tripId"));
        if (trip == null) {
            return new StandInServer.Reply(404, "no such trip");
        }
        List<double[]> points = new ArrayList<>();
        for (Object o : trip.getJSONArray("positionList")) {
            JSONObject p = (JSONObject) o;
            double lat = number(p.getString("latitude"), 0);
            double lng = number(p.getString("longitude"), 0);
            if (lat != 0 && lng != 0) {
                points.add(new double[]{lng, lat});
            }
        }
        int size = 160;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEE, 0xF2, 0xF6));
        g.fillRect(0, 0, size, size);
        if (!points.isEmpty()) {
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (double[] p : points) {
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
            double span = Math.max(Math.max(maxX - minX, maxY - minY), 1e-6);
            int[] xs = new int[points.size()];
            int[] ys = new int[points.size()];
            for (int i = 0; i < points.size(); i++) {
                xs[i] = (int) (16 + (points.get(i)[0] - minX) / span * (size - 32));
                ys[i] = (int) (size - 16 - (points.get(i)[1] - minY) / span * (size - 32));
            }
            g.setColor(new Color(57, 154, 255));
            g.setStroke(new BasicStroke(4));
            g.drawPolyline(xs, ys, xs.length);
            g.setColor(new Color(0x2E, 0xA0, 0x44));
            g.fillOval(xs[0] - 5, ys[0] - 5, 10, 10);
            g.setColor(new Color(0xE0, 0x3C, 0x31));
            g.fillOval(xs[xs.length - 1] - 5, ys[ys.length - 1] - 5, 10, 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static double number(String text, double otherwise) {
        try {
            return text == null ? otherwise : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(Math.min(1, a)));
    }
}
