/*
 * Lookup tables from a tag to the enum class used for its value. One table covers bit-mask tags,
 * whose values combine several members; the other covers tags that hold a single enumeration
 * value. Both are HashMaps filled in an anonymous subclass's instance initializer when the
 * interface is first initialized, and the two static methods are plain get calls on them. A tag
 * found in neither table has no enum class here, and both methods return null for it.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.AdjustmentType;
import cn.lanriza.api.kms.core.enumeration.AlternativeNameType;
import cn.lanriza.api.kms.core.enumeration.AsynchronousIndicator;
import cn.lanriza.api.kms.core.enumeration.AttestationType;
import cn.lanriza.api.kms.core.enumeration.BatchErrorContinuationOption;
import cn.lanriza.api.kms.core.enumeration.BlockCipherMode;
import cn.lanriza.api.kms.core.enumeration.CancellationResult;
import cn.lanriza.api.kms.core.enumeration.CertificateRequestType;
import cn.lanriza.api.kms.core.enumeration.CertificateType;
import cn.lanriza.api.kms.core.enumeration.ClientRegistrationMethod;
import cn.lanriza.api.kms.core.enumeration.CredentialType;
import cn.lanriza.api.kms.core.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kms.core.enumeration.DRBGAlgorithm;
import cn.lanriza.api.kms.core.enumeration.Data;
import cn.lanriza.api.kms.core.enumeration.DerivationMethod;
import cn.lanriza.api.kms.core.enumeration.DestroyAction;
import cn.lanriza.api.kms.core.enumeration.DigitalSignatureAlgorithm;
import cn.lanriza.api.kms.core.enumeration.EncodingOption;
import cn.lanriza.api.kms.core.enumeration.EndpointRole;
import cn.lanriza.api.kms.core.enumeration.FIPS186Variation;
import cn.lanriza.api.kms.core.enumeration.HashingAlgorithm;
import cn.lanriza.api.kms.core.enumeration.InteropFunction;
import cn.lanriza.api.kms.core.enumeration.KeyCompressionType;
import cn.lanriza.api.kms.core.enumeration.KeyFormatType;
import cn.lanriza.api.kms.core.enumeration.KeyRoleType;
import cn.lanriza.api.kms.core.enumeration.KeyValueLocationType;
import cn.lanriza.api.kms.core.enumeration.KeyWrapType;
import cn.lanriza.api.kms.core.enumeration.LinkType;
import cn.lanriza.api.kms.core.enumeration.MaskGenerator;
import cn.lanriza.api.kms.core.enumeration.NISTKeyType;
import cn.lanriza.api.kms.core.enumeration.NameType;
import cn.lanriza.api.kms.core.enumeration.ObjectGroupMember;
import cn.lanriza.api.kms.core.enumeration.ObjectType;
import cn.lanriza.api.kms.core.enumeration.Operation;
import cn.lanriza.api.kms.core.enumeration.PaddingMethod;
import cn.lanriza.api.kms.core.enumeration.ProfileName;
import cn.lanriza.api.kms.core.enumeration.ProtectionLevel;
import cn.lanriza.api.kms.core.enumeration.PutFunction;
import cn.lanriza.api.kms.core.enumeration.QueryFunction;
import cn.lanriza.api.kms.core.enumeration.RNGAlgorithm;
import cn.lanriza.api.kms.core.enumeration.RNGMode;
import cn.lanriza.api.kms.core.enumeration.RecommendedCurve;
import cn.lanriza.api.kms.core.enumeration.ResultReason;
import cn.lanriza.api.kms.core.enumeration.ResultStatus;
import cn.lanriza.api.kms.core.enumeration.RevocationReasonCode;
import cn.lanriza.api.kms.core.enumeration.SecretDataType;
import cn.lanriza.api.kms.core.enumeration.ShreddingAlgorithm;
import cn.lanriza.api.kms.core.enumeration.SplitKeyMethod;
import cn.lanriza.api.kms.core.enumeration.State;
import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.core.enumeration.TicketType;
import cn.lanriza.api.kms.core.enumeration.UniqueIdentifier;
import cn.lanriza.api.kms.core.enumeration.UnwrapMode;
import cn.lanriza.api.kms.core.enumeration.UsageLimitsUnit;
import cn.lanriza.api.kms.core.enumeration.ValidationAuthorityType;
import cn.lanriza.api.kms.core.enumeration.ValidationType;
import cn.lanriza.api.kms.core.enumeration.ValidityIndicator;
import cn.lanriza.api.kms.core.enumeration.WrappingMethod;
import cn.lanriza.api.kms.core.mask.CryptographicUsageMask;
import cn.lanriza.api.kms.core.mask.ProtectionStorageMask;
import cn.lanriza.api.kms.core.mask.StorageStatusMask;

import java.util.HashMap;
import java.util.Map;

public interface EnumerationTagMapper {
    /**
     * Only three tags are mask tags; their classes supply the members that TTLVBitMask ORs
     * together into one integer. None of these three tags is also a key in TAG_ENUMERATION_MAPPER,
     * so each tag listed resolves through exactly one table. As an interface field the map is
     * implicitly public static final, but final fixes only the reference, and the HashMap itself
     * stays mutable.
     */
    Map<Tag, Class<? extends Enumeration>> TAG_MASK_ENUMERATION_MAPPER = new HashMap<Tag, Class<? extends Enumeration>>() {{
        // CryptographicUsageMaskAttribute carries a list of these members under this same tag.
        put(Tag.Cryptographic_Usage_Mask, CryptographicUsageMask.class);
        put(Tag.Storage_Status_Mask, StorageStatusMask.class);
        put(Tag.Protection_Storage_Mask, ProtectionStorageMask.class);
    }};

    /**
     * Each tag whose value is a single enumeration maps to the Enumeration class that fromValue or
     * fromName scans to turn an integer or a name into a constant. Keys are unique, so a second
     * put for the same tag would replace the earlier class without any error.
     */
    Map<Tag, Class<? extends Enumeration>> TAG_ENUMERATION_MAPPER = new HashMap<Tag, Class<? extends Enumeration>>() {{
        put(Tag.Adjustment_Type, AdjustmentType.class);
        put(Tag.Alternative_Name_Type, AlternativeNameType.class);
        put(Tag.Asynchronous_Indicator, AsynchronousIndicator.class);
        put(Tag.Attestation_Type, AttestationType.class);
        put(Tag.Batch_Error_Continuation_Option, BatchErrorContinuationOption.class);
        put(Tag.Block_Cipher_Mode, BlockCipherMode.class);
        put(Tag.Cancellation_Result, CancellationResult.class);
        put(Tag.Certificate_Request_Type, CertificateRequestType.class);
        put(Tag.Certificate_Type, CertificateType.class);
        put(Tag.Client_Registration_Method, ClientRegistrationMethod.class);
        put(Tag.Credential_Type, CredentialType.class);
        put(Tag.Cryptographic_Algorithm, CryptographicAlgorithm.class);
        put(Tag.Data, Data.class);
        put(Tag.Derivation_Method, DerivationMethod.class);
        put(Tag.Destroy_Action, DestroyAction.class);
        put(Tag.Digital_Signature_Algorithm, DigitalSignatureAlgorithm.class);
        put(Tag.DRBG_Algorithm, DRBGAlgorithm.class);
        put(Tag.Encoding_Option, EncodingOption.class);
        put(Tag.Endpoint_Role, EndpointRole.class);
        put(Tag.FIPS186_Variation, FIPS186Variation.class);
        put(Tag.Hashing_Algorithm, HashingAlgorithm.class);
        put(Tag.Interop_Function, InteropFunction.class);
        put(Tag.Key_Compression_Type, KeyCompressionType.class);
        put(Tag.Key_Format_Type, KeyFormatType.class);
        put(Tag.Key_Role_Type, KeyRoleType.class);
        put(Tag.Key_Value_Location_Type, KeyValueLocationType.class);
        put(Tag.Key_Wrap_Type, KeyWrapType.class);
        put(Tag.Link_Type, LinkType.class);
        put(Tag.Mask_Generator, MaskGenerator.class);
        // NameType is the same type as the nameType field of the Name attribute class, which is
        // annotated with this tag.
        put(Tag.Name_Type, NameType.class);
        put(Tag.NIST_Key_Type, NISTKeyType.class);
        put(Tag.Object_Group_Member, ObjectGroupMember.class);
        put(Tag.Object_Type, ObjectType.class);
        put(Tag.Operation, Operation.class);
        put(Tag.Padding_Method, PaddingMethod.class);
        put(Tag.Profile_Name, ProfileName.class);
        put(Tag.Protection_Level, ProtectionLevel.class);
        put(Tag.Put_Function, PutFunction.class);
        put(Tag.Query_Function, QueryFunction.class);
        // Resolves to the RecommendedCurve enum in this core enumeration package, a separate type
        // from the RecommendedCurve that KeyMaterial imports.
        put(Tag.Recommended_Curve, RecommendedCurve.class);
        put(Tag.Result_Reason, ResultReason.class);
        put(Tag.Result_Status, ResultStatus.class);
        put(Tag.Revocation_Reason_Code, RevocationReasonCode.class);
        put(Tag.RNG_Algorithm, RNGAlgorithm.class);
        put(Tag.RNG_Mode, RNGMode.class);
        put(Tag.Secret_Data_Type, SecretDataType.class);
        put(Tag.Shredding_Algorithm, ShreddingAlgorithm.class);
        put(Tag.Split_Key_Method, SplitKeyMethod.class);
        put(Tag.State, State.class);
        // Tag itself is an Enumeration, as the map's value type requires, so a value tagged
        // Tag.Tag resolves to another Tag constant.
        put(Tag.Tag, Tag.class);
        put(Tag.Ticket_Type, TicketType.class);
        put(Tag.Unique_Identifier, UniqueIdentifier.class);
        put(Tag.Unwrap_Mode, UnwrapMode.class);
        put(Tag.Usage_Limits_Unit, UsageLimitsUnit.class);
        put(Tag.Validation_Authority_Type, ValidationAuthorityType.class);
        put(Tag.Validation_Type, ValidationType.class);
        put(Tag.Validity_Indicator, ValidityIndicator.class);
        put(Tag.Wrapping_Method, WrappingMethod.class);
    }};

    /**
     * Returns null for any tag not listed, including the three mask tags, so callers must check
     * for null or try mappingTagToMask.
     */
    static Class<? extends Enumeration> mappingTagToEnum(Tag tag) {
        return TAG_ENUMERATION_MAPPER.get(tag);
    }

    /**
     * Returns null for every tag except the three mask tags.
     */
    static Class<? extends Enumeration> mappingTagToMask(Tag tag) {
        return TAG_MASK_ENUMERATION_MAPPER.get(tag);
    }
}
