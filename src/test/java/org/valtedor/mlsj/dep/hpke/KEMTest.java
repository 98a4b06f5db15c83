package org.valtedor.mlsj.dep.hpke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.security.KeyPair;
import java.util.Arrays;

import javafx.util.Pair;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.valtedor.mlsj.dep.bytes.BytesOperator;

class KEMTest {

    @ParameterizedTest
    @EnumSource(KEM.ID.class)
    void keysRoundTripAndBothSidesAgree(KEM.ID id) {
        KEM kem = KEM.get(id);
        byte[] ikm = BytesOperator.fromAscii("input keying material");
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
        assertArrayEquals(pk, kem.serialize(restored.getPublic()));

        Pair<byte[], byte[]> encap = kem.encap(kem.deserialize(pk));
        assertEquals(kem.secret_size, encap.getKey().length);
        assertEquals(kem.enc_size, encap.getValue().length);
        assertArrayEquals(encap.getKey(), kem.decap(encap.getValue(), restored));
        assertFalse(Arrays.equals(encap.getKey(), kem.decap(encap.getValue(), other)));

        Pair<byte[], byte[]> auth = kem.authEncap(receiver.getPublic(), sender);
        assertArrayEquals(auth.getKey(), kem.authDecap(auth.getValue(), sender.getPublic(), receiver));
        assertFalse(Arrays.equals(auth.getKey(), kem.authDecap(auth.getValue(), other.getPublic(), receiver)));
    }
}
