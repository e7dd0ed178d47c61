package ixlavik.dayun.app.androidn.module.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.dorvavel.Utils.PublicUtils;
import com.dorvavel.service.BleManager;
import com.dorvavel.service.BluetoothService;
import com.dorvavel.service.ScanService;

import ixlavik.dayun.app.androidn.StartTestSupport;
import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.KeyCarModule;

/**
 * Shared steps of the key tests: a user logged in through the login screen, a phone with Bluetooth and location on
 * and the SDK's services bindable, the stand-in car module beside it, the events the key bridge posts.
 */
public final class KeyTestSupport {
    public static final String OWNER = "13800000001";
    public static final String OWNER_PASS = "abc12345";
    public static final String OTHER = "13900000002";
    public static final String VIN = "LDY0S171000000001";

    /** Every event posted on EventBus since the last reset. */
    public static final List<Object> events = new ArrayList<>();
    private static final Recorder recorder = new Recorder();

    /** Takes every event the app posts. */
    public static final class Recorder {
        @Subscribe
        public void on(RxBaseType e) {
            synchronized (events) {
                events.add(e);
            }
        }
    }

    private KeyTestSupport() {
    }

    /** A fresh app, server, SDK and bridge; the phone's Bluetooth and location on; the user logged in. */
    public static void freshPhone(String phone, String pass) throws Exception {
        StartTestSupport.resetAll();
        BleManager.mInstance = null;
        PublicUtils.mManufacturerSpecificDataValue = "";
        setStatic(BleModuleUtil.class, "instance", null);
        BleConfig.resetBleBoolean();
        BleConfig.isHasBlePermission = false;
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothService bluetooth = Robolectric.setupService(BluetoothService.class);
        ScanService scan = Robolectric.setupService(ScanService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothService.class),
                new ComponentName(app, BluetoothService.class), bluetooth.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ScanService.class),
                new ComponentName(app, ScanService.class), scan.onBind(null));
        synchronized (events) {
            events.clear();
        }
        EventBus.getDefault().register(recorder);
        if (phone != null) {
            login(phone, pass);
        }
    }

    /** Logs in on the login screen as a user does. */
    public static void login(String phone, String pass) throws Exception {
        if (StartTestSupport.login(phone, pass) == null) {
            throw new AssertionError("login failed");
        }
    }

    /** Starts the SDK as the home page does, logs in at the key platform and waits for this login answer. */
    public static void keyLogin(int expectedCode) throws Exception {
        BleModuleUtil.getInstance().bleModuleInit();
        BleModuleUtil.getInstance().bleModuleLogin(ixlavik.dayun.app.androidn.utils.PrefHelper.getCheckCode());
        if (!await(() -> posted(ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkLoginType.class, expectedCode))) {
            throw new AssertionError("no key login answer " + expectedCode);
        }
    }

    /** Key login, then the connection to the car (authenticated). */
    public static void keyConnect() throws Exception {
        keyLogin(3);
        BleModuleUtil.getInstance().bleModuleRequestConnect(0);
        if (!await(() -> posted(ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType.class,
                BleModuleUtil.CONNECT_CONNECTED))) {
            throw new AssertionError("not connected");
        }
    }

    /** The location permissions the key screens ask for, granted. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the car's key module (it advertises and takes the phone's connection). */
    public static KeyCarModule car() {
        return KeyCarModule.start(RuntimeEnvironment.getApplication());
    }

    /** Ends a test: the car off, the SDK's loop idle. */
    public static void tearDown(KeyCarModule car) {
        if (car != null) {
            car.stop();
        }
        if (BleManager.mInstance != null) {
            BleManager.mInstance.isConnect = false;
        }
        EventBus.getDefault().unregister(recorder);
        // the next test's app gets its own SDK and bridge
        BleManager.mInstance = null;
        try {
            setStatic(BleModuleUtil.class, "instance", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass on the main looper as it passes for the car and the server, until the condition holds (at most 30 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets about ms of time pass (on the main looper, for the car and the server alike). */
    public static void pass(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The last event of this type (an RxBleSdk*Type code when given), or null. */
    @SuppressWarnings("unchecked")
    public static <T> T last(Class<T> type) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) {
                    return (T) events.get(i);
                }
            }
        }
        return null;
    }

    /** Whether an event of this type with this code was posted. */
    public static boolean posted(Class<? extends ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBaseType> type, int code) {
        synchronized (events) {
            for (Object e : events) {
                if (type.isInstance(e) && ((ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBaseType) e).getCode() == code) {
                    return true;
                }
            }
        }
        return false;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
