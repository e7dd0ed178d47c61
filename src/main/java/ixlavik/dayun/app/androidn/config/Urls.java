/*
 * Holds address constants: absolute addresses, relative API paths and one page bundled in the
 * app's assets. WEB_ULR is the only computed value. Because Constants.SERVICE is non-final, the
 * ternary runs once when Urls is initialised, and changing SERVICE later leaves WEB_ULR unchanged.
 */
package ixlavik.dayun.app.androidn.config;

public class Urls {
	public final static String CONFIG_URL = "https://config.example/";
	public final static String WEB_ULR = Constants.SERVICE ? "http://app.example:7107/"
			: "http://203.0.113.10:17107/"; // 外网地址
	public final static String URL_UPDATE = "https://update.example/android/version.json";
	/**
	 * Both of these end in an open query parameter, so the value is appended straight after the
	 * equals sign.
	 */
	public static final String URL_UNICOM_MALL = "https://mall.cu-sc.com/dayunauto/trans/Bmobile.ihtml?vin=";
	public static final String URL_AUTH_UNICOM_WEB = "https://newrnr.cu-sc.com/rnr-h5/Register?brandid=Dayun&params=";
	/**
	 * The API paths have no leading slash, and those ending in a slash expect a further segment to
	 * be appended.
	 */
	public static final String URL_AUTH_UNICOM_QUERY = "appweb/user/getSim";
	public static final String URL_AUTH_UNICOM_QUERY_NEW = "appweb/user/getNewSim";
	public static final String URL_AUTH_UNICOM_SET = "appweb/user/setSim";  // 设置ICCID
	public static final String VEHICLEALERTS = "vehicles/" ;
	public static final String USER_LOGIN = "user/login";
	public static final String USER_REGISTER = "user/register";
	public static final String USER_SMS_VERIFICATION = "user/sms/verification/";
	public static final String USER_SMS_VERIFYVERIFICATION = "user/sms/verifyVerification/";
	public static final String USER_ISEXIST_PHONE = "user/isexist/phone/";
	public static final String USER_ISREPETITION_USERNAME = "user/isrepetition/userName/";
	public static final String THIRDPARTY= "thirdparty/";
	public static final String USER_IDVERIFICATION = "user/idVerification";
    public static final String URL_DEL_ACCOUNT = "file:///android_asset/delAccount.html";
    public final static String DIAGNOSIS_SERVICE_GETDIAGNOSISREPORT = "diagnosis/service/getDiagnosisReport";
    public final static String DIAGNOSIS_SERVICE_STARTDIAGNOSIS = "diagnosis/service/startDiagnosis";
}
