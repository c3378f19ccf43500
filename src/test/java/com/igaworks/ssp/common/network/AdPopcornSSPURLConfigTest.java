/*
 * Reads every public String field of AdPopcornSSPURLConfig by reflection and switches dev mode on.
 * Each endpoint must move to a host containing "-dev" with the same path and query. Two fields are
 * exceptions: UID_TOKEN stays equal, and SEND_CS_MESSAGE keeps its host and gets the path "/dev".
 * Switching dev mode off must restore the exact initial map.
 */
package com.igaworks.ssp.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain JUnit test: outside Robolectric's sandbox the class is loaded here with its own
 * initializers, untouched by the tests that point it at the stand-in server.
 */
public class AdPopcornSSPURLConfigTest {

    /**
     * field.get(null) reads static fields only; an instance String field here would make it throw.
     */
    private static Map<String, String> endpoints() throws Exception {
        Map<String, String> values = new HashMap<>();
        for (Field field : AdPopcornSSPURLConfig.class.getFields()) {
            if (field.getType() == String.class) {
                values.put(field.getName(), (String) field.get(null));
            }
        }
        return values;
    }

    @Test
    public void devModeMovesEveryEndpointToTheDevHostAndBackToTheInitialValues() throws Exception {
        Map<String, String> initial = endpoints();

        AdPopcornSSPURLConfig.setURLConfigType(true);
        for (Map.Entry<String, String> dev : endpoints().entrySet()) {
            // "%s" slots are filled with "x" because a bare "%s" is not valid percent-encoding and
            // would make URI parsing fail.
            URI live = new URI(initial.get(dev.getKey()).replace("%s", "x"));
            URI moved = new URI(dev.getValue().replace("%s", "x"));
            if (dev.getKey().equals("UID_TOKEN")) {
                assertEquals(live, moved);
            } else if (dev.getKey().equals("SEND_CS_MESSAGE")) {
                assertEquals(live.getHost(), moved.getHost());
                assertEquals("/dev", moved.getPath());
            } else {
                assertTrue(dev.getKey() + " " + moved, moved.getHost().contains("-dev"));
                // Path and query are compared together as raw text, so any change in either one
                // fails, and the field name is given as the message.
                assertEquals(dev.getKey(), live.getRawPath() + live.getRawQuery(), moved.getRawPath() + moved.getRawQuery());
            }
        }

        AdPopcornSSPURLConfig.setURLConfigType(false);
        // Whole-map equality proves that every field went back, not only the ones checked above.
        assertEquals(initial, endpoints());
    }
}
