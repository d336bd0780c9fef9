/*
 * Builds and parses one binary message held in a single ByteBuffer: a header and a two-character
 * command, then fields appended or consumed in order. The put methods write ASCII decimal numbers,
 * raw bytes, and byte fields prefixed with a numeric length. The get methods read the same kinds
 * of field back, in sequence from the current position. write flips the buffer and hands the
 * filled bytes to the sized-message superclass. internalRead parses a reply using this message's
 * header length.
 */
package cn.lanriza.api.hsm;

import cn.lanriza.api.Args;
import cn.lanriza.api.net.message.AbstractSizedMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class HSMMessage extends AbstractSizedMessage<HSMMessage, HSMMessage> {

    private final ByteBuffer buffer;
    private final byte[] command;

    private final byte[] header;

    public HSMMessage(byte[] header, String command) {
        // Capacity is fixed, so appending past it throws BufferOverflowException.
        buffer = ByteBuffer.allocate(65537);
        this.header = Args.notNull(header, "header");
        Args.notBlank(command, "command");
        Args.check(command.length() == 2, "Illegal command " + command);
        this.command = command.getBytes();

        // Header and command are written first, so every later put appends after them.
        buffer.put(this.header).put(this.command);
    }

    public HSMMessage(String command) {
        this("12345678".getBytes(), command);
    }

    private HSMMessage(int headSize, byte[] content) {
        buffer = ByteBuffer.wrap(content);
        header = get(headSize);
        command = get(2);
    }

    public HSMMessage put(int width, int content) {
        Args.notNegative(width, "width");
        Args.notNegative(content, "content");
        // The number is zero-padded to width: width 4 and content 37 give "0037". A number with
        // more digits than width is written in full, not cut.
        buffer.put(String.format("%0" + width + "d", content).getBytes());
        return this;
    }

    public int getInt(int width) {
        return Integer.parseInt(new String(get(width)));
    }

    public byte[] get(int size) {
        Args.notNegative(size, "size");
        byte[] bytes = new byte[size];
        // Throws BufferUnderflowException when fewer than size bytes remain.
        buffer.get(bytes);
        return bytes;
    }

    public byte[] getBytes(int width) {
        // Reads a length prefix written by put(width, byte[]), then exactly that many bytes.
        int size = getInt(width);
        return get(size);
    }

    public HSMMessage checkSuccess() {
        byte[] errorCode = get(2);
        if (!"00".equals(new String(errorCode))) {
            throw new HSMResponseException(new String(errorCode));
        }
        return this;
    }

    public HSMMessage put(String content) {
        Args.notNull(content, "content");
        buffer.put(content.getBytes());
        return this;
    }

    public HSMMessage put(byte[] content) {
        Args.notNull(content, "content");
        buffer.put(content);
        return this;
    }

    public HSMMessage put(int width, byte[] content) {
        Args.notNull(content, "content");
        put(width, content.length);
        buffer.put(content);
        return this;
    }

    @Override
    protected HSMMessage internalRead(byte[] content) {
        // The reply's header size is taken from this message's header, so both must have the same
        // length.
        HSMMessage message = new HSMMessage(header.length, content);
        message.content = content;
        return message;
    }

    @Override
    public void write(OutputStream stream) throws IOException {
        // The flip turns the written region into the readable one, and those bytes become the
        // content the superclass sends.
        buffer.flip();
        content = new byte[buffer.remaining()];
        buffer.get(content);
        super.write(stream);
    }
}
