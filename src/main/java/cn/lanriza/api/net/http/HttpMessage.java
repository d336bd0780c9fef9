/*
 * Encodes and decodes HTTP/1.1 messages over a raw stream. write encodes the subclass's start
 * line, the header fields and the body, with Content-Length set to the real body size.
 * internalRead reads the start line and headers line by line, then frames the body by
 * Content-Length, chunking or connection close. It passes the parts to createMessage to build the
 * counterpart, and hands on the socket and pool the read came through.
 */
package cn.lanriza.api.net.http;

import cn.lanriza.api.Args;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.net.Message;
import cn.lanriza.api.net.message.LoggedSupplier;
import cn.lanriza.api.net.message.SimpleLoggedSupplier;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * An HTTP/1.1 message on the raw socket: start line, header fields, then a body framed by
 * Content-Length (chunked bodies are read too). S is the message's own type, C its counterpart.
 */
public abstract class HttpMessage<S extends HttpMessage<?, ?>, C extends HttpMessage<?, ?>> extends Message<S, C> {
    private static final Logger log = LoggerFactory.getLogger(HttpMessage.class);
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final String CRLF = "\r\n";
    protected HttpVersion version = HttpVersion.HTTP_1_1;
    protected HttpHeaders headers = new HttpHeaders();
    /**
     * Empty by default, so a message without a body encodes Content-Length: 0.
     */
    protected byte[] content = new byte[0];

    public HttpHeaders headers() {
        return headers;
    }

    @SuppressWarnings("unchecked")
    public S headers(HttpHeaders headers) {
        this.headers = Args.notNull(headers, "headers");
        return (S) this;
    }

    /**
     * Adds a field; "Connection: close" also makes the pool close the socket after this message.
     */
    @SuppressWarnings("unchecked")
    public S header(String name, String value) {
        Args.notBlank(name, "name");
        Args.notNull(value, "value");
        headers.append(name, value);
        if ("Connection".equalsIgnoreCase(name) && "close".equalsIgnoreCase(value.trim())) {
            // closeConnect is inherited state. header(...) sets it, but replacing the whole set
            // through headers(HttpHeaders) does not check for Connection: close.
            closeConnect = true;
        }
        return (S) this;
    }

    public byte[] content() {
        return content;
    }

    @SuppressWarnings("unchecked")
    public S content(byte[] content) {
        this.content = Args.notNull(content, "content");
        return (S) this;
    }

    abstract String encodeInitLine();

    abstract C createMessage(String initLine, HttpHeaders headers, byte[] content) throws IOException;

    /**
     * Start line, header fields, an empty line and the body. Content-Length always states the
     * real body length.
     */
    byte[] encode() {
        StringBuilder sb = new StringBuilder(encodeInitLine()).append(CRLF);
        for (int i = 0; i < headers.names.size(); i++) {
            // A Content-Length set by the caller is dropped here, so the message carries exactly
            // one, taken from content.length.
            if (!"Content-Length".equalsIgnoreCase(headers.names.get(i))) {
                sb.append(headers.names.get(i)).append(": ").append(headers.values.get(i)).append(CRLF);
            }
        }
        sb.append("Content-Length: ").append(content.length).append(CRLF).append(CRLF);
        // ISO-8859-1 turns each char into one byte; a character outside that set becomes '?' in
        // the header bytes.
        byte[] head = sb.toString().getBytes(ISO_8859_1);
        byte[] bytes = java.util.Arrays.copyOf(head, head.length + content.length);
        System.arraycopy(content, 0, bytes, head.length, content.length);
        return bytes;
    }

    @Override
    public LoggedSupplier loggedSupplier() {
        return new SimpleLoggedSupplier(encode());
    }

    @Override
    public void write(OutputStream stream) throws IOException {
        Args.notNull(stream, "stream");
        stream.write(encode());
        stream.flush();
        // Logging happens only after the bytes are written and flushed, so an IOException skips
        // it.
        logWrite(log);
    }

