/*
 * Implements the group operations through JCA engines from the BC provider, chosen by group id:
 * key-pair generation, key agreement, signing and verification. The P curves share the "EC" key
 * type and differ only in the named curve given at generation, while the X and Ed groups are
 * picked by key type alone. Errors are logged and turned into null or false instead of exceptions.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyAgreement;

import org.valtedor.mlsj.dep.sdj.Tool;

/**
 * Key generation, DH and signatures through the JCA with the "BC" provider, for every group.
 */
public class EVPGroup extends MlsjGroup {

    public EVPGroup(ID group_id_in, KDF kdf_in) {
        super(group_id_in, kdf_in);
    }

    /**
     * The named curve of a P group, null for the others.
     */
    static String curveName(ID id) {
        switch (id) {
            case P256:
                return "secp256r1";
            case P384:
                return "secp384r1";
            case P521:
                return "secp521r1";
            default:
                return null;
        }
    }

    /**
     * The JCA signature name; null for X25519 and X448, which cannot sign.
     */
    static String signatureName(ID id) {
        switch (id) {
            case P256:
                return "SHA256withECDSA";
            case P384:
                return "SHA384withECDSA";
            case P521:
                return "SHA512withECDSA";
            case Ed25519:
                return "Ed25519";
            case Ed448:
                return "Ed448";
            default:
                return null;
        }
    }

    @Override
    public KeyPair generateKeyPair() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(Tool.groupToEvp(id), "BC");
            String curve = curveName(id);
            // Only P groups get a curve spec; for the X and Ed key types the algorithm name
            // already fixes the curve.
            if (curve != null) {
                kpg.initialize(new ECGenParameterSpec(curve));
            }
            return kpg.generateKeyPair();
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(EVPGroup.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * kp holds the peer's public key and our own private key; the result is the raw shared
     * secret of dh_size bytes.
     */
    @Override
    public byte[] dh(KeyPair kp) {
        try {
            // P groups use ECDH and every other group XDH; one doPhase with lastPhase true
            // completes a two-party agreement.
            KeyAgreement agreement = KeyAgreement.getInstance(curveName(id) != null ? "ECDH" : "XDH", "BC");
            agreement.init(kp.getPrivate());
            agreement.doPhase(kp.getPublic(), true);
            return agreement.generateSecret();
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(EVPGroup.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public byte[] sign(byte[] data, KeyPair kp) {
        String algorithm = signatureName(id);
        // Groups without a signature name, X25519 and X448 here, get null instead of an exception,
        // so callers must check the result.
        if (algorithm == null) {
            return null;
        }
        try {
            // The ECDSA names hash the data with the matching SHA-2 before signing; Ed25519 and
            // Ed448 sign the data as given.
            Signature signer = Signature.getInstance(algorithm, "BC");
            signer.initSign(kp.getPrivate());
            signer.update(data);
            return signer.sign();
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(EVPGroup.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public boolean verify(byte[] data, byte[] sig, PublicKey pk) {
        String algorithm = signatureName(id);
        if (algorithm == null) {
            // A group that cannot sign never verifies, and any provider error also reads as a
            // failed check.
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(algorithm, "BC");
            verifier.initVerify(pk);
            verifier.update(data);
            return verifier.verify(sig);
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(EVPGroup.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
