/*
 * Text string leaf node holding a non-null String whose encoded value is its UTF-8 bytes, so a
 * non-ASCII character takes more than one byte; e.g. 'é' encodes to two.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * 字符串类型的KTLV结构
 */
public class TTLVTextString extends TTLVObject {
    private final String value;

    public TTLVTextString(Tag tag, boolean sensitive, String value) {
        super(tag, TTLVType.Text_String, sensitive);
        this.value = Objects.requireNonNull(value, "String value cannot be null");
    }

    @Override
    public String value() {
        return value;
    }

    @Override
    public byte[] encodeValue() {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
