/*
 * Defines the protocol's tag constants, each pairing a display name, a numeric tag value, an
 * optional companion enumeration class and a secrecy flag, all fixed when the enum is loaded. Code
 * that reads a raw tag number turns it into a constant through byValue, which scans the constants
 * in declaration order. The Enumeration interface is served through getName and getValue, which
 * expose the display name and the number. isSecure combines each constant's own flag with the
 * contents of NotSecretTags, read on every call rather than stored. toString joins the display
 * name with a six-digit hex rendering of the value for readable output.
 */
package cn.lanriza.api.kmip.enumeration;

import cn.lanriza.api.kmip.logger.NotSecretTags;

/**
 * KMIP Standard Tag Enumeration
 */
public enum Tag implements Enumeration {

    /**
     * Declaration order is the order Tag.values() returns and byValue scans, so a constant added
     * here is found before any later one that shares its value. Each constant passes name, value,
     * class, secure in that order to the constructor below; this one prints as "Activation
     * Date(0x420001)".
     */
    Activation_Date("Activation Date", 0x420001, null, false),

    Application_Data("Application Data", 0x420002, null, false),

    Application_Namespace("Application Namespace", 0x420003, null, false),

    Application_Specific_Information("Application Specific Information", 0x420004, null, false),

    Archive_Date("Archive Date", 0x420005, null, false),

    Asynchronous_Correlation_Value("Asynchronous Correlation Value", 0x420006, null, false),

    Asynchronous_Indicator("Asynchronous Indicator", 0x420007, null, false),

    Attribute("Attribute", 0x420008, null, false),

    Attribute_Index("Attribute Index", 0x420009, null, false),

    Attribute_Name("Attribute Name", 0x42000A, null, false),

    Attribute_Value("Attribute Value", 0x42000B, null, false),

    Authentication("Authentication", 0x42000C, null, false),

    Batch_Count("Batch Count", 0x42000D, null, false),

    Batch_Error_Continuation_Option("Batch Error Continuation Option", 0x42000E, null, false),

    Batch_Item("Batch Item", 0x42000F, null, false),

    Batch_Order_Option("Batch Order Option", 0x420010, null, false),

    /**
     * First constant to carry a companion class instead of null; getClazz returns
     * BlockCipherMode.class for it, while constants that pass null return null, so callers must
     * check before using the result.
     */
    Block_Cipher_Mode("Block Cipher Mode", 0x420011, BlockCipherMode.class, false),

    Cancellation_Result("Cancellation Result", 0x420012, null, false),

    Certificate("Certificate", 0x420013, null, false),

    /**
     * Values 0x420014 through 0x420017 have no constant, so byValue throws
     * IllegalArgumentException for any of them instead of returning a value.
     */
    Certificate_Request("Certificate Request", 0x420018, null, false),

    Certificate_Request_Type("Certificate Request Type", 0x420019, null, false),

    Certificate_Type("Certificate Type", 0x42001D, null, false),

    Certificate_Value("Certificate Value", 0x42001E, null, false),

    Common_Template_Attribute("Common Template Attribute", 0x42001F, null, false),

    Compromise_Date("Compromise  Date", 0x420020, null, false),

    Compromise_Occurrence_Date("Compromise Occurrence Date", 0x420021, null, false),

    Contact_Information("Contact Information", 0x420022, null, false),

    Credential("Credential", 0x420023, null, false),

    Credential_Type("Credential Type", 0x420024, CredentialType.class, false),

    Credential_Value("Credential Value", 0x420025, null, false),

    Criticality_Indicator("Criticality Indicator", 0x420026, null, false),

    CRT_Coefficient("CRT Coefficient", 0x420027, null, false),

    Cryptographic_Algorithm("Cryptographic Algorithm", 0x420028, CryptographicAlgorithm.class, false),

    Cryptographic_Domain_Parameters("Cryptographic Domain Parameters", 0x420029, null, false),

    Cryptographic_Length("Cryptographic Length", 0x42002A, null, false),

