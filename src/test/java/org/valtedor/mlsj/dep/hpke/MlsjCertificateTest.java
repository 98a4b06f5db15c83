/*
 * Builds small X.509 chains with BouncyCastle and checks what MlsjCertificate reads from them: CA
 * flag, issuer and subject names, signature check against an issuer, key identifiers, subject
 * alternative names, hash length, public key and signature algorithm. Bytes that are not a
 * certificate must throw CertificateException.
 */
package org.valtedor.mlsj.dep.hpke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class MlsjCertificateTest {

    private static byte[] certificate(X500Name subject, KeyPair subject_keys, X500Name issuer, KeyPair issuer_keys, boolean ca) throws Exception {
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        Date now = new Date();
        // The serial is the current time in milliseconds, and the validity runs from now for one
        // day, 86400000 ms.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now.getTime()), now,
                new Date(now.getTime() + 86400000L), subject, subject_keys.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(ca))
                .addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(subject_keys.getPublic()))
                .addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuer_keys.getPublic()));
        // Only leaf certificates get a DNS subject alternative name, which details() reports
        // later.
        if (!ca) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "leaf.example")));
        }
        // The certificate is signed with the issuer's private key, so the CA's own certificate is
        // self-signed.
        return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuer_keys.getPrivate())).getEncoded();
    }

    @Test
    void leafIsCheckedAgainstItsCa() throws Exception {
        MlsjGroup group = MlsjGroup.get(MlsjGroup.ID.P256);
        KeyPair ca_keys = group.generateKeyPair();
        KeyPair leaf_keys = group.generateKeyPair();
        X500Name ca_name = new X500Name("CN=Test CA");
        MlsjCertificate ca = new MlsjCertificate(certificate(ca_name, ca_keys, ca_name, ca_keys, true));
        MlsjCertificate leaf = new MlsjCertificate(certificate(new X500Name("CN=Leaf"), leaf_keys, ca_name, ca_keys, false));

        assertTrue(ca.isCA());
        assertFalse(leaf.isCA());
        assertEquals("CN=Test CA", leaf.issuer());
        assertEquals("CN=Leaf", leaf.subject());
        // The leaf verifies against the CA but not against itself, since its own key did not sign
        // it.
        assertTrue(leaf.validFrom(ca));
        assertFalse(leaf.validFrom(leaf));
        // OCTET STRING { OCTET STRING id } beside OCTET STRING { SEQUENCE { [0] id } }
        byte[] ski = ca.subjectKeyId();
        byte[] aki = leaf.authorityKeyId();
        // The offsets skip the outer tag-length pairs: two for SKI (2 + 2 = 4 bytes) and three for
        // AKI (2 + 2 + 2 = 6 bytes), which holds while every length fits in one byte.
        assertArrayEquals(Arrays.copyOfRange(ski, 4, ski.length), Arrays.copyOfRange(aki, 6, aki.length));
        // 2 is GeneralName.dNSName, paired with the name the leaf was built with.
        assertEquals(List.of(List.of(2, "leaf.example")), List.copyOf(leaf.details()));
        assertEquals(32, leaf.hash().length);
        // getPK must return the same encoded public key the certificate was built with.
        assertArrayEquals(leaf_keys.getPublic().getEncoded(), leaf.getPK().getEncoded());
        assertEquals("SHA256withECDSA", leaf.algorithm());
    }

    @Test
    void bytesThatAreNoCertificateThrow() {
        // A short DER byte string that is not a certificate must be rejected at construction.
        assertThrows(CertificateException.class, () -> new MlsjCertificate(new byte[]{0x30, 0x03, 0x02, 0x01, 0x01}));
    }
}
