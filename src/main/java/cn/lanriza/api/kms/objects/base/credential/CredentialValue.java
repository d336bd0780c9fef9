package cn.lanriza.api.kms.objects.base.credential;

/**
 * The Credential Value object has no set structure. It contains the corresponding authentication
 * credential structure (based on the Credential Type enumeration) as defined.
 */
public interface CredentialValue {

}