    Cryptographic_Parameters("Cryptographic Parameters", 0x42002B, null, false),

    Cryptographic_Usage_Mask("Cryptographic Usage Mask", 0x42002C, CryptographicUsageMask.class, false),

    /**
     * The display name and the constant name are the same one-letter string here, so getName and
     * Enum.name() agree for this constant, unlike multi-word ones such as Activation_Date.
     */
    D("D", 0x42002E, null, false),

    Deactivation_Date("Deactivation Date", 0x42002F, null, false),

    Derivation_Data("Derivation Data", 0x420030, null, false),

    Derivation_Method("Derivation Method", 0x420031, DerivationMethod.class, false),

    Derivation_Parameters("Derivation Parameters", 0x420032, null, false),

    Destroy_Date("Destroy Date", 0x420033, null, false),

    Digest("Digest", 0x420034, null, false),

    Digest_Value("Digest Value", 0x420035, null, false),

    Encryption_Key_Information("Encryption Key Information", 0x420036, null, false),

    G("G", 0x420037, null, false),

    Hashing_Algorithm("Hashing Algorithm", 0x420038, HashingAlgorithm.class, false),

    Initial_Date("Initial Date", 0x420039, null, false),

    Initialization_Vector("Initialization Vector", 0x42003A, null, false),

    /**
     * No constant holds 0x42003B, which sits between Initialization_Vector and this entry, so
     * byValue rejects that number.
     */
    Iteration_Count("Iteration Count", 0x42003C, null, false),

    /**
     * The display name keeps the slashes that the Java identifier can't hold, so getName returns
     * "IV/Counter/Nonce" while Enum.name() returns "IV_Counter_Nonce"; lookups by display name
     * must use the slashed form.
     */
    IV_Counter_Nonce("IV/Counter/Nonce", 0x42003D, null, false),

    J("J", 0x42003E, null, false),

    Key("Key", 0x42003F, null, false),

    Key_Block("Key Block", 0x420040, null, false),

    Key_Compression_Type("Key Compression Type", 0x420041, null, false),

    Key_Format_Type("Key Format Type", 0x420042, KeyFormatType.class, false),

    Key_Material("Key Material", 0x420043, null, false),

    Key_Part_Identifier("Key Part Identifier", 0x420044, null, false),

    Key_Value("Key Value", 0x420045, null, false),

    Key_Wrapping_Data("Key Wrapping Data", 0x420046, null, false),

    Key_Wrapping_Specification("Key Wrapping Specification", 0x420047, null, false),

    Last_Change_Date("Last Change Date", 0x420048, null, false),

    Lease_Time("Lease Time", 0x420049, null, false),

    Link("Link", 0x42004A, null, false),

    Link_Type("Link Type", 0x42004B, LinkType.class, false),

    Linked_Object_Identifier("Linked Object Identifier", 0x42004C, null, false),

    MAC_Signature("MAC/Signature", 0x42004D, null, false),

    MAC_Signature_Key_Information("MAC/Signature Key Information", 0x42004E, null, false),

    Maximum_Items("Maximum Items", 0x42004F, null, false),

    Maximum_Response_Size("Maximum Response Size", 0x420050, null, false),

    Message_Extension("Message Extension", 0x420051, null, false),

    Modulus("Modulus", 0x420052, null, false),

    Name("Name", 0x420053, null, false),

    Name_Type("Name Type", 0x420054, NameType.class, false),

    Name_Value("Name Value", 0x420055, null, false),

    Object_Group("Object Group", 0x420056, null, false),

    Object_Type("Object Type", 0x420057, ObjectType.class, false),

    Offset("Offset", 0x420058, null, false),

    Opaque_Data_Type("Opaque Data Type", 0x420059, null, false),

    Opaque_Data_Value("Opaque Data Value", 0x42005A, null, false),

    Opaque_Object("Opaque Object", 0x42005B, null, false),

    /**
     * A class literal needs a type name, so Operation.class here resolves to the type named
     * Operation, not to this enum constant, even though both share the same identifier.
     */
    Operation("Operation", 0x42005C, Operation.class, false),

