/*
 * Holds an HTTP response's status and the request it answers, parsing a status line into version
 * and status and writing them back as text; its createMessage builds the opposite kind of message,
 * an HttpRequest, from a raw line, headers and body.
 */
package cn.lanriza.api.net.http;

import java.io.IOException;

public class HttpResponse extends HttpMessage<HttpResponse, HttpRequest> {
    private HttpStatus status;
    private HttpRequest httpRequest;

    public HttpStatus status() {
        return status;
    }

    public HttpResponse status(HttpStatus status) {
        this.status = status;
        return this;
    }

    public HttpRequest httpRequest() {
        return httpRequest;
    }

    public HttpResponse httpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
        return this;
    }

    /**
     * Splits the line into three space-separated parts; the third runs to the end of the line, so
     * a reason phrase may contain spaces, and a missing one becomes empty.
     */
    HttpResponse initLine(String line) throws IOException {
        int aStart = findNonSPLenient(line, 0);
        int aEnd = findSPLenient(line, aStart);
        version = HttpVersion.valueOf(line.substring(aStart, aEnd));

        int bStart = findNonSPLenient(line, aEnd);
        int bEnd = findSPLenient(line, bStart);

        int cStart = findNonSPLenient(line, bEnd);
        int cEnd = findEndOfString(line);
        String code = line.substring(bStart, bEnd);
        String reasonPhrase = (cStart < cEnd) ? line.substring(cStart, cEnd) : "";

        // A non-numeric code throws NumberFormatException.
        status = HttpStatus.valueOf(Integer.parseInt(code), reasonPhrase);
        return this;
    }

    @Override String encodeInitLine() {
        return version.text() + ' ' + status.code() + ' ' + status.reasonPhrase();
    }

    @Override HttpRequest createMessage(String initLine, HttpHeaders headers, byte[] content) throws IOException {
        return new HttpRequest().initLine(initLine).headers(headers).content(content);
    }
}
