/*
 * A single static check that takes a purchase's signed data and its signature; it returns false
 * for any input.
 */
package com.quasavel;

/**
 * Checks a purchase's signature against the app's Play public key. That key is not in the project's
 * files, so no signature can be shown valid and every purchase is refused.
 */
public abstract class SignatureVerifier {

    public static boolean verify(String signedData, String signature) {
        return false;
    }
}
