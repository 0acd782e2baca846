/*
 * Tests the screens reached from the link tiles and drawer entries: web link lists, shopping
 * categories, the about and contact texts, and the outgoing intents for invite, YouTube and
 * Facebook. Static helpers read an activity's action-bar title, tap a link row and return the URL
 * of the ACTION_VIEW intent it starts, and read the single text view of a text screen. row and
 * text come from GalleryTest. Opened activities are entered with follow(), and started intents are
 * taken from the activity's Robolectric shadow.
 */
package com.brivero.gujarat;

import static com.brivero.gujarat.GalleryTest.row;
import static com.brivero.gujarat.GalleryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivero.gujarat.Fragments.Menu_Frame;
import com.brivero.gujarat.Utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LinksTest extends AppTest {
    static String title(Activity a) {
        // Expects an AppCompat activity whose action bar has a title; without one this throws
        // NullPointerException.
        return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
    }

    /** Taps row i of the link list and returns the address the app then opens. */
    static String open(Activity links, int i) {
        row(links, R.id.rvLinks, i).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reads the
        // next one.
        Intent view = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /** The text of the screen's one text view, inside its scroll view. */
    static String shown(Activity a) {
        // The helper expects the content view's first child to be a scroll view, with the text as
        // that scroll view's first child.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void drawerWebLinksListTheWebsitesAndOpenOne() throws Exception {
        Activity home = login("9999999991", "1234");
        // Drawer entry 6 opens the web-link list.
        row(home, R.id.rvMenu, 6).performClick();
        Activity links = follow(home);
        assertEquals("અન્ય વેબ લિંક", title(links));
        View first = row(links, R.id.rvLinks, 0);
        // The list holds two links, and the first is the news site.
        assertEquals(2, ((RecyclerView) links.findViewById(R.id.rvLinks)).getAdapter().getItemCount());
        assertEquals("સમાચાર", text(first, R.id.tvHeader));
        assertEquals("https://news.example.org/", text(first, R.id.tvLink));
        assertEquals("https://news.example.org/", open(links, 0));
    }

    @Test
    public void shoppingTileOpensEachCategorysOwnList() throws Exception {
        // The llLink tile opens the shopping screen, with one row per category.
        Activity shop = follow(click(launch(), R.id.llLink));
        assertEquals("ઉપયોગી લિંક", title(shop));
        // Each entry holds a category's name, which is also its list's title, followed by the
        // header and URL of that list's second link (row 1).
        String[][] expected = {{"અન્ય વેબ લિંક", "નોકરી", "https://jobs.example.org/"},
                {"શોપિંગ", "પુસ્તકો", "https://books.example.com/"}};
        for (int i = 0; i < 2; i++) {
            View category = row(shop, R.id.rvShop, i);
            assertEquals(expected[i][0], text(category, R.id.tvCat));
            category.performClick();
            // Each category opens its own link activity, which is checked before the next category
            // is tapped on the same shop screen.
            Activity links = follow(shop);
            assertEquals(expected[i][0], title(links));
            assertEquals(expected[i][1], text(row(links, R.id.rvLinks, 1), R.id.tvHeader));
            assertEquals(expected[i][2], open(links, 1));
        }
    }

    @Test
    public void aLinkListThatFailsToLoadClosesItsLoadingDialog() throws Exception {
        Activity shop = follow(click(launch(), R.id.llLink));
        // The URL is changed only after the shop list has loaded, so only the category's link
        // request fails.
        AppUtils.BaseUrl = server.mainUrl() + "down/";
        row(shop, R.id.rvShop, 0).performClick();
        Activity_weblink links = (Activity_weblink) follow(shop);
        // The loading dialog must close when the request fails, not only when it succeeds.
        waitFor(() -> !links.dialog.isShowing());
    }

    @Test
    public void aboutAndContactTilesShowTheirText() throws Exception {
        Activity home = launch();
        Activity about = follow(click(home, R.id.llMenu1));
        assertEquals("અમારા વિશે", title(about));
        // Only the opening of the about text and an e-mail address inside the contact text are
        // checked.
        assertTrue(shown(about).startsWith("આ એપ્લિકેશન ગુજરાત સમાજના સભ્યોને"));
        Activity contact = follow(click(home, R.id.llContect));
        assertEquals("સંપર્ક કરો", title(contact));
        assertTrue(shown(contact).contains("info@community-portal.example"));
    }

    @Test
    public void drawerInviteYoutubeFacebookAndHome() throws Exception {
        Activity home = login("9999999991", "1234");
        row(home, R.id.rvMenu, 5).performClick();
        // Entry 5 shares through a chooser that wraps an ACTION_SEND intent whose text carries the
        // Play Store link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.brivero.gujarat"));

        // Entries 7 and 8 are checked only by action and host.
        row(home, R.id.rvMenu, 7).performClick();
        Intent youtube = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("www.youtube.com", youtube.getData().getHost());
        row(home, R.id.rvMenu, 8).performClick();
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("www.facebook.com", facebook.getData().getHost());

        // Keeps the current fragment so it can be compared after entry 0 replaces it.
        Fragment before = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_content);
        row(home, R.id.rvMenu, 0).performClick();
        // Idling the main looper lets the replacement run before the fragment is read again.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment after = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertNotSame(before, after);
        // The replaced fragment must have no message 0 left on its handler_page, so nothing it
        // queued can fire after it is gone.
        assertFalse(((Handler) ReflectionHelpers.getField(before, "handler_page")).hasMessages(0));
        assertTrue(after instanceof Menu_Frame);
        // The new Menu_Frame must show the gallery tile.
        assertEquals(View.VISIBLE, after.getView().findViewById(R.id.llGallary).getVisibility());
    }
}
