/*
 * Runs one HPKE base-mode round trip with the DHKEM X25519, HKDF-SHA256 and AES-128-GCM suite: a
 * sender context seals the joined arguments to a freshly generated receiver key, and a receiver
 * context built from the returned enc, the receiver key pair and the same info opens it.
 */
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import javafx.util.Pair;

import org.bouncycastle.util.encoders.Hex;
import org.valtedor.mlsj.dep.hpke.AEAD;
import org.valtedor.mlsj.dep.hpke.HPKE;
import org.valtedor.mlsj.dep.hpke.KDF;
import org.valtedor.mlsj.dep.hpke.KEM;
import org.valtedor.mlsj.dep.hpke.MlsjSenderContext;

/**
 * Seals the message given on the command line to a fresh X25519 key pair in HPKE base mode, then
 * opens it again.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        byte[] message = String.join(" ", args).getBytes(StandardCharsets.UTF_8);
        byte[] info = "example".getBytes(StandardCharsets.UTF_8);
        byte[] aad = new byte[0];

        HPKE hpke = new HPKE(KEM.ID.DHKEM_X25519_SHA256, KDF.ID.HKDF_SHA256, AEAD.ID.AES_128_GCM);
        KeyPair receiver = hpke.kem.generateKeyPair();

        Pair<byte[], MlsjSenderContext> sender = hpke.setupBaseS(receiver.getPublic(), info);
        byte[] ct = sender.getValue().seal(aad, message);
        // orElseThrow turns a failed tag check into NoSuchElementException, so any mismatch in
        // enc, info or aad ends the run.
        byte[] opened = hpke.setupBaseR(sender.getKey(), receiver, info).open(aad, ct).orElseThrow();

        System.out.println("enc length: " + sender.getKey().length);
        System.out.println("ciphertext: " + Hex.toHexString(ct));
        System.out.println("opened: " + new String(opened, StandardCharsets.UTF_8));
    }
}
