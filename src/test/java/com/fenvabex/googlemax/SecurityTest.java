/*
 * Checks Security.verifyPurchase against a key pair made fresh in the test: a SHA1withRSA
 * signature of the exact record bytes must pass, the same signature over an altered record or an
 * empty signature must fail, and the unset key text must throw IOException.
 */
package com.fenvabex.googlemax;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_pack_1\"}";

    @Test
    public void onlyASignatureOfTheKeysPairPasses() throws Exception {
        // a key pair of this test's own
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA.getBytes(UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // The public key goes in as Base64 of its X.509 encoding, which is the form getEncoded
        // gives for an RSA public key.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(key, DATA, signature));
        // Changing only the order id alters the signed bytes, so the unchanged signature must no
        // longer match.
        assertFalse(Security.verifyPurchase(key, DATA.replace("GPA.1", "GPA.2"), signature));
        assertFalse(Security.verifyPurchase(key, DATA, ""));
        assertThrows(IOException.class, () -> Security.verifyPurchase("PLAY_CONSOLE_LICENCE_KEY_NOT_SET", DATA, signature));
    }
}
