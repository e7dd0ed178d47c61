/*
 * Static helpers that assemble the fields of a signed request in two forms. The map builders fill
 * a fresh HashMap with transationid, timestamp, randomstr, appId, an empty sign, a phone slot and
 * a body made by a PublicUtils method, and they read the transaction values from PublicUtils
 * fields. The JSONObject builders instead call PublicUtils.transationid(), timestamp() and
 * randomstr(), take a sign from the matching QueryListIm method and, in all but one case, pass the
 * body through AESUtils.appAesEncode before handing everything to QueryListIm.getJsonObject.
 * getSign is the one place here that turns a map into a signature, using SignTool with the secret
 * key from BleManager. Every builder reads appId from the BleManager singleton.
 */
package com.dorvavel.Utils;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.service.BleManager;
import com.dorvavel.service.QueryListIm;

import java.util.HashMap;
import java.util.Map;

/**
 * 签名方法类
 */
public class PublciMethod {
    /**
     * Public mutable map shared by the whole process. Each builder below declares a local map with
     * the same name, which shadows this field, so calling the builders leaves this field
     * untouched.
     */
    public static Map<String, Object> data = new HashMap<>();

    /**
     * 注册描述: 接口请求 入参json 封装
     */
    public static JSONObject getRegisterJSONObject(String phone, String aesKey) {
        // Java evaluates these arguments left to right, so the three PublicUtils generator calls
        // run before the sign is requested and before the body is built; keep that order if the
        // sign depends on their results. The register body is encrypted with aesKey as the AES
        // key, and aesKey also feeds the sign and the body.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getRegSign(phone, aesKey), AESUtils.appAesEncode(aesKey, PublicUtils.getRegisterBody(phone, aesKey)));
    }

