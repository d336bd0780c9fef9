package cn.lanriza.api.kms.objects.base.credential;

import cn.lanriza.api.kms.core.TTLV;
import cn.lanriza.api.kms.core.enumeration.AttestationType;
import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.objects.base.Nonce;

/**
 * Attestation credential.
 */
public final class CredentialValueAttestation implements CredentialValue {
    private final Nonce nonce;
    @TTLV(tag = Tag.Attestation_Type)
    private final AttestationType attestationType;
    @TTLV(tag = Tag.Attestation_Measurement)
    private byte[] attestationMeasurement;
    @TTLV(tag = Tag.Attestation_Assertion)
    private byte[] attestationAssertion;

    /**
     * Construct a Attestation Struct.
     *
     * @param nonce           A Nonce structure that can be used to provide a
     *                        nonce to an attestation capable server
     * @param attestationType An enumeration object indicating the type of attestation used when attesting
     *                        to a client
     */
    public CredentialValueAttestation(Nonce nonce, AttestationType attestationType) {
        // Nonce and attestation type are final and set only here; the byte fields stay null until
        // their setters run.
        this.nonce = nonce;
        this.attestationType = attestationType;
    }

    public Nonce getNonce() {
        return nonce;
    }

    public AttestationType getAttestationType() {
        return attestationType;
    }

    public byte[] getAttestationMeasurement() {
        return attestationMeasurement;
    }

    /**
     * The array is kept as given, not copied, so later changes by the caller show through.
     */
    public CredentialValueAttestation setAttestationMeasurement(byte[] attestationMeasurement) {
        this.attestationMeasurement = attestationMeasurement;
        return this;
    }

    public byte[] getAttestationAssertion() {
        return attestationAssertion;
    }

    public CredentialValueAttestation setAttestationAssertion(byte[] attestationAssertion) {
        this.attestationAssertion = attestationAssertion;
        return this;
    }
}
