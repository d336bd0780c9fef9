/*
 * Stand-in for the maker's provider cn.lanriza.security.tls.jsse.provider.UnionCryptoProvider
 * (dependency "security-tls"), which net/tls/GMTLSProvider loads by name for SecureRandom "URNG".
 * No TLCP implementation and no GM random generator: "URNG" is the JDK's SecureRandom. Tests only.
 */
package cn.lanriza.security.tls.jsse.provider;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class UnionCryptoProvider extends Provider {

    public UnionCryptoProvider() {
        super("UnionCrypto", 1.0, "Stand-in: SecureRandom URNG backed by the JDK's SecureRandom");
        putService(new Service(this, "SecureRandom", "URNG", URNG.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new URNG();
            }
        });
    }

    static class URNG extends SecureRandomSpi {
        private final SecureRandom random = new SecureRandom();

        @Override
        protected void engineSetSeed(byte[] seed) {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }
}
