package cn.lanriza.api.kms.core;

import cn.lanriza.api.kmip.enumeration.Type;
import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.Message;
import cn.lanriza.api.net.message.LoggedSupplier;
import cn.lanriza.api.utils.Consumer;
import cn.lanriza.api.utils.Hex;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class TTLVMessage extends Message<TTLVMessage, TTLVMessage> {
    private static final Logger log = LoggerFactory.getLogger(TTLVMessage.class);

    private final TTLVObject object;
    /**
     * Encoded once at construction so logging and write reuse the same bytes.
     */
    private final byte[] encode;

    /**
     * Encoding runs here, so encoding errors surface at construction rather than at write.
     */
    public TTLVMessage(TTLVObject object) {
        this.object = object;
        this.encode = object.encodeToTTLV();
    }

    @Override
    public LoggedSupplier loggedSupplier() {
        return new LoggedSupplier() {

            @Override
            public int length() {
                return encode.length;
            }

            @Override
            public byte[] originalMessage() {
                return encode;
            }

            @Override
            public String humanFriendlyMessage() {
                return object.toString();
            }

            @Override
            public void callback(Consumer<LoggedSupplier> consumer) {
                consumer.apply(this);
            }
        };
    }

    /**
     * Read a TTLV structure from the input stream.
     * @param stream kmip protocol data stream
     * @return TTLV struct
     * @throws IOException If an I/O error occurs
     * @throws SocketTimeoutException timeout
     */
    @Override
    protected TTLVMessage internalRead(InputStream stream) throws IOException {
        // 1. read 8 bytes (3 bytes tag, 1 byte type, 4 bytes length)
        byte[] ttl = new byte[8];
        // Any result other than exactly 8 bytes, including -1 at end of stream, rejects the
        // message.
        int read = stream.read(ttl);
        if (read != 8) {
            throw new IOException("Read ttl failed，read: " + Hex.encode(ttl));
        }

        // 2. parse tag, only support RequestMessage or ResponseMessage
        Tag tag = (Tag) Enumeration.requiredFromValue(Tag.class, new BigInteger(Arrays.copyOf(ttl, 3)).intValue());
        // Only the two top-level message tags are accepted from the first three bytes.
        if (tag != Tag.Request_Message && tag != Tag.Response_Message) {
            throw new IOException("Tag must be " + Tag.Request_Message + " or " + Tag.Response_Message + ", but " + tag);
        }

        // 3. parse type, only support Structure
        TTLVType type = (TTLVType) Enumeration.requiredFromValue(TTLVType.class, ttl[3]);
        if (type != TTLVType.Structure) {
            throw new IOException("Type must be " + Type.Structure + " but " + type);
        }

        // 4. parse length to content size
        long length = new BigInteger(1, Arrays.copyOfRange(ttl, 4, 8)).longValue();
        // The length is read unsigned, up to 0xFFFFFFFF; anything above Integer.MAX_VALUE - 8 is
        // rejected so the int cast and array sizes stay valid.
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException("Invalid TTLV length: " + length);
        }
        int size = (int) length;
        int readSize = 0;
        // the buffer grows with the data actually received
        byte[] content = new byte[Math.min(size, 8192)];
        // The socket timeout, when set, bounds the whole body read, measured from readStart.
        int timeout = sendingSocket.socket().getSoTimeout();
        long readStart = System.currentTimeMillis();
        while (readSize < size) {
            if (readSize == content.length) {
                // Doubles capacity capped at size, e.g. size 20000 grows 8192, 16384, 20000, so a
                // large claimed length does not allocate ahead of data.
                content = Arrays.copyOf(content, (int) Math.min(size, content.length * 2L));
            }
            long peerReadStart = System.currentTimeMillis();
            int len = stream.read(content, readSize, content.length - readSize);
            if (len != -1) {
                log.debug("{} read {} bytes data, time-consuming {}ms", sendingSocket, len, (System.currentTimeMillis() - peerReadStart));
                readSize += len;
            } else {
                throw new EOFException(sendingSocket + " closed after " + readSize + " of " + size + " bytes");
            }

            // a timeout of 0 waits without limit
            if (timeout > 0 && System.currentTimeMillis() - readStart >= timeout && size != readSize) {
                throw new SocketTimeoutException(sendingSocket + " read " + size + " bytes data timeout (" + timeout + "ms)");
            }
        }

        // 5. create content
        TTLVObject response = TTLVObjectFactory.createObject(tag, type, false, content);
        return new TTLVMessage(response);
    }

    /**
     * Write this message to the specified output stream.
     *
     * @param stream The output stream. This method is expected to write out the data in a format that
     *               the {@link #internalRead(InputStream)} method can then be used to parse it back into an instance.
     * @throws IOException If an I/O error occurs
     */
    @Override
    public void write(OutputStream stream) throws IOException {
        logWrite(log);
        stream.write(this.encode);
        stream.flush();
    }

    public TTLVObject getObject() {
        return object;
    }

    /**
     * Returns the internal array; changing it alters what write sends.
     */
    public byte[] getEncode() {
        return encode;
    }

}
