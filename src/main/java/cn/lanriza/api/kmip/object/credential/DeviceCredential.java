/*
 * Builds the Credential_Value structure for a device credential. Each setter appends one
 * text-string child under its own tag and returns this, so calls can be chained. The finished
 * value goes to Credential.set, which adds the Device credential type ahead of it.
 */
package cn.lanriza.api.kmip.object.credential;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class DeviceCredential extends StructureItem {
    public DeviceCredential() {
        super(Tag.Credential_Value);
    }

    /**
     * 序列号
     */
    public DeviceCredential setDeviceSerialNumber(String deviceSerialNumber) {
        add(TextStringItem.create(Tag.Device_Serial_Number, deviceSerialNumber));
        return this;
    }

    /**
     * Uses the same Password tag as UserPasswordCredential. The two value kinds are told apart
     * only by the Credential_Type that Credential adds next to them.
     */
    public DeviceCredential setPassword(String password) {
        add(TextStringItem.create(Tag.Password, password));
        return this;
    }

    /**
     * 设备识别码
     */
    public DeviceCredential setDeviceIdentifier(String deviceIdentifier) {
        add(TextStringItem.create(Tag.Device_Identifier, deviceIdentifier));
        return this;
    }

    public DeviceCredential setNetworkIdentifier(String networkIdentifier) {
        add(TextStringItem.create(Tag.Network_Identifier, networkIdentifier));
        return this;
    }

    /**
     * 主机识别码
     */
    public DeviceCredential setMachineIdentifier(String machineIdentifier) {
        add(TextStringItem.create(Tag.Machine_Identifier, machineIdentifier));
        return this;
    }

    /**
     * 介质识别码
     */
    public DeviceCredential setMediaIdentifier(String mediaIdentifier) {
        add(TextStringItem.create(Tag.Media_Identifier, mediaIdentifier));
        return this;
    }
}
