package cn.lanriza.api.net;

import cn.lanriza.api.net.message.SizedMessage;
import cn.lanriza.api.net.picker.Picker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

    @Test
    void leastActiveFallsBackToAnEnabledPoolOutsideTheFirstDataCenter() throws Exception {
        try (Peer a = new Peer(request -> "a".getBytes())) {
            String closed;
            try (ServerSocket free = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
                closed = "127.0.0.1:" + free.getLocalPort();
            }
            Client client = Client.newBuilder().picker(Picker.LEAST_ACTIVE).dataCenters(
                    new DataCenter("dc1", 0).addPool(ConnectionPool.of(a.address(), ConnectionProperties.of())),
                    new DataCenter("dc2", 1).addPool(ConnectionPool.of(closed, ConnectionProperties.of()))).build();
            Set<String> enabled = Collections.singleton(closed);
            // The failed send leaves the only enabled pool unusable for now; it is still the one to pick.
            assertThrows(IOException.class, () -> client.send(new SizedMessage().content("x".getBytes()).enabledPools(enabled)));
            assertEquals(closed, client.pick(enabled).address());
            client.close();
        }
    }
}
