package cn.lanriza.api.net;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

/**
 * Test peer on 127.0.0.1 (free port) speaking 2-byte length frames: every frame read is answered
 * with handler's reply in the same framing, on the same connection. In raw mode it reads once,
 * answers and closes (for SimpleMessage).
 */
class Peer implements Closeable {
    interface Handler {
        byte[] reply(byte[] request) throws IOException;
    }

    final AtomicInteger connections = new AtomicInteger();
    final AtomicInteger requests = new AtomicInteger();
    final ServerSocket server;
    private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

    Peer(final Handler handler) throws IOException {
        this(null, false, handler);
    }

    Peer(SSLContext tls, final boolean raw, final Handler handler) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = tls == null ? new ServerSocket(0, 50, loopback)
                : tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        if (server.isClosed()) {
                            // accepted while closing: a stopped peer serves nothing more
                            close(socket);
                            return;
                        }
                        sockets.add(socket);
                        connections.incrementAndGet();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket, raw, handler);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket, boolean raw, Handler handler) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            if (raw) {
                byte[] buffer = new byte[8192];
                int len = in.read(buffer);
                requests.incrementAndGet();
                out.write(handler.reply(java.util.Arrays.copyOf(buffer, len)));
                socket.close();
                return;
            }
            DataInputStream data = new DataInputStream(in);
            while (true) {
                byte[] frame = new byte[data.readUnsignedShort()];
                data.readFully(frame);
                requests.incrementAndGet();
                byte[] reply = handler.reply(frame);
                out.write(new byte[]{(byte) (reply.length >>> 8), (byte) reply.length});
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            close(socket);
        }
    }

    int port() {
        return server.getLocalPort();
    }

    String address() {
        return "127.0.0.1:" + port();
    }

    @Override
    public void close() {
        close(server);
        for (Socket socket : sockets) {
            close(socket);
        }
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignore) {
            // already closed
        }
    }
}
