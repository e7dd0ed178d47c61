/*
 * Groups the app's static values: mutable global flags and a token, string tags, preference keys,
 * numeric vehicle service and command codes, Bluetooth status codes and two index values. No logic
 * runs here, and the nested classes only group constants. Urls reads SERVICE while initialising
 * its own fields, so the value SERVICE holds at that moment fixes the host chosen there.
 */
package ixlavik.dayun.app.androidn.config;

public class Constants {

    /**
     * Both this flag and SERVICE below are non-final, so they are not compile-time constants. They
     * are read at run time and can be reassigned, unlike the final fields in this class.
     */
    public static boolean isDebug = true;
    /**
     * true 正式服务器; false 预发布服务器
     */
    public static boolean SERVICE = true;

    /**
     * These tags are compile-time constants, so the compiler copies their values into calling
     * classes, and changing a value means recompiling those callers too. Each value is distinct,
     * so equals comparisons never confuse two tags.
     */
    public static final String ADD_VEHICLE_CLOSE = "add_vehicle_close";
	public static final String ADD_RAIL_CLOSE = "add_rail_close";
	public static final String QUIT_APP_CLOSE = "quit_app_close";
	public static final String MODIFY_AREA_CLOSE = "modify_area_close";
	public static final String REGISTER_CLOSE = "register_close";
	public static final String GESTURE_PASSWORD = "GesturePassword";

	/**
	 * Shared mutable static with no initialiser, so it is null until some code assigns it, and it
	 * is one value seen by all readers.
	 */
	public static String TOKEN;

	/**
	 * Each entry is a key, and only its string value reaches whatever reads or writes with it.
	 * Renaming a constant changes nothing at run time, but changing its string points readers at a
	 * different entry.
	 */
	public static final class PreferencesName {
		public final static String DEVICE_UUID = "device_uuid";
		public final static String FUEL = "fuel";
		public final static String USER_CHECK_CODE = "user_check_code";
		public final static String USER_NAME = "user_name";
		public final static String USER_PASS = "user_pass";

		public final static String USER_CAR_SERIES = "user_car_series";

		public final static String USER_CAR_TYPE = "user_car_type";

		public final static String USER_ID = "user_id";
		public final static String IDCARD = "IDCARD";
		public final static String IS_REMEMBER = "is_remember";
		public final static String PREF_NAME = "sirun_project";
		public final static String TOKEN_ID = "token_id";

		public final static String DEFAULT_MAP = "default_map";
		public final static String VEHICLE_VIN = "vehicle_vin";
		public final static String SIM_ID = "sim_Id";
		public final static String USER_INFO = "user_info";
		public final static String IS_AGREE_PRIVACY = "is_agree_privacy";

		/**
		 * 首次使用
		 */
		public static final String FIRST_USE = "first_use";
		/**
		 * The key string is auth_list, which differs from the constant's name.
		 */
		public final static String USER_AUTH_LIST = "auth_list";
		public final static String USER_VEHICLE_INFO = "user_vehicle_info";
		public static final String TRUE_NAME = "true_name";
		public static final String PHONE_NUMBER = "phone_number";
		/**
		 * This value differs from PHONE_NUMBER's, so the two constants address separate entries
		 * rather than one.
		 */
		public static final String PHONE_NUM = "PHONE_NUM";
		public static final String VEHICLE_PIN = "vehicle_pin";
		public static final String VEHICLE_SUPPORT_BLE = "vehicle_support_ble";
	}

	/**
	 * Codes here are doubles while ControlVehicleService uses ints, and the two tables reuse
	 * numbers such as 10001, so a bare number does not show which table it came from. Whole
	 * numbers of this size are exact in a double, so == comparisons against them hold.
	 */
	public static final class VehicleService {

		/** 故障 */
		public static final double SERVICE_CODE_GUZHANG = 10001;
		/** 车况 */
		public static final double SERVICE_CODE_CHEKUANG = 10002;
		/** 仪表盘 */
		public static final double SERVICE_CODE_YIBIAOPAN = 10003;
		/** 车门 */
		public static final double SERVICE_CODE_CONTROL_CHEMEN = 10004;
		/** 大灯 */
		public static final double SERVICE_CODE_CONTROL_DADENG = 10005;
		/** 后备箱 */
		public static final double SERVICE_CODE_CONTROL_HOUBEIXIANG = 10006;
		/** 车窗 */
		public static final double SERVICE_CODE_CONTROL_CHECHUANG = 10007;
		/** 空调 */
		public static final double SERVICE_CODE_CONTROL_KONGTIAO = 10008;
		/** 天窗 */
		public static final double SERVICE_CODE_CONTROL_TIANCHUANG = 10009;
		/** 发动机 */
		public static final double SERVICE_CODE_CONTROL_FADONGJI = 10010;
		/** 救援 */
		public static final double SERVICE_CODE_JIUYUAN = 10011;
		/** 碰撞 */
		public static final double SERVICE_CODE_PENGZHUANG = 10012;
		/** 道路救援 */
		public static final double SERVICE_CODE_DAOLUJIUYUAN = 10013;
		/** 被盗车通知 */
		public static final double SERVICE_CODE_BEIDAOCHE = 10014;
		/** 呼叫 */
		public static final double SERVICE_CODE_HUJIAO = 10015;
		/** 车辆防盗 */
		public static final double SERVICE_CODE_CHEFANGDAO = 10016;
		/** 车定位 */
		public static final double SERVICE_CODE_CHEDINGWEI = 10017;
		/** 车到哪 */
		public static final double SERVICE_CODE_CHEDAOHAN = 10018;

