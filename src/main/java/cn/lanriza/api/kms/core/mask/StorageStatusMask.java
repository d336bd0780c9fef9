package cn.lanriza.api.kms.core.mask;

import cn.lanriza.api.kms.core.Enumeration;

/**
 * One distinct bit per constant, so several flags OR into one mask.
 */
public enum StorageStatusMask implements Enumeration {

    On_line_storage("On-line storage", 0x00000001),
    Archival_storage("Archival storage", 0x00000002),
    Destroyed_storage("Destroyed storage", 0x00000004),
    ;
    final String name;
    final int value;

    StorageStatusMask(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
