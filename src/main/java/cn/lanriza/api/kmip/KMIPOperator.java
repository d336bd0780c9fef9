/*
 * Turns each typed KMIP request payload into a one-item Request_Message and parses the single
 * reply item back into the matching typed response. Every operation method calls dual, which calls
 * batchDual. batchDual builds the header through createRequestHead, adds the items, sends one
 * message through the client and decodes the reply batch items. dual then insists on exactly one
 * item and on its success before handing the raw payload structure to the typed of() parser. The
 * client and the credentials are fixed at construction; each call builds a fresh header, so calls
 * share no other state.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.ResultReason;
import cn.lanriza.api.kmip.enumeration.ResultStatus;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.message.ProtocolVersion;
import cn.lanriza.api.kmip.message.RequestBatchItem;
import cn.lanriza.api.kmip.message.RequestHead;
import cn.lanriza.api.kmip.message.RequestMessage;
import cn.lanriza.api.kmip.message.RequestPayload;
import cn.lanriza.api.kmip.message.RequestPayloadActive;
import cn.lanriza.api.kmip.message.RequestPayloadCreate;
import cn.lanriza.api.kmip.message.RequestPayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.RequestPayloadDecrypt;
import cn.lanriza.api.kmip.message.RequestPayloadDestroy;
import cn.lanriza.api.kmip.message.RequestPayloadEncrypt;
import cn.lanriza.api.kmip.message.RequestPayloadGet;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttribute;
import cn.lanriza.api.kmip.message.RequestPayloadGetAttributeList;
import cn.lanriza.api.kmip.message.RequestPayloadLocate;
import cn.lanriza.api.kmip.message.RequestPayloadReKey;
import cn.lanriza.api.kmip.message.RequestPayloadRegister;
import cn.lanriza.api.kmip.message.RequestPayloadRevoke;
import cn.lanriza.api.kmip.message.RequestPayloadSign;
import cn.lanriza.api.kmip.message.RequestPayloadVerify;
import cn.lanriza.api.kmip.message.ResponseBatchItem;
import cn.lanriza.api.kmip.message.ResponseMessage;
import cn.lanriza.api.kmip.message.ResponsePayloadActive;
import cn.lanriza.api.kmip.message.ResponsePayloadCreate;
import cn.lanriza.api.kmip.message.ResponsePayloadCreateKeyPair;
import cn.lanriza.api.kmip.message.ResponsePayloadDecrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadDestroy;
import cn.lanriza.api.kmip.message.ResponsePayloadEncrypt;
import cn.lanriza.api.kmip.message.ResponsePayloadGet;
import cn.lanriza.api.kmip.message.ResponsePayloadGetAttribute;
import cn.lanriza.api.kmip.message.ResponsePayloadGetAttributeList;
import cn.lanriza.api.kmip.message.ResponsePayloadLocate;
import cn.lanriza.api.kmip.message.ResponsePayloadReKey;
import cn.lanriza.api.kmip.message.ResponsePayloadRegister;
import cn.lanriza.api.kmip.message.ResponsePayloadRevoke;
import cn.lanriza.api.kmip.message.ResponsePayloadSign;
import cn.lanriza.api.kmip.message.ResponsePayloadVerify;
import cn.lanriza.api.kmip.object.credential.Credential;
import cn.lanriza.api.kmip.object.credential.UserPasswordCredential;
import cn.lanriza.api.net.Client;

import java.io.IOException;
import java.time.Instant;
import java.util.Collections;
import java.util.List;

/**
 * Sends KMIP 1.4 requests over the client, one Request_Message per call, with the username and
 * password as Authentication. A failed batch item throws KMIPException; I/O errors come back as
 * KMIPException too.
 */
public class KMIPOperator {
    /**
     * Every request goes out through this client as a KMIPMessage, and its reply structure is
     * decoded here.
     */
    private final Client client;
    /**
     * Username and password are used only as a pair; if either is null, createRequestHead sends no
     * credential at all.
     */
    private final String username;
    private final String password;

    /**
     * No argument is checked here, so null credentials are accepted and simply switch
     * authentication off.
     */
    public KMIPOperator(Client client, String username, String password) {
        this.client = client;
        this.username = username;
        this.password = password;
    }

    /**
     * Each operation method fixes the pairing of one Operation constant with its request and
     * response payload types; adding an operation means adding such a pair and its of() parser.
     */
    public ResponsePayloadCreate create(RequestPayloadCreate payload) {
        return ResponsePayloadCreate.of(dual(Operation.Create, payload));
    }

    public ResponsePayloadCreateKeyPair createKeyPair(RequestPayloadCreateKeyPair payload) {
        return ResponsePayloadCreateKeyPair.of(dual(Operation.Create_Key_Pair, payload));
    }

