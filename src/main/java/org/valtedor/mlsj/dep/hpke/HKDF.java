/*
 * HKDF over one MlsjDigest: extract is a single HMAC keyed with the salt, and expand chains HMAC
 * blocks keyed with the prk. Errors are logged and returned as null.
 */
package org.valtedor.mlsj.dep.hpke;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.errors.InvalidArgument;

/**
 * HKDF (RFC 5869) over one of the MlsjDigest hashes.
 */
public class HKDF extends KDF {

    private final MlsjDigest digest;

    public static HKDF get(MlsjDigest.ID id) {
        return new HKDF(MlsjDigest.get(id));
    }

    private HKDF(MlsjDigest digest_in) {
        super(digest_in);
        this.digest = digest_in;
    }

    @Override
    public byte[] extract(byte[] salt, byte[] ikm) {
        try {
            return this.digest.hmac(salt, ikm);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(HKDF.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * T(1) || T(2) ... cut to size bytes, where T(i) = HMAC(prk, T(i-1) || info || i).
     */
    @Override
    public byte[] expand(byte[] prk, byte[] info, int size) {
        try {
            ByteArrayOutputStream okm = new ByteArrayOutputStream();
            byte[] t = new byte[0];
            // With a 32-byte hash and size 40, T(1) gives 32 bytes, still short, so T(2) runs and
            // the 64 bytes are cut to 40. With size 0 no block is made and the result is empty.
            for (int i = 1; okm.size() < size; i++) {
                // The block counter is a single byte starting at 1, placed after info.
                t = this.digest.hmac(prk, BytesOperator.sum(t, info, new byte[]{(byte) i}));
                okm.writeBytes(t);
            }
            return Arrays.copyOf(okm.toByteArray(), size);
        } catch (InvalidKeyException | InvalidArgument ex) {
            Logger.getLogger(HKDF.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
