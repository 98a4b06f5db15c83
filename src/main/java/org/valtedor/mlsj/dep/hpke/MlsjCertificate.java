/*
 * Wraps one X.509 certificate, either parsed from DER bytes or taken as given, and reads its
 * fields through X509Certificate getters. validFrom checks this certificate's signature against
 * another wrapper's public key. hash gives a SHA-256 digest of the encoding, and get returns that
 * encoding.
 */
package org.valtedor.mlsj.dep.hpke;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MlsjCertificate {

    private Certificate parsed_cert;
    private CertificateFactory cf;

    /**
     * generateCertificate throws CertificateException when the bytes are not something the X.509
     * factory can parse.
     */
    public MlsjCertificate(byte[] der) throws CertificateException {
        cf = CertificateFactory.getInstance("X.509");
        InputStream is = new ByteArrayInputStream(der);
        parsed_cert = cf.generateCertificate(is);
    }

    public MlsjCertificate(X509Certificate cert) {
        parsed_cert = cert;
    }

    public boolean isCA() {
        // getBasicConstraints returns -1 unless the certificate is a CA; otherwise it returns a
        // path length limit, with Integer.MAX_VALUE meaning unlimited. Any value above -1
        // therefore means CA.
        return ((X509Certificate) parsed_cert).getBasicConstraints() > -1;
    }

    public byte[] get() throws CertificateEncodingException {
        return parsed_cert.getEncoded();
    }

    public String issuer() {
        return ((X509Certificate) parsed_cert).getIssuerX500Principal().getName();
    }

    /**
     * Returns true when this certificate's signature verifies under cert's public key, so cert
     * plays the issuer. Any of the listed exceptions is logged at SEVERE and reported as false.
     */
    public boolean validFrom(MlsjCertificate cert) {
        try {
            this.parsed_cert.verify(cert.getPK());
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException ex) {
            Logger.getLogger(MlsjCertificate.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public String subject() {
        return ((X509Certificate) parsed_cert).getSubjectDN().getName();
    }

    /**
     * Both key id getters return the DER-encoded extension value for the OID they pass, or null
     * when the certificate lacks that extension.
     */
    public byte[] subjectKeyId() {
        return ((X509Certificate) parsed_cert).getExtensionValue("2.5.29.14");
    }

    public byte[] authorityKeyId() {
        return ((X509Certificate) parsed_cert).getExtensionValue("2.5.29.35");
    }

    /**
     * getSubjectAlternativeNames returns null when the extension is absent, so callers must handle
     * null.
     */
    public Collection<List<?>> details() throws CertificateParsingException {
        return ((X509Certificate) parsed_cert).getSubjectAlternativeNames();
    }

    public byte[] hash() throws NoSuchAlgorithmException, CertificateEncodingException {
        // The 32-byte digest covers the full DER encoding, so two wrappers of the same encoded
        // certificate hash equally.
        return MessageDigest.getInstance("SHA-256").digest(this.parsed_cert.getEncoded());
    }

    public PublicKey getPK() {
        return this.parsed_cert.getPublicKey();
    }

    public String algorithm() {
        return ((X509Certificate) parsed_cert).getSigAlgName();
    }
}