    P("P", 0x42005E, null, false),

    Padding_Method("Padding Method", 0x42005F, PaddingMethod.class, false),

    Prime_Exponent_P("Prime Exponent P", 0x420060, null, false),

    Prime_Exponent_Q("Prime Exponent Q", 0x420061, null, false),

    Prime_Field_Size("Prime Field Size", 0x420062, null, false),

    Private_Exponent("Private Exponent", 0x420063, null, false),

    Private_Key("Private Key", 0x420064, null, false),

    Private_Key_Template_Attribute("Private Key Template Attribute", 0x420065, null, false),

    Private_Key_Unique_Identifier("Private Key Unique Identifier", 0x420066, null, false),

    Process_Start_Date("Process Start Date", 0x420067, null, false),

    Protect_Stop_Date("Protect Stop Date", 0x420068, null, false),

    Protocol_Version("Protocol Version", 0x420069, null, false),

    Protocol_Version_Major("Protocol Version Major", 0x42006A, null, false),

    Protocol_Version_Minor("Protocol Version Minor", 0x42006B, null, false),

    Public_Exponent("Public Exponent", 0x42006C, null, false),

    Public_Key("Public Key", 0x42006D, null, false),

    Public_Key_Template_Attribute("Public Key Template Attribute", 0x42006E, null, false),

    Public_Key_Unique_Identifier("Public Key Unique Identifier", 0x42006F, null, false),

    Put_Function("Put Function", 0x420070, null, false),

    Q("Q", 0x420071, null, false),

    Q_String("Q String", 0x420072, null, false),

    Qlength("Qlength", 0x420073, null, false),

    Query_Function("Query Function", 0x420074, null, false),

    Recommended_Curve("Recommended Curve", 0x420075, RecommendedCurve.class, false),

    Replaced_Unique_Identifier("Replaced Unique Identifier", 0x420076, null, false),

    Request_Header("Request Header", 0x420077, null, false),

    Request_Message("Request Message", 0x420078, null, false),

    Request_Payload("Request Payload", 0x420079, null, false),

    Response_Header("Response Header", 0x42007A, null, false),

    Response_Message("Response Message", 0x42007B, null, false),

    Response_Payload("Response Payload", 0x42007C, null, false),

    Result_Message("Result Message", 0x42007D, null, false),

    Result_Reason("Result Reason", 0x42007E, ResultReason.class, false),

    Result_Status("Result Status", 0x42007F, ResultStatus.class, false),

    Revocation_Message("Revocation Message", 0x420080, null, false),

    Revocation_Reason("Revocation Reason", 0x420081, null, false),

    Revocation_Reason_Code("Revocation Reason Code", 0x420082, null, false),

    Key_Role_Type("Key Role Type", 0x420083, null, false),

    Salt("Salt", 0x420084, null, false),

    Secret_Data("Secret Data", 0x420085, null, false),

    Secret_Data_Type("Secret Data Type", 0x420086, SecretDataType.class, false),

    /**
     * 0x420087 is skipped between Secret_Data_Type and this entry, so that value has no constant.
     */
    Server_Information("Server Information", 0x420088, null, false),

    Split_Key("Split Key", 0x420089, null, false),

    Split_Key_Method("Split Key Method", 0x42008A, null, false),

    Split_Key_Parts("Split Key Parts", 0x42008B, null, false),

    Split_Key_Threshold("Split Key Threshold", 0x42008C, null, false),

    State("State", 0x42008D, null, false),

    Storage_Status_Mask("Storage Status Mask", 0x42008E, null, false),

    Symmetric_Key("Symmetric Key", 0x42008F, null, false),

    Template("Template", 0x420090, null, false),

    Template_Attribute("Template Attribute", 0x420091, null, false),

    Time_Stamp("Time Stamp", 0x420092, null, false),

    Unique_Batch_Item_ID("Unique Batch Item ID", 0x420093, null, false),

    Unique_Identifier("Unique Identifier", 0x420094, null, false),

