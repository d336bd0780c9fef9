/*
 * Builds and reads a key/value message made of a head map and a body map. The maps are encoded by
 * a pluggable Resolver, TLVResolver.TLV001 by default, in a configurable charset, GBK by default.
 * Callers fill fields through the chained setters. write() then adds the standard head fields,
 * encodes both maps into content and passes them to the superclass writer. internalRead decodes
 * received bytes into a fresh message that inherits this one's settings. The getters turn stored
 * bytes back into strings or ints with the same charset, and a lazily built logging view shortens
 * very long values.
 */
package cn.lanriza.api.net.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.utils.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TLVMessage extends AbstractSizedMessage<TLVMessage, TLVMessage> {

    /**
     * Head fields are held as raw bytes in the message charset; write() adds the service, system,
     * app, time, flag, user and client-address entries here, so it changes this map.
     */
    private final Map<String, byte[]> head = new HashMap<>();
    private final Map<String, byte[]> body = new HashMap<>();

    /**
     * Created with this message, so logging reads the live head, body, resolver and charset.
     */
    private final TLVLoggerSupplier supplier = new TLVLoggerSupplier(this);

    private Resolver resolver = TLVResolver.TLV001;

    /**
     * Used to encode values in the setters and to decode them in the getters, so changing it after
     * fields are set leaves those earlier bytes in the old charset.
     */
    private Charset charset = Charset.forName("GBK");

    private final String serviceCode;
    private final String appID;
    private final String sysID;

    /**
     * All three identifiers must be non-blank; they are copied into the head on every write and
     * into each message made by internalRead.
     */
    public TLVMessage(String serviceCode, String appID, String sysID) {
        this.serviceCode = Args.notBlank(serviceCode, "serviceCode");
        this.appID = Args.notBlank(appID, "appID");
        this.sysID = Args.notBlank(sysID, "sysID");
    }

    /**
     * 设置消息解码器.
     */
    public TLVMessage resolver(Resolver resolver) {
        this.resolver = Args.notNull(resolver, "resolver");
        return this;
    }

    /**
     * 获取消息解码器.
     */
    public Resolver resolver() {
        return this.resolver;
    }

    /**
     * 获取消息字符集.
     */
    public Charset charset() {
        return this.charset;
    }

    /**
     * 设置消息字符集.
     */
    public TLVMessage charset(Charset charset) {
        this.charset = Args.notNull(charset, "charset");
        return this;
    }

    /**
     * 设置客户端IP.
     */
    public TLVMessage localhost(String localhost) {
        head.put("clientIPAddr", Args.notBlank(localhost, "localhost").getBytes(charset));
        return this;
    }

    /**
     * 设置业务流水号或业务唯一标识符.
     */
    public TLVMessage userInfo(String userInfo) {
        head.put("userInfo", Args.notBlank(userInfo, "userInfo").getBytes(charset));
        return this;
    }

    /**
     * 设置消息报头.
     */
    public TLVMessage head(String key, String value) {
        head.put(Args.notBlank(key, "key"), Args.notNull(value, "value").getBytes(charset));
        return this;
    }

    /**
     * 设置消息报头.
     */
    public TLVMessage head(String key, byte[] value) {
        // The array is cloned, so later changes made by the caller do not reach the stored value.
        head.put(Args.notBlank(key, "key"), Args.notNull(value, "value").clone());
        return this;
    }

    /**
     * 设置消息报头.
     */
    public TLVMessage head(String key, int value) {
        head.put(Args.notBlank(key, "key"), String.valueOf(value).getBytes(charset));
        return this;
    }

    /**
     * 设置消息报文.
     */
    public TLVMessage body(String key, String value) {
        // A null value is skipped without error and leaves any earlier value for the key in place,
        // whereas head(String, String) rejects null.
        if (value != null) {
            body.put(Args.notBlank(key, "key"), value.getBytes(charset));
        }
        return this;
    }

    /**
     * 设置消息报文.
     */
    public TLVMessage body(String key, byte[] value) {
        if (value != null) {
            body.put(Args.notBlank(key, "key"), value.clone());
        }
        return this;
    }

    /**
     * 设置消息报文.
     */
    public TLVMessage body(String key, int value) {
        body.put(Args.notBlank(key, "key"), String.valueOf(value).getBytes(charset));
        return this;
    }

    /**
     * 获取消息报头.
     */
    public Map<String, byte[]> head() {
        // Read-only views over the live maps, so later setter calls show through them.
        return Collections.unmodifiableMap(head);
    }

    /**
     * 获取消息报文.
     */
    public Map<String, byte[]> body() {
        return Collections.unmodifiableMap(body);
    }

    /**
     * 获取消息报头.
     */
    public int getHeadAsInt(String name) {
        // An absent or empty value fails the check; otherwise the text must be a valid int, e.g.
        // bytes "42" give 42.
        byte[] bytes = head.get(Args.notBlank(name, "name"));
        Args.check(bytes != null && bytes.length > 0, "The value of name [%s] was null or empty", name);
        return Integer.parseInt(new String(bytes, charset));
    }

    /**
     * 获取消息报头.
     */
    public String getHeadAsString(String name) {
        byte[] bytes = head.get(Args.notBlank(name, "name"));
        Args.check(bytes != null, "The value of name [%s] was null", name);
        return new String(bytes, charset);
    }

    /**
     * 获取消息报头.
     */
    public byte[] getHeadAsBytes(String name) {
        byte[] bytes = head.get(Args.notBlank(name, "name"));
        Args.check(bytes != null, "The value of name [%s] was null", name);
        return bytes.clone();
    }

    /**
     * 获取消息报头.
     */
    public int getHeadAsInt(String name, int defaultValue) {
        byte[] bytes = head.get(Args.notBlank(name, "name"));
        // Absent or empty values give the default, so a present but empty head value never reaches
        // parseInt.
        return bytes != null && bytes.length > 0 ? Integer.parseInt(new String(bytes, charset)) : defaultValue;
    }

    /**
     * 获取消息报头.
     */
    public String getHeadAsString(String name, String defaultValue) {
        byte[] bytes = head.get(Args.notBlank(name, "name"));

        return bytes != null && bytes.length > 0 ? new String(bytes, charset) : defaultValue;
    }

    /**
     * 获取消息报头.
     */
    public byte[] getHeadAsBytes(String name, byte[] defaultValue) {
        byte[] bytes = head.get(Args.notBlank(name, "name"));

        // Returns the stored array itself, not a copy.
        return bytes != null && bytes.length > 0 ? bytes : defaultValue;
    }

    /**
     * 获取消息报文.
     */
    public int getBodyAsInt(String name) {
        byte[] bytes = body.get(Args.notBlank(name, "name"));
        Args.check(bytes != null && bytes.length > 0, "The value of name [%s] was null or empty", name);
        return Integer.parseInt(new String(bytes, charset));
    }

    /**
     * 获取消息报文.
     */
    public String getBodyAsString(String name) {
        byte[] bytes = body.get(Args.notBlank(name, "name"));
        // Only an absent value is rejected here; an empty value gives an empty string.
        Args.notNull(bytes, name);
        return new String(bytes, charset);
    }

    /**
     * 获取消息报文.
     */
    public byte[] getBodyAsBytes(String name) {
        byte[] bytes = body.get(Args.notBlank(name, "name"));
        Args.notNull(bytes, name);
        return bytes.clone();
    }

    /**
     * 获取消息报文.
     */
    public int getBodyAsInt(String name, int defaultValue) {
        byte[] bytes = body.get(Args.notBlank(name, "name"));
        // Only an absent key gives the default; a present but empty value is passed to parseInt
        // and throws NumberFormatException.
        return bytes != null ? Integer.parseInt(new String(bytes, charset)) : defaultValue;
    }

    /**
     * 获取消息报文.
     */
    public String getBodyAsString(String name, String defaultValue) {
        byte[] bytes = body.get(Args.notBlank(name, "name"));

        return bytes != null ? new String(bytes, charset) : defaultValue;
    }

    /**
     * 获取消息报文.
     */
    public byte[] getBodyAsBytes(String name, byte[] defaultValue) {
        byte[] bytes = body.get(Args.notBlank(name, "name"));

        // Returns the stored array itself, not a copy; an empty value is returned rather than the
        // default.
        return bytes != null ? bytes : defaultValue;
    }

    /**
     * 校验响应信息中的成功标识.
     */
    public TLVMessage requiredSuccess() {
        // A missing responseCode counts as success, and any code other than "000000" throws with
        // code and remark joined by a colon. If responseRemark is absent, getHeadAsString fails
        // its check before the ResponseException is built.
        if (head.containsKey("responseCode")
                && !"000000".equals(new String(head.get("responseCode"), charset))) {
            throw new ResponseException(getHeadAsString("responseCode") + ":" + getHeadAsString("responseRemark"));
        }
        return this;
    }

    public boolean isSuccessful() {
        // Uses the same rule as requiredSuccess without throwing: it is true when responseCode is
        // absent or is exactly "000000" in the message charset.
        return !head.containsKey("responseCode")
                || "000000".equals(new String(head.get("responseCode"), charset));
    }

    public String errorMessage() {
        // Both head fields must exist, or getHeadAsString fails its check.
        return getHeadAsString("responseCode") + ":" + getHeadAsString("responseRemark");
    }

    @Override
    protected TLVMessage internalRead(byte[] content) {
        // For any TLVResolver the version is detected from the first four bytes, so a V002 reply
        // still decodes when this message was set to TLV001; other resolvers decode the bytes
        // directly.
        Map<String, Map<String, byte[]>> response = resolver instanceof TLVResolver
                ? TLVResolver.resolver(content)
                : resolver.decode(content);

        // The reply is a new message carrying this one's identifiers, charset, resolver and sized
        // setting plus the raw bytes, so the request's own fields are left untouched.
        TLVMessage message = new TLVMessage(serviceCode, appID, sysID)
                .charset(charset).resolver(resolver).sized(sized)
                .content(content);

        // A missing head or body section leaves the reply's map empty instead of failing.
        message.head.putAll(response.get("head") != null ? response.get("head") : new HashMap<String, byte[]>());
        message.body.putAll(response.get("body") != null ? response.get("body") : new HashMap<String, byte[]>());

        return message;
    }

    @Override
    public void write(OutputStream stream) throws IOException {
        // Produces a 14-digit year-to-second stamp from the current local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        // The three identifiers are always overwritten. The other four head fields are filled only
        // when absent, so caller-set values survive, and values generated on a first write are
        // reused on the next.
        head.put("serviceCode", serviceCode.getBytes(charset));
        head.put("sysID", sysID.getBytes(charset));
        head.put("appID", appID.getBytes(charset));
        head.put("transTime", head.get("transTime") == null ? format.format(new Date()).getBytes(charset) : head.get("transTime"));
        head.put("transFlag", head.get("transFlag") == null ? new byte[] {'1'} : head.get("transFlag"));
        head.put("userInfo", head.get("userInfo") == null ? UUID.randomUUID().toString().getBytes(charset) : head.get("userInfo"));
        // Unless clientIPAddr was set through localhost() or head(), sendingSocket is dereferenced
        // here for its local address.
        head.put("clientIPAddr", head.get("clientIPAddr") == null ? sendingSocket.localAddress().getBytes(charset) : head.get("clientIPAddr"));

        Map<String, Map<String, byte[]>> content = new HashMap<>();

        content.put("head", head);
        content.put("body", body);

        // The encoded bytes replace content before super.write sends it.
        this.content = resolver.encode(content);

        super.write(stream);
    }

    @Override
    public LoggedSupplier loggedSupplier() {
        return supplier;
    }

    /**
     * Builds one Omit copy on the first call of length, originalMessage or humanFriendlyMessage
     * and reuses it, so fields changed after that call do not show up in the log output.
     */
    public static class TLVLoggerSupplier implements LoggedSupplier {

        private final TLVMessage message;
        private Omit omit;

        /**
         * Copy of the message where values longer than 2048 bytes keep only their first and last 6 bytes.
         */
        static class Omit {

            final byte[] message;
            final Map<String, byte[]> head = new HashMap<>();
            final Map<String, byte[]> body = new HashMap<>();

            Omit(TLVMessage message) {
                for (Map.Entry<String, byte[]> entry : message.head.entrySet()) {
                    byte[] value = entry.getValue();

                    // Example: a 5000-byte value becomes its first 6 bytes, the 31-byte marker
                    // "-----(omission 5000 bytes)-----" and its last 6 bytes, 43 bytes in all. The
                    // marker is encoded with the platform default charset.
                    if (value != null
                            && value.length > 2048) {
                        byte[] format = String.format("-----(omission %d bytes)-----", value.length).getBytes();
                        byte[] omit = new byte[6 * 2 + format.length];

                        System.arraycopy(value, 0, omit, 0, 6);
                        System.arraycopy(value, value.length - 6, omit, omit.length - 6, 6);
                        System.arraycopy(format, 0, omit, 6, format.length);

                        head.put(entry.getKey(), omit);
                    }
                    else {
                        head.put(entry.getKey(), value);
                    }
                }

                for (Map.Entry<String, byte[]> entry : message.body.entrySet()) {
                    byte[] value = entry.getValue();

                    if (value != null
                            && value.length > 2048) {
                        byte[] format = String.format("-----(omission %d bytes)-----", value.length).getBytes();
                        byte[] omit = new byte[6 * 2 + format.length];

                        System.arraycopy(value, 0, omit, 0, 6);
                        System.arraycopy(value, value.length - 6, omit, omit.length - 6, 6);
                        System.arraycopy(format, 0, omit, 6, format.length);

                        body.put(entry.getKey(), omit);
                    }
                    else {
                        body.put(entry.getKey(), value);
                    }
                }

                Map<String, Map<String, byte[]>> msg = new HashMap<>();

                msg.put("head", head);
                msg.put("body", body);

                byte[] content;

                try {
                    // Encoded with the message's resolver, so the log shows the same layout as the
                    // wire bytes apart from shortened values; an encoding failure is rethrown
                    // unchecked.
                    content = message.resolver.encode(msg);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }

                this.message = content;
            }

        }

        public TLVLoggerSupplier(TLVMessage message) {
            this.message = message;
        }

        @Override
        public int length() {
            if (omit == null) {
                omit = new Omit(message);
            }

            return omit.message.length;
        }

        @Override
        public byte[] originalMessage() {
            if (omit == null) {
                omit = new Omit(message);
            }

            return omit.message;
        }

        @Override
        public String humanFriendlyMessage() {
            if (omit == null) {
                omit = new Omit(message);
            }

            // Content Length comes from the real encoded content, not the shortened copy, so write
            // or internalRead must have set content first.
            StringBuilder builder = new StringBuilder("Original Message\n")
                    .append("  ").append(new String(omit.message, message.charset)).append("\n")
                    .append("Human Friendly Message\n")
                    .append("  ").append("Content Length: ").append(message.content.length).append("\n")
                    .append("  ").append("Message Format: ").append(message.resolver).append("\n");

            builder.append("  ").append("Head Fields: ").append(omit.head.size()).append("\n");

            for (Map.Entry<String, byte[]> entry : omit.head.entrySet()) {
                // TLV001 shows field lengths as 4 digits and other resolvers as 8; the length
                // shown is that of the possibly shortened value.
                builder.append("  ").append(String.format(message.resolver == TLVResolver.TLV001 ? "[%16s] [%04d] [%s]\n" : "[%16s] [%08d] [%s]\n",
                        entry.getKey(), entry.getValue().length, new String(entry.getValue(), message.charset())));
            }

            builder.append("  ").append("Body Fields: ").append(omit.body.size()).append("\n");

            for (Map.Entry<String, byte[]> entry : omit.body.entrySet()) {
                builder.append("  ").append(String.format(message.resolver == TLVResolver.TLV001 ? "[%16s] [%04d] [%s]\n" : "[%16s] [%08d] [%s]\n",
                        entry.getKey(), entry.getValue().length, new String(entry.getValue(), message.charset())));
            }

            return builder.toString();
        }

        @Override
        public void callback(Consumer<LoggedSupplier> consumer) {
            // Hands this supplier to the consumer at once.
            consumer.apply(this);
        }
    }

    /**
     * 发送并校验响应信息的成功标识.
     */
    public TLVMessage response(Client client) {
        try {
            // Any failure, including the ResponseException from requiredSuccess, is wrapped in a
            // new ResponseException.
            TLVMessage response = client.send(this);

            return response.requiredSuccess();
        }
        catch (Exception e) {
            throw new ResponseException(e);
        }
    }

    /**
     * 发送并捕获异常.
     */
    public TLVMessage responseWithoutException(Client client) {
        try {
            return client.send(this);
        }
        catch (Exception e) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            PrintStream printStream = new PrintStream(outputStream);

            e.printStackTrace(printStream);

            // A failure becomes a reply with responseCode "-1" and the stack trace as
            // responseRemark, so isSuccessful returns false and errorMessage works on it.
            return new TLVMessage(serviceCode, appID, sysID)
                    .head("responseCode", "-1")
                    .head("responseRemark", outputStream.toString());
        }
    }

}