    /**
     * 注册描述: 封装sign入参map
     */
    public static Map<String, Object> getRegisterSignMap(String phone, String aesKey) {
        // Each call creates and returns a new map, so callers can change it freely. The phone slot
        // holds phone, and the body comes from getRegisterBody with the same arguments that
        // getRegisterJSONObject uses.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        // Reads the PublicUtils fields, not the generator methods that the JSON builders call, so
        // these three entries hold whatever those fields contain at the moment of the call.
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        // The sign key is present but left empty. getSign shows a map of this shape being passed
        // to SignTool.generateSign together with the secret key.
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getRegisterBody(phone, aesKey));
        return data;
    }

    /**
     * 有密码登录描述: 接口请求 入参json 封装
     */
    public static JSONObject getLogJSONObject(String phone, String aesKey, String password) {
        // The body is encrypted with password as the AES key, while the sign comes from
        // getLoginSign(phone, aesKey). Here aesKey only shapes the sign and the body and is not
        // the encryption key.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getLoginSign(phone, aesKey), AESUtils.appAesEncode(password, PublicUtils.getLoginBody(phone, aesKey)));
    }

    /**
     * Watch the parameter order. aesKey sits between androidExtra and iosExtra, while the sign and
     * body helpers take (phone, androidExtra, iosExtra). aesKey is used only as the AES key for
     * the body.
     */
    public static JSONObject getLogJSONObjectNew(String phone, String androidExtra, String aesKey, String iosExtra) {
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getLoginSignNew(phone, androidExtra, iosExtra), AESUtils.appAesEncode(aesKey, PublicUtils.getLoginBodyNew(phone, androidExtra, iosExtra)));
    }

    /**
     * 有密码登录描述: 封装sign入参map
     */
    public static Map<String, Object> getLoginMap(String phone, String aesKey) {
        // The body comes from getLoginBody(phone, aesKey), which is the same plaintext that
        // getLogJSONObject encrypts with the password.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getLoginBody(phone, aesKey));
        return data;
    }

    /**
     * Counterpart of getLogJSONObjectNew. The body is getLoginBodyNew over phone and both extras,
     * and no key parameter exists because encryption happens only in the JSON builder.
     */
    public static Map<String, Object> getLoginMapNew(String phone, String androidExtra, String iosExtra) {
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getLoginBodyNew(phone, androidExtra, iosExtra));
        return data;
    }

    /**
     * 有密码登录描述: 封装sign入参map
     */
    public static Map<String, Object> getMap(String phone, String aesKey, String androidExtra, String iosExtra) {
        // Uses the four-argument getLoginBody overload, so the body is built from both extras as
        // well as phone and aesKey. The two-argument getMap below instead takes its body from
        // getBody.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getLoginBody(phone, aesKey, androidExtra, iosExtra));
        return data;
    }

    /**
     * 用应用密钥对sign入参map生成签名
     */
    public static String getSign(String phone, String aesKey) {
        // The local named body holds the secret key read from BleManager. It becomes the second
        // argument to SignTool.generateSign, with the map as the first.
        String body = BleManager.getInstance().getSecretkey();
        // Overload resolution picks the two-argument getMap, so the signed map's body is
        // PublicUtils.getBody(phone, aesKey) and its transaction entries are the current
        // PublicUtils field values.
        String aa = SignTool.generateSign(getMap(phone, aesKey), body);
        return aa;
    }

    /**
     * 封装sign入参map
     */
    public static Map<String, Object> getMap(String phone, String aesKey) {
        // Supplies the map that getSign signs. Its body is the same plaintext that
        // getJSONObject(phone, aesKey, passWord) encrypts.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getBody(phone, aesKey));
        return data;
    }

    /**
     * 接口请求 入参json 封装
     */
    public static JSONObject getJSONObject(String phone, String aesKey, String passWord) {
        // The sign comes from QueryListIm.getSign, not from this class's getSign, and the body is
        // encrypted with passWord as the AES key.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getSign(phone, aesKey), AESUtils.appAesEncode(passWord, PublicUtils.getBody(phone, aesKey)));
    }

    /**
     * 接口请求 入参json 封装
     */
    public static JSONObject getJSONObject(String phone, String passWord, String aesKey, String androidExtra, String iosExtra) {
        // Parameters arrive as (phone, passWord, aesKey, androidExtra, iosExtra), but the helpers
        // take them in other orders. getKeySign takes aesKey last, and getKeyBody receives
        // (androidExtra, iosExtra, aesKey). The body is encrypted with passWord.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getKeySign(phone, androidExtra, iosExtra, aesKey), AESUtils.appAesEncode(passWord, PublicUtils.getKeyBody(androidExtra, iosExtra, aesKey)));
    }

    /**
     * 封装sign入参map
     */
    public static Map<String, Object> getKeyMap(String phone, String aesKey, String androidExtra, String iosExtra) {
        // The body is built with getKeyBody(aesKey, androidExtra, iosExtra), aesKey first.
        // getSignMap below fills the same keys through the same calls.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getKeyBody(aesKey, androidExtra, iosExtra));
        return data;
    }

    /**
     * 封装sign入参map
     */
    public static Map<String, Object> getSignMap(String phone, String aesKey, String androidExtra, String iosExtra) {
        // Puts the same keys from the same PublicUtils and BleManager calls as getKeyMap,
        // including the getKeyBody(aesKey, androidExtra, iosExtra) body.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getKeyBody(aesKey, androidExtra, iosExtra));
        return data;
    }

    /**
     * 激活账号描述: 封装sign入参map
     */
    public static Map<String, Object> getActiveAccountSignMap(String phone, String aesKey, String extra) {
        // The body comes from getActiveAccountBody(phone, aesKey, extra), which is the plaintext
        // that getActiveAccountJSONObject encrypts.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getActiveAccountBody(phone, aesKey, extra));
        return data;
    }

    /**
     * 激活账号描述: 接口请求 入参json 封装
     */
    public static JSONObject getActiveAccountJSONObject(String phone, String aesKey, String extra) {
        // aesKey plays two roles: it feeds the sign and the body, and it is also the AES key for
        // that body. extra feeds only the sign and the body.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getActiveAccountSign(phone, aesKey, extra), AESUtils.appAesEncode(aesKey, PublicUtils.getActiveAccountBody(phone, aesKey, extra)));
    }

    /**
     * 忘记密码描述: 接口请求 入参json 封装
     */
    public static JSONObject getForgetPwdJSONObject(String phone, String aesKey, String extra, String bodyKey) {
        // bodyKey is used only as the AES key. It is not passed to getForPwdSign or
        // getForgetPwdBody, so changing it alters neither the sign nor the plaintext.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getForPwdSign(phone, aesKey, extra), AESUtils.appAesEncode(bodyKey, PublicUtils.getForgetPwdBody(phone, aesKey, extra)));
    }

    /**
     * 忘记密码描述: 封装sign入参map
     */
    public static Map<String, Object> getForPwdSignMap(String phone, String aesKey, String extra) {
        // The body comes from getForgetPwdBody(phone, aesKey, extra), which matches the plaintext
        // that getForgetPwdJSONObject encrypts with bodyKey.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getForgetPwdBody(phone, aesKey, extra));
        return data;
    }

    /**
     * 手机短信验证描述: 封装sign入参map
     */
    public static Map<String, Object> getRegValidSignMap(String phone, String code) {
        // The body is built from phone and code through getValidBody. The JSON builder below sends
        // that same body without encrypting it.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getValidBody(phone, code));
        return data;
    }

    /**
     * 手机短信验证描述: 接口请求 入参json 封装
     */
    public static JSONObject getRegValidJSONObject(String phone, String code) {
        // Unlike every other JSON builder here, the body is passed exactly as getValidBody returns
        // it, with no AESUtils step, so this method takes no key parameter.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getMsgSign(phone, code), PublicUtils.getValidBody(phone, code));
    }

    /**
     * 用户绑定车辆描述: 封装sign入参map
     */
    public static Map<String, Object> getBindVehicleSignMap(String phone, String vin, String licensePlate) {
        // The body comes from getBindVehicleBody(phone, vin, licensePlate). The phone slot holds
        // phone as well.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getBindVehicleBody(phone, vin, licensePlate));
        return data;
    }

    /**
     * 用户绑定车辆描述: 接口请求 入参json 封装
     */
    public static JSONObject getBindVehicleJSONObject(String phone, String vin, String licensePlate) {
        // vin serves as the AES key for the body, and it also feeds both the sign and the
        // plaintext body.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getBindVehicleSign(phone, vin, licensePlate), AESUtils.appAesEncode(vin, PublicUtils.getBindVehicleBody(phone, vin, licensePlate)));
    }

    /**
     * 解绑车辆描述: 封装sign入参map
     */
    public static Map<String, Object> getUnBindVehicleSignMap(String phone, String vin, String bleMacAddress) {
        // phone does not go into the body, which is built from vin and bleMacAddress only; phone
        // reaches the map through the phone slot alone. A HashMap ignores insertion order, so
        // putting body before phone makes no difference.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getUnBindVehicleBody(vin, bleMacAddress));
        data.put("phone", phone);
        return data;
    }

    /**
     * 解绑车辆描述: 接口请求 入参json 封装
     */
    public static JSONObject getUnBindVehicleJSONObject(String phone, String vin, String bleMacAddress, String bodyKey) {
        // bodyKey is only the AES key. The sign receives phone, vin and bleMacAddress, but the
        // encrypted body is built from vin and bleMacAddress.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getUnBindVehicleSign(phone, vin, bleMacAddress), AESUtils.appAesEncode(bodyKey, PublicUtils.getUnBindVehicleBody(vin, bleMacAddress)));
    }

    /**
     * 绑定蓝牙设备描述: 封装sign入参map
     */
    public static Map<String, Object> getBindDeviceSignMap(String phone, String mac, String uuid, String key) {
        // The body is built from all four arguments through getBindDeviceBody, and phone is
        // repeated in the phone slot.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getBindDeviceBody(phone, mac, uuid, key));
        data.put("phone", phone);
        return data;
    }

    /**
     * 绑定蓝牙设备描述: 接口请求 入参json 封装
     */
    public static JSONObject getBindDeviceJSONObject(String phone, String mac, String uuid, String key, String bodyKey) {
        // The sign and the body receive the same four values in the same order. bodyKey is used
        // only to encrypt the body.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getBindDeviceSign(phone, mac, uuid, key), AESUtils.appAesEncode(bodyKey, PublicUtils.getBindDeviceBody(phone, mac, uuid, key)));
    }

    /**
     * 获取设备信息描述: 封装sign入参map
     */
    public static Map<String, Object> getDeviceInfoSignMap(String uuid, String mac, String phone) {
        // The phone slot takes uuid, not phone. phone goes into the body together with mac, which
        // is the same layout that getDeviceInfoJSONObject uses.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getDeviceInfoBody(mac, phone));
        data.put("phone", uuid);
        return data;
    }

    /**
     * 获取设备信息描述: 接口请求 入参json 封装
     */
    public static JSONObject getDeviceInfoJSONObject(String uuid, String mac, String phone, String bodyKey) {
        // uuid fills the phone position of getJsonObject. The sign is built from uuid, mac and
        // phone, and the body from mac and phone, encrypted with bodyKey.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), uuid,
                QueryListIm.getInstance().getDeviceInfoSign(uuid, mac, phone), AESUtils.appAesEncode(bodyKey, PublicUtils.getDeviceInfoBody(mac, phone)));
    }

    /**
     * 车辆授权描述: 封装sign入参map
     */
    public static Map<String, Object> getAuthVehicleSignMap(String userId, String bleId, String phone, String licence, String authType,
                                                            Long beginTime, Long endTime, String licencePlate, String uuid) {
        // The phone slot takes userId. The body comes from getAuthVehicleBody over eight of the
        // arguments, in the order userId, bleId, phone, licence, authType, beginTime, endTime,
        // licencePlate.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getAuthVehicleBody(userId, bleId, phone, licence, authType, beginTime, endTime, licencePlate));
        data.put("phone", userId);
        return data;
    }

    /**
     * 车辆授权 描述: 接口请求 入参json 封装
     */
    public static JSONObject getAuthVehicleJSONObject(String licencePlate, String userId, String bleId, String phone, String licence, String authType,
                                                      Long beginTime, Long endTime, String uuid, String bodyKey) {
        // The phone position holds uuid and the encrypted body comes from getAuthBody, the same
        // pairing that getAuthBLESignMap builds. The sign comes from getAuthVehicleSign over all
        // nine values. licencePlate is the first parameter of this method but the last argument to
        // the helpers.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), uuid,
                QueryListIm.getInstance().getAuthVehicleSign(userId, bleId, phone, licence, authType, beginTime,
                        endTime, licencePlate, uuid), AESUtils.appAesEncode(bodyKey, PublicUtils.getAuthBody(userId, bleId, phone, licence, authType, beginTime, endTime, licencePlate)));
    }

    /**
     * 蓝牙授权描述: 封装sign入参map
     */
    public static Map<String, Object> getAuthBLESignMap(String userId, String bleId, String phone, String licence, String authType,
                                                        Long beginTime, Long endTime, String licencePlate, String uuid) {
        // The phone slot takes uuid and the body comes from getAuthBody. beginTime and endTime are
        // boxed Long values that are passed through as received.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getAuthBody(userId, bleId, phone, licence, authType, beginTime, endTime, licencePlate));
        data.put("phone", uuid);
        return data;
    }

    /**
     * 受权用户列表描述: 封装sign入参map
     */
    public static Map<String, Object> getAuthListSignMap(String mac, String phone, String uuid, String remark) {
        // The phone slot holds remark, while mac, phone and uuid go into the body through
        // getAuthListBody.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getAuthListBody(mac, phone, uuid));
        data.put("phone", remark);
        return data;
    }

    /**
     * 受权用户列表描述: 接口请求 入参json 封装
     */
    public static JSONObject getAuthListJSONObject(String mac, String phone, String uuid, String remark, String bodyKey) {
        // remark fills the phone position, matching getAuthListSignMap. bodyKey only encrypts the
        // body built from mac, phone and uuid.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), remark,
                QueryListIm.getInstance().getAuthListSign(mac, phone, uuid, remark), AESUtils.appAesEncode(bodyKey, PublicUtils.getAuthListBody(mac, phone, uuid)));
    }

    /**
     * 授权列表描述: 封装sign入参map
     */
    public static Map<String, Object> getBeAuthListSignMap(String phone) {
        // The map holds phone in both the phone slot and, through getBeAuthListBody, the body.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("phone", phone);
        data.put("body", PublicUtils.getBeAuthListBody(phone));
        return data;
    }

    /**
     * 授权列表描述: 接口请求 入参json 封装
     */
    public static JSONObject getBeAuthListJSONObject(String phone, String bodyKey) {
        // Only phone feeds the sign and the body. bodyKey serves solely as the AES key.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), phone,
                QueryListIm.getInstance().getBeAuthListSign(phone), AESUtils.appAesEncode(bodyKey, PublicUtils.getBeAuthListBody(phone)));
    }

    /**
     * 绑定蓝牙描述: 封装sign入参map
     */
    public static Map<String, Object> getBindBLESignMap(String userId, String authId, String authType, String beginTime, String endTime) {
        // The phone slot takes authId. Here beginTime and endTime arrive as Strings, unlike the
        // Long times in the authorization builders.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getBindBLEBody(userId, authId, authType, beginTime, endTime));
        data.put("phone", authId);
        return data;
    }

    /**
     * 绑定蓝牙描述: 接口请求 入参json 封装
     */
    public static JSONObject getBindBLEJSONObject(String userId, String authId, String authType, String beginTime, String endTime, String bodyKey) {
        // authId fills the phone position and feeds the sign and the body. All five values go in
        // the same order to getBindBleSign and getBindBLEBody.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), authId,
                QueryListIm.getInstance().getBindBleSign(userId, authId, authType, beginTime, endTime), AESUtils.appAesEncode(bodyKey, PublicUtils.getBindBLEBody(userId, authId, authType, beginTime, endTime)));
    }

    /**
     * 修改授权描述: 封装sign入参map
     */
    public static Map<String, Object> updateAuthBLESignMap(String userId, String phone, String licencePlate, Long beginTime, Long endTime, String authType, String licence, String authId) {
        // The phone slot takes authId, which is not passed to updateAuthBody. The body is built
        // from the other seven values in the order userId, phone, licencePlate, beginTime,
        // endTime, authType, licence.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.updateAuthBody(userId, phone, licencePlate, beginTime, endTime, authType, licence));
        data.put("phone", authId);
        return data;
    }

    /**
     * 修改授权描述: 接口请求 入参json 封装
     */
    public static JSONObject updateAuthVehicleJSONObject(String authType, String userId, String phone, String licencePlate, Long beginTime, Long endTime, String authId, String bodyKey, String licence) {
        // This signature starts with authType and ends with licence, an order that differs from
        // updateAuthBLESignMap and the helper calls, so positional callers must follow this
        // signature exactly. authId fills the phone position and is passed last to
        // updateAuthVehicleSign.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), authId,
                QueryListIm.getInstance().updateAuthVehicleSign(userId, phone, licencePlate, beginTime, endTime, authType, licence, authId), AESUtils.appAesEncode(bodyKey, PublicUtils.updateAuthBody(userId, phone, licencePlate, beginTime, endTime, authType, licence)));
    }

    /**
     * 撤销授权描述: 接口请求 入参json 封装
     */
    public static JSONObject getRealseAuthJSONObject(String licencePlate, String id, String selectType, String phone, String authId, String bodyKey) {
        // id, selectType, phone and licencePlate form the body, while authId fills the phone
        // position and also feeds the sign. licencePlate is the first parameter of this method but
        // the fourth argument in both helper calls.
        return QueryListIm.getInstance().getJsonObject(PublicUtils.transationid(), PublicUtils.timestamp(),
                PublicUtils.randomstr(), BleManager.getInstance().getAppid(), authId,
                QueryListIm.getInstance().getReleaseAuthSign(id, selectType, phone, licencePlate, authId), AESUtils.appAesEncode(bodyKey, PublicUtils.getReleaseAuthBody(id, selectType, phone, licencePlate)));
    }

    /**
     * 撤销授权描述: 封装sign入参map
     */
    public static Map<String, Object> getReleaseAuthSignMap(String id, String selectType, String phone, String licencePlate, String authId) {
        // The phone slot takes authId. The body comes from getReleaseAuthBody with the same four
        // values that getRealseAuthJSONObject encrypts with bodyKey.
        Map<String, Object> data = new HashMap<>();
        if (!data.isEmpty()) {
            data.clear();
        }
        data.put("transationid", PublicUtils.transationid);
        data.put("timestamp", PublicUtils.timestamp);
        data.put("randomstr", PublicUtils.randomstr);
        data.put("appId", BleManager.getInstance().getAppid());
        data.put("sign", "");
        data.put("body", PublicUtils.getReleaseAuthBody(id, selectType, phone, licencePlate));
        data.put("phone", authId);
        return data;
    }
}
