/*
 * Checks every KEM id for deterministic key derivation, key encoding round trips, declared sizes,
 * and agreement of encap with decap and of authEncap with authDecap, including that a wrong key
 * gives a different secret. A second test recomputes X25519 key derivation by hand with labelled
 * HKDF calls.
 */
package org.valtedor.mlsj.dep.hpke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.security.KeyPair;
import java.util.Arrays;

import javafx.util.Pair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.errors.InvalidArgument;

class KEMTest {

    @ParameterizedTest
    @EnumSource(KEM.ID.class)
    void keysRoundTripAndBothSidesAgree(KEM.ID id) {
        KEM kem = KEM.get(id);
        byte[] ikm = BytesOperator.fromAscii("input keying material");
        // Deriving twice from the same ikm must give the same public key.
        assertArrayEquals(kem.serialize(kem.deriveKeyPair(ikm).getPublic()), kem.serialize(kem.deriveKeyPair(ikm).getPublic()));

        KeyPair receiver = kem.generateKeyPair();
        KeyPair sender = kem.generateKeyPair();
        KeyPair other = kem.generateKeyPair();
        byte[] pk = kem.serialize(receiver.getPublic());
        byte[] sk = kem.serializePrivate(receiver.getPrivate());
        assertEquals(kem.pk_size, pk.length);
        assertEquals(kem.sk_size, sk.length);
        assertArrayEquals(pk, kem.serialize(kem.deserialize(pk)));
        KeyPair restored = kem.deserializePrivate(sk);
        // The public key rebuilt from the private bytes must match the original encoding.
        assertArrayEquals(pk, kem.serialize(restored.getPublic()));

        Pair<byte[], byte[]> encap = kem.encap(kem.deserialize(pk));
        assertEquals(kem.secret_size, encap.getKey().length);
        assertEquals(kem.enc_size, encap.getValue().length);
        assertArrayEquals(encap.getKey(), kem.decap(encap.getValue(), restored));
        // Decapsulating with an unrelated key pair must not reproduce the secret.
        assertFalse(Arrays.equals(encap.getKey(), kem.decap(encap.getValue(), other)));

        Pair<byte[], byte[]> auth = kem.authEncap(receiver.getPublic(), sender);
        assertArrayEquals(auth.getKey(), kem.authDecap(auth.getValue(), sender.getPublic(), receiver));
        // Naming another sender's public key on the receiving side must give a different secret.
        assertFalse(Arrays.equals(auth.getKey(), kem.authDecap(auth.getValue(), other.getPublic(), receiver)));
    }

    @Test
    void rawKeysDeriveWithEmptyInfo() throws InvalidArgument {
        KDF kdf = KDF.get(KDF.ID.HKDF_SHA256);
        byte[] ikm = BytesOperator.fromAscii("input keying material");
        // The suite id is built by hand as "KEM" plus two id bytes; the dkp_prk and sk labels with
        // empty info then give 32 bytes that must equal the KEM's derived private key.
        byte[] suite_id = BytesOperator.sum(BytesOperator.fromAscii("KEM"), new byte[]{0x00, 0x20});
        byte[] dkp_prk = kdf.labeledExtract(suite_id, new byte[]{0x00}, BytesOperator.fromAscii("dkp_prk"), ikm);
        byte[] sk = kdf.labelExpand(suite_id, dkp_prk, BytesOperator.fromAscii("sk"), new byte[0], 32);
        KEM kem = KEM.get(KEM.ID.DHKEM_X25519_SHA256);
        assertArrayEquals(sk, kem.serializePrivate(kem.deriveKeyPair(ikm).getPrivate()));
    }
}
