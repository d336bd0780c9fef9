/*
 * Asynchronous indicator values Mandatory, Optional and Prohibited with codes 1 to 3. Each holds
 * its display name and code in package-private fields.
 */
package cn.lanriza.api.kms.core.enumeration;

import cn.lanriza.api.kms.core.Enumeration;

public enum AsynchronousIndicator implements Enumeration {

    Mandatory("Mandatory", 0x00000001),
    Optional("Optional", 0x00000002),
    Prohibited("Prohibited", 0x00000003),
    ;
    final String name;
    final int value;

    AsynchronousIndicator(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
