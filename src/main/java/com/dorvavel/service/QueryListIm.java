/*
 * Builds request signatures for the account, vehicle-binding and authorization calls of a remote
 * API. Each signing method asks PublciMethod for the parameter map of its request, signs it with
 * SignTool using the secret key held by the BleManager singleton, and returns the signature, or an
 * empty string if building or signing throws. getJsonObject then wraps a signature with the other
 * envelope fields. The class is reached through a lazily created singleton, and some login-related
 * methods also empty the shared static bindVehicleList.
 */
package com.dorvavel.service;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.QueryList;
import com.dorvavel.Utils.PublciMethod;
import com.dorvavel.Utils.SignTool;
import com.dorvavel.bean.BindVehicleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QueryListIm implements QueryList {
    /**
     * Created on the first getInstance call and reused afterwards; being public and static, it can
     * also be reassigned from outside.
     */
    public static QueryList mInstance;
    /**
     * Shared across the process; the two-argument getLoginSign, the three-argument getSign and
     * getLoginSignNew clear it before signing, so its contents do not survive those calls.
     */
    public static ArrayList<BindVehicleBean> bindVehicleList = new ArrayList();
    public static Boolean isExist = Boolean.valueOf(false);
    public static Map<String, Object> data = new HashMap();

    /**
     * The method is synchronized on the class and the block locks the same monitor, so this method
     * creates at most one instance.
     */
    public static synchronized QueryList getInstance() {
        QueryList queryList;
        synchronized (QueryListIm.class) {
            if (mInstance == null) {
                mInstance = new QueryListIm();
            }
            queryList = mInstance;
        }
        return queryList;
    }

    /**
     * Signs the activation request over transaction id, phone and activation code; any exception
     * is printed and an empty string returned, as in the other signing methods.
     */
    public String getActiveAccountSign(String transationId, String phone, String activecode) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getActiveAccountSignMap(transationId, phone, activecode), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Signs the registration request from transaction id and phone.
     */
    public String getRegSign(String transationId, String phone) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getRegisterSignMap(transationId, phone), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getLoginSign(String transationId, String phone) {
        // Clears the shared vehicle list before signing, even when signing then fails.
        bindVehicleList.clear();
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getLoginMap(transationId, phone), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getLoginSign(String transationId, String phone, String password, String deviceID) {
        // Returns null without signing, so callers of this overload get null rather than the empty
        // string other methods give on failure.
        return null;
    }

    /**
     * Signs the map from getForPwdSignMap, with the password included.
     */
    public String getForPwdSign(String transationId, String phone, String password) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getForPwdSignMap(transationId, phone, password), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Uses getRegValidSignMap, so it signs a different map from getRegSign despite taking the same
     * arguments.
     */
    public String getMsgSign(String transationId, String phone) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getRegValidSignMap(transationId, phone), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getSign(String transationId, String phone) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getMap(transationId, phone), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getSign(String transationId, String phone, String receiverPhone) {
        // Produces the same signature as getSign(transationId, phone), since receiverPhone does
        // not enter the map; this form also clears bindVehicleList first.
        bindVehicleList.clear();
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getMap(transationId, phone), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getKeySign(String transationId, String phone, String deviceId, String vin) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getKeyMap(transationId, phone, deviceId, vin), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Signs a device-binding request; the key argument goes into the signed map.
     */
    public String getBindDeviceSign(String transationId, String phone, String deviceId, String key) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getBindDeviceSignMap(transationId, phone, deviceId, key), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getDeviceInfoSign(String transationId, String phone, String deviceId) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getDeviceInfoSignMap(transationId, phone, deviceId), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * The only signing method without a transaction id; its map is built from the phone alone.
     */
    public String getBeAuthListSign(String phone) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getBeAuthListSignMap(phone), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * type is passed unchanged into the signed map along with transaction id, phone and device id.
     */
    public String getAuthListSign(String transationId, String phone, String deviceId, String type) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getAuthListSignMap(transationId, phone, deviceId, type), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Signs over userType, the owner's phone, the authorized phone and the device id together with
     * the transaction id.
     */
    public String getReleaseAuthSign(String transationId, String userType, String ownphone, String authtelphone, String deviceId) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getReleaseAuthSignMap(transationId, userType, ownphone, authtelphone, deviceId), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * This method and getBindVehicleSign take the same arguments and differ only in the
     * PublciMethod builder used.
     */
    public String getUnBindVehicleSign(String transationId, String ownphone, String deviceId) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getUnBindVehicleSignMap(transationId, ownphone, deviceId), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getBindVehicleSign(String transationId, String ownphone, String deviceId) {
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getBindVehicleSignMap(transationId, ownphone, deviceId), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    public String getLoginSignNew(String transationId, String phone, String imeiCode) {
        // Like the two-argument getLoginSign, this clears the shared list first; imeiCode is added
        // to the signed map.
        bindVehicleList.clear();
        String sign = "";
        try {
            sign = SignTool.generateSign(PublciMethod.getLoginMapNew(transationId, phone, imeiCode), BleManager.getInstance().getSecretkey());
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Assembles the request envelope with seven fields; body is stored as the given string, not as
     * nested JSON, so it must already be serialized.
     */
    public JSONObject getJsonObject(String transationid, String timestamp, String randomstr, String appId, String phone, String sign, String body) {
        JSONObject object = new JSONObject();
        object.put("transationid", transationid);
        object.put("timestamp", timestamp);
        object.put("randomstr", randomstr);
        object.put("appId", appId);
        object.put("phone", phone);
        object.put("sign", sign);
        object.put("body", body);
        return object;
    }

    /**
     * Returns the signature straight from the try; beginTime and endTime go into the map builder
     * as Long objects.
     */
    public String getAuthVehicleSign(String transationid, String appId, String type, String phone, String authPhone, Long beginTime, Long endTime, String cartype, String deviceid) {
        String sign = "";
        try {
            return SignTool.generateSign(PublciMethod.getAuthBLESignMap(transationid, appId, type, phone, authPhone, beginTime, endTime, cartype, deviceid), BleManager.getInstance().getSecretkey());
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Takes the same fields as getAuthVehicleSign minus cartype, in the order updateAuthBLESignMap
     * expects.
     */
    public String updateAuthVehicleSign(String transationid, String appId, String type, Long beginTime, Long endTime, String phone, String authPhone, String deviceId) {
        String sign = "";
        try {
            return SignTool.generateSign(PublciMethod.updateAuthBLESignMap(transationid, appId, type, beginTime, endTime, phone, authPhone, deviceId), BleManager.getInstance().getSecretkey());
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Two secrets are involved: secretKey is a field of the signed map, while the signing key
     * still comes from BleManager.
     */
    public String getBindBleSign(String transationid, String secretKey, String type, String phone, String deviceid) {
        String sign = "";
        try {
            return SignTool.generateSign(PublciMethod.getBindBLESignMap(transationid, secretKey, type, phone, deviceid), BleManager.getInstance().getSecretkey());
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }
}
