/*
 * Checks the TTLV codec. A Register request built with fluent setters is encoded and spot-checked
 * byte by byte, then decoded and re-encoded to the identical bytes, and read back through typed
 * views. Further tests check that unknown tags and truncated input are rejected, that the
 * UniqueIdentifier enumeration keeps its own codes, and that a template name survives a round
 * trip.
 */
package cn.lanriza.api.kmip;

import cn.lanriza.api.kmip.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kmip.enumeration.CryptographicUsageMask;
import cn.lanriza.api.kmip.enumeration.Enumerations;
import cn.lanriza.api.kmip.enumeration.KeyFormatType;
import cn.lanriza.api.kmip.enumeration.ObjectType;
import cn.lanriza.api.kmip.enumeration.Operation;
import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.enumeration.UniqueIdentifier;
import cn.lanriza.api.kmip.enumeration.UsageLimitsUnit;
import cn.lanriza.api.kmip.item.EnumerationItem;
import cn.lanriza.api.kmip.item.Item;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.message.ProtocolVersion;
import cn.lanriza.api.kmip.message.RequestBatchItem;
import cn.lanriza.api.kmip.message.RequestHead;
import cn.lanriza.api.kmip.message.RequestMessage;
import cn.lanriza.api.kmip.message.RequestPayloadRegister;
import cn.lanriza.api.kmip.object.KeyBlock;
import cn.lanriza.api.kmip.object.UsageLimit;
import cn.lanriza.api.kmip.object.attribute.TemplateAttributes;
import cn.lanriza.api.kmip.object.managed.SymmetricKey;
import cn.lanriza.api.kmip.object.material.KeyMaterial;
import cn.lanriza.api.utils.Hex;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KMIPResolverTest {

    @Test
    void requestMessageEncodesToTtlvAndDecodesBack() {
        byte[] key = new byte[16];
        // Sixteen identical bytes form the SM4 key that must come back unchanged from the decoded
        // Symmetric_Key.
        Arrays.fill(key, (byte) 0x5A);
        Instant time = Instant.ofEpochSecond(1700000000L);
        RequestMessage request = new RequestMessage()
                .set(new RequestHead()
                        .set(new ProtocolVersion().setMajor(1).setMinor(4))
                        .set(time)
                        .setBatchCount(1))
                .addBatchItem(new RequestBatchItem()
                        .set(Operation.Register)
                        .set(new RequestPayloadRegister()
                                .set(ObjectType.Symmetric_Key)
                                .set(new TemplateAttributes()
                                        .set(CryptographicUsageMask.Encrypt, CryptographicUsageMask.Decrypt)
                                        .set(new UsageLimit().setTotal(1L << 40).setUnit(UsageLimitsUnit.Byte)))
                                .set(SymmetricKey.create(CryptographicAlgorithm.SM4_GM, key))));

        // encode takes a list of top-level items and writes them in sequence. One message encodes
        // to one item, as the decode below confirms.
        byte[] bytes = KMIPResolver.encode(Collections.singletonList(request));
        String hex = Hex.encode(bytes).toLowerCase();
        // Request_Message, Structure, length of everything after the 8-byte header
        assertTrue(hex.startsWith(String.format("42007801%08x", bytes.length - 8)), hex);
        // Time_Stamp date-time, Batch_Count integer, Operation enumeration, Usage_Limits_Total long
        assertTrue(hex.contains("4200920900000008000000006553f100"), hex);
        // Batch_Count is tag 42000d with type 02 (integer) and length 4. Its value is 1, followed
        // by four zero bytes of padding to an 8-byte boundary.
        assertTrue(hex.contains("42000d02000000040000000100000000"), hex);
        // Operation is tag 42005c with type 05 (enumeration) and value 3 for Register, padded the
        // same way.
        assertTrue(hex.contains("42005c05000000040000000300000000"), hex);
        // Usage_Limits_Total is tag 420097 with type 03 (long) and 8 bytes. The value
        // 0x0000010000000000 equals 1L << 40 and needs no padding.
        assertTrue(hex.contains("42009703000000080000010000000000"), hex);

        List<Item> items = KMIPResolver.decode(bytes);
        assertEquals(1, items.size());
        StructureItem decoded = (StructureItem) items.get(0);
        // The bytes must match exactly after re-encoding, so decode has to keep item order, types,
        // lengths and padding.
        assertArrayEquals(bytes, decoded.encode());

        assertEquals(time, decoded.get(Tag.Request_Header).get(Tag.Time_Stamp).asDateTime());
        Item batch = decoded.get(Tag.Batch_Item);
        assertSame(Operation.Register, batch.get(Tag.Operation).asEnumeration());
        Item payload = batch.get(Tag.Request_Payload);
        StructureItem template = (StructureItem) payload.get(Tag.Template_Attribute);
        List<StructureItem> attributes = template.getAll(Tag.Attribute, StructureItem.class);
        // The usage mask travels as one integer. unmask splits it back into Encrypt then Decrypt,
        // in that order.
        int mask = attributes.get(0).get(Tag.Attribute_Value).asInteger();
        assertEquals(Arrays.asList(CryptographicUsageMask.Encrypt, CryptographicUsageMask.Decrypt),
                Enumerations.unmask(mask, CryptographicUsageMask.class));
        assertEquals(1L << 40, attributes.get(1).get(Tag.Attribute_Value).get(Tag.Usage_Limits_Total).asLongInteger());

        // SymmetricKey.of wraps the decoded structure so the key block can be read through typed
        // getters.
        KeyBlock block = SymmetricKey.of(payload.get(Tag.Symmetric_Key)).getKeyBlock();
        // SymmetricKey.create with an algorithm and raw bytes records the
        // Transparent_Symmetric_Key format.
        assertSame(KeyFormatType.Transparent_Symmetric_Key, block.get(Tag.Key_Format_Type).asEnumeration());
        assertSame(CryptographicAlgorithm.SM4_GM, block.get(Tag.Cryptographic_Algorithm).asEnumeration());
        assertArrayEquals(key, ((KeyMaterial) block.getKeyValue().getKeyMaterial()).getKey());
    }

    @Test
    void unknownTagOrTruncatedBufferFails() {
        // 0x420014 is no KMIP tag
        assertThrows(IllegalArgumentException.class,
                () -> KMIPResolver.decode(Hex.decode("42001402000000040000000100000000")));
        byte[] bytes = new RequestMessage().set(new RequestHead().setBatchCount(1)).encode();
        // Cutting the last 4 bytes leaves the declared length larger than the remaining buffer,
        // which must also raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> KMIPResolver.decode(Arrays.copyOf(bytes, bytes.length - 4)));
    }

    @Test
    void uniqueIdentifierEnumerationKeepsItsOwnCodes() {
        // Register is 0x0000000C and Re-key Key Pair Public Key 0x00000011, after the first group's seven
        assertEquals("42009405000000040000000c00000000",
                Hex.encode(EnumerationItem.create(Tag.Unique_Identifier, UniqueIdentifier.Register).encode()).toLowerCase());
        // byValue looks up the enumeration's own numbering, not its position in declaration order.
        assertSame(UniqueIdentifier.Re_key_Key_Pair_Public_Key, UniqueIdentifier.byValue(0x11));
    }

    @Test
    void templateNameIsFoundAfterDecoding() {
        // A name set before encoding must be found again by TemplateAttributes.of on the decoded
        // item.
        byte[] bytes = new TemplateAttributes().setName("alice").encode();
        TemplateAttributes decoded = TemplateAttributes.of(KMIPResolver.decode(bytes).get(0));
        assertEquals("alice", decoded.getName().get(Tag.Name_Value).asTextString());
    }
}
