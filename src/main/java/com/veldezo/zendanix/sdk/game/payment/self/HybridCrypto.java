/*
 * Encrypts request JSON for the server and decrypts its replies with a per-message AES key that
 * travels RSA-wrapped, reusing RandomKeyCrypto for key generation, base64 and the AES step. Only
 * the RSA wrap differs from that class, and both directions use the one cached public key.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * The new algorithm: AES encrypts the data, RSA wraps the AES key.
 * <p>
 * Wire format: {@code base64(rsa(key)) + ":" + base64(iv + ciphertext)}. key, iv and
 * ciphertext are as in {@link RandomKeyCrypto} (fresh AES-128 key and iv per message,
 * AES/CBC/PKCS5Padding over the UTF-8 JSON, standard base64 with padding); rsa(key) is that key
 * wrapped with RSA/ECB/PKCS1Padding under a 2048-bit key pair. The client holds only the public
 * key ({@link #PUBLIC_KEY}, X.509, base64): a request wraps its key with the public key, and only
 * the server, which holds the private key (PKCS#8), can unwrap it. A reply wraps its key with the
 * private key (RSA encrypt mode with the private key), and the client unwraps it with the public
 * key, which shows the reply came from the key's owner.
 */
public class HybridCrypto {

    static final String RSA = "RSA/ECB/PKCS1Padding";

    /**
     * The server's RSA public key, X.509 DER in base64.
     */
    public static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwea2Vc770HFc+efKZBZFRXvOob4DsJlEA87GQ7tkIqEWBtBaPjdX"
            + "RR7Ceofn1dnUI5e4ivib4465QYyO9a4IT22d0Ga4YMXDOvskcFmUHY2TSD+7WXAn9iXyksqxLzc2JnHDxKMdodE/yeTiSJNC"
            + "347r1VlupFpA27hHBlFX7HS2to04w2Wb/efmcE3n5NH9KoQumeeKJ4U1NWfbajtkOAAOSa3a6hwS3DPeBLvquyHBtK2xxOIN"
            + "X61aPj6W7XToyoShhBOVacjOpMt5XVuNgmkzKuGoFgoD2HsA4HZkceVIFMFefa4w4GIRe9aWztyBZPNO0MiphWs2SQW0TGj+"
            + "kQIDAQAB";

    /**
     * Parsed from PUBLIC_KEY on first use by getPublicKey and reused for every later call.
     */
    private static PublicKey publicKey;

    /**
     * Returns the message in the format above, or null if data is null or encryption fails.
     */
    public static String encryptJsonData(String data) {
        if (data == null) {
            return null;
        }
        try {
            SecretKey key = RandomKeyCrypto.newAesKey();
            Cipher rsa = Cipher.getInstance(RSA);
            // The AES key's 16 raw bytes are what RSA wraps; the same bytes then encrypt the data,
            // so both halves share one key.
            rsa.init(Cipher.ENCRYPT_MODE, getPublicKey());
            return RandomKeyCrypto.encode(rsa.doFinal(key.getEncoded())) + ":"
                    + RandomKeyCrypto.aesEncrypt(key.getEncoded(), data);
        } catch (Exception e) {
            // Every failure, from a missing algorithm to a bad key, returns null instead of
            // throwing.
            return null;
        }
    }

    /**
     * Decrypts a server reply whose key was wrapped with the private key. Returns null for any
     * input that is not in the format above or was not wrapped with the matching private key.
     */
    public static String decryptJsonData(String encryptedData) {
        if (encryptedData == null) {
            return null;
        }
        try {
            // Base64 never contains ':', so a well-formed message splits into exactly two parts;
            // trim drops surrounding whitespace first.
            String[] parts = encryptedData.trim().split(":");
            if (parts.length != 2) {
                return null;
            }
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.DECRYPT_MODE, getPublicKey());
            // The unwrapped bytes must come to 16, or aesDecrypt throws and the method returns
            // null.
            byte[] key = rsa.doFinal(Base64.decode(parts[0], Base64.NO_WRAP));
            return RandomKeyCrypto.aesDecrypt(key, parts[1]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized so concurrent first calls parse the key only once; the cached key is shared
     * afterwards.
     */
    private static synchronized PublicKey getPublicKey() throws Exception {
        if (publicKey == null) {
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
        return publicKey;
    }
}
