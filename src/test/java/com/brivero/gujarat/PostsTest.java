/*
 * Tests the post lists opened from the category tiles and from the My Post drawer entry, along
 * with full posts, likes, deleting and adding. Each test first writes posts or profiles to the
 * server through addPost and post, then opens the screen. It reads AllPost's fields and rows
 * directly: rvPost, postlst, page, isLoading, city and taluka. Screens are used only after their
 * data has arrived, through home and ready (the ad list), member (a logged-in member with a
 * profile) and open (the list or its empty view). row binds any position into a detached view,
 * while shown waits for a row the list has laid out; clicks meant for the list itself use shown.
 */
package com.brivero.gujarat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivero.gujarat.Modes.PostModel;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // a few post rows fit whole on the screen
public class PostsTest extends AppTest {
    /**
     * District names used as post locations and filter choices; RJK posts are there to drop out of
     * an AMD filter.
     */
    static final String AMD = "અમદાવાદ", RJK = "રાજકોટ";

    @Test
    public void eachTileOpensItsCategoryNewestFirstWithAdsAndLoadsTheNextPageOnScroll() throws Exception {
        // Eleven posts in category 1 are one more than the ten the first page is expected to hold.
        for (int i = 1; i <= 11; i++) addPost("1", "1", "p" + i, AMD, "સાણંદ");
        Activity home = home();
        int[] tiles = {R.id.llBusness, R.id.llNokri, R.id.llAbhinandan, R.id.llNews, R.id.llEdu, R.id.llhos};
        String[] titles = {"બિઝનેસ", "જોબ/નોકરી", "અભિનંદન", "સમાચાર", home.getString(R.string.text_edu), home.getString(R.string.text_hospital)};
        // Tiles are opened from last to first, and the category id is t + 1. Only category 1 has
        // posts, so the other five must show tvEmpty.
        for (int t = 5; t >= 0; t--) {
            AllPost a = open(home, tiles[t]);
            assertEquals(String.valueOf(t + 1), a.getIntent().getStringExtra("cid"));
            assertEquals(titles[t], a.getSupportActionBar().getTitle());
            assertEquals(t == 0 ? View.GONE : View.VISIBLE, a.tvEmpty.getVisibility());
            if (t > 0) continue;
            // Newest first: ten posts, p11 down to p2, with one ad row placed before the last of
            // them, eleven rows in all.
            assertEquals(asList("p11", "p10", "p9", "p8", "p7", "p6", "p5", "p4", "p3", "ad", "p2"), titles(a));
            assertEquals(View.VISIBLE, row(a.rvPost, 9).findViewById(R.id.ivAdview).getVisibility());
            scroll(a);
            // The second page adds p1, giving 12 entries in postlst with the ad included.
            waitFor(() -> a.postlst.size() == 12);
            assertEquals("p1", titles(a).get(11));
            // Filtering by the posts' own district keeps p1 in the list.
            filter(a, AMD);
            assertTrue(titles(a).contains("p1"));
        }
    }

    @Test
    public void aPageThatFailsClosesItsSpinnersAndComesOnTheNextScroll() throws Exception {
        for (int i = 1; i <= 11; i++) addPost("1", "1", "p" + i, AMD, "સાણંદ");
        Activity home = home();
        // Set before the tile is tapped, so the first page request fails.
        AppUtils.BaseUrl = server.mainUrl() + "down/";
        AllPost first = (AllPost) follow(click(home, R.id.llBusness));
        // A failed first page must still close the loading dialog.
        waitFor(() -> !first.dialog.isShowing());
        AppUtils.BaseUrl = server.mainUrl() + "api/asg/";
        AllPost a = open(home, R.id.llBusness);
        // Now only the next-page request fails, after the first page has loaded.
        AppUtils.BaseUrl = server.mainUrl() + "down/";
        scroll(a);
        // The bottom spinner must hide and isLoading must go false again, otherwise a later scroll
        // could not ask again.
        waitFor(() -> a.BottomProgress.getVisibility() == View.GONE && !a.isLoading);
        AppUtils.BaseUrl = server.mainUrl() + "api/asg/";
        scroll(a);
        // With the URL put back, the same page arrives: 11 posts plus the ad.
        waitFor(() -> a.postlst.size() == 12);
    }