    Usage_Limits("Usage Limits", 0x420095, null, false),

    Usage_Limits_Count("Usage Limits Count", 0x420096, null, false),

    Usage_Limits_Total("Usage Limits Total", 0x420097, null, false),

    Usage_Limits_Unit("Usage Limits Unit", 0x420098, null, false),

    Username("Username", 0x420099, null, false),

    Validity_Date("Validity Date", 0x42009A, null, false),

    Validity_Indicator("Validity Indicator", 0x42009B, ValidityIndicator.class, false),

    Vendor_Extension("Vendor Extension", 0x42009C, null, false),

    Vendor_Identification("Vendor Identification", 0x42009D, null, false),

    Wrapping_Method("Wrapping Method", 0x42009E, WrappingMethod.class, false),

    X("X", 0x42009F, null, false),

    Y("Y", 0x4200A0, null, false),

    /**
     * Password is the only constant here whose secure flag is true, so it is the only one for
     * which isSecure can return true, and only while NotSecretTags.tags doesn't contain it.
     */
    Password("Password", 0x4200A1, null, true),

    Device_Identifier("Device Identifier", 0x4200A2, null, false),

    Encoding_Option("Encoding Option", 0x4200A3, null, false),

    Extension_Information("Extension Information", 0x4200A4, null, false),

    Extension_Name("Extension Name", 0x4200A5, null, false),

    Extension_Tag("Extension Tag", 0x4200A6, null, false),

    Extension_Type("Extension Type", 0x4200A7, null, false),

    Fresh("Fresh", 0x4200A8, null, false),

    Machine_Identifier("Machine Identifier", 0x4200A9, null, false),

    Media_Identifier("Media Identifier", 0x4200AA, null, false),

    Network_Identifier("Network Identifier", 0x4200AB, null, false),

    Object_Group_Member("Object Group Member", 0x4200AC, null, false),

    Certificate_Length("Certificate Length", 0x4200AD, null, false),

    Digital_Signature_Algorithm("Digital Signature Algorithm", 0x4200AE, DigitalSignatureAlgorithm.class, false),

    Certificate_Serial_Number("Certificate Serial Number", 0x4200AF, null, false),

    Device_Serial_Number("Device Serial Number", 0x4200B0, null, false),

    Issuer_Alternative_Name("Issuer Alternative Name", 0x4200B1, null, false),

    Issuer_Distinguished_Name("Issuer Distinguished Name", 0x4200B2, null, false),

    Subject_Alternative_Name("Subject Alternative Name", 0x4200B3, null, false),

    Subject_Distinguished_Name("Subject Distinguished Name", 0x4200B4, null, false),

    /**
     * The identifier drops the dot, while the display name passed first keeps "X.509", so text
     * matched against getName must include it.
     */
    X509_Certificate_Identifier("X.509 Certificate Identifier", 0x4200B5, null, false),

    X509_Certificate_Issuer("X.509 Certificate Issuer", 0x4200B6, null, false),

    X509_Certificate_Subject("X.509 Certificate Subject", 0x4200B7, null, false),

    Key_Value_Location("Key Value Location", 0x4200B8, null, false),

    Key_Value_Location_Value("Key Value Location Value", 0x4200B9, null, false),

    Key_Value_Location_Type("Key Value Location Type", 0x4200BA, null, false),

    Key_Value_Present("Key Value Present", 0x4200BB, null, false),

    Original_Creation_Date("Original Creation Date", 0x4200BC, null, false),

    PGP_Key("PGP Key", 0x4200BD, null, false),

    PGP_Key_Version("PGP Key Version", 0x4200BE, null, false),

    Alternative_Name("Alternative Name", 0x4200BF, null, false),

    Alternative_Name_Value("Alternative Name Value", 0x4200C0, null, false),

    Alternative_Name_Type("Alternative Name Type", 0x4200C1, AlternativeNameType.class, false),

    Data("Data", 0x4200C2, null, false),

    Signature_Data("Signature Data", 0x4200C3, null, false),

