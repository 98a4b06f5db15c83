/*
 * Checks the HPKE primitives against themselves and fixed expected outputs: every AEAD suite must
 * open what it sealed and refuse different associated data, HKDF-SHA256 extract and expand must
 * give set bytes, and SHA-256 hash and HMAC must match known answers.
 */
package org.valtedor.mlsj.dep.hpke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidKeyException;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.valtedor.mlsj.dep.bytes.BytesOperator;

class PrimitivesTest {

    @ParameterizedTest
    @EnumSource(AEAD.ID.class)
    void aeadOpensWhatItSealed(AEAD.ID id) {
        AEAD aead = AEAD.get(id);
        // Key and nonce take their lengths from the suite, so each enumerated AEAD gets arrays of
        // the size it needs; the contents stay at Java's zero default because only the round trip
        // is checked.
        byte[] key = new byte[aead.key_size];
        byte[] nonce = new byte[aead.nonce_size];
        byte[] pt = BytesOperator.fromAscii("plaintext");
        byte[] ct = aead.seal(key, nonce, BytesOperator.fromAscii("aad"), pt);
        assertArrayEquals(pt, aead.open(key, nonce, BytesOperator.fromAscii("aad"), ct).orElseThrow());
        // Different associated data must yield an empty Optional rather than an exception, so a
        // failed authentication shows up in the return value.
        assertTrue(aead.open(key, nonce, BytesOperator.fromAscii("other"), ct).isEmpty());
    }

    @Test
    void hkdfMatchesRfc5869TestCase1() {
        KDF kdf = KDF.get(KDF.ID.HKDF_SHA256);
        // The 13-byte value is the first argument and the 22-byte value the second; the expected
        // PRK matches only in that order.
        byte[] prk = kdf.extract(Hex.decode("000102030405060708090a0b0c"), Hex.decode("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
        assertArrayEquals(Hex.decode("077709362c2e32df0ddc3f0dc47bba6390b6c73bb50f9c3122ec844ad7c2b3e5"), prk);
        // Asking for 42 bytes, not a multiple of SHA-256's 32-byte output, also covers the cut of
        // the last block.
        assertArrayEquals(Hex.decode("3cb25f25faacd57a90434f64d0362f2a2d2d0a90cf1a5a4c5db02d56ecc4c5bf34007208d5b887185865"),
                kdf.expand(prk, Hex.decode("f0f1f2f3f4f5f6f7f8f9"), 42));
    }

    @Test
    void digestMatchesKnownAnswers() throws InvalidKeyException {
        MlsjDigest digest = MlsjDigest.get(MlsjDigest.ID.SHA256);
        assertArrayEquals(Hex.decode("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), digest.hash(BytesOperator.fromAscii("abc")));
        assertArrayEquals(Hex.decode("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"),
                digest.hmac(BytesOperator.fromAscii("Jefe"), BytesOperator.fromAscii("what do ya want for nothing?")));
    }
}
