/*
 * Maps numeric result reason codes to named constants, each holding a readable label and a code.
 * Codes are read back through byValue, which scans the constants for an exact match, and written
 * through getValue; toString shows both together. The codes have gaps: 0x0E, 0x27, 0x31, 0x33 and
 * 0x38 have no constant, and General_Failure stands apart at 0x100, so byValue throws for any
 * missing code.
 */
package cn.lanriza.api.kmip.enumeration;

public enum ResultReason implements Enumeration {
  Item_Not_Found("Item Not Found", 0x01),
  Response_Too_Large("Response Too Large", 0x02),
  Authentication_Not_Successful("Authentication Not Successful", 0x03),
  Invalid_Message("Invalid Message", 0x04),
  Operation_Not_Supported("Operation Not Supported", 0x05),
  Missing_Data("Missing Data", 0x06),
  Invalid_Field("Invalid Field", 0x07),
  Feature_Not_Supported("Feature Not Supported", 0x08),
  Operation_Canceled_By_Requester("Operation Canceled By Requester", 0x09),
  Cryptographic_Failure("Cryptographic Failure", 0x0A),
  Illegal_Operation("Illegal Operation", 0x0B),
  Permission_Denied("Permission Denied", 0x0C),
  Object_Archived("Object Archived", 0x0D),
  Application_Namespace_Not_Supported("Application Namespace Not Supported", 0x0F),
  Key_Format_Type_Not_Supported("Key Format Type Not Supported", 0x10),
  Key_Compression_Type_Not_Supported("Key Compression Type Not Supported", 0x11),
  Encoding_Option_Error("Encoding Option Error", 0x12),
  Key_Value_Not_Present("Key Value Not Present", 0x13),
  Attestation_Required("Attestation Required", 0x14),
  Attestation_Failed("Attestation Failed", 0x15),
  Sensitive("Sensitive", 0x16),
  Not_Extractable("Not Extractable", 0x17),
  Object_Already_Exists("Object Already Exists", 0x18),
  Invalid_Ticket("Invalid Ticket", 0x19),
  Usage_Limit_Exceeded("Usage Limit Exceeded", 0x1A),
  Numeric_Range("Numeric Range", 0x1B),
  Invalid_Data_Type("Invalid Data Type", 0x1C),
  Read_Only_Attribute("Read Only Attribute", 0x1D),
  Multi_Valued_Attribute("Multi Valued Attribute", 0x1E),
  Unsupported_Attribute("Unsupported Attribute", 0x1F),
  Attribute_Instance_Not_Found("Attribute Instance Not Found", 0x20),
  Attribute_Not_Found("Attribute Not Found", 0x21),
  Attribute_Read_Only("Attribute Read Only", 0x22),
  Attribute_Single_Valued("Attribute Single Valued", 0x23),
  Bad_Cryptographic_Parameters("Bad Cryptographic Parameters", 0x24),
  Bad_Password("Bad Password", 0x25),
  Codec_Error("Codec Error", 0x26),
  Illegal_Object_Type("Illegal Object Type", 0x28),
  Incompatible_Cryptographic_Usage_Mask("Incompatible Cryptographic Usage Mask", 0x29),
  Internal_Server_Error("Internal Server Error", 0x2A),
  Invalid_Asynchronous_Correlation_Value("Invalid Asynchronous Correlation Value", 0x2B),
  Invalid_Attribute("Invalid Attribute", 0x2C),
  Invalid_Attribute_Value("Invalid Attribute Value", 0x2D),
  Invalid_Correlation_Value("Invalid Correlation Value", 0x2E),
  Invalid_CSR("Invalid CSR", 0x2F),
  Invalid_Object_Type("Invalid Object Type", 0x30),
  Key_Wrap_Type_Not_Supported("Key Wrap Type Not Supported", 0x32),
  Missing_Initialization_Vector("Missing Initialization Vector", 0x34),
  Non_Unique_Name_Attribute("Non Unique Name Attribute", 0x35),
  Object_Destroyed("Object Destroyed", 0x36),
  Object_Not_Found("Object Not Found", 0x37),
  Not_Authorised("Not Authorised", 0x39),
  Server_Limit_Exceeded("Server Limit Exceeded", 0x3A),
  Unknown_Enumeration("Unknown Enumeration", 0x3B),
  Unknown_Message_Extension("Unknown Message Extension", 0x3C),
  Unknown_Tag("Unknown Tag", 0x3D),
  Unsupported_Cryptographic_Parameters("Unsupported Cryptographic Parameters", 0x3E),
  Unsupported_Protocol_Version("Unsupported Protocol Version", 0x3F),
  Wrapping_Object_Archived("Wrapping Object Archived", 0x40),
  Wrapping_Object_Destroyed("Wrapping Object Destroyed", 0x41),
  Wrapping_Object_Not_Found("Wrapping Object Not Found", 0x42),
  Wrong_Key_Lifecycle_State("Wrong Key Lifecycle State", 0x43),
  Protection_Storage_Unavailable("Protection Storage Unavailable", 0x44),
  PKCS11_Codec_Error("PKCS#11 Codec Error", 0x45),
  PKCS11_Invalid_Function("PKCS#11 Invalid Function", 0x46),
  PKCS11_Invalid_Interface("PKCS#11 Invalid Interface", 0x47),
  Private_Protection_Storage_Unavailable("Private Protection Storage Unavailable", 0x48),
  Public_Protection_Storage_Unavailable("Public Protection Storage Unavailable", 0x49),

  /**
   * Stands far above the block that ends at 0x49, so every code from 0x4A to 0xFF has no constant
   * and fails in byValue.
   */
  General_Failure("General Failure", 0x100);

  /**
   * Readable label returned by getName; it uses spaces where the constant uses underscores, so
   * Enum.name() gives Item_Not_Found while getName() gives Item Not Found.
   */
  private final String name;
  /**
   * Numeric code. Each constant has a distinct code, so the first match byValue finds is the only
   * match.
   */
  private final int value;

  ResultReason(String name, int value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Pads the code to eight lowercase hex digits, so Invalid_Field prints as Invalid
    // Field(0x00000007) and General_Failure prints as General Failure(0x00000100).
    return String.format("%s(0x%08x)", name, value);
  }

  /**
   * Linear search through values(), which builds a new array on each call, so a lookup may check
   * all 69 constants.
   */
  public static ResultReason byValue(int value) {
    for (ResultReason item : values()) {
      if (item.value == value)
        return item;
    }

    // Reached only for a code with no constant. The message pads the code to eight hex digits
    // without a 0x prefix, so 14 gives 0000000e and -1 gives ffffffff.
    throw new IllegalArgumentException(String.format("Can't find ResultReason by value: %08x", value));
  }
}
