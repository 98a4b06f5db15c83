/*
 * Holds the state one HPKE context shares between calls: the AEAD key, the base nonce, the
 * exporter secret and a sequence counter starting at 0. Subclasses build each message's nonce with
 * currentNonce and then call increment_seq, so every message gets a distinct nonce and message
 * order matters.
 */
package org.valtedor.mlsj.dep.hpke;

import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.dep.sdj.Tool;
import org.valtedor.mlsj.errors.InvalidArgument;

public class MlsjContext {

    public byte[] suite;

    public byte[] key;

    public byte[] nonce;

    public byte[] exporter_secret;

    public KDF kdf;

    public AEAD aead;

    public int seq;

    public byte[] doExport(byte[] exporter_context, int size) throws InvalidArgument {
        return this.kdf.labelExpand(suite, this.exporter_secret, label_secret(), exporter_context, size);
    }

    public byte[] currentNonce() throws InvalidArgument {
        // For seq 1 and a 12-byte nonce, the counter encodes to eleven zero bytes then 0x01, so
        // only the lowest bit of the base nonce's last byte flips.
        byte[] curr = Tool.I2OSP(this.seq, this.aead.nonce_size);
        return BytesOperator.xor(curr, nonce);
    }

    void increment_seq() {
        // Stopping at Integer.MAX_VALUE keeps seq from wrapping to a negative value.
        if (this.seq == Integer.MAX_VALUE) {
            throw new RuntimeException("Sequence Overflow");
        }
        this.seq++;
    }

    public static byte[] label_secret() {
        return BytesOperator.fromAscii("secret");
    }

    public MlsjContext(byte[] suite_in, byte[] key_in, byte[] nonce_in, byte[] exporter_secret_in, KDF kdf_in, AEAD aead_in) {
        this.suite = suite_in;
        this.key = key_in;
        this.nonce = nonce_in;
        this.exporter_secret = exporter_secret_in;
        this.kdf = kdf_in;
        this.aead = aead_in;
        this.seq = 0;
    }

    public MlsjContext() {

    }

    private static boolean equal(MlsjContext lhs, MlsjContext rhs) {
        return false;
    }
}
