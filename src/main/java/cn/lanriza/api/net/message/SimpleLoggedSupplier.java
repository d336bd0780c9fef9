/*
 * Exposes a byte array for message logging, decoding it as text in UTF-8 or in a named charset.
 */
package cn.lanriza.api.net.message;

import cn.lanriza.api.utils.Consumer;

import java.nio.charset.Charset;

public class SimpleLoggedSupplier implements LoggedSupplier {
    private final byte[] content;
    private final Charset charset;

    public SimpleLoggedSupplier(byte[] content) {
        // The array is kept by reference, not copied, so the log shows its current bytes.
        this.content = content;
        this.charset = Charset.forName("UTF-8");
    }

    public SimpleLoggedSupplier(byte[] content, String charset) {
        this.content = content;
        this.charset = Charset.forName(charset);
    }

    @Override public int length() {
        return content.length;
    }

    @Override public byte[] originalMessage() {
        return content;
    }

    @Override public String humanFriendlyMessage() {
        return new String(content, charset);
    }

    /**
     * The consumer runs at once, on this supplier.
     */
    @Override public void callback(Consumer<LoggedSupplier> consumer) {
        consumer.apply(this);
    }
}
