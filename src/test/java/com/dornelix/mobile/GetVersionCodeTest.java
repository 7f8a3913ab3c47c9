/*
 * Runs GetVersionCode.main with no arguments while System.out goes into a UTF-8 buffer, restores
 * the stream in finally even if main throws, and expects exactly "1.0.0" followed by one line
 * separator.
 */
package com.dornelix.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GetVersionCodeTest {
    @Test
    public void printsTheVersion() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("1.0.0" + System.lineSeparator(), printed.toString("UTF-8"));
    }
}
