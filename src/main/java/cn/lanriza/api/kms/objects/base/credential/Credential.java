/*
 * Defines the credential the KMIP message model sends: a credential type paired with a matching
 * credential value, both tagged for TTLV encoding. The static factories are the usual way to build
 * one, because each sets the type and a value of the matching class together. Decoding is done by
 * ListTTLVObject2Credential, named in the class annotation, which reads the type first and uses it
 * to pick the value class.
 */
package cn.lanriza.api.kms.objects.base.credential;

import cn.lanriza.api.kms.core.TTLV;
import cn.lanriza.api.kms.core.enumeration.AttestationType;
import cn.lanriza.api.kms.core.enumeration.CredentialType;
import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.objects.base.Nonce;
import cn.lanriza.api.utils.Consumer;

/**
 * Credentials contain multiple sets of authentication data structures.
 */
@TTLV(tag = Tag.Credential, convert = ListTTLVObject2Credential.class)
public final class Credential {
    /**
     * Selects how credentialValue is read; ListTTLVObject2Credential fails if this tag is absent
     * when decoding.
     */
    @TTLV(tag = Tag.Credential_Type)
    private CredentialType credentialType;
    /**
     * Holds a value class that should match credentialType; the setters do not check this, so
     * callers using them directly must keep the two consistent.
     */
    @TTLV(tag = Tag.Credential_Value)
    private CredentialValue credentialValue;

    /**
     * Setters return this so the factories below can chain them.
     */
    public Credential setCredentialType(CredentialType credentialType) {
        this.credentialType = credentialType;
        return this;
    }

    public Credential setCredentialValue(CredentialValue credentialValue) {
        this.credentialValue = credentialValue;
        return this;
    }

    public CredentialType getCredentialType() {
        return credentialType;
    }

    public CredentialValue getCredentialValue() {
        return credentialValue;
    }

    /**
     * Constructs a new UsernameAndPassword credential, without password.
     */
    public static Credential usernameAndPassword(String username) {
        // The password is never set here, so it stays null.
        final CredentialValueUsernameAndPassword credential = new CredentialValueUsernameAndPassword()
                .setUsername(username);

        return new Credential()
                .setCredentialType(CredentialType.Username_and_Password)
                .setCredentialValue(credential);
    }

    /**
     * Constructs a new UsernameAndPassword credential.
     */
    public static Credential usernameAndPassword(String username, String password) {
        final CredentialValueUsernameAndPassword credential
                = new CredentialValueUsernameAndPassword().setUsername(username).setPassword(password);

        return new Credential()
                .setCredentialType(CredentialType.Username_and_Password)
                .setCredentialValue(credential);
    }

    /**
     * Constructs a new Device credential.
     */
    public static Credential device(Consumer<CredentialValueDevice> consumer) {
        // The consumer is called once with the new, empty device value before it is wrapped, so
        // every field it sets goes into the returned credential.
        final CredentialValueDevice value = new CredentialValueDevice();
        consumer.apply(value);
        return new Credential()
                .setCredentialType(CredentialType.Device)
                .setCredentialValue(value);
    }

    /**
     * Construct a new Attestation credential.
     *
     * @param nonce           A Nonce object.
     * @param attestationType An enumeration object indicating the type of attestation used when attesting a client.
     */
    public static Credential attestation(Nonce nonce, AttestationType attestationType) {
        // Nonce and attestation type are final in CredentialValueAttestation, so they are passed
        // at construction; measurement and assertion stay null in this overload.
        final CredentialValueAttestation attestation = new CredentialValueAttestation(nonce, attestationType);
        return new Credential()
                .setCredentialType(CredentialType.Attestation)
                .setCredentialValue(attestation);
    }

    /**
     * Construct a new Attestation credential.
     */
    public static Credential attestation(Nonce nonce, AttestationType attestationType, Consumer<CredentialValueAttestation> consumer) {
        final CredentialValueAttestation attestation = new CredentialValueAttestation(nonce, attestationType);
        // The consumer runs after construction, so it can only fill the mutable fields such as
        // measurement and assertion.
        consumer.apply(attestation);
        return new Credential()
                .setCredentialType(CredentialType.Attestation)
                .setCredentialValue(attestation);
    }

}
