/*
 * Gives the NIST P curves their HPKE key encodings: public keys as uncompressed points decoded
 * against the named curve, private keys as fixed-length scalars, with the public key recomputed
 * from the scalar on import. deriveKeyPair turns input keying material into a scalar by labelled
 * HKDF with a retry counter. Failures are logged and returned as null.
 */
package org.valtedor.mlsj.dep.hpke;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.BigIntegers;
import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.dep.sdj.Tool;
import org.valtedor.mlsj.errors.InvalidArgument;

/**
 * The P curves: public keys as SEC1 uncompressed points, private keys as big-endian scalars.
 */
public class ECKeyGroup extends EVPGroup {

    private final ECNamedCurveParameterSpec spec;

    public ECKeyGroup(ID group_id_in, KDF kdf_in) {
        super(group_id_in, kdf_in);
        // The curve parameters are looked up once from the group's curve name and reused for every
        // encode, decode and range check.
        this.spec = ECNamedCurveTable.getParameterSpec(curveName(group_id_in));
    }

    /**
     * RFC 9180 section 7.1.3: candidates are tried until one lies in 1 .. order - 1.
     */
    @Override
    public KeyPair deriveKeyPair(byte[] suite_id, byte[] ikm) {
        // For P-521 only the lowest bit of the first byte is kept, other curves keep all bits; a
        // first byte of 0xFF becomes 0x01 under P-521.
        int bitmask = (id == ID.P521) ? 0x01 : 0xFF;
        try {
            byte[] dkp_prk = kdf.labeledExtract(suite_id, new byte[]{0x00}, BytesOperator.fromAscii("dkp_prk"), ikm);
            for (int counter = 0; counter < 256; counter++) {
                // The counter byte runs 0 to 255, which I2OSP(counter, 1) accepts; if no candidate
                // falls in range the loop ends and null is returned.
                byte[] candidate = kdf.labelExpand(suite_id, dkp_prk, BytesOperator.fromAscii("candidate"), Tool.I2OSP(counter, 1), sk_size);
                candidate[0] &= bitmask;
                BigInteger sk = new BigInteger(1, candidate);
                if (sk.signum() > 0 && sk.compareTo(spec.getN()) < 0) {
                    return deserializePrivate(candidate);
                }
            }
        } catch (InvalidArgument ex) {
            Logger.getLogger(ECKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public byte[] serialize(PublicKey pk) {
        return ((org.bouncycastle.jce.interfaces.ECPublicKey) pk).getQ().getEncoded(false);
    }

    @Override
    public PublicKey deserialize(byte[] bytes) {
        try {
            // decodePoint rejects bytes that are not a point on this curve with
            // IllegalArgumentException, which is logged and returned as null.
            return KeyFactory.getInstance("EC", "BC").generatePublic(new ECPublicKeySpec(spec.getCurve().decodePoint(bytes), spec));
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            Logger.getLogger(ECKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public byte[] serializePrivate(PrivateKey sk) {
        // The scalar is left-padded with zeros to sk_size, so a small scalar still serializes to
        // the full length.
        return BigIntegers.asUnsignedByteArray(sk_size, ((java.security.interfaces.ECPrivateKey) sk).getS());
    }

    /**
     * The public key is recomputed from the scalar.
     */
    @Override
    public KeyPair deserializePrivate(byte[] bytes) {
        BigInteger d = new BigInteger(1, bytes);
        try {
            KeyFactory factory = KeyFactory.getInstance("EC", "BC");
            // normalize brings G·d to affine coordinates before it goes into the key spec.
            PublicKey pk = factory.generatePublic(new ECPublicKeySpec(spec.getG().multiply(d).normalize(), spec));
            return new KeyPair(pk, factory.generatePrivate(new ECPrivateKeySpec(d, spec)));
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(ECKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
