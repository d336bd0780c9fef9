/*
 * Certificate types X.509 (code 1) and PGP (code 2), each with its display name and code.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum CertificateType implements Enumeration {

    X_509("X.509", 0x00000001),
    PGP("PGP", 0x00000002),
    ;
    final String name;
    final int value;

    CertificateType(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
