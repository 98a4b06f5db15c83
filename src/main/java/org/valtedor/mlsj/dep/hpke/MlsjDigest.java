/*
 * Pairs a MessageDigest with an HMAC for one SHA-2 variant. The Mac algorithm name is the digest
 * name with its hyphen removed, so SHA-384 yields HmacSHA384. hash_size is the digest length, 48
 * in that case.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MlsjDigest {

    public static enum ID {

        SHA256("SHA-256"), SHA384("SHA-384"), SHA512("SHA-512");

        public final String algo;

        ID(String algo) {
            this.algo = algo;
        }
    }

    private final MessageDigest digester;
    private final Mac hmac;
    public final ID id;
    public final int hash_size;

    /**
     * Logs and returns null when the platform lacks the algorithm, so callers must check for null.
     */
    public static MlsjDigest get(ID id) {
        try {
            return new MlsjDigest(id);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(MlsjDigest.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    private MlsjDigest(ID id) throws NoSuchAlgorithmException {
        this.digester = MessageDigest.getInstance(id.algo);
        this.hmac = Mac.getInstance("Hmac" + id.algo.replace("-", ""));
        this.id = id;
        this.hash_size = digester.getDigestLength();
    }

    public byte[] hash(byte[] data) {
        return this.digester.digest(data);
    }
    
    public byte[] hmac(byte[] key, byte[] data) throws InvalidKeyException{
        SecretKeySpec keySpec = new SecretKeySpec(key, "Hmac"+id.algo.replace("-", ""));
        // Each call re-initializes the single shared Mac with the new key; doFinal then resets it
        // for the next call.
        this.hmac.init(keySpec);
        return this.hmac.doFinal(data);
    }
}
