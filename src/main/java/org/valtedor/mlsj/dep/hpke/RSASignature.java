/*
 * Signs and verifies data with RSA over SHA-256 through the Java Signature API, and offers a
 * static RSA key pair generator. The constructor maps a digest ID to a signature ID through
 * digestToSig, which accepts only SHA256, so an instance always carries RSA_SHA256. Failures
 * inside sign and verify are logged and reported as null or false instead of thrown. The instance
 * methods for key generation, derivation and serialization return null.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RSASignature extends MlsjSignature {

    public static KeyPair generateKeyPair(int bits) {

        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            // bits sets the modulus size. initialize throws the unchecked
            // InvalidParameterException for sizes the provider rejects, and the catch below does
            // not handle it.
            kpg.initialize(bits);
            return kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(RSASignature.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public RSASignature(MlsjDigest.ID id) {
        super(digestToSig(id));
    }
    
    @Override
    public KeyPair deriveKeyPair(byte[] ikm) {
        return null;
    }

    @Override
    public KeyPair generateKeyPair() {
        return null;
    }

    @Override
    public byte[] sign(byte[] data, KeyPair sk) {
        try {
            // A new Signature object is made on each call, so no state is shared between calls.
            // The algorithm is fixed, which matches the only ID the constructor can produce.
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(sk.getPrivate());
            sign.update(data);
            return sign.sign();
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException ex) {
            Logger.getLogger(RSASignature.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public byte[] serialize(PublicKey pk) {
        return null;
    }

    @Override
    public boolean verify(byte[] data, byte[] sig, PublicKey pk) {
        try {
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initVerify(pk);
            sign.update(data);
            // A malformed signature can surface as SignatureException. It is logged and turned
            // into false, the same answer as a mismatch.
            return sign.verify(sig);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException ex) {
            Logger.getLogger(RSASignature.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Any digest other than SHA256 makes construction fail with an unchecked exception.
     */
    static ID digestToSig(MlsjDigest.ID digest) {
        switch (digest) {
            case SHA256 -> {
                return ID.RSA_SHA256;
            }
            default -> {
                throw new RuntimeException("Unsupported digest");
            }
        }
    }


}
