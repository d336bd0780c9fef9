/*
 * Holds the device form of a credential value: six optional string fields, each mapped to its own
 * TTLV tag. Any field left unset stays null. Its setters return this, so a caller can chain them
 * inside the consumer passed to Credential.device.
 */
package cn.lanriza.api.kms.objects.base.credential;

import cn.lanriza.api.kms.core.TTLV;
import cn.lanriza.api.kms.core.enumeration.Tag;

/**
 * Device credential.
 */
public final class CredentialValueDevice implements CredentialValue {
    /**
     * Every field below defaults to null; none is checked or required by this class.
     */
    @TTLV(tag = Tag.Device_Serial_Number)
    private String deviceSerialNumber;
    @TTLV(tag = Tag.Password)
    private String password;
    @TTLV(tag = Tag.Device_Identifier)
    private String DeviceIdentifier;
    @TTLV(tag = Tag.Network_Identifier)
    private String NetworkIdentifier;
    @TTLV(tag = Tag.Machine_Identifier)
    private String MachineIdentifier;
    @TTLV(tag = Tag.Media_Identifier)
    private String MediaIdentifier;

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    /**
     * Returns this so that calls can be chained, for example inside the consumer given to
     * Credential.device.
     */
    public CredentialValueDevice setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public CredentialValueDevice setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getDeviceIdentifier() {
        return DeviceIdentifier;
    }

    /**
     * No prefix is needed because the field name differs in case from the parameter.
     */
    public CredentialValueDevice setDeviceIdentifier(String deviceIdentifier) {
        DeviceIdentifier = deviceIdentifier;
        return this;
    }

    public String getNetworkIdentifier() {
        return NetworkIdentifier;
    }

    public CredentialValueDevice setNetworkIdentifier(String networkIdentifier) {
        NetworkIdentifier = networkIdentifier;
        return this;
    }

    public String getMachineIdentifier() {
        return MachineIdentifier;
    }

    public CredentialValueDevice setMachineIdentifier(String machineIdentifier) {
        MachineIdentifier = machineIdentifier;
        return this;
    }

    public String getMediaIdentifier() {
        return MediaIdentifier;
    }

    public CredentialValueDevice setMediaIdentifier(String mediaIdentifier) {
        MediaIdentifier = mediaIdentifier;
        return this;
    }

}
