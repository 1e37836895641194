/*
 * Encodes bytes as standard Base64 text on a single line, because NO_WRAP stops line breaks from
 * being inserted.
 */
package info.mivirel.kcdhrss.ali;

import android.util.Base64;

public class AliBase64 {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
