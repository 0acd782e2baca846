/*
 * End-to-end Robolectric tests of the vadi, committee and death-notice screens, run against the
 * local HTTP server kept in AppTest's `server`. Tests seed rows through post(...), start from the
 * home screen and step between screens with click and follow. They read lists by binding the
 * RecyclerView adapters directly (row, rows, rebound), and they check what a form sent by reading
 * the server's stored rows back with stored. watched() swaps in a server that can fail chosen
 * endpoints and records each endpoint asked for. It serves under its own lock, so a test holding
 * that lock can keep a request waiting while it checks the loading dialog. Replies arrive on other
 * threads, so most checks poll with waitFor.
 */
package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Vadi.AddVadiActivity;
import com.brivero.standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VadisCommitteesNoticesTest extends AppTest {
    static final String AHM = "અમદાવાદ", RAJ = "રાજકોટ";
    /**
     * Pairs of {home button, list RecyclerView}: vadis first, then committees. Both screens run
     * the same checks, and their member screens share rvCommiti.
     */
    static final int[][] SCREENS = {{R.id.llVadio, R.id.rvVadio}, {R.id.llCommitee, R.id.rvCommiti}};

    @Before
    public void grant() {
        // Runs before every test so the photo forms find storage and camera already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void vadiAndCommitteeListsShowAdRowsFilterByDistrictThenTalukaAndOpenTheMembers() throws Exception {
        // Three vadis and three committees. Each list shows four rows: the first two entries, an
        // ad row, then the third.
        seed();
        post("AddWadiMember", "WadiId", "2", "Name", "રમેશ", "Designation", "પ્રમુખ", "ContactNo", "9800000001");
        post("AddCommitteeDetail", "CommitteeId", "2", "Name", "રમેશ", "Designation", "પ્રમુખ", "ContactNo", "9800000001", "City", AHM, "Taluka", "સાણંદ", "Gaam", "ગોધાવી");
        Activity home = home();
        for (int[] screen : SCREENS) {
            Activity list = follow(click(home, screen[0]));
            // 4 rows means the three entries plus one ad row.
            waitFor(() -> rows(list, screen[1]).size() == 4);
            assertEquals(Arrays.asList("એ1", "એ2", "AD", "એ3"), rows(list, screen[1]));
            // A district filter drops the ad row along with the other district's entry; the taluka
            // then narrows the list to one.
            pick(list, R.id.etCity, AHM);
            assertEquals(Arrays.asList("એ1", "એ2"), rows(list, screen[1]));
            pick(list, R.id.etTaluko, "સાણંદ");
            assertEquals(Arrays.asList("એ2"), rows(list, screen[1]));
            // Entries were stored in seed order, so the second entry is the one the id-2 member
            // rows posted above belong to.
            row(list, screen[1], 0).performClick();
            Activity members = follow(list);
            assertEquals("એ2", ((AppCompatActivity) members).getSupportActionBar().getTitle());
            waitFor(() -> rows(members, R.id.rvCommiti).equals(Arrays.asList("રમેશ")));
        }
    }

    @Test
    public void addingAVadiPassesTheGatesChecksTheFieldsAndRefreshesTheList() throws Exception {
        // Logged out, Add leads to LoginActivity. Logged in without a profile, it leads to
        // MyProfileActivity with a toast.
        Activity list = follow(click(launch(), R.id.llVadio));
        assertEquals("LoginActivity", next(click(list, R.id.btnAddvadio)));
        Activity list2 = follow(click(login("9999999991", "1234"), R.id.llVadio));
        assertEquals("MyProfileActivity", next(click(list2, R.id.btnAddvadio)));
        assertEquals("તમારી વિગત ભરો", ShadowToast.getTextOfLatestToast());
        profile();
        // A fresh launch reads the new profile into AppLocal. list2 sees the user id through it
        // once the id is non-empty.
        Activity home = launch();
        waitFor(() -> !new AppLocal(home).getUserid().isEmpty());
        // peek leaves the intent queued for follow, and keeps it for receiveResult below.
        Intent started = shadowOf(click(list2, R.id.btnAddvadio)).peekNextStartedActivity();
        Activity add = follow(list2);
        // An empty form is refused with a toast. After the name and place, the next refusal asks
        // for the mobile, and nothing is stored until every field and a photo are given.
        click(add, R.id.btnSubmit);
        assertEquals("વાડી ઉમેરો", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etName, "નવી વાડી");
        place(add, RAJ, "જસદણ", "આટકોટ");
        click(add, R.id.btnSubmit);
        assertEquals("મોબાઈલ નંબર ઉમેરો", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("wadis").isEmpty());
        type(add, R.id.etmobile, "9811111111");
        sendWithPhoto(add, R.id.btnSubmit);
        // UserID 1 is account 1. Photo names count uploads in a test: u1.jpg for the first, u2.jpg
        // for the second.
        assertEquals("નવી વાડી|રાજકોટ|જસદણ|આટકોટ|9811111111|1|u1.jpg", stored("wadis", "WadiName", "District", "Taluka", "Gaam", "ContactNo", "UserID", "Photo"));
        // Activities built separately do not exchange results, so the form's result is handed to
        // the list by hand; the list then reloads.
        shadowOf(list2).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> rows(list2, R.id.rvVadio).equals(Arrays.asList("નવી વાડી")));
        assertEquals(View.VISIBLE, list2.findViewById(R.id.rvVadio).getVisibility());
    }

    @Test
    public void addingAVadiMemberAsksForAPhotoAndRefreshesTheMembers() throws Exception {
        wadi("એ1", AHM, "દસક્રોઈ", "અસલાલી");
        Activity list = follow(click(member(), R.id.llVadio));
        waitFor(() -> rows(list, R.id.rvVadio).size() == 1);
        row(list, R.id.rvVadio, 0).performClick();
        Activity members = follow(list);
        // The only vadi has no members yet, so the empty notice shows.
        waitFor(() -> members.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        Intent started = shadowOf(click(members, R.id.btnAddMember)).peekNextStartedActivity();
        Activity add = follow(members);
        type(add, R.id.etName, "સુરેશ");
        pick(add, R.id.etDesignation, "મંત્રી");
        type(add, R.id.etMobile, "9822222222");
        // Without a photo, the form shows a dialog instead of posting, and no member is stored.
        click(add, R.id.btnAddvadimember);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.rows("wadiMembers").isEmpty());
        sendWithPhoto(add, R.id.btnAddvadimember);
        // WadiID 1 is the vadi seeded above.
        assertEquals("સુરેશ|મંત્રી|9822222222|1|u1.jpg", stored("wadiMembers", "Name", "Designation", "ContactNo", "WadiID", "Photo"));
        shadowOf(members).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> rows(members, R.id.rvCommiti).equals(Arrays.asList("સુરેશ")));
        assertEquals(View.VISIBLE, members.findViewById(R.id.rvCommiti).getVisibility());
    }

    @Test
    public void pickingADistrictAndTalukaAfterTheVadiListFailedKeepsTheListScreen() throws Exception {
        watched();
        // Only the vadi list fails; district and taluka still load, and the screen keeps the
        // picked taluka with an empty list.
        down.add("GetWadi");
        Activity list = follow(click(launch(), R.id.llVadio));
        pick(list, R.id.etCity, AHM);
        pick(list, R.id.etTaluko, "સાણંદ");
        assertEquals("સાણંદ", ((TextView) list.findViewById(R.id.etTaluko)).getText().toString());
        assertTrue(rows(list, R.id.rvVadio).isEmpty());
    }

    @Test
    public void theVadiFormsAskForTheirPermissionsOnceAndOpenThePickerOnAGrant() throws Exception {
        for (Activity add : forms()) {
            ShadowActivity.PermissionsRequest asked = asksOnce(add, R.id.ivProfile);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // Two grants are passed back, one for each of the permissions granted in grant().
            add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.llGallary));
        }
    }

    @Test
    public void theVadiFormsKeepTheLoadingDialogWhilePostingAndDropItOnAFailedSavePostOrList() throws Exception {
        watched();
        List<Activity> forms = forms();
        File folder = new File(Environment.getExternalStorageDirectory(), "App");
        // The parent folder must exist for createNewFile to succeed.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the pictures' folder goes: saving fails
        for (Activity add : forms) {
            photo(add, R.id.ivProfile);
            sent(add, "fail to save");
        }
        // Removing the blocking file lets the next round save its picture.
        assertTrue(folder.delete());
        for (Activity add : forms) {
            String endpoint = add instanceof AddVadiActivity ? "AddWadi" : "AddWadiMember";
            photo(add, R.id.ivProfile);
            // The endpoint now fails, and its old entry in asked is cleared so the wait below sees
            // only this request.
            down.add(endpoint);
            asked.remove(endpoint);
            ShadowToast.reset();
            synchronized (server) { // the stand-in answers only after this block
                click(add, add instanceof AddVadiActivity ? R.id.btnSubmit : R.id.btnAddvadimember);
                // Before serve takes the lock, it adds the endpoint to asked. The wait therefore
                // ends while the reply is still held back, and the dialog is checked during the
                // post.
                waitFor(() -> asked.contains(endpoint));
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
            // Leaving the block releases the 500 reply; the dialog must be gone by the time the
            // toast shows.
            dropped("down");
            // a picked picture that is gone when the form is sent: the form is still posted
            unreadablePhoto(add, R.id.ivProfile);
            sent(add, "down");
        }
        // Picking a district on the vadi form loads talukas. With GetTaluka failing, the loading
        // dialog must still close.
        down.add("GetTaluka");
        pick(forms.get(0), R.id.etCity, AHM);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Endpoints the stand-in answers with a server error ("down"), and the endpoints it was asked for. */
    final Set<String> down = ConcurrentHashMap.newKeySet(), asked = ConcurrentHashMap.newKeySet();

    /** Swaps in a stand-in that fails the endpoints in down and notes what it is asked before answering. */
    void watched() throws Exception {
        server.stop();
        server = new StandInServer(0, new File("stubs")) {
            @Override
            public Response serve(IHTTPSession s) {
                // The endpoint is the text after the last slash, so a URI ending in
                // /api/asg/AddWadi gives AddWadi.
                String endpoint = s.getUri().substring(s.getUri().lastIndexOf('/') + 1);
                // Recorded outside the lock, so a test holding the lock can still see the request
                // arrive.
                asked.add(endpoint);
                synchronized (this) {
                    if (!down.contains(endpoint)) return super.serve(s);
                    try {
                        s.parseBody(new HashMap<>()); // the whole request is read before the error goes back
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                    // Status 500 with the body "down", which the tests then expect as the toast.
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "down");
                }
            }
        };
        server.start();
        // The app builds its requests from these static fields. Both must point at the new server,
        // with BaseUrl rebuilt from MainUrl.
        AppUtils.MainUrl = server.mainUrl();
        AppUtils.BaseUrl = AppUtils.MainUrl + "api/asg/";
    }

    /** The add-vadi and add-member forms of a member, opened from the vadi list and filled but for the photo. */
    List<Activity> forms() throws Exception {
        // One vadi gives the list a row to click on the way to the member form.
        wadi("એ1", AHM, "દસક્રોઈ", "અસલાલી");
        Activity list = follow(click(member(), R.id.llVadio));
        waitFor(() -> rows(list, R.id.rvVadio).size() == 1);
        // The vadi form is opened and filled first, and stays alive while the member screen and
        // form are opened from the same list.
        Activity vadi = follow(click(list, R.id.btnAddvadio));
        type(vadi, R.id.etName, "નવી વાડી");
        place(vadi, RAJ, "જસદણ", "આટકોટ");
        type(vadi, R.id.etmobile, "9811111111");
        row(list, R.id.rvVadio, 0).performClick();
        // follow(list) starts the members screen, the list's latest started activity, because the
        // vadi form's intent was already taken.
        Activity member = follow(click(follow(list), R.id.btnAddMember));
        type(member, R.id.etName, "સુરેશ");
        pick(member, R.id.etDesignation, "મંત્રી");
        type(member, R.id.etMobile, "9822222222");
        return Arrays.asList(vadi, member);
    }

    /** Sends a vadi form (after clearing the toasts) and waits as dropped does. */
    static void sent(Activity add, String toast) {
        // Clearing the toasts keeps an earlier toast with the same text from ending the wait.
        ShadowToast.reset();
        click(add, add instanceof AddVadiActivity ? R.id.btnSubmit : R.id.btnAddvadimember);
        dropped(toast);
    }

    /** Waits for the toast and checks that the loading dialog is gone by then. */
    static void dropped(String toast) {
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading one, so it must be closed once the result toast is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addingACommitteeAndThenAMemberNeedPhotosAndADesignationAndShowOnReturn() throws Exception {
        ActivityController<? extends Activity> list = open(click(member(), R.id.llCommitee));
        // Pausing the list before opening the form lets shownOnReturn's resume play the return to
        // it.
        Activity add = follow(click(list.pause().get(), R.id.btnAddcommitee));
        type(add, R.id.etName, "નવું સંગઠન");
        place(add, "સુરત", "કામરેજ", "કઠોર");
        type(add, R.id.etMobile, "9833333333");
        click(add, R.id.btnsubmitComm);
        // Without a photo a dialog shows, and no committee is stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.rows("committees").isEmpty());
        sendWithPhoto(add, R.id.btnsubmitComm);
        assertEquals("નવું સંગઠન|સુરત|કામરેજ|કઠોર|9833333333|u1.jpg", stored("committees", "CommitteeName", "City", "Taluka", "Gaam", "ContactNo", "CommitteeLogo"));
        shownOnReturn(list, R.id.rvCommiti, "નવું સંગઠન");
        // The search bar shows once the list has rows.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.llsearch).getVisibility());
        row(list.get(), R.id.rvCommiti, 0).performClick();
        ActivityController<? extends Activity> members = open(list.get());
        Activity addMember = follow(click(members.pause().get(), R.id.btnAddMember));
        type(addMember, R.id.etName, "સુરેશ");
        place(addMember, AHM, "દસક્રોઈ", "બારેજા");
        type(addMember, R.id.etMobile, "9844444444");
        click(addMember, R.id.btnsubmitComm);
        // The member form needs a designation before it posts.
        assertEquals("હોદ્દો પસંદ કરો", ShadowToast.getTextOfLatestToast());
        pick(addMember, R.id.etDesignation, "ખજાનચી");
        sendWithPhoto(addMember, R.id.btnsubmitComm);
        // CommitteeId 1 is the committee just added, and u2.jpg is the test's second upload.
        assertEquals("1|સુરેશ|ખજાનચી|અમદાવાદ|દસક્રોઈ|બારેજા|9844444444|u2.jpg",
                stored("committeeMembers", "CommitteeId", "Name", "Designation", "City", "Taluka", "Gaam", "ContactNo", "Photograph"));
        shownOnReturn(members, R.id.rvCommiti, "સુરેશ");
    }

    @Test
    public void deathNoticesPassTheLoginAndProfileGatesAndOpenANoticeWithItsPhoto() throws Exception {
        assertEquals("LoginActivity", next(click(launch(), R.id.llAvsan)));
        Activity home = login("9999999991", "1234");
        assertEquals("MyProfileActivity", next(click(home, R.id.llAvsan)));
        profile();
        // The picture is a PNG made by png(home); the notice screen must later show it.
        post("AddAvasan", "Name", "જયંતીભાઈ", "Age", "82", "Native", "બારેજા", "FamilyMember", "પુત્ર રમેશ", "DeathDate", "05-03-2024",
                "Description", "બેસણું", "MobileNo", "9855555555", "Picture", png(home).getPath());
        click(home, R.id.llAvsan);
        // The notices screen starts only after a server reply, so the test waits for it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity list = follow(home);
        waitFor(() -> rows(list, R.id.rvAvasan).size() == 1);
        row(list, R.id.rvAvasan, 0).performClick();
        Activity notice = follow(list);
        assertEquals("જયંતીભાઈ", ((AppCompatActivity) notice).getSupportActionBar().getTitle());
        String shown = "";
        // Each label's text is joined with a trailing "|", so the expected string ends in one.
        for (int id : new int[]{R.id.tvName, R.id.tvAge, R.id.tvgaam, R.id.tvdob, R.id.tvMobile, R.id.tvfamily, R.id.tvdetail}) {
            shown += ((TextView) notice.findViewById(id)).getText() + "|";
        }
        assertEquals("નામ:જયંતીભાઈ|ઉંમર:82|વતન:બારેજા|અવસાન તારીખ:05-03-2024|મોબાઈલ:9855555555|પરિવાર:પુત્ર રમેશ|વિગત:બેસણું|", shown);
        ImageView img = notice.findViewById(R.id.ivImg);
        // The picture loads asynchronously. The wait ends once a bitmap whose top-left pixel is
        // red is shown.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    @Test
    public void addingADeathNoticeChecksTheFieldsTakesTheDateAndPhotoAndShowsOnTheList() throws Exception {
        Activity home = member();
        click(home, R.id.llAvsan);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<? extends Activity> list = open(home);
        Activity add = follow(click(list.pause().get(), R.id.addAvasan));
        type(add, R.id.etName, "શાંતાબેન");
        type(add, R.id.etAge, "75");
        type(add, R.id.etgaam, "સાયણ");
        type(add, R.id.etfamily, "પુત્રી ગીતા");
        type(add, R.id.etdetail, "પ્રાર્થના સભા");
        type(add, R.id.etmobile, "9866666666");
        click(add, R.id.btnSubmit);
        assertEquals("અવસાન તારીખ દાખલ કરો", ShadowToast.getTextOfLatestToast());
        click(add, R.id.etdob);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so (2024, 0, 9) is 9 January. It shows as 09-01-2024 and is stored
        // as 2024-01-09T00:00:00.
        date.updateDate(2024, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) add.findViewById(R.id.etdob)).getText().toString().equals("09-01-2024"));
        click(add, R.id.btnSubmit);
        // With the date set, the next refusal is for the missing photo.
        assertEquals("ફોટો ઉમેરો", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("avasan").isEmpty());
        sendWithPhoto(add, R.id.btnSubmit);
        assertEquals("શાંતાબેન|75|સાયણ|પુત્રી ગીતા|2024-01-09T00:00:00|પ્રાર્થના સભા|9866666666|u1.jpg",
                stored("avasan", "Name", "Age", "Native", "FamilyMember", "DeathDate", "Description", "MobileNo", "Photo"));
        shownOnReturn(list, R.id.rvAvasan, "નામ:શાંતાબેન");
    }

    @Test
    public void aNoticeFormAsksNoMoreAfterADenialAndPostsWithoutAPhotoThatCannotBeRead() throws Exception {
        Activity home = member();
        click(home, R.id.llAvsan);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity add = follow(click(follow(home), R.id.addAvasan));
        asksOnce(add, R.id.ivProfile);
        type(add, R.id.etName, "શાંતાબેન");
        type(add, R.id.etAge, "75");
        type(add, R.id.etgaam, "સાયણ");
        type(add, R.id.etfamily, "પુત્રી ગીતા");
        // The date is typed straight into the field here, without the picker.
        type(add, R.id.etdob, "09-01-2024");
        type(add, R.id.etdetail, "પ્રાર્થના સભા");
        type(add, R.id.etmobile, "9866666666");
        unreadablePhoto(add, R.id.ivProfile);
        click(add, R.id.btnSubmit);
        waitFor(add::isFinishing);
        // The trailing "|" is the empty Photo: the unreadable picture is left out, but the notice
        // is still posted.
        assertEquals("શાંતાબેન|", stored("avasan", "Name", "Photo"));
    }

    @Test
    public void theCommitteeFormAsksNoMoreAfterADenialPostsWithoutAnUnreadablePhotoAndClosesItsDialogOnAFailedSaveOrList() throws Exception {
        ActivityController<? extends Activity> list = open(click(member(), R.id.llCommitee));
        Activity add = follow(click(list.pause().get(), R.id.btnAddcommitee));
        asksOnce(add, R.id.ivProfile);
        type(add, R.id.etName, "નવું સંગઠન");
        place(add, "સુરત", "કામરેજ", "કઠોર");
        type(add, R.id.etMobile, "9833333333");
        unreadablePhoto(add, R.id.ivProfile);
        click(add, R.id.btnsubmitComm);
        waitFor(add::isFinishing);
        assertEquals("નવું સંગઠન|", stored("committees", "CommitteeName", "CommitteeLogo"));

        Activity again = follow(click(list.get(), R.id.btnAddcommitee));
        type(again, R.id.etName, "બીજું સંગઠન");
        place(again, "સુરત", "કામરેજ", "કઠોર");
        type(again, R.id.etMobile, "9833333334");
        // the picture cannot be saved: a file takes the name of its folder
        assertTrue(new File(Environment.getExternalStorageDirectory(), "App").createNewFile());
        photo(again, R.id.ivProfile);
        click(again, R.id.btnsubmitComm);
        // The saving dialog is taken right after the click, before a later dialog replaces the
        // latest one.
        Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> "fail to save".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saving.isShowing());

        // With the server stopped, the new form's district request fails, and its dialog must
        // close.
        server.stop();
        follow(click(list.get(), R.id.btnAddcommitee));
        Dialog districts = ShadowDialog.getLatestDialog();
        waitFor(() -> !districts.isShowing());
    }

    @Test
    public void noticeAndCommitteeListsCloseTheirDialogOnAnUnreadableOrFailedReply() throws Exception {
        Activity home = member();
        click(home, R.id.llAvsan);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // the notices' address answers with gallery rows, which lack the notice keys
        AppUtils.BaseUrl = server.mainUrl() + "api/asg/GetGallery?";
        // The notices screen starts with the swapped address and gets rows it cannot read.
        follow(home);
        Dialog notices = ShadowDialog.getLatestDialog();
        waitFor(() -> !notices.isShowing());
        // The committee list then meets a stopped server.
        server.stop();
        follow(click(home, R.id.llCommitee));
        Dialog committees = ShadowDialog.getLatestDialog();
        waitFor(() -> !committees.isShowing());
    }

    @Test
    public void recycledNoticeAndMemberRowsShowOnlyTheirOwnValues() throws Exception {
        Activity home = member();
        wadi("એ1", AHM, "દસક્રોઈ", "અસલાલી");
        // Two notices and two members, so one view holder can be bound to both positions.
        for (String n : new String[]{"1", "2"}) {
            post("AddAvasan", "Name", "સભ્ય " + n, "Age", "6" + n, "Native", "બારેજા", "FamilyMember", "પુત્ર", "DeathDate", "05-03-2024",
                    "Description", "બેસણું", "MobileNo", "985555555" + n, "Picture", png(home).getPath());
            post("AddWadiMember", "WadiId", "1", "Name", "સભ્ય " + n, "Designation", "પ્રમુખ", "ContactNo", "980000000" + n);
        }
        click(home, R.id.llAvsan);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity notices = follow(home);
        waitFor(() -> rows(notices, R.id.rvAvasan).size() == 2);
        // After being bound to each position in turn, the reused holder must show exactly what a
        // fresh holder at row 1 shows.
        assertEquals(text(row(notices, R.id.rvAvasan, 1), R.id.tvName), text(rebound(notices, R.id.rvAvasan), R.id.tvName));
        Activity vadis = follow(click(home, R.id.llVadio));
        waitFor(() -> rows(vadis, R.id.rvVadio).size() == 1);
        row(vadis, R.id.rvVadio, 0).performClick();
        Activity members = follow(vadis);
        waitFor(() -> rows(members, R.id.rvCommiti).size() == 2);
        // The contact field is compared because the two members differ in it.
        assertEquals(text(row(members, R.id.rvCommiti, 1), R.id.tvContec), text(rebound(members, R.id.rvCommiti), R.id.tvContec));
    }

    @Test
    public void vadiAndCommitteeListsPutAtMostTheirAdCountEvenlyAndDropNoEntry() throws Exception {
        Activity home = home();
        List<String> names = new ArrayList<>();
        // The count grows 1, 2, then 31. Each round adds only the new names, to both vadis and
        // committees.
        for (int n : new int[]{1, 2, 31}) {
            while (names.size() < n) {
                String name = "એ" + (names.size() + 1);
                names.add(name);
                wadi(name, AHM, "સાણંદ", "ગોધાવી");
                committee(name, AHM, "સાણંદ", "ગોધાવી");
            }
            for (int[] screen : SCREENS) {
                Activity list = follow(click(home, screen[0]));
                // Waiting for the newest name ensures the list holds this round's entries.
                waitFor(() -> rows(list, screen[1]).contains(names.get(names.size() - 1)));
                List<String> shown = rows(list, screen[1]), ads = new ArrayList<>();
                // Ad rows are recorded by 1-based position.
                for (int i = 0; i < shown.size(); i++) if (shown.get(i).equals("AD")) ads.add(String.valueOf(i + 1));
                // One entry gives no ad, and two give one ad at row 2. Thirty-one give ads at rows
                // 7, 14, 21 and 28, one every seventh row, for 35 rows in all.
                assertEquals(n == 1 ? "" : n == 2 ? "2" : "7,14,21,28", String.join(",", ads));
                shown.removeIf("AD"::equals);
                // With the ad rows removed, every name must remain, in the order it was added.
                assertEquals(names, shown);
            }
        }
    }

    @Test
    public void filtersDropAdsResetTheTalukaOnANewDistrictAndAllShowsEverythingAgain() throws Exception {
        seed();
        Activity home = home();
        for (int[] screen : SCREENS) {
            Activity list = follow(click(home, screen[0]));
            waitFor(() -> rows(list, screen[1]).size() == 4);
            pick(list, R.id.etCity, RAJ);
            pick(list, R.id.etTaluko, "ગોંડલ");
            assertEquals(Arrays.asList("એ3"), rows(list, screen[1]));
            pick(list, R.id.etCity, AHM);
            // A new district resets the taluka to ALL and shows every entry of that district.
            assertEquals("ALL", ((TextView) list.findViewById(R.id.etTaluko)).getText().toString());
            assertEquals(Arrays.asList("એ1", "એ2"), rows(list, screen[1]));
            pick(list, R.id.etTaluko, "All");
            assertEquals(Arrays.asList("એ1", "એ2"), rows(list, screen[1]));
            pick(list, R.id.etCity, "All");
            // Clearing the district brings back all three entries and the ad row.
            assertEquals(Arrays.asList("એ1", "એ2", "AD", "એ3"), rows(list, screen[1]));
        }
    }

    // ---- helpers ----

    /** The same three places as vadis and as committees: two in Ahmedabad (two talukas), one in Rajkot. */
    static void seed() throws Exception {
        // The first two share a district but differ in taluka, so district and taluka filters give
        // different results.
        String[][] places = {{AHM, "દસક્રોઈ", "અસલાલી"}, {AHM, "સાણંદ", "ગોધાવી"}, {RAJ, "ગોંડલ", "મોવિયા"}};
        for (int i = 0; i < 3; i++) {
            wadi("એ" + (i + 1), places[i][0], places[i][1], places[i][2]);
            committee("એ" + (i + 1), places[i][0], places[i][1], places[i][2]);
        }
    }

    /** The first stored row's values under the keys, joined by |. */
    String stored(String table, String... keys) {
        List<String> out = new ArrayList<>();
        // Only the first row of the table is read, one value for each key.
        for (String k : keys) out.add(server.rows(table).get(0).get(k));
        return String.join("|", out);
    }

    /** The simple class name of the screen the activity starts next (waiting for a server check). */
    static String next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent, so a second call sees the next one. The
        // substring keeps the part after the last dot.
        String name = shadowOf(a).getNextStartedActivity().getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    static void place(Activity a, String district, String taluka, String gaam) {
        // The district goes first, since picking a district resets the taluka.
        pick(a, R.id.etCity, district);
        pick(a, R.id.etTaluko, taluka);
        pick(a, R.id.etJilo, gaam);
    }

    /** The launcher's home once the ads have arrived (ad rows need them). */
    Activity home() throws Exception {
        Activity home = launch();
        // ads_list is static. Checking the first entry against this server's address ensures the
        // ads come from this run's server.
        waitFor(() -> !BaseActivity.ads_list.isEmpty() && BaseActivity.ads_list.get(0).startsWith(server.mainUrl()));
        return home;
    }

    /** Gives account 1 its own profile on the stand-in. */
    static void profile() throws Exception {
        post("AddProfile", "Userid", "1", "Relation", "self", "Name", "મહેશ", "Surname", "પટેલ", "Gender", "Male", "MobileNo", "9999999991");
    }

    /** Account 1 with a profile, logged in: the home once it has read the profile back. */
    Activity member() throws Exception {
        profile();
        Activity home = login("9999999991", "1234");
        // Waits for both the profile read back into AppLocal and this server's ads.
        waitFor(() -> !new AppLocal(home).getUserid().isEmpty() && BaseActivity.ads_list.get(0).startsWith(server.mainUrl()));
        return home;
    }

    /** Like follow, but keeps the controller so the screen can be paused and resumed. */
    static ActivityController<? extends Activity> open(Activity from) throws Exception {
        // Takes the started intent and builds its activity class by name. setup() then runs it
        // through to resumed and visible.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    static void committee(String name, String district, String taluka, String gaam) throws Exception {
        post("AddCommittee", "CommitteeName", name, "City", district, "Taluka", taluka, "Gaam", gaam, "ContactNo", "9800000000");
    }

    static void wadi(String name, String district, String taluka, String gaam) throws Exception {
        // Each vadi belongs to account 1.
        post("AddWadi", "WadiName", name, "District", district, "Taluka", taluka, "Gaam", gaam, "ContactNo", "9800000000", "UserID", "1");
    }

    /** Picks a photo, sends the form and waits until the screen closes on the server's success. */
    static void sendWithPhoto(Activity add, int button) throws Exception {
        photo(add, R.id.ivProfile);
        click(add, button);
        // The form finishes only once the server has accepted the post.
        waitFor(add::isFinishing);
    }

    /** Resumes a list screen (back from an add) and waits until it shows exactly these rows. */
    static void shownOnReturn(ActivityController<? extends Activity> list, int rv, String... shown) {
        // Resuming the list makes it reload, the same way it does on return from a form.
        list.resume();
        waitFor(() -> rows(list.get(), rv).equals(Arrays.asList(shown)));
    }

    /** Binds one row of a list as the screen would. */
    @SuppressWarnings("unchecked")
    static View row(Activity a, int rvId, int pos) {
        RecyclerView rv = a.findViewById(rvId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // The holder is created for the position's own view type, so ad rows get their ad layout.
        // It is never attached to the RecyclerView.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(pos));
        ad.bindViewHolder(h, pos);
        return h.itemView;
    }

    /** One row bound to each position in turn, as a scrolled list reuses it. */
    @SuppressWarnings("unchecked")
    static View rebound(Activity a, int rvId) {
        RecyclerView rv = a.findViewById(rvId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // One holder of view type 0 is created once and bound to every position in order.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
        for (int i = 0; i < ad.getItemCount(); i++) ad.bindViewHolder(h, i);
        return h.itemView;
    }

    /** What each row of a list shows: its name, or AD for an ad row. */
    static List<String> rows(Activity a, int rvId) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = a.findViewById(rvId);
        // With no adapter yet, the result is an empty list, so waitFor can poll before the list
        // loads.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View v = row(a, rvId, i), ad = v.findViewById(R.id.ivAdview);
            // A row counts as an ad when its ad view exists and is visible; otherwise it is the
            // trimmed tvName text.
            out.add(ad != null && ad.getVisibility() == View.VISIBLE ? "AD" : ((TextView) v.findViewById(R.id.tvName)).getText().toString().trim());
        }
        return out;
    }
}
