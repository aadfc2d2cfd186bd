/*
 * Signs text with a shared secret, so a holder of the same secret can check it. Key and text are
 * both taken as UTF-8 bytes, so both sides must use that encoding, and GeneralSecurityException is
 * thrown if HmacSHA256 is unavailable.
 */
package com.fendabex.adiscope.core.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureGenerator {
    /** HmacSHA256 of text under secret, in Base64. */
    public static String sign(String secret, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