    public ResponsePayloadRegister register(RequestPayloadRegister payload) {
        return ResponsePayloadRegister.of(dual(Operation.Register, payload));
    }

    public ResponsePayloadReKey reKey(RequestPayloadReKey payload) {
        return ResponsePayloadReKey.of(dual(Operation.Re_Key, payload));
    }

    public ResponsePayloadLocate locate(RequestPayloadLocate payload) {
        return ResponsePayloadLocate.of(dual(Operation.Locate, payload));
    }

    public ResponsePayloadGet get(RequestPayloadGet payload) {
        return ResponsePayloadGet.of(dual(Operation.Get, payload));
    }

    /**
     * Sends Operation.Get_Attributes with the GetAttribute payload types.
     */
    public ResponsePayloadGetAttribute getAttributes(RequestPayloadGetAttribute payload) {
        return ResponsePayloadGetAttribute.of(dual(Operation.Get_Attributes, payload));
    }

    public ResponsePayloadGetAttributeList getAttributeList(RequestPayloadGetAttributeList payload) {
        return ResponsePayloadGetAttributeList.of(dual(Operation.Get_Attribute_List, payload));
    }

    /**
     * Sends Operation.Activate with the Active payload types.
     */
    public ResponsePayloadActive activate(RequestPayloadActive payload) {
        return ResponsePayloadActive.of(dual(Operation.Activate, payload));
    }

    public ResponsePayloadRevoke revoke(RequestPayloadRevoke payload) {
        return ResponsePayloadRevoke.of(dual(Operation.Revoke, payload));
    }

    public ResponsePayloadDestroy destroy(RequestPayloadDestroy payload) {
        return ResponsePayloadDestroy.of(dual(Operation.Destroy, payload));
    }

    public ResponsePayloadEncrypt encrypt(RequestPayloadEncrypt payload) {
        return ResponsePayloadEncrypt.of(dual(Operation.Encrypt, payload));
    }

    public ResponsePayloadDecrypt decrypt(RequestPayloadDecrypt payload) {
        return ResponsePayloadDecrypt.of(dual(Operation.Decrypt, payload));
    }

    public ResponsePayloadSign sign(RequestPayloadSign payload) {
        return ResponsePayloadSign.of(dual(Operation.Sign, payload));
    }

    /**
     * Sends Operation.Signature_Verify; the reply is parsed into ResponsePayloadVerify only after
     * requireSuccess passes.
     */
    public ResponsePayloadVerify signatureVerify(RequestPayloadVerify payload) {
        return ResponsePayloadVerify.of(dual(Operation.Signature_Verify, payload));
    }

    /**
     * Sends every item in one message and returns the reply items as they come, unchecked.
     */
    public List<ResponseBatchItem> batchDual(List<RequestBatchItem> items) {
        // The header's batch count is taken from items.size() before the loop adds them, so count
        // and body agree; an empty list sends a count of 0 with no items.
        RequestMessage request = new RequestMessage().set(createRequestHead(items.size()));
        for (RequestBatchItem item : items) {
            request.addBatchItem(item);
        }
        try {
            // client.send is the only I/O step; its IOException is rethrown as KMIPException with
            // General_Failure and Operation_Failed, so callers handle one unchecked type.
            KMIPMessage response = client.send(new KMIPMessage(request));
            // Reply items come back in the server's order with no status check, so batch callers
            // must inspect each item's result themselves.
            return ResponseMessage.of(response.getStructure()).getBatchItems();
        } catch (IOException e) {
            throw new KMIPException(e, ResultReason.General_Failure, ResultStatus.Operation_Failed);
        }
    }

    private StructureItem dual(Operation operation, RequestPayload payload) {
        List<ResponseBatchItem> items = batchDual(Collections.singletonList(new RequestBatchItem().set(operation).set(payload)));
        // This check runs before get(0), so a reply with zero or several items throws
        // IllegalArgumentException instead of an index error or a silently wrong item.
        Args.check(items.size() == 1, "Can not find valid ResponseBatchItem");
        // requireSuccess runs before the payload is read, so a failed item never reaches the typed
        // of() parser.
        return items.get(0).requireSuccess().getResponsePayload();
    }

    /**
     * Authentication is left out when username or password is missing.
     */
    private RequestHead createRequestHead(int batchCount) {
        // The protocol version is fixed at 1.4 for every message this class sends.
        RequestHead head = new RequestHead().set(new ProtocolVersion().setMajor(1).setMinor(4));
        if (username != null && password != null) {
            head.set(new Credential().set(new UserPasswordCredential().setUsername(username).setPassword(password)));
        }
        // The timestamp is taken when each header is built, so every call carries its own send
        // time.
        return head.set(Instant.now()).setBatchCount(batchCount);
    }
}
