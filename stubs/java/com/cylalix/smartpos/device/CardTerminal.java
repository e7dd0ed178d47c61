// Stand-in for the POS terminal under the cylalix smart-POS SDK (com.cylalix.smartpos.tysmartposapi): a device, not
// served by any registry and not rebuilt. It has a chip-card slot (Slot: a ChipCard is inserted or removed), a clock and
// random source for the EMV kernel, and a PIN pad (PinPadDevice) that holds Triple-DES keys by number and encrypts with
// them (javax.crypto). BasePos hands it to the SDK; tests and a host insert cards and load keys.
package com.cylalix.smartpos.device;

import android.content.Context;

import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CardTerminal implements PinPadDevice {

    /** The chip-card slot. */
    public static final class Slot {
        private volatile ChipCard card;

        public void insert(ChipCard card) {
            this.card = card;
        }

        public void remove() {
            card = null;
        }

        /** The card in the slot, or null. */
        public ChipCard card() {
            return card;
        }
    }

    private static final CardTerminal INSTANCE = new CardTerminal();

    private final Slot slot = new Slot();
    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Context context;

    private CardTerminal() {
    }

    public static CardTerminal get() {
        return INSTANCE;
    }

    /** Connects the terminal to the app (its context goes to the SDK). */
    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Slot slot() {
        return slot;
    }

    public Date now() {
        return new Date();
    }

    public byte[] random(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /** Loads a 16- or 24-byte Triple-DES key under this number (an empty key removes it). */
    public void loadKey(int index, byte[] key) {
        if (key == null || key.length == 0) {
            keys.remove(index);
        } else {
            keys.put(index, key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key.clone());
        }
    }

    @Override
    public OperationResult encryptData(int key, byte[] data, int algorithm, byte[]... iv) {
        byte[] k = keys.get(key);
        if (k == null || data == null) {
            return new OperationResult(1, null);
        }
        try {
            byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
            Cipher cipher;
            if (algorithm == ALGORITHM_CBC) {
                byte[] vector = iv != null && iv.length > 0 && iv[0] != null ? Arrays.copyOf(iv[0], 8) : new byte[8];
                cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(vector));
            } else {
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            }
            return new OperationResult(0, GPMethods.bytesToHexString(cipher.doFinal(padded)));
        } catch (Exception e) {
            return new OperationResult(2, null);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
