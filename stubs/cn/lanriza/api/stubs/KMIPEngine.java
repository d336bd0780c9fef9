/*
 * Turns the bytes of one TTLV Request_Message into the bytes of one Response_Message. handle
 * checks the header and Batch_Count, answer runs each batch item through dispatch, and the
 * operation methods read and write an in-memory map of Managed objects using BouncyCastle crypto.
 * The ID placeholder is reset for each message and moves forward after each successful item, so an
 * item without a Unique_Identifier acts on the object the item before it made or named. A
 * multi-part Encrypt, Hash, Sign or Signature_Verify keeps its running Part in a map keyed by the
 * hex Correlation_Value until a final part takes it out. handle is synchronized, so the object
 * map, the Part map, the placeholder and the ID counter are used by one message at a time.
 */
package cn.lanriza.api.stubs;

import cn.lanriza.api.kmip.KMIPResolver;
import cn.lanriza.api.kmip.enumeration.BlockCipherMode;
import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.DerivationMethod;
import cn.lanriza.api.kmip.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kmip.enumeration.HashingAlgorithm;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.LinkType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.PaddingMethod;
import cn.lanriza.api.kmip.enumeration.RecommendedCurve;
import cn.lanriza.api.kmip.enumeration.ResultReason;
import cn.lanriza.api.kmip.enumeration.ResultStatus;
import cn.lanriza.api.kmip.enumeration.RevocationReasonCode;
import cn.lanriza.api.kmip.enumeration.SecretDataType;
import cn.lanriza.api.kmip.enumeration.State;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.ValidityIndicator;
import cn.lanriza.api.kmip.enumeration.WrappingMethod;
import cn.lanriza.api.kmip.item.ByteStringItem;
import cn.lanriza.api.kmip.item.DateTimeItem;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.IntegerItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;
import cn.lanriza.api.kmip.message.ProtocolVersion;
import cn.lanriza.api.kmip.message.ResponseBatchItem;
import cn.lanriza.api.kmip.message.ResponseHead;
import cn.lanriza.api.kmip.message.ResponseMessage;
import cn.lanriza.api.kmip.message.ResponsePayload;
import cn.lanriza.api.kmip.object.EncryptionKeyInformation;
import cn.lanriza.api.kmip.object.KeyBlock;
import cn.lanriza.api.kmip.object.KeyValue;
import cn.lanriza.api.kmip.object.KeyWrappingData;
import cn.lanriza.api.kmip.object.Link;
import cn.lanriza.api.kmip.object.attribute.Attribute;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.PrivateKey;
import cn.lanriza.api.kmip.object.managed.PublicKey;
import cn.lanriza.api.kmip.object.managed.SecretData;
import cn.lanriza.api.kmip.object.managed.SymmetricKey;
import cn.lanriza.api.kmip.object.material.KeyMaterial;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.pqc.jcajce.provider.SPHINCS;
import org.bouncycastle.pqc.jcajce.spec.SPHINCS256KeyGenParameterSpec;
import org.bouncycastle.util.encoders.Hex;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for a KMIP key-management server, the peer of {@code kmip.KMIPOperator},
 * {@code kms.UnionKMSClient} and the {@code kms} services. This is its engine: the bytes of one TTLV
 * {@code Request_Message} in, the bytes of one {@code Response_Message} out, decoded and encoded with
 * the project's own {@code kmip} item classes; {@link KMIPStandIn} puts it on TCP and TLS.
 * <p>
 * Objects live in memory. Crypto is real (BouncyCastle). Choices of its own: symmetric keys wrap
 * under SM2 as SM2Engine C1C3C2; SM2 signatures are DER (SM3withSM2, id 1234567812345678); an
 * RSA public key is returned as X.509 SubjectPublicKeyInfo, an EC/SM2 one as Transparent EC
 * {@code Q_String}, a private key as PKCS#8; without an IV and without Random_IV, CBC/GCM use an
 * all-zero IV; Derive_Key ENCRYPT encrypts the derivation data with the base key (CBC, no padding).
 * A request whose Batch_Count is not its number of batch items is refused as Invalid_Message.
 * Each batch item runs in order; one without a Unique_Identifier takes the ID placeholder left by
 * the item before it. The post-quantum signature is SPHINCS-256 (KMIP {@code SPHINCS-256}), signed
 * as SHA512withSPHINCS256 when no Digital_Signature_Algorithm is given.
 * Encrypt, Hash, Sign and Signature_Verify also run in several parts: an
 * Init_Indicator or a Correlation_Value sends an item to {@link #multiPart}. Built with a null username,
 * it checks no KMIP credential and leaves the caller's check to its transport ({@code kmip.SKV30Api}
 * reaches it as {@code POST /kmip} on {@link HttpServiceStub}, signed with AK/SK).
 */
public class KMIPEngine {
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    static {
        // SPHINCS-256 lives in the PQC provider; this private BC instance takes its mappings.
        new SPHINCS.Mappings().configure(BC);
    }

    private final String username;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Managed> objects = new LinkedHashMap<>();
    private final Map<String, Part> parts = new HashMap<>();
    private int nextId = 1;
    private String placeholder;

