/*
 * Converts a decoded TTLV child list back into a Credential in two passes. The first pass finds
 * the type enumeration, and the second decodes the value structure into the class matching that
 * type. The type must therefore be set before the value is read.
 */
package cn.lanriza.api.kms.objects.base.credential;

import cn.lanriza.api.kms.core.TTLVEnumeration;
import cn.lanriza.api.kms.core.TTLVObject;
import cn.lanriza.api.kms.core.TTLVObjectMapper;
import cn.lanriza.api.kms.core.convert.Converter;
import cn.lanriza.api.kms.core.enumeration.CredentialType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.util.List;

/**
 * Convert from {@code List&lt;TTLVObject&gt;} to {@code Credential}.
 */
public class ListTTLVObject2Credential implements Converter<List<TTLVObject>, Credential> {

    /**
     * Precondition: the list holds a Credential_Type entry that is a TTLVEnumeration wrapping a
     * CredentialType, otherwise this throws IllegalStateException or ClassCastException. If the
     * list has duplicate tags, findAny may pick either entry.
     */
    @Override
    public Credential convert(List<TTLVObject> ttlvObjects) {
        final Credential credential = new Credential();

        /// assign `Credential Type`
        credential.setCredentialType(ttlvObjects.stream()
                .filter(o -> o.tag() == Tag.Credential_Type)
                .findAny()
                .map(o -> (TTLVEnumeration) o)
                .map(TTLVEnumeration::value)
                .map(o -> (CredentialType) o)
                .orElseThrow(() -> new IllegalStateException("No valid Credential_Type value found")));

        /// assign `Credential Value`
        ttlvObjects.stream()
                .filter(o -> o.tag() == Tag.Credential_Value)
                .findAny()
                .ifPresent(object -> {
                    // Dispatches on the type already set above. For a type other than these three,
                    // or when no Credential_Value entry exists, the value stays null.
                    if (credential.getCredentialType() == CredentialType.Username_and_Password) {
                        credential.setCredentialValue(TTLVObjectMapper.decode(object,
                                CredentialValueUsernameAndPassword.class));

                    } else if (credential.getCredentialType() == CredentialType.Device) {
                        credential.setCredentialValue(TTLVObjectMapper.decode(object,
                                CredentialValueDevice.class));

                    } else if (credential.getCredentialType() == CredentialType.Attestation) {
                        credential.setCredentialValue(TTLVObjectMapper.decode(object,
                                CredentialValueAttestation.class));
                    }
                });

        // The result can therefore carry a type with a null value.
        return credential;
    }
}
