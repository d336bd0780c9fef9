/*
 * Stand-in for the UAS U02F data-encryption service over TCP: reads TLV V002 messages behind a
 * four-byte big-endian length, SM4-encrypts the body field data under the key named by certName
 * and answers head responseCode 000000 with the ciphertext in body field data (or another code
 * with responseRemark when it cannot). The client writes each chunk's answer at the chunk's input
 * offset into a result only 16 bytes longer than the input, so a full chunk must keep its length:
 * this service uses SM4/ECB over the chunk zero-padded up to the 16-byte block boundary.
 * keyMode's meaning is not known here and is not read. Runs on 127.0.0.1, a free port.
 */
package cn.lanriza.api.stubs;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class U02FServiceStub implements Closeable {
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private final ServerSocket server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Map<String, byte[]> keys = new LinkedHashMap<>();

    /** Starts with a random SM4 key under each name. */
    public U02FServiceStub(String... certNames) throws IOException {
        for (String name : certNames) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            keys.put(name, key);
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        threads.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    threads.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The SM4 key held under this name. */
    public byte[] key(String certName) {
        return keys.get(certName);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    return;
                }
                byte[] message = new byte[length];
                in.readFully(message);
                byte[] reply = answer(decode(message));
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped, or a message that is not V002: the connection is closed
        }
    }

    private byte[] answer(Map<String, Map<String, byte[]>> request) throws IOException {
        Map<String, byte[]> head = new LinkedHashMap<>();
        Map<String, byte[]> body = new LinkedHashMap<>();
        head.put("serviceCode", request.get("head").get("serviceCode"));
        try {
            byte[] key = keys.get(new String(request.get("body").get("certName"), "GBK"));
            if (key == null) {
                throw new IllegalArgumentException("no key under this certName");
            }
            byte[] data = request.get("body").get("data");
            Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", BC);
            sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
            body.put("data", sm4.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16)));
            head.put("responseCode", "000000".getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            head.put("responseCode", "000001".getBytes(StandardCharsets.US_ASCII));
            head.put("responseRemark", String.valueOf(e.getMessage()).getBytes("GBK"));
        }
        Map<String, Map<String, byte[]>> reply = new LinkedHashMap<>();
        reply.put("head", head);
        reply.put("body", body);
        return encode(reply);
    }

    /** V002: version, section count digit, per section a two-digit field count and a 2-byte-length name, then the fields. */
    private static Map<String, Map<String, byte[]>> decode(byte[] message) {
        ByteBuffer buffer = ByteBuffer.wrap(message);
        byte[] version = new byte[4];
        buffer.get(version);
        if (!"V002".equals(new String(version, StandardCharsets.US_ASCII))) {
            throw new IllegalArgumentException("not a V002 message");
        }
        int sections = buffer.get() - '0';
        Map<String, Map<String, byte[]>> values = new LinkedHashMap<>();
        Map<String, Integer> sizes = new LinkedHashMap<>();
        for (int i = 0; i < sections; i++) {
            int size = (buffer.get() - '0') * 10 + (buffer.get() - '0');
            String name = new String(bytes(buffer, buffer.getShort() & 0xFFFF), StandardCharsets.US_ASCII);
            sizes.put(name, size);
            values.put(name, new LinkedHashMap<>());
        }
        for (Map.Entry<String, Integer> section : sizes.entrySet()) {
            for (int i = 0; i < section.getValue(); i++) {
                String key = new String(bytes(buffer, buffer.getShort() & 0xFFFF), StandardCharsets.US_ASCII);
                values.get(section.getKey()).put(key, bytes(buffer, buffer.getInt()));
            }
        }
        return values;
    }

    private static byte[] encode(Map<String, Map<String, byte[]>> message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("V002" + message.size());
        for (Map.Entry<String, Map<String, byte[]>> section : message.entrySet()) {
            int size = section.getValue().size();
            out.write('0' + size / 10);
            out.write('0' + size % 10);
            out.writeShort(section.getKey().length());
            out.writeBytes(section.getKey());
        }
        for (Map<String, byte[]> fields : message.values()) {
            for (Map.Entry<String, byte[]> field : fields.entrySet()) {
                out.writeShort(field.getKey().length());
                out.writeBytes(field.getKey());
                out.writeInt(field.getValue().length);
                out.write(field.getValue());
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] bytes(ByteBuffer buffer, int length) {
        byte[] value = new byte[length];
        buffer.get(value);
        return value;
    }

    @Override
    public void close() throws IOException {
        server.close();
        threads.shutdownNow();
    }
}
