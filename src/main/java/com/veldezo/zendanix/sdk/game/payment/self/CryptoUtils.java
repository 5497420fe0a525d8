/*
 * Thin facade over two encryption schemes. HttpTask encrypts request bodies and decrypts responses
 * through one matching pair, chosen by its useNewAlgorithm flag.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

public class CryptoUtils {

    public static String encryptWithRandomKey(String data) {
        return RandomKeyCrypto.encryptJsonData(data);
    }

    public static String decryptWithRandomKey(String encryptedData) {
        return RandomKeyCrypto.decryptJsonData(encryptedData);
    }

    public static String encryptWithRsaAes(String data) {
        return HybridCrypto.encryptJsonData(data);
    }

    public static String decryptWithRsaAes(String encryptedData) {
        return HybridCrypto.decryptJsonData(encryptedData);
    }
}
