/*
 * Base for operators that send one KMIP request per call. The constructor builds a RequestMessage
 * holding only the header, and a Request appends its batch item through request() before calling
 * retrieve(). retrieve() sends the message, parses the reply and then always resets the message to
 * the same header, so each send carries only one batch item.
 */
package cn.lanriza.api.kms.operator;

import cn.lanriza.api.kmip.KMIPMessage;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.message.ProtocolVersion;
import cn.lanriza.api.kmip.message.RequestHead;
import cn.lanriza.api.kmip.message.RequestMessage;
import cn.lanriza.api.kmip.message.ResponseMessage;
import cn.lanriza.api.kmip.object.credential.Credential;
import cn.lanriza.api.kmip.object.credential.UserPasswordCredential;
import cn.lanriza.api.kms.Retrievable;
import cn.lanriza.api.net.Client;

import java.io.IOException;
import java.time.Instant;

/**
 * KMS operator to carry out the operation.
 */
public abstract class Operator implements Retrievable<ResponseMessage> {

    private final Client client;
    /**
     * Not final because retrieve() replaces it after every send.
     */
    private RequestMessage request;
    private final Operation operation;

    /**
     * The header, including its timestamp and credentials, is built once here and reused by every
     * later request from this operator.
     */
    protected Operator(Client client, String username, String password, Operation operation) {
        this.client = client;
        this.operation = operation;
        this.request = new RequestMessage().set(createRequestHead(username, password));
    }

    @Override
    public ResponseMessage retrieve() throws IOException {
        // The client is assumed to answer with a KMIPMessage; any other type throws
        // ClassCastException.
        try {
            KMIPMessage response = client.send(new KMIPMessage(request));
            // The reply structure is parsed into a ResponseMessage; Request then checks that it
            // holds exactly one batch item.
            return ResponseMessage.of(response.getStructure());
        } finally {
            // the next request starts again from the header, without the batch item just sent
            request = new RequestMessage().set((RequestHead) request.getValue().get(0));
        }
    }

    /**
     * Creates a new RequestHead.
     */
    RequestHead createRequestHead(String username, String password) {
        // Sets protocol version 1.4, the current time and a batch count of 1, matching the single
        // batch item each send carries.
        return new RequestHead()
                .set(new ProtocolVersion().setMajor(1).setMinor(4))
                .set(new Credential().set(new UserPasswordCredential().setUsername(username).setPassword(password)))
                .set(Instant.now())
                .setBatchCount(1);
    }

    public Client client() {
        return client;
    }

    /**
     * Returns the live message, so items added by callers are sent on the next retrieve().
     */
    public RequestMessage request() {
        return request;
    }

    public Operation operation() {
        return operation;
    }
}
