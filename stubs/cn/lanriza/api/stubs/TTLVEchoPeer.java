package cn.lanriza.api.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for a KMIP server at the framing level: on 127.0.0.1, for each TTLV Request_Message
 * (tag 0x420078, type Structure) it reads, it answers a Response_Message (tag 0x42007B) holding the
 * same children. Other messages close the connection.
 */
public final class TTLVEchoPeer implements AutoCloseable {
    private static final int REQUEST_MESSAGE = 0x42007801;
    private static final int RESPONSE_MESSAGE = 0x42007B01;

    private final ServerSocket server;

    private TTLVEchoPeer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "ttlv-echo-peer");
        thread.setDaemon(true);
        thread.start();
    }

    public static TTLVEchoPeer start() throws IOException {
        return new TTLVEchoPeer();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "ttlv-echo-conn");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (in.readInt() == REQUEST_MESSAGE) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                out.writeInt(RESPONSE_MESSAGE);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
        } catch (IOException ignored) {
            // connection closed by the client
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
