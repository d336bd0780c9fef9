/*
 * Sends raw bytes with no length header and reads a reply by collecting bytes until the stream
 * ends or a read timeout passes. The read timeout is set explicitly or taken from the socket when
 * one is attached, and the socket's own timeout is swapped in only for the read.
 */
package cn.lanriza.api.net.message;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.Connection;
import cn.lanriza.api.net.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public class SimpleMessage extends Message<SimpleMessage, SimpleMessage> {
    private static final Logger log = LoggerFactory.getLogger(SimpleMessage.class);
    private byte[] content = new byte[0];
    private Integer readTimeout;

    public SimpleMessage content(byte[] content) {
        Args.check(content != null && content.length > 0, "Content must not be null or empty");
        // Copies in and out keep callers from changing the stored bytes.
        this.content = content.clone();
        return this;
    }

    public byte[] content() {
        return content.clone();
    }

    public SimpleMessage readTimeout(int time, TimeUnit unit) {
        Args.notNegative(time, "time");
        Args.notNull(unit, "time-unit");
        // For example 3 SECONDS gives 3000; the long result is cast to int.
        readTimeout = (int) unit.toMillis(time);
        return this;
    }

    @Override public void sendingSocket(Connection sendingSocket) throws SocketException {
        super.sendingSocket(sendingSocket);
        // An explicitly set timeout wins over the socket's.
        if (readTimeout == null) {
            readTimeout = sendingSocket.socket().getSoTimeout();
        }
    }

    @Override public LoggedSupplier loggedSupplier() {
        return new SimpleLoggedSupplier(content);
    }

    @Override public SimpleMessage internalRead(InputStream stream) throws IOException {
        // Saved so the finally block can restore the socket's timeout after the read.
        int soTimeout = sendingSocket.socket().getSoTimeout();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        sendingSocket.socket().setSoTimeout(readTimeout);
        try {
            int read;
            // A read of zero bytes or end of stream (-1) ends the message.
            while ((read = stream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } catch (SocketTimeoutException e) {
            log.info("Read message timeout with {} ms", readTimeout);
        } finally {
            sendingSocket.socket().setSoTimeout(soTimeout);
        }
        SimpleMessage message = new SimpleMessage().content(outputStream.toByteArray());
        if (sendingSocket != null) message.sendingSocket(sendingSocket);
        if (sendingPool != null) message.sendingPool(sendingPool);
        message.logRead(log);
        return message;
    }

    @Override public void write(OutputStream stream) throws IOException {
        logWrite(log);
        stream.write(content);
        stream.flush();
    }
}
