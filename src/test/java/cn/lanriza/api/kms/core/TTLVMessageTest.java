package cn.lanriza.api.kms.core;

import cn.lanriza.api.kms.core.enumeration.Tag;
import cn.lanriza.api.kms.objects.base.credential.Credential;
import cn.lanriza.api.kms.objects.base.credential.CredentialValueUsernameAndPassword;
import cn.lanriza.api.net.Client;
import cn.lanriza.api.net.ConnectionProperties;
import cn.lanriza.api.stubs.TTLVEchoPeer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TTLVMessageTest {

    @Test
    @Timeout(20)
    void carriesObjectThroughClientAndReadsReply() throws Exception {
        try (TTLVEchoPeer peer = TTLVEchoPeer.start()) {
            Client client = Client.newBuilder()
                    .addresses("127.0.0.1:" + peer.port())
                    .properties(new ConnectionProperties().connectTimeout(2, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS))
                    .build();
            try {
                TTLVStructure request = new TTLVStructure(Tag.Request_Message)
                        .add(TTLVObjectMapper.encode(Credential.usernameAndPassword("alice", "secret")))
                        .add(TTLVObjectMapper.encode(new TTLVObjectMapperTest.Sample()));
                TTLVMessage reply = client.send(new TTLVMessage(request));

                TTLVStructure response = (TTLVStructure) reply.getObject();
                assertEquals(Tag.Response_Message, response.tag());
                Credential credential = TTLVObjectMapper.decode(response.value().get(0), Credential.class);
                assertEquals("alice", ((CredentialValueUsernameAndPassword) credential.getCredentialValue()).getUsername());
                TTLVObjectMapperTest.Sample sample = TTLVObjectMapper.decode(response.value().get(1),
                        TTLVObjectMapperTest.Sample.class);
                assertEquals(0x0C, sample.usageMask);
            } finally {
                client.close();
            }
        }
    }
}
