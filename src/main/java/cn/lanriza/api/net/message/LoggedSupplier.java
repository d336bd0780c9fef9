package cn.lanriza.api.net.message;

import cn.lanriza.api.utils.Consumer;

/**
 * Provide additional assistance to the transmission of the log
 */
public interface LoggedSupplier {

    /**
     * This will be logged when messages are transmitted
     *
     * @return the length of the message to be logged
     * @see #humanFriendlyMessage() the content of the log
     */
    int length();

    /**
     * This will be transmitted
     *
     * @return the original message of this message
     */
    byte[] originalMessage();

    /**
     * This will be logged when messages are transmitted
     * <p>Generally, the contents of the message are converted to a string representation by default.
     * but we can do some other things like decrypting the message. this will depend on what we provide.
     *
     * @return the string of the message to be logged
     */
    String humanFriendlyMessage();

    /**
     * A call may be required before the log is printed,
     *
     * @param consumer the message consumer
     */
    void callback(Consumer<LoggedSupplier> consumer);
}
