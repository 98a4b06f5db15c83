/*
 * Handles the X25519, X448, Ed25519 and Ed448 groups, whose keys are fixed-length byte strings. It
 * derives key pairs from input keying material and converts keys between raw bytes and Java key
 * objects. To build a Java key, a per-group header from Constants is prepended; private keys also
 * get a footer and the public key appended. The result is handed to Tool. Going the other way, the
 * header is skipped in the key's encoded form. Public keys are recomputed from the raw private key
 * with the Bouncy Castle curve routines, and sk_size and pk_size from the superclass fix the raw
 * lengths.
 */
package org.valtedor.mlsj.dep.hpke;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.math.ec.rfc7748.X448;
import org.bouncycastle.math.ec.rfc8032.Ed25519;
import org.bouncycastle.math.ec.rfc8032.Ed448;
import org.valtedor.mlsj.core.Constants;
import org.valtedor.mlsj.dep.bytes.BytesOperator;
import org.valtedor.mlsj.dep.sdj.Tool;
import org.valtedor.mlsj.errors.InvalidArgument;

public class RawKeyGroup extends EVPGroup {

    /**
     * Algorithm name from Tool.groupToEvp. deriveKeyPair switches on it, and Tool receives it to
     * build the key objects.
     */
    private final String evp_type;

    public RawKeyGroup(ID group_id_in, KDF kdf_in) {
        super(group_id_in, kdf_in);
        evp_type = Tool.groupToEvp(id);
    }

