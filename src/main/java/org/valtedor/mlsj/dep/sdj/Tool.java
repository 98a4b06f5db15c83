/*
 * Shared static helpers: integer-to-octet encoding, mapping between KDF ids, digest ids and JCA
 * key-type names, decoding of DER-encoded keys through the BC provider, and random bytes. Loading
 * the class registers the BC provider, which the "BC" lookups in this class need.
 */
package org.valtedor.mlsj.dep.sdj;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.valtedor.mlsj.dep.hpke.KDF;
import org.valtedor.mlsj.dep.hpke.MlsjDigest;
import org.valtedor.mlsj.dep.hpke.MlsjGroup;
import org.valtedor.mlsj.errors.InvalidArgument;

public class Tool {

    static {
        // Groups and signatures used without HPKE need "BC" too.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * One SecureRandom is shared by all callers of randomBytes.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * x written big-endian in len bytes; a negative x or one that does not fit throws.
     */
    public static byte[] I2OSP(int x, int len) throws InvalidArgument {
        // The range check runs only for len below 4, since 1 << 32 wraps to 1 in int arithmetic
        // and any non-negative int fits in four bytes. I2OSP(256, 1) throws; I2OSP(32, 2) gives
        // {0x00, 0x20}.
        if (x < 0 || (len < 4 && x >= (1 << (8 * len)))) {
            throw new InvalidArgument("Integer does not fit in " + len + " bytes");
        }
        byte[] out = new byte[len];
        // Bytes are filled from the end and the loop stops once x reaches zero, leaving the
        // leading bytes zero; for len above 4 the extra bytes stay zero.
        for (int i = len - 1; i >= 0 && x != 0; i--) {
            out[i] = (byte) x;
            x >>>= 8;
        }
        return out;
    }

    public static MlsjDigest.ID kdfToDigest(KDF.ID id) {
        switch (id) {
            case HKDF_SHA384:
                return MlsjDigest.ID.SHA384;
            case HKDF_SHA512:
                return MlsjDigest.ID.SHA512;
            default:
                // HKDF_SHA256 and any id without a case map to SHA-256; digestToKDF below mirrors
                // this.
                return MlsjDigest.ID.SHA256;
        }
    }

    public static KDF.ID digestToKDF(MlsjDigest.ID id) {
        switch (id) {
            case SHA384:
                return KDF.ID.HKDF_SHA384;
            case SHA512:
                return KDF.ID.HKDF_SHA512;
            default:
                return KDF.ID.HKDF_SHA256;
        }
    }

    /**
     * The key type that KeyFactory and KeyPairGenerator take for the group.
     */
    public static String groupToEvp(MlsjGroup.ID id) {
        switch (id) {
            case X25519:
                return "x25519";
            case X448:
                return "x448";
            case Ed25519:
                return "ed25519";
            case Ed448:
                return "ed448";
            default:
                return "EC";
        }
    }

    public static PublicKey getPublicKey(byte[] x509, String type) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        // The bytes must be a DER SubjectPublicKeyInfo; getPrivateKey below takes PKCS#8 instead.
        return KeyFactory.getInstance(type, "BC").generatePublic(new X509EncodedKeySpec(x509));
    }

    public static PrivateKey getPrivateKey(byte[] pkcs8, String type) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        return KeyFactory.getInstance(type, "BC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    public static byte[] randomBytes(int n) {
        byte[] out = new byte[n];
        random.nextBytes(out);
        return out;
    }
}
