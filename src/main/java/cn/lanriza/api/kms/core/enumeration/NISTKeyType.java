/*
 * Lists NIST key types by purpose, pairing each with a display string and a code from 0x01 to 0x13
 * (19) in declaration order, so value equals ordinal() plus one throughout. Display strings are
 * the identifiers with underscores turned into spaces, and they keep their lower-case words.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum NISTKeyType implements Enumeration {

    /**
     * Private, public and symmetric variants of one purpose sit next to each other, for example
     * codes 0x0D and 0x0E for private and public static key agreement.
     */
    Private_signature_key("Private signature key", 0x00000001),
    Public_signature_verification_key("Public signature verification key", 0x00000002),
    Symmetric_authentication_key("Symmetric authentication key", 0x00000003),
    Private_authentication_key("Private authentication key", 0x00000004),
    Public_authentication_key("Public authentication key", 0x00000005),
    Symmetric_data_encryption_key("Symmetric data encryption key", 0x00000006),
    Symmetric_key_wrapping_key("Symmetric key wrapping key", 0x00000007),
    Symmetric_random_number_generation_key("Symmetric random number generation key", 0x00000008),
    Symmetric_master_key("Symmetric master key", 0x00000009),
    Private_key_transport_key("Private key transport key", 0x0000000A),
    Public_key_transport_key("Public key transport key", 0x0000000B),
    Symmetric_key_agreement_key("Symmetric key agreement key", 0x0000000C),
    Private_static_key_agreement_key("Private static key agreement key", 0x0000000D),
    Public_static_key_agreement_key("Public static key agreement key", 0x0000000E),
    Private_ephemeral_key_agreement_key("Private ephemeral key agreement key", 0x0000000F),
    Public_ephemeral_key_agreement_key("Public ephemeral key agreement key", 0x00000010),
    Symmetric_authorization_key("Symmetric authorization key", 0x00000011),
    Private_authorization_key("Private authorization key", 0x00000012),
    Public_authorization_key("Public authorization key", 0x00000013),
    ;
    /**
     * Display string for the constant, for example "Public signature verification key" for code 2.
     */
    final String name;
    final int value;

    NISTKeyType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
