package cn.lanriza.api.net.tls;

import cn.lanriza.api.net.ExceptionHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class GMTLSProvider extends TLSProvider {
    @Override
    public boolean canSupport(String protocol) {
        return protocol != null && Arrays.asList("GMSSL", "TLCP").contains(protocol);
    }

    @Override
    public SSLContext provide(String protocol) throws IOException {
        try {
            String providerClassName = "cn.lanriza.security.tls.jsse.provider.UnionJsseProvider";
            String providerClassName2 = "cn.lanriza.security.tls.jsse.provider.UnionCryptoProvider";

            SSLContext context;
            SecureRandom random;
            try {
                Class<?> providerClass = Class.forName(providerClassName);
                Provider provider = (Provider) providerClass.newInstance();

                Class<?> providerClass2 = Class.forName(providerClassName2);
                Provider provider2 = (Provider) providerClass2.newInstance();

                context = SSLContext.getInstance("GMSSL", provider);
                random = SecureRandom.getInstance("URNG", provider2);
            } catch (Throwable e) {
                IOException exception = new IOException("Can not load class " + providerClassName +
                        ", Please confirm whether the dependency security-tls exists");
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
            throw ExceptionHelper.create(new IOException("Create GM-TLS failed"), e);
        }
    }
}