		/** 实时路况 */
		public static final double SERVICE_CODE_SHISHILUKUANG = 10019;
		/** 发送到车 */
		public static final double SERVICE_CODE_FASONGDAOCHE = 10020;
		/**
		 * These two codes carry no description, and their values continue the 10000-based
		 * numbering of this table.
		 */
		public static final double SERVICE_CODE_TIANQI = 10022;
		public static final double SERVICE_CODE_WEIZHUANG = 10023;
		/** 4S店保养 */
		public static final double SERVICE_CODE_4SSIANBAOYANG = 10024;
		/** 消息 */
		public static final double SERVICE_CODE_XIAOXI = 10025;
		/** 座位调节 */
		public static final double SERVICE_CODE_CONTROL_SEAT = 10031;
		/** 取消预约充电 */
		public static final double SERVICE_CODE_CANCEL_RECHARGE_RESERVATION = 10032;
	}

	/**
	 * Each tag's value equals its own field name.
	 */
	public static final class AppJumpConstants {
		/**
		 * 隐私协议跳转
		 */
		public static final String TAG_PRIVACY = "TAG_PRIVACY";
		/**
		 * 用户协议跳转
		 */
		public static final String TAG_AGREEMENT = "TAG_AGREEMENT";
		/**
		 * 用户认证
		 */
		public static final String TAG_AUTH = "TAG_AUTH";
		/**
		 * 注销账号
		 */
		public static final String TAG_DEL_ACCOUNT = "TAG_DEL_ACCOUNT";
		/**
		 * 联通在线商城
		 */
		public static final String TAG_UNICOM_ONLINE_MALL = "TAG_UNICOM_ONLINE_MALL";
	}

	/**
	 * Int command codes that mostly run upward from 10000, with 10002 not assigned. The camera
	 * codes 10030 and 10035 and the authentication codes 10033 and 10034 sit apart from that run.
	 */
	public static final class ControlVehicleService {

		/** 开门 */
		public static final int OPEN_CONTROL_DOOR = 10000;

		/** 关门 */
		public static final int CLOSE_CONTROL_DOOR = 10001;

		/** 开启空调 */
		public static final int OPEN_CONTROL_AIR = 10003;

		/** 关闭空调 */
		public static final int CLOSE_CONTROL_AIR = 10004;

		/** 开启发动机 */
		public static final int OPEN_CONTROL_ENGINE = 10005;

		/** 关闭发动机 */
		public static final int CLOSE_CONTROL_ENGINE = 10006;

		/** 开起车窗 */
		public static final int OPEN_CONTROL_WIN = 10007;

		/** 关闭车窗 */
		public static final int CLOSE_CONTROL_WIN = 10008;

		/** 打开天窗 */
		public static final int OPEN_CONTROL_SKY = 10009;

		/** 关闭天窗 */
		public static final int CLOSE_CONTROL_SKY = 10010;

		/** 打开后备箱 */
		public static final int OPEN_CONTROL_TRUNK = 10011;

		/** 关闭后备箱 */
		public static final int CLOSE_CONTROL_TRUNK = 10012;

		/** 刷新车况 */
		public static final int CLOSE_CONTROL_REFRESH = 10013;

		/** 开启座椅 */
		public static final int OPEN_CONTROL_SEAT = 10014;

		/** 关闭座椅 */
		public static final int CLOSE_CONTROL_SEAT = 10015;

		/** 取消预约充电 */
		public static final int CANCEL_RECHARGE = 10016;

		/** 开启预约充电 */
		public static final int OPEN_APPOINTMENT_RECHARGE = 10017;

		/** 关闭预约充电 */
		public static final int CLOSE_APPOINTMENT_RECHARGE = 10018;

		/** 新增预约充电 */
		public static final int ADD_RECHARGE_RESERVATION = 10019;

		/** 车辆认证 */
		public static final int OPEN_CONTROL_AUTH = 10033;

		/** 车辆认证(播控) */
		public static final int CLOSE_CONTROL_AUTH = 10034;

		/**
		 * 车辆行车记录仪调用的转为系统相机
		 */
		public static final int CONTROL_CAR_MD = 10030;
		/**
		 * 车辆行车记录仪调用的系统相机，需要返回到本应用继续后续的任务
		 */
		public static final int CONTROL_CAR_TAKE_PHOTO = 10035;

	}

	/**
	 * Five connection states numbered 0 to 4, all distinct, so one int field can hold the current
	 * state and a switch can branch on it.
	 */
	public static final class BleConstants {
		/**
		 * 初始化状态
		 */
		public static final int TAG_BLE_STATUS_UNCREATE = 0;

		public static final int TAG_BLE_STATUS_CREATE = 1;

		/**
		 * 断开连接状态
		 */
		public static final int TAG_BLE_STATUS_UNCONECTED = 2;

		public static final int TAG_BLE_STATUS_CONNECTED = 3;

		public static final int TAG_BLE_STATUS_CONNECTINT = 4;
	}

	/**
	 * Two index values, 0 and 3, kept as compile-time int constants.
	 */
	public static final class CommonConstant {
		public static final int TAG_POSITION_INDEX = 0;
		public static final int TAG_POSITION_CONTROL_CAR = 3;
	}
}
