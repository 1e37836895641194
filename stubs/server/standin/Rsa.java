/*
 * Stand-in server (tests and the start): encrypts person fields with the server's private key
 * (stubs/data/rsa_private_key.txt), as the app's RSAHelper expects.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts person fields with the server's private key (classpath /rsa_private_key.txt, PKCS#8
 * Base64): UTF-8 in blocks of keyBytes-11, RSA/ECB/PKCS1Padding, blocks joined, Base64.
 * The app's RSAHelper.cPubDecrypt undoes it with the public key.
 */
public class Rsa {
    private static RSAPrivateKey key;

    private static synchronized RSAPrivateKey key() throws Exception {
        if (key == null) {
            try (InputStream in = Rsa.class.getResourceAsStream("/rsa_private_key.txt")) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                byte[] der = Base64.getDecoder().decode(new String(buf.toByteArray(), StandardCharsets.US_ASCII).trim());
                key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            }
        }
        return key;
    }

    public static String encrypt(String plain) {
        if (plain == null) return null;
        try {
            RSAPrivateKey k = key();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            int size = k.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += size) {
                out.write(cipher.doFinal(data, i, Math.min(size, data.length - i)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
