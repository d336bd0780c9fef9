package com.oceanbase.ocp.kms.spi.request;

/**
 * Stands in for the OceanBase OCP KMS SPI type of this name, which the OCP host supplies at run time
 * (no registry serves it). Only the members the plug-in {@code cn.lanriza.api.oceanbase.CompKmsSpiClient}
 * and its host call.
 */
public class DescribeKeyRequest {
    private String keyId;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
