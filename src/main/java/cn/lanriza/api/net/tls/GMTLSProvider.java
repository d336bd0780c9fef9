/*
 * Builds SSLContexts for the GMSSL and TLCP protocol names from two providers loaded by
 * reflection: one supplies the SSLContext and the other the SecureRandom. Any loading failure or
 * security error is rethrown as an IOException that wraps the cause.
 */
package cn.lanriza.api.net.tls;

import cn.lanriza.api.net.ExceptionHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

public class GMTLSProvider extends TLSProvider {
    @Override
    public boolean canSupport(String protocol) {
        return protocol != null && Arrays.asList("GMSSL", "TLCP").contains(protocol);
    }

    @Override
    public SSLContext provide(String protocol) throws IOException {
        try {
            String providerClassName = "cn.lanriza.security.tls.jsse.provider.UnionJsseProvider";
            String cryptoProviderClassName = "cn.lanriza.security.tls.jsse.provider.UnionCryptoProvider";

            SSLContext context;
            SecureRandom random;
            try {
                Class<?> providerClass = Class.forName(providerClassName);
                Provider provider = (Provider) providerClass.newInstance();

                Class<?> cryptoProviderClass = Class.forName(cryptoProviderClassName);
                Provider cryptoProvider = (Provider) cryptoProviderClass.newInstance();

                // The context is always requested as GMSSL. The protocol argument only matters
                // through canSupport, so a TLCP request also yields a GMSSL context.
                context = SSLContext.getInstance("GMSSL", provider);
                random = SecureRandom.getInstance("URNG", cryptoProvider);
            } catch (Throwable e) {
                IOException exception = new IOException("Can not load class " + providerClassName +
                        ", Please confirm whether the dependency security-tls exists");
                throw ExceptionHelper.create(exception, e);
            }
            context.init(null, null, random);
            return context;
        } catch (GeneralSecurityException e) {
            throw ExceptionHelper.create(new IOException("Create GM-TLS failed"), e);
        }
    }
}
