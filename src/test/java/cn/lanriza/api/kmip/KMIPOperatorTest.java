/*
 * Runs KMIPOperator against a socket server on a free loopback port. An acceptor thread hands each
 * connection to a daemon thread that reads TTLV requests, records them, and builds each reply from
 * whatever answer function the test has set. Tests set answer, and splitReply if needed, before
 * calling the client, then inspect the recorded requests to check what the client encoded. start
 * and stop give each test a fresh server and client.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.ResultReason;
import cn.lanriza.api.kmip.enumeration.ResultStatus;
import cn.lanriza.api.kmip.enumeration.RevocationReasonCode;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.DateTimeItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.message.ProtocolVersion;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.message.RequestPayloadLocate;
import cn.lanriza.api.kmip.message.RequestPayloadRevoke;
import cn.lanriza.api.kmip.message.ResponseBatchItem;
import cn.lanriza.api.kmip.message.ResponseHead;
import cn.lanriza.api.kmip.message.ResponseMessage;
import cn.lanriza.api.kmip.message.ResponsePayloadGet;
import cn.lanriza.api.kmip.object.KeyBlock;
import cn.lanriza.api.kmip.object.KeyValue;
import cn.lanriza.api.kmip.object.RevocationReason;
import cn.lanriza.api.kmip.object.managed.SymmetricKey;
import cn.lanriza.api.kmip.object.material.ByteStringKeyMaterial;
import cn.lanriza.api.kms.UnionKMSClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * KMIPOperator against a peer on 127.0.0.1 that reads each TTLV
 * Request_Message and answers a Response_Message with one batch item per request item.
 */
@Timeout(20)
class KMIPOperatorTest {
    /**
     * A copy-on-write list lets peer threads add requests while the test thread reads them without
     * locking.
     */
    private final List<StructureItem> requests = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read by peer threads, so it is volatile. It must be set
     * before the client sends anything.
     */
    private volatile BiFunction<Operation, Item, ResponseBatchItem> answer;
    /**
     * When true, each reply goes out in two writes 200 ms apart, so the client has to assemble it
     * from separate reads.
     */
    private volatile boolean splitReply;
    private ServerSocket server;
    private UnionKMSClient client;