    public KMIPEngine(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * One request message in, one response message out; never throws.
     */
    public synchronized byte[] handle(byte[] request) {
        List<ResponseBatchItem> answers = new ArrayList<>();
        placeholder = null;
        try {
            Item message = KMIPResolver.decode(request).get(0);
            if (message.getTag() != Tag.Request_Message) {
                throw new Failure(ResultReason.Invalid_Message, "Expected a Request_Message");
            }
            boolean authenticated = authenticated(message.get(Tag.Request_Header));
            Integer count = message.get(Tag.Request_Header).get(Tag.Batch_Count).asInteger();
            if (count == null || count != ((StructureItem) message).getAll(Tag.Batch_Item, Item.class).size()) {
                throw new Failure(ResultReason.Invalid_Message, "Batch_Count " + count + " is not the number of batch items");
            }
            for (Item item : ((StructureItem) message).getValue()) {
                if (item.getTag() == Tag.Batch_Item) {
                    answers.add(answer(item, authenticated));
                }
            }
        } catch (RuntimeException e) {
            // A decoding or header failure here (a missing Request_Header or Batch_Count included)
            // drops any answers so far and leaves one failed item with no Operation tag, not one
            // result per batch item.
            answers.clear();
            answers.add(failed(new ResponseBatchItem(), ResultReason.Invalid_Message, e.toString()));
        }
        // The response always states protocol version 1.4, whatever version the request header
        // carried.
        ResponseMessage response = new ResponseMessage().set((ResponseHead) new ResponseHead()
                .add(new ProtocolVersion().setMajor(1).setMinor(4))
                .add(DateTimeItem.create(Tag.Time_Stamp, Instant.now()))
                .add(IntegerItem.create(Tag.Batch_Count, answers.size())));
        for (ResponseBatchItem answer : answers) {
            response.addBatchItem(answer);
        }
        return response.encode();
    }

    private boolean authenticated(Item header) {
        // With a null username every item counts as authenticated and the request's Authentication
        // field is never read. A KMIP server would check the Credential itself.
        if (username == null) {
            return true;
        }
        Item value = header.get(Tag.Authentication).get(Tag.Credential).get(Tag.Credential_Value);
        return username.equals(value.get(Tag.Username).asTextString())
                && password.equals(value.get(Tag.Password).asTextString());
    }

    private ResponseBatchItem answer(Item item, boolean authenticated) {
        ResponseBatchItem answer = new ResponseBatchItem();
        Operation operation = (Operation) item.get(Tag.Operation).asEnumeration();
        answer.add(EnumerationItem.create(Tag.Operation, operation));
        if (!item.get(Tag.Unique_Batch_Item_ID).isMissingItem()) {
            answer.add(item.get(Tag.Unique_Batch_Item_ID));
        }
        try {
            if (!authenticated) {
                throw new Failure(ResultReason.Authentication_Not_Successful, "Bad username or password");
            }
            ResponsePayload payload = dispatch(operation, item.get(Tag.Request_Payload));
            String id = payload.get(Tag.Unique_Identifier).asTextString();
            String privateId = payload.get(Tag.Private_Key_Unique_Identifier).asTextString();
            placeholder = privateId != null ? privateId : id != null ? id : placeholder;
            answer.add(EnumerationItem.create(Tag.Result_Status, ResultStatus.Success));
            answer.add(payload);
            return answer;
        } catch (Failure e) {
            return failed(answer, e.reason, e.getMessage());
        } catch (GeneralSecurityException | InvalidCipherTextException e) {
            return failed(answer, ResultReason.Cryptographic_Failure, e.toString());
        } catch (RuntimeException e) {
            return failed(answer, ResultReason.General_Failure, e.toString());
        }
    }

    private static ResponseBatchItem failed(ResponseBatchItem answer, ResultReason reason, String message) {
        answer.add(EnumerationItem.create(Tag.Result_Status, ResultStatus.Operation_Failed));
        answer.add(EnumerationItem.create(Tag.Result_Reason, reason));
        answer.add(TextStringItem.create(Tag.Result_Message, String.valueOf(message)));
        return answer;
    }

    /**
     * One case per operation; an operation not listed is refused as Operation_Not_Supported.
     */
    protected ResponsePayload dispatch(Operation operation, Item p) throws GeneralSecurityException, InvalidCipherTextException {
        if (Boolean.TRUE.equals(p.get(Tag.Init_Indicator).asBoolean()) || !p.get(Tag.Correlation_Value).isMissingItem()) {
            return multiPart(operation, p);
        }
        switch (operation) {
            case Create:
                return create(p);
            case Create_Key_Pair:
                return createKeyPair(p);
            case Register:
                return register(p);
            case Re_Key:
                return reKey(p);
            case Locate:
                return locate(p);
            case Get:
                return get(p);
            case Get_Attributes:
                return getAttributes(p, false);
            case Get_Attribute_List:
                return getAttributes(p, true);
            case Activate:
                // Activate sets Active from any state and records no Activation_Date. KMIP allows
                // Activate only on a Pre-Active object.
                find(p).state = State.Active;
                return idPayload(find(p));
            case Revoke:
                return revoke(p);
            case Destroy:
                // Destroy removes the object and all its attributes outright, whatever its state,
                // so a later Get or Locate cannot find it. In KMIP a destroyed object stays with
                // state Destroyed, and an Active object cannot be destroyed.
                return idPayload(objects.remove(find(p).uid));
            case Encrypt:
                return crypt(p, Cipher.ENCRYPT_MODE);
            case Decrypt:
                return crypt(p, Cipher.DECRYPT_MODE);
            case Sign:
                return sign(p);
            case Signature_Verify:
                return verify(p);
            case Derive_Key:
                return deriveKey(p);
            case Hash:
                return multiPart(operation, p);
            case MAC:
                return mac(p, false);
            case MAC_Verify:
                return mac(p, true);
            case Import:
                return importKey(p);
            // Check only confirms that the object exists and echoes its ID. It does not compare
            // the request's usage mask or length with the object.
            case Check:
                return idPayload(find(p));
            default:
                throw new Failure(ResultReason.Operation_Not_Supported, operation + " is not supported");
        }
    }

    private ResponsePayload create(Item p) {
        // Create always makes a symmetric key and ignores the request's Object_Type. The key is
        // SM4_GM with 128 bits unless the template names another algorithm or length.
        Managed key = store(new Managed(ObjectType.Symmetric_Key, CryptographicAlgorithm.SM4_GM, 128));
        key.apply(p.get(Tag.Template_Attribute));
        key.bytes = randomBytes(keyBytes(key.algorithm, key.length));
        return (ResponsePayload) new ResponsePayload().add(EnumerationItem.create(Tag.Object_Type, ObjectType.Symmetric_Key))
                .add(TextStringItem.create(Tag.Unique_Identifier, key.uid));
    }

    private ResponsePayload createKeyPair(Item p) throws GeneralSecurityException {
        Managed privateKey = store(new Managed(ObjectType.Private_Key, null, 0));
        Managed publicKey = store(new Managed(ObjectType.Public_Key, null, 0));
        privateKey.apply(p.get(Tag.Common_Template_Attribute));
        privateKey.apply(p.get(Tag.Private_Key_Template_Attribute));
        publicKey.apply(p.get(Tag.Common_Template_Attribute));
        publicKey.apply(p.get(Tag.Public_Key_Template_Attribute));
        KeyPair pair = generateKeyPair(privateKey);
        privateKey.privateKey = pair.getPrivate();
        publicKey.publicKey = pair.getPublic();
        publicKey.curve = privateKey.curve;
        privateKey.links.put(LinkType.Public_Key_Link, publicKey.uid);
        publicKey.links.put(LinkType.Private_Key_Link, privateKey.uid);
        return (ResponsePayload) new ResponsePayload()
                .add(TextStringItem.create(Tag.Private_Key_Unique_Identifier, privateKey.uid))
                .add(TextStringItem.create(Tag.Public_Key_Unique_Identifier, publicKey.uid));
    }

    private KeyPair generateKeyPair(Managed key) throws GeneralSecurityException {
        CryptographicAlgorithm algorithm = key.algorithm;
        if (algorithm == CryptographicAlgorithm.SPHINCS_256) {
            return postQuantumKeyPair();
        }
        if (algorithm == CryptographicAlgorithm.RSA) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(key.length > 0 ? key.length : 2048, random);
            return generator.generateKeyPair();
        }
        if (algorithm == CryptographicAlgorithm.SM2_GM || algorithm == CryptographicAlgorithm.SM2) {
            key.curve = RecommendedCurve.SM2_GM;
        } else if (algorithm != CryptographicAlgorithm.ECDSA && algorithm != CryptographicAlgorithm.EC) {
            throw new Failure(ResultReason.Invalid_Field, "Key pair algorithm not supported: " + algorithm);
        } else if (key.curve == null) {
            key.curve = RecommendedCurve.P_256;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        AlgorithmParameterSpec curve = new ECGenParameterSpec(curveName(key.curve));
        generator.initialize(curve, random);
        return generator.generateKeyPair();
    }

    private KeyPair postQuantumKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("SPHINCS256", BC);
        generator.initialize(new SPHINCS256KeyGenParameterSpec(), random);
        return generator.generateKeyPair();
    }

