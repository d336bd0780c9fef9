/*
 * Tests Client over real loopback sockets. Peer servers answer through a function from request
 * bytes to reply bytes, and raw ServerSockets are used where exact byte timing matters. The tests
 * cover reuse of one pooled connection, simple and JSON messages, TLV messages in both wire
 * versions with response codes, and SizedMessage framing, whose two-byte length header limits
 * content to 65535 bytes. Each test builds a Client on the peer's address, sends, checks the reply
 * and closes the client before try-with-resources closes the peer or socket.
 */
package cn.lanriza.api.net;

import cn.lanriza.api.net.message.JSONMessage;
import cn.lanriza.api.net.message.ResponseException;
import cn.lanriza.api.net.message.SimpleMessage;
import cn.lanriza.api.net.message.SizedMessage;
import cn.lanriza.api.net.message.TLVMessage;
import cn.lanriza.api.net.message.TLVResolver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(20)
class ClientTcpTest {
    /**
     * TLV field values are written and read as GBK on both sides, which the Chinese name below
     * depends on.
     */
    private static final Charset GBK = Charset.forName("GBK");

    @Test
    void simpleAndJsonMessagesOverPooledTcp() throws Exception {
        try (Peer raw = new Peer(null, true, request -> ("pong:" + new String(request)).getBytes());
             Peer json = new Peer(request -> {
                 JsonObject object = JsonParser.parseString(new String(request, "UTF-8")).getAsJsonObject();
                 object.getAsJsonObject("body").addProperty("echo", object.getAsJsonObject("head").get("op").getAsString());
                 return object.toString().getBytes("UTF-8");
             })) {
            Client simpleClient = Client.newBuilder().addresses(raw.address()).build();
            SimpleMessage simple = simpleClient.send(new SimpleMessage().content("ping".getBytes()));
            assertArrayEquals("pong:ping".getBytes(), simple.content());
            simpleClient.close();

            Client client = Client.newBuilder().addresses(json.address()).build();
            for (int i = 0; i < 3; i++) {
                JSONMessage reply = client.send(new JSONMessage().head("op", "add" + i).body("n", i));
                assertEquals("add" + i, reply.object().getAsJsonObject("body").get("echo").getAsString());
                assertEquals(i, reply.object().getAsJsonObject("body").get("n").getAsInt());
            }
            // Three requests through one client must open only a single connection on the peer.
            assertEquals(1, json.connections.get(), "the pooled connection is reused");
            client.close();
        }
    }

    @Test
    void tlvV001AndV002WithResponseCodes() throws Exception {
        try (Peer peer = new Peer(request -> {
            Map<String, Map<String, byte[]>> message = TLVResolver.resolver(request);
            // The first four bytes of a request carry its version tag, and the reply is encoded in
            // the same version.
            TLVResolver version = new String(request, 0, 4).equals("V002") ? TLVResolver.TLV002 : TLVResolver.TLV001;
            // A body name of "bad" gives error code E00001; any other name gives success code
            // 000000.
            boolean fail = "bad".equals(new String(message.get("body").get("name"), GBK));
            message.get("head").put("responseCode", (fail ? "E00001" : "000000").getBytes(GBK));
            message.get("head").put("responseRemark", (fail ? "rejected" : "ok").getBytes(GBK));
            message.get("body").put("greeting", ("hello " + new String(message.get("body").get("name"), GBK)).getBytes(GBK));
            return version.encode(message);
        })) {
            Client client = Client.newBuilder().addresses(peer.address()).build();
            TLVMessage v1 = new TLVMessage("S001", "app", "sys").body("name", "张三").response(client);
            assertEquals("hello 张三", v1.getBodyAsString("greeting"));
            assertEquals("S001", v1.getHeadAsString("serviceCode"));
            // The client fills in clientIPAddr and the peer echoes the head back, so the loopback
            // address shows up here.
            assertEquals("127.0.0.1", v1.getHeadAsString("clientIPAddr"));

            // Switching the resolver sends V002 framing to the same peer.
            TLVMessage v2 = new TLVMessage("S002", "app", "sys").resolver(TLVResolver.TLV002).body("name", "li").response(client);
            assertEquals("hello li", v2.getBodyAsString("greeting"));
            assertTrue(v2.isSuccessful());

            TLVMessage failed = new TLVMessage("S003", "app", "sys").body("name", "bad");
            // response throws with the code and the remark joined by a colon;
            // responseWithoutException returns the failed message instead.
            ResponseException e = assertThrows(ResponseException.class, () -> failed.response(client));
            assertTrue(e.getMessage().contains("E00001:rejected"), e.getMessage());
            assertFalse(new TLVMessage("S003", "app", "sys").body("name", "bad").responseWithoutException(client).isSuccessful());
            client.close();
        }
    }