    Data_Length("Data Length", 0x4200C4, null, false),

    Random_IV("Random IV", 0x4200C5, null, false),

    MAC_Data("MAC Data", 0x4200C6, null, false),

    Attestation_Type("Attestation Type", 0x4200C7, AttestationType.class, false),

    Nonce("Nonce", 0x4200C8, null, false),

    Nonce_ID("Nonce ID", 0x4200C9, null, false),

    Nonce_Value("Nonce Value", 0x4200CA, null, false),

    Attestation_Measurement("Attestation Measurement", 0x4200CB, null, false),

    Attestation_Assertion("Attestation Assertion", 0x4200CC, null, false),

    IV_Length("IV Length", 0x4200CD, null, false),

    Tag_Length("Tag Length", 0x4200CE, null, false),

    Fixed_Field_Length("Fixed Field Length", 0x4200CF, null, false),

    Counter_Length("Counter Length", 0x4200D0, null, false),

    Initial_Counter_Value("Initial Counter Value", 0x4200D1, null, false),

    Invocation_Field_Length("Invocation Field Length", 0x4200D2, null, false),

    Attestation_Capable_Indicator("Attestation Capable Indicator", 0x4200D3, null, false),

    Offset_Items("Offset Items", 0x4200D4, null, false),

    Located_Items("Located Items", 0x4200D5, null, false),

    Correlation_Value("Correlation Value", 0x4200D6, null, false),

    Init_Indicator("Init Indicator", 0x4200D7, null, false),

    Final_Indicator("Final Indicator", 0x4200D8, null, false),

    RNG_Parameters("RNG Parameters", 0x4200D9, null, false),

    RNG_Algorithm("RNG Algorithm", 0x4200DA, null, false),

    DRBG_Algorithm("DRBG Algorithm", 0x4200DB, null, false),

    FIPS186_Variation("FIPS186 Variation", 0x4200DC, null, false),

    Prediction_Resistance("Prediction Resistance", 0x4200DD, null, false),

    Random_Number_Generator("Random Number Generator", 0x4200DE, null, false),

    Validation_Information("Validation Information", 0x4200DF, null, false),

    Validation_Authority_Type("Validation Authority Type", 0x4200E0, null, false),

    Validation_Authority_Country("Validation Authority Country", 0x4200E1, null, false),

    Validation_Authority_URI("Validation Authority URI", 0x4200E2, null, false),

    Validation_Version_Major("Validation Version Major", 0x4200E3, null, false),

    Validation_Version_Minor("Validation Version Minor", 0x4200E4, null, false),

    Validation_Type("Validation Type", 0x4200E5, null, false),

    Validation_Level("Validation Level", 0x4200E6, null, false),

    Validation_Certificate_Identifier("Validation Certificate Identifier", 0x4200E7, null, false),

    Validation_Certificate_URI("Validation Certificate URI", 0x4200E8, null, false),

    Validation_Vendor_URI("Validation Vendor URI", 0x4200E9, null, false),

    Validation_Profile("Validation Profile", 0x4200EA, null, false),

    Profile_Information("Profile Information", 0x4200EB, null, false),

    Profile_Name("Profile Name", 0x4200EC, null, false),

    Server_URI("Server URI", 0x4200ED, null, false),

    Server_Port("Server Port", 0x4200EE, null, false),

    Streaming_Capability("Streaming Capability", 0x4200EF, null, false),

    Asynchronous_Capability("Asynchronous Capability", 0x4200F0, null, false),

    Attestation_Capability("Attestation Capability", 0x4200F1, null, false),

    Unwrap_Mode("Unwrap Mode", 0x4200F2, null, false),

    Destroy_Action("Destroy Action", 0x4200F3, null, false),

    Shredding_Algorithm("Shredding Algorithm", 0x4200F4, null, false),

    RNG_Mode("RNG Mode", 0x4200F5, null, false),

    Client_Registration_Method("Client Registration Method", 0x4200F6, null, false),

