/*
 * Implements the KEM by Diffie-Hellman over one MlsjGroup. Key generation, derivation and
 * serialization go straight to the group, while encap and decap combine DH outputs with the
 * serialized keys as kem_context and pass both through extractAndExpand. The sending side makes a
 * fresh ephemeral pair on each call and returns its serialized public key as enc; the receiving
 * side rebuilds the same DH value from enc and its own private key. Failures of the byte helpers
 * are logged and surface as null.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.util.Pair;

import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.dep.sdj.Tool;
import org.valtedor.mlsj.errors.InvalidArgument;

/**
 * The DH-based KEM of RFC 9180 section 4.1 over one MlsjGroup, with the labelled KDF calls and
 * the suite id "KEM" || I2OSP(kem_id, 2).
 */
public class DHKEM extends KEM {

    private final MlsjGroup group;

    private final KDF kdf;

    public static DHKEM get(ID id) {
        switch (id) {
            case DHKEM_P256_SHA256:
                // Each KEM id fixes both the curve and the HKDF hash; an id without a case here
                // yields null.
                return new DHKEM(id, MlsjGroup.get(MlsjGroup.ID.P256), KDF.get(KDF.ID.HKDF_SHA256));
            case DHKEM_P384_SHA384:
                return new DHKEM(id, MlsjGroup.get(MlsjGroup.ID.P384), KDF.get(KDF.ID.HKDF_SHA384));
            case DHKEM_P521_SHA512:
                return new DHKEM(id, MlsjGroup.get(MlsjGroup.ID.P521), KDF.get(KDF.ID.HKDF_SHA512));
            case DHKEM_X25519_SHA256:
                return new DHKEM(id, MlsjGroup.get(MlsjGroup.ID.X25519), KDF.get(KDF.ID.HKDF_SHA256));
            case DHKEM_X448_SHA512:
                return new DHKEM(id, MlsjGroup.get(MlsjGroup.ID.X448), KDF.get(KDF.ID.HKDF_SHA512));
            default:
                return null;
        }
    }

    private DHKEM(ID id_in, MlsjGroup group_in, KDF kdf_in) {
        // The KEM sizes come from the KDF hash length, the group's pk_size (given twice) and its
        // sk_size; enc is a serialized group public key.
        super(id_in, kdf_in.hash_size, group_in.pk_size, group_in.pk_size, group_in.sk_size);
        this.group = group_in;
        this.kdf = kdf_in;
    }

    private byte[] suiteId() throws InvalidArgument {
        // The ASCII label is followed by the KEM id as two big-endian bytes, so the labelled calls
        // of different KEM ids use different input.
        return BytesOperator.sum(BytesOperator.fromAscii("KEM"), Tool.I2OSP(id.algo, 2));
    }

    private byte[] extractAndExpand(byte[] dh, byte[] kem_context) throws InvalidArgument {
        byte[] suite_id = suiteId();
        // The salt is a single zero byte; the extracted key is then expanded to exactly
        // secret_size bytes bound to kem_context.
        byte[] eae_prk = kdf.labeledExtract(suite_id, new byte[]{0x00}, BytesOperator.fromAscii("eae_prk"), dh);
        return kdf.labelExpand(suite_id, eae_prk, BytesOperator.fromAscii("shared_secret"), kem_context, secret_size);
    }

    @Override
    public KeyPair generateKeyPair() {
        return group.generateKeyPair();
    }

    @Override
    public KeyPair deriveKeyPair(byte[] ikm) {
        try {
            return group.deriveKeyPair(suiteId(), ikm);
        } catch (InvalidArgument ex) {
            Logger.getLogger(DHKEM.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public byte[] serialize(PublicKey pub) {
        return group.serialize(pub);
    }

    @Override
    public PublicKey deserialize(byte[] pk) {
        return group.deserialize(pk);
    }

    @Override
    public byte[] serializePrivate(PrivateKey pvtkey) {
        return group.serializePrivate(pvtkey);
    }

    @Override
    public KeyPair deserializePrivate(byte[] sk) {
        return group.deserializePrivate(sk);
    }

    @Override
    public Pair<byte[], byte[]> encap(PublicKey pk) {
        try {
            KeyPair ephemeral = group.generateKeyPair();
            // DH of the recipient's public key with the ephemeral private key; decap reaches the
            // same value as DH of enc with the recipient's private key.
            byte[] dh = group.dh(new KeyPair(pk, ephemeral.getPrivate()));
            byte[] enc = serialize(ephemeral.getPublic());
            // kem_context is enc followed by the recipient's serialized public key, so the secret
            // depends on both.
            byte[] kem_context = BytesOperator.sum(enc, serialize(pk));
            return new Pair<>(extractAndExpand(dh, kem_context), enc);
        } catch (InvalidArgument ex) {
            Logger.getLogger(DHKEM.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public byte[] decap(byte[] enc, KeyPair kp) {
        try {
            byte[] dh = group.dh(new KeyPair(deserialize(enc), kp.getPrivate()));
            // kp must be the recipient's own pair: if its public key differs from the one the
            // sender used, kem_context and therefore the secret differ.
            byte[] kem_context = BytesOperator.sum(enc, serialize(kp.getPublic()));
            return extractAndExpand(dh, kem_context);
        } catch (InvalidArgument ex) {
            Logger.getLogger(DHKEM.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public Pair<byte[], byte[]> authEncap(PublicKey pk, KeyPair kp) {
        try {
            KeyPair ephemeral = group.generateKeyPair();
            // Two DH values are joined: ephemeral with recipient, then the sender's static key
            // with recipient, which ties the secret to the sender's key pair.
            byte[] dh = BytesOperator.sum(group.dh(new KeyPair(pk, ephemeral.getPrivate())), group.dh(new KeyPair(pk, kp.getPrivate())));
            byte[] enc = serialize(ephemeral.getPublic());
            byte[] kem_context = BytesOperator.sum(enc, serialize(pk), serialize(kp.getPublic()));
            return new Pair<>(extractAndExpand(dh, kem_context), enc);
        } catch (InvalidArgument ex) {
            Logger.getLogger(DHKEM.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public byte[] authDecap(byte[] enc, PublicKey pk, KeyPair kp) {
        try {
            byte[] dh = BytesOperator.sum(group.dh(new KeyPair(deserialize(enc), kp.getPrivate())), group.dh(new KeyPair(pk, kp.getPrivate())));
            // The receiver lays out the same parts in the sender's order (enc, recipient key,
            // sender key) and its DH values in matching order, so both sides hash identical input.
            byte[] kem_context = BytesOperator.sum(enc, serialize(kp.getPublic()), serialize(pk));
            return extractAndExpand(dh, kem_context);
        } catch (InvalidArgument ex) {
            Logger.getLogger(DHKEM.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
