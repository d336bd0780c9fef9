package com.oceanbase.ocp.kms.spi.config;

/**
 * Stands in for the OceanBase OCP KMS SPI type of this name, which the OCP host supplies at run time
 * (no registry serves it). Only the members the plug-in {@code cn.lanriza.api.oceanbase.CompKmsSpiClient}
 * and its host call.
 */
public class TlsConfig {
    private boolean enabled;
    private boolean verifyServerCert;
    private String caCertPath;
    private String protocolsVersion;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getVerifyServerCert() {
        return verifyServerCert;
    }

    public void setVerifyServerCert(boolean verifyServerCert) {
        this.verifyServerCert = verifyServerCert;
    }

    public String getCaCertPath() {
        return caCertPath;
    }

    public void setCaCertPath(String caCertPath) {
        this.caCertPath = caCertPath;
    }

    public String getProtocolsVersion() {
        return protocolsVersion;
    }
}
