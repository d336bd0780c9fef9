package cn.lanriza.api.net;

import cn.lanriza.api.net.message.SizedMessage;
import cn.lanriza.api.net.picker.Picker;

import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(20)
class PickerTest {

    @ParameterizedTest
    @EnumSource(Picker.class)
    void picksAmongPeersAndFailsOver(Picker picker) throws Exception {
        try (Peer a = new Peer(request -> "a".getBytes()); Peer b = new Peer(request -> "b".getBytes())) {
            Client client = Client.newBuilder().addresses(a.address(), b.address()).picker(picker).build();
            for (int i = 0; i < 20; i++) {
                client.send(new SizedMessage().content("x".getBytes()));
            }
            if (picker == Picker.FIRST_PICK) {
                assertEquals(20, a.requests.get());
                assertEquals(0, b.requests.get());
            } else if (picker == Picker.RANDOM) {
                assertTrue(a.requests.get() > 0 && b.requests.get() > 0, a.requests + "/" + b.requests);
            } else {
                assertEquals(10, a.requests.get());
                assertEquals(10, b.requests.get());
            }

            a.close();
            for (int i = 0; i < 5; i++) {
                SizedMessage reply = client.send(new SizedMessage().content("x".getBytes()));
                assertEquals("b", new String(reply.content()));
            }
            client.close();
        }
    }
}
