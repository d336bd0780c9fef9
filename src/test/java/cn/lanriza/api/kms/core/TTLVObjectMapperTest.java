/*
 * Checks TTLVObjectMapper's annotation-driven mapping. Sample holds one field of each kind the
 * mapper supports; it is encoded to bytes, checked for chosen items in hex, and decoded back field
 * by field. Other tests show that the serializer skips an unannotated field, that required fields
 * are enforced when encoding and when decoding, and that sensitive values are masked in text
 * output.
 */
package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.CryptographicAlgorithm;
import cn.lanriza.api.kms.core.enumeration.TTLVType;
import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.core.enumeration.UniqueIdentifier;
import cn.lanriza.api.kms.objects.base.Nonce;
import cn.lanriza.api.utils.Hex;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TTLVObjectMapperTest {

    @TTLV(tag = Tag.Key_Block)
    static class Sample {
        /**
         * Because this field is required, encoding with a null id throws (see
         * refusesMissingRequiredField).
         */
        @TTLV(tag = Tag.Unique_Identifier, required = true)
        String id = "key-1";
        @TTLV(tag = Tag.Cryptographic_Length)
        Integer length = 256;
        @TTLV(tag = Tag.Sensitive)
        Boolean flag = true;
        /**
         * Marked sensitive, so encodeToText hides its bytes.
         */
        @TTLV(tag = Tag.Key_Material, sensitive = true)
        byte[] key = Hex.decode("CAFEBABE");
        @TTLV(tag = Tag.Cryptographic_Algorithm)
        CryptographicAlgorithm algorithm = CryptographicAlgorithm.AES;
        // Encrypt | Decrypt
        @TTLV(tag = Tag.Cryptographic_Usage_Mask, type = TTLVType.Enumeration)
        Integer usageMask = 0x0C;
        @TTLV(tag = Tag.Activation_Date)
        Instant activation = Instant.ofEpochSecond(1700000000L);
        /**
         * A nested object, encoded as a structure with its own id and value items.
         */
        @TTLV(tag = Tag.Nonce)
        Nonce nonce = new Nonce(new byte[]{1}, new byte[]{2, 3});
    }

    @Test
    void roundTripsEveryFieldKind() {
        byte[] ttlv = TTLVObjectMapper.encodeToTTLV(new Sample());
        // The hex string is passed as each assertion's message, so a failure shows the full
        // encoding.
        String hex = Hex.encode(ttlv);
        // Boolean: type 0x06, 8 bytes; mask: both flags in one 4-byte Integer (type 0x02)
        assertTrue(hex.contains("42012006000000080000000000000001"), hex);
        assertTrue(hex.contains("42002C02000000040000000C00000000"), hex);
        // The Date-Time item (type 0x09) holds 1700000000 seconds as 8 big-endian bytes,
        // 0x000000006553F100.
        assertTrue(hex.contains("420001090000000800000000" + "6553F100"), hex);

        Sample back = TTLVObjectMapper.decode(ttlv, Sample.class);
        assertEquals("key-1", back.id);
        assertEquals(256, back.length);
        assertEquals(true, back.flag);
        assertArrayEquals(Hex.decode("CAFEBABE"), back.key);
        assertEquals(CryptographicAlgorithm.AES, back.algorithm);
        assertEquals(0x0C, back.usageMask);
        assertEquals(Instant.ofEpochSecond(1700000000L), back.activation);
        assertArrayEquals(new byte[]{1}, back.nonce.getNonceId());
        assertArrayEquals(new byte[]{2, 3}, back.nonce.getNonceValue());

        // an enumeration's code is its own: Register is 0x0C and reads back as Register
        byte[] register = TTLVObjectMapper.encodeToTTLV(new TTLVEnumeration(Tag.Unique_Identifier, false, UniqueIdentifier.Register));
        // Type 0x05 marks an Enumeration, and 0x0C is padded to 8 bytes like any 4-byte value.
        assertEquals("42009405000000040000000C00000000", Hex.encode(register));
        assertEquals(UniqueIdentifier.Register, TTLVObjectMapper.decodeTTLV(register).value());
    }

    @TTLV(tag = Tag.Key_Block)
    static class Holder {
        @TTLV(tag = Tag.Cryptographic_Length)
        Integer length = 128;
        List<? extends Nonce> nonces = Collections.singletonList(new Nonce(new byte[]{1}, new byte[]{2}));
    }

    @Test
    void serializerPassesOverUnannotatedWildcardCollection() {
        // The serialized structure has one child, the Cryptographic_Length item.
        assertEquals(1, TTLVSerializer.serialize(new Holder()).value().size());
    }

    @Test
    void refusesMissingRequiredField() {
        Sample sample = new Sample();
        sample.id = null;
        assertThrows(TTLVSerializationException.class, () -> TTLVObjectMapper.encode(sample));
        // A Nonce structure with no children cannot be decoded, and the error is a
        // TTLVDecodeException rather than a null result.
        assertThrows(TTLVDecodeException.class,
                () -> TTLVObjectMapper.decode(new TTLVStructure(Tag.Nonce), Nonce.class));
    }

    @Test
    void masksSensitiveFieldInText() {
        String text = TTLVObjectMapper.encodeToText(new Sample());
        // Text lines take the form name(type/length): the 4-byte length of CAFEBABE still shows,
        // but the value is replaced.
        assertTrue(text.contains("Key Material(Byte String/4): 0x***(sensitive data)***"), text);
        assertFalse(text.contains("CAFEBABE"), text);
    }
}
