/*
 * Checks purchase signatures with RSA over SHA-1: verifySignature screens its inputs,
 * generatePublicKey turns a Base64 X.509 key into a PublicKey, and verify checks the signature
 * over the signed text. The class holds no state and cannot be instantiated.
 */
package jp.gr.java_conf.myoshii.android.framework.iab;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Constants;

public final class Security {
    private static final String TAG = Security.class.getSimpleName();

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private Security() {}

    /**
     * Base64 でエンコードされた公開鍵を利用して署名を検証する
     * @param base64PublicKey Base64 でエンコードされた公開鍵
     * @param signedData 署名対象のデータ
     * @param signature 署名 (空の場合は検証せずに成功とする)
     */
    public static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signature)) {
            return true;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so a missing key or missing data
        // rejects the purchase here without reaching the crypto code.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        // A malformed key is not caught here: the IllegalArgumentException from generatePublicKey
        // propagates to the caller of verifySignature.
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    /**
     * Base64 でエンコードされた RSA 公開鍵を {@link PublicKey} に変換する
     * @param encodedPublicKey Base64 でエンコードされた RSA 公開鍵
     * @return 公開鍵
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // this should never happen
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            // Rethrown as unchecked so callers need not declare it, with the original exception
            // kept as the cause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 署名を検証する
     * @param publicKey 公開鍵
     * @param signedData 署名対象のデータ
     * @param signature 署名
     * @return {@code true} : 成功
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            final Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The data is hashed as bytes in the Constants.CHARSET_US_ASCII charset, so it must
            // match the signed bytes exactly.
            sig.update(signedData.getBytes(Constants.CHARSET_US_ASCII));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException
                | InvalidKeyException
                | SignatureException e) {
            // Algorithm, key or signature-format errors are only logged and fall through to return
            // false, the same as a mismatch.
            Log.e(TAG, e.toString());
        }
        return false;
    }
}
