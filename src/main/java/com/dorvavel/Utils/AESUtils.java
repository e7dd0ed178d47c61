package com.dorvavel.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the key platform's request and reply bodies (the envelope field "body").
 *
 * Protocol choice, shared by the app and the stand-in server: AES/ECB/PKCS5Padding, 128-bit key =
 * MD5 of the key text in UTF-8 (the key text is the user's checkCode), plain text UTF-8, cipher
 * text standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class AESUtils {

    /** Encrypts plain with the key text; "" when it cannot. */
    public static String appAesEncode(String key, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            byte[] out = cipher.doFinal(String.valueOf(plain).getBytes(StandardCharsets.UTF_8));
            return java.util.Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Decrypts Base64 cipher text with the key text; "" when it cannot. */
    public static String appAesDecode(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            byte[] out = cipher.doFinal(java.util.Base64.getDecoder().decode(cipherText.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // not cipher text of this key
            return "";
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(md5, "AES");
    }
}
