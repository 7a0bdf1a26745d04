package com.fenvabex.googlemax;

import android.text.TextUtils;
import android.util.Base64;

import com.fenvabex.utils.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed for this app: the signed data must verify under SHA1withRSA
 * with the app's licence key from the Play Console (base64 of an X.509 RSA public key).
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Empty data, key or signature, and a signature that does not verify, give false; a key that
     * cannot be decoded throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogUtils.E("Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid public key: " + e.getMessage(), e);
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                LogUtils.E("Signature verification failed.");
                return false;
            }
            return true;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            LogUtils.E("Signature verification failed: " + e.getMessage());
            return false;
        }
    }
}
