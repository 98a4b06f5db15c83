/*
 * Describes a Diffie-Hellman or signature group by id, together with a KDF whose hash matches the
 * group. Its shared-secret, public-key and private-key sizes are looked up from static tables
 * keyed by the id. get picks the concrete class: ECKeyGroup for the three P curves, and
 * RawKeyGroup for the X and Ed curves.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class MlsjGroup {

    public static enum ID {

        P256, P384, P521, X25519, X448, Ed25519, Ed448;
    }

    public final ID id;

    public final int dh_size;

    public final int pk_size;

    public final int sk_size;

    public final KDF kdf;

    /**
     * P384 yields an ECKeyGroup with HKDF_SHA384, while X448 and Ed448 both pair with HKDF_SHA512.
     * No current constant reaches default, and a null id throws NullPointerException at the
     * switch.
     */
    public static MlsjGroup get(ID id) {
        switch (id) {
            case P256:
                return new ECKeyGroup(id, KDF.get(KDF.ID.HKDF_SHA256));
            case P384:
                return new ECKeyGroup(id, KDF.get(KDF.ID.HKDF_SHA384));
            case P521:
                return new ECKeyGroup(id, KDF.get(KDF.ID.HKDF_SHA512));
            case X25519:
                return new RawKeyGroup(id, KDF.get(KDF.ID.HKDF_SHA256));
            case Ed25519:
                return new RawKeyGroup(id, KDF.get(KDF.ID.HKDF_SHA256));
            case X448:
                return new RawKeyGroup(id, KDF.get(KDF.ID.HKDF_SHA512));
            case Ed448:
                return new RawKeyGroup(id, KDF.get(KDF.ID.HKDF_SHA512));
            default:
                return null;
        }
    }

    /**
     * The two Ed groups report 0 because they are signature groups with no key agreement; -1 is
     * returned only for an id that no case covers.
     */
    public static int groupDHSize(ID id) {
        switch (id) {
            case P256:
                return 32;
            case P384:
                return 48;
            case P521:
                return 66;
            case X25519:
                return 32;
            case Ed25519:
                return 0;
            case X448:
                return 56;
            case Ed448:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * For P256 the public key is 65 bytes while the DH output and private key are 32, so the three
     * sizes are not interchangeable.
     */
    public static int groupPkSize(ID id) {
        switch (id) {
            case P256:
                return 65;
            case P384:
                return 97;
            case P521:
                return 133;
            case X25519:
                return 32;
            case Ed25519:
                return 32;
            case X448:
                return 56;
            case Ed448:
                return 57;
            default:
                return -1;
        }
    }

    public static int groupSkSize(ID id) {
        switch (id) {
            case P256:
                return 32;
            case P384:
                return 48;
            case P521:
                return 66;
            case X25519:
                return 32;
            case Ed25519:
                return 32;
            case X448:
                return 56;
            case Ed448:
                return 57;
            default:
                return -1;
        }
    }

    public KeyPair generateKeyPair() {
        return null;
    }

    public KeyPair deriveKeyPair(byte[] suite_id, byte[] ikm) {
        return null;
    }

    public byte[] serialize(PublicKey pk) {
        return null;
    }

    public PublicKey deserialize(byte[] bytes) {
        return null;
    }

    public byte[] serializePrivate(PrivateKey sk) {
        return null;
    }

    public KeyPair deserializePrivate(byte[] bytes) {
        return null;
    }

    public byte[] dh(KeyPair kp) {
        return null;
    }

    public byte[] sign(byte[] data, KeyPair kp) {
        return null;
    }

    public boolean verify(byte[] data, byte[] sig, PublicKey pk) {
        return false;
    }

    /**
     * Sizes come from the static tables, so a subclass supplies only the id and the KDF; for
     * Ed25519 this gives dh_size 0, pk_size 32 and sk_size 32.
     */
    protected MlsjGroup(ID group_id_in, KDF kdf_in) {
        this.id = group_id_in;
        this.kdf = kdf_in;
        this.dh_size = groupDHSize(group_id_in);
        this.pk_size = groupPkSize(group_id_in);
        this.sk_size = groupSkSize(group_id_in);
    }
}
