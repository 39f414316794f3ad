/*
 * Checks purchase data against a Base64-encoded RSA public key and a Base64 signature using
 * SHA1withRSA. GetKey supplies a string assembled from fixed fragments. verifyPurchase turns the
 * key text into an X.509 public key, decodes the signature, then runs the verifier over the signed
 * data. Each stage that fails logs under one tag and either returns false or throws: a missing
 * algorithm becomes a RuntimeException and a malformed key becomes an IOException, so callers must
 * handle both as well as a false result.
 */
package com.selvitro.LongExposureVideoCamera.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {

    /**
     * Builds the result from three parts in order: the first buffer reversed, then the middle
     * literal as written, then the second buffer reversed. Changing any fragment, or that order,
     * changes the returned string.
     */
    public static String GetKey(){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("77rEFZ/8MiYqEAEOAuBwhpQY2exwJW+G5TMC4ljA1P4j5+aovdIdb4xStzNkN515h8Ra1DmAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM");
        StringBuffer stringBuffer1 = new StringBuffer();
        stringBuffer1.append("BAQADIQylDJQMVRkK6VSLkcYkVglLMxJsKF0oIJebK8wEvj7Jj6OCXmVTmMslON2xu/yRJYw08Zufh6rfEAWiAECS4jt/d64tWm8yDA24lF9");
        return stringBuffer.reverse().append("A8e1dowjwBmkd0BSkaTHm9SmEGLLCLLselHwla6nhv2NWmUKqx08ccCfJP9zaWjq8Sp420ke8nC4WT0JiS8zc38E4Eka8ftMkTyePN0pwpwYKvD4ooiNICs9+dBJDiLkKsAL/muWPWT+91pZMi9AvE0GcSbKOrB2UTDFpjFnA").append(stringBuffer1.reverse()).toString();
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException
    {
        boolean result = false;
        // All three inputs must be non-empty, and TextUtils.isEmpty treats null as empty.
        // Otherwise the method logs and returns false without doing any crypto work.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {

                PublicKey key;
                try {
                    byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

                } catch (NoSuchAlgorithmException ex) {
                    throw new RuntimeException(ex);
                } catch (InvalidKeySpecException ex) {

                    String error = "Invalid key specification: " + ex;

                    Log.e("nightvisionTAG", error);

                    // A key that decodes but is not a valid X.509 RSA key is reported as the
                    // declared IOException rather than as a false result.
                    throw new IOException(error);
                }

                byte[] signatureBytes;
                try {
                    // Base64.decode throws IllegalArgumentException on bad input, and that is
                    // mapped to false here instead of propagating.
                    signatureBytes = Base64.decode(signature, Base64.DEFAULT);
                } catch (IllegalArgumentException e)
                {
                    Log.e("nightvisionTAG", "Base64 decoding failed.");
                    return false;
                }

                try {
                    Signature verifier = Signature.getInstance("SHA1withRSA");
                    verifier.initVerify(key);
                    // getBytes() uses the platform default charset, so these bytes must match the
                    // ones that were signed.
                    verifier.update(signedData.getBytes());
                    if (!verifier.verify(signatureBytes)) {
                        Log.e("nightvisionTAG", "Signature verification failed.");
                        return false;
                    } else {
                        return true;
                    }
                } catch (NoSuchAlgorithmException ex) {
                    throw new RuntimeException(ex);
                } catch (InvalidKeyException ex) {
                    // There is no return here, so the flow falls through to return result, which
                    // is still false.
                    Log.e("nightvisionTAG", "Invalid key specification.");
                } catch (SignatureException ex) {
                    Log.e("nightvisionTAG", "Signature exception.");
                    return false;
                }

            return result;
        } else {
            Log.e("nightvisionTAG", "Purchase verification failed: missing data.");
            return false;
        }
    }
}
