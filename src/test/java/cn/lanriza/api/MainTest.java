/*
 * Checks Main's command-line output by swapping System.out for an in-memory buffer around each
 * call.
 */
package cn.lanriza.api;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The stream autoflushes, so everything main prints reaches the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(args);
        } finally {
            // System.out is restored in finally, so a main that throws cannot leave later tests
            // writing into the buffer.
            System.setOut(out);
        }
        return buffer.toString().trim();
    }

    @Test
    void versionArgumentsPrintTheBuildAndOthersPrintNothing() {
        String version = run("--version");
        // All three spellings must print the same single build line. The pattern fixes the leading
        // text but lets the bracketed word and the build time vary.
        assertTrue(version.matches("Java API V4\\.0\\.31\\(\\w+\\) was built on \\S+"), version);
        assertEquals(version, run("-v"));
        assertEquals(version, run("version"));
        assertEquals("", run("--help"));
        assertEquals("", run());
    }
}
