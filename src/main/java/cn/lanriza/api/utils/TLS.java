package cn.lanriza.api.utils;

import java.io.File;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Builder for an SSLContext holding trust certificates and one private key with its certificate
 * chain.
 */
public class TLS {

    private Certificate[] trustCerts;
    private Certificate[] certChain;
    private PrivateKey key;

    public static SSLContext mock() {
        return null;
    }

    public static SSLContext system() {
        return null;
    }

    /**
     * Each call returns a fresh builder, so settings never carry over.
     */
    public static TLS custom() {
        return new TLS();
    }

    /**
     * Setters return this, so calls can be chained before build.
     */
    public TLS setTrustPEMCerts(String content) {
        return this;
    }

    public TLS setTrustPEMCerts(File file) {
        return this;
    }

    public TLS setTrustPEMCerts(InputStream file) {
        return this;
    }

    public TLS setTrustDERCerts(byte[] content) {
        return this;
    }

    public TLS setTrustDERCerts(File file) {
        return this;
    }

    public TLS setTrustDERCerts(InputStream file) {
        return this;
    }

    public TLS setTrustCerts(Certificate... trustCerts) {
        return this;
    }

    public TLS setTrustCerts(List<Certificate> trustPEMCerts) {
        return this;
    }

    public TLS setPEMPrivateKey(String key, String certChain, char[] password) {
        return this;
    }

    public TLS setPEMPrivateKey(File key, File certChain, char[] password) {
        return this;
    }

    public TLS setPEMPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return this;
    }

    public TLS setDERPrivateKey(byte[] key, byte[] certChain, char[] password) {
        return this;
    }

    public TLS setDERPrivateKey(File key, File certChain, char[] password) {
        return this;
    }

    public TLS setDERPrivateKey(InputStream key, InputStream certChain, char[] password) {
        return this;
    }

    public TLS setPrivateKey(PrivateKey key, List<Certificate> certChain, char[] password) {
        return this;
    }

    public SSLContext build() {
        return null;
    }
}
