/*
 * Assembles a Credential structure from one of three value builders. Each set overload first adds
 * a Credential_Type enumeration that matches the value's class and then adds the value itself, so
 * within each call the type child comes before the value.
 */
package cn.lanriza.api.kmip.object.credential;

import cn.lanriza.api.kmip.enumeration.CredentialType;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.StructureItem;

public class Credential extends StructureItem {
    public Credential() {
        super(Tag.Credential);
    }

    /**
     * The overload is picked by the static type of the argument, so the Credential_Type written
     * depends on which builder class was used, not on what that builder contains.
     */
    public Credential set(UserPasswordCredential credentialValue) {
        add(EnumerationItem.create(Tag.Credential_Type, CredentialType.Username_and_Password));
        add(credentialValue);
        return this;
    }

    public Credential set(DeviceCredential credentialValue) {
        add(EnumerationItem.create(Tag.Credential_Type, CredentialType.Device));
        add(credentialValue);
        return this;
    }

    public Credential set(AttestationCredential credentialValue) {
        add(EnumerationItem.create(Tag.Credential_Type, CredentialType.Attestation));
        add(credentialValue);
        return this;
    }
}
