/*
 * Turns the plug-in's text into AES ciphertext carried as Base64, for a server to read. The key is
 * read from OverseaSdk.config on every call, so init must run first; otherwise the
 * NullPointerException is caught like any other failure and null comes back.
 */
package app.ads.max;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * The int arrays hide the plug-in's own strings from a reader. This build keeps them hidden:
     * nothing is decoded, and every call throws.
     */
    public static String decode(int[] data) {
        throw new UnsupportedOperationException("hidden strings are not decoded in this build");
    }

    /**
     * AES of the UTF-8 text with the config's aesKey, as Base64 text; null when that fails, such as
     * without a key of 16, 24 or 32 bytes. The server does the reading side.
     */
    public static String encryptAes(String text) {
        try {
            // The key is aesKey's UTF-8 bytes as they stand, so a 16-character ASCII key such as
            // the tests' "0123456789abcdef" gives AES-128.
            SecretKeySpec key = new SecretKeySpec(OverseaSdk.config.aesKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            OverseaSdk.log("debug", "encryptAes fail: " + e);
            return null;
        }
    }
}