    @Override
    protected C internalRead(InputStream stream) throws IOException {
        Args.notNull(stream, "stream");
        String initLine = readLine(stream);
        if (initLine == null) {
            throw new EOFException(sendingSocket + " closed before the HTTP start line");
        }
        HttpHeaders headers = new HttpHeaders();
        String line;
        // Headers end at the first empty line or at end of stream. Each line splits at its first
        // colon, so "Host: a:80" gives name "Host" and value "a:80". A line with no colon, or one
        // starting with a colon, throws.
        while ((line = readLine(stream)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new IOException("Invalid HTTP header line: " + line);
            }
            headers.append(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        // The body is read before the message is built, so createMessage gets all three parts at
        // once.
        C message = createMessage(initLine, headers, readBody(stream, headers));
        // A peer that announces it closes the connection must not have its socket reused.
        if ("close".equalsIgnoreCase(headers.firstValue("Connection"))) {
            closeConnect = true;
        }
        // The reply takes on the socket and pool of this message when they are set.
        if (sendingSocket != null) message.sendingSocket(sendingSocket);
        if (sendingPool != null) message.sendingPool(sendingPool);
        message.logRead(log);
        return message;
    }

    /**
     * Content-Length, else chunked, else with "Connection: close" everything up to the end
     * of the stream; otherwise the body is empty.
     */
    private static byte[] readBody(InputStream stream, HttpHeaders headers) throws IOException {
        String length = headers.firstValue("Content-Length");
        if (length != null) {
            // Content-Length wins over chunking when both are present. A non-numeric value throws
            // NumberFormatException, and a stream that ends early throws EOFException from
            // readFully.
            byte[] body = new byte[Integer.parseInt(length.trim())];
            new DataInputStream(stream).readFully(body);
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.firstValue("Transfer-Encoding"))) {
            int size;
            // Sizes are hex: the line "1a" reads 26 bytes, and a size of 0 ends the loop. The
            // readLine after each chunk consumes that chunk's trailing CR LF.
            while ((size = Integer.parseInt(chunkSize(stream), 16)) > 0) {
                byte[] chunk = new byte[size];
                new DataInputStream(stream).readFully(chunk);
                out.write(chunk);
                readLine(stream);
            }
            String trailer;
            // Trailer fields after the last chunk are read and dropped, up to the empty line.
            while ((trailer = readLine(stream)) != null && !trailer.isEmpty()) {
                log.trace("Skip HTTP trailer {}", trailer);
            }
        } else if ("close".equalsIgnoreCase(headers.firstValue("Connection"))) {
            // With neither a length nor chunking, a close-delimited body is everything read until
            // the peer closes the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return out.toByteArray();
    }

    private static String chunkSize(InputStream stream) throws IOException {
        String line = readLine(stream);
        if (line == null) {
            throw new EOFException("Closed before the chunk size");
        }
        int ext = line.indexOf(';');
        // Drops any chunk extension: "1a;name=v" yields "1a".
        return (ext < 0 ? line : line.substring(0, ext)).trim();
    }

    /**
     * Reads one line byte by byte, so no byte of the body or of a later message is consumed. The
     * trailing CR LF is dropped; null at the end of the stream before any byte.
     */
    private static String readLine(InputStream stream) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        int b;
        // A bare LF also ends a line; only a single CR right before it is removed.
        while ((b = stream.read()) != -1 && b != '\n') {
            line.write(b);
        }
        // If the stream ends after some bytes, that partial line is returned rather than null.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = new String(line.toByteArray(), ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Returns the index of the first non-space char at or after offset, or the length if there is
     * none. Together with findSPLenient it splits the start line into three tokens.
     */
    static int findNonSPLenient(String sb, int offset) {
        for (int result = offset; result < sb.length(); ++result) {
            if (!isSPLenient(sb.charAt(result))) {
                return result;
            }
        }
        return sb.length();
    }

    static int findSPLenient(String sb, int offset) {
        for (int result = offset; result < sb.length(); ++result) {
            if (isSPLenient(sb.charAt(result))) {
                return result;
            }
        }
        return sb.length();
    }

    /**
     * Returns one past the last non-whitespace char, e.g. 14 for "GET / HTTP/1.1" followed by two
     * spaces; the loop stops before index 0.
     */
    static int findEndOfString(String sb) {
        for (int result = sb.length() - 1; result > 0; --result) {
            if (!Character.isWhitespace(sb.charAt(result))) {
                return result + 1;
            }
        }
        return 0;
    }

    /**
     * Space, tab, vertical tab, form feed and CR all count as separators.
     */
    private static boolean isSPLenient(char c) {
        return c == ' ' || c == (char) 0x09 || c == (char) 0x0B || c == (char) 0x0C || c == (char) 0x0D;
    }
}
