/*
 * Pins down JsonParser's lookups on a mail-login-style answer and the ordering
 * HelpUtil.compareAPPversion returns.
 */
package com.zendavel.qdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer readers and the version rule that the mail station's request formats rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
    @Test
    public void readsFieldsOfAMailLoginAnswer() throws Exception {
        JsonParser parser = new JsonParser("{\"status\":1,\"sid\":null,\"model\":{\"modelName\":\"TS-1\"},\"datas\":[{\"a\":1},{\"a\":2}]}");
        assertEquals(1, Integer.parseInt(parser.getTagValue("status")));
        // A JSON null comes back as the text null, while an absent key gives Java null.
        assertEquals("null", parser.getTagValue("sid"));
        assertNull(parser.getTagValue("version"));
        // A nested object comes back as text that a new JsonParser reads in turn.
        assertEquals("TS-1", new JsonParser(parser.getTagValue("model")).getTagValue("modelName"));
        assertEquals(2, parser.getJsonArray("datas").length());
        // Asking for an array under a key holding a number gives null.
        assertNull(parser.getJsonArray("status"));
    }

    @Test
    public void comparesVersionsPartByPartAsNumbers() {
        assertEquals(0, HelpUtil.compareAPPversion("1.3.2", "1.3.2"));
        // The result is 1 when the first version is lower: parts compare as numbers, 3 < 10,
        // although "3" > "10" as text; a missing part counts as 0, so 1.3.2 beats 1.3 and 2.1
        // equals 2.1.0.
        assertEquals(1, HelpUtil.compareAPPversion("1.3.2", "1.10.0"));
        assertEquals(-1, HelpUtil.compareAPPversion("1.3.2", "1.3"));
        assertEquals(0, HelpUtil.compareAPPversion("2.1", "2.1.0"));
        // Only requires 0 or 1, that is, 2.1.0 must not rank above 2.1.0beta.
        assertTrue(HelpUtil.compareAPPversion("2.1.0", "2.1.0beta") >= 0);
    }
}
