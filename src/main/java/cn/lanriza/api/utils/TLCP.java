package cn.lanriza.api.utils;

import java.io.File;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Builder for an SSLContext. It holds trust certificates plus separate signing and encryption
 * keys, each with its own certificate chain.
 */
public class TLCP {

    private Certificate[] trustCerts;
    private Certificate[] signCertChain;
    private PrivateKey signKey;
    private Certificate[] encCertChain;
    private PrivateKey encKey;

    public static SSLContext mock() {
        return null;
    }

    public static SSLContext system() {
        return null;
    }

    /**
     * Each call starts a new builder, so settings never carry over between contexts.
     */
    public static TLCP custom() {
        return new TLCP();
    }

    /**
     * Every setter returns this, so calls can be chained before build.
     */
    public TLCP setTrustPEMCerts(String content) {
        return this;
    }

    public TLCP setTrustPEMCerts(File file) {
        return this;
    }

    public TLCP setTrustPEMCerts(InputStream file) {
        return this;
    }

    public TLCP setTrustDERCerts(byte[] content) {
        return this;
    }

    public TLCP setTrustDERCerts(File file) {
        return this;
    }

    public TLCP setTrustDERCerts(InputStream file) {
        return this;
    }

    public TLCP setTrustCerts(Certificate... trustCerts) {
        return this;
    }

    public TLCP setTrustCerts(List<Certificate> trustPEMCerts) {
        return this;
    }

    /**
     * Signing and encryption keys are set through separate methods and kept in separate fields.
     */
    public TLCP setSignPEMPrivateKey(String key, String certChain, char[] password) {
        return this;
    }

    public TLCP setSignPEMPrivateKey(File key, File certChain, char[] password) {
        return this;
    }

    public TLCP setSignPEMPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return this;
    }

    public TLCP setSignDERPrivateKey(byte[] key, byte[] certChain, char[] password) {
        return this;
    }

    public TLCP setSignDERPrivateKey(File key, File certChain, char[] password) {
        return this;
    }

    public TLCP setSignDERPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return this;
    }

    public TLCP setSignPrivateKey(PrivateKey key, List<Certificate> certChain, char[] password) {
        return this;
    }

    public TLCP setEncPEMPrivateKey(String key, String certChain, char[] password) {
        return this;
    }

    public TLCP setEncPEMPrivateKey(File key, File certChain, char[] password) {
        return this;
    }

    public TLCP setEncPEMPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return this;
    }

    public TLCP setEncDERPrivateKey(byte[] key, byte[] certChain, char[] password) {
        return this;
    }

    public TLCP setEncDERPrivateKey(File key, File certChain, char[] password) {
        return this;
    }

    public TLCP setEncDERPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return this;
    }

    public TLCP setEncPrivateKey(PrivateKey key, List<Certificate> certChain, char[] password) {
        return this;
    }

    public SSLContext build() {
        return null;
    }
}
