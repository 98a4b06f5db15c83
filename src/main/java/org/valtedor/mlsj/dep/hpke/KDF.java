/*
 * Carries a KDF's id and output length and builds HPKE's labeled inputs. labeledExtract and
 * labelExpand prefix the version label "HPKE-05 ", the suite id and a label to their input, then
 * call extract or expand to do the keyed work.
 */
package org.valtedor.mlsj.dep.hpke;

import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.dep.sdj.Tool;
import org.valtedor.mlsj.errors.InvalidArgument;

public class KDF {

    public static enum ID {

        HKDF_SHA256(0x0001), HKDF_SHA384(0x0002), HKDF_SHA512(0x0003);

        public final int algo;

        ID(int algo) {
            this.algo = algo;
        }
    }

    public final ID id;

    public final int hash_size;

    /**
     * Maps the id to a digest with Tool.kdfToDigest and returns what HKDF.get builds for it.
     */
    public static KDF get(ID id) {
        return HKDF.get(Tool.kdfToDigest(id));
    }

    protected KDF(ID id_in, int hash_size_in) {
        this.id = id_in;
        this.hash_size = hash_size_in;
    }

    public KDF(MlsjDigest digest) {
        this.id = Tool.digestToKDF(digest.id);
        this.hash_size = digest.hash_size;
    }

    public byte[] extract(byte[] salt, byte[] ikm) {
        return null;
    }

    private byte[] label_hpke_05() {
        return BytesOperator.fromAscii("HPKE-05 ");
    }

    public byte[] expand(byte[] prk, byte[] info, int size) {
        return null;
    }

    public byte[] labeledExtract(byte[] suite_id, byte[] salt, byte[] label, byte[] ikm) throws InvalidArgument {
        byte[] labeledIkm = BytesOperator.sum(this.label_hpke_05(), suite_id, label, ikm);
        return this.extract(salt, labeledIkm);
    }

    public byte[] labelExpand(byte[] suite_id, byte[] prk, byte[] label, byte[] info, int size) throws InvalidArgument {
        // The requested length goes first as two bytes, so expansions of different lengths get
        // different info strings; for size 32 the prefix is 0x00 0x20.
        byte[] labeled_info = BytesOperator.sum(Tool.I2OSP(size, 2), this.label_hpke_05(), suite_id, label, info);
        return this.expand(prk, labeled_info, size);
    }
}
