/*
 * Builds SSLContexts for standard TLS versions through the Bouncy Castle JSSE provider, which is
 * loaded by reflection so the library is needed only at run time. canSupport accepts just the five
 * listed protocol names, and provide turns every failure into an IOException.
 */
package cn.lanriza.api.net.tls;

import cn.lanriza.api.net.ExceptionHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public class BCTLSProvider extends TLSProvider {
    @Override
    public boolean canSupport(String protocol) {
        return protocol != null && Arrays.asList("TLS", "TLSv1.0", "TLSv1.1", "TLSv1.2", "TLSv1.3").contains(protocol);
    }

    @Override
    public SSLContext provide(String protocol) throws IOException {
        // Silences the org.bouncycastle logger on each call, before the provider is loaded.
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

                throw ExceptionHelper.create(new IOException(error), e);
            }
            // With null key and trust managers, the context uses the provider's defaults.
            context.init(null, null, random);
            return context;
        } catch (GeneralSecurityException e) {
            throw ExceptionHelper.create(new IOException("Create TLS failed"), e);
        }
    }
}
