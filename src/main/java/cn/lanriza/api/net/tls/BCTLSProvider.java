package cn.lanriza.api.net.tls;

import cn.lanriza.api.net.ExceptionHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class BCTLSProvider extends TLSProvider {
    @Override
    public boolean canSupport(String protocol) {
        return protocol != null && Arrays.asList("TLS", "TLSv1.0", "TLSv1.1", "TLSv1.2", "TLSv1.3").contains(protocol);
    }

    @Override
    public SSLContext provide(String protocol) throws IOException {
        Logger.getLogger("org.bouncycastle").setLevel(Level.OFF);
        try {
            SecureRandom random = new SecureRandom();
            String providerClassName = "org.bouncycastle.jsse.provider.BouncyCastleJsseProvider";

            SSLContext context;
            try {
                Class<?> providerClass = Class.forName(providerClassName);
                Provider provider = (Provider) providerClass.newInstance();
                context = SSLContext.getInstance(protocol, provider);
            } catch (Throwable e) {
                String error = "Can not load org.bouncycastle.jsse.provider.BouncyCastleJsseProvider.";
                String version = System.getProperty("java.version");
                error += " With JDK version: " + version;

                IOException exception = new IOException(error);
                throw ExceptionHelper.create(exception, e);
            }
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, random);
            return context;
        } catch (GeneralSecurityException e) {
            IOException exception = new IOException("Create TLS failed");
            throw ExceptionHelper.create(exception, e);
        }
    }
}
