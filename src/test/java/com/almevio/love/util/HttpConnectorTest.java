/*
 * Calls HttpConnector.fetchData for two pages on the same host: the listing page must come back as
 * a JSON array naming com.example.wishes, while a page the host lacks must give the string "time
 * out" rather than an error body.
 */
package com.almevio.love.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almevio.love.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest extends StandInTest {

    @Test
    public void givesTheBodyOrTimeOutForAMissingPage() {
        String body = new HttpConnector("http://apps.promo-host.example/adlist.php").fetchData(RuntimeEnvironment.getApplication());
        assertTrue(body, body.startsWith("[") && body.contains("\"pkg\": \"com.example.wishes\""));
        assertEquals("time out", new HttpConnector("http://apps.promo-host.example/none.php").fetchData(RuntimeEnvironment.getApplication()));
    }
}