    /**
     * Returns null for an evp_type outside the four handled names, or when any step fails; every
     * failure is logged, not thrown.
     */
    @Override
    public KeyPair deriveKeyPair(byte[] suite_id, byte[] ikm) {

        byte[] label_dkp_prk = BytesOperator.fromAscii("dkp_prk");
        byte[] label_sk = BytesOperator.fromAscii("sk");

        try {

            // ikm goes through an extract step under the label dkp_prk with the single byte 0x00
            // as second argument, then an expand step under the label sk with empty info. The
            // expand step yields exactly sk_size bytes, which serve directly as the raw private
            // key.
            byte[] dkp_prk = kdf.labeledExtract(suite_id, new byte[]{0x00}, label_dkp_prk, ikm);

            byte[] skm = kdf.labelExpand(suite_id, dkp_prk, label_sk, new byte[0], sk_size);

            byte[] pub = new byte[pk_size];

            KeyPair kp;
            // Throws NoSuchAlgorithmException, caught at the end, when the platform has no
            // KeyFactory for evp_type, before any curve work is done.
            KeyFactory.getInstance(evp_type);

            // The names are matched in lowercase. Every case that does not return assigns kp, and
            // an arrow case never falls into the next one.
            switch (evp_type) {

                case "ed448" -> {

                    try {

                        // Reads the private key from skm at offset 0 and writes the public key
                        // into pub at offset 0, which is why pub was sized to pk_size.
                        Ed448.generatePublicKey(skm, 0, pub, 0);

                        // The encoded private key is the header, then the raw private key, the
                        // footer and the raw public key; the public key only gets its own header.
                        // With a header of h bytes and a key of n bytes, pub becomes h + n bytes
                        // long.
                        skm = BytesOperator.sum(Constants.ED448_SK_X509_HEADER, skm, Constants.ED448_SK_X509_FOOTER, pub);
                        pub = BytesOperator.sum(Constants.ED448_PK_X509_HEADER, pub);

                        kp = new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));

                    } catch (InvalidArgument ex) {
                        // An encoding that Tool rejects ends the method with null instead of
                        // propagating.
                        Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                        return null;
                    }

                }
                case "ed25519" -> {
                    try {
                        // Same construction as the Ed448 case, using the Ed25519 routine and
                        // constants.
                        Ed25519.generatePublicKey(skm, 0, pub, 0);

                        skm = BytesOperator.sum(Constants.ED25519_SK_X509_HEADER, skm, Constants.ED25519_SK_X509_FOOTER, pub);
                        pub = BytesOperator.sum(Constants.ED25519_PK_X509_HEADER, pub);

                        kp = new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));

                    } catch (InvalidArgument ex) {
                        Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                        return null;
                    }
                }
                case "x448" -> {
                    try {
                        // X448 keys follow the same layout with their own header and footer
                        // constants.
                        X448.generatePublicKey(skm, 0, pub, 0);

                        skm = BytesOperator.sum(Constants.X448_SK_X509_HEADER, skm, Constants.X448_SK_X509_FOOTER, pub);
                        pub = BytesOperator.sum(Constants.X448_PK_X509_HEADER, pub);

                        kp = new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));
                    } catch (InvalidArgument ex) {
                        Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                        return null;
                    }
                }
                case "x25519" -> {

                    try {

                        // The X25519 public key is computed from the raw scalar just as in the
                        // other cases.
                        X25519.generatePublicKey(skm, 0, pub, 0);

                        skm = BytesOperator.sum(Constants.X25519_SK_X509_HEADER, skm, Constants.X25519_SK_X509_FOOTER, pub);
                        pub = BytesOperator.sum(Constants.X25519_PK_X509_HEADER, pub);

                        kp = new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));
                    } catch (InvalidArgument ex) {
                        Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                        return null;
                    }

                }
                default -> {
                    return null;
                }
            }           
            
            // Reached only from a case that assigned kp, so kp is definitely set.
            return kp;
            
        } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
            // Failures from the extract and expand steps or the KeyFactory lookup end up here.
            Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

    }

    @Override
    public byte[] serialize(PublicKey pk) {

        // The encoded key must hold at least the header length plus pk_size bytes, or the copy
        // throws ArrayIndexOutOfBoundsException.
        byte[] raw_key = new byte[pk_size];

        //pk has been exported in x509 format, so its header is skipped
        switch (id) {
            case X25519 -> {
                int c = 0;
                // With a header of h bytes, encoded[h] becomes raw_key[0] and encoded[h + pk_size
                // - 1] becomes raw_key[pk_size - 1], so only the raw public key remains.
                for (int i = Constants.X25519_PK_X509_HEADER.length; i < pk_size + Constants.X25519_PK_X509_HEADER.length; i++) {
                    raw_key[c] = pk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            case X448 -> {
                int c = 0;
                for (int i = Constants.X448_PK_X509_HEADER.length; i < pk_size + Constants.X448_PK_X509_HEADER.length; i++) {
                    raw_key[c] = pk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            case Ed25519 -> {
                int c = 0;
                for (int i = Constants.ED25519_PK_X509_HEADER.length; i < pk_size + Constants.ED25519_PK_X509_HEADER.length; i++) {
                    raw_key[c] = pk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            case Ed448 -> {
                int c = 0;
                for (int i = Constants.ED448_PK_X509_HEADER.length; i < pk_size + Constants.ED448_PK_X509_HEADER.length; i++) {
                    raw_key[c] = pk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            // Groups other than the four raw-key ones give null.
            default -> {
                return null;
            }
        }


    }

    /**
     * bytes is the raw public key, and the group's header is prepended before decoding. The result
     * is null when that decoding fails.
     */
    @Override
    public PublicKey deserialize(byte[] bytes) {

        // Each case returns from its try or its catch, so these colon-style cases never fall
        // through.
        switch (id) {
            case Ed448:
                try {
                    return Tool.getPublicKey(BytesOperator.sum(Constants.ED448_PK_X509_HEADER, bytes), "XDH");
                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            case Ed25519:
                try {
                    return Tool.getPublicKey(BytesOperator.sum(Constants.ED25519_PK_X509_HEADER, bytes), "XDH");
                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            case X448:
                try {
                    return Tool.getPublicKey(BytesOperator.sum(Constants.X448_PK_X509_HEADER, bytes), "XDH");
                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            case X25519:
                try {
                    return Tool.getPublicKey(BytesOperator.sum(Constants.X25519_PK_X509_HEADER, bytes), "XDH");
                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public byte[] serializePrivate(PrivateKey pvk) {
        // Mirrors serialize for private keys. The raw bytes are the sk_size bytes right after the
        // private-key header, so the footer and the appended public key are left out.
        byte[] raw_key = new byte[sk_size];
        switch (id) {
            case X25519 -> {
                int c = 0;
                // With a header of h bytes, encoded bytes h through h + sk_size - 1 become
                // raw_key[0] through raw_key[sk_size - 1].
                for (int i = Constants.X25519_SK_X509_HEADER.length; i < Constants.X25519_SK_X509_HEADER.length + sk_size; i++) {
                    raw_key[c] = pvk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            case X448 -> {
                int c = 0;
                for (int i = Constants.X448_SK_X509_HEADER.length; i < Constants.X448_SK_X509_HEADER.length + sk_size; i++) {
                    raw_key[c] = pvk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            case Ed25519 -> {
                int c = 0;
                for (int i = Constants.ED25519_SK_X509_HEADER.length; i < Constants.ED25519_SK_X509_HEADER.length + sk_size; i++) {
                    raw_key[c] = pvk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            case Ed448 -> {
                int c = 0;
                for (int i = Constants.ED448_SK_X509_HEADER.length; i < Constants.ED448_SK_X509_HEADER.length + sk_size; i++) {
                    raw_key[c] = pvk.getEncoded()[i];
                    c++;
                }
                return raw_key;
            }
            default -> {
                return null;
            }
        }

    }

    /**
     * Rebuilds a full pair from the raw private bytes alone. The public key is recomputed from
     * skm, then both keys are wrapped the same way deriveKeyPair wraps them.
     */
    @Override
    public KeyPair deserializePrivate(byte[] skm) {

        byte[] pub;

        // Sized to pk_size because the generatePublicKey calls below write a raw public key into
        // it at offset 0.
        pub = new byte[pk_size];

        // Switches on id, whereas deriveKeyPair switches on evp_type. Every case returns, so none
        // falls through.
        switch (id) {

            case Ed448:

                // This call sits outside the try, so a runtime exception from a short skm
                // propagates to the caller instead of returning null.
                Ed448.generatePublicKey(skm, 0, pub, 0);

                try {
                    // Same layout as in deriveKeyPair: header, raw private key, footer, public
                    // key.
                    skm = BytesOperator.sum(Constants.ED448_SK_X509_HEADER, skm, Constants.ED448_SK_X509_FOOTER, pub);
                    pub = BytesOperator.sum(Constants.ED448_PK_X509_HEADER, pub);

                    return new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));

                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }

            case X448:

                // As in the Ed448 case, a runtime exception from this call reaches the caller.
                X448.generatePublicKey(skm, 0, pub, 0);

                try {
                    skm = BytesOperator.sum(Constants.X448_SK_X509_HEADER, skm, Constants.X448_SK_X509_FOOTER, pub);
                    pub = BytesOperator.sum(Constants.X448_PK_X509_HEADER, pub);

                    return new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));

                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }

            case Ed25519:

                // Outside the try as well, like the Ed448 and X448 calls.
                Ed25519.generatePublicKey(skm, 0, pub, 0);

                try {
                    skm = BytesOperator.sum(Constants.ED25519_SK_X509_HEADER, skm, Constants.ED25519_SK_X509_FOOTER, pub);
                    pub = BytesOperator.sum(Constants.ED25519_PK_X509_HEADER, pub);

                    return new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));

                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }

            case X25519:

                // A short skm here likewise throws to the caller instead of giving null.
                X25519.generatePublicKey(skm, 0, pub, 0);

                try {
                    skm = BytesOperator.sum(Constants.X25519_SK_X509_HEADER, skm, Constants.X25519_SK_X509_FOOTER, pub);
                    pub = BytesOperator.sum(Constants.X25519_PK_X509_HEADER, pub);
                    return new KeyPair(Tool.getPublicKey(pub, evp_type), Tool.getPrivateKey(skm, evp_type));
                } catch (InvalidArgument | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchProviderException ex) {
                    Logger.getLogger(RawKeyGroup.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }

            default:
                return null;
        }

    }

    /**
     * Runs deriveKeyPair once for X25519 with HKDF_SHA256, a one-byte zero suite id and one random
     * byte as ikm; the resulting pair is neither kept nor printed.
     */
    public static void main(String[] args) {

        RawKeyGroup rkg = new RawKeyGroup(ID.X25519, KDF.get(KDF.ID.HKDF_SHA256));

        rkg.deriveKeyPair(new byte[]{0}, Tool.randomBytes(1));

    }

}
