/*
 * Checks that StringEncoder.encode turns a two-character input into four letters with the given
 * key, and that empty input gives empty output.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rolling-key password scrambling the speaker's logins take. */
public class StringEncoderTest {

    @Test
    public void eachCharBecomesTwoLettersWithARollingKey() {
        assertEquals("EXIU", StringEncoder.encode("ab", '\u1e00'));
        assertEquals("", StringEncoder.encode("", '\u1e00'));
    }
}
