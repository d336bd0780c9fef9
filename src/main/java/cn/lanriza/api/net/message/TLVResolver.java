/*
 * Encodes and decodes the head/body field maps of a message as a versioned tag-length-value byte
 * layout, in two variants that differ only in how key and value lengths are written. The bytes
 * start with a 4-byte version and a one-digit section count. A header per section follows, holding
 * a two-digit field count and a length-prefixed name. Then come each section's fields in header
 * order, as key length, key, value length and value. decode reads this in two passes, first the
 * headers and then the fields, and the static resolver picks the variant from the first four
 * bytes.
 */
package cn.lanriza.api.net.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.utils.Arrays;
import cn.lanriza.api.utils.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * TLV解码器.
 */
public enum TLVResolver implements Resolver {

    /**
     * Version "V001": key and value lengths are written as decimal ASCII digits.
     */
    TLV001("V001") {
        // The length prefix is ASCII decimal, e.g. lengthSize 4 with bytes "0012" reads the next
        // 12 bytes.
        public byte[] readBytesByLength(ByteArrayInputStream stream, int lengthSize) throws IOException {
            int size = Integer.parseInt(new String(readBytes(stream, lengthSize)));
            return readBytes(stream, size);
        }

        protected void encodeKeyLength(ByteArrayOutputStream stream, byte[] key) {
            Args.notNull(stream, "stream");
            // Writes two decimal digits, e.g. a 7-byte key writes "07"; checkFieldLength keeps
            // keys to 99 characters.
            stream.write((byte) (key.length / 10 + '0'));
            stream.write((byte) (key.length % 10 + '0'));
        }

        protected void encodeValueLength(ByteArrayOutputStream stream, byte[] value) {
            Args.notNull(stream, "stream");
            // Writes four decimal digits, e.g. length 1234 writes "1234" and 56 writes "0056".
            stream.write(value.length / 1000 + '0');
            stream.write(value.length % 1000 / 100 + '0');
            stream.write(value.length % 100 / 10 + '0');
            stream.write(value.length % 10 + '0');
        }

        @Override
        protected void checkFieldLength(Map.Entry<String, byte[]> entry) throws IllegalArgumentException {
            Args.check(entry.getKey().length() <= 99 && entry.getValue().length <= 9999,
                    "Field [%s] itself or its value is too long.", entry.getKey());
        }
    },

    /**
     * Version "V002": key and value lengths are written as big-endian binary numbers.
     */
    TLV002("V002") {
        public byte[] readBytesByLength(ByteArrayInputStream stream, int lengthSize) throws IOException {
            // The prefix is read as unsigned big-endian, so prefix bytes 0x01 0x2C read 300 bytes.
            int size = new BigInteger(1, readBytes(stream, lengthSize)).intValue();
            return readBytes(stream, size);
        }

        protected void encodeKeyLength(ByteArrayOutputStream stream, byte[] key) {
            Args.notNull(stream, "stream");
            // Writes the key length as two big-endian bytes, limited to 0xFFFF by
            // checkFieldLength.
            stream.write((byte) ((key.length >>> 8) & 0xFF ));
            stream.write((byte) ((key.length >>>  0) & 0xFF ));
        }

        protected void encodeValueLength(ByteArrayOutputStream stream, byte[] value) {
            Args.notNull(stream, "stream");
            // Writes the value length as four big-endian bytes, e.g. 300 writes 0x00 0x00 0x01
            // 0x2C.
            stream.write((byte) ((value.length >>> 24) & 0xFF));
            stream.write((byte) ((value.length >>> 16) & 0xFF));
            stream.write((byte) ((value.length >>>  8) & 0xFF));
            stream.write((byte) ((value.length >>>  0) & 0xFF));
        }

        @Override
        protected void checkFieldLength(Map.Entry<String, byte[]> entry) throws IllegalArgumentException {
            String shownKey = entry.getKey();

            if (entry.getKey().length() > 99) {
                // In the error text, keys over 99 characters are shown by their first and last 6
                // characters; only the 0xFFFF limit rejects a key, and value length is not checked
                // here.
                shownKey = shownKey.substring(0, 6) + "..." + shownKey.substring(shownKey.length() - 6);
            }

            Args.check(entry.getKey().length() <= 0xFFFF,
                    "Field [%s] itself is too long.", shownKey);
        }
    };