    private ResponsePayload register(Item p) throws GeneralSecurityException, InvalidCipherTextException {
        ObjectType type = ObjectType.byValue(p.get(Tag.Object_Type).asEnumeration().getValue());
        Managed object = store(new Managed(type, null, 0));
        object.apply(p.get(Tag.Template_Attribute));
        Item block = p.get(Tag.Symmetric_Key).isMissingItem() ? p.get(Tag.Public_Key) : p.get(Tag.Symmetric_Key);
        block = block.isMissingItem() ? p.get(Tag.Secret_Data) : block;
        block = block.get(Tag.Key_Block);
        if (!block.get(Tag.Cryptographic_Algorithm).isMissingItem()) {
            object.algorithm = CryptographicAlgorithm.byValue(block.get(Tag.Cryptographic_Algorithm).asEnumeration().getValue());
        }
        Item material = block.get(Tag.Key_Value).get(Tag.Key_Material);
        switch (type) {
            case Symmetric_Key:
                object.bytes = material.asByteString();
                Item wrapping = block.get(Tag.Key_Wrapping_Data);
                if (!wrapping.isMissingItem()) {
                    object.bytes = sm2(false, find(wrapping.get(Tag.Encryption_Key_Information)), object.bytes);
                }
                object.algorithm = object.algorithm == null ? CryptographicAlgorithm.SM4_GM : object.algorithm;
                object.length = object.bytes.length * 8;
                break;
            case Public_Key:
                // A public key registers only in Transparent EC form, from Recommended_Curve and
                // Q_String. KMIP also allows other formats, such as X.509, which this code does
                // not read.
                object.curve = RecommendedCurve.byValue(material.get(Tag.Recommended_Curve).asEnumeration().getValue());
                ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveName(object.curve));
                object.publicKey = KeyFactory.getInstance("EC", BC).generatePublic(
                        new ECPublicKeySpec(spec.getCurve().decodePoint(material.get(Tag.Q_String).asByteString()), spec));
                break;
            case Secret_Data:
                object.bytes = material.asByteString();
                object.dataType = p.get(Tag.Secret_Data).get(Tag.Secret_Data_Type).asEnumeration().getValue();
                break;
            case Opaque_Object:
                object.bytes = p.get(Tag.Opaque_Object).get(Tag.Opaque_Data_Value).asByteString();
                object.dataType = p.get(Tag.Opaque_Object).get(Tag.Opaque_Data_Type).asEnumeration().getValue();
                break;
            default:
                objects.remove(object.uid);
                throw new Failure(ResultReason.Invalid_Field, "Register of " + type + " is not supported");
        }
        return idPayload(object);
    }

    private ResponsePayload reKey(Item p) {
        Managed old = find(p);
        Managed key = store(new Managed(ObjectType.Symmetric_Key, old.algorithm, old.length));
        key.mask = old.mask;
        key.state = old.state;
        key.bytes = randomBytes(old.bytes.length);
        old.links.put(LinkType.Replacement_Object_Link, key.uid);
        key.links.put(LinkType.Replaced_Object_Link, old.uid);
        return idPayload(key);
    }

    private ResponsePayload locate(Item p) {
        String name = null;
        Integer type = null;
        // Locate filters on Name and Object_Type only and ignores any other attribute in the
        // request. KMIP requires a located object to match every attribute given.
        for (Item item : ((StructureItem) p).getAll(Tag.Attribute, Item.class)) {
            Attribute attribute = Attribute.of(item);
            if (Tag.Name.getName().equals(attribute.getName())) {
                name = attribute.getAttributeValue().get(Tag.Name_Value).asTextString();
            } else if (Tag.Object_Type.getName().equals(attribute.getName())) {
                type = attribute.getAttributeValue().asEnumeration().getValue();
            }
        }
        Integer offset = p.get(Tag.Offset_Items).asInteger();
        Integer maximum = p.get(Tag.Maximum_Items).asInteger();
        List<String> found = new ArrayList<>();
        for (Managed object : objects.values()) {
            if ((name == null || object.names.contains(name)) && (type == null || object.type.getValue() == type)) {
                found.add(object.uid);
            }
        }
        ResponsePayload payload = (ResponsePayload) new ResponsePayload().add(IntegerItem.create(Tag.Located_Items, found.size()));
        int from = Math.min(offset == null ? 0 : offset, found.size());
        int to = maximum == null ? found.size() : Math.min(found.size(), from + maximum);
        for (String uid : found.subList(from, to)) {
            payload.add(TextStringItem.create(Tag.Unique_Identifier, uid));
        }
        return payload;
    }

    private ResponsePayload get(Item p) throws GeneralSecurityException, InvalidCipherTextException {
        Managed object = find(p);
        Item format = p.get(Tag.Key_Format_Type);
        KeyFormatType asked = format.isMissingItem() ? null : KeyFormatType.byValue(format.asEnumeration().getValue());
        ResponsePayload payload = (ResponsePayload) new ResponsePayload()
                .add(EnumerationItem.create(Tag.Object_Type, object.type))
                .add(TextStringItem.create(Tag.Unique_Identifier, object.uid));
        KeyBlock block = new KeyBlock();
        switch (object.type) {
            case Symmetric_Key:
                Item wrapping = p.get(Tag.Key_Wrapping_Specification);
                if (wrapping.isMissingItem()) {
                    block.set(KeyFormatType.Raw).setKeyValue(new KeyValue().setKeyMaterial(object.bytes));
                    return (ResponsePayload) payload.add(new SymmetricKey().set(object.blockAttributes(block)));
                }
                Managed wrapper = find(wrapping.get(Tag.Encryption_Key_Information));
                block.set(KeyFormatType.Raw).setKeyValue(new KeyValue().setKeyMaterial(sm2(true, wrapper, object.bytes)));
                return (ResponsePayload) payload.add(new SymmetricKey().set(object.blockAttributes(block).set(new KeyWrappingData()
                        .set(WrappingMethod.Encrypt).set(new EncryptionKeyInformation().setUniqueIdentifier(wrapper.uid)))));
            case Public_Key:
                boolean ec = object.publicKey instanceof ECPublicKey;
                KeyFormatType type = asked != null ? asked : ec ? KeyFormatType.Transparent_EC_Public_Key : KeyFormatType.X509;
                if (type == KeyFormatType.Transparent_EC_Public_Key && ec) {
                    block.set(type).setKeyValue(new KeyValue().setKeyMaterial(new KeyMaterial().setRecommendedCurve(object.curve)
                            .setQString(((ECPublicKey) object.publicKey).getQ().getEncoded(false))));
                } else if (type == KeyFormatType.Raw && ec) {
                    block.set(type).setKeyValue(new KeyValue().setKeyMaterial(((ECPublicKey) object.publicKey).getQ().getEncoded(false)));
                } else if (type == KeyFormatType.X509) {
                    block.set(type).setKeyValue(new KeyValue().setKeyMaterial(object.publicKey.getEncoded()));
                } else {
                    throw new Failure(ResultReason.Key_Format_Type_Not_Supported, type + " is not supported for this key");
                }
                return (ResponsePayload) payload.add(new PublicKey().set(object.blockAttributes(block)));
            case Private_Key:
                // A private key is served only as PKCS#8. Any other Key_Format_Type is refused,
                // including the transparent forms KMIP defines.
                if (asked != null && asked != KeyFormatType.PKCS8) {
                    throw new Failure(ResultReason.Key_Format_Type_Not_Supported, asked + " is not supported for a private key");
                }
                block.set(KeyFormatType.PKCS8).setKeyValue(new KeyValue().setKeyMaterial(object.privateKey.getEncoded()));
                return (ResponsePayload) payload.add(new PrivateKey().set(object.blockAttributes(block)));
            case Secret_Data:
                block.set(KeyFormatType.Opaque).setKeyValue(new KeyValue().setKeyMaterial(object.bytes));
                return (ResponsePayload) payload.add(new SecretData().set(SecretDataType.byValue(object.dataType)).set(block));
            default:
                return (ResponsePayload) payload.add(StructureItem.create(Tag.Opaque_Object)
                        .add(EnumerationItem.create(Tag.Opaque_Data_Type, object.dataType))
                        .add(ByteStringItem.create(Tag.Opaque_Data_Value, object.bytes)));
        }
    }

    private ResponsePayload getAttributes(Item p, boolean namesOnly) {
        Managed object = find(p);
        Set<String> asked = new LinkedHashSet<>();
        for (Item name : ((StructureItem) p).getAll(Tag.Attribute_Name, Item.class)) {
            asked.add(name.asTextString());
        }
        ResponsePayload payload = idPayload(object);
        Set<String> names = new LinkedHashSet<>();
        for (Item item : object.attributes().getValue()) {
            Attribute attribute = (Attribute) item;
            if (namesOnly && names.add(attribute.getName())) {
                payload.add(TextStringItem.create(Tag.Attribute_Name, attribute.getName()));
            } else if (!namesOnly && (asked.isEmpty() || asked.contains(attribute.getName()))) {
                payload.add(attribute);
            }
        }
        return payload;
    }

    private ResponsePayload revoke(Item p) {
        Managed object = find(p);
        for (Item field : ((StructureItem) p.get(Tag.Revocation_Reason)).getValue()) {
            if (field.getTag() != Tag.Revocation_Reason_Code && field.getTag() != Tag.Revocation_Message) {
                throw new Failure(ResultReason.Invalid_Field, field.getTag() + " is no field of a Revocation_Reason");
            }
        }
        int code = p.get(Tag.Revocation_Reason).get(Tag.Revocation_Reason_Code).asEnumeration().getValue();
        boolean compromised = code == RevocationReasonCode.Key_Compromise.getValue() || code == RevocationReasonCode.CA_Compromise.getValue();
        object.state = compromised ? State.Compromised : State.Deactivated;
        // Revoke sets the Deactivation_Date even for a compromise code and records no
        // Compromise_Date. KMIP sets a Compromise_Date when the reason is a key or CA compromise.
        object.deactivationDate = Instant.now();
        return idPayload(object);
    }

    private ResponsePayload crypt(Item p, int direction) throws GeneralSecurityException {
        Managed key = find(p);
        Item parameters = p.get(Tag.Cryptographic_Parameters);
        BlockCipherMode mode = parameters.get(Tag.Block_Cipher_Mode).isMissingItem() ? BlockCipherMode.CBC
                : BlockCipherMode.byValue(parameters.get(Tag.Block_Cipher_Mode).asEnumeration().getValue());
        boolean gcm = mode == BlockCipherMode.GCM;
        Item padding = parameters.get(Tag.Padding_Method);
        boolean pad = padding.isMissingItem() ? !gcm : padding.asEnumeration().getValue() == PaddingMethod.PKCS5.getValue();
        String algorithm = cipherName(key.algorithm);
        Cipher cipher = Cipher.getInstance(algorithm + "/" + mode.name() + "/" + (pad ? "PKCS5Padding" : "NoPadding"), BC);
        SecretKeySpec secret = new SecretKeySpec(key.bytes, algorithm);
        byte[] iv = p.get(Tag.IV_Counter_Nonce).asByteString();
        boolean chosen = iv == null && mode != BlockCipherMode.ECB;
        if (chosen) {
            iv = new byte[gcm ? 12 : cipher.getBlockSize()];
            if (Boolean.TRUE.equals(parameters.get(Tag.Random_IV).asBoolean())) {
                random.nextBytes(iv);
            }
        }
        if (mode == BlockCipherMode.ECB) {
            cipher.init(direction, secret);
        } else if (gcm) {
            Integer tagLength = parameters.get(Tag.Tag_Length).asInteger();
            cipher.init(direction, secret, new GCMParameterSpec((tagLength == null ? 16 : tagLength) * 8, iv));
            byte[] aad = p.get(Tag.Authenticated_Encryption_Additional_Data).asByteString();
            if (aad != null) {
                cipher.updateAAD(aad);
            }
        } else {
            cipher.init(direction, secret, new IvParameterSpec(iv));
        }
        ResponsePayload payload = (ResponsePayload) idPayload(key).add(ByteStringItem.create(Tag.Data, cipher.doFinal(p.get(Tag.Data).asByteString())));
        return chosen && direction == Cipher.ENCRYPT_MODE ? (ResponsePayload) payload.add(ByteStringItem.create(Tag.IV_Counter_Nonce, iv)) : payload;
    }

    private ResponsePayload sign(Item p) throws GeneralSecurityException {
        Managed key = find(p);
        Signature signature = Signature.getInstance(signatureName(key, p), BC);
        signature.initSign(key.privateKey, random);
        signature.update(p.get(Tag.Data).asByteString());
        return (ResponsePayload) idPayload(key).add(ByteStringItem.create(Tag.Signature_Data, signature.sign()));
    }

    private ResponsePayload verify(Item p) throws GeneralSecurityException {
        Managed key = find(p);
        Signature signature = Signature.getInstance(signatureName(key, p), BC);
        signature.initVerify(key.publicKey);
        signature.update(p.get(Tag.Data).asByteString());
        boolean valid;
        try {
            valid = signature.verify(p.get(Tag.Signature_Data).asByteString());
        } catch (java.security.SignatureException malformed) {
            valid = false;
        }
        return (ResponsePayload) idPayload(key).add(EnumerationItem.create(Tag.Validity_Indicator,
                valid ? ValidityIndicator.Valid : ValidityIndicator.Invalid));
    }

    private ResponsePayload deriveKey(Item p) throws GeneralSecurityException {
        Managed base = find(p);
        if (p.get(Tag.Derivation_Method).asEnumeration().getValue() != DerivationMethod.ENCRYPT.getValue()) {
            throw new Failure(ResultReason.Feature_Not_Supported, "Only the ENCRYPT derivation method is supported");
        }
        Item parameters = p.get(Tag.Derivation_Parameters);
        String algorithm = cipherName(base.algorithm);
        Cipher cipher = Cipher.getInstance(algorithm + "/CBC/NoPadding", BC);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(base.bytes, algorithm),
                new IvParameterSpec(parameters.get(Tag.Initialization_Vector).asByteString()));
        byte[] derived = cipher.doFinal(parameters.get(Tag.Derivation_Data).asByteString());
        Managed key = store(new Managed(ObjectType.Symmetric_Key, CryptographicAlgorithm.SM4_GM, 128));
        key.apply(p.get(Tag.Template_Attribute));
        key.bytes = Arrays.copyOf(derived, keyBytes(key.algorithm, key.length));
        key.links.put(LinkType.Derivation_Base_Object_Link, base.uid);
        return idPayload(key);
    }

    /**
     * One part of a multi-part Encrypt (SM4, as {@link #crypt}; padding only at the end), Hash (SM3), Sign
     * or Signature_Verify. A part without Correlation_Value opens the state; a part that is not final
     * (Final_Indicator false, or absent after an Init_Indicator or with a Correlation_Value) answers the
     * Correlation_Value under which the next part finds it.
     */
    private ResponsePayload multiPart(Operation operation, Item p) throws GeneralSecurityException {
        byte[] correlation = p.get(Tag.Correlation_Value).asByteString();
        Part part = correlation == null ? openPart(operation, p) : parts.remove(Hex.toHexString(correlation));
        if (part == null || part.operation != operation) {
            throw new Failure(ResultReason.Invalid_Correlation_Value, "No " + operation + " under this Correlation_Value");
        }
        Boolean indicated = p.get(Tag.Final_Indicator).asBoolean();
        boolean last = indicated != null ? indicated : correlation == null && !Boolean.TRUE.equals(p.get(Tag.Init_Indicator).asBoolean());
        byte[] data = p.get(Tag.Data).asByteString();
        data = data == null ? new byte[0] : data;
        ResponsePayload payload = part.key == null ? new ResponsePayload() : idPayload(part.key);
        if (part.cipher != null) {
            byte[] out = last ? part.cipher.doFinal(data) : part.cipher.update(data);
            payload.add(ByteStringItem.create(Tag.Data, out == null ? new byte[0] : out));
        } else if (part.digest != null) {
            part.digest.update(data);
            if (last) {
                payload.add(ByteStringItem.create(Tag.Data, part.digest.digest()));
            }
        } else {
            part.signature.update(data);
            if (last && operation == Operation.Sign) {
                payload.add(ByteStringItem.create(Tag.Signature_Data, part.signature.sign()));
            } else if (last) {
                boolean valid;
                try {
                    valid = part.signature.verify(p.get(Tag.Signature_Data).asByteString());
                } catch (java.security.SignatureException malformed) {
                    valid = false;
                }
                payload.add(EnumerationItem.create(Tag.Validity_Indicator, valid ? ValidityIndicator.Valid : ValidityIndicator.Invalid));
            }
        }
        if (!last) {
            correlation = correlation == null ? randomBytes(16) : correlation;
            parts.put(Hex.toHexString(correlation), part);
            payload.add(ByteStringItem.create(Tag.Correlation_Value, correlation));
        }
        return payload;
    }

    private Part openPart(Operation operation, Item p) throws GeneralSecurityException {
        Part part = new Part(operation);
        Item parameters = p.get(Tag.Cryptographic_Parameters);
        switch (operation) {
            case Hash:
                // Multi-part Hash accepts only SM3_GM. Decrypt and MAC reach the default case
                // below, so they have no multi-part form here.
                if (parameters.get(Tag.Hashing_Algorithm).asEnumeration() != HashingAlgorithm.SM3_GM) {
                    throw new Failure(ResultReason.Feature_Not_Supported, "Only SM3 hashing is supported");
                }
                part.digest = MessageDigest.getInstance("SM3", BC);
                return part;
            case Encrypt:
                part.key = find(p);
                BlockCipherMode mode = parameters.get(Tag.Block_Cipher_Mode).isMissingItem() ? BlockCipherMode.CBC
                        : BlockCipherMode.byValue(parameters.get(Tag.Block_Cipher_Mode).asEnumeration().getValue());
                boolean pad = parameters.get(Tag.Padding_Method).asEnumeration() == PaddingMethod.PKCS5;
                String algorithm = cipherName(part.key.algorithm);
                part.cipher = Cipher.getInstance(algorithm + "/" + mode.name() + "/" + (pad ? "PKCS5Padding" : "NoPadding"), BC);
                SecretKeySpec secret = new SecretKeySpec(part.key.bytes, algorithm);
                if (mode == BlockCipherMode.ECB) {
                    part.cipher.init(Cipher.ENCRYPT_MODE, secret);
                } else {
                    byte[] iv = p.get(Tag.IV_Counter_Nonce).asByteString();
                    part.cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv == null ? new byte[part.cipher.getBlockSize()] : iv));
                }
                return part;
            case Sign:
            case Signature_Verify:
                part.key = find(p);
                part.signature = Signature.getInstance(signatureName(part.key, p), BC);
                if (operation == Operation.Sign) {
                    part.signature.initSign(part.key.privateKey, random);
                } else {
                    part.signature.initVerify(part.key.publicKey);
                }
                return part;
            default:
                throw new Failure(ResultReason.Operation_Not_Supported, operation + " does not run in parts");
        }
    }

    /**
     * MAC and MAC_Verify with SM4-CMAC, the only MAC asked for (Block_Cipher_Mode CMAC).
     */
    private ResponsePayload mac(Item p, boolean verify) throws GeneralSecurityException {
        Managed key = find(p);
        Mac mac = Mac.getInstance(cipherName(key.algorithm) + "-CMAC", BC);
        mac.init(new SecretKeySpec(key.bytes, cipherName(key.algorithm)));
        byte[] computed = mac.doFinal(p.get(Tag.Data).asByteString());
        if (!verify) {
            return (ResponsePayload) idPayload(key).add(ByteStringItem.create(Tag.MAC_Data, computed));
        }
        boolean valid = MessageDigest.isEqual(computed, p.get(Tag.MAC_Data).asByteString());
        return (ResponsePayload) idPayload(key).add(EnumerationItem.create(Tag.Validity_Indicator,
                valid ? ValidityIndicator.Valid : ValidityIndicator.Invalid));
    }

    /**
     * Import over an existing public key (Replace_Existing true): the key takes the new Q_String.
     */
    private ResponsePayload importKey(Item p) throws GeneralSecurityException {
        Managed object = find(p);
        if (!Boolean.TRUE.equals(p.get(Tag.Replace_Existing).asBoolean())) {
            throw new Failure(ResultReason.Object_Already_Exists, "Object " + object.uid + " exists");
        }
        if (object.type != ObjectType.Public_Key || p.get(Tag.Public_Key).isMissingItem()) {
            throw new Failure(ResultReason.Feature_Not_Supported, "Import replaces public keys only");
        }
        Item material = p.get(Tag.Public_Key).get(Tag.Key_Block).get(Tag.Key_Value).get(Tag.Key_Material);
        RecommendedCurve curve = RecommendedCurve.byValue(material.get(Tag.Recommended_Curve).asEnumeration().getValue());
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveName(curve));
        object.publicKey = KeyFactory.getInstance("EC", BC).generatePublic(
                new ECPublicKeySpec(spec.getCurve().decodePoint(material.get(Tag.Q_String).asByteString()), spec));
        object.curve = curve;
        return idPayload(object);
    }

    private byte[] sm2(boolean encrypt, Managed key, byte[] data) throws GeneralSecurityException, InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        if (encrypt) {
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(key.publicKey), random));
        } else {
            engine.init(false, ECUtil.generatePrivateKeyParameter(key.privateKey));
        }
        return engine.processBlock(data, 0, data.length);
    }

    private static String signatureName(Managed key, Item p) {
        Item dsa = p.get(Tag.Cryptographic_Parameters).get(Tag.Digital_Signature_Algorithm);
        if (dsa.isMissingItem()) {
            if (key.algorithm == CryptographicAlgorithm.SPHINCS_256) {
                return "SHA512withSPHINCS256";
            }
            return key.algorithm == CryptographicAlgorithm.RSA ? "SHA256withRSA" : key.curve == RecommendedCurve.SM2_GM ? "SM3withSM2" : "SHA256withECDSA";
        }
        switch (DigitalSignatureAlgorithm.byValue(dsa.asEnumeration().getValue())) {
            case SM3_with_SM2_GM:
                return "SM3withSM2";
            case SHA_1_with_RSA:
                return "SHA1withRSA";
            case SHA_224_with_RSA:
                return "SHA224withRSA";
            case SHA_256_with_RSA:
                return "SHA256withRSA";
            case SHA_384_with_RSA:
                return "SHA384withRSA";
            case SHA_512_with_RSA:
                return "SHA512withRSA";
            case ECDSA_with_SHA_1:
                return "SHA1withECDSA";
            case ECDSA_with_SHA224:
                return "SHA224withECDSA";
            case ECDSA_with_SHA256:
                return "SHA256withECDSA";
            case ECDSA_with_SHA384:
                return "SHA384withECDSA";
            case ECDSA_with_SHA512:
                return "SHA512withECDSA";
            default:
                throw new Failure(ResultReason.Feature_Not_Supported, dsa.asEnumeration() + " is not supported");
        }
    }

    private static String cipherName(CryptographicAlgorithm algorithm) {
        if (algorithm == CryptographicAlgorithm.SM4_GM || algorithm == CryptographicAlgorithm.SM4) {
            return "SM4";
        } else if (algorithm == CryptographicAlgorithm.AES || algorithm == CryptographicAlgorithm.DES) {
            return algorithm.name();
        } else if (algorithm == CryptographicAlgorithm.DESede) {
            return "DESede";
        }
        throw new Failure(ResultReason.Invalid_Field, "Not a symmetric cipher: " + algorithm);
    }

    private static String curveName(RecommendedCurve curve) {
        return curve == RecommendedCurve.SM2_GM ? "sm2p256v1" : curve.getName();
    }

    private static int keyBytes(CryptographicAlgorithm algorithm, int length) {
        if (algorithm == CryptographicAlgorithm.DES) {
            return 8;
        } else if (algorithm == CryptographicAlgorithm.DESede) {
            return length >= 168 ? 24 : 16;
        }
        cipherName(algorithm);
        return length / 8;
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    private Managed store(Managed object) {
        objects.put(object.uid, object);
        return object;
    }

    /**
     * The object named by the payload's Unique_Identifier, or by the ID placeholder when it has none.
     */
    private Managed find(Item p) {
        String uid = p.get(Tag.Unique_Identifier).asTextString();
        Managed object = objects.get(uid != null ? uid : placeholder);
        if (object == null) {
            throw new Failure(ResultReason.Item_Not_Found, "No object " + (uid != null ? uid : placeholder));
        }
        return object;
    }

    private static ResponsePayload idPayload(Managed object) {
        return (ResponsePayload) new ResponsePayload().add(TextStringItem.create(Tag.Unique_Identifier, object.uid));
    }

    private final class Managed {
        final String uid = String.valueOf(nextId++);
        final ObjectType type;
        final Instant initialDate = Instant.now();
        final List<String> names = new ArrayList<>();
        final Map<LinkType, String> links = new LinkedHashMap<>();
        CryptographicAlgorithm algorithm;
        int length;
        int mask;
        State state = State.Pre_Active;
        Instant activationDate;
        Instant deactivationDate;
        RecommendedCurve curve;
        byte[] bytes;
        int dataType = 1;
        java.security.PublicKey publicKey;
        java.security.PrivateKey privateKey;

        Managed(ObjectType type, CryptographicAlgorithm algorithm, int length) {
            this.type = type;
            this.algorithm = algorithm;
            this.length = length;
        }

        /**
         * Reads the attributes of a Template_Attribute; those it does not keep (x-CreateSessionKey, ...)
         * are ignored.
         */
        void apply(Item template) {
            if (template.isMissingItem()) {
                return;
            }
            for (Item item : ((StructureItem) template).getAll(Tag.Attribute, Item.class)) {
                Attribute attribute = Attribute.of(item);
                Item value = attribute.getAttributeValue();
                String name = attribute.getName();
                if (Tag.Cryptographic_Algorithm.getName().equals(name)) {
                    algorithm = CryptographicAlgorithm.byValue(value.asEnumeration().getValue());
                } else if (Tag.Cryptographic_Length.getName().equals(name)) {
                    length = value.asInteger();
                } else if (Tag.Cryptographic_Usage_Mask.getName().equals(name)) {
                    mask |= value.asInteger();
                } else if (Tag.Cryptographic_Domain_Parameters.getName().equals(name)) {
                    curve = RecommendedCurve.byValue(value.get(Tag.Recommended_Curve).asEnumeration().getValue());
                } else if (Tag.Name.getName().equals(name)) {
                    names.add(value.get(Tag.Name_Value).asTextString());
                } else if (Tag.Activation_Date.getName().equals(name)) {
                    activationDate = value.asDateTime();
                    state = activationDate.isAfter(Instant.now()) ? state : State.Active;
                } else if (Tag.Deactivation_Date.getName().equals(name)) {
                    deactivationDate = value.asDateTime();
                }
            }
        }

        KeyBlock blockAttributes(KeyBlock block) {
            if (algorithm != null) {
                block.set(algorithm);
            }
            return length > 0 ? block.setCryptographicLength(length) : block;
        }

        TemplateAttributes attributes() {
            TemplateAttributes attributes = new TemplateAttributes().setUniqueIdentifier(uid).set(type);
            if (algorithm != null) {
                attributes.set(algorithm);
            }
            if (length > 0) {
                attributes.setCryptographicLength(length);
            }
            if (mask != 0) {
                attributes.set(new Attribute().setName(Tag.Cryptographic_Usage_Mask.getName())
                        .setAttributeValue(IntegerItem.create(Tag.Attribute_Value, mask)));
            }
            attributes.set(state).setInitialDate(Date.from(initialDate));
            if (activationDate != null) {
                attributes.setActivationDate(activationDate);
            }
            if (deactivationDate != null) {
                attributes.setDeactivationDate(deactivationDate);
            }
            for (String name : names) {
                attributes.setName(name);
            }
            for (Map.Entry<LinkType, String> link : links.entrySet()) {
                attributes.set(new Link().set(link.getKey()).setLinkedObjectIdentifier(link.getValue()));
            }
            return attributes;
        }
    }

    /**
     * The running state of one multi-part operation: a cipher, a digest or a signature.
     */
    private static final class Part {
        final Operation operation;
        Managed key;
        Cipher cipher;
        MessageDigest digest;
        Signature signature;

        Part(Operation operation) {
            this.operation = operation;
        }
    }

    private static final class Failure extends RuntimeException {
        final ResultReason reason;

        Failure(ResultReason reason, String message) {
            super(message);
            this.reason = reason;
        }
    }
}
