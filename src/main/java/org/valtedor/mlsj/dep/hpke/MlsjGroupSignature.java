/*
 * Adapts an MlsjGroup to MlsjSignature. The constructor maps the group id to a signature id. Every
 * key, sign, verify and serialization method forwards to the wrapped group unchanged, except
 * deriveKeyPair, which supplies a fixed one-byte suite id.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class MlsjGroupSignature extends MlsjSignature{
    
    private final MlsjGroup group;
    
    public MlsjGroupSignature(MlsjGroup group){
        super(groupToSig(group.id));
        this.group = group;
    }
    
    /**
     * Only groups with a signature scheme have a mapping. X25519 and X448 reach default and throw
     * RuntimeException, so constructing this class from them fails.
     */
    static MlsjSignature.ID groupToSig(MlsjGroup.ID group_id){
        switch(group_id){
            case P256:
                return MlsjSignature.ID.P256_SHA256;
            case P384:
                return MlsjSignature.ID.P384_SHA384;
            case P521:
                return MlsjSignature.ID.P521_SHA512;
            case Ed25519:
                return MlsjSignature.ID.Ed25519;
            case Ed448:
                return MlsjSignature.ID.Ed448;
            default:
                throw new RuntimeException("Unsupported group:"+group_id.name());
        }
    }
    
    @Override
    public KeyPair generateKeyPair(){
        return this.group.generateKeyPair();
    }
    
    @Override
    public KeyPair deriveKeyPair(byte[] ikm){
        // MlsjGroup.deriveKeyPair also takes a suite id, which this interface lacks, so a constant
        // single byte is passed in its place.
        return this.group.deriveKeyPair(new byte[]{0x00}, ikm);
    }
    
    @Override
    public byte[] sign(byte[] data, KeyPair sk){
        return this.group.sign(data, sk);
    }

    @Override
    public boolean verify(byte[] data, byte[] sig, PublicKey pk){
        return this.group.verify(data, sig, pk);
    }

    @Override
    public byte[] serialize(PublicKey pub){
        return this.group.serialize(pub);
    }

    @Override
    public byte[] serializePrivate(PrivateKey pv){
        return this.group.serializePrivate(pv);
    }

    @Override
    public PublicKey deserialize(byte[] bytes){
        return this.group.deserialize(bytes);
    }
    
    @Override
    public KeyPair deserializePrivate(byte[] skm){
        return this.group.deserializePrivate(skm);
    }
}
