/*
 * Checks that McuValueParser pulls a signed integer out of MCU+PAS messages for bass, treble and
 * jam mode. An empty message, or one carrying a different setting, must give 0.
 */
package com.galsaza.utils.mcu.mcu_model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McuValueParserTest {

    @Test
    public void readsTheEqAndModeValuesTheSpeakerSends() {
        assertEquals(-3, McuValueParser.parseBass("MCU+PAS+EQSETbass-3&"));
        assertEquals(5, McuValueParser.parseTreble("MCU+PAS+EQSETtreble5&"));
        assertEquals(2, McuValueParser.parseJamMode("MCU+PAS+JAMMode2&"));
    }

    @Test
    public void emptyOrGarbledMessagesGiveZero() {
        assertEquals(0, McuValueParser.parseBass(""));
        // A bass message passed to parseTreble counts as garbled.
        assertEquals(0, McuValueParser.parseTreble("MCU+PAS+EQSETbass4&"));
    }
}