    Capability_Information("Capability Information", 0x4200F7, null, false),

    Key_Wrap_Type("Key Wrap Type", 0x4200F8, null, false),

    Batch_Undo_Capability("Batch Undo Capability", 0x4200F9, null, false),

    Batch_Continue_Capability("Batch Continue Capability", 0x4200FA, null, false),

    /**
     * The display name keeps the "#" the identifier can't hold, giving "PKCS#12 Friendly Name"
     * from getName and "PKCS12_Friendly_Name" from Enum.name().
     */
    PKCS12_Friendly_Name("PKCS#12 Friendly Name", 0x4200FB, null, false),

    Description("Description", 0x4200FC, null, false),

    Comment("Comment", 0x4200FD, null, false),

    Authenticated_Encryption_Additional_Data("Authenticated Encryption Additional Data", 0x4200FE, null, false),

    Authenticated_Encryption_Tag("Authenticated Encryption Tag", 0x4200FF, null, false),

    Salt_Length("Salt Length", 0x420100, null, false),

    Mask_Generator("Mask Generator", 0x420101, null, false),

    Mask_Generator_Hashing_Algorithm("Mask Generator Hashing Algorithm", 0x420102, null, false),

    P_Source("P Source", 0x420103, null, false),

    Trailer_Field("Trailer Field", 0x420104, null, false),

    Client_Correlation_Value("Client Correlation Value", 0x420105, null, false),

    Server_Correlation_Value("Server Correlation Value", 0x420106, null, false),

    Digested_Data("Digested Data", 0x420107, null, false),

    Certificate_Subject_CN("Certificate Subject CN", 0x420108, null, false),

    Certificate_Subject_O("Certificate Subject O", 0x420109, null, false),

    Certificate_Subject_OU("Certificate Subject OU", 0x42010A, null, false),

    Certificate_Subject_Email("Certificate Subject Email", 0x42010B, null, false),

    Certificate_Subject_C("Certificate Subject C", 0x42010C, null, false),

    Certificate_Subject_ST("Certificate Subject ST", 0x42010D, null, false),

    Certificate_Subject_L("Certificate Subject L", 0x42010E, null, false),

    Certificate_Subject_UID("Certificate Subject UID", 0x42010F, null, false),

    Certificate_Subject_Serial_Number("Certificate Subject Serial Number", 0x420110, null, false),

    Certificate_Subject_Title("Certificate Subject Title", 0x420111, null, false),

    Certificate_Subject_DC("Certificate Subject DC", 0x420112, null, false),

    Certificate_Subject_DN_Qualifier("Certificate Subject DN Qualifier", 0x420113, null, false),

    Certificate_Issuer_CN("Certificate Issuer CN", 0x420114, null, false),

    Certificate_Issuer_O("Certificate Issuer O", 0x420115, null, false),

    Certificate_Issuer_OU("Certificate Issuer OU", 0x420116, null, false),

    Certificate_Issuer_Email("Certificate Issuer Email", 0x420117, null, false),

    Certificate_Issuer_C("Certificate Issuer C", 0x420118, null, false),

    Certificate_Issuer_ST("Certificate Issuer ST", 0x420119, null, false),

    Certificate_Issuer_L("Certificate Issuer L", 0x42011A, null, false),

    Certificate_Issuer_UID("Certificate Issuer UID", 0x42011B, null, false),

    Certificate_Issuer_Serial_Number("Certificate Issuer Serial Number", 0x42011C, null, false),

    Certificate_Issuer_Title("Certificate Issuer Title", 0x42011D, null, false),

    Certificate_Issuer_DC("Certificate Issuer DC", 0x42011E, null, false),

    Certificate_Issuer_DN_Qualifier("Certificate Issuer DN Qualifier", 0x42011F, null, false),

    Sensitive("Sensitive", 0x420120, null, false),

    Always_Sensitive("Always Sensitive", 0x420121, null, false),

    Extractable("Extractable", 0x420122, null, false),

    Never_Extractable("Never Extractable", 0x420123, null, false),

