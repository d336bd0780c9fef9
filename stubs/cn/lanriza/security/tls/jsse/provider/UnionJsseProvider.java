/*
 * Stand-in for the maker's GM TLS provider cn.lanriza.security.tls.jsse.provider.UnionJsseProvider
 * (dependency "security-tls"), which net/tls/GMTLSProvider and utils/TLCP load by name for SSLContext
 * "GMSSL". This is NO TLCP (GB/T 38636) implementation: its sockets speak ordinary TLS through the
 * JDK and merely accept the GM cipher suite names (those holding "SM4"), using the JDK's suites
 * instead. Tests only.
 */
package cn.lanriza.security.tls.jsse.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Provides SSLContext "GMSSL" as a wrapper over a JDK "TLS" context, with keys, trust and random
 * passed straight through. Only client sockets are wrapped: the socket factory puts each JDK
 * socket inside a GMSocket, which filters suite names and forwards every other call to that
 * socket.
 */
public class UnionJsseProvider extends Provider {

    public UnionJsseProvider() {
        super("UnionJsse", 1.0, "Stand-in: SSLContext GMSSL over JDK TLS (no TLCP)");
        putService(new Service(this, "SSLContext", "GMSSL", GMSSLContext.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                return new GMSSLContext();
            }
        });
    }

    static class GMSSLContext extends SSLContextSpi {
        private final SSLContext tls;

        GMSSLContext() throws NoSuchAlgorithmException {
            tls = SSLContext.getInstance("TLS");
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            tls.init(km, tm, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return new GMSocketFactory(tls.getSocketFactory());
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            // Server sockets and engines come straight from JDK TLS without the GMSocket wrapper,
            // so an SM4 suite name set on them is rejected, as the JDK rejects any suite it does
            // not support.
            return tls.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return tls.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return tls.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return tls.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return tls.getClientSessionContext();
        }
    }

    static class GMSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory tls;

        GMSocketFactory(SSLSocketFactory tls) {
            this.tls = tls;
        }

        @Override
        public Socket createSocket() throws IOException {
            return new GMSocket((SSLSocket) tls.createSocket());
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return new GMSocket((SSLSocket) tls.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return new GMSocket((SSLSocket) tls.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return new GMSocket((SSLSocket) tls.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return new GMSocket((SSLSocket) tls.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return new GMSocket((SSLSocket) tls.createSocket(address, port, localAddress, localPort));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return tls.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return tls.getSupportedCipherSuites();
        }
    }

    /**
     * A JDK TLS socket that takes GM cipher suite names: they are dropped, and when no other name is
     * left the JDK's enabled suites stay as they are.
     */
    static class GMSocket extends SSLSocket {
        private final SSLSocket tls;

        GMSocket(SSLSocket tls) {
            this.tls = tls;
        }

        @Override
        public void setEnabledCipherSuites(String[] suites) {
            // The JDK's SSLSocket throws IllegalArgumentException for a suite it does not support
            // or for a null array. This stub does not throw for an SM4 name: it skips it. A null
            // array gives a NullPointerException from the loop here.
            List<String> others = new ArrayList<String>();
            for (String suite : suites) {
                if (!suite.contains("SM4")) {
                    others.add(suite);
                }
            }
            if (!others.isEmpty()) {
                tls.setEnabledCipherSuites(others.toArray(new String[0]));
            }
        }

        @Override public String[] getSupportedCipherSuites() { return tls.getSupportedCipherSuites(); }
        @Override public String[] getEnabledCipherSuites() { return tls.getEnabledCipherSuites(); }
        @Override public String[] getSupportedProtocols() { return tls.getSupportedProtocols(); }
        @Override public String[] getEnabledProtocols() { return tls.getEnabledProtocols(); }
        @Override public void setEnabledProtocols(String[] protocols) { tls.setEnabledProtocols(protocols); }
        @Override public SSLSession getSession() { return tls.getSession(); }
        @Override public void addHandshakeCompletedListener(HandshakeCompletedListener l) { tls.addHandshakeCompletedListener(l); }
        @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener l) { tls.removeHandshakeCompletedListener(l); }
        @Override public void startHandshake() throws IOException { tls.startHandshake(); }
        @Override public void setUseClientMode(boolean mode) { tls.setUseClientMode(mode); }
        @Override public boolean getUseClientMode() { return tls.getUseClientMode(); }
        @Override public void setNeedClientAuth(boolean need) { tls.setNeedClientAuth(need); }
        @Override public boolean getNeedClientAuth() { return tls.getNeedClientAuth(); }
        @Override public void setWantClientAuth(boolean want) { tls.setWantClientAuth(want); }
        @Override public boolean getWantClientAuth() { return tls.getWantClientAuth(); }
        @Override public void setEnableSessionCreation(boolean flag) { tls.setEnableSessionCreation(flag); }
        @Override public boolean getEnableSessionCreation() { return tls.getEnableSessionCreation(); }
        @Override public SSLParameters getSSLParameters() { return tls.getSSLParameters(); }
        @Override public void setSSLParameters(SSLParameters params) { tls.setSSLParameters(params); }

        // The Socket members the SDK calls, all on the wrapped socket.
        @Override public void connect(SocketAddress endpoint, int timeout) throws IOException { tls.connect(endpoint, timeout); }
        @Override public InputStream getInputStream() throws IOException { return tls.getInputStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return tls.getOutputStream(); }
        @Override public void close() throws IOException { tls.close(); }
        @Override public boolean isConnected() { return tls.isConnected(); }
        @Override public boolean isClosed() { return tls.isClosed(); }
        @Override public InetAddress getInetAddress() { return tls.getInetAddress(); }
        @Override public int getPort() { return tls.getPort(); }
        @Override public InetAddress getLocalAddress() { return tls.getLocalAddress(); }
        @Override public int getLocalPort() { return tls.getLocalPort(); }
        @Override public void setSoTimeout(int timeout) throws SocketException { tls.setSoTimeout(timeout); }
        @Override public int getSoTimeout() throws SocketException { return tls.getSoTimeout(); }
        @Override public void setReuseAddress(boolean on) throws SocketException { tls.setReuseAddress(on); }
        @Override public void setSoLinger(boolean on, int linger) throws SocketException { tls.setSoLinger(on, linger); }
        @Override public void setTcpNoDelay(boolean on) throws SocketException { tls.setTcpNoDelay(on); }
        @Override public String toString() { return tls.toString(); }
    }
}
