/*
 * Wraps AES-GCM and ChaCha20-Poly1305 from the JCA behind seal and open calls that take the key
 * and nonce on each call, so no cipher state is kept between messages. Each call builds a fresh
 * Cipher, feeds the aad and finishes in one doFinal. Errors come back as null from seal and as an
 * empty Optional from open instead of exceptions.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.GeneralSecurityException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authenticated encryption through the JCA; the ciphertext carries a 16-byte tag at its end.
 */
public class AEAD {

    public static enum ID {

        AES_128_GCM(0x0001), AES_256_GCM(0x0002), CHACHA20_POLY1305(0x0003);

        public final int algo;

        ID(int algo) {
            this.algo = algo;
        }
    }

    public final ID id;

    public final int key_size;

    public final int nonce_size;

    public static AEAD get(ID id) {
        return new AEAD(id);
    }

    private AEAD(ID id_in) {
        this.id = id_in;
        // AES-128-GCM takes a 16-byte key; AES-256-GCM and ChaCha20-Poly1305 both take 32 bytes.
        // All three use a 12-byte nonce.
        this.key_size = (id_in == ID.AES_128_GCM) ? 16 : 32;
        this.nonce_size = 12;
    }

    private Cipher cipher(int mode, byte[] key, byte[] nonce, byte[] aad) throws GeneralSecurityException {
        Cipher cipher;
        if (this.id == ID.CHACHA20_POLY1305) {
            cipher = Cipher.getInstance("ChaCha20-Poly1305");
            cipher.init(mode, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
        } else {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        }
        // The aad has to be given before doFinal, which processes the data and appends or checks
        // the tag.
        cipher.updateAAD(aad);
        return cipher;
    }

    public byte[] seal(byte[] key, byte[] nonce, byte[] aad, byte[] pt) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key, nonce, aad).doFinal(pt);
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(AEAD.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Empty when the tag does not verify under this key, nonce and aad.
     */
    public Optional<byte[]> open(byte[] key, byte[] nonce, byte[] aad, byte[] ct) {
        try {
            return Optional.of(cipher(Cipher.DECRYPT_MODE, key, nonce, aad).doFinal(ct));
        } catch (AEADBadTagException ex) {
            return Optional.empty();
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(AEAD.class.getName()).log(Level.SEVERE, null, ex);
            return Optional.empty();
        }
    }
}
