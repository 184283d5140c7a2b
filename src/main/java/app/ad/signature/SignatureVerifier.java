/*
 * Checks that a Base64 signature over a string matches a Base64 X.509-encoded public key, using
 * algorithm names held in constants. verify screens out empty inputs, parses the key with
 * parsePublicKey and hands off to verifySignature. Key-format and signature failures are logged
 * and end as false, while a missing algorithm escapes as a RuntimeException.
 */
package app.ad.signature;

import strings.StringDecoder;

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

/**
 * 签名验证工具类
 */
public final class SignatureVerifier {

    public static final String TAG = StringDecoder.decode("", "");
    public static final String KEY_ALGORITHM = StringDecoder.decode("", "");
    public static final String SIGNATURE_ALGORITHM = StringDecoder.decode("", "");
    /**
     * Any null or empty argument returns false before decoding. An IOException from key parsing is
     * logged and also returns false, and the Boolean from verifySignature is unboxed.
     */
    public static boolean verify(String publicKey, String data, String signature) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, StringDecoder.decode("", ""));
            return false;
        }
        try {
            return verifySignature(parsePublicKey(publicKey), data, signature);
        } catch (IOException e) {
            Log.e(TAG, StringDecoder.decode("", "") + e.getMessage());
            return false;
        }
    }

    public static PublicKey parsePublicKey(String encodedKey) throws IOException {
        try {
            // Flag 0 selects Base64 default decoding, and the bytes are read as an X.509
            // SubjectPublicKeyInfo structure.
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(encodedKey, 0)));
        } catch (NoSuchAlgorithmException e) {
            // An unsupported algorithm is rethrown unchecked, so verify does not catch it.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String message = StringDecoder.decode("", "") + e;
            Log.w(TAG, message);
            // A malformed key becomes an IOException carrying the logged message, which verify
            // turns into false.
            throw new IOException(message);
        }
    }

    public static Boolean verifySignature(PublicKey publicKey, String data, String signature) {
        byte[] signatureBytes;
        try {
            // Invalid Base64 makes decode throw IllegalArgumentException, which ends as FALSE
            // rather than propagating.
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, StringDecoder.decode("", ""));
            return Boolean.FALSE;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The data is turned into bytes with the platform default charset, so the signer must
            // have used the same encoding.
            verifier.update(data.getBytes());
            if (verifier.verify(signatureBytes)) {
                return Boolean.TRUE;
            }
            Log.w(TAG, StringDecoder.decode("", ""));
            return Boolean.FALSE;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // Key and signature exceptions are logged and fall through to the final FALSE.
            Log.e(TAG, StringDecoder.decode("", ""));
        } catch (SignatureException e) {
            Log.e(TAG, StringDecoder.decode("", ""));
        }
        return Boolean.FALSE;
    }
}