    @BeforeEach
    void start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            // Closing the server in stop makes accept throw, which ends this loop.
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread peer = new Thread(() -> serve(socket));
                    // Daemon threads keep a peer blocked in a read from holding the JVM open after
                    // the tests finish.
                    peer.setDaemon(true);
                    peer.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        client = UnionKMSClient.builder()
                .address("127.0.0.1:" + server.getLocalPort())
                .credential("user", "secret")
                .readTimeout(Duration.ofSeconds(5))
                .build();
    }

    @AfterEach
    void stop() throws IOException {
        client.close();
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // One connection carries many requests. The loop ends when the client closes, because
            // readFully then throws.
            while (true) {
                byte[] header = new byte[8];
                // Every TTLV item starts with 8 bytes: a 3-byte tag, a 1-byte type and a 4-byte
                // big-endian length. Bytes 4 to 7 give the body size read next.
                in.readFully(header);
                byte[] body = new byte[ByteBuffer.wrap(header, 4, 4).getInt()];
                in.readFully(body);
                // Only the body is handed over, and the Request_Message tag is supplied
                // explicitly.
                StructureItem request = new StructureItem(Tag.Request_Message, body);
                requests.add(request);
                // getAll returns the Batch_Item structures in order. The reply answers each one in
                // that same order, one response item per request item.
                List<StructureItem> items = request.getAll(Tag.Batch_Item, StructureItem.class);
                ResponseHead head = new ResponseHead();
                head.add(new ProtocolVersion().setMajor(1).setMinor(4));
                head.add(DateTimeItem.create(Tag.Time_Stamp, Instant.now()));
                // Batch_Count equals the number of request items, since each one gets exactly one
                // answer.
                head.add(IntegerItem.create(Tag.Batch_Count, items.size()));
                ResponseMessage response = new ResponseMessage().set(head);
                for (StructureItem item : items) {
                    // The cast is needed because asEnumeration's result is not typed as Operation
                    // here. answer receives the operation together with the request payload.
                    Operation operation = (Operation) item.get(Tag.Operation).asEnumeration();
                    response.addBatchItem(answer.apply(operation, item.get(Tag.Request_Payload)));
                }
                // encode produces the whole message, including its own 8-byte header.
                byte[] reply = response.encode();
                OutputStream out = s.getOutputStream();
                // With splitReply on, the first 16 bytes go out alone: the 8-byte header plus the
                // start of the body. The client must keep reading after the header to get the
                // rest.
                int first = splitReply ? 16 : reply.length;
                out.write(reply, 0, first);
                out.flush();
                if (first < reply.length) {
                    // The 200 ms gap makes the remainder arrive in a separate read on the client
                    // side.
                    Thread.sleep(200);
                    out.write(reply, first, reply.length - first);
                }
            }
        } catch (IOException | InterruptedException e) {
            // client closed the connection
        }
    }

    /**
     * Builds a successful answer: the operation echoed, Result_Status set to Success, and the
     * given fields wrapped in a Response_Payload.
     */
    private static ResponseBatchItem success(Operation operation, Item... fields) {
        ResponseBatchItem item = new ResponseBatchItem();
        item.add(EnumerationItem.create(Tag.Operation, operation));
        item.add(EnumerationItem.create(Tag.Result_Status, ResultStatus.Success));
        item.add(StructureItem.create(Tag.Response_Payload).addAll(fields));
        return item;
    }

    @Test
    void successPayloadComesBackTypedAndFailureRaises() {
        byte[] key = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        answer = (operation, payload) -> {
            // Any identifier other than key-1 gets an Operation_Failed answer with Item_Not_Found
            // and a message naming the identifier.
            String uid = payload.get(Tag.Unique_Identifier).asTextString();
            if (!"key-1".equals(uid)) {
                ResponseBatchItem item = new ResponseBatchItem();
                item.add(EnumerationItem.create(Tag.Operation, operation));
                item.add(EnumerationItem.create(Tag.Result_Status, ResultStatus.Operation_Failed));
                item.add(EnumerationItem.create(Tag.Result_Reason, ResultReason.Item_Not_Found));
                item.add(TextStringItem.create(Tag.Result_Message, "no key " + uid));
                return item;
            }
            // key-1 is answered with a symmetric key in Raw format that holds the 16 test bytes.
            return success(operation,
                    EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key),
                    TextStringItem.create(Tag.Unique_Identifier, uid),
                    new SymmetricKey().set(new KeyBlock().set(KeyFormatType.Raw)
                            .setKeyValue(new KeyValue().setKeyMaterial(key))));
        };
        KMIPOperator operator = client.createKMIPOperator();

        ResponsePayloadGet got = operator.get(new RequestPayloadGet().setUniqueIdentifier("key-1"));
        assertEquals("key-1", got.getUniqueIdentifier());
        // The typed payload must expose the key material as byte-string material that equals the
        // bytes the peer sent.
        ByteStringKeyMaterial material = (ByteStringKeyMaterial) got.getSymmetricKey().getKeyBlock().getKeyValue().getKeyMaterial();
        assertArrayEquals(key, material.asByteString());

        // The recorded request shows what the client encoded: protocol minor version 4, the
        // username from the builder's credential, and Get as the operation.
        Item head = requests.get(0).get(Tag.Request_Header);
        assertEquals(4, head.get(Tag.Protocol_Version).get(Tag.Protocol_Version_Minor).asInteger());
        assertEquals("user", head.get(Tag.Authentication).get(Tag.Credential).get(Tag.Credential_Value).get(Tag.Username).asTextString());
        assertSame(Operation.Get, requests.get(0).get(Tag.Batch_Item).get(Tag.Operation).asEnumeration());

        // A failed batch item becomes a KMIPException whose message is exactly the peer's
        // Result_Message.
        KMIPException e = assertThrows(KMIPException.class,
                () -> operator.get(new RequestPayloadGet().setUniqueIdentifier("key-2")));
        assertEquals("no key key-2", e.getMessage());
    }

    @Test
    void replyInPartsIsReadWithNoReadTimeout() throws IOException {
        splitReply = true;
        answer = (operation, payload) -> success(operation, TextStringItem.create(Tag.Unique_Identifier, "key-1"));
        // This separate client uses a zero read timeout, which stands for no timeout. It must
        // still assemble the reply that arrives in two parts.
        try (UnionKMSClient patient = UnionKMSClient.builder().address("127.0.0.1:" + server.getLocalPort())
                .credential("user", "secret").readTimeout(Duration.ZERO).build()) {
            assertEquals("key-1", patient.createKMIPOperator().get(new RequestPayloadGet().setUniqueIdentifier("key-1")).getUniqueIdentifier());
        }
    }

    @Test
    void revokeSendsItsDateAsCompromiseOccurrenceDate() {
        answer = (operation, payload) -> success(operation, TextStringItem.create(Tag.Unique_Identifier, "key-1"));
        // The millisecond value is a whole number of seconds. That matters because the encoded
        // date-time holds seconds, so the round trip compares equal as Instants.
        Date date = new Date(1700000000000L);
        client.createKMIPOperator().revoke(new RequestPayloadRevoke().setUniqueIdentifier("key-1")
                .set(new RevocationReason().setRevocationReasonCode(RevocationReasonCode.Key_Compromise)).set(date));
        Item payload = requests.get(0).get(Tag.Batch_Item).get(Tag.Request_Payload);
        assertEquals(date.toInstant(), payload.get(Tag.Compromise_Occurrence_Date).asDateTime());
    }

    @Test
    void locateGivesEveryIdentifierFound() {
        // Located_Items is 2 and two Unique_Identifier fields follow. getUniqueIdentifiers must
        // return both, in order.
        answer = (operation, payload) -> success(operation, IntegerItem.create(Tag.Located_Items, 2),
                TextStringItem.create(Tag.Unique_Identifier, "key-1"), TextStringItem.create(Tag.Unique_Identifier, "key-2"));
        assertEquals(Arrays.asList("key-1", "key-2"),
                client.createKMIPOperator().locate(new RequestPayloadLocate().addAttribute(ObjectType.Symmetric_Key)).getUniqueIdentifiers());
    }
}
