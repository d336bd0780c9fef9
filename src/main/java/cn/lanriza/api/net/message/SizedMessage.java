/*
 * Length-prefixed message whose read result is the raw content, with the same header width.
 */
package cn.lanriza.api.net.message;

public class SizedMessage extends AbstractSizedMessage<SizedMessage, SizedMessage> {

    @Override protected SizedMessage internalRead(byte[] content) {
        return new SizedMessage().sized(sized).content(content);
    }
}
