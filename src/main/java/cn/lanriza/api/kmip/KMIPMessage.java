/*
 * Wraps a KMIP TTLV structure as a network message. The structure is encoded once in the
 * constructor, and those bytes are what write sends and the logged supplier reports. internalRead
 * takes the 8-byte tag, type and length header and requires a request or response message
 * structure. It then reads that many body bytes under an overall time limit and decodes them into
 * a new message bound to the same socket.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.Type;
import cn.lanriza.api.kmip.item.StructureItem;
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

public class KMIPMessage extends Message<KMIPMessage, KMIPMessage> {
    private static final Logger log = LoggerFactory.getLogger(KMIPMessage.class);

    private final StructureItem structure;
    private final byte[] encode;

    public KMIPMessage(StructureItem structure) {
        this.structure = structure;
        // Encoding happens only here, so changes made to the structure afterwards do not reach the
        // sent or logged bytes.
        encode = structure.encode();
    }

    public StructureItem getStructure() {
        return structure;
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
                return Hex.encode(encode) + "\n" + structure.toString();
            }

            @Override
            public void callback(Consumer<LoggedSupplier> consumer) {
                consumer.apply(this);
            }
        };
    }

    @Override
    protected KMIPMessage internalRead(InputStream stream) throws IOException {
        byte[] ttl = new byte[8];
        int read = stream.read(ttl);
        if (read != 8) {
            throw new IOException("Read ttl failed，read: " + Hex.encode(ttl));
        }
        // The first three header bytes hold the tag and the fourth holds the type.
        Tag tag = Tag.byValue(new BigInteger(Arrays.copyOf(ttl, 3)).intValue());
        if (tag != Tag.Request_Message && tag != Tag.Response_Message) {
            throw new IOException("Tag must be " + Tag.Request_Message + " or " + Tag.Response_Message + ", but " + tag);
        }
        Type type = Type.byValue(ttl[3]);
        if (type != Type.Structure) {
            throw new IOException("Type must be " + Type.Structure + " but " + type);
        }
        // The length is read as unsigned 32 bits. A value above Integer.MAX_VALUE turns negative
        // as an int and is rejected: 80 00 00 00 gives 2147483648, stored as -2147483648, and the
        // unsigned value is printed.
        int size = new BigInteger(1, Arrays.copyOfRange(ttl, 4, 8)).intValue();
        if (size < 0) {
            throw new IOException("Illegal length " + (size & 0xFFFFFFFFL) + ", read: " + Hex.encode(ttl));
        }
        int readSize = 0;
        byte[] content = new byte[size];
        // The socket timeout bounds each single read. The loop also applies it to the whole body,
        // and a value of zero turns that overall check off.
        int timeout = sendingSocket.socket().getSoTimeout();
        long readStart = System.currentTimeMillis();
        while (readSize < size) {
            long peerReadStart = System.currentTimeMillis();
            int len = stream.read(content, readSize, size - readSize);
            // A return of -1 means the peer closed the connection before the declared length
            // arrived.
            if (len == -1) {
                throw new EOFException(sendingSocket + " closed after " + readSize + " of " + size + " bytes data");
            }
            log.debug("{} read {} bytes data, time-consuming {}ms", sendingSocket, len, System.currentTimeMillis() - peerReadStart);
            readSize += len;
            // The check runs only while bytes are still missing, so a body that completes at the
            // deadline still succeeds. With 3000 ms, a body still partial 3000 ms after reading
            // began throws.
            if (timeout > 0 && System.currentTimeMillis() - readStart >= timeout && size != readSize) {
                throw new SocketTimeoutException(sendingSocket + " read " + size + " bytes data timeout (" + timeout + "ms)");
            }
        }

        StructureItem item;
        try {
            item = new StructureItem(tag, content);
        } catch (RuntimeException e) {
            // Logs the raw body so a decoding failure can be traced, then rethrows the same
            // exception.
            log.error("Content: {}", Hex.encode(content));
            throw e;
        }

        KMIPMessage message = new KMIPMessage(item);
        // The parsed message is bound to the reading socket before logRead reports it.
        message.sendingSocket(sendingSocket);
        message.logRead(log);

        return message;
    }

    @Override
    public void write(OutputStream stream) throws IOException {
        logWrite(log);
        stream.write(encode);
        stream.flush();
    }
}
