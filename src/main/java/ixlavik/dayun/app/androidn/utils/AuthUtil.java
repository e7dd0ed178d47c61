/*
 * Gathers helpers for vehicle SIM activation. One RSA-encrypts a string under a Base64-encoded
 * X.509 public key and returns hex. Another shows a dialog that, once camera and microphone
 * permission are granted, opens the activation web page. Three GET requests fetch or set SIM data
 * and report to a CommonApiCallback. Each request first checks the network: offline it calls
 * onNetError without sending, otherwise onStart and later onSuccess or onFail with the response
 * text.
 */
package ixlavik.dayun.app.androidn.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ixlavik.dayun.app.androidn.activity.CommonAgentWebActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxRefreshAuthStatusType;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.listener.CommonApiCallback;
import ixlavik.dayun.app.androidn.widget.DialogUtil;

import io.reactivex.functions.Consumer;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class AuthUtil {
    /**
     * Encodes data as UTF-8, encrypts it in one RSA block with PKCS#1 v1.5 padding and hex-encodes
     * the result. Any failure, such as a null key or input longer than the key allows (245 bytes
     * for a 2048-bit key), is printed and returns null.
     */
    public static String encrypt(String data, PublicKey pubKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            String byte2hex = byte2hex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
            return byte2hex;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Writes two lowercase hex digits per byte, so the output is twice the input length and an
     * empty array gives an empty string.
     */
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 gives "ff" rather than
            // "ffffffff".
            stmp = (Integer.toHexString(b[n] & 0XFF));
            // A value below 16 gives one digit and is padded, so 10 becomes "0a".
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.trim();
    }
    /**
     * Decodes the Base64 text into X.509 SubjectPublicKeyInfo bytes and builds an RSA key from
     * them. Bad Base64 or a key that does not parse is printed and yields null.
     */
    public static PublicKey getPublicKey(String key) {
        try {
            byte[] publicKeyBytes = Base64.decode(key, Base64.DEFAULT);
            X509EncodedKeySpec x509 = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");// 指定算法名称
            PublicKey rsaPublicKey = keyFactory.generatePublic(x509);// 通过key规范和指定的算法创建
            return rsaPublicKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 授权引导
     * @param url
     * @param conntext
     */
    public static void authIntent(final Context conntext, final String url) {
        // The dialog is stored on the application object so the permission callback, which runs
        // later, can dismiss it.
        SirunAppAplication.getInstance().mDialog = DialogUtil.showCommonDialogNoDismiss(conntext, "激活SIM卡", "当前车辆尚未激活，请去激活认证才可正常使用", "取消", "去激活", new IDialogCallback() {
            @Override
            public void onClickRight() {
                try {
                    // If conntext is not a FragmentActivity this cast throws, and the catch block
                    // below opens the page without asking for permissions.
                    RxPermissions rxPermissions = new RxPermissions((FragmentActivity) conntext);
                    // requestEachCombined emits one combined Permission, which is granted only
                    // when both camera and audio are granted.
                    rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Consumer<Permission>() {
                                @Override
                                public void accept(Permission permission) throws Exception {
                                    AwLog.d("permission : " + permission.name + " ,granted: " + permission.granted);
                                    if(!permission.granted){
                                        AwToastUtil.showShort("请允许相机及录制音频权限");
                                    }else{
                                        SirunAppAplication.getInstance().mDialog.dismiss();
                                        // The event is posted sticky, so a subscriber that
                                        // registers after this point still receives it.
                                        EventBus.getDefault().postSticky(new RxRefreshAuthStatusType());
                                        Intent intent=new Intent(conntext, CommonAgentWebActivity.class);
                                        intent.putExtra("type", "TAG_AUTH");
                                        intent.putExtra("url", url);
                                        conntext.startActivity(intent);
                                    }
                                }
                            });
                }catch (Exception e){
                    // On any exception the same steps run as for a granted permission: dismiss the
                    // dialog, post the sticky refresh event, then open the page.
                    e.printStackTrace();
                    SirunAppAplication.getInstance().mDialog.dismiss();
                    EventBus.getDefault().postSticky(new RxRefreshAuthStatusType());
                    Intent intent=new Intent(conntext, CommonAgentWebActivity.class);
                    intent.putExtra("type", "TAG_AUTH");
                    intent.putExtra("url", url);
                    conntext.startActivity(intent);
                }
            }

            @Override
            public void onClickLeft() {

            }
        });
    }
    /**
     * 查询SIM卡信息
     * @param callback
     */
    public static void getSimInfo(final CommonApiCallback callback) {
        if (CommonUtils.isNetworkConnection()) {
            callback.onStart();
            // The vin comes from the stored vehicle preferences and is the only query parameter.
            SirunHttpClient.get("appweb/user/getSim?vin=" + PrefHelper.getVehicleVin(SirunAppAplication.getInstance()),new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] hs, String json) {
                    callback.onSuccess(json);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onFail(content);
                }
            });
        }else{
            callback.onNetError();
        }
    }
    /**
     * 获取新的SIM卡信息
     * @param callback
     */
    public static void getSimInfoFromUincom(final CommonApiCallback callback) {
        if (CommonUtils.isNetworkConnection()) {
            callback.onStart();
            // Same flow as getSimInfo, against a different endpoint.
            SirunHttpClient.get("appweb/user/getNewSim?vin=" + PrefHelper.getVehicleVin(SirunAppAplication.getInstance()),new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] hs, String json) {
                    callback.onSuccess(json);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onFail(content);
                }
            });
        }else{
            callback.onNetError();
        }
    }
    /**
     * SIM卡设置
     * @param callback
     */
    public static void setSimInfo(final CommonApiCallback callback) {
        if (CommonUtils.isNetworkConnection()) {
            callback.onStart();
            // Sends the same vin plus a fixed isrealname value, and logs the response before
            // passing it on.
            SirunHttpClient.get("appweb/user/setSim?vin=" + PrefHelper.getVehicleVin(SirunAppAplication.getInstance())+"&isrealname=2",new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] hs, String json) {
                    AwLog.d("setSimInfo success: "+json);
                    callback.onSuccess(json);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onFail(content);
                }
            });
        }else{
            callback.onNetError();
        }
    }
}
