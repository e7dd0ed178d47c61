/*
 * Produces identifiers for the running device. getDeviceId tries its sources in turn and keeps the
 * first non-empty one: the telephony device ID when READ_PHONE_STATE is granted on API 23 and up,
 * otherwise a per-install UUID, then the android_id setting, the install UUID again, and the build
 * serial on API 26 and up. The install UUID is stored in a private file, so it stays the same
 * until that file is deleted. getMacAddress formats a hardware address as colon-separated
 * uppercase hex.
 */
package ixlavik.dayun.app.androidn.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class EquipmentInfoUtils
{

    /*
     * 获取设备ID
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context)
    {
        String deviceId = "";
        if(Build.VERSION.SDK_INT >= 23)
        {
            if(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
            else
            {
                deviceId = getInstalltionId(context);
            }
        }
        else
        {
            deviceId = getInstalltionId(context);
        }

        // Each later fallback runs only while the result so far is empty, so the first non-empty
        // source wins.
        if(TextUtils.isEmpty(deviceId))
        {
            deviceId = getAndroidId(context);
        }

        if(TextUtils.isEmpty(deviceId))
        {
            deviceId = getInstalltionId(context);
        }

        if(TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= 26)
        {
            deviceId = Build.getSerial();
        }

        // This is the last resort and is time-based, so it differs between calls. For example, a
        // clock of 123 ms gives "000000123DAYUN". The literal string "null" is also replaced here.
        if(TextUtils.isEmpty(deviceId) || deviceId == null || deviceId.equals("null"))
        {
            deviceId = "000000" + System.currentTimeMillis() + "DAYUN";
        }
        return deviceId;
    }

    /**
     * 获取android系统ID
     */
    public static String getAndroidId(Context context)
    {
        // A null result from this lookup counts as empty in getDeviceId's TextUtils checks.
        String mac = Settings.System.getString(context.getContentResolver(), "android_id");
        return mac;
    }

    /**
     * 生成唯一ID
     */

    public synchronized static String getInstalltionId(Context context)
    {
        // The file sits in the app's private files directory. Because the method is synchronized,
        // two first-time callers cannot each write a different UUID. Any I/O failure is rethrown
        // unchecked, so getDeviceId does not absorb it.
        File installation = new File(context.getFilesDir(), "SignUtil");
        try
        {
            if(!installation.exists()) writeInstallationFile(installation);
            return readInstallationFile(installation);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static String readInstallationFile(File installation) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The buffer is sized to the whole file, and the bytes are decoded with the platform
        // default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException
    {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    // 获取设备的mac地址（只读取第一个网络接口）
    public static String getMacAddress()
    {
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            String macAddress = "";
            Iterator<NetworkInterface> iterator = all.iterator();
            if(iterator.hasNext())
            {
                NetworkInterface nif = iterator.next();
                nif.getName().equalsIgnoreCase("wlon0");
                byte[] macBytes = nif.getHardwareAddress();
                for(int i = 0; macBytes != null && i < macBytes.length; i++)
                {
                    // Masking with 0xFF turns the signed byte into 0..255, and a single digit gets
                    // a leading zero. For example, byte -1 gives "FF" and byte 10 gives "0A".
                    String str = Integer.toHexString(macBytes[i] & 0xFF);
                    if(str.length() == 1)
                    {
                        str = "0" + str;
                    }
                    macAddress += str.toUpperCase() + ":";
                }
            }
            // Drops the trailing colon, so "0A:FF:" becomes "0A:FF". With no interface or no
            // hardware address, the result stays empty.
            if(macAddress.endsWith(":"))
            {
                macAddress = macAddress.substring(0, macAddress.lastIndexOf(":"));
            }
            return macAddress;
        }
        catch(SocketException e)
        {
            e.printStackTrace();
        }
        return "0";
    }

}
