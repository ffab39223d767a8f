package app.tordazo.push;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.im.PushTokenManager;

/**
 * A new push token from the messaging service is handed on to the IM's push registration.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private static Object heldToken() throws Exception {
        Field field = PushTokenManager.class.getDeclaredField("pushToken");
        field.setAccessible(true);
        return field.get(PushTokenManager.getInstance());
    }

    @Test
    public void newTokenFromTheServiceReachesThePushRegistration() throws Exception {
        GoogleFCMMsgService service = Robolectric.buildService(GoogleFCMMsgService.class).create().get();
        service.onNewToken("device-token-1");
        assertEquals("device-token-1", heldToken());

        // A later registration (as each IM login makes) keeps the last token.
        FcmTokenManager.registerToken();
        assertEquals("device-token-1", heldToken());
    }
}
