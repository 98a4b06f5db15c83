package org.valtedor.mlsj.core;

import org.bouncycastle.util.encoders.Hex;

/**
 * RFC 8410 DER prefixes around raw keys. PK header: SubjectPublicKeyInfo up to the raw key. SK
 * header: OneAsymmetricKey version 1 up to the raw private key. SK footer: the [1] public key bit
 * string prefix that precedes the raw public key.
 */
public class Constants {

    public static final byte[] X25519_PK_X509_HEADER = Hex.decode("302a300506032b656e032100");
    public static final byte[] X25519_SK_X509_HEADER = Hex.decode("3051020101300506032b656e04220420");
    public static final byte[] X25519_SK_X509_FOOTER = Hex.decode("812100");

    public static final byte[] X448_PK_X509_HEADER = Hex.decode("3042300506032b656f033900");
    public static final byte[] X448_SK_X509_HEADER = Hex.decode("308181020101300506032b656f043a0438");
    public static final byte[] X448_SK_X509_FOOTER = Hex.decode("813900");

    public static final byte[] ED25519_PK_X509_HEADER = Hex.decode("302a300506032b6570032100");
    public static final byte[] ED25519_SK_X509_HEADER = Hex.decode("3051020101300506032b657004220420");
    public static final byte[] ED25519_SK_X509_FOOTER = Hex.decode("812100");

    public static final byte[] ED448_PK_X509_HEADER = Hex.decode("3043300506032b6571033a00");
    public static final byte[] ED448_SK_X509_HEADER = Hex.decode("308183020101300506032b6571043b0439");
    public static final byte[] ED448_SK_X509_FOOTER = Hex.decode("813a00");
}
