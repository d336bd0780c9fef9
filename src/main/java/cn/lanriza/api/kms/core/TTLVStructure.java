/*
 * Structure node of a TTLV tree: an ordered list of child nodes whose encoded value is the
 * concatenation of the children's full TTLV encodings, with a text form that indents each nesting
 * level.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * TTLV结构体，支持多层嵌套，最底层的Value为KTLV Value(基本类型)
 */
public class TTLVStructure extends TTLVObject {
    private final List<TTLVObject> value;

    public TTLVStructure(Tag tag) {
        super(tag, TTLVType.Structure, false);
        this.value = new ArrayList<>();
    }

    public TTLVStructure(Tag tag, List<TTLVObject> value) {
        super(tag, TTLVType.Structure, false);
        // The given list is kept, not copied, so add and addAll also change the caller's list.
        this.value = Objects.requireNonNull(value, "Structure value cannot be null");
    }

    public TTLVStructure add(TTLVObject o) {
        value.add(o);
        return this;
    }

    public TTLVStructure addAll(List<TTLVObject> o) {
        value.addAll(o);
        return this;
    }

    @Override
    public List<TTLVObject> value() {
        return value;
    }

    @Override
    public byte[] encodeValue() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Children are written in insertion order; an empty structure encodes to an empty value.
        value.forEach(node -> {
            byte[] encode = node.encodeToTTLV();
            bos.write(encode, 0, encode.length);
        });

        return bos.toByteArray();
    }

    @Override
    public String encodeToText(String blank) {
        // The length shown is the byte size of the encoded value, so the subtree is encoded again
        // at each level; children are indented by BASE_BLANK more than this header.
        return String.format("%s%s(%s/%d): \n%s",
                blank, tag().getName(), type().getName(), encodeValue().length,
                value().stream().map(o -> o.encodeToText(BASE_BLANK + blank)).collect(Collectors.joining("\n"))
        );
    }
}
