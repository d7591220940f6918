/*
 * Checks that RegistrationIntentService saves a push token in the default SharedPreferences and
 * registers it with the server. It also checks that a second run leaves the server holding only
 * the new token, replacing the first one instead of adding a second.
 */
package com.almevio.love.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.almevio.love.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest extends StandInTest {

    @Test
    public void theTokenIsAddedOnceThenUpdatedFromTheKeptOne() throws Exception {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Robolectric.buildIntentService(RegistrationIntentService.class).handleIntent();
        waitUntil("the token", () -> preferences.contains("token"));
        final String first = preferences.getString("token", null);
        // After one run, the server must hold exactly the token that was saved.
        assertEquals(Collections.singleton(first), server.tokens().keySet());

        Robolectric.buildIntentService(RegistrationIntentService.class).handleIntent();
        // Falls back to the first token while the key is missing, so the wait ends only on a
        // different token.
        waitUntil("the new token", () -> !first.equals(preferences.getString("token", first)));
        assertEquals(Collections.singleton(preferences.getString("token", null)), server.tokens().keySet());
        // The value the server keeps for the token starts with the package name followed by a
        // space.
        assertTrue(server.tokens().values().iterator().next().startsWith("com.almevio.love "));
    }
}
