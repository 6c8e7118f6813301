/*
 * Encrypts a string with AES in CBC mode without cipher padding, pads the input with zero bytes
 * itself, and returns the result as Base64 text. One lazily created instance is shared through
 * getInstance.
 */
package com.galsaza.view.pagesmsccontent.easylink.protocol;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    private AesHelper() {
    }
    private static AesHelper instance;
    public static AesHelper getInstance() {
        if (instance == null) {
            instance = new AesHelper();
        }
        return instance;
    }

    private static String key = "PLACEHOLDER_KEY!";
    private static String iv = "";

    public String encrypt(String str, String charset, String key, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes uses the platform default charset.
        byte[] raw = str.getBytes();
        // Zero-pad past the end to a multiple of the AES block size
        byte[] tmp = new byte[16 + raw.length - (raw.length % 16)];
        // The length always grows: 5 bytes become 16, 20 become 32, and an exact 16 also becomes
        // 32 because 16 minus 0 adds a whole block. The copy leaves the tail as zeros, which
        // NoPadding needs as a block multiple.
        System.arraycopy(raw, 0, tmp, 0, raw.length);

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");//"AES/CBC/NoPadding"
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");//"AES"
        // The key argument's bytes must be 16, 24 or 32 long for AES, or init throws
        // InvalidKeyException; the IV is a fresh 16-byte array.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));
        byte[] encrypted = cipher.doFinal(tmp);
        // Base64.DEFAULT wraps lines, which is why BleUtils.buildPayload strips newlines.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
