/*
 * Checks that the internal logger writes to the file named through LoggerProperties. Messages
 * below the set level are dropped, {} placeholders are filled in order, a trailing exception adds
 * its stack trace, and a new LoggerWriter appends to an existing file instead of replacing it.
 * Both tests point the settings at a JUnit temporary directory and turn file output off in
 * finally, so later code does not go on writing into a directory that is removed after the test.
 */
package cn.lanriza.api.logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InternalLoggerTest {

    @Test
    void writesFormattedLinesAtOrAboveTheLevelToTheFile(@TempDir Path dir) throws Exception {
        LoggerProperties properties = LoggerProperties.of();
        // The writer opens its file on the first write, so the path is set before the file is enabled.
        properties.filepath(dir.toString()).filename("test.log").fileEnabled(true).level(LoggerLevel.INFO);
        try {
            Logger log = LoggerFactory.getLogger(InternalLoggerTest.class);
            // DEBUG is below INFO, so this line must not reach the file.
            log.debug("hidden {}", 1);
            log.info("user {} has {} keys", "alice", 3);
            // The exception comes after the last filled placeholder, so it is printed as a trace
            // whose frames start with a tab and "at ".
            log.error("failed on {}", "k1", new IllegalStateException("boom"));
            assertFalse(log.isDebugEnabled());
            String text = new String(Files.readAllBytes(dir.resolve("test.log")), StandardCharsets.UTF_8);
            assertTrue(text.contains("user alice has 3 keys"), text);
            assertTrue(text.contains("failed on k1"), text);
            assertTrue(text.contains("java.lang.IllegalStateException: boom"), text);
            assertTrue(text.contains("\tat "), text);
            assertFalse(text.contains("hidden"), text);
        } finally {
            properties.fileEnabled(false);
        }
    }

    @Test
    void aNewWriterAppendsToALogFileUnderTheLimit(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("append.log"), "earlier run\n".getBytes(StandardCharsets.UTF_8));
        LoggerProperties properties = LoggerProperties.of();
        properties.filepath(dir.toString()).filename("append.log").fileEnabled(true);
        try {
            // The writer is used directly; the file's earlier line must survive, with this run's
            // text after it.
            LoggerWriter.of().write("this run\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("earlier run\nthis run\n", new String(Files.readAllBytes(dir.resolve("append.log")), StandardCharsets.UTF_8));
        } finally {
            properties.fileEnabled(false);
        }
    }
}