    @Test
    void tlvEncodeLeavesTheMapAndCountsOnlyWhatItWrites() throws Exception {
        // A head with one null field and no body: the encoded message must decode to the same head.
        Map<String, byte[]> head = new HashMap<>();
        head.put("serviceCode", "S001".getBytes(GBK));
        head.put("userInfo", null);
        Map<String, Map<String, byte[]>> message = new HashMap<>();
        message.put("head", head);
        // The encoded lengths must cover only the fields actually written, so the null userInfo
        // does not stop serviceCode from decoding. The absent body comes back as an empty map.
        Map<String, Map<String, byte[]>> decoded = TLVResolver.resolver(TLVResolver.TLV001.encode(message));
        assertEquals("S001", new String(decoded.get("head").get("serviceCode"), GBK));
        assertTrue(decoded.get("body").isEmpty());
        assertSame(head, message.get("head"), "the caller's map keeps its head");
    }

    @Test
    void framedReplyArrivingInPiecesIsReadWholeWithoutReadTimeout() throws Exception {
        // The header comes split, then the payload in two parts; a read timeout of 0 waits for all.
        try (ServerSocket server = replyInPieces(new byte[]{0}, new byte[]{4, 'a', 'b'}, new byte[]{'c', 'd'})) {
            Client client = Client.newBuilder().addresses("127.0.0.1:" + server.getLocalPort())
                    .properties(ConnectionProperties.of().readTimeout(0, TimeUnit.MILLISECONDS)).build();
            // The request only triggers the reply; the server reads it and discards its content.
            SizedMessage reply = client.send(new SizedMessage().content("x".getBytes()));
            assertEquals("abcd", new String(reply.content()));
            client.close();
        }
    }

    @Test
    void contentLongerThanTheTwoByteHeaderIsRefused() throws Exception {
        try (Peer peer = new Peer(request -> request)) {
            Client client = Client.newBuilder().addresses(peer.address()).build();
            // 70000 is more than 65535, the largest value two bytes can hold, so the send is
            // refused with an IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> client.send(new SizedMessage().content(new byte[70000])));
            client.close();
        }
    }

    @Test
    void readWithoutSendingSocketGivesTheContentOrTheTimeout() throws Exception {
        // Bytes 0 and 2 give a length of 2, so read takes "ok" straight from a stream, with no
        // Client involved.
        SizedMessage read = new SizedMessage().read(new ByteArrayInputStream(new byte[]{0, 2, 'o', 'k'}));
        assertEquals("ok", new String(read.content()));
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
             Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
            // The server never accepts or writes, so read waits 100 ms and the
            // SocketTimeoutException reaches the caller.
            socket.setSoTimeout(100);
            assertThrows(SocketTimeoutException.class, () -> new SizedMessage().read(socket.getInputStream()));
        }
    }

    @Test
    void shortSeparateTimeoutWithNoMinimumIdleTimeoutStillSends() throws Exception {
        try (Peer peer = new Peer(request -> request)) {
            // A one-second separate timeout together with a zero minimum idle timeout must still
            // let the send complete.
            Client client = Client.newBuilder().addresses(peer.address()).properties(ConnectionProperties.of()
                    .separateTimeout(1, TimeUnit.SECONDS).minIdleTimeout(0, TimeUnit.SECONDS)).build();
            SizedMessage reply = client.send(new SizedMessage().content("z".getBytes()));
            assertEquals("z", new String(reply.content()));
            client.close();
        }
    }

    /**
     * On each connection reads one framed request, then writes each piece alone after a pause, and
     * stays open until the client closes.
     */
    private static ServerSocket replyInPieces(byte[]... pieces) throws IOException {
        // Port 0 takes a free port on the loopback address.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // Closing the ServerSocket makes accept throw; the catch swallows the error, and
            // isClosed then ends the loop.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Reads the two-byte length, then reads and discards that many request bytes.
                    in.readFully(new byte[in.readUnsignedShort()]);
                    for (byte[] piece : pieces) {
                        // The pause before each piece makes each one likely to arrive as a
                        // separate read.
                        Thread.sleep(100);
                        socket.getOutputStream().write(piece);
                        socket.getOutputStream().flush();
                    }
                    // Blocks until the client closes its end, so the socket stays open while the
                    // client is still reading.
                    in.read();
                } catch (IOException | InterruptedException ignore) {
                    // the client or the server is gone
                }
            }
        });
        // As a daemon, the thread never keeps the JVM running.
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
