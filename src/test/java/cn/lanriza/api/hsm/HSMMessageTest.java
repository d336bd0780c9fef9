/*
 * Exchanges HSMMessage commands with an HSMStandIn through a real Client. Both are created once
 * before all tests and closed after them, client first.
 */
package cn.lanriza.api.hsm;

import cn.lanriza.api.net.Client;
import cn.lanriza.api.stubs.HSMStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

@Timeout(20)
class HSMMessageTest {

    private static HSMStandIn hsm;
    private static Client client;

    @BeforeAll
    static void start() throws IOException {
        hsm = new HSMStandIn(8, "A0");
        client = Client.newBuilder().addresses(hsm.address()).build();
    }

    @AfterAll
    static void stop() throws IOException {
        client.close();
        hsm.close();
    }

    @Test
    void commandRoundTripReadsTheAnswer() throws IOException {
        byte[] bytes = "key material".getBytes();
        HSMMessage response = client.send(new HSMMessage("A0").put(4, 12).put(2, bytes));

        // checkSuccess runs before any field is read; it raises the device error when the answer
        // reports one.
        response.checkSuccess();
        assertEquals(12, response.getInt(4));
        assertArrayEquals(bytes, response.getBytes(2));
    }

    @Test
    void unknownCommandRaisesTheDeviceErrorCode() throws IOException {
        // send does not throw for an unknown command. The error surfaces only when checkSuccess
        // inspects the answer.
        HSMMessage response = client.send(new HSMMessage("ZZ").put("data"));

        HSMResponseException e = assertThrows(HSMResponseException.class, response::checkSuccess);
        assertEquals(HSMStandIn.UNKNOWN_COMMAND, e.errorCode());
    }

    @Test
    void commandMustBeTwoCharacters() {
        // The command must be exactly two characters. One or three characters are rejected when
        // the message is constructed, before anything is sent.
        assertThrows(IllegalArgumentException.class, () -> new HSMMessage("A"));
        assertThrows(IllegalArgumentException.class, () -> new HSMMessage("A00"));
    }
}
