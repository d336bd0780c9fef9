/*
 * Client-side wrapper that turns SM2, SM3 and SM4 key and crypto tasks into KMIP request messages
 * and sends them to a key service over HTTP. Each public method builds a Request Message tree of
 * StructureItem nodes: a header with protocol version and batch count, then one or more Batch
 * Items. It passes the tree to dual, which encodes it, posts it to the /kmip path and returns the
 * response batch items in order. Callers read results by position, so the order in which batch
 * items are added is the order their results are read back. Several methods need more than one
 * round trip, such as creating or registering a key and then using its returned identifier. The
 * stream methods chain chunks through Init/Final indicators and Correlation Values.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.Args;
import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.Enumerations;
import cn.lanriza.api.kmip.enumeration.HashingAlgorithm;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.NameType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.ResultReason;
import cn.lanriza.api.kmip.enumeration.ResultStatus;
import cn.lanriza.api.kmip.enumeration.RevocationReasonCode;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.ValidityIndicator;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.item.BooleanItem;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;
import cn.lanriza.api.v4.ServiceClient;
import cn.lanriza.api.v4.ServiceExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the transport client and an optional request id shared by every dual call made on this
 * instance. Beyond that, no state lives between method calls. Each method builds fresh request
 * trees.
 */
public class SKV30Api {
    /**
     * Used only by dual and check: debug dumps of request and response trees, and error logs when
     * a call fails.
     */
    private static final Logger log = LoggerFactory.getLogger(SKV30Api.class);
    /**
     * The transport used by dual for every request; each call opens a new call through newCall.
     */
    public final ServiceClient client;
    /**
     * When not blank, sent as the X-Request-Id header on every later dual call, until setRequestId
     * changes it; it is null until set.
     */
    private String requestId;

    /**
     * The client is stored without a null check, so a null value is not rejected here and only
     * fails inside dual, where the error is wrapped into a KMIPException.
     */
    public SKV30Api(ServiceClient client) {
        this.client = client;
    }

