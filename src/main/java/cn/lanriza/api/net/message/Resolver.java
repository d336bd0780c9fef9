package cn.lanriza.api.net.message;

import java.io.IOException;
import java.util.Map;

/**
 * This interface implementations convert the given {@code content} to a specific {@link java.util.Map},
 * to provide an easy way to read or modify the fields and values in the message.
 */
public interface Resolver {

    /**
     * Returns the content as nested maps keyed by name, with raw byte values. encode turns such a
     * map back into bytes.
     */
    Map<String, Map<String, byte[]>> decode(byte[] content);

    byte[] encode(Map<String, Map<String, byte[]>> data) throws IOException;
}
