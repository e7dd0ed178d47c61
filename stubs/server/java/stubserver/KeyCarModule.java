/*
 * A stand-in of the car's Bluetooth key module (a device, which cannot be had), run on Robolectric's Bluetooth
 * shadows beside the app: it advertises (manufacturer data under company id 13 starting "3M171", the VIN without its
 * first letter as its name) to the phone's running LE scans, holds a GATT server with the key service of
 * SampleGattAttributes, and when the phone connects (ShadowBluetoothDevice's connection interceptor) it links the
 * phone's GATT client to that server: the phone's writes reach the server as write requests, the module's frames
 * reach the phone as notifications.
 *
 * It speaks the key protocol chosen in com.dorvavel.Utils (PublicUtils, TEACrypto): 0803 → its BLE id, 0805 → phone
 * info learned when it carries the cmd805 the platform gave a bind of this car, 0807 → 0806 authenticated when the
 * passcode (matchCode + sn) is its own and the frame's key counter is one the platform handed out for this car and
 * still runs; heartbeats are opened with the platform's running keys for this car (btKeys of the stand-in server) and their
 * command slot changes the car: lock, doors, windows, trunk, authorised start, find-car lights. Each change and each
 * authentication is reported with an 0810 status frame (blocks 0x302, 0x334, 0x375, 0x3D8).
 *
 * Test API: KeyCarModule.start(context) (the module of LDY0S171000000001 in the stand-in database), stop(),
 * connectedElsewhere(boolean), loseConnection(), the car's state fields, frames().
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Utils.TEACrypto;
import com.dorvavel.staticparms.SampleGattAttributes;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class KeyCarModule {

    /** The maker's code the phone checks in the advert (PublicUtils: "3M171" or "2F202"). */
    static final String MANUFACTURER_DATA = "3M171V0104";
    static final String PHONE_ADDRESS = "02:00:00:00:00:01";

    public final String vin;
    public final String address;
    private final String bleId;
    private final String sn;
    private final int matchCode;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> frames = new ArrayList<>();

    // the car
    public volatile boolean locked = true;
    public volatile boolean windowsOpen;
    public volatile boolean trunkOpen;
    public volatile boolean started;
    public volatile boolean findCarLights;
    /** The phone passed the passcode check on this connection. */
    public volatile boolean authenticated;
    /** A phone's info (cmd805) was learned. */
    public volatile boolean learned;
    /** Signal strength the phone sees in the adverts. */
    public volatile int rssi = -50;
    private volatile boolean elsewhere;

    private BluetoothGattServer server;
    private BluetoothGattCharacteristic serverResponse;
    private BluetoothGatt phone;
    private BluetoothGattCallback phoneCallback;
    private BluetoothGattCharacteristic phoneResponse;
    private volatile boolean running;
    private Thread advertiser;

    private KeyCarModule(Context context, JSONObject module) {
        this.context = context;
        this.vin = module.getString("vin");
        this.address = module.getString("btAddress");
        this.bleId = module.getString("bleId");
        this.sn = module.getString("sn");
        this.matchCode = module.getIntValue("matchCode");
    }

    /** Starts the module of the stand-in database's first car (LDY0S171000000001): GATT server and adverts. */
    public static KeyCarModule start(Context context) {
        JSONObject module;
        synchronized (StandInServer.LOCK) {
            module = StandInServer.db().getJSONArray("btModules").getJSONObject(0);
        }
        KeyCarModule car = new KeyCarModule(context, module);
        car.open();
        return car;
    }

    private void open() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        server = manager.openGattServer(context, serverCallback);
        BluetoothGattService service = keyService();
        serverResponse = service.getCharacteristic(UUID.fromString(SampleGattAttributes.GLEAD_DATA_TRANSFORM_RESPONSE));
        server.addService(service);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(vin.substring(1));
        shadowOf(device).setGattConnectionInterceptor(this::onPhoneConnects);
        running = true;
        advertiser = new Thread(() -> {
            while (running) {
                main.post(this::advertise);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "key-module-adverts");
        advertiser.setDaemon(true);
        advertiser.start();
    }

    /** Switches the module off: no adverts, the phone's link dropped. */
    public void stop() {
        running = false;
        if (phone != null) {
            loseConnection();
        }
        server.close();
    }

    /** The module reports (advert flags 5) that another phone holds it. */
    public void connectedElsewhere(boolean held) {
        elsewhere = held;
    }

    /** The radio link breaks (as when the phone leaves range): the phone gets a GATT error. */
    public void loseConnection() {
        BluetoothGatt gatt = phone;
        BluetoothGattCallback cb = phoneCallback;
        dropped();
        if (gatt != null) {
            main.post(() -> cb.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** Every frame the phone wrote, as hex. */
    public synchronized List<String> frames() {
        return new ArrayList<>(frames);
    }

    private static BluetoothGattService keyService() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.GLEAD_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.GLEAD_DATA_TRANSFORM_SEND),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(
                UUID.fromString(SampleGattAttributes.GLEAD_DATA_TRANSFORM_RESPONSE),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);
        for (String id : new String[]{SampleGattAttributes.GLEAD_CHARACTERISTIC_SEND_, SampleGattAttributes.GLEAD_CHARACTERISTIC_RESPONSE_}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(id),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    // ---------------------------------------------------------------- adverts

    /** One advert to each LE scan the phone runs, while no phone is linked. */
    private void advertise() {
        if (!running || phone != null) {
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(advertData()),
                rssi, SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Flags (6, or 5 while another phone holds the module), manufacturer data (id 13), complete name. */
    private byte[] advertData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(elsewhere ? 5 : 6);
        byte[] maker = MANUFACTURER_DATA.getBytes(StandardCharsets.US_ASCII);
        out.write(maker.length + 3);
        out.write(0xFF);
        out.write(13);
        out.write(0);
        out.write(maker, 0, maker.length);
        byte[] name = vin.substring(1).getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- the link

    private void onPhoneConnects(BluetoothGatt gatt) {
        if (elsewhere) {
            return;
        }
        phone = gatt;
        phoneCallback = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = keyService();
        phoneResponse = service.getCharacteristic(UUID.fromString(SampleGattAttributes.GLEAD_DATA_TRANSFORM_RESPONSE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(phoneResponse);
        shadowOf(gatt).setGattCallback(new Link(phoneCallback));
        BluetoothDevice phoneDevice = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(PHONE_ADDRESS);
        main.post(() -> {
            shadowOf(server).notifyConnection(phoneDevice);
            shadowOf(gatt).notifyConnection(address);
        });
    }

    private void dropped() {
        phone = null;
        phoneCallback = null;
        authenticated = false;
    }

    /** The phone's GATT callback with the module in between: writes go to the module's server. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == phone) {
                dropped();
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int value, int status) {
            app.onReadRemoteRssi(gatt, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(gatt, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(gatt, c, status);
            if (gatt == phone && value != null) {
                BluetoothDevice from = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                        .getAdapter().getRemoteDevice(PHONE_ADDRESS);
                shadowOf(server).notifyOnCharacteristicWriteRequest(from, 0,
                        server.getService(c.getService().getUuid()).getCharacteristic(c.getUuid()), false, true, 0, value.clone());
            }
        }
    }

    /** Sends a frame to the linked phone as a notification of the response characteristic. */
    private void notifyPhone(String hex) {
        main.post(() -> {
            BluetoothGatt gatt = phone;
            if (gatt == null) {
                return;
            }
            byte[] value = Hex.bytes(hex);
            serverResponse.setValue(value);
            phoneResponse.setValue(value);
            phoneCallback.onCharacteristicChanged(gatt, phoneResponse);
        });
    }

    private final BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            if (SampleGattAttributes.GLEAD_DATA_TRANSFORM_SEND.equals(characteristic.getUuid().toString())) {
                receive(TEACrypto.byte2HexStr(value));
            }
        }
    };

    // ---------------------------------------------------------------- the protocol

    private void receive(String frame) {
        synchronized (this) {
            frames.add(frame);
        }
        if (frame.length() < 30) {
            return;
        }
        String type = frame.substring(10, 14);
        if (type.equals("0801")) {
            heartbeat(frame);
            return;
        }
        String body = open(frame.substring(14, 30), TEACrypto.u8_key);
        switch (type) {
            case "0803":
                notifyPhone(sealed("0803", "00" + bleId + "000000"));
                break;
            case "0805":
                learned = platformCmd805(body);
                notifyPhone(sealed("0805", learned ? "0100000000000000" : "8000000000000000"));
                break;
            case "0807":
                boolean passcode = body.startsWith(String.format("%08X", matchCode) + sn);
                String counter = frame.substring(0, 8);
                authenticated = passcode && runningKeys().stream().anyMatch(k -> counter.equalsIgnoreCase(k.getString("keyCount")));
                notifyPhone(sealed("0806", (authenticated ? "08" : "10") + "00000000000000"));
                if (authenticated) {
                    notifyPhone(status());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a heartbeat with the platform's running keys for this car (newest first; the frame's counter may lag the key
     * the phone encrypts with) and carries out its command slot.
     */
    private void heartbeat(String frame) {
        if (!authenticated || frame.length() < 78) {
            return;
        }
        for (JSONObject key : runningKeys()) {
            byte[] body = Hex.bytes(frame.substring(14, 78));
            byte[] tea = Hex.bytes(key.getString("key") + key.getString("key"));
            for (int off = 0; off < 32; off += 16) {
                byte[] block = new byte[16];
                System.arraycopy(body, off, block, 0, 16);
                TEACrypto.xxtea_long_decrypt(block, 16, tea);
                System.arraycopy(block, 0, body, off, 16);
            }
            String plain = TEACrypto.byte2HexStr(body);
            boolean opened = true;
            for (int slot = 0; slot < 4; slot++) {
                opened &= checksumOk(plain.substring(16 * slot, 16 * slot + 16));
            }
            if (opened) {
                if (command(plain.substring(16, 28))) {
                    notifyPhone(status());
                }
                return;
            }
        }
    }

    private static boolean checksumOk(String slot) {
        int sum = 0;
        for (int i = 0; i < 14; i += 2) {
            sum += Integer.parseInt(slot.substring(i, i + 2), 16);
        }
        return Integer.parseInt(slot.substring(14, 16), 16) == (~sum & 0xFF);
    }

    /** Carries out a command slot (first 6 bytes); true when it is a command. */
    private boolean command(String slot) {
        switch (slot) {
            case "010000000000": locked = false; break;
            case "020000000000": locked = true; break;
            case "100000000000": trunkOpen = false; break;
            case "200000000000": trunkOpen = true; break;
            case "000100000000":
            case "000200000000": findCarLights = true; return true;
            case "000300000000": break;
            case "002000000000": started = true; break;
            case "004000000000": started = false; break;
            case "000000000200": windowsOpen = true; break;
            case "000000000400": windowsOpen = false; break;
            default: return false;
        }
        findCarLights = false;
        return true;
    }

    /** 0810: 0x302 (trunk ajar, turn lights), 0x334 (driver door unlocked, virtual key start), 0x375 (window positions), 0x3D8 (trunk alarm mode). */
    private String status() {
        String b302 = (locked ? "02" : "01") + "00" + String.format("%02X", (trunkOpen ? 0x20 : 0) | (findCarLights ? 0x80 : 0))
                + (findCarLights ? "01" : "00") + "00000000";
        String b334 = "00" + (locked ? "00" : "08") + "000000" + (started ? "20" : "00") + "0000";
        String position = windowsOpen ? "64" : "00";
        String b375 = "0000" + position + position + position + position + "0000";
        String b3D8 = "00000000" + (trunkOpen ? "01" : "00") + "000000";
        return "00000000" + "02" + "0810" + b302 + b334 + b375 + b3D8;
    }

    /** header SK SEQ TYPE + the 8-byte body under the module key + trailer. */
    private static String sealed(String type, String body) {
        byte[] b = Hex.bytes(body);
        TEACrypto.xxtea_long_encrypt(b, 8, TEACrypto.u8_key);
        return "00000000" + "02" + type + TEACrypto.byte2HexStr(b) + "00";
    }

    private static String open(String hex, byte[] key) {
        byte[] b = Hex.bytes(hex);
        TEACrypto.xxtea_long_decrypt(b, 8, key);
        return TEACrypto.byte2HexStr(b);
    }

    /** The cmd805 of a bind or grant of this car, as the platform gave it. */
    private boolean platformCmd805(String cmd805) {
        synchronized (StandInServer.LOCK) {
            for (String t : new String[]{"btBinds", "btGrants"}) {
                for (Object o : StandInServer.db().getJSONArray(t)) {
                    JSONObject b = (JSONObject) o;
                    if (vin.equals(b.getString("vin")) && cmd805.equals(b.getString("cmd805"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The keys the platform handed out for this car whose hours still run, newest first. */
    private List<JSONObject> runningKeys() {
        List<JSONObject> running = new ArrayList<>();
        synchronized (StandInServer.LOCK) {
            List<?> keys = StandInServer.db().getJSONArray("btKeys");
            for (int i = keys.size() - 1; i >= 0; i--) {
                JSONObject k = (JSONObject) keys.get(i);
                if (vin.equals(k.getString("vin"))
                        && System.currentTimeMillis() < k.getLongValue("issuedAt") + k.getIntValue("useTime") * 3_600_000L) {
                    running.add(k);
                }
            }
        }
        return running;
    }

    /** Hex text to bytes. */
    private static final class Hex {
        static byte[] bytes(String hex) {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return b;
        }
    }
}
