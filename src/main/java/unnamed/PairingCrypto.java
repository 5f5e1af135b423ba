/*
 * Pairing crypto of the link: random challenges and secrets as Base64 text, and the proof a paired
 * phone gives, an HMAC-SHA256 keyed with its secret over the challenge and its id.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PairingCrypto {
    public static final SecureRandom RANDOM = new SecureRandom();

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String proof(String key, String challenge, String phoneId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(Charsets.utf8), "HmacSHA256"));
            return encode(mac.doFinal((challenge + ":" + phoneId).getBytes(Charsets.utf8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
