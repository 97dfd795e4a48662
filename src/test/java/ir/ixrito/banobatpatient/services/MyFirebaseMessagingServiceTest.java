/*
 * Feeds MyFirebaseMessagingService two RemoteMessages built from raw bundles. Only the one with a
 * notification payload may post a notification. That notification must have id 1, the app's fixed
 * title, and the message body as its text.
 */
package ir.ixrito.banobatpatient.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The gcm.n.e flag and the gcm.n.body key are the bundle form of a notification payload;
     * without them the message carries data only.
     */
    private static RemoteMessage message(boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "server");
        bundle.putString("turn", "42");
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", "Your turn is tomorrow");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationPushIsShownAndDataOnlyPushIsNot() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A data-only message must not post anything.
        service.onMessageReceived(message(false));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(message(true));
        // The notification is looked up by id 1, so the service must post it under that id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("بانوبت", shadowOf(notification).getContentTitle());
        assertEquals("Your turn is tomorrow", shadowOf(notification).getContentText());
    }
}
