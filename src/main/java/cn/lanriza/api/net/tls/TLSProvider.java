package cn.lanriza.api.net.tls;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Represents Transport Layer Security (TLS), Secure Sockets Layer (SSL), Chinese National Cryptography Standard for Open Networking (GMSSL), Chinese National Cryptography Transport Layer Cryptography Protocol (TLCP).
 */
public abstract class TLSProvider {

    public static final List<TLSProvider> PROVIDERS = Instance.PROVIDERS;

    /**
     * Tests if the given protocol can be supported
     *
     * @param protocol transport layer protocol
     * @return true if the given protocol can be supported or false
     */
    public abstract boolean canSupport(String protocol);

    /**
     * Creates a {@link SSLContext} related by the protocol.
     *
     * @param protocol Transport layer protocol
     * @return a new {@link SSLContext} instance related by the protocol
     * @throws IOException If create {@link SSLContext} instance failed
     */
    public abstract SSLContext provide(String protocol) throws IOException;

    static class Instance {
        static List<TLSProvider> PROVIDERS = new LinkedList<TLSProvider>();
        static {
            PROVIDERS.add(new BCTLSProvider());
            PROVIDERS.add(new GMTLSProvider());
            PROVIDERS.add(new JDKTLSProvider());
        }
    }
}
