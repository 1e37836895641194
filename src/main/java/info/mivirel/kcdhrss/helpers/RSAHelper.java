/*
 * Decrypts server-supplied Base64 text with the embedded public key. The ciphertext is cut into
 * modulus-sized blocks, each block is decrypted on its own, and the joined plaintext is read as
 * UTF-8.
 */
package info.mivirel.kcdhrss.helpers;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Person fields come from the server encrypted with its private key, block by block
 * (RSA/ECB/PKCS1Padding, Base64); they are decrypted here with the server's public key.
 */
public class RSAHelper {

    private static final String PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCF32H2mnMqhRpuDo4TC9aI3rpbNG8tQbDI31q29fmo5HdMIcNf4kJDNL/H9232Nny3vd+QLlU5ixIvHWXhiKEX0txZJyDk2QWfDy3uOu4ynBOx1rVriQXQKrr9lbYRQi9eNUsbdn4LHJZadzdCs1wqCe2uoeFV55UiGMpGItpTQQIDAQAB";

    /**
     * Null stays null; text that does not decrypt gives null.
     */
    public String cPubDecrypt(String value) {
        if (value == null) return null;
        try {
            // The key is parsed from its X.509 Base64 form on every call.
            byte[] keyBytes = Base64.decode(PublicKey, Base64.DEFAULT);
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The block length is the modulus size in bytes (for example, 256 for a 2048-bit
            // modulus), which matches the size of each RSA ciphertext block.
            for (byte[] block : ArrayHelper.SplitBytes(Base64.decode(value, Base64.DEFAULT), key.getModulus().bitLength() / 8)) {
                out.write(cipher.doFinal(block));
            }
            // Decoding happens only after all blocks are joined, so a UTF-8 character split across
            // two blocks still comes out whole.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
