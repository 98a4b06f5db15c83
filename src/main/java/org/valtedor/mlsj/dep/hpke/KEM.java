/*
 * Describes a key encapsulation mechanism by its id and the sizes of its shared secret,
 * encapsulation and keys, and declares the operations HPKE calls on it. HPKE reads the pair from
 * encap and authEncap as shared secret (key) and enc (value). It expects decap and authDecap to
 * return that same secret from enc. Concrete instances come from DHKEM.get.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javafx.util.Pair;

public class KEM {

    public static enum ID {

        /**
         * algo is the KEM identifier that HPKE.suiteId encodes into two bytes of the suite id.
         */
        DHKEM_P256_SHA256(0x0010), DHKEM_P384_SHA384(0x0011), DHKEM_P521_SHA512(0x0012), DHKEM_X25519_SHA256(0x0020), DHKEM_X448_SHA512(0x0021);

        public final int algo;

        ID(int algo) {
            this.algo = algo;
        }
    }

    public final ID id;

    public final int secret_size;

    public final int enc_size;

    public final int pk_size;

    public final int sk_size;
    
    public PublicKey deserialize(byte[] pk){
        return null;
    }
    
    public KeyPair deserializePrivate(byte[] sk){
        return null;
    }

    public static KEM get(ID id) {
        return DHKEM.get(id);
    }

    protected KEM(ID id_in, int secret_size_in, int enc_size_in, int pk_size_in, int sk_size_in) {
        this.id = id_in;
        this.secret_size = secret_size_in;
        this.enc_size = enc_size_in;
        this.pk_size = pk_size_in;
        this.sk_size = sk_size_in;
    }

    /**
     * Every size field is set to 0 and neither group nor kdf is stored, so objects built this way
     * report 0 for all four sizes.
     */
    protected KEM(ID id, MlsjGroup group, KDF kdf) {
        this.secret_size = 0;
        this.enc_size = 0;
        this.pk_size = 0;
        this.sk_size = 0;
        this.id = id;
    }

    public byte[] serialize(PublicKey pub) {
        return null;
    }

    public byte[] serializePrivate(PrivateKey pvtkey) {
        return null;
    }

    public KeyPair generateKeyPair() {
        return null;
    }

    public KeyPair deriveKeyPair(byte[] ikm) {
        return null;
    }

    public Pair<byte[], byte[]> encap(PublicKey pk) {
        return null;
    }

    public byte[] decap(byte[] enc, KeyPair kp) {
        return null;
    }

    public Pair<byte[], byte[]> authEncap(PublicKey pk, KeyPair kp) {
        return null;
    }

    public byte[] authDecap(byte[] enc, PublicKey pk, KeyPair kp) {
        return null;
    }
}
