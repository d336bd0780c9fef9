package com.oceanbase.ocp.kms.spi.result;

import com.oceanbase.ocp.kms.spi.common.KeyMetaInfo;

/**
 * Stands in for the OceanBase OCP KMS SPI type of this name, which the OCP host supplies at run time
 * (no registry serves it). Only the members the plug-in {@code cn.lanriza.api.oceanbase.CompKmsSpiClient}
 * and its host call.
 */
public class DescribeKeyResult {
    private KeyMetaInfo keyMetaInfo;

    public KeyMetaInfo getKeyMetaInfo() {
        return keyMetaInfo;
    }

    public void setKeyMetaInfo(KeyMetaInfo keyMetaInfo) {
        this.keyMetaInfo = keyMetaInfo;
    }
}
