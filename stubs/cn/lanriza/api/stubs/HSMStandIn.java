/*
 * Stand-in for a hardware security module (HSM) speaking the length-framed command protocol of
 * cn.lanriza.api.hsm.HSMMessage: two-byte length, header, two-character command, fields. It does no
 * cryptography: for a command it knows it answers with the same header, the response command (the
 * second character plus one, "A0" -> "A1"), error code "00" and the request's fields; for any other
 * command it answers error code "99" with no fields. Tests only; listens on 127.0.0.1.
 */
package cn.lanriza.api.stubs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class HSMStandIn implements Closeable {

    public static final String UNKNOWN_COMMAND = "99";

    private final ServerSocket server;
    private final int headerLength;
    private final Set<String> commands;

    public HSMStandIn(int headerLength, String... commands) throws IOException {
        this.headerLength = headerLength;
        this.commands = new HashSet<>(Arrays.asList(commands));
        this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        start(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                start(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                byte[] reply = answer(frame);
                out.write(new byte[]{(byte) (reply.length >>> 8), (byte) reply.length});
                out.write(reply);
                out.flush();
            }
        } catch (EOFException ignored) {
            // the client closed the connection
        } catch (IOException ignored) {
            // the connection broke; the client sees it
        }
    }

    private byte[] answer(byte[] frame) {
        String command = new String(frame, headerLength, 2);
        boolean known = commands.contains(command);
        int fields = known ? frame.length - headerLength - 2 : 0;
        byte[] reply = new byte[headerLength + 4 + fields];
        System.arraycopy(frame, 0, reply, 0, headerLength);
        reply[headerLength] = (byte) command.charAt(0);
        reply[headerLength + 1] = (byte) (command.charAt(1) + 1);
        byte[] code = (known ? "00" : UNKNOWN_COMMAND).getBytes();
        System.arraycopy(code, 0, reply, headerLength + 2, 2);
        System.arraycopy(frame, headerLength + 2, reply, headerLength + 4, fields);
        return reply;
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task, "hsm-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
