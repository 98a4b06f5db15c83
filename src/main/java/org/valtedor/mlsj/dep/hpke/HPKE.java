/*
 * Derives HPKE encryption contexts for the four modes. Each sender setup runs the KEM's encap or
 * authEncap, passes the pair's key to keySchedule as the shared secret, and returns the pair's
 * value, enc, together with a sender context. The matching receiver setup recovers the secret from
 * enc with decap or authDecap and runs the same schedule. Both sides must use the same suite,
 * mode, info, psk and psk_id for their contexts to match.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;

import javafx.util.Pair;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.dep.sdj.Tool;
import org.valtedor.mlsj.errors.InvalidArgument;

/**
 * Hybrid Public Key Encryption: sets up sender and receiver contexts for the
 * base, psk, auth and auth_psk modes.
 */
public class HPKE {

    static {
        // Registering BouncyCastle when the class loads lets later JCA lookups in this package
        // resolve the algorithms it supplies; Security.addProvider ignores a repeat registration.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * These mark "no PSK": verifyPskInputs compares psk and psk_id to them by content, so any
     * array holding the same bytes counts as not supplied.
     */
    static final byte[] default_psk = new byte[]{0x00};
    static final byte[] default_psk_id = new byte[]{0x00};

    /**
     * ord is the byte keySchedule puts first in the key schedule context, so each mode derives
     * different keys from the same shared secret.
     */
    public static enum Mode {
        base(0), psk(1), auth(2), auth_psk(3);

        public final int ord;

        Mode(int ord_in) {
            this.ord = ord_in;
        }
    }

    /**
     * The suite id is the bytes of "HPKE" followed by each algorithm id, encoded by Tool.I2OSP
     * into two bytes; KDF mixes it into every labeled derivation.
     */
    static byte[] suiteId(KEM.ID kem_id, KDF.ID kdf_id, AEAD.ID aead_id) throws InvalidArgument {
        return BytesOperator.sum("HPKE".getBytes(), Tool.I2OSP(kem_id.algo, 2), Tool.I2OSP(kdf_id.algo, 2), Tool.I2OSP(aead_id.algo, 2));
    }

    static KEM selectKEM(KEM.ID id) {
        return KEM.get(id);
    }

    static KDF selectKDF(KDF.ID id) {
        return KDF.get(id);
    }

    static AEAD selectAEAD(AEAD.ID id) {
        return AEAD.get(id);
    }

    public byte[] suite;
    public final KEM kem;
    public final KDF kdf;
    public final AEAD aead;

    public HPKE(KEM.ID kem_id, KDF.ID kdf_id, AEAD.ID aead_id) throws InvalidArgument {
        this.suite = suiteId(kem_id, kdf_id, aead_id);
        this.kem = selectKEM(kem_id);
        this.kdf = selectKDF(kdf_id);
        this.aead = selectAEAD(aead_id);
    }

    /**
     * Base mode passes the default PSK values, the only ones keySchedule accepts for it; the
     * receiver passes the returned enc to setupBaseR.
     */
    public Pair<byte[], MlsjSenderContext> setupBaseS(PublicKey pkR, byte[] info) throws InvalidArgument {
        Pair<byte[], byte[]> encap = this.kem.encap(pkR);
        MlsjContext ctx = this.keySchedule(Mode.base, encap.getKey(), info, default_psk, default_psk_id);
        return new Pair<>(encap.getValue(), new MlsjSenderContext(ctx));
    }

    public MlsjRecieverContext setupBaseR(byte[] enc, KeyPair skR, byte[] info) throws InvalidArgument {
        byte[] shared_secret = this.kem.decap(enc, skR);
        MlsjContext ctx = this.keySchedule(Mode.base, shared_secret, info, default_psk, default_psk_id);
        return new MlsjRecieverContext(ctx);
    }

    /**
     * psk and psk_id must both differ from the defaults, or keySchedule throws RuntimeException.
     */
    public Pair<byte[], MlsjSenderContext> setupPskS(PublicKey pkR, byte[] info, byte[] psk, byte[] psk_id) throws InvalidArgument {
        Pair<byte[], byte[]> encap = this.kem.encap(pkR);
        MlsjContext ctx = this.keySchedule(Mode.psk, encap.getKey(), info, psk, psk_id);
        return new Pair<>(encap.getValue(), new MlsjSenderContext(ctx));
    }

    public MlsjRecieverContext setupPskR(byte[] enc, KeyPair skR, byte[] info, byte[] psk, byte[] psk_id) throws InvalidArgument {
        byte[] shared_secret = this.kem.decap(enc, skR);
        MlsjContext ctx = this.keySchedule(Mode.psk, shared_secret, info, psk, psk_id);
        return new MlsjRecieverContext(ctx);
    }

    public Pair<byte[], MlsjSenderContext> setupAuthS(PublicKey pkR, byte[] info, KeyPair skS) throws InvalidArgument {
        Pair<byte[], byte[]> authEncap = this.kem.authEncap(pkR, skS);
        MlsjContext ctx = this.keySchedule(Mode.auth, authEncap.getKey(), info, default_psk, default_psk_id);
        return new Pair<>(authEncap.getValue(), new MlsjSenderContext(ctx));
    }

    /**
     * authDecap takes enc, then the sender's public key, then the receiver's key pair, an order
     * unlike authEncap's.
     */
    public MlsjRecieverContext setupAuthR(byte[] enc, KeyPair skR, byte[] info, PublicKey pkS) throws InvalidArgument {
        byte[] shared_secret = this.kem.authDecap(enc, pkS, skR);
        MlsjContext ctx = this.keySchedule(Mode.auth, shared_secret, info, default_psk, default_psk_id);
        return new MlsjRecieverContext(ctx);
    }

    public Pair<byte[], MlsjSenderContext> setupAuthPskS(PublicKey pkR, byte[] info, byte[] psk, byte[] psk_id, KeyPair skS) throws InvalidArgument {
        Pair<byte[], byte[]> authEncap = this.kem.authEncap(pkR, skS);
        MlsjContext ctx = this.keySchedule(Mode.auth_psk, authEncap.getKey(), info, psk, psk_id);
        return new Pair<>(authEncap.getValue(), new MlsjSenderContext(ctx));
    }

    public MlsjRecieverContext setupAuthPskR(byte[] enc, KeyPair skR, byte[] info, byte[] psk, byte[] psk_id, PublicKey pkS) throws InvalidArgument {
        byte[] shared_secret = this.kem.authDecap(enc, pkS, skR);
        MlsjContext ctx = this.keySchedule(Mode.auth_psk, shared_secret, info, psk, psk_id);
        return new MlsjRecieverContext(ctx);
    }

    /**
     * Accepts the PSK inputs only when psk and psk_id are both supplied or both left at the
     * defaults, and only in the matching modes. A real psk with the default psk_id fails the first
     * check. A real pair with Mode.base fails the last test. Both defaults with Mode.auth pass.
     */
    static boolean verifyPskInputs(Mode mode, byte[] psk, byte[] psk_id) {
        boolean got_psk = !Base64.toBase64String(psk).equals(Base64.toBase64String(default_psk));
        boolean got_psk_id = !Base64.toBase64String(psk_id).equals(Base64.toBase64String(default_psk_id));
        if (got_psk != got_psk_id) {
            return false;
        }
        return ((!got_psk) && ((mode == Mode.base) || (mode == Mode.auth))) || ((got_psk) && ((mode == Mode.psk) || (mode == Mode.auth_psk)));
    }

    /**
     * psk_id and info are each hashed under their own label with a one-byte salt, and the mode
     * byte plus those two hashes form key_schedule_context. The hashed psk becomes the salt for
     * extracting secret from shared_secret, and secret is then expanded into the key, the base
     * nonce and the exporter secret. An invalid PSK combination throws RuntimeException before any
     * derivation.
     */
    MlsjContext keySchedule(Mode mode, byte[] shared_secret, byte[] info, byte[] psk, byte[] psk_id) throws InvalidArgument {
        if (!verifyPskInputs(mode, psk, psk_id)) {
            throw new RuntimeException("Invalid PSK inputs");
        }
        byte[] psk_id_hash = this.kdf.labeledExtract(this.suite, new byte[]{0}, "psk_id_hash".getBytes(), psk_id);
        byte[] info_hash = this.kdf.labeledExtract(this.suite, new byte[]{0}, "info_hash".getBytes(), info);

        byte[] mode_byte = new byte[1];
        mode_byte[0] = (byte) mode.ord;

        byte[] key_schedule_context = BytesOperator.sum(mode_byte, psk_id_hash, info_hash);

        byte[] psk_hash = this.kdf.labeledExtract(this.suite, new byte[]{0}, "psk_hash".getBytes(), psk);

        byte[] secret = this.kdf.labeledExtract(this.suite, psk_hash, "secret".getBytes(), shared_secret);

        // The three expansions differ only in label and length: key and nonce take the AEAD's
        // sizes, and the exporter secret takes the KDF's hash_size.
        byte[] key = this.kdf.labelExpand(this.suite, secret, "key".getBytes(), key_schedule_context, this.aead.key_size);
        byte[] nonce = this.kdf.labelExpand(this.suite, secret, "nonce".getBytes(), key_schedule_context, this.aead.nonce_size);
        byte[] exporter_secret = this.kdf.labelExpand(this.suite, secret, "exp".getBytes(), key_schedule_context, this.kdf.hash_size);

        return new MlsjContext(this.suite, key, nonce, exporter_secret, this.kdf, this.aead);
    }
}
