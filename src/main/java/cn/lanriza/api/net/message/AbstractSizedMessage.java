package cn.lanriza.api.net.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;

/**
 * Frames content behind a length header of sized bytes. The length counts only the payload, never
 * the header itself.
 */
public abstract class AbstractSizedMessage<Request extends AbstractSizedMessage<?, ?>, Response extends AbstractSizedMessage<?, ?>>
        extends Message<Request, Response> {
    private static final Logger log = LoggerFactory.getLogger(AbstractSizedMessage.class);
    // the header to identify the data size, default 2 bytes
    protected Sized sized = Sized.TWO;
    // data which is in the message (not include header)
    protected byte[] content = new byte[0];

    /**
     * Use the new sized
     *
     * @param sized the new sized
     * @return this
     */
    @SuppressWarnings("unchecked") public Request sized(Sized sized) {
        this.sized = Args.notNull(sized, "sized");
        return (Request) this;
    }

    /**
     * Set the message's content
     *
     * @param content the content of this message
     * @return this
     */
    @SuppressWarnings("unchecked") public Request content(byte[] content) {
        this.content = Args.notNull(content, "content");
        return (Request) this;
    }

    public Sized sized() {
        return sized;
    }

    public byte[] content() {
        return content;
    }

    @Override public LoggedSupplier loggedSupplier() {
        return new SimpleLoggedSupplier(content);
    }

    @Override @SuppressWarnings("unchecked")
    protected Response internalRead(InputStream stream) throws IOException {
        Args.notNull(stream, "stream");
        // FOUR reads an unsigned value into an int, so 0xFFFFFFFF becomes -1. A header with the
        // top bit set is rejected here.
        int size = sized.decode(stream);
        if (size < 0) {
            throw new IOException(sendingSocket + " read invalid data size " + size);
        }
        byte[] content;
        if (size == 0) {
            content = new byte[0];
        } else {
            // the data grows with the bytes actually received rather than the declared size
            byte[] buffer = new byte[Math.min(size, 8 * 1024)];
            ByteArrayOutputStream received = new ByteArrayOutputStream(buffer.length);
            int readSize = 0;
            // The socket timeout is a budget for the whole payload, measured from readStart, not
            // for each read. Zero, or no sending socket, is no limit.
            int timeout = sendingSocket == null ? 0 : sendingSocket.socket().getSoTimeout();
            long readStart = System.currentTimeMillis();
            while (readSize < size) {
                long peerReadStart = System.currentTimeMillis();
                // Never asks for more than the remaining bytes, so bytes of a following message
                // stay in the stream.
                int len = stream.read(buffer, 0, Math.min(buffer.length, size - readSize));
                // End of stream (-1) adds nothing and ends the read through the check below, also
                // when there is no timeout.
                if (len != -1) {
                    log.debug("{} read {} bytes data, time-consuming {}ms", sendingSocket, len, System.currentTimeMillis() - peerReadStart);
                    received.write(buffer, 0, len);
                    readSize += len;
                }
                if ((timeout > 0 && System.currentTimeMillis() - readStart >= timeout || len == -1) && size != readSize) {
                    throw new SocketTimeoutException(sendingSocket + " read " + size + " bytes data timeout (" + timeout + "ms)");
                }
            }
            content = received.toByteArray();
        }
        // The subclass builds the reply from the payload. It then gets the same connection and
        // pool as this message.
        Response response = internalRead(content);
        if (sendingSocket != null) response.sendingSocket(sendingSocket);
        if (sendingPool != null) response.sendingPool(sendingPool);
        response.logRead(log);
        return response;
    }

    protected abstract Response internalRead(byte[] content) throws IOException;

    /**
     * Header and payload go out in one write. With TWO and a 5-byte payload, that is 00 05
     * followed by the 5 bytes, 7 bytes in all.
     */
    @Override public void write(OutputStream stream) throws IOException {
        Args.notNull(stream, "stream");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(sized.encode(content.length));
        outputStream.write(content);
        byte[] msg = outputStream.toByteArray();
        logWrite(log);
        stream.write(msg);
        stream.flush();
    }

    /**
     * TWO and FOUR are unsigned big-endian binary. EIGHT is eight zero-padded ASCII decimal
     * digits.
     */
    public enum Sized {
        TWO(2) {
            @Override public int decode(InputStream stream) throws IOException {
                byte[] msgHeader = new byte[2];
                // End of stream before the first byte is rejected: TWO throws IOException directly,
                // while FOUR and EIGHT go through Args.check. A partial header is read to its end.
                int headerSize = stream.read(msgHeader);
                if (headerSize == -1) {
                    throw new IOException("Can not read anything, No byte is available because the stream is at end of file.");
                }
                new DataInputStream(stream).readFully(msgHeader, headerSize, msgHeader.length - headerSize);
                // Signum 1 reads the bytes as unsigned, so FF FF gives 65535, not -1.
                return new BigInteger(1, msgHeader).intValue();
            }

            @Override public byte[] encode(int length) {
                // 300 encodes as 01 2C; lengths above 65535 do not fit and are refused.
                Args.check(length <= 0xFFFF, "Content of %d bytes does not fit a 2-byte header", length);
                byte[] header = new byte[2];
                header[0] = (byte) (length >>> 8 & 0xff);
                header[1] = (byte) (length & 0xff);
                return header;
            }
        },
        FOUR(4) {
            @Override public int decode(InputStream stream) throws IOException {
                byte[] msgHeader = new byte[4];
                int headerSize = stream.read(msgHeader);
                Args.check(headerSize != -1, "Can not read anything, No byte is available because the stream is at end of file.");
                new DataInputStream(stream).readFully(msgHeader, headerSize, msgHeader.length - headerSize);
                return new BigInteger(1, msgHeader).intValue();
            }

            @Override public byte[] encode(int length) {
                byte[] header = new byte[4];
                header[0] = (byte) (length >>> 24 & 0xff);
                header[1] = (byte) (length >>> 16 & 0xff);
                header[2] = (byte) (length >>> 8 & 0xff);
                header[3] = (byte) (length & 0xff);
                return header;
            }
        },
        EIGHT(8) {
            @Override public int decode(InputStream stream) throws IOException {
                byte[] msgHeader = new byte[8];
                int headerSize = stream.read(msgHeader);
                Args.check(headerSize != -1, "Can not read anything, No byte is available because the stream is at end of file.");
                new DataInputStream(stream).readFully(msgHeader, headerSize, msgHeader.length - headerSize);
                // "00000300" parses to 300. Non-digit bytes make parseInt throw
                // NumberFormatException.
                return Integer.parseInt(new String(msgHeader, "US-ASCII"));
            }

            @Override public byte[] encode(int length) {
                // Lengths above 99999999 would need more than eight digits and are refused.
                Args.check(length <= 99999999, "Content of %d bytes does not fit an 8-byte header", length);
                return String.format("%08d", length).getBytes();
            }
        };

        private final int num;

        Sized(int num) {this.num = num;}

        /**
         * Only widths 2, 4 and 8 exist; any other width throws IllegalArgumentException.
         */
        public static Sized of(int num) {
            for (Sized s : values()) {
                if (s.num == num) return s;
            }
            throw new IllegalArgumentException("Can not support " + num);
        }

        public abstract int decode(InputStream stream) throws IOException;

        public abstract byte[] encode(int length);
    }
}
