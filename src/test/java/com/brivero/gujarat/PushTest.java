/*
 * Tests the app's Firebase push handling under Robolectric. Each test builds the messaging
 * service, hands it a message with a title, body and cat_id, and reads the notification posted
 * under id 0 from the shadow notification manager. The Intent saved inside that notification's
 * content PendingIntent shows which screen a tap would open. Tests log in through AppTest first,
 * because nothing is posted to a logged-out user.
 */
package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brivero.gujarat.Avsan.AllAvsan;
import com.brivero.gujarat.Utils.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {
    /**
     * The shadow records each notification the app posts, so tests can count and read them without
     * a device.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Hands a message to the push service as Android would; returns what it posted, or null. */
    static Notification push(String catId) {
        // create() runs the service's onCreate, which attaches it to the application before a
        // message arrives.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "નવી પોસ્ટ")
                .addData("body", "વાંચવા માટે ખોલો").addData("cat_id", catId).build());
        // Null when nothing was posted under id 0, as when the user is logged out or the home
        // switch is off.
        return notifications().getNotification(0);
    }

    static Intent tap(Notification n) {
        // The tap is not sent; the shadow only exposes the Intent the PendingIntent wraps, so the
        // target screen can be checked directly.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushPostsANotificationWhoseTapOpensThePostCategory() throws Exception {
        login("9999999991", "1234");
        Notification n = push("4");
        assertEquals("નવી પોસ્ટ", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("વાંચવા માટે ખોલો", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Starting AllPost from the tap's own intent means its title and cid come only from what
        // the notification carried.
        Activity screen = Robolectric.buildActivity(AllPost.class, tap(n)).setup().get();
        assertEquals("સમાચાર", LinksTest.title(screen));
        assertEquals("4", screen.getIntent().getStringExtra("cid"));
    }

    @Test
    public void catIdPicksTheScreen() throws Exception {
        Activity home = login("9999999991", "1234");
        // cat_id 0 opens AllAvsan. Ids 1 to 6 open AllPost with cid set to the id and the title
        // taken from titles[c-1]; for example, c=4 gives the fourth title, which matches the first
        // test. 99 opens a store view, and an empty or null id falls back to HomeActivity.
        assertEquals(AllAvsan.class.getName(), tap(push("0")).getComponent().getClassName());
        String[] titles = {"બિઝનેસ", "જોબ/નોકરી", "અભિનંદન", "સમાચાર",
                home.getString(R.string.text_edu), home.getString(R.string.text_hospital)};
        for (int c = 1; c <= 6; c++) {
            Intent post = tap(push(String.valueOf(c)));
            assertEquals(AllPost.class.getName(), post.getComponent().getClassName());
            assertEquals(String.valueOf(c), post.getStringExtra("cid"));
            assertEquals(titles[c - 1], post.getStringExtra("title"));
        }
        Intent store = tap(push("99"));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brivero.gujarat", store.getDataString()); // no store app here
        assertEquals(HomeActivity.class.getName(), tap(push("")).getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), tap(push(null)).getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedLoggedOutOrWithTheHomeSwitchOff() throws Exception {
        // Before login: the first push must post nothing.
        push("4");
        assertEquals(0, notifications().size());
        Activity home = login("9999999991", "1234");
        // The first click turns the home switch off, so the second push is dropped. The second
        // click turns it back on, so only the third push shows, leaving a count of 1.
        click(home, R.id.sw_notification);
        push("4");
        assertEquals(0, notifications().size());
        click(home, R.id.sw_notification);
        push("4");
        assertEquals(1, notifications().size());
    }
}
