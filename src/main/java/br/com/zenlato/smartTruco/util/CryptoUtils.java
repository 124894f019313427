/*
 * Symmetric encryption of byte arrays with AES in CTR mode, under a key derived from a text.
 * encrypt puts a fresh random 16-byte IV before the ciphertext and Base64-encodes the whole, and
 * decrypt splits that layout back apart. Both build their Cipher through the private cipher
 * helper.
 */
package br.com.zenlato.smartTruco.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CTR with a key derived from the given text. The output is Base64 text of the IV followed by
 * the ciphertext, so it survives being stored as a String.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static byte[] encrypt(byte[] data, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            // CTR adds no padding, so the ciphertext is as long as the data. For example, 5 bytes
            // of data give 21 bytes with the IV, and 28 Base64 characters.
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            byte[] result = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
            return Base64.encode(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decrypt(byte[] data, String key) {
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            byte[] iv = new byte[16];
            // The first 16 decoded bytes are the IV written by encrypt; the rest is the
            // ciphertext.
            System.arraycopy(bytes, 0, iv, 0, iv.length);
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(bytes, iv.length, bytes.length - iv.length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Hashes the text with SHA-256 and keeps the first 16 of its 32 bytes, giving an AES-128
        // key. The same text always gives the same key.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes());
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