    private static final String HEAD = "head";
    private static final String BODY = "body";
    /**
     * A temporary entry in each section map holds its field count between decode's two passes and
     * is removed before returning.
     */
    private static final String SIZE_KEY = "_size_";

    private final String version;

    TLVResolver(String version) {
        this.version = version;
    }

    /**
     * TLV报文解码.
     */
    public static Map<String, Map<String, byte[]>> resolver(byte[] value) {
        // Needs more than 4 bytes, and the first four choose TLV001 or TLV002; an unknown version
        // fails with up to 8192 leading bytes shown in hex.
        Args.check(value != null && value.length > 4, "Too short message.");

        if (TLV001.getVersion().equals(new String(Arrays.copyOf(value, 4)))) {
            return TLV001.decode(value);
        }

        if (TLV002.getVersion().equals(new String(Arrays.copyOf(value, 4)))) {
            return TLV002.decode(value);
        }

        throw new IllegalStateException("Can not decode message: " + Hex.encode(Arrays.copyOf(value, Math.min(value.length, 8192))));
    }

    @Override
    public Map<String, Map<String, byte[]>> decode(byte[] value) {
        Args.check(value != null && value.length > 4, "Too short message.");

        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(value.clone());

            byte[] buffer = readBytes(stream, 4);

            // The version must match this constant, so decoding V002 bytes with TLV001 fails here.
            Args.check(version.equals(new String(buffer)), "Message version not matched " + version);

            // The section count is a single ASCII digit, so a message holds 1 to 9 sections.
            int fieldsSize = readBytes(stream, 1)[0] - '0';

            Args.check(fieldsSize > 0, "The field of message was illegal.");

            Map<String, Map<String, byte[]>> values = new LinkedHashMap<>(buffer[0]);

            for (int i = 0; i < fieldsSize; i++) {
                // Each header holds a two-digit decimal field count followed by the section name,
                // whose length prefix uses this version's encoding.
                byte size = Byte.parseByte(new String(readBytes(stream, 2)));
                Map<String, byte[]> fields = new HashMap<>();
                String key = new String(readBytesByLength(stream, 2));

                fields.put(SIZE_KEY, new byte[] {size});
                values.put(key, fields);
            }

            // The LinkedHashMap keeps header order, which is the order in which encode wrote the
            // sections' fields.
            for (Map<String, byte[]> fields : values.values()) {
                byte size = fields.get(SIZE_KEY)[0];

                for (int i = 0; i < size; i++) {
                    String key = new String(readBytesByLength(stream, 2));
                    byte[] bytes = readBytesByLength(stream, 4);
                    fields.put(key, bytes);
                }

                fields.remove(SIZE_KEY);
            }

            return values;
        }
        catch (Exception e) {
            // Any failure, including a short read, becomes an IllegalStateException carrying up to
            // 8192 leading bytes in hex.
            throw new IllegalStateException("Decode message "+ Hex.encode(Arrays.copyOf(value, Math.min(value.length, 8192))) +" failed.", e);
        }
    }

    public abstract byte[] readBytesByLength(ByteArrayInputStream stream, int lengthSize) throws IOException;

    protected byte[] readBytes(ByteArrayInputStream stream, int size) throws IOException {
        Args.notNull(stream, "stream");

        // Refuses to read past the end rather than returning fewer bytes.
        Args.check(size >= 0 && size <= stream.available(),
                "Read message failed: expected %d, but %d available", size, stream.available());

        byte[] buffer = new byte[size];

        // Zero-length fields are allowed and read nothing.
        if (size == 0) {
            return buffer;
        }

        int ret = stream.read(buffer);

        Args.check(size == ret, "Read message failed: expected %d, but %d", size, ret);

        return buffer;
    }

    @Override
    public byte[] encode(Map<String, Map<String, byte[]>> value) throws IOException {
        try {
            // A copy, so the caller's map keeps its head and body.
            value = new LinkedHashMap<>(value);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Example with TLV001, head {a=xy} and an empty body gives "V001", "2", the head
            // header "01" "04head", the body header "00" "04body", then "01a0002xy".
            stream.write(version.getBytes());
            // Written in decimal; decode reads it back as one digit. A missing body still gets a header.
            stream.write(String.valueOf(value.containsKey(BODY) ? value.size() : value.size() + 1).getBytes());

            Set<String> keySet = value.keySet();

            // A message without a head entry is rejected; the version and count already written
            // are then discarded with the stream.
            Args.check(value.size() >= 1 && value.containsKey(HEAD), "The message must be contain head: %s", value);

            Map<String, byte[]> head = value.get(HEAD);

            Args.notNull(head, HEAD);

            writeValueSize(stream, HEAD, size(head));

            // Removing through the key-set view also removes the entry from the copy. Head was
            // read above and is still written below.
            keySet.remove(HEAD);

            Map<String, byte[]> body = value.get(BODY);

            if (body == null) {
                body = new HashMap<>();
            }

            writeValueSize(stream, BODY, size(body));

            keySet.remove(BODY);

            // Any extra sections get headers after head and body, and their fields are written
            // last in the same order.
            for (String key : keySet) {
                writeValueSize(stream, key, value.get(key) == null ? 0 : size(value.get(key)));
            }

            writeField(stream, head);
            writeField(stream, body);

            value.remove(HEAD);
            value.remove(BODY);

            for (Map<String, byte[]> field : value.values()) {
                if (field != null) {
                    writeField(stream, field);
                }
            }

            return stream.toByteArray();
        }
        catch (Exception e) {
            // Every failure becomes an IOException whose message holds the stack trace.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write("Encode message failed.\n".getBytes());

            e.printStackTrace(new PrintStream(stream));

            throw new IOException(stream.toString());
        }
    }

    protected void writeField(ByteArrayOutputStream stream, Map<String, byte[]> values) throws IOException {
        for (Map.Entry<String, byte[]> entry : values.entrySet()) {
            // Null values are skipped, which is why size counts only non-null values and the
            // header counts match the fields written.
            if (entry.getValue() == null) {
                continue;
            }

            checkFieldLength(entry);

            String key = entry.getKey();

            encodeKeyLength(stream, key.getBytes());
            stream.write(key.getBytes());

            encodeValueLength(stream, entry.getValue());
            stream.write(entry.getValue());
        }
    }

    /**
     * The fields writeField writes: those with a value.
     */
    private static int size(Map<String, byte[]> fields) {
        int size = 0;
        for (byte[] field : fields.values()) {
            if (field != null) {
                size++;
            }
        }
        return size;
    }

    protected void writeValueSize(ByteArrayOutputStream stream, String key, int size) throws IOException {
        // The field count is always two decimal digits in both versions, e.g. 3 writes "03".
        stream.write((byte) (size / 10 + '0'));
        stream.write((byte) (size % 10 + '0'));

        encodeKeyLength(stream, key.getBytes());
        stream.write(key.getBytes());
    }

    protected abstract void encodeKeyLength(ByteArrayOutputStream stream, byte[] key) throws IOException;

    protected abstract void encodeValueLength(ByteArrayOutputStream stream, byte[] value) throws IOException;

    protected abstract void checkFieldLength(Map.Entry<String, byte[]> entry) throws IllegalArgumentException;

    public String getVersion() {
        return version;
    }

}
