/*
 * Maps each NIST key type to a display name and a fixed integer code from 0x01 to 0x13, one code
 * per constant with no gaps. A numeric code read from a message is turned back into its constant
 * with byValue, and a constant yields the code to write out through getValue. toString joins the
 * name and the code for display.
 */
package cn.lanriza.api.kmip.enumeration;

public enum NISTKeyType implements Enumeration {
    Private_signature_key("Private signature key", 0x01),
    Public_signature_verification_key("Public signature verification key", 0x02),
    Symmetric_authentication_key("Symmetric authentication key", 0x03),
    Private_authentication_key("Private authentication key", 0x04),
    Public_authentication_key("Public authentication key", 0x05),
    Symmetric_data_encryption_key("Symmetric data encryption key", 0x06),
    Symmetric_key_wrapping_key("Symmetric key wrapping key", 0x07),
    Symmetric_random_number_generation_key("Symmetric random number generation key", 0x08),
    Symmetric_master_key("Symmetric master key", 0x09),
    Private_key_transport_key("Private key transport key", 0x0A),
    Public_key_transport_key("Public key transport key", 0x0B),
    Symmetric_key_agreement_key("Symmetric key agreement key", 0x0C),
    Private_static_key_agreement_key("Private static key agreement key", 0x0D),
    Public_static_key_agreement_key("Public static key agreement key", 0x0E),
    Private_ephemeral_key_agreement_key("Private ephemeral key agreement key", 0x0F),
    Public_ephemeral_key_agreement_key("Public ephemeral key agreement key", 0x10),
    Symmetric_authorization_key("Symmetric authorization key", 0x11),
    Private_authorization_key("Private authorization key", 0x12),
    Public_authorization_key("Public authorization key", 0x13);

    private final String name;
    /**
     * byValue returns the first constant whose code matches, so a new constant given a code
     * already in use could never be found by value.
     */
    private final int value;

    private NISTKeyType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    public String toString() {
        // %02x pads the code to at least two hex digits, so Symmetric_master_key prints as
        // "Symmetric master key(0x09)".
        return String.format("%s(0x%02x)", this.name, this.value);
    }

    /**
     * Linear scan over values(). Any code outside 0x01..0x13, such as 0 or 0x14, falls through to
     * the exception, whose message shows the code as eight hex digits, for example 00000014.
     */
    public static NISTKeyType byValue(int value) {
        for (NISTKeyType item : values()) {
            if (item.value == value) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Can't find AlternativeNameTypeEnum by value: %08x", value));
    }
}
