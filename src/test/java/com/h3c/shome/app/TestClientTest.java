/*
 * Runs the command-line TestClient against the gateway's websocket on port 20080. From what the
 * client prints, the test checks that it opened and received the gateway's answer naming its line.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertTrue;

import de.tavendo.autobahn.TestClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The command-line websocket client, a plain Java program, against the gateway's websocket. */
public class TestClientTest {

    @Test
    public void itOpensSendsItsLineAndPrintsTheGatewaysAnswer() throws Exception {
        Lan gateway = Lan.gateway();
        // (?s) lets .* cross line breaks, so the answer may appear on lines after the
        // onTextMessage marker.
        String answer = "(?s).*---------------onTextMessage\\s+\\{.*hello, I am client2\\..*";
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the client's output can be matched; finally puts
        // it back and stops the gateway even when main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            TestClient.main(new String[] {"ws://" + Lan.GATEWAY_IP + ":20080"});
            long end = System.currentTimeMillis() + 20000;
            // Polls every 50 ms until the answer appears or 20000 ms pass; a timeout is left to
            // the asserts below.
            while (!printed.toString("UTF-8").matches(answer)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } finally {
            System.setOut(out);
            gateway.stop();
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("-----------------open"));
        // the gateway answers the line it could not read, naming it
        assertTrue(text, text.matches(answer));
    }
}
