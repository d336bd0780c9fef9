package cn.lanriza.api.kmip.enumeration;

/**
 * A KMIP enumeration constant: its display name and its wire code.
 */
public interface Enumeration {
    String getName();

    int getValue();
}
