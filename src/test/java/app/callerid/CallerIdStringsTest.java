/*
 * Checks that CallerIdStrings can be used as templates. newFeatureDescription takes one format
 * argument, and callBackAgain and blockSpammersMessage carry a ### marker. missedCallAt keeps its
 * ##1 marker and comes back unchanged from String.format with no arguments, so it holds no format
 * specifier.
 */
package app.callerid;

import org.junit.Test;

import strings.StringBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CallerIdStringsTest {
    @Test
    public void theTextsFormatAndKeepTheirMarkers() {
        StringBundle strings = new CallerIdStrings();

        assertEquals("Pinapayagan ng bagong feature ang Vox para kilalanin ang mga tawag para sa iyo",
                String.format(strings.newFeatureDescription, "Vox"));
        assertEquals("Tawagan muli 0917", strings.callBackAgain.replace("###", "0917"));
        assertTrue(strings.blockSpammersMessage.contains("numerong ito: ### \n\n"));
        assertTrue(strings.missedCallAt.contains("##1"));
        assertEquals(strings.missedCallAt, String.format(strings.missedCallAt));
    }
}
