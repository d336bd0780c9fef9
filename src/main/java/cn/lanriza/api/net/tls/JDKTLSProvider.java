/*
 * Builds SSLContexts from the JDK's default security providers. A protocol name is accepted only
 * if the running class file version supports it.
 */
package cn.lanriza.api.net.tls;

import cn.lanriza.api.net.ExceptionHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

public class JDKTLSProvider extends TLSProvider {
    @Override
    public boolean canSupport(String protocol) {
        // class file version: 50 = Java 6, 51 = Java 7, 52 = Java 8
        double version = Double.parseDouble(System.getProperty("java.class.version", "0.0"));
        if (version < 50) {
            return false;
        }else if (version < 51) {
            return protocol != null && Arrays.asList("TLS", "TLSv1.0", "TLSv1.1").contains(protocol);
        }else if (version < 52) {
            return protocol != null && Arrays.asList("TLS", "TLSv1.0", "TLSv1.1", "TLSv1.2").contains(protocol);
        }else {
            return protocol != null && Arrays.asList("TLS", "TLSv1.0", "TLSv1.1", "TLSv1.2", "TLSv1.3").contains(protocol);
        }
    }

    @Override
    public SSLContext provide(String protocol) throws IOException {
        try {
            SSLContext context = SSLContext.getInstance(protocol);
            // With null key and trust managers, the context uses the JDK defaults, and a new
            // SecureRandom seeds it.
            context.init(null, null, new SecureRandom());
            return context;
        } catch (GeneralSecurityException e) {
            throw ExceptionHelper.create(new IOException("Create TLS failed"), e);
        }
    }
}
