/*
 * Tests the TTLV message layer over the net Client. One test sends hand-built Locate requests to a
 * KMIPStandIn and reads the result status for a good and a bad password. Another test uses a raw
 * ServerSocket peer that sends its reply in two writes, to check that the client joins the parts
 * when the read timeout is zero. reply builds and sends each request, and find picks the first
 * child item with a given tag.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.Operation;
import cn.lanriza.api.kms.core.enumeration.ResultReason;
import cn.lanriza.api.kms.core.enumeration.ResultStatus;
import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.objects.base.credential.Credential;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.stubs.KMIPStandIn;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TTLVMessageTest {

    @Test
    @Timeout(20)
    void carriesCredentialThroughClientAndReadsReply() throws Exception {
        // The server accepts only alice with password "secret".
        try (KMIPStandIn server = new KMIPStandIn("alice", "secret")) {
            // Allows a 2 s connect timeout and a 5 s read timeout.
            Client client = Client.newBuilder()
                    .addresses("127.0.0.1:" + server.tcpPort())
                    .properties(new ConnectionProperties().connectTimeout(2, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS))
                    .build();
            try {
                TTLVStructure item = reply(client, "secret");
                assertEquals(ResultStatus.Success, find(item, Tag.Result_Status).value());

                // The same client is reused. A bad password does not throw at this layer; it comes
                // back as a failed batch item that carries a reason.
                item = reply(client, "wrong");
                assertEquals(ResultStatus.Operation_Failed, find(item, Tag.Result_Status).value());
                assertEquals(ResultReason.Authentication_Not_Successful, find(item, Tag.Result_Reason).value());
            } finally {
                client.close();
            }
        }
    }

    @Test
    @Timeout(20)
    void readsReplyArrivingInTwoPartsWithNoReadTimeout() throws Exception {
        // The reply is a Response_Message holding only Batch_Count = 1: an 8-byte structure header
        // plus a 16-byte integer item (8 header bytes, 4 value bytes, 4 padding bytes), 24 bytes
        // in all.
        final byte[] reply = new TTLVStructure(Tag.Response_Message)
                .add(new TTLVInteger(Tag.Batch_Count, false, 1)).encodeToTTLV();
        // The server binds to an ephemeral loopback port with a backlog of 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                // serves each connection in turn, so a client's retries meet the same split reply
                while (!server.isClosed()) {
                    // Once the try-with-resources closes the server socket, accept throws, the
                    // exception is swallowed, and the loop ends on isClosed.
                    try (Socket socket = server.accept()) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        // Bytes 4 to 7 of the 8-byte TTLV header give the length of the value, so
                        // the whole request is consumed before the peer replies.
                        byte[] head = new byte[8];
                        in.readFully(head);
                        in.readFully(new byte[ByteBuffer.wrap(head, 4, 4).getInt()]);
                        OutputStream out = socket.getOutputStream();
                        // The first 12 bytes are the structure header plus half of the integer
                        // item's header, so the client cannot decode anything until the rest
                        // arrives.
                        out.write(reply, 0, 12);
                        out.flush();
                        // The pause lets the client's first read return only the partial reply.
                        Thread.sleep(200);
                        out.write(reply, 12, reply.length - 12);
                        out.flush();
                    } catch (Exception ignored) {
                        // the client's assertion reports the failure
                    }
                }
            });
            peer.start();
            Client client = Client.newBuilder().addresses("127.0.0.1:" + server.getLocalPort())
                    .properties(new ConnectionProperties().readTimeout(0, TimeUnit.SECONDS)).build();
            try {
                // The request is an empty Request_Message; the peer never inspects it.
                TTLVMessage message = client.send(new TTLVMessage(new TTLVStructure(Tag.Request_Message)));
                // Batch_Count can only be read if both parts were joined into one message.
                assertEquals(1, find(message.getObject(), Tag.Batch_Count).value());
            } finally {
                client.close();
            }
        }
    }

    /**
     * Sends one Locate under the credential and returns the reply's batch item.
     */
    private static TTLVStructure reply(Client client, String password) throws Exception {
        // Builds a protocol 1.4 header with batch count 1 and the credential encoded by
        // TTLVObjectMapper, followed by one Locate item with an empty payload.
        TTLVStructure request = new TTLVStructure(Tag.Request_Message)
                .add(new TTLVStructure(Tag.Request_Header)
                        .add(new TTLVStructure(Tag.Protocol_Version)
                                .add(new TTLVInteger(Tag.Protocol_Version_Major, false, 1))
                                .add(new TTLVInteger(Tag.Protocol_Version_Minor, false, 4)))
                        .add(new TTLVStructure(Tag.Authentication)
                                .add(TTLVObjectMapper.encode(Credential.usernameAndPassword("alice", password))))
                        .add(new TTLVInteger(Tag.Batch_Count, false, 1)))
                .add(new TTLVStructure(Tag.Batch_Item)
                        .add(new TTLVEnumeration(Tag.Operation, false, Operation.Locate))
                        .add(new TTLVStructure(Tag.Request_Payload)));
        TTLVMessage reply = client.send(new TTLVMessage(request));
        TTLVObject response = reply.getObject();
        // Fails early if the server answered with anything other than a response message.
        assertEquals(Tag.Response_Message, response.tag());
        return (TTLVStructure) find(response, Tag.Batch_Item);
    }

    private static TTLVObject find(TTLVObject structure, Tag tag) {
        // The argument must be a TTLVStructure; only the first match counts, and a missing tag
        // fails the test with an AssertionError naming the tag.
        return ((TTLVStructure) structure).value().stream().filter(o -> o.tag() == tag).findFirst()
                .orElseThrow(() -> new AssertionError(tag + " missing"));
    }
}