    Replace_Existing("Replace Existing", 0x420124, null, false),

    Attributes("Attributes", 0x420125, null, false),

    Common_Attributes("Common Attributes", 0x420126, null, false),

    Private_Key_Attributes("Private Key Attributes", 0x420127, null, false),

    Public_Key_Attributes("Public Key Attributes", 0x420128, null, false),

    Extension_Enumeration("Extension Enumeration", 0x420129, null, false),

    Extension_Attribute("Extension Attribute", 0x42012A, null, false),

    Extension_Parent_Structure_Tag("Extension Parent Structure Tag", 0x42012B, null, false),

    Extension_Description("Extension Description", 0x42012C, null, false),

    Server_Name("Server Name", 0x42012D, null, false),

    Server_Serial_Number("Server Serial Number", 0x42012E, null, false),

    Server_Version("Server Version", 0x42012F, null, false),

    Server_Load("Server Load", 0x420130, null, false),

    Product_Name("Product Name", 0x420131, null, false),

    Build_Level("Build Level", 0x420132, null, false),

    Build_Date("Build Date", 0x420133, null, false),

    Cluster_Info("Cluster Info", 0x420134, null, false),

    Alternate_Failover_Endpoints("Alternate Failover Endpoints", 0x420135, null, false),

    Short_Unique_Identifier("Short Unique Identifier", 0x420136, null, false),

    /**
     * This constant names its own enum as its companion class, so getClazz returns Tag.class, the
     * type being declared here.
     */
    Tag("Tag", 0x420138, Tag.class, false),

    Certificate_Request_Unique_Identifier("Certificate Request Unique Identifier", 0x420139, null, false),

    NIST_Key_Type("NIST Key Type", 0x42013A, null, false),

    Attribute_Reference("Attribute Reference", 0x42013B, null, false),

    Current_Attribute("Current Attribute", 0x42013C, null, false),

    New_Attribute("New Attribute", 0x42013D, null, false),

    /**
     * Values 0x42013E and 0x42013F have no constant, so byValue throws for them.
     */
    Certificate_Request_Value("Certificate Request Value", 0x420140, null, false),

    Log_Message("Log Message", 0x420141, null, false),

    /**
     * The identifier Profile_Versionfile and the display name "Profile Version" differ, so
     * searches by getName and by Enum.name() see different strings for this constant.
     */
    Profile_Versionfile("Profile Version", 0x420142, null, false),

    Profile_Version_Major("Profile Version Major", 0x420143, null, false),

    Profile_Version_Minor("Profile Version Minor", 0x420144, null, false),

    Protection_Level("Protection Level", 0x420145, null, false),

    Protection_Period("Protection Period", 0x420146, null, false),

    Quantum_Safe("Quantum Safe", 0x420147, null, false),

    Quantum_Safe_Capability("Quantum Safe Capability", 0x420148, null, false),

    Ticket("Ticket", 0x420149, null, false),

    Ticket_Type("Ticket Type", 0x42014A, TicketType.class, false),

    Ticket_Value("Ticket Value", 0x42014B, null, false),

    Request_Count("Request Count", 0x42014C, null, false),

    Rights("Rights", 0x42014D, null, false),

    Objects("Objects", 0x42014E, null, false),

    Operations("Operations", 0x42014F, null, false),

    Right("Right", 0x420150, null, false),

    Endpoint_Role("Endpoint Role", 0x420151, null, false),

    Defaults_Information("Defaults Information", 0x420152, null, false),

    Object_Defaults("Object Defaults", 0x420153, null, false),

    Ephemeral("Ephemeral", 0x420154, null, false),

    Server_Hashed_Password("Server Hashed Password", 0x420155, null, false),

    One_Time_Password("One Time Password", 0x420156, null, false),

    Hashed_Password("Hashed Password", 0x420157, null, false),

    Adjustment_Type("Adjustment Type", 0x420158, null, false),

    PKCS11_Interface("PKCS#11 Interface", 0x420159, null, false),

    PKCS11_Function("PKCS#11 Function", 0x42015A, null, false),

