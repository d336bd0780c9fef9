/*
 * Generates a fresh EC key pair and a self-signed certificate valid for one year, writes it to a
 * PEM temp file, and loads it into an in-memory PKCS12 store that backs the TLS listener. Each
 * listener gets a daemon accept thread, which starts a daemon thread per connection. These threads
 * share the connections set, so close() can shut any socket still open. Client certificates are
 * not requested. An engine or framing failure drops the connection without sending a reply.
 */
package cn.lanriza.api.stubs;

import cn.lanriza.api.kmip.KMIPOperator;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.message.RequestPayloadActive;
import cn.lanriza.api.kmip.message.RequestPayloadCreate;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.net.Client;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for a KMIP key-management server reached over a socket (the peer of
 * {@code kmip.KMIPOperator}, {@code kms.UnionKMSClient} and the {@code kms} services): listens on
 * 127.0.0.1 with plain TCP and with TLS (a self-signed certificate naming 127.0.0.1 and localhost),
 * each on a free port, and hands each raw TTLV {@code Request_Message} (8-byte TTL header, no other
 * framing) to a {@link KMIPEngine}. Connections stay open for further requests.
 * <p>
 * From the command line: {@code KMIPStandIn [username [password]]} prints the TCP port, the TLS port
 * and the CA file (the certificate in PEM), creates one active SM4 key and prints its ID, then stays up.
 */
public class KMIPStandIn implements Closeable {
    private final KMIPEngine engine;
    private final ServerSocket tcp;
    private final ServerSocket tls;
    private final X509Certificate certificate;
    private final Path caFile;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    public KMIPStandIn(String username, String password) throws IOException, GeneralSecurityException, OperatorCreationException {
        this(new KMIPEngine(username, password));
    }

    public KMIPStandIn(KMIPEngine engine) throws IOException, GeneralSecurityException, OperatorCreationException {
        this.engine = engine;
        KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Name name = new X500Name("CN=KMIP stand-in");
        Date now = new Date();
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60_000L), new Date(now.getTime() + 86_400_000L * 365),
                name, pair.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                        new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}))
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
        caFile = Files.createTempFile("kmip-stand-in-ca", ".pem");
        caFile.toFile().deleteOnExit();
        try (Writer writer = Files.newBufferedWriter(caFile, StandardCharsets.US_ASCII); PemWriter pem = new PemWriter(writer)) {
            pem.writeObject(new PemObject("CERTIFICATE", certificate.getEncoded()));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", pair.getPrivate(), new char[0], new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, loopback);
        tls = context.getServerSocketFactory().createServerSocket(0, 50, loopback);
        accept(tcp);
        accept(tls);
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int tlsPort() {
        return tls.getLocalPort();
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /**
     * The server certificate in PEM; it is its own CA.
     */
    public Path caFile() {
        return caFile;
    }

    public KMIPEngine engine() {
        return engine;
    }

    private void accept(ServerSocket server) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    connections.add(socket);
                    Thread connection = new Thread(() -> serve(socket), "kmip-stand-in-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "kmip-stand-in-accept");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                try {
                    in.readFully(header);
                } catch (EOFException end) {
                    return;
                }
                byte[] message = new byte[8 + ByteBuffer.wrap(header, 4, 4).getInt()];
                System.arraycopy(header, 0, message, 0, 8);
                in.readFully(message, 8, message.length - 8);
                out.write(engine.handle(message));
                out.flush();
            }
        } catch (IOException | RuntimeException dropped) {
            // the peer went away or sent a length that cannot be read
        } finally {
            connections.remove(socket);
        }
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        tls.close();
        for (Socket socket : connections) {
            socket.close();
        }
        Files.deleteIfExists(caFile);
    }

    public static void main(String[] args) throws Exception {
        String username = args.length > 0 ? args[0] : "user";
        String password = args.length > 1 ? args[1] : "password";
        KMIPStandIn server = new KMIPStandIn(username, password);
        System.out.println("KMIP stand-in, credential " + username + " / " + password);
        System.out.println("TCP     127.0.0.1:" + server.tcpPort());
        System.out.println("TLS     tls://127.0.0.1:" + server.tlsPort());
        System.out.println("CA file " + server.caFile());
        System.out.println("SM4 key " + activeSm4Key(server, username, password) + " (active)");
        // Joining the current thread never returns, so main keeps the process alive; the listener
        // threads are daemons and would not keep it up on their own.
        Thread.currentThread().join();
    }

    /**
     * Creates and activates an SM4 key over the TCP port, for a client run by hand; returns its ID.
     */
    private static String activeSm4Key(KMIPStandIn server, String username, String password) {
        KMIPOperator operator = new KMIPOperator(Client.newBuilder().addresses("127.0.0.1:" + server.tcpPort()).build(), username, password);
        String id = operator.create(new RequestPayloadCreate().set(ObjectType.Symmetric_Key)
                .set(new TemplateAttributes().set(CryptographicAlgorithm.SM4_GM).setCryptographicLength(128))).getUniqueIdentifier();
        operator.activate(new RequestPayloadActive().setUniqueIdentifier(id));
        return id;
    }
}
