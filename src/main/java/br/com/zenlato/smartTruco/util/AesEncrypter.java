/*
 * Encrypts strings to bytes and back with AES in CTR mode, using a key from a native library and
 * one Cipher shared under LOCK. encrypt puts a random block-sized IV in front of the ciphertext
 * and decrypt reads the IV back from the same place, so the two only work as a pair.
 */
package br.com.zenlato.smartTruco.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class AesEncrypter {
    /**
     * Created lazily by initCipher and reused; Cipher is stateful, so every use holds LOCK.
     */
    private static Cipher cipher;
    private static SecretKey secretKey;
    private static SecureRandom secureRandom;
    private static final Object LOCK = new Object();

    private static native String getEncryptionKey();

    @SneakyThrows
    public static String decrypt(final byte[] bytes)
    {
        synchronized (LOCK) {
            initCipher();
            // The first block-size bytes are the IV; input shorter than one block cannot be
            // decrypted.
            final int ivLength = cipher.getBlockSize();
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, ivLength));
            final byte[] byteCipherText = cipher.doFinal(bytes, ivLength, bytes.length - ivLength);
            return new String(byteCipherText);
        }
    }

    @SneakyThrows
    public static byte[] encrypt(final String stringToEncrypt)
    {
        synchronized (LOCK) {
            initCipher();
            final byte[] ivBytes = new byte[cipher.getBlockSize()];
            secureRandom.nextBytes(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
            byte[] stringBytes = stringToEncrypt.getBytes();
            // With CTR and no padding the ciphertext is as long as the input, e.g. 5 bytes become
            // 16 + 5 = 21 bytes of output.
            final byte[] byteCipherText = cipher.doFinal(stringBytes);

            final byte[] result = new byte[ivBytes.length + byteCipherText.length];
            System.arraycopy(ivBytes, 0, result, 0, ivBytes.length);
            System.arraycopy(byteCipherText, 0, result, ivBytes.length, byteCipherText.length);
            return result;
        }
    }

    private static void initCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (cipher == null)
            cipher= Cipher.getInstance("AES/CTR/NoPadding");
        if (secretKey == null)
        {
            secretKey = new SecretKeySpec(getEncryptionKey().getBytes(), "AES/CTR/NoPadding");
        }
        if (secureRandom == null)
        {
            secureRandom = new SecureRandom();
        }
    }

    static {
        // Loaded when the class initialises, before getEncryptionKey can be called.
        System.loadLibrary("native-lib");
    }
}