    /**
     * Create SM2 KeyPair
     *
     * @param publicKeyUsages Public Key Usage
     * @param privateKeyUsages Private Key Usage
     * @return SKV30KeySpec with Private Key Identifier
     */
    public SKV30KeySpec createSM2KeyPair(List<CryptographicUsageMask> publicKeyUsages, List<CryptographicUsageMask> privateKeyUsages) {
        // Both usage lists must be non-empty before any request is built; each list is later
        // folded into one Cryptographic Usage Mask integer.
        Args.notEmpty(publicKeyUsages, "publicKeyUsages");
        Args.notEmpty(privateKeyUsages, "privateKeyUsages");
        // One Create_Key_Pair batch item: the SM2 algorithm goes in the common template so both
        // halves share it, while the public and private templates each carry their own usage mask.
        // For example, passing [Verify] for the public key and [Sign] for the private key gives
        // each half a different mask value.
        Item request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Create_Key_Pair))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(StructureItem.create(Tag.Common_Template_Attribute)
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Algorithm.getName()))
                                                .add(EnumerationItem.create(Tag.Attribute_Value, CryptographicAlgorithm.SM2_GM))))
                                .add(StructureItem.create(Tag.Public_Key_Template_Attribute)
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Usage_Mask.getName()))
                                                .add(IntegerItem.create(Tag.Attribute_Value, Enumerations.mask(publicKeyUsages.toArray(new CryptographicUsageMask[0]))))))
                                .add(StructureItem.create(Tag.Private_Key_Template_Attribute)
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Usage_Mask.getName()))
                                                .add(IntegerItem.create(Tag.Attribute_Value, Enumerations.mask(privateKeyUsages.toArray(new CryptographicUsageMask[0]))))))));
        // Only one batch item was sent, so index 0 is the Create_Key_Pair result; requireSuccess
        // is applied before the payload is read.
        StructureItem responsePayload = dual(request).get(0).requireSuccess().getPayload();
        // The private key identifier is read first and checked for null, so a response without it
        // stops here before the public identifier is looked at.
        String privateKeyID = responsePayload.get(Tag.Private_Key_Unique_Identifier).asTextString();
        Args.notNull(privateKeyID, "Private_Key_Unique_Identifier");
        String publicKeyID = responsePayload.get(Tag.Public_Key_Unique_Identifier).asTextString();
        Args.notNull(publicKeyID, "Public_Key_Unique_Identifier");
        // Makes a second round trip through exportPublicKey to fetch the public point, then stamps
        // both identifiers on the returned spec. The spec's main key identifier is the private
        // key's, and the public one goes in its own field.
        return exportPublicKey(publicKeyID).setKeyUniqueIdentifier(privateKeyID).setPublicKeyUniqueIdentifier(publicKeyID);
    }

    /**
     * Export SM2 Public Key
     *
     * @param keyUniqueIdentifier Public Key Identifier
     * @return SKV30KeySpec with Public Key Content
     */
    public SKV30KeySpec exportPublicKey(String keyUniqueIdentifier) {
        // A blank identifier is refused before a request is built, so no round trip happens.
        Args.notBlank(keyUniqueIdentifier, "keyUniqueIdentifier");
        // A plain KMIP Get with just the identifier; no wrapping or format is asked for, so the
        // key comes back in whatever form the server stores.
        Item request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Get))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))));
        // Index 0 is the single Get result; requireSuccess runs before the payload is navigated.
        StructureItem responsePayload = dual(request).get(0).requireSuccess().getPayload();
        // Walks Public_Key, then Key_Block, Key_Value and Key_Material by casting each level to
        // StructureItem. The response must have that nesting, or a cast or null step fails here.
        StructureItem publicKey = (StructureItem) responsePayload.get(Tag.Public_Key);
        StructureItem keyBlock = (StructureItem) publicKey.get(Tag.Key_Block);
        StructureItem keyValue = (StructureItem) keyBlock.get(Tag.Key_Value);
        StructureItem keyMaterial = (StructureItem) keyValue.get(Tag.Key_Material);
        // Only the Q string (the public point bytes) is put on the spec; the identifier is left
        // for the caller to set, as createSM2KeyPair does.
        return new SKV30KeySpec().setPublicKey(keyMaterial.get(Tag.Q_String).asByteString());
    }

    /**
     * Import SM2 Public Key
     *
     * @param keyNamePart Public Key Part in Name
     * @param publicKey Public Key Content
     * @return SKV30KeySpec with Public Key Identifier
     */
    public SKV30KeySpec importPublicKey(String keyNamePart, byte[] publicKey) {
        // The name part must not be blank, and the key bytes must be non-null and non-empty. An
        // empty array is caught by the explicit length check below, not by Args.
        Args.notBlank(keyNamePart, "keyNamePart");
        Args.notNull(publicKey, "publicKey");
        if (publicKey.length == 0)
            throw new IllegalArgumentException("publicKey may not be empty");

        // Register a Public_Key object. The template sets a usage mask of Encrypt, Verify and
        // Wrap_Key, an uninterpreted-text Name holding keyNamePart, and the SM2 algorithm. The key
        // block carries the raw point as a Transparent EC public key on the SM2 curve.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Register))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Public_Key))

                                // Template-Attribute
                                .add(StructureItem.create(Tag.Template_Attribute)

                                        // Attribute: Cryptographic Usage Mask
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Usage_Mask.getName()))
                                                .add(IntegerItem.create(Tag.Attribute_Value, Enumerations.mask(CryptographicUsageMask.Encrypt, CryptographicUsageMask.Verify, CryptographicUsageMask.Wrap_Key))))

                                        // Attribute: Name
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Name.getName()))
                                                .add(StructureItem.create(Tag.Attribute_Value)
                                                        .add(EnumerationItem.create(Tag.Name_Type, NameType.Uninterpreted_Text_String))
                                                        .add(TextStringItem.create(Tag.Name_Value, keyNamePart))))

                                        // Attribute: Cryptographic Algorithm
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Algorithm.getName()))
                                                .add(EnumerationItem.create(Tag.Attribute_Value, CryptographicAlgorithm.SM2_GM))))

                                // Public Key
                                .add(StructureItem.create(Tag.Public_Key)

                                        // Key Block
                                        .add(StructureItem.create(Tag.Key_Block)

                                                // Key Format Type
                                                .add(EnumerationItem.create(Tag.Key_Format_Type, KeyFormatType.Transparent_EC_Public_Key))

                                                // Cryptographic Algorithm
                                                .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM2_GM))

                                                // Key Value
                                                .add(StructureItem.create(Tag.Key_Value)

                                                        // Key Material
                                                        .add(StructureItem.create(Tag.Key_Material)

                                                                // Recommended Curve
                                                                .add(EnumerationItem.create(Tag.Recommended_Curve, RecommendedCurve.SM2_GM))

                                                                // q Value (PublicKey)
                                                                .add(ByteStringItem.create(Tag.Q_String, publicKey))
                                                        ))))));

        // Index 0 is the Register result; the new object's identifier comes back as
        // Unique_Identifier in its payload.
        StructureItem responsePayload = dual(requestMessage).get(0).requireSuccess().getPayload();
        // Not null-checked here, unlike createSM2KeyPair, so a missing identifier yields a spec
        // whose key identifier is whatever asTextString returns for it.
        String keyId = responsePayload.get(Tag.Unique_Identifier).asTextString();
        return new SKV30KeySpec().setKeyUniqueIdentifier(keyId);
    }

    /**
     * Update SM2 Public Key
     *
     * @param keyUniqueIdentifier Public Key Identifier
     * @param publicKey New Public Key Content
     * @return Public Key Identifier
     */
    public String updatePublicKey(String keyUniqueIdentifier, byte[] publicKey) {
        // Same argument rules as importPublicKey: non-blank identifier and a non-null, non-empty
        // key array.
        Args.notBlank(keyUniqueIdentifier, "keyUniqueIdentifier");
        Args.notNull(publicKey, "publicKey");
        if (publicKey.length == 0)
            throw new IllegalArgumentException("publicKey may not be empty");

        // Uses the Import operation with Replace_Existing set to true, addressed at the existing
        // identifier. The key material stays at that identifier instead of a new object being
        // registered. The key block layout matches importPublicKey, but no template attributes
        // (usage mask, name) are sent.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Import))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Public_Key))
                                .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))
                                .add(BooleanItem.create(Tag.Replace_Existing, true))
                                .add(StructureItem.create(Tag.Public_Key)
                                        .add(StructureItem.create(Tag.Key_Block)
                                                .add(EnumerationItem.create(Tag.Key_Format_Type, KeyFormatType.Transparent_EC_Public_Key))

                                                // Cryptographic Algorithm
                                                .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM2_GM))

                                                .add(StructureItem.create(Tag.Key_Value)
                                                        .add(StructureItem.create(Tag.Key_Material)

                                                                // Recommended Curve
                                                                .add(EnumerationItem.create(Tag.Recommended_Curve, RecommendedCurve.SM2_GM))

                                                                // q Value (PublicKey)
                                                                .add(ByteStringItem.create(Tag.Q_String, publicKey))
                                                        ))))));
        // Returns the identifier echoed in the Import response rather than the argument, so a
        // caller sees whatever the server reports.
        StructureItem responsePayload = dual(requestMessage).get(0).requireSuccess().getPayload();
        return responsePayload.get(Tag.Unique_Identifier).asTextString();
    }

    /**
     * Delete SM2 Public Key
     *
     * @param keyUniqueIdentifier Public Key Identifier
     */
    public void deletePublicKey(String keyUniqueIdentifier) {
        // Only the identifier is validated; both batch items reuse it.
        Args.notBlank(keyUniqueIdentifier, "keyUniqueIdentifier");
        // Two batch items in one message, so Batch_Count is 2. Revoke with reason
        // Cessation_of_Operation comes first, then Destroy. Each item carries a random UUID as its
        // Unique_Batch_Item_ID. Keeping Revoke ahead of Destroy in the same message means both are
        // sent in one round trip in that order.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 2)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                        .add(new EnumerationItem(Tag.Operation, Operation.Revoke))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))
                                .add(StructureItem.create(Tag.Revocation_Reason)
                                        .add(EnumerationItem.create(Tag.Revocation_Reason_Code, RevocationReasonCode.Cessation_of_Operation))
                                        .add(TextStringItem.create(Tag.Revocation_Message, "Delete PublicKey")))))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                        .add(new EnumerationItem(Tag.Operation, Operation.Destroy))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))));
        // Each returned item goes through requireSuccess, so the call only returns normally when
        // the Revoke and the Destroy results both pass it.
        for (KMIPBatchItem item : dual(requestMessage)) {
            item.requireSuccess();
        }
    }

    /**
     * Envelope Encryption by SM2PublicKey
     *
     * @param publicKeyIds Public Key Identifiers
     * @param mode Block Cipher Mode
     * @param padding Padding Method
     * @param messages Plaintext Messages
     * @return Encrypted Content and Digest Bytes
     */
    public List<Response<SKV30Envelope>> envelopeEncrypt(LinkedList<String> publicKeyIds, BlockCipherMode mode, PaddingMethod padding, LinkedList<byte[]> messages) {
        // Both lists must be non-empty and the same length. Each message yields one envelope, and
        // every envelope carries the whole list of wrapped keys, one per public key id.
        Args.notEmpty(publicKeyIds, "publicKeyIds");
        Args.notEmpty(messages, "messages");
        // For example, three key ids with two messages fails here before any round trip. Three and
        // three goes on to build six Encrypt/Hash batch items later.
        if (publicKeyIds.size() != messages.size())
            throw new IllegalArgumentException("`publicKeyIds` size must be same with `messages` size");

        // Create a session key
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Create))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))

                                // Template-Attribute
                                .add(StructureItem.create(Tag.Template_Attribute)

                                        // Algorithm
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Algorithm.getName()))
                                                .add(EnumerationItem.create(Tag.Attribute_Value, CryptographicAlgorithm.SM4_GM)))

                                        // Set `x-CreateSessionKey` to True
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, "x-CreateSessionKey"))
                                                .add(BooleanItem.create(Tag.Attribute_Value, true)))

                                        // Crypto Usage Mask
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Usage_Mask.getName()))
                                                .add(IntegerItem.create(Tag.Attribute_Value, Enumerations.mask(
                                                        CryptographicUsageMask.Encrypt,
                                                        CryptographicUsageMask.Decrypt,
                                                        CryptographicUsageMask.MAC_Generate,
                                                        CryptographicUsageMask.MAC_Verify)))))));
        // First round trip: Create an SM4 symmetric key marked with the x-CreateSessionKey
        // attribute and usable for encrypt, decrypt and MAC. Its identifier is reused by every
        // later request in this method.
        String keyId = dual(requestMessage).get(0).requireSuccess().getPayload().get(Tag.Unique_Identifier).asTextString();

        // Wrap a session key by PublicKey
        StructureItem request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, publicKeyIds.size())));
        // One Get per public key, each asking the server to return the same session key wrapped
        // (Wrapping_Method Encrypt) under that public key. Batch_Count above is set to
        // publicKeyIds.size() to match.
        for (String keyUniqueIdentifier : publicKeyIds) {
            request.add(StructureItem.create(Tag.Batch_Item)
                    .add(new EnumerationItem(Tag.Operation, Operation.Get))
                    .add(StructureItem.create(Tag.Request_Payload)
                            .add(TextStringItem.create(Tag.Unique_Identifier, keyId))
                            .add(StructureItem.create(Tag.Key_Wrapping_Specification)
                                    .add(EnumerationItem.create(Tag.Wrapping_Method, WrappingMethod.Encrypt))
                                    .add(StructureItem.create(Tag.Encryption_Key_Information)
                                            .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))))));
        }
        // Wrapped keys are collected in the order the Get items were added, so
        // encryptedKeys.get(k) belongs to the k-th id in publicKeyIds.
        LinkedList<byte[]> encryptedKeys = new LinkedList<>();
        for (KMIPBatchItem item : dual(request)) {
            // Any Get that fails requireSuccess stops the whole method. The wrapped bytes are read
            // from Symmetric_Key, then Key_Block, Key_Value and Key_Material.
            byte[] encryptedKey = item.requireSuccess().getPayload().get(Tag.Symmetric_Key).get(Tag.Key_Block).get(Tag.Key_Value).get(Tag.Key_Material).asByteString();
            encryptedKeys.add(encryptedKey);
        }

        // Encrypt & HASH Data
        StructureItem encryptRequest = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, messages.size() * 2)));
        // For each plaintext, two batch items are added in a fixed order: an SM4 Encrypt with the
        // caller's mode and padding and Final_Indicator true, then an SM3 Hash of the same
        // plaintext. Batch_Count is therefore messages.size() * 2.
        for (byte[] plaintext : messages) {
            encryptRequest.add(StructureItem.create(Tag.Batch_Item)
                            .add(new EnumerationItem(Tag.Operation, Operation.Encrypt))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(TextStringItem.create(Tag.Unique_Identifier, keyId))
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                            .add(EnumerationItem.create(Tag.Block_Cipher_Mode, mode))
                                            .add(EnumerationItem.create(Tag.Padding_Method, padding)))
                                    .add(ByteStringItem.create(Tag.Data, plaintext))
                                    .add(BooleanItem.create(Tag.Final_Indicator, true))))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                            .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                                    .add(ByteStringItem.create(Tag.Data, plaintext))));
        }
        // Third round trip. Results come back as Encrypt, Hash, Encrypt, Hash and so on, matching
        // the order the items were added.
        List<KMIPBatchItem> encryptList = dual(encryptRequest);
        List<Response<SKV30Envelope>> responses = new ArrayList<>();
        // Steps by two so that index i is a message's ciphertext and i + 1 its digest. With two
        // messages, pairs (0,1) and (2,3) become two responses.
        for (int i = 0; i < encryptList.size(); i += 2) {
            KMIPBatchItem cipherItem = encryptList.get(i);
            KMIPBatchItem digestItem = encryptList.get(i + 1);

            // requireSuccess is applied to both items of the pair before their Data fields are
            // read, so the method does not return a partial list when either item fails that
            // check.
            byte[] cipherText = cipherItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
            byte[] digest = digestItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
            // The success flag needs both statuses to be Success. The comment text joins both item
            // comments, and a byte field falls back to an empty array when its own item's status
            // is not Success. The same encryptedKeys list instance is handed to every envelope.
            responses.add(new Response<>(cipherItem.getStatus() == ResultStatus.Success && digestItem.getStatus() == ResultStatus.Success,
                    "Encrypt: " + cipherItem.getComment() + ". Digest: " + digestItem.getComment(),
                    new SKV30Envelope(encryptedKeys,
                            cipherItem.getStatus() == ResultStatus.Success ? cipherText : new byte[0],
                            digestItem.getStatus() == ResultStatus.Success ? digest : new byte[0])));
        }
        // One response per message, in the order of the messages list.
        return responses;
    }

    /**
     * Envelope Decryption by SM2PrivateKey
     *
     * @param privateKeyId Private Key Identifier
     * @param encryptKey Encrypted Key
     * @param mode Block Cipher Mode
     * @param padding Padding Method
     * @param ciphertexts Ciphertexts
     * @return Plain Texts
     */
    public List<Response<byte[]>> envelopeDecrypt(String privateKeyId, byte[] encryptKey, BlockCipherMode mode, PaddingMethod padding, LinkedList<byte[]> ciphertexts) {
        // The private key id must not be blank and encryptKey must be non-empty. encryptKey is
        // read for its length with no null check of its own, and ciphertexts must be non-empty.
        Args.notBlank(privateKeyId, "privateKeyId");
        if (encryptKey.length == 0)
            throw new IllegalArgumentException("encryptKey may not be empty");
        Args.notEmpty(ciphertexts, "ciphertexts");

        // Each ciphertext is handled on its own with two round trips (Register, then Decrypt), so
        // n ciphertexts cost 2n requests.
        List<Response<byte[]>> responses = new ArrayList<>();
        for (byte[] cipherText : ciphertexts) {
            // Registers the wrapped session key as a Symmetric_Key in Raw format.
            // Key_Wrapping_Data names privateKeyId as the key it was wrapped with, and
            // x-CreateSessionKey is set. The same encryptKey is registered again for every
            // ciphertext.
            Item requestMessage = StructureItem.create(Tag.Request_Message)
                    .add(StructureItem.create(Tag.Request_Header)
                            .add(KMIPConstants.PROTOCOL_VERSION)
                            .add(new IntegerItem(Tag.Batch_Count, 1)))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(new EnumerationItem(Tag.Operation, Operation.Register))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))
                                    .add(StructureItem.create(Tag.Symmetric_Key)
                                            .add(StructureItem.create(Tag.Key_Block)
                                                    .add(EnumerationItem.create(Tag.Key_Format_Type, KeyFormatType.Raw))
                                                    .add(StructureItem.create(Tag.Key_Value)
                                                            .add(ByteStringItem.create(Tag.Key_Material, encryptKey)))
                                                    .add(StructureItem.create(Tag.Key_Wrapping_Data)
                                                            .add(EnumerationItem.create(Tag.Wrapping_Method, WrappingMethod.Encrypt))
                                                            .add(StructureItem.create(Tag.Encryption_Key_Information)
                                                                    .add(TextStringItem.create(Tag.Unique_Identifier, privateKeyId))))))

                                    // Template-Attribute
                                    .add(StructureItem.create(Tag.Template_Attribute)

                                            // Set `x-CreateSessionKey` to True
                                            .add(StructureItem.create(Tag.Attribute)
                                                    .add(TextStringItem.create(Tag.Attribute_Name, "x-CreateSessionKey"))
                                                    .add(BooleanItem.create(Tag.Attribute_Value, true))))));
            // The identifier of the freshly registered session key, used only by the Decrypt right
            // below.
            String keyUniqueIdentifier = dual(requestMessage).get(0).requireSuccess().getPayload().get(Tag.Unique_Identifier).asTextString();

            // SM4 Decrypt with the caller's mode and padding in one shot (Final_Indicator true)
            // under the session key just registered. get(0) takes the only batch result.
            KMIPBatchItem decryptItem = dual(StructureItem.create(Tag.Request_Message)
                    .add(StructureItem.create(Tag.Request_Header)
                            .add(KMIPConstants.PROTOCOL_VERSION)
                            .add(new IntegerItem(Tag.Batch_Count, 1)))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(new EnumerationItem(Tag.Operation, Operation.Decrypt))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                            .add(EnumerationItem.create(Tag.Block_Cipher_Mode, mode))
                                            .add(EnumerationItem.create(Tag.Padding_Method, padding)))
                                    .add(ByteStringItem.create(Tag.Data, cipherText))
                                    .add(BooleanItem.create(Tag.Final_Indicator, true))))).get(0);
            // requireSuccess runs before the plaintext is read, so a failed decrypt stops the loop
            // and earlier results are not returned.
            byte[] plainBytes = decryptItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
            // The flag reflects the Decrypt item's status and the comment is prefixed with
            // "Decrypt: ". Responses keep the order of ciphertexts.
            responses.add(new Response<>(decryptItem.getStatus() == ResultStatus.Success, "Decrypt: " + decryptItem.getComment(), plainBytes));
        }
        return responses;
    }

    /**
     * Envelope Decryption by SM2PrivateKey then Digest by SM3
     *
     * @param privateKeyId Private Key Identifier
     * @param encryptKey Encrypted Key
     * @param mode Block Cipher Mode
     * @param padding Padding Method
     * @param ciphertexts Ciphertexts
     * @return Plain Texts and Digest Bytes
     */
    public List<SKV30DecryptDigest> envelopeDecryptThenDigest(String privateKeyId, byte[] encryptKey, BlockCipherMode mode, PaddingMethod padding, LinkedList<byte[]> ciphertexts) {
        // Same argument rules as envelopeDecrypt: non-blank private key id, non-empty encryptKey
        // and non-empty ciphertexts.
        Args.notBlank(privateKeyId, "privateKeyId");
        if (encryptKey.length == 0)
            throw new IllegalArgumentException("encryptKey may not be empty");
        Args.notEmpty(ciphertexts, "ciphertexts");

        // responses and plains grow in step with ciphertexts. plains.get(i) is later paired with
        // the i-th Hash result.
        List<SKV30DecryptDigest> responses = new ArrayList<>();
        List<byte[]> plains = new ArrayList<>();

        // Hash items for all plaintexts are gathered into this one message and sent together after
        // the loop. Batch_Count is fixed at ciphertexts.size() because exactly one Hash item is
        // added per ciphertext.
        StructureItem request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, ciphertexts.size())));
        // Per ciphertext: register the wrapped key and decrypt, each in its own round trip. A Hash
        // of the recovered plaintext is queued in the shared batch.
        for (byte[] cipherText : ciphertexts) {
            // Same Register request as in envelopeDecrypt: Raw wrapped SM4 key, wrapped under
            // privateKeyId, with x-CreateSessionKey set.
            Item requestMessage = StructureItem.create(Tag.Request_Message)
                    .add(StructureItem.create(Tag.Request_Header)
                            .add(KMIPConstants.PROTOCOL_VERSION)
                            .add(new IntegerItem(Tag.Batch_Count, 1)))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(new EnumerationItem(Tag.Operation, Operation.Register))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))
                                    .add(StructureItem.create(Tag.Symmetric_Key)
                                            .add(StructureItem.create(Tag.Key_Block)
                                                    .add(EnumerationItem.create(Tag.Key_Format_Type, KeyFormatType.Raw))
                                                    .add(StructureItem.create(Tag.Key_Value)
                                                            .add(ByteStringItem.create(Tag.Key_Material, encryptKey)))
                                                    .add(StructureItem.create(Tag.Key_Wrapping_Data)
                                                            .add(EnumerationItem.create(Tag.Wrapping_Method, WrappingMethod.Encrypt))
                                                            .add(StructureItem.create(Tag.Encryption_Key_Information)
                                                                    .add(TextStringItem.create(Tag.Unique_Identifier, privateKeyId))))))

                                    // Template-Attribute
                                    .add(StructureItem.create(Tag.Template_Attribute)

                                            // Set `x-CreateSessionKey` to True
                                            .add(StructureItem.create(Tag.Attribute)
                                                    .add(TextStringItem.create(Tag.Attribute_Name, "x-CreateSessionKey"))
                                                    .add(BooleanItem.create(Tag.Attribute_Value, true))))));
            // Session key identifier for this ciphertext's Decrypt.
            String keyUniqueIdentifier = dual(requestMessage).get(0).requireSuccess().getPayload().get(Tag.Unique_Identifier).asTextString();

            KMIPBatchItem decryptItem = dual(StructureItem.create(Tag.Request_Message)
                    .add(StructureItem.create(Tag.Request_Header)
                            .add(KMIPConstants.PROTOCOL_VERSION)
                            .add(new IntegerItem(Tag.Batch_Count, 1)))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(new EnumerationItem(Tag.Operation, Operation.Decrypt))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                            .add(EnumerationItem.create(Tag.Block_Cipher_Mode, mode))
                                            .add(EnumerationItem.create(Tag.Padding_Method, padding)))
                                    .add(ByteStringItem.create(Tag.Data, cipherText))
                                    .add(BooleanItem.create(Tag.Final_Indicator, true))))).get(0);
            // A failing decrypt throws through requireSuccess before anything is queued, so plains
            // and the Hash batch never fall out of step.
            byte[] plaintext = decryptItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
            plains.add(plaintext);

            // Each queued Hash item has its own random Unique_Batch_Item_ID and hashes the
            // plaintext just recovered with SM3.
            request.add(StructureItem.create(Tag.Batch_Item)
                    .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                    .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                    .add(StructureItem.create(Tag.Request_Payload)
                            .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                    .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                            .add(ByteStringItem.create(Tag.Data, plaintext))));
        }
        // One final round trip for all digests. With three ciphertexts, the total is 3 × 2 + 1 = 7
        // requests.
        List<KMIPBatchItem> kmipBatchItemList = dual(request);
        // Index i of the Hash results lines up with plains.get(i) because both were filled in
        // ciphertext order.
        for (int i = 0; i < kmipBatchItemList.size(); i++) {
            KMIPBatchItem digestItem = kmipBatchItemList.get(i);
            // Each digest item must pass requireSuccess, so any failing hash ends the method
            // without a result list.
            byte[] digest = digestItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
            byte[] plaintext = plains.get(i);
            responses.add(new SKV30DecryptDigest(plaintext, digest));
        }

        return responses;
    }

    // 单次
    public Response<SKV30Envelope> envelopeEncrypt(String privateKeyId, byte[] encryptKey, BlockCipherMode mode, PaddingMethod padding, byte[] plaintext) {
        // This overload encrypts a single plaintext with a wrapped SM4 key rather than with public
        // keys. privateKeyId must not be blank, and encryptKey and plaintext must be non-empty.
        Args.notBlank(privateKeyId, "privateKeyId");
        if (encryptKey.length == 0)
            throw new IllegalArgumentException("encryptKey may not be empty");

        // plaintext is read for its length with no separate null check.
        if (plaintext.length == 0)
            throw new IllegalArgumentException("plaintext may not be empty");

        // Unwraps the caller's key on the server by registering it as a Raw Symmetric_Key, wrapped
        // under privateKeyId, with x-CreateSessionKey set. This is the same request shape the
        // decrypt methods use.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Register))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))
                                .add(StructureItem.create(Tag.Symmetric_Key)
                                        .add(StructureItem.create(Tag.Key_Block)
                                                .add(EnumerationItem.create(Tag.Key_Format_Type, KeyFormatType.Raw))
                                                .add(StructureItem.create(Tag.Key_Value)
                                                        .add(ByteStringItem.create(Tag.Key_Material, encryptKey)))
                                                .add(StructureItem.create(Tag.Key_Wrapping_Data)
                                                        .add(EnumerationItem.create(Tag.Wrapping_Method, WrappingMethod.Encrypt))
                                                        .add(StructureItem.create(Tag.Encryption_Key_Information)
                                                                .add(TextStringItem.create(Tag.Unique_Identifier, privateKeyId))))))

                                // Template-Attribute
                                .add(StructureItem.create(Tag.Template_Attribute)

                                        // Set `x-CreateSessionKey` to True
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, "x-CreateSessionKey"))
                                                .add(BooleanItem.create(Tag.Attribute_Value, true))))));
        // Identifier of the registered session key, used by the Encrypt item below.
        String keyUniqueIdentifier = dual(requestMessage).get(0).requireSuccess().getPayload().get(Tag.Unique_Identifier).asTextString();

        // Encrypt & HASH Data
        StructureItem encryptRequest = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 2)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Encrypt))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))
                                .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                        .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                        .add(EnumerationItem.create(Tag.Block_Cipher_Mode, mode))
                                        .add(EnumerationItem.create(Tag.Padding_Method, padding)))
                                .add(ByteStringItem.create(Tag.Data, plaintext))
                                .add(BooleanItem.create(Tag.Final_Indicator, true))))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                        .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                        .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                                .add(ByteStringItem.create(Tag.Data, plaintext))));

        // Index 0 holds the Encrypt result and index 1 the Hash result, following the order the
        // two items were added to encryptRequest.
        KMIPBatchItem cipherItem = dual(encryptRequest).get(0);
        KMIPBatchItem digestItem = dual(encryptRequest).get(1);

        // Both items go through requireSuccess before their Data fields are read.
        byte[] ciphertext = cipherItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
        byte[] digest = digestItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
        // The envelope's key list is null here because no key is wrapped in this overload. The
        // ciphertext and digest fall back to empty arrays when their status is not Success, and
        // the flag needs both to succeed.
        return new Response<>(cipherItem.getStatus() == ResultStatus.Success && digestItem.getStatus() == ResultStatus.Success,
                "Encrypt: " + cipherItem.getComment() + ". Digest: " + digestItem.getComment(),
                new SKV30Envelope(null,
                        cipherItem.getStatus() == ResultStatus.Success ? ciphertext : new byte[0],
                        digestItem.getStatus() == ResultStatus.Success ? digest : new byte[0]));
    }

    /**
     * Envelope Encryption for large stream message
     *
     * @param publicKeyIds SM2 Public Key Identifiers
     * @param mode SM4 Block Cipher Mode
     * @param padding SM4 Padding Method
     * @param in InputStream
     * @param out OutputStream
     * @return Session Key Encrypted Matters
     */
    public SKV30Envelope envelopeEncrypt(LinkedList<String> publicKeyIds, BlockCipherMode mode, PaddingMethod padding, InputStream in, OutputStream out) {
        // Key ids, input stream and output stream must all be non-null, and the id list non-empty.
        // The stream is read to its end and ciphertext is written to out chunk by chunk.
        Args.notEmpty(publicKeyIds, "publicKeyIds");
        Args.notNull(in, "InputStream");
        Args.notNull(out, "OutputStream");

        // IOException from reading in or writing out is wrapped in IllegalStateException; KMIP
        // errors from dual pass through unchanged.
        try {
            // Integer.MAX_VALUE acts as "length unknown". It is replaced by the real total the
            // first time read returns -1, which lets the same comparisons find both the first and
            // the last chunk.
            int totalSize = Integer.MAX_VALUE; // known once the stream ends
            // With 32768-byte chunks, a 70000-byte stream is sent in three rounds of 32768, 32768
            // and 4464 bytes.
            int bufferSize = 1024 * 32; // Max 32k per chunk
            byte[] buffer = new byte[bufferSize];
            // Running count of bytes already sent in earlier rounds; it is advanced only after a
            // round's indicators are chosen.
            int size = 0;

            // Create a session key
            Item requestMessage = StructureItem.create(Tag.Request_Message)
                    .add(StructureItem.create(Tag.Request_Header)
                            .add(KMIPConstants.PROTOCOL_VERSION)
                            .add(new IntegerItem(Tag.Batch_Count, 1)))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(new EnumerationItem(Tag.Operation, Operation.Create))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))
                                    .add(StructureItem.create(Tag.Template_Attribute)
                                            .add(StructureItem.create(Tag.Attribute)
                                                    .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Algorithm.getName()))
                                                    .add(EnumerationItem.create(Tag.Attribute_Value, CryptographicAlgorithm.SM4_GM)))
                                            .add(StructureItem.create(Tag.Attribute)
                                                    .add(TextStringItem.create(Tag.Attribute_Name, "x-CreateSessionKey"))
                                                    .add(BooleanItem.create(Tag.Attribute_Value, true)))
                                            .add(StructureItem.create(Tag.Attribute)
                                                    .add(TextStringItem.create(Tag.Attribute_Name, Tag.Cryptographic_Usage_Mask.getName()))
                                                    .add(IntegerItem.create(Tag.Attribute_Value, Enumerations.mask(
                                                            CryptographicUsageMask.Encrypt,
                                                            CryptographicUsageMask.Decrypt,
                                                            CryptographicUsageMask.MAC_Generate,
                                                            CryptographicUsageMask.MAC_Verify)))))));
            // Creates the SM4 session key with the same attributes as the list overload. Its id is
            // used for every chunk's Encrypt.
            String keyId = dual(requestMessage).get(0).requireSuccess().getPayload().get(Tag.Unique_Identifier).asTextString();

            // Wrap a session key by PublicKey
            StructureItem request = StructureItem.create(Tag.Request_Message)
                    .add(StructureItem.create(Tag.Request_Header)
                            .add(KMIPConstants.PROTOCOL_VERSION)
                            .add(new IntegerItem(Tag.Batch_Count, publicKeyIds.size())));
            // One Get per public key id, each returning the session key wrapped under that key;
            // the results are collected in id order below.
            for (String keyUniqueIdentifier : publicKeyIds) {
                request.add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Get))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, keyId))
                                .add(StructureItem.create(Tag.Key_Wrapping_Specification)
                                        .add(EnumerationItem.create(Tag.Wrapping_Method, WrappingMethod.Encrypt))
                                        .add(StructureItem.create(Tag.Encryption_Key_Information)
                                                .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))))));
            }
            // These wrapped keys are the envelope's key list, in the order of publicKeyIds.
            LinkedList<byte[]> encryptedKeys = new LinkedList<>();
            for (KMIPBatchItem item : dual(request)) {
                byte[] encryptedKey = item.requireSuccess().getPayload().get(Tag.Symmetric_Key).get(Tag.Key_Block).get(Tag.Key_Value).get(Tag.Key_Material).asByteString();
                encryptedKeys.add(encryptedKey);
            }

            // Encrypt & HASH Data
            KMIPBatchItem encryptItem = null;
            // The previous round's Encrypt and Hash results, null before the first round. The
            // helper methods use null as "no Correlation_Value to send".
            KMIPBatchItem digestItem = null;
            // Stays empty unless a Hash response carries Data. It is overwritten each time one
            // does, so it holds the last digest the server returned.
            byte[] digestBytes = new byte[0];
            // Each round reads one chunk, picks Init/Final indicators, sends an Encrypt and a Hash
            // for that chunk in one message, and writes the ciphertext out. The loop runs at least
            // once, so an empty stream still sends one round.
            do {

                // read InputStream
                int readSize = 0;
                // Fills the buffer until it is full or the known end is reached. A short read from
                // the stream does not end the chunk early, so every chunk but the last is exactly
                // bufferSize bytes.
                while (readSize < bufferSize && size + readSize < totalSize) {
                    // The length is capped by both the space left in the buffer and the bytes left
                    // before totalSize. Both are positive while the loop condition holds, so read
                    // is never asked for zero bytes.
                    int len = in.read(buffer, readSize, Math.min(bufferSize - readSize, totalSize - size - readSize));
                    // At end of stream, totalSize becomes the exact byte count. That ends this
                    // inner loop and makes the final-chunk test below true.
                    if (len < 0) totalSize = size + readSize;
                    else readSize += len;
                }
                // send only the bytes read in this round
                byte[] chunk = readSize == bufferSize ? buffer : Arrays.copyOf(buffer, readSize);
                // The Request_Payload for this round's Encrypt. The indicators and, on later
                // rounds, the Correlation_Value are appended below.
                StructureItem encrypt = StructureItem.create(Tag.Request_Payload)
                        .add(TextStringItem.create(Tag.Unique_Identifier, keyId))
                        .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                .add(EnumerationItem.create(Tag.Block_Cipher_Mode, mode))
                                .add(EnumerationItem.create(Tag.Padding_Method, padding)))
                        .add(ByteStringItem.create(Tag.Data, chunk));
                StructureItem digest = StructureItem.create(Tag.Request_Payload)
                        .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                        .add(ByteStringItem.create(Tag.Data, chunk));

                // First chunk and more data may follow: start a chained operation with Init true
                // and Final false. A stream that fits in one chunk and hits its end skips this
                // branch and goes to the final branch instead, with no earlier item.
                if (size == 0 && (size + readSize) < totalSize) {
                    encrypt.add(BooleanItem.create(Tag.Init_Indicator, true))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                    digest.add(BooleanItem.create(Tag.Init_Indicator, true))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                } else if ((size + readSize) == totalSize) {
                    // Last chunk. With a previous item, it forwards that item's Correlation_Value
                    // with Final true. With a null item (a one-round stream), it sends Init false
                    // and Final true and no correlation value. For an empty stream this round
                    // carries zero bytes of Data.
                    addFinalObject(encryptItem, encrypt);
                    addFinalObject(digestItem, digest);
                } else {
                    // A middle chunk continues the chain using the previous round's
                    // Correlation_Value, when that response had one.
                    addMiddleObject(encryptItem, encrypt);
                    addMiddleObject(digestItem, digest);
                }

                // Advanced after the indicator choice, because the branches above compare size +
                // readSize against totalSize for this round.
                size += readSize;
                // Encrypt first, then Hash, each with its own random batch item id, so
                // items.get(0) and items.get(1) below match that order.
                List<KMIPBatchItem> items = dual(StructureItem.create(Tag.Request_Message)
                        .add(StructureItem.create(Tag.Request_Header)
                                .add(KMIPConstants.PROTOCOL_VERSION)
                                .add(new IntegerItem(Tag.Batch_Count, 2)))
                        .add(StructureItem.create(Tag.Batch_Item)
                                .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                                .add(new EnumerationItem(Tag.Operation, Operation.Encrypt))
                                .add(encrypt))
                        .add(StructureItem.create(Tag.Batch_Item)
                                .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                                .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                                .add(digest)));
                // Kept so the next round can take Correlation_Value from each of them.
                encryptItem = items.get(0);
                digestItem = items.get(1);

                // A failing chunk throws here. Ciphertext already written for earlier chunks stays
                // in out.
                byte[] cipherBytes = encryptItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
                // Ciphertext is written in chunk order as each response arrives; nothing is
                // buffered across rounds.
                out.write(cipherBytes);
                // Middle Hash rounds may return no Data. Only a response that has it replaces
                // digestBytes, so the last digest returned is kept.
                if (digestItem.requireSuccess().getPayload().get(Tag.Data) != null)
                    digestBytes = digestItem.requireSuccess().getPayload().get(Tag.Data).asByteString();
            } while (size < totalSize);

            // The ciphertext field is null because the ciphertext went to out. The envelope
            // carries the wrapped keys and the last digest.
            return new SKV30Envelope(encryptedKeys, null, digestBytes);
        } catch (IOException e) {
            throw new IllegalStateException("read or write stream failed", e);
        }
    }

    /**
     * Builds a middle-chunk payload tail: Init false and Final false, plus the previous result's
     * Correlation_Value when there is one. A null item or a payload without Correlation_Value gets
     * only the two indicators.
     */
    private void addMiddleObject(KMIPBatchItem item, StructureItem structure) {
        // The null check comes first, so item.getPayload() is only called on a non-null item.
        if (item == null || item.getPayload().get(Tag.Correlation_Value) == null) {
            structure.add(BooleanItem.create(Tag.Init_Indicator, false))
                    .add(BooleanItem.create(Tag.Final_Indicator, false));
        } else {
            structure.add(ByteStringItem.create(Tag.Correlation_Value, item.getPayload().get(Tag.Correlation_Value).asByteString()))
                    .add(BooleanItem.create(Tag.Init_Indicator, false))
                    .add(BooleanItem.create(Tag.Final_Indicator, false));
        }
    }

    /**
     * Like addMiddleObject, but with Final true, which closes the chained operation. It also
     * serves one-round streams, where item is null and no correlation value is sent.
     */
    private void addFinalObject(KMIPBatchItem item, StructureItem structure) {
        if (item == null || item.getPayload().get(Tag.Correlation_Value) == null) {
            structure.add(BooleanItem.create(Tag.Init_Indicator, false))
                    .add(BooleanItem.create(Tag.Final_Indicator, true));
        } else {
            structure.add(ByteStringItem.create(Tag.Correlation_Value, item.getPayload().get(Tag.Correlation_Value).asByteString()))
                    .add(BooleanItem.create(Tag.Init_Indicator, false))
                    .add(BooleanItem.create(Tag.Final_Indicator, true));
        }
    }

    /**
     * Re-wraps an SM4 key from one key pair to another. The key is registered as wrapped under
     * privateKeyID, then fetched wrapped under publicKeyID. Both ids must be non-blank, and
     * encryptedKey non-empty.
     */
    public byte[] convertSM4Key(String privateKeyID, byte[] encryptedKey, String publicKeyID) {
        Args.notBlank(privateKeyID, "privateKeyID");
        Args.notBlank(publicKeyID, "publicKeyID");
        if (encryptedKey.length == 0)
            throw new IllegalArgumentException("encryptedKey may not be empty");

        // Same Register request shape as the envelope decrypt methods: Raw key bytes with
        // Key_Wrapping_Data naming privateKeyID, and x-CreateSessionKey set.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Register))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))
                                .add(StructureItem.create(Tag.Symmetric_Key)
                                        .add(StructureItem.create(Tag.Key_Block)
                                                .add(EnumerationItem.create(Tag.Key_Format_Type, KeyFormatType.Raw))
                                                .add(StructureItem.create(Tag.Key_Value)
                                                        .add(ByteStringItem.create(Tag.Key_Material, encryptedKey)))
                                                .add(StructureItem.create(Tag.Key_Wrapping_Data)
                                                        .add(EnumerationItem.create(Tag.Wrapping_Method, WrappingMethod.Encrypt))
                                                        .add(StructureItem.create(Tag.Encryption_Key_Information)
                                                                .add(TextStringItem.create(Tag.Unique_Identifier, privateKeyID))))))

                                // Template-Attribute
                                .add(StructureItem.create(Tag.Template_Attribute)

                                        // Set `x-CreateSessionKey` to True
                                        .add(StructureItem.create(Tag.Attribute)
                                                .add(TextStringItem.create(Tag.Attribute_Name, "x-CreateSessionKey"))
                                                .add(BooleanItem.create(Tag.Attribute_Value, true))))));
        // Identifier of the registered key, used as the Get target below.
        String keyUniqueIdentifier = dual(requestMessage).get(0).requireSuccess().getPayload().get(Tag.Unique_Identifier).asTextString();

        // A Get with a Key_Wrapping_Specification naming publicKeyID asks the server to return the
        // key wrapped under that public key.
        StructureItem request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Get))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, keyUniqueIdentifier))
                                .add(StructureItem.create(Tag.Key_Wrapping_Specification)
                                        .add(EnumerationItem.create(Tag.Wrapping_Method, WrappingMethod.Encrypt))
                                        .add(StructureItem.create(Tag.Encryption_Key_Information)
                                                .add(TextStringItem.create(Tag.Unique_Identifier, publicKeyID))))));
        // The re-wrapped bytes are read from Symmetric_Key, then Key_Block, Key_Value and
        // Key_Material, after requireSuccess on the single Get result.
        return dual(request).get(0).requireSuccess().getPayload()
                .get(Tag.Symmetric_Key).get(Tag.Key_Block).get(Tag.Key_Value).get(Tag.Key_Material).asByteString();
    }

    /**
     * Signature by SM2PrivateKey
     *
     * @param uniqueIdentifier Private Key Identifier
     * @param messages Plain Texts
     * @return Digest Bytes and Signature Bytes
     */
    public List<Response<SKV30Signature>> signWithSM2(String uniqueIdentifier, List<byte[]> messages) {
        // Key id must be non-blank and messages non-empty. Each message gets one SM3 digest and
        // one SM3-with-SM2 signature.
        Args.notBlank(uniqueIdentifier, "uniqueIdentifier");
        Args.notEmpty(messages, "messages");

        // Two batch items per message (Hash, then Sign), so Batch_Count is messages.size() * 2.
        // With three messages, six items go out in one round trip.
        StructureItem request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, messages.size() * 2)));
        // Both items send the whole message. The Sign item computes its own SM3-with-SM2 signature
        // over the data and does not use the Hash result.
        for (byte[] message : messages) {
            request.add(StructureItem.create(Tag.Batch_Item)
                            .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                            .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                                    .add(ByteStringItem.create(Tag.Data, message))))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                            .add(new EnumerationItem(Tag.Operation, Operation.Sign))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier))
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Digital_Signature_Algorithm, DigitalSignatureAlgorithm.SM3_with_SM2_GM)))
                                    .add(ByteStringItem.create(Tag.Data, message))));
        }
        // A single round trip. Results are read in pairs in the order they were added.
        List<KMIPBatchItem> items = dual(request);

        List<Response<SKV30Signature>> responses = new ArrayList<>();
        // Index i is a message's Hash result and i + 1 its Sign result. No requireSuccess is used,
        // so a failing item does not throw: its slot becomes an empty array and the pair's flag is
        // false.
        for (int i = 0; i < items.size(); i += 2) {
            KMIPBatchItem digest = items.get(i);
            KMIPBatchItem sign = items.get(i + 1);
            // The flag needs both items to succeed. The digest comes from Data and the signature
            // from Signature_Data, each read only when its own status is Success.
            responses.add(new Response<>(digest.getStatus() == ResultStatus.Success && sign.getStatus() == ResultStatus.Success,
                    "Digest: " + digest.getComment() + ". Sign: " + sign.getComment(),
                    new SKV30Signature(digest.getStatus() == ResultStatus.Success ? digest.getPayload().get(Tag.Data).asByteString() : new byte[0],
                            sign.getStatus() == ResultStatus.Success ? sign.getPayload().get(Tag.Signature_Data).asByteString() : new byte[0])));
        }
        return responses;
    }

    /**
     * Verify by SM2PublicKey
     *
     * @param uniqueIdentifier Public Key Identifier
     * @param messages Plain Texts
     * @param signatures Signature Bytes
     * @return Digest Bytes and Verify result
     */
    public List<Response<SKV30Verify>> verifyWithSM2(String uniqueIdentifier, List<byte[]> messages, List<byte[]> signatures) {
        // Key id must be non-blank and both lists non-empty. signatures is read by the same index
        // as messages, so it needs at least messages.size() entries, and any extra entries are
        // ignored.
        Args.notBlank(uniqueIdentifier, "uniqueIdentifier");
        Args.notEmpty(messages, "messages");
        Args.notEmpty(signatures, "signatures");

        // Two items per message (Hash, then Signature_Verify), so Batch_Count is messages.size() *
        // 2.
        StructureItem request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, messages.size() * 2)));
        // The loop is index-based so the i-th message and the i-th signature go into the same
        // Signature_Verify item.
        for (int i = 0; i < messages.size(); i++) {
            request.add(StructureItem.create(Tag.Batch_Item)
                            .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                            .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                                    .add(ByteStringItem.create(Tag.Data, messages.get(i)))))
                    .add(StructureItem.create(Tag.Batch_Item)
                            .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                            .add(new EnumerationItem(Tag.Operation, Operation.Signature_Verify))
                            .add(StructureItem.create(Tag.Request_Payload)
                                    .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier))
                                    .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                            .add(EnumerationItem.create(Tag.Digital_Signature_Algorithm, DigitalSignatureAlgorithm.SM3_with_SM2_GM)))
                                    .add(ByteStringItem.create(Tag.Data, messages.get(i)))
                                    .add(ByteStringItem.create(Tag.Signature_Data, signatures.get(i)))));
        }
        // One round trip; results are read in Hash/Verify pairs.
        List<KMIPBatchItem> items = dual(request);

        List<Response<SKV30Verify>> responses = new ArrayList<>();
        for (int i = 0; i < items.size(); i += 2) {
            KMIPBatchItem digest = items.get(i);
            KMIPBatchItem sign = items.get(i + 1);
            // Verification counts as true only when the Verify item's status is Success and its
            // Validity_Indicator is Valid. A Success status with Invalid gives false without
            // throwing. The digest falls back to an empty array on a failed Hash.
            responses.add(new Response<>(digest.getStatus() == ResultStatus.Success && sign.getStatus() == ResultStatus.Success,
                    "Digest: " + digest.getComment() + ". Sign: " + sign.getComment(),
                    new SKV30Verify(digest.getStatus() == ResultStatus.Success ? digest.getPayload().get(Tag.Data).asByteString() : new byte[0],
                            sign.getStatus() == ResultStatus.Success && sign.getPayload().get(Tag.Validity_Indicator).asEnumeration() == ValidityIndicator.Valid)));
        }
        return responses;
    }

    /**
     * SM3 digests for many messages in one round trip, one Hash item per message, each with a
     * random batch item id.
     */
    public List<Response<byte[]>> digestWithSM3(List<byte[]> messages) {
        Args.notEmpty(messages, "messages");
        StructureItem request = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, messages.size())));
        // Batch_Count above equals messages.size() because exactly one item is added per message.
        for (byte[] message : messages) {
            request.add(StructureItem.create(Tag.Batch_Item)
                    .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                    .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                    .add(StructureItem.create(Tag.Request_Payload)
                            .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                    .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                            .add(ByteStringItem.create(Tag.Data, message))));
        }
        List<KMIPBatchItem> items = dual(request);

        List<Response<byte[]>> responses = new ArrayList<>();
        // Results keep message order. A failing item yields an empty array and a false flag
        // instead of throwing.
        for (KMIPBatchItem item : items) {
            responses.add(new Response<>(item.getStatus() == ResultStatus.Success, item.getComment(),
                    item.getStatus() == ResultStatus.Success ? item.getPayload().get(Tag.Data).asByteString() : new byte[0]));
        }
        return responses;
    }

    /**
     * One-shot SM4 encryption under an existing key id, with mode and padding fixed to ECB and
     * PKCS5. The id must not be blank and the plaintext must be non-empty.
     */
    public byte[] encryptWithSM4(String uniqueIdentify, byte[] plaintext) {
        Args.notBlank(uniqueIdentify, "uniqueIdentify");
        if (plaintext.length == 0)
            throw new IllegalArgumentException("plaintext may not be empty");
        // A single Encrypt item with Final_Indicator true, so the whole plaintext is processed in
        // one request.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Encrypt))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentify))
                                .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                        .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                        .add(EnumerationItem.create(Tag.Block_Cipher_Mode, BlockCipherMode.ECB))
                                        .add(EnumerationItem.create(Tag.Padding_Method, PaddingMethod.PKCS5)))
                                .add(ByteStringItem.create(Tag.Data, plaintext))
                                .add(BooleanItem.create(Tag.Final_Indicator, true))));
        // The ciphertext is returned only after requireSuccess on the single result.
        KMIPBatchItem item = dual(requestMessage).get(0);
        return item.requireSuccess().getPayload().get(Tag.Data).asByteString();
    }

    /**
     * Mirror of encryptWithSM4: ECB and PKCS5 fixed, one request, and the ciphertext must be
     * non-empty. Data from the successful Decrypt is returned.
     */
    public byte[] decryptWithSM4(String uniqueIdentify, byte[] ciphertext) {
        Args.notBlank(uniqueIdentify, "uniqueIdentify");
        if (ciphertext.length == 0)
            throw new IllegalArgumentException("ciphertext may not be empty");

        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.Decrypt))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentify))
                                .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                        .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                        .add(EnumerationItem.create(Tag.Block_Cipher_Mode, BlockCipherMode.ECB))
                                        .add(EnumerationItem.create(Tag.Padding_Method, PaddingMethod.PKCS5)))
                                .add(ByteStringItem.create(Tag.Data, ciphertext))
                                .add(BooleanItem.create(Tag.Final_Indicator, true))));
        KMIPBatchItem item = dual(requestMessage).get(0);
        return item.requireSuccess().getPayload().get(Tag.Data).asByteString();
    }

    /**
     * SM4 CMAC over the message under the given key id in one request. The MAC is read from
     * MAC_Data, not Data.
     */
    public byte[] generateMacWithSM4(String uniqueIdentify, byte[] message) {
        Args.notBlank(uniqueIdentify, "uniqueIdentify");
        if (message.length == 0)
            throw new IllegalArgumentException("message may not be empty");

        // Only algorithm and mode (CMAC) are sent as parameters; no padding method is included.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.MAC))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentify))
                                .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                        .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                        .add(EnumerationItem.create(Tag.Block_Cipher_Mode, BlockCipherMode.CMAC)))
                                .add(ByteStringItem.create(Tag.Data, message))
                                .add(BooleanItem.create(Tag.Final_Indicator, true))));
        KMIPBatchItem item = dual(requestMessage).get(0);
        return item.requireSuccess().getPayload().get(Tag.MAC_Data).asByteString();
    }

    /**
     * Both message and mac must be non-empty. A failed request throws through requireSuccess,
     * while a readable Invalid result returns false.
     */
    public boolean verifyMacWithSM4(String uniqueIdentify, byte[] message, byte[] mac) {
        Args.notBlank(uniqueIdentify, "uniqueIdentify");
        if (message.length == 0)
            throw new IllegalArgumentException("message may not be empty");
        if (mac.length == 0)
            throw new IllegalArgumentException("mac may not be empty");

        // MAC_Verify carries the message and the MAC to compare in one item, with Final_Indicator
        // true.
        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(new EnumerationItem(Tag.Operation, Operation.MAC_Verify))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentify))
                                .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                        .add(EnumerationItem.create(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.SM4_GM))
                                        .add(EnumerationItem.create(Tag.Block_Cipher_Mode, BlockCipherMode.CMAC)))
                                .add(ByteStringItem.create(Tag.Data, message))
                                .add(ByteStringItem.create(Tag.MAC_Data, mac))
                                .add(BooleanItem.create(Tag.Final_Indicator, true))));
        KMIPBatchItem item = dual(requestMessage).get(0);
        // True only when the returned Validity_Indicator equals Valid.
        return item.requireSuccess().getPayload().get(Tag.Validity_Indicator).asEnumeration() == ValidityIndicator.Valid;
    }

    /**
     * Signature for large stream message
     *
     * @param uniqueIdentifier SM2 PrivateKey Identifier
     * @param in InputStream
     * @return Digest Bytes and Signature Bytes
     */
    public SKV30Signature signWithSM2(String uniqueIdentifier, InputStream in) {
        // Signs a stream with SM2 in 64 KiB chunks. A Hash chain and a Sign chain run side by
        // side, each carrying its own Correlation_Value from round to round.
        Args.notBlank(uniqueIdentifier, "uniqueIdentifier");
        Args.notNull(in, "InputStream");
        // IOException from the stream becomes IllegalStateException. KMIP errors from dual are not
        // caught here.
        try {
            int totalSize = Integer.MAX_VALUE; // known once the stream ends
            // For example, a 150000-byte stream goes out in three rounds: 65536, 65536 and 18928
            // bytes. The last round closes both chains.
            int bufferSize = 1024 * 64; // Max 64k per chunk
            byte[] buffer = new byte[bufferSize];
            int size = 0;

            // Previous-round results, null before the first round. The final branch passes them to
            // addFinalObject, which accepts null.
            KMIPBatchItem digestItem = null;
            KMIPBatchItem signerItem = null;
            do {
                // read InputStream
                int readSize = 0;
                // Same fill-until-full-or-end loop as the stream encryption. totalSize switches
                // from Integer.MAX_VALUE to the real length at end of stream.
                while (readSize < bufferSize && size + readSize < totalSize) {
                    int len = in.read(buffer, readSize, Math.min(bufferSize - readSize, totalSize - size - readSize));
                    if (len < 0) totalSize = size + readSize;
                    else readSize += len;
                }
                // send only the bytes read in this round
                byte[] chunk = readSize == bufferSize ? buffer : Arrays.copyOf(buffer, readSize);
                StructureItem digest = StructureItem.create(Tag.Request_Payload)
                        .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                        .add(ByteStringItem.create(Tag.Data, chunk));
                StructureItem signer = StructureItem.create(Tag.Request_Payload)
                        .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier))
                        .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                .add(EnumerationItem.create(Tag.Digital_Signature_Algorithm, DigitalSignatureAlgorithm.SM3_with_SM2_GM)))
                        .add(ByteStringItem.create(Tag.Data, chunk));
                // Opens both chains on the first chunk when more may follow. A stream of at most
                // one chunk goes straight to the final branch as a single Init false, Final true
                // round.
                if (size == 0 && (size + readSize) < totalSize) {
                    digest.add(BooleanItem.create(Tag.Init_Indicator, true))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                    signer.add(BooleanItem.create(Tag.Init_Indicator, true))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                } else if ((size + readSize) == totalSize) {
                    addFinalObject(digestItem, digest);
                    addFinalObject(signerItem, signer);
                } else {
                    // Middle chunks read Correlation_Value straight from the previous Hash and
                    // Sign results. This branch only runs after at least one earlier round, so
                    // both previous items exist here.
                    digest.add(ByteStringItem.create(Tag.Correlation_Value, digestItem.getPayload().get(Tag.Correlation_Value).asByteString()))
                            .add(BooleanItem.create(Tag.Init_Indicator, false))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                    signer.add(ByteStringItem.create(Tag.Correlation_Value, signerItem.getPayload().get(Tag.Correlation_Value).asByteString()))
                            .add(BooleanItem.create(Tag.Init_Indicator, false))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                }

                // Updated after the indicators are chosen, since the branch tests used this
                // round's size + readSize.
                size += readSize;
                // Hash first, then Sign, each with a random batch item id. items.get(0) and
                // items.get(1) below rely on that order.
                List<KMIPBatchItem> items = dual(StructureItem.create(Tag.Request_Message)
                        .add(StructureItem.create(Tag.Request_Header)
                                .add(KMIPConstants.PROTOCOL_VERSION)
                                .add(new IntegerItem(Tag.Batch_Count, 2)))
                        .add(StructureItem.create(Tag.Batch_Item)
                                .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                                .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                                .add(digest))
                        .add(StructureItem.create(Tag.Batch_Item)
                                .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                                .add(new EnumerationItem(Tag.Operation, Operation.Sign))
                                .add(signer)));

                // Only the last round's results are kept. Intermediate results are not checked for
                // success here, so the outcome is decided by the final round.
                digestItem = items.get(0);
                signerItem = items.get(1);
            } while (size < totalSize);

            // The digest comes from the final Hash result's Data and the signature from the final
            // Sign result's Signature_Data. Either falls back to an empty array when its status is
            // not Success.
            return new SKV30Signature(digestItem.getStatus() == ResultStatus.Success ? digestItem.getPayload().get(Tag.Data).asByteString() : new byte[0],
                    signerItem.getStatus() == ResultStatus.Success ? signerItem.getPayload().get(Tag.Signature_Data).asByteString() : new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException("read or write stream failed", e);
        }
    }

    /**
     * Verify for large stream message
     *
     * @param uniqueIdentifier SM2 PublicKey Identifier
     * @param in InputStream
     * @param sign Signature Bytes
     * @return Digest Bytes and Verify result
     */
    public SKV30Verify verifyWithSM2(String uniqueIdentifier, InputStream in, byte[] sign) {
        // Key id must be non-blank, the stream non-null and sign non-empty. The same signature
        // bytes are attached to every chunk's Signature_Verify payload.
        Args.notBlank(uniqueIdentifier, "uniqueIdentifier");
        Args.notNull(in, "InputStream");
        // sign is read for its length with no separate null check.
        if (sign.length == 0)
            throw new IllegalArgumentException("sign may not be empty");
        try {
            int totalSize = Integer.MAX_VALUE; // known once the stream ends
            int bufferSize = 1024 * 64; // Max 64k per chunk
            byte[] buffer = new byte[bufferSize];
            int size = 0;

            KMIPBatchItem digestItem = null;
            KMIPBatchItem signerItem = null;
            do {
                // read InputStream
                int readSize = 0;
                while (readSize < bufferSize && size + readSize < totalSize) {
                    int len = in.read(buffer, readSize, Math.min(bufferSize - readSize, totalSize - size - readSize));
                    if (len < 0) totalSize = size + readSize;
                    else readSize += len;
                }
                // send only the bytes read in this round
                byte[] chunk = readSize == bufferSize ? buffer : Arrays.copyOf(buffer, readSize);
                StructureItem digest = StructureItem.create(Tag.Request_Payload)
                        .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                        .add(ByteStringItem.create(Tag.Data, chunk));
                // Every round's verify payload includes Signature_Data, not only the last one.
                StructureItem signer = StructureItem.create(Tag.Request_Payload)
                        .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier))
                        .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                .add(EnumerationItem.create(Tag.Digital_Signature_Algorithm, DigitalSignatureAlgorithm.SM3_with_SM2_GM)))
                        .add(ByteStringItem.create(Tag.Data, chunk))
                        .add(ByteStringItem.create(Tag.Signature_Data, sign));
                // Chain setup follows signWithSM2's stream version: Init on the first of several
                // chunks, Final on the last, and Correlation_Value in between.
                if (size == 0 && (size + readSize) < totalSize) {
                    digest.add(BooleanItem.create(Tag.Init_Indicator, true))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                    signer.add(BooleanItem.create(Tag.Init_Indicator, true))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                } else if ((size + readSize) == totalSize) {
                    addFinalObject(digestItem, digest);
                    addFinalObject(signerItem, signer);
                } else {
                    // Middle rounds forward each chain's Correlation_Value from the previous
                    // round's matching result.
                    digest.add(ByteStringItem.create(Tag.Correlation_Value, digestItem.getPayload().get(Tag.Correlation_Value).asByteString()))
                            .add(BooleanItem.create(Tag.Init_Indicator, false))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                    signer.add(ByteStringItem.create(Tag.Correlation_Value, signerItem.getPayload().get(Tag.Correlation_Value).asByteString()))
                            .add(BooleanItem.create(Tag.Init_Indicator, false))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                }

                size += readSize;
                List<KMIPBatchItem> items = dual(StructureItem.create(Tag.Request_Message)
                        .add(StructureItem.create(Tag.Request_Header)
                                .add(KMIPConstants.PROTOCOL_VERSION)
                                .add(new IntegerItem(Tag.Batch_Count, 2)))
                        .add(StructureItem.create(Tag.Batch_Item)
                                .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                                .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                                .add(digest))
                        .add(StructureItem.create(Tag.Batch_Item)
                                .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                                .add(new EnumerationItem(Tag.Operation, Operation.Signature_Verify))
                                .add(signer)));

                digestItem = items.get(0);
                signerItem = items.get(1);
            } while (size < totalSize);

            // Valid only when the last Signature_Verify round succeeded and reported Valid. The
            // digest falls back to an empty array if the last Hash round failed.
            return new SKV30Verify(digestItem.getStatus() == ResultStatus.Success ? digestItem.getPayload().get(Tag.Data).asByteString() : new byte[0],
                    signerItem.getStatus() == ResultStatus.Success &&
                            signerItem.getPayload().get(Tag.Validity_Indicator).asEnumeration() == ValidityIndicator.Valid);
        } catch (IOException e) {
            throw new IllegalStateException("read or write stream failed", e);
        }
    }

    /**
     * SM3 digest of a whole stream in 64 KiB chunks, using a single chained Hash operation. Only
     * the final round's Data is returned.
     */
    public byte[] digestWithSM3(InputStream in) {
        Args.notNull(in, "InputStream");
        try {
            int totalSize = Integer.MAX_VALUE; // known once the stream ends
            int bufferSize = 1024 * 64; // Max 64k per chunk
            byte[] buffer = new byte[bufferSize];
            int size = 0;

            // The previous Hash result, whose Correlation_Value links the next round. It is null
            // only before the first round.
            KMIPBatchItem item = null;
            do {
                // read InputStream
                int readSize = 0;
                while (readSize < bufferSize && size + readSize < totalSize) {
                    int len = in.read(buffer, readSize, Math.min(bufferSize - readSize, totalSize - size - readSize));
                    if (len < 0) totalSize = size + readSize;
                    else readSize += len;
                }
                // send only the bytes read in this round
                byte[] chunk = readSize == bufferSize ? buffer : Arrays.copyOf(buffer, readSize);
                StructureItem payload = StructureItem.create(Tag.Request_Payload)
                        .add(StructureItem.create(Tag.Cryptographic_Parameters)
                                .add(EnumerationItem.create(Tag.Hashing_Algorithm, HashingAlgorithm.SM3_GM)))
                        .add(ByteStringItem.create(Tag.Data, chunk));
                // Same first/final/middle choice as the other stream methods. An empty stream
                // sends one round with empty Data, Init false and Final true.
                if (size == 0 && (size + readSize) < totalSize) {
                    payload.add(BooleanItem.create(Tag.Init_Indicator, true))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                } else if ((size + readSize) == totalSize) {
                    addFinalObject(item, payload);
                } else {
                    // Middle rounds always have a previous item, so its Correlation_Value is read
                    // without a null check.
                    payload.add(ByteStringItem.create(Tag.Correlation_Value, item.getPayload().get(Tag.Correlation_Value).asByteString()))
                            .add(BooleanItem.create(Tag.Init_Indicator, false))
                            .add(BooleanItem.create(Tag.Final_Indicator, false));
                }
                size += readSize;
                // One Hash item per round, with no batch item id; get(0) is its result.
                item = dual(StructureItem.create(Tag.Request_Message)
                        .add(StructureItem.create(Tag.Request_Header)
                                .add(KMIPConstants.PROTOCOL_VERSION)
                                .add(new IntegerItem(Tag.Batch_Count, 1)))
                        .add(StructureItem.create(Tag.Batch_Item)
                                .add(new EnumerationItem(Tag.Operation, Operation.Hash))
                                .add(payload))).get(0);
            } while (size < totalSize);

            // requireSuccess is applied only to the last round's result, which must carry the
            // digest in Data.
            return item.requireSuccess().getPayload().get(Tag.Data).asByteString();
        } catch (IOException e) {
            throw new IllegalStateException("read or write stream failed", e);
        }
    }

    /**
     * Package-private probe that sends a KMIP Check for one identifier. It turns the outcome into
     * a boolean instead of an exception.
     */
    boolean check(String uniqueIdentifier) {
        Args.notBlank(uniqueIdentifier, "uniqueIdentifier");

        Item requestMessage = StructureItem.create(Tag.Request_Message)
                .add(StructureItem.create(Tag.Request_Header)
                        .add(KMIPConstants.PROTOCOL_VERSION)
                        .add(new IntegerItem(Tag.Batch_Count, 1)))
                .add(StructureItem.create(Tag.Batch_Item)
                        .add(ByteStringItem.create(Tag.Unique_Batch_Item_ID, UUID.randomUUID().toString().getBytes()))
                        .add(new EnumerationItem(Tag.Operation, Operation.Check))
                        .add(StructureItem.create(Tag.Request_Payload)
                                .add(TextStringItem.create(Tag.Unique_Identifier, uniqueIdentifier))));
        // Any RuntimeException from dual or requireSuccess, including the KMIPException that dual
        // throws, is logged and turned into false.
        try {
            dual(requestMessage).get(0).requireSuccess();
            return true;
        } catch (RuntimeException e) {
            log.error("Check {} failed", uniqueIdentifier, e);
            return false;
        }
    }

    /**
     * Sends one request message and returns its Batch_Item children as KMIPBatchItem wrappers, in
     * response order. Every other method goes through here and reads results by position.
     */
    public List<KMIPBatchItem> dual(Item request) {
        Args.notNull(request, "request");
        // The request is encoded as a one-element list of messages. The debug dump of the tree
        // only happens when debug logging is on.
        byte[] requestBytes = KMIPResolver.encode(Collections.singletonList(request));
        if (log.isDebugEnabled()) {
            log.debug("Request message:\n{}", request);
        }
        try {
            // Each call opens a new POST to the /kmip path on the shared client.
            ServiceExecutor executor = client.newCall().post("/kmip");
            // The X-Request-Id header is added only when requestId is not blank, so
            // setRequestId(null) or an empty string stops sending it.
            if (!Args.isBlank(requestId))
                executor.addHeader("X-Request-Id", requestId);
            // The binary request is sent as application/octet-stream and the raw response bytes
            // are returned for decoding.
            byte[] responseBytes = executor.addHeader("Content-Type", "application/octet-stream").setContent(requestBytes).response();
            List<Item> responses = KMIPResolver.decode(responseBytes);
            // The response must decode to exactly one message. Zero or several messages fail here
            // and are wrapped by the catch below.
            Args.check(responses.size() == 1, "response error, must be only one response");
            StructureItem response = (StructureItem) responses.get(0);
            if (log.isDebugEnabled()) {
                log.debug("Response message:\n{}", response);
            }
            List<Item> batches = response.getValue();
            // The message's children include the response header as well as the batch items, so an
            // empty child list is refused before filtering.
            Args.check(!batches.isEmpty(), "Have no BatchItem");
            List<KMIPBatchItem> items = new ArrayList<>();
            // Only children tagged Batch_Item are kept. The header and any other entries are
            // dropped, so index 0 is the first batch result.
            for (Item batch : batches) {
                if (batch.getTag() == Tag.Batch_Item) {
                    items.add(new KMIPBatchItem((StructureItem) batch));
                }
            }
            // A message with a header but no batch items fails here.
            Args.check(!items.isEmpty(), "Have no BatchItem");
            return items;
        } catch (Exception e) {
            log.error("Operation failed", e);
            // A KMIPException, whether from decoding, the checks or elsewhere, is rethrown as-is
            // after logging. Any other exception, such as a transport error or a failed cast, is
            // wrapped as General_Failure with status Operation_Failed.
            if (e instanceof KMIPException)
                throw (KMIPException) e;
            throw new KMIPException(e, ResultReason.General_Failure, ResultStatus.Operation_Failed);
        }
    }

    /**
     * The value currently sent as X-Request-Id, or null if it was never set.
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns this so it can be chained. The id applies to every later dual call on this instance
     * until it is changed.
     */
    public SKV30Api setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }
}
