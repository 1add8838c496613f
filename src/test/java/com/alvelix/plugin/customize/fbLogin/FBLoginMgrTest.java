/*
 * Checks that a login result delivered through onActivityResult reaches the game as an event and
 * sets the logged-in state. FBLoginMgr is a singleton shared by every test, so setUp replaces the
 * event listener, clears the current token and calls onCreate again. The stub CallbackManager
 * plays the login: it takes the token's expiry from the expires_at extra.
 */
package com.alvelix.plugin.customize.fbLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alvelix.plugin.system.EventSystem;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FBLoginMgrTest {
    private final List<String> events = new ArrayList<>();
    private final FBLoginMgr fb = FBLoginMgr.getInstance();

    @Before
    public void setUp() {
        EventSystem.getInstance().setListener((eventId, msg) -> events.add(eventId + " " + msg));
        AccessToken.setCurrentAccessToken(null);
        fb.onCreate();
    }

    /**
     * expiresIn is in milliseconds from now; a negative value makes a token that has already
     * expired.
     */
    private void login(int resultCode, long expiresIn) {
        fb.onActivityResult(64206, resultCode, new Intent().putExtra("expires_at", System.currentTimeMillis() + expiresIn));
    }

    @Test
    public void aSuccessfulLoginReachesTheGameAndLogsIn() {
        login(Activity.RESULT_OK, 3600_000);
        assertEquals(List.of("4352 {\"result\":\"true\"}"), events);
        assertTrue(fb.isLoggedIn());
    }

    @Test
    public void aCancelledOrFailedLoginReachesTheGameAsFalse() {
        login(Activity.RESULT_CANCELED, 3600_000);
        // RESULT_FIRST_USER is neither OK nor cancelled, so the stub reports an error. Cancelling
        // and failing give the same false event.
        login(Activity.RESULT_FIRST_USER, 3600_000);
        assertEquals(List.of("4352 {\"result\":\"false\"}", "4352 {\"result\":\"false\"}"), events);
        assertFalse(fb.isLoggedIn());
    }

    @Test
    public void anExpiredTokenIsNotLoggedIn() {
        // The result is OK, so the stub still makes the token current, but isExpired is already
        // true.
        login(Activity.RESULT_OK, -1000);
        assertFalse(fb.isLoggedIn());
    }
}
