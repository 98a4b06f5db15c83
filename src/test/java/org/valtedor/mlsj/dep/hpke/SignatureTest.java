/*
 * Exercises MlsjSignature schemes end to end: each group-based scheme must derive the same key
 * from the same input, sign and verify, reject a changed message and survive serializing both key
 * halves. RSA is checked apart with a generated 2048-bit key, and unsupported groups, digests and
 * foreign key bytes must be refused.
 */
package org.valtedor.mlsj.dep.hpke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.PublicKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.valtedor.mlsj.dep.bytes.BytesOperator;

class SignatureTest {

    private static final byte[] data = BytesOperator.fromAscii("signed data");
    /**
     * The two messages differ only at their end, so verify passing on changed would mean the
     * signature does not cover the whole input.
     */
    private static final byte[] changed = BytesOperator.fromAscii("signed dates");

    @ParameterizedTest
    @EnumSource(value = MlsjSignature.ID.class, names = "RSA_SHA256", mode = EnumSource.Mode.EXCLUDE)
    void groupSchemesSignVerifyAndRoundTrip(MlsjSignature.ID id) {
        MlsjSignature scheme = MlsjSignature.get(id);
        assertEquals(id, scheme.id);
        byte[] ikm = BytesOperator.fromAscii("input keying material");
        // Deriving twice from the same input and comparing serialized public keys checks that
        // deriveKeyPair is deterministic.
        assertArrayEquals(scheme.serialize(scheme.deriveKeyPair(ikm).getPublic()), scheme.serialize(scheme.deriveKeyPair(ikm).getPublic()));

        KeyPair kp = scheme.generateKeyPair();
        byte[] sig = scheme.sign(data, kp);
        assertTrue(scheme.verify(data, sig, kp.getPublic()));
        assertFalse(scheme.verify(changed, sig, kp.getPublic()));

        PublicKey pk = scheme.deserialize(scheme.serialize(kp.getPublic()));
        // deserializePrivate gets only private key bytes yet returns a KeyPair; signing with it
        // and verifying under the separately decoded public key checks both encodings agree.
        KeyPair restored = scheme.deserializePrivate(scheme.serializePrivate(kp.getPrivate()));
        assertTrue(scheme.verify(data, scheme.sign(data, restored), pk));
    }

    @Test
    void rsaSignsAndVerifies() {
        MlsjSignature scheme = MlsjSignature.get(MlsjSignature.ID.RSA_SHA256);
        assertEquals(MlsjSignature.ID.RSA_SHA256, scheme.id);
        KeyPair kp = MlsjSignature.generateRSA(2048);
        byte[] sig = scheme.sign(data, kp);
        assertTrue(scheme.verify(data, sig, kp.getPublic()));
        assertFalse(scheme.verify(changed, sig, kp.getPublic()));
    }

    @Test
    void unsupportedSchemesThrow() {
        // Both calls only need to throw some RuntimeException; no exception type or message is
        // checked.
        assertThrows(RuntimeException.class, () -> new MlsjGroupSignature(MlsjGroup.get(MlsjGroup.ID.X25519)));
        assertThrows(RuntimeException.class, () -> RSASignature.digestToSig(MlsjDigest.ID.SHA384));
    }

    @Test
    void keysOfAnotherGroupDoNotDecode() {
        MlsjGroup x448 = MlsjGroup.get(MlsjGroup.ID.X448);
        // Ed448 deserialize must return null, not throw, when handed an X448 public key.
        assertNull(MlsjSignature.get(MlsjSignature.ID.Ed448).deserialize(x448.serialize(x448.generateKeyPair().getPublic())));
    }
}