    @Test
    public void filterByDistrictThenTalukaAndBackToAll() throws Exception {
        addPost("1", "4", "a", AMD, "દસક્રોઈ");
        addPost("1", "4", "b", AMD, "સાણંદ");
        addPost("1", "4", "c", RJK, "ગોંડલ");
        AllPost a = open(home(), R.id.llNews);
        filter(a, AMD);
        // The two AMD posts, newest first, and no ad row in this filtered list.
        assertEquals(asList("b", "a"), titles(a));
        // The taluka picker is filled only after a district has been chosen, so the test waits for
        // its list.
        waitFor(() -> a.taluka.length > 0);
        click(a, R.id.etTaluko);
        choose("સાણંદ");
        assertEquals(asList("b"), titles(a));
        filter(a, "All");
        // All brings back every category-4 post, with the ad before the last one.
        assertEquals(asList("c", "b", "ad", "a"), titles(a));
    }

    @Test
    public void openingAPostShowsItsFilledFieldsAndPictureFromTheServer() throws Exception {
        // Adds one post with a picture and every field except website and address.
        post("AddPost", "Picture", "stubs/data/Content/Ads/ad1.png", "UserID", "1", "MenuID", "5",
                "Title", "શાળા", "Description", "નવી શાળા", "District", AMD, "Taluka", "સાણંદ", "ContactNo", "9876543210", "Email", "a@b.in");
        AllPost a = open(home(), R.id.llEdu);
        shown(a, 0).performClick();
        FullPost f = (FullPost) follow(a);
        assertEquals("શાળા", text(f, R.id.tvTitle));
        // A two-digit day, a month word without spaces and a four-digit year, joined by dashes.
        assertTrue(text(f, R.id.tvDate).matches("\\d\\d-\\S+-\\d{4}"));
        assertEquals("નવી શાળા", text(f, R.id.tvDescription));
        assertEquals("9876543210", text(f, R.id.tvMobile));
        assertEquals("a@b.in", text(f, R.id.tvEmail));
        // Website and address were not sent, so their rows are hidden.
        assertEquals(View.GONE, f.findViewById(R.id.tvWebsite).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.tvAddress).getVisibility());
        PostModel m = (PostModel) f.getIntent().getSerializableExtra("post");
        // The model handed to FullPost carries the full URL: MainUrl, then Content/Posts/, then
        // the file name the server stored.
        assertEquals(server.mainUrl() + "Content/Posts/" + server.rows("posts").get(0).get("Photo"), m.getPhoto());
        // Gives the image load a second of looper time before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageView iv = f.findViewById(R.id.ivpost);
        // Done once the view's drawable was made from something other than the ic_menu_gallery
        // placeholder.
        waitFor(() -> shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.ic_menu_gallery);
    }

    @Test
    public void likeSendsToLoginThenToProfileThenTogglesAndIsKept() throws Exception {
        addPost("3", "2", "job", AMD, "સાણંદ");
        AllPost a = open(home(), R.id.llNokri);
        // Logged out, the like button starts login instead of liking.
        shown(a, 0).findViewById(R.id.ivLike).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Account 2 has no profile, so liking asks for one with a toast and opens
        // MyProfileActivity.
        AllPost b = open(ready(login("9999999992", "1234")), R.id.llNokri);
        shown(b, 0).findViewById(R.id.ivLike).performClick();
        assertEquals("તમારી વિગત ભરો", ShadowToast.getTextOfLatestToast());
        assertEquals(MyProfileActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // Member 1 has a profile, so the like shows in the row at once and reaches the server's
        // likes table.
        Activity home = member("9999999991", "1");
        View r = shown(open(home, R.id.llNokri), 0);
        r.findViewById(R.id.ivLike).performClick();
        assertEquals("1", text(r, R.id.tvCount));
        assertEquals(R.drawable.ic_like, heart(r));
        waitFor(() -> server.rows("likes").size() == 1);
        assertEquals("1", server.rows("likes").get(0).get("UserID"));
        // Opening the list again must show the stored like: count 1 and the filled heart.
        View again = shown(open(home, R.id.llNokri), 0);
        assertEquals("1", text(again, R.id.tvCount));
        assertEquals(R.drawable.ic_like, heart(again));
        // A second tap undoes it: count 0, the empty heart, and the server row removed.
        again.findViewById(R.id.ivLike).performClick();
        assertEquals("0", text(again, R.id.tvCount));
        assertEquals(R.drawable.ic_dis_like, heart(again));
        waitFor(() -> server.rows("likes").isEmpty());
    }

    @Test
    public void addPostWithoutAndWithAPhotoThenItIsInTheListOpenedAgain() throws Exception {
        Activity home = member("9999999991", "1");
        AllPost a = open(home, R.id.llBusness);
        // The add form receives the list's category id, "1" for the business tile.
        AddPost p = (AddPost) follow(click(a, R.id.btnaddPost));
        assertEquals("1", p.getIntent().getStringExtra("cid"));
        // This first post has no photo. fill submits the form, and the form finishing shows the
        // post was accepted.
        fill(p, "કપાસ વેચાણ");
        waitFor(() -> p.isFinishing());
        AddPost q = (AddPost) follow(click(a, R.id.btnaddPost));
        // The second post is given a photo before it is filled.
        photo(q, R.id.ivProfile);
        fill(q, "મગફળી વેચાણ");
        waitFor(() -> q.isFinishing());
        List<Map<String, String>> posts = server.rows("posts");
        // The expected values follow the order of the get calls below; a post without a photo
        // keeps Photo empty.
        assertEquals(asList("1", "1", "કપાસ વેચાણ", "વર્ણન", AMD, "સાણંદ", "9876543210", ""),
                asList(posts.get(0).get("UserID"), posts.get(0).get("Category"), posts.get(0).get("Title"), posts.get(0).get("Description"),
                        posts.get(0).get("District"), posts.get(0).get("Taluka"), posts.get(0).get("ContactNo"), posts.get(0).get("Photo")));
        // The uploaded photo is stored under a .jpg name.
        assertTrue(posts.get(1).get("Photo").endsWith(".jpg"));
        // Reopening the list shows both posts, newest first, with the ad between them.
        assertEquals(asList("મગફળી વેચાણ", "ad", "કપાસ વેચાણ"), titles(open(home, R.id.llBusness)));
    }

    @Test
    public void myPostListsOnlyTheMembersOwnPostsAndSendsLoggedOutUsersToLogIn() throws Exception {
        addPost("1", "1", "mine1", AMD, "સાણંદ");
        addPost("2", "2", "other", AMD, "સાણંદ");
        addPost("1", "4", "mine2", RJK, "ગોંડલ");
        Activity out = home();
        // Entry 3 is My Post; logged out, the list finishes at once and starts login.
        row(out.findViewById(R.id.rvMenu), 3).performClick();
        AllPost gate = (AllPost) follow(out);
        assertTrue(gate.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        Activity home = member("9999999991", "1");
        row(home.findViewById(R.id.rvMenu), 3).performClick();
        AllPost a = (AllPost) follow(home);
        waitFor(() -> a.rvPost.getAdapter() != null);
        assertEquals("My Post", a.getSupportActionBar().getTitle());
        // Only user 1's posts, from categories 1 and 4, newest first; user 2's post is left out.
        assertEquals(asList("mine2", "ad", "mine1"), titles(a));
        // My Post has no add button.
        assertEquals(View.GONE, a.findViewById(R.id.btnaddPost).getVisibility());
    }

    @Test
    public void scrollingToTheEndOfMyPostsLoadsNoCategoryPage() throws Exception {
        for (int i = 1; i <= 11; i++) addPost("1", "1", "m" + i, AMD, "સાણંદ");
        Activity home = member("9999999991", "1");
        row(home.findViewById(R.id.rvMenu), 3).performClick();
        AllPost a = (AllPost) follow(home);
        waitFor(() -> a.rvPost.getAdapter() != null);
        // Reaching the end of the member's eleven posts must not fetch a category page, so page
        // stays 1.
        scroll(a);
        assertEquals(1, a.page);
    }

    @Test
    public void deletingMyPostFromTheListAndFromFullPostRemovesItThere() throws Exception {
        addPost("1", "6", "a", AMD, "સાણંદ");
        addPost("1", "6", "b", AMD, "સાણંદ");
        AllPost a = open(member("9999999991", "1"), R.id.llhos);
        // Row 0 is the newest post, b, deleted straight from the list.
        shown(a, 0).findViewById(R.id.llDelete).performClick();
        waitFor(() -> server.rows("posts").size() == 1);
        // The list drops the row at once; the ad row stays in front of a.
        assertEquals(asList("ad", "a"), titles(a));
        // Row 1 is a, after the ad.
        shown(a, 1).performClick();
        FullPost f = (FullPost) follow(a);
        assertEquals("a", text(f, R.id.tvTitle));
        // Deleting inside FullPost finishes it with a result.
        click(f, R.id.llDelete);
        assertTrue(f.isFinishing());
        // Hands FullPost's result back to the list, as the system would on return, and the list
        // removes a on receiving it.
        shadowOf(a).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals(asList("ad"), titles(a));
        waitFor(() -> server.rows("posts").isEmpty());
        // Reloading through the All filter confirms the server no longer returns either post.
        filter(a, "All");
        assertEquals(asList("ad"), titles(a));
    }

    @Test
    public void adRowsFollowEveryNthPostOnlyWhenThereAreTwoOrMore() throws Exception {
        addPost("1", "2", "x", AMD, "સાણંદ");
        for (int i = 1; i <= 2; i++) addPost("1", "3", "c" + i, AMD, "સાણંદ");
        for (int i = 1; i <= 5; i++) addPost("1", "4", "n" + i, AMD, "સાણંદ");
        Activity home = home();
        // With one post there is no ad row.
        assertEquals(asList("x"), titles(open(home, R.id.llNokri)));
        // With two posts the ad goes between them.
        assertEquals(asList("c2", "ad", "c1"), titles(open(home, R.id.llAbhinandan)));
        // With five posts the ad sits before the last one, n1.
        assertEquals(asList("n5", "n4", "n3", "n2", "ad", "n1"), titles(open(home, R.id.llNews)));
    }

    @Test
    public void onlyTheAuthorSeesTheDeleteButtonInTheListAndInFullPost() throws Exception {
        addPost("2", "5", "theirs", AMD, "સાણંદ");
        addPost("1", "5", "mine", AMD, "સાણંદ");
        AllPost out = open(home(), R.id.llEdu);
        // Logged out, neither post row shows delete; row 1 is the ad.
        assertEquals(View.GONE, row(out.rvPost, 0).findViewById(R.id.llDelete).getVisibility());
        assertEquals(View.GONE, row(out.rvPost, 2).findViewById(R.id.llDelete).getVisibility());
        AllPost a = open(member("9999999991", "1"), R.id.llEdu);
        // Expected delete visibility for row 0, the member's own newest post, and for row 2, the
        // other user's.
        int[] shown = {View.VISIBLE, View.GONE};
        for (int i = 0; i < 2; i++) {
            // i * 2 skips the ad row at position 1.
            View r = shown(a, i * 2);
            assertEquals(shown[i], r.findViewById(R.id.llDelete).getVisibility());
            r.performClick();
            // FullPost opened from the row must agree with the list.
            assertEquals(shown[i], follow(a).findViewById(R.id.llDelete).getVisibility());
        }
    }

    @Test
    public void aDeniedPhotoPermissionIsNotAskedAgainAndAnUnreadablePhotoPostsWithoutIt() throws Exception {
        AllPost a = open(member("9999999991", "1"), R.id.llBusness);
        AddPost p = (AddPost) follow(click(a, R.id.btnaddPost));
        // asksOnce has the permission denied and expects no second request; the photo picked
        // afterwards cannot be read.
        asksOnce(p, R.id.ivProfile);
        unreadablePhoto(p, R.id.ivProfile);
        fill(p, "કપાસ વેચાણ");
        waitFor(() -> p.isFinishing());
        // The post is still sent, with Photo empty.
        assertEquals("", server.rows("posts").get(0).get("Photo"));
    }

    // ---- helpers ----

    boolean ads() {
        // BaseActivity.ads_list is static, so it counts as loaded only when its first address
        // comes from the current server.
        return !BaseActivity.ads_list.isEmpty() && BaseActivity.ads_list.get(0).startsWith(server.mainUrl());
    }

    /** The launcher's home screen once its ad list has arrived. */
    Activity home() throws Exception {
        // launch() followed by a wait for the ad list, so rows containing ads can be checked.
        return ready(launch());
    }

    Activity ready(Activity home) {
        waitFor(this::ads);
        return home;
    }

    /** Gives the account its own profile on the stand-in, logs in and waits for the home screen to know the member. */
    Activity member(String mobile, String id) throws Exception {
        post("AddProfile", "Userid", id, "Relation", "self", "Name", "રમેશ", "Surname", "પટેલ");
        Activity home = login(mobile, "1234");
        // Login alone is not enough: the test waits until AppLocal's user id equals id and the ads
        // have arrived.
        waitFor(() -> ads() && new AppLocal(home).getUserid().equals(id));
        return home;
    }

    void addPost(String user, String cid, String title, String district, String taluka) throws Exception {
        // Every post made here has the description "d" and no picture.
        post("AddPost", "UserID", user, "MenuID", cid, "Title", title, "Description", "d", "District", district, "Taluka", taluka);
    }

    AllPost open(Activity home, int tile) throws Exception {
        AllPost a = (AllPost) follow(click(home, tile));
        // Either the adapter is set because posts came, or tvEmpty shows because the category has
        // none.
        waitFor(() -> a.rvPost.getAdapter() != null || a.tvEmpty.getVisibility() == View.VISIBLE);
        return a;
    }

    /** Fills AddPost's form (district and taluka through their pickers) and submits it. */
    void fill(AddPost p, String title) {
        // city is set once the district list has arrived; before that the picker has nothing to
        // offer.
        waitFor(() -> p.city != null);
        ((TextView) p.findViewById(R.id.etTitle)).setText(title);
        ((TextView) p.findViewById(R.id.etDescription)).setText("વર્ણન");
        ((TextView) p.findViewById(R.id.etmobile)).setText("9876543210");
        click(p, R.id.etCity);
        choose(AMD);
        // The taluka list loads only after a district has been picked.
        waitFor(() -> p.taluka != null && p.taluka.length > 0);
        click(p, R.id.etTaluko);
        choose("સાણંદ");
        click(p, R.id.btnSubmit);
    }

    /** Picks the district in the list's filter, once the districts have come. */
    static void filter(AllPost a, String district) {
        waitFor(() -> a.city != null);
        click(a, R.id.etCity);
        choose(district);
    }

    /** Flings the list down to its end, as a finger would. */
    static void scroll(AllPost a) {
        // A distance far beyond any list's height, so the scroll reaches the end.
        a.rvPost.smoothScrollBy(0, 100000);
        // Three seconds of looper time let the smooth scroll run to its end, so the list's
        // end-of-scroll handling fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Binds row i of a list into a fresh row view, as the list shows it. */
    static View row(RecyclerView rv, int i) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // createViewHolder and bindViewHolder need no layout, so any position, even off screen,
        // can be read; the view made this way is not attached to the list.
        RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(vh, i);
        return vh.itemView;
    }

    /** The row the list shows at position i. */
    static View shown(AllPost a, int i) {
        // Rows exist only after the list lays them out, so the test polls until position i has a
        // holder.
        waitFor(() -> a.rvPost.findViewHolderForAdapterPosition(i) != null);
        return a.rvPost.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The rows' titles as shown, "ad" for an ad row. */
    static List<String> titles(AllPost a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.rvPost.getAdapter().getItemCount(); i++) {
            View r = row(a.rvPost, i);
            // An ad row is recognised by its visible ivAdview; any other row gives its tvTitle.
            out.add(r.findViewById(R.id.ivAdview).getVisibility() == View.VISIBLE ? "ad" : text(r, R.id.tvTitle));
        }
        return out;
    }

    static String text(Activity a, int id) {
        // Looks the id up anywhere in the window's decor view, using GalleryTest's text.
        return text(a.getWindow().getDecorView(), id);
    }

    static int heart(View row) {
        // The resource the like icon was made from: ic_like when liked and ic_dis_like when not.
        return shadowOf(((ImageView) row.findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId();
    }
}
