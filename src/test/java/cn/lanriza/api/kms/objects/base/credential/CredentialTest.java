/*
 * Compares credentials encoded by the kms TTLVObjectMapper with the separate kmip codec. The
 * username-and-password bytes must match the kmip Credential encoding exactly, and a device
 * credential from the mapper must be readable by the kmip TTLVInputStream and Item. Both cases
 * also decode back through the mapper into the kms credential classes.
 */
package cn.lanriza.api.kms.objects.base.credential;

import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.TTLVInputStream;
import cn.lanriza.api.kmip.object.credential.UserPasswordCredential;
import cn.lanriza.api.kms.core.TTLVObjectMapper;
import cn.lanriza.api.kms.core.enumeration.CredentialType;
import cn.lanriza.api.utils.Hex;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CredentialTest {

    /**
     * Reads tag, type and value in that order, which is how they sit in the bytes; only the first
     * top-level item is read.
     */
    private static Item readWithKmipCodec(byte[] ttlv) {
        TTLVInputStream stream = new TTLVInputStream(ttlv);
        return Item.create(stream.readTag(), stream.readType(), stream.readValue());
    }

    @Test
    void usernameAndPasswordMatchesKmipCodecAndDecodesBack() {
        byte[] ttlv = TTLVObjectMapper.encodeToTTLV(Credential.usernameAndPassword("alice", "secret"));

        // Fully qualified because the kms Credential in this package shadows the kmip one.
        byte[] kmip = new cn.lanriza.api.kmip.object.credential.Credential()
                .set(new UserPasswordCredential().setUsername("alice").setPassword("secret"))
                .encode();
        // Hex strings are compared so that a mismatch prints readable bytes.
        assertEquals(Hex.encode(kmip), Hex.encode(ttlv));

        Credential back = TTLVObjectMapper.decode(ttlv, Credential.class);
        assertEquals(CredentialType.Username_and_Password, back.getCredentialType());
        CredentialValueUsernameAndPassword value = (CredentialValueUsernameAndPassword) back.getCredentialValue();
        assertEquals("alice", value.getUsername());
        assertEquals("secret", value.getPassword());
    }

    @Test
    void deviceIsReadByKmipCodecAndDecodesBack() {
        byte[] ttlv = TTLVObjectMapper.encodeToTTLV(Credential.device(d -> d.setDeviceSerialNumber("SN-1")
                .setMachineIdentifier("host-7")));

        Item item = readWithKmipCodec(ttlv);
        // The kmip codec has its own Tag and CredentialType enums, separate from the kms ones
        // imported above.
        assertEquals(cn.lanriza.api.kmip.enumeration.CredentialType.Device,
                item.get(cn.lanriza.api.kmip.enumeration.Tag.Credential_Type).asEnumeration());
        Item value = item.get(cn.lanriza.api.kmip.enumeration.Tag.Credential_Value);
        assertEquals("SN-1", value.get(cn.lanriza.api.kmip.enumeration.Tag.Device_Serial_Number).asTextString());
        assertEquals("host-7", value.get(cn.lanriza.api.kmip.enumeration.Tag.Machine_Identifier).asTextString());

        // The cast relies on the decoded value type following the Device credential type.
        CredentialValueDevice back = (CredentialValueDevice) TTLVObjectMapper.decode(ttlv, Credential.class)
                .getCredentialValue();
        assertEquals("SN-1", back.getDeviceSerialNumber());
        assertEquals("host-7", back.getMachineIdentifier());
    }
}
