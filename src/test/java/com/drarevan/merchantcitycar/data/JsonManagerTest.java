/*
 * Checks how JsonManager turns a reply string into Java values. toMap turns a JSON object into
 * nested maps and lists and leaves out boolean values, both object members and array elements. For
 * text that is not a JSON object it gives null, and parseToJsonArray gives null for a JSON null.
 */
package com.drarevan.merchantcitycar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a backend reply becomes the maps and lists every screen reads. */
@RunWith(RobolectricTestRunner.class)
public class JsonManagerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void replyBecomesMapsAndListsAndDropsBooleans() {
        Map<String, Object> reply = JsonManager.getInstance().toMap(
                "{\"errCode\":0,\"errMsg\":null,\"flag\":true,"
                        + "\"data\":[{\"kind\":\"0\",\"n\":12},[1,false,\"x\"]]}");
        // The expected text "0" means the numeric errCode comes back in a form whose
        // String.valueOf is "0" and not, for instance, "0.0", so callers comparing the text keep
        // working.
        assertEquals("0", String.valueOf(reply.get("errCode")));   // the callers' success test
        assertNull(reply.get("errMsg"));
        assertFalse(reply.containsKey("flag"));
        List<Object> data = (List<Object>) reply.get("data");
        Map<String, Object> first = (Map<String, Object>) data.get(0);
        assertEquals("0", first.get("kind"));
        assertEquals(12, ((Number) first.get("n")).intValue());
        // The array held three elements, 1, false and "x"; dropping the boolean leaves two.
        assertEquals(2, ((List<Object>) data.get(1)).size());      // the boolean is skipped
    }

    @Test
    public void nonObjectReplyGivesNull() {
        assertNull(JsonManager.getInstance().toMap("<html>"));
        assertNull(JsonManager.getInstance().parseToJsonArray("null")); // a reply's missing data array
    }
}
