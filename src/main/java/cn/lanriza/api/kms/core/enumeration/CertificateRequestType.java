/*
 * Certificate request formats CRMF, PKCS#10 and PEM with codes 1 to 3, each with its display name
 * and code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum CertificateRequestType implements Enumeration {

    CRMF("CRMF", 0x00000001),
    PKCS_10("PKCS#10", 0x00000002),
    PEM("PEM", 0x00000003),
    ;
    final String name;
    final int value;

    CertificateRequestType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
