/*
 * Exercises HPKE with the X25519, HKDF-SHA256, AES-128-GCM suite in all four modes. Each test sets
 * up a sender context, builds the matching receiver context from the returned enc, and checks that
 * sealed messages open and exports agree, and that a wrong PSK, sender key, aad, info, order or a
 * changed ciphertext makes open return empty. setUp makes a new suite and new receiver and sender
 * key pairs before every test, so no context state carries over.
 */
package org.valtedor.mlsj.dep.hpke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;

import javafx.util.Pair;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.errors.InvalidArgument;

class HPKETest {

    private static final byte[] info = BytesOperator.fromAscii("info");
    private static final byte[] aad = BytesOperator.fromAscii("aad");
    private static final byte[] psk = BytesOperator.fromAscii("a pre-shared key");
    private static final byte[] psk_id = BytesOperator.fromAscii("psk id");

    private HPKE hpke;
    private KeyPair receiver;
    private KeyPair sender;

    @BeforeEach
    void setUp() throws InvalidArgument {
        hpke = new HPKE(KEM.ID.DHKEM_X25519_SHA256, KDF.ID.HKDF_SHA256, AEAD.ID.AES_128_GCM);
        receiver = hpke.kem.generateKeyPair();
        sender = hpke.kem.generateKeyPair();
    }

    /**
     * Seal and open alternate one message at a time, so each open is paired with the seal just
     * before it.
     */
    private static void assertOpensInOrder(MlsjSenderContext s, MlsjRecieverContext r) throws InvalidArgument {
        for (String message : new String[]{"one", "two", "three"}) {
            byte[] ct = s.seal(aad, BytesOperator.fromAscii(message));
            assertArrayEquals(BytesOperator.fromAscii(message), r.open(aad, ct).orElseThrow());
        }
    }

    @Test
    void baseModeOpensMessagesInOrder() throws InvalidArgument {
        // The suite bytes are checked as a hex string against the value expected for this KEM, KDF
        // and AEAD.
        assertEquals("48504b45002000010001", Hex.toHexString(hpke.suite));
        Pair<byte[], MlsjSenderContext> s = hpke.setupBaseS(receiver.getPublic(), info);
        assertEquals(hpke.kem.enc_size, s.getKey().length);
        assertOpensInOrder(s.getValue(), hpke.setupBaseR(s.getKey(), receiver, info));
    }

    @Test
    void pskModeNeedsTheSamePsk() throws InvalidArgument {
        Pair<byte[], MlsjSenderContext> s = hpke.setupPskS(receiver.getPublic(), info, psk, psk_id);
        assertOpensInOrder(s.getValue(), hpke.setupPskR(s.getKey(), receiver, info, psk, psk_id));

        // A receiver set up with a different PSK but the same enc, key pair and info must fail to
        // open.
        MlsjRecieverContext wrong = hpke.setupPskR(s.getKey(), receiver, info, BytesOperator.fromAscii("another key"), psk_id);
        assertTrue(wrong.open(aad, s.getValue().seal(aad, info)).isEmpty());
    }

    @Test
    void authModeNeedsTheSendersKey() throws InvalidArgument {
        Pair<byte[], MlsjSenderContext> s = hpke.setupAuthS(receiver.getPublic(), info, sender);
        assertOpensInOrder(s.getValue(), hpke.setupAuthR(s.getKey(), receiver, info, sender.getPublic()));

        // A newly generated public key, not the sender's, is given to setupAuthR, so it does not
        // match the key used by setupAuthS.
        MlsjRecieverContext wrong = hpke.setupAuthR(s.getKey(), receiver, info, hpke.kem.generateKeyPair().getPublic());
        assertTrue(wrong.open(aad, s.getValue().seal(aad, info)).isEmpty());
    }

    @Test
    void authPskModeOpensMessagesInOrder() throws InvalidArgument {
        Pair<byte[], MlsjSenderContext> s = hpke.setupAuthPskS(receiver.getPublic(), info, psk, psk_id, sender);
        assertOpensInOrder(s.getValue(), hpke.setupAuthPskR(s.getKey(), receiver, info, psk, psk_id, sender.getPublic()));
    }

    @Test
    void exportAgreesOnBothSides() throws InvalidArgument {
        Pair<byte[], MlsjSenderContext> s = hpke.setupBaseS(receiver.getPublic(), info);
        MlsjRecieverContext r = hpke.setupBaseR(s.getKey(), receiver, info);
        // Exporting needs no message sealed first; both sides must derive the same 40 bytes from
        // the same exporter context.
        byte[] exported = s.getValue().doExport(BytesOperator.fromAscii("context"), 40);
        assertEquals(40, exported.length);
        assertArrayEquals(exported, r.doExport(BytesOperator.fromAscii("context"), 40));
    }

    @Test
    void pskInputsMustFitTheMode() {
        // PSK mode with the default psk and psk_id is refused, and base mode with a real psk is
        // refused, both with the same message.
        RuntimeException no_psk = assertThrows(RuntimeException.class, () -> hpke.setupPskS(receiver.getPublic(), info, HPKE.default_psk, HPKE.default_psk_id));
        assertEquals("Invalid PSK inputs", no_psk.getMessage());
        RuntimeException base_psk = assertThrows(RuntimeException.class, () -> hpke.keySchedule(HPKE.Mode.base, new byte[32], info, psk, psk_id));
        assertEquals("Invalid PSK inputs", base_psk.getMessage());
    }

    @Test
    void changedOrReorderedMessagesOpenEmpty() throws InvalidArgument {
        Pair<byte[], MlsjSenderContext> s = hpke.setupBaseS(receiver.getPublic(), info);
        byte[] first = s.getValue().seal(aad, BytesOperator.fromAscii("one"));
        byte[] second = s.getValue().seal(aad, BytesOperator.fromAscii("two"));
        byte[] tampered = first.clone();
        tampered[0] ^= 1;

        MlsjRecieverContext r = hpke.setupBaseR(s.getKey(), receiver, info);
        // After the tampered open fails, the original first message still opens on the same
        // receiver, so a failed open does not spoil the receiver for the next try.
        assertTrue(r.open(aad, tampered).isEmpty());
        assertArrayEquals(BytesOperator.fromAscii("one"), r.open(aad, first).orElseThrow());
        assertTrue(hpke.setupBaseR(s.getKey(), receiver, info).open(info, first).isEmpty());
        // A fresh receiver expects the first message, so the second one does not open on it.
        assertTrue(hpke.setupBaseR(s.getKey(), receiver, info).open(aad, second).isEmpty());
        assertTrue(hpke.setupBaseR(s.getKey(), receiver, BytesOperator.fromAscii("other info")).open(aad, first).isEmpty());
    }
}
