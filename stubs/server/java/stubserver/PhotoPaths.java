/*
 * ID-photo paths of the stand-in server (see StandInServer): the multipart upload of the three ID photos (front,
 * contrary, person) that Register5Activity sends for a new user (user id 0) and OwnInfoVerfiyActivity for a logged-in
 * one. Each file is kept in "idcardPhotos" (name, owner, VIN, size, bytes as Base64) under a URL of this server.
 * A new user gets the URLs back (srresult, JSON string {frontUrl, contraryUrl, personUrl}) and sends them on with
 * user/register; a known user has them stored on his row (frontImgUrl, contraryImgUrl, personImgUrl) and gets a text.
 */
package stubserver;

import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.find;
import static stubserver.StandInServer.json;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;
import static stubserver.StandInServer.table;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class PhotoPaths {

    private static final String[] PARTS = {"front", "contrary", "person"};

    private PhotoPaths() {
    }

    static void install() {
        route("user/uploadIdcard/{userId}/{vin}", PhotoPaths::uploadIdcard);
    }

    /** POST user/uploadIdcard/{userId}/{vin}, multipart files front, contrary, person (each non-empty). */
    private static Object uploadIdcard(StandInServer.Call c) {
        Map<String, byte[]> files = multipart(c.raw, c.header("Content-Type"));
        for (String part : PARTS) {
            byte[] file = files.get(part);
            if (file == null || file.length == 0) {
                return fail("请上传身份证照片");
            }
        }
        String userId = c.var("userId");
        String vin = c.var("vin").toUpperCase();
        JSONObject user = null;
        if (!"0".equals(userId)) {
            user = find("users", "userId", userId);
            JSONObject vehicle = find("vehicles", "vin", vin);
            if (user == null) {
                return fail("用户不存在");
            } else if (vehicle == null || !userId.equals(vehicle.getString("userId"))) {
                return fail("车辆不属于该用户");
            }
        }
        JSONObject urls = new JSONObject(true);
        for (String part : PARTS) {
            String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            JSONObject photo = new JSONObject(true);
            photo.put("file", name);
            photo.put("part", part);
            photo.put("userId", userId);
            photo.put("vin", vin);
            photo.put("size", files.get(part).length);
            photo.put("data", Base64.getEncoder().encodeToString(files.get(part)));
            table("idcardPhotos").add(photo);
            urls.put(part + "Url", "http://" + c.header("Host") + "/idcard/" + name);
        }
        if (user == null) {
            return ok(json(urls));
        }
        user.put("frontImgUrl", urls.getString("frontUrl"));
        user.put("contraryImgUrl", urls.getString("contraryUrl"));
        user.put("personImgUrl", urls.getString("personUrl"));
        return ok("上传成功");
    }

    /** The file parts of a multipart/form-data body by field name (empty when the body is not multipart). */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || body == null) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;   // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0 && headers.contains("filename=")) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));   // less the CRLF before the delimiter
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
