package com.oceanbase.ocp.kms.spi.client;

import com.oceanbase.ocp.kms.spi.config.ClientConfig;
import com.oceanbase.ocp.kms.spi.config.HttpConfig;
import com.oceanbase.ocp.kms.spi.request.DecryptDataKeyRequest;
import com.oceanbase.ocp.kms.spi.request.DescribeKeyRequest;
import com.oceanbase.ocp.kms.spi.request.GenerateDataKeyRequest;
import com.oceanbase.ocp.kms.spi.result.DecryptDataKeyResult;
import com.oceanbase.ocp.kms.spi.result.DescribeKeyResult;
import com.oceanbase.ocp.kms.spi.result.GenerateDataKeyResult;

/**
 * Stands in for the OceanBase OCP KMS SPI type of this name, which the OCP host supplies at run time
 * (no registry serves it). Only the members the plug-in {@code cn.lanriza.api.oceanbase.CompKmsSpiClient}
 * and its host call.
 */
public interface KmsSpiClient {
    void init(ClientConfig clientConfig, HttpConfig httpConfig) throws Exception;

    DescribeKeyResult describeKey(DescribeKeyRequest request) throws Exception;

    GenerateDataKeyResult generateDataKey(GenerateDataKeyRequest request) throws Exception;

    DecryptDataKeyResult decryptDataKey(DecryptDataKeyRequest request) throws Exception;
}