    PKCS11_Input_Parameters("PKCS#11 Input Parameters", 0x42015B, null, false),

    PKCS11_Output_Parameters("PKCS#11 Output Parameters", 0x42015C, null, false),

    PKCS11_Return_Code("PKCS#11 Return Code", 0x42015D, null, false),

    Protection_Storage_Mask("Protection Storage Mask", 0x42015E, null, false),

    Protection_Storage_Masks("Protection Storage Masks", 0x42015F, null, false),

    Interop_Function("Interop Function", 0x420160, null, false),

    Interop_Identifier("Interop Identifier", 0x420161, null, false),

    Adjustment_Value("Adjustment Value", 0x420162, null, false),

    Common_Protection_Storage_Masks("Common Protection Storage Masks", 0x420163, null, false),

    Private_Protection_Storage_Masks("Private Protection Storage Masks", 0x420164, null, false),

    /**
     * With 0x420165 the highest value, every shown value fits in six hex digits, which is the
     * width toString pads to.
     */
    Public_Protection_Storage_Masks("Public Protection Storage Masks", 0x420165, null, false),

    /**
     * The lone semicolon ends the constant list so the fields, constructor and methods below can
     * follow inside the enum body.
     */
    ;

    /**
     * Display name returned by getName; it is separate from the constant's Java identifier
     * returned by Enum.name() and can hold spaces, slashes and other punctuation.
     */
    private final String name;
    /**
     * Numeric tag value that getValue returns and byValue compares against; it is an int, so
     * byValue matches by exact integer equality.
     */
    private final int value;
    /**
     * Companion class paired with this tag, or null when the constant passes none; it is set once
     * in the constructor and handed out unchanged by getClazz.
     */
    private final Class<?> clazz;
    /**
     * Raw secrecy flag from the constant declaration; isSecure does not return it alone but also
     * consults NotSecretTags.
     */
    private final boolean secure;

    /**
     * Enum constructors run once per constant while the enum class is initialised, so these four
     * fields are fixed for the life of the program and shared by every user of the constant.
     */
    Tag(String name, int value, Class<?> clazz, boolean secure) {
        this.name = name;
        this.value = value;
        this.clazz = clazz;
        this.secure = secure;
    }

    /**
     * Returns the stored companion class as given; callers get null for constants declared with
     * null, such as Activation_Date, and the enumeration class for constants such as Object_Type.
     */
    public Class<?> getClazz() {
        return clazz;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Both conditions must hold: the constant's own flag must be true and NotSecretTags.tags must
     * not contain it. With the flags above, every constant but Password returns false at once,
     * because the && stops before the collection is read.
     */
    public boolean isSecure() {
        // The collection is read on each call rather than copied in the constructor, so the answer
        // follows whatever it holds at the time of asking.
        return this.secure && !NotSecretTags.tags.contains(this);
    }

    /**
     * Maps a raw tag number back to its constant by a linear scan, so cost grows with the number
     * of constants; the first constant in declaration order with an equal value is returned.
     */
    public static Tag byValue(int value) {
        // values() hands back a new copy of the constant array on each call, so the loop can't
        // disturb the enum, but each lookup also pays for that copy.
        for (Tag item : Tag.values()) {
            // Comparison is on the int field, so for 0x420094 the scan stops at Unique_Identifier
            // and returns it.
            if (item.value == value) {
                return item;
            }
        }
        // Reached only when no constant matches, e.g. 0x420014; the message pads to eight hex
        // digits, so that value prints as "Can't find TagEnum by value: 00420014" and negative
        // ints print as their two's-complement hex.
        throw new IllegalArgumentException(String.format("Can't find TagEnum by value: %08x", value));
    }

    @Override
    public String toString() {
        // %06x pads the value to at least six lowercase hex digits after a literal "0x", so
        // Key_Block prints as "Key Block(0x420040)"; a value wider than six digits would print in
        // full without truncation.
        return String.format("%s(0x%06x)", this.name, this.value);
    }
}
