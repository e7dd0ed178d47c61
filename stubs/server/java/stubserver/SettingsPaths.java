/*
 * Settings paths of the stand-in server (see StandInServer): the password change of OwnSettingModifyPassActivity.
 * The new password is what later logins (UserPaths.login) compare with.
 */
package stubserver;

import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.find;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.route;

import com.alibaba.fastjson.JSONObject;

final class SettingsPaths {

    private SettingsPaths() {
    }

    static void install() {
        route("user/{userId}/updatePwd", SettingsPaths::updatePassword);
    }

    /** POST user/{userId}/updatePwd {newPwd, oldPwd}: srresult true, or result 0 with the reason. */
    private static Object updatePassword(StandInServer.Call c) {
        JSONObject user = find("users", "userId", c.var("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.getString("passWord").equals(c.body.getString("oldPwd"))) {
            return fail("原密码错误");
        }
        user.put("passWord", c.body.getString("newPwd"));
        return ok(true);
    }
}
