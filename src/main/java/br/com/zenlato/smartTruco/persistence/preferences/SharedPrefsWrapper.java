/*
 * Wraps one private SharedPreferences file behind a singleton, with typed getters and setters for
 * booleans, ints, longs, strings and enums. The encrypted variants turn a value into text and pass
 * its bytes through CryptoUtils with a key fetched from native code. They store the result through
 * the plain string methods, so a value must be read back with the matching encrypted getter. Enums
 * are stored by name.
 */
package br.com.zenlato.smartTruco.persistence.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zenlato.smartTruco.MainApplication;

import br.com.zenlato.smartTruco.util.CryptoUtils;

public class SharedPrefsWrapper {
    private SharedPreferences prefs;
    private static SharedPrefsWrapper instance;

    private SharedPrefsWrapper(Context context) {
        prefs = context.getSharedPreferences("smartTruco.preferences", Context.MODE_PRIVATE);
    }

    static {
        // Runs when the class is first loaded, so the native method below is linked before any
        // encrypted getter or setter calls it.
        System.loadLibrary("native-lib");
    }

    private static native String getEncryptionKey();

    /**
     * Built on the first call from MainApplication.instance, which must already be set by then;
     * later calls return the same object.
     */
    public static SharedPrefsWrapper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsWrapper(MainApplication.instance);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getEncryptedLong(String key, long defValue) {
        // The null default, rather than an empty string, marks a missing key so defValue can be
        // returned without decrypting anything.
        String encryptedValue = getString(key, null);
        if (encryptedValue == null) {
            return defValue;
        }
        byte[] decipheredValue = CryptoUtils.decrypt(encryptedValue.getBytes(), getEncryptionKey());
        return Long.valueOf(new String(decipheredValue));
    }

    public String getEncryptedString(String key, String defValue) {
        String encryptedValue = getString(key, null);
        if (encryptedValue == null) {
            return defValue;
        }
        byte[] decipheredValue = CryptoUtils.decrypt(encryptedValue.getBytes(), getEncryptionKey());
        return new String(decipheredValue);
    }

    public <T extends Enum<T>> T getEnum(String key, T defValue) {
        try {
            // A missing key yields an empty string from getString, which Enum.valueOf rejects with
            // IllegalArgumentException, so a missing key and an unknown name both fall back to
            // defValue.
            return Enum.valueOf(defValue.getDeclaringClass(), getString(key));
        } catch (IllegalArgumentException ignore) {
            return defValue;
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putEncryptedLong(String key, long value) {
        // The long is encrypted as its decimal text, e.g. 42 becomes the bytes of "42", which
        // getEncryptedLong parses back to 42.
        byte[] cypheredValue = CryptoUtils.encrypt(Long.toString(value).getBytes(), getEncryptionKey());
        putString(key, new String(cypheredValue));
    }

    public void putEncryptedString(String key, String value) {
        byte[] cypheredValue = CryptoUtils.encrypt(value.getBytes(), getEncryptionKey());
        putString(key, new String(cypheredValue));
    }

    public <T extends Enum> void putEnum(String key, T value) {
        putString(key, value.name());
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
