/*
 * Picks a signature implementation for each supported scheme and defines the operations all of
 * them share. Callers get an instance through get, which builds the elliptic-curve and Edwards
 * schemes on the matching MlsjGroup and the RSA scheme on SHA-256. The base methods return null or
 * false, so any operation a subclass does not override gives that result.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class MlsjSignature {
        
    public enum ID {
        P256_SHA256, P384_SHA384, P521_SHA512, Ed25519, Ed448, RSA_SHA256;
    }
    
    /**
     * Each enum constant maps to a new instance. A null id throws NullPointerException at the
     * switch instead of reaching default.
     */
    public static MlsjSignature get(ID id) {
        
        switch (id) {
            
            // ec
            case P256_SHA256 -> {
                return new MlsjGroupSignature(MlsjGroup.get(MlsjGroup.ID.P256));
            }
            case P384_SHA384 -> {
                return new MlsjGroupSignature(MlsjGroup.get(MlsjGroup.ID.P384));
            }
            case P521_SHA512 -> {
                return new MlsjGroupSignature(MlsjGroup.get(MlsjGroup.ID.P521));
            }
            case Ed25519 -> {
                return new MlsjGroupSignature(MlsjGroup.get(MlsjGroup.ID.Ed25519));
            }
            case Ed448 -> {
                return new MlsjGroupSignature(MlsjGroup.get(MlsjGroup.ID.Ed448));
            }
            // rsa
            case RSA_SHA256 -> {
                return new RSASignature(MlsjDigest.ID.SHA256);
            }
            default -> {
                return null;
            }
        
        }
        
    }
    
    protected MlsjSignature(ID id_in) {
        id = id_in;
    }
    public final ID id;    
    public KeyPair generateKeyPair() { return null; }
    public KeyPair deriveKeyPair(byte[] ikm) { return null; }    
    public byte[] sign(byte[] data, KeyPair sk) { return null; }
    public boolean verify(byte[] data,byte[] sig,PublicKey pk) { return false; }
    /**
     * Delegates to RSASignature's static generator, which returns null when the platform has no
     * RSA key pair generator.
     */
    public static KeyPair generateRSA(int bits) { return RSASignature.generateKeyPair(bits); }
    public byte[] serialize(PublicKey pub) { return null; }
    public byte[] serializePrivate(PrivateKey pv) { return null; }
    public PublicKey deserialize(byte[] bytes) { return null; }
    public KeyPair deserializePrivate(byte[] skm) { return null; }

}
