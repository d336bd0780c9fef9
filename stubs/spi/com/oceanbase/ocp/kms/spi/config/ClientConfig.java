package com.oceanbase.ocp.kms.spi.config;

/**
 * Stands in for the OceanBase OCP KMS SPI type of this name, which the OCP host supplies at run time
 * (no registry serves it). Only the members the plug-in {@code cn.lanriza.api.oceanbase.CompKmsSpiClient}
 * and its host call.
 */
public class ClientConfig {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }
}
