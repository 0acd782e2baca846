/*
 * Tests the member profile screens: the first fill and later update of MyProfileActivity, the
 * family list and its member form, private members in the directory, photo and permission
 * handling, and AppUtils.convertDate. Profiles are written to the server with seed, which posts a
 * full default profile that extra pairs can override. Results are read back from server rows
 * joined by of, or from views joined by texts. Forms are reached through drawer entries 1 (own
 * profile) and 2 (family) with next or follow, and filled through their pickers by fill. answering
 * swaps in a server that fails chosen endpoints, and blocked reports any loading dialog left open
 * after such a failure.
 */
package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.standin.StandInServer;
import com.bumptech.glide.request.Request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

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
public class ProfileTest extends AppTest {
    @Test
    public void fillInMyProfileForTheFirstTimeThenHomeShowsThePicture() throws Exception {
        // Account 1 has no profile yet, so entry 1 opens an empty MyProfileActivity.
        Activity form = follow(drawer(login("9999999991", "1234"), 1));
        assertTrue(form instanceof MyProfileActivity);
        fill(form, "Ramesh", "Orchard");
        // Ticks the matrimony register, which is stored as true.
        click(form, R.id.checkMerid);
        photo(form, R.id.ivProfile);
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        Map<String, String> me = server.rows("profiles").get(0);
        // fill picks 17 May 1990, which reaches the server as 1990-05-17T00:00:00. Orchard is free
        // text, typed after choosing the other option.
        assertEquals("1|self|અમદાવાદ|સાણંદ|ગોધાવી|1990-05-17T00:00:00|Orchard|9999999991|true", of(me, "Userid", "Relation",
                "District", "Taluka", "City", "Birthdate", "ProfessionalDetail", "MobileNo", "MatrimonyRegister"));
        // The picked photo is uploaded and named in Picture.
        assertFalse(me.get("Picture").isEmpty());
        Activity home = follow(form);
        ImageView pic = home.findViewById(R.id.ivProfile);
        // Home shows the picture once AppLocal marks the member verified and Glide has completed
        // the request.
        waitFor(() -> new AppLocal(home).getVerify() && loaded(pic));
    }

    @Test
    public void updateMyProfileFromTheFilledFormAndRefuseAnEmptyName() throws Exception {
        Activity form = myForm();
        // The stored birth date comes back displayed as day-month-year.
        assertEquals("અમદાવાદ|સાણંદ|ગોધાવી|17-05-1990", texts(form, R.id.etCity, R.id.etTaluko, R.id.etJilo, R.id.etdob));
        // A name made only of a space is refused like an empty one.
        type(form, R.id.etName, " ");
        click(form, R.id.btnSubmit);
        assertEquals("નામ ઉમેરો", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertFalse(form.isFinishing());
        type(form, R.id.etName, "Mahesh");
        type(form, R.id.etAddress, "2 New Road");
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        // The update changes name and address while keeping the seeded detail and date.
        assertEquals("2|Mahesh|2 New Road|કપાસ|1990-05-17T00:00:00",
                of(server.rows("profiles").get(0), "Userid", "Name", "Address", "ProfessionalDetail", "Birthdate"));
        // Opening the profile again from the new home must show the saved address.
        Activity again = follow(drawer(follow(form), 1));
        waitFor(() -> texts(again, R.id.etAddress).equals("2 New Road"));
    }

    @Test
    public void myFamilySendsToTheProfileFormFirstThenListsTheOtherMembers() throws Exception {
        Activity home = login("9999999991", "1234");
        // Without a profile of its own, entry 2 first sends the account to the profile form with a
        // toast.
        assertTrue(next(drawer(home, 2)) instanceof MyProfileActivity);
        assertEquals("તમારી વિગત ભરો", ShadowToast.getTextOfLatestToast());
        seed("1", "Ramesh", "9999999991");
        seed("1", "Kiran", "9999900001", "Relation", "પુત્ર");
        // With both profiles seeded, the family list shows only Kiran; the member's own profile is
        // left out.
        RecyclerView list = family(next(drawer(home, 2)));
        assertEquals(1, list.getAdapter().getItemCount());
        // The name row puts a label before the name.
        assertEquals("નામ:Kiran", texts(row(list, 0), R.id.tvName));
    }

    @Test
    public void addAFamilyMemberWithItsPhotoAndSeeItListedOnReturn() throws Exception {
        seed("1", "Ramesh", "9999999991");
        Activity home = drawer(login("9999999991", "1234"), 2);
        // The family list is built by hand from the started intent, so the test can pause it while
        // the member form is open and resume it later.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        ActivityController<FamilyList> controller = Robolectric.buildActivity(FamilyList.class, started).setup();
        RecyclerView list = family(controller.get());
        assertEquals(0, list.getAdapter().getItemCount());
        // lblRight opens the new-member form; the list is paused first, as it would be behind the
        // form.
        Activity form = follow(click(controller.pause().get(), R.id.lblRight));
        fill(form, "Kiran", "કપાસ");
        pick(form, R.id.etRelation, "પુત્ર");
        photo(form, R.id.btnSubmit);
        // Picking the photo posts nothing, so only the own profile is on the server.
        assertEquals(1, server.rows("profiles").size());
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        Map<String, String> kid = server.rows("profiles").get(1);
        assertEquals("1|પુત્ર|કપાસ", of(kid, "Userid", "Relation", "ProfessionalDetail"));
        assertFalse(kid.get("Picture").isEmpty());
        // Resuming the list must reload it from the server and show the new member.
        controller.resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("પુત્ર", texts(row(list, 0), R.id.tvRelation));
    }

    @Test
    public void editAFamilyMemberAndMarkItPrivateToHideItsNumberInTheDirectory() throws Exception {
        seed("1", "Ramesh", "9999999991");
        seed("1", "Gita", "9999900002", "Relation", "પત્ની", "Gender", "સ્ત્રી", "Birthdate", "02-01-1992");
        Activity home = login("9999999991", "1234");
        Activity family = next(drawer(home, 2));
        row(family(family), 0).performClick();
        Activity form = follow(family);
        // The edit form is filled from Gita's row, and its button reads Update Family Member.
        assertEquals("Gita|પત્ની|02-01-1992|અમદાવાદ|ગોધાવી|Update Family Member", texts(form, R.id.etName,
                R.id.etRelation, R.id.etdob, R.id.etCity, R.id.etJilo, R.id.btnSubmit));
        // Changes the second number and then, on the next line, makes the member private.
        type(form, R.id.etMobile2, "9999900003");
        ((Switch) form.findViewById(R.id.isPrivat)).setChecked(true);
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        // The form's 02-01-1992 is read day first, so it is stored as 1992-01-02T00:00:00.
        assertEquals("9999900003|true|1992-01-02T00:00:00", of(server.rows("profiles").get(1), "MobileNo2", "Private", "Birthdate"));

        // A directory search by district gives three results; the first must show its number and
        // the third must show none.
        Activity search = next(click(home, R.id.llDirectory));
        pick(search, R.id.etCity, "અમદાવાદ");
        RecyclerView found = next(click(search, R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> found.getAdapter().getItemCount() == 3);
        assertEquals("9999999991|", texts(row(found, 0), R.id.tvMobile) + "|" + texts(row(found, 2), R.id.tvMobile));
    }

    @Test
    public void checkProfilieFalseSendsTheDirectoryAndMatrimonyTilesToMyProfile() throws Exception {
        Activity home = login("9999999991", "1234");
        // Both tiles check the profile first; with none, each opens MyProfileActivity with the
        // extra key "1".
        for (int tile : new int[]{R.id.llDirectory, R.id.llMatrimony}) {
            Activity form = next(click(home, tile));
            assertTrue(form instanceof MyProfileActivity);
            assertEquals("1", form.getIntent().getStringExtra("key"));
        }
    }

    @Test
    public void myProfileRefusesABadEmailAndTakesAGoodOne() throws Exception {
        Activity form = myForm();
        // Each value must be refused: no @, no dot after the @, a double @, a space, and a
        // one-letter ending.
        for (String bad : new String[]{"mahesh", "mahesh@mail", "mahesh@@mail.com", "ma hesh@mail.com", "mahesh@mail.c"}) {
            type(form, R.id.etEmail, bad);
            click(form, R.id.btnSubmit);
            // The bad value is the assertion message, so a failure names it.
            assertEquals(bad, "માન્ય ઈમેલ દાખલ કરો", ShadowToast.getTextOfLatestToast());
        }
        type(form, R.id.etEmail, "mahesh.patel@mail.example.in");
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        assertEquals("mahesh.patel@mail.example.in", server.rows("profiles").get(0).get("EmailId"));
    }

    @Test
    public void aPhotoThatCannotBeReadIsLeftOutAndBothFormsStillPost() throws Exception {
        seed("2", "Mahesh", "9999999992");
        seed("2", "Kiran", "9999900001", "Relation", "પુત્ર");
        Activity home = login("9999999992", "1234");
        Activity form = follow(drawer(home, 1));
        // The form is ready when its button reads UPDATE and no loading dialog is still showing.
        waitFor(() -> texts(form, R.id.btnSubmit).equals("UPDATE") && !blocked());
        badPhoto(form);
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        // After an update the form returns to HomeActivity.
        assertTrue(follow(form) instanceof HomeActivity);
        Activity family = next(drawer(home, 2));
        row(family(family), 0).performClick();
        Activity member = follow(family);
        badPhoto(member);
        type(member, R.id.etAddress, "3 Lane");
        click(member, R.id.btnSubmit);
        waitFor(member::isFinishing);
        // Kiran's row gets the new address and an empty Picture, since the photo could not be
        // read.
        assertEquals("3 Lane|", of(server.rows("profiles").get(1), "Address", "Picture"));
    }

    @Test
    public void deniedPhotoPermissionsAreNotAskedForAgain() throws Exception {
        seed("2", "Mahesh", "9999999992");
        Activity home = login("9999999992", "1234");
        // The own profile form and the new family member form must each keep the denial.
        deny(follow(drawer(home, 1)));
        Activity family = next(drawer(home, 2));
        family(family);
        deny(follow(click(family, R.id.lblRight)));
    }

    @Test
    public void profileFormsAreFreedWhenTheProfileOrBusinessDetailRequestFails() throws Exception {
        // Both endpoints now answer 500, and every other path is served as before.
        server = answering(server, null, "Get_MyProfile", "Get_BusinessDetail");
        seed("2", "Mahesh", "9999999992");
        Activity home = login("9999999992", "1234");
        Activity mine = follow(drawer(home, 1));
        // The profile request failed, yet its loading dialog must be gone.
        waitFor(() -> texts(mine, R.id.btnSubmit).equals("UPDATE") && !blocked());
        // Choosing a profession loads its business details, and that request now fails too.
        pick(mine, R.id.etWork, "ખેતી");
        waitFor(() -> !blocked());
        // The new-member form is checked the same way.
        Activity member = follow(click(next(drawer(home, 2)), R.id.lblRight));
        pick(member, R.id.etWork, "ખેતી");
        waitFor(() -> !blocked());
    }

    @Test
    public void convertDateShowsTheServersDayInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"America/Los_Angeles", "GMT", "Asia/Kolkata"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // A server date with or without a time must give the same day in zones west of, at
                // and east of GMT.
                assertEquals(id, "17-05-1990", AppUtils.convertDate("1990-05-17T00:00:00"));
                assertEquals(id, "01-01-2000", AppUtils.convertDate("2000-01-01"));
            }
            // A date in any other format gives null.
            assertNull(AppUtils.convertDate("17/05/1990"));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored for later tests.
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    /** Picks a photo through the form's dialog, then deletes its file so that it cannot be loaded. */
    static void badPhoto(Activity form) throws Exception {
        unreadablePhoto(form, R.id.ivProfile);
        // Reading the photo fails, but the gallery intent must still have been started.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(form).getNextStartedActivity().getAction());
    }

    /** Denies the form's photo permissions (no new request may follow), then grants them (the chooser opens). */
    static void deny(Activity form) {
        ShadowActivity.PermissionsRequest asked = asksOnce(form, R.id.ivProfile);
        // Robolectric records the permission request as a started activity with a
        // REQUEST_PERMISSIONS action; after it, nothing else may start.
        assertTrue(shadowOf(form).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(form).peekNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Replays the grant to the form, as the system would after the permission dialog.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The granted request opens the photo chooser, which has a gallery option.
        assertTrue(chooser.isShowing() && chooser.findViewById(R.id.llGallary) != null);
        chooser.dismiss();
        // Sets the permissions back to denied for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** True while a dialog shown in this test still shows, as a loading dialog that was never closed. */
    static boolean blocked() {
        // getShownDialogs keeps every dialog shown since the test began, so only those still
        // showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    /** Stops the old stand-in and starts a fresh one on which the named endpoints answer reply (a 500 when null). */
    static StandInServer answering(StandInServer old, String reply, String... endpoints) throws Exception {
        old.stop();
        // Serves from the stubs folder like the usual server; only the listed endpoints are
        // intercepted.
        StandInServer s = new StandInServer(0, new File("stubs")) {
            @Override
            public Response serve(IHTTPSession session) {
                for (String e : endpoints) {
                    // Matching is on the path's ending. A null reply gives a 500 with an empty
                    // body; any other reply gives a 200 with that body.
                    if (session.getUri().endsWith("/" + e)) return reply == null ? newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "") : newFixedLengthResponse(reply);
                }
                return super.serve(session);
            }
        };
        s.start();
        // The new server may listen at another address, so the app's URLs are pointed at it.
        AppUtils.MainUrl = s.mainUrl();
        AppUtils.BaseUrl = AppUtils.MainUrl + "api/asg/";
        return s;
    }

    /** Adds a profile through the stand-in's AddProfile, as another member's phone would have. */
    static void seed(String userid, String name, String mobile, String... more) throws Exception {
        // Default values of a complete profile as alternating keys and values; Relation self marks
        // it as the member's own.
        String[] base = {"Userid", userid, "Name", name, "MobileNo", mobile, "Surname", "પટેલ", "Gender", "પુરુષ",
                "Birthdate", "17-05-1990", "MaritalStatus", "પરણિત", "Bloodgroup", "B+", "FatherName", "Magan", "Education", "સ્નાતક",
                "Profession", "ખેતી", "ProfessionalDetail", "કપાસ", "Native", "Godhavi", "Mosal", "દેસાઈ", "Address", "1 Main Road",
                "District", "અમદાવાદ", "Taluka", "સાણંદ", "City", "ગોધાવી", "Pincode", "382110", "ProfessionDistrict", "રાજકોટ",
                "ProfessionTaluka", "ગોંડલ", "Relation", "self"};
        Map<String, String> p = new LinkedHashMap<>();
        // LinkedHashMap keeps the base order, and a key repeated in more replaces the base value
        // in place. For example, Relation પુત્ર replaces self. An odd-length more throws
        // ArrayIndexOutOfBoundsException.
        for (String[] kv : new String[][]{base, more}) for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // Flattens the map back into alternating keys and values for post.
        String[] all = new String[p.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> e : p.entrySet()) {
            all[i++] = e.getKey();
            all[i++] = e.getValue();
        }
        post("AddProfile", all);
    }

    /** Seeds account 2's own profile and opens it in MyProfileActivity, filled from the server. */
    static Activity myForm() throws Exception {
        seed("2", "Mahesh", "9999999992");
        Activity form = follow(drawer(login("9999999992", "1234"), 1));
        // Waits until the server's data has filled the form and the button reads UPDATE.
        waitFor(() -> texts(form, R.id.etName, R.id.btnSubmit).equals("Mahesh|UPDATE"));
        return form;
    }

    /** Fills every required field of the profile form through its pickers; detail is a listed one or free text. */
    static void fill(Activity form, String name, String detail) {
        pick(form, R.id.etSurname, "પટેલ");
        type(form, R.id.etName, name);
        pick(form, R.id.etJati, "પુરુષ");
        click(form, R.id.etdob);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May, giving 17 May 1990.
        d.updateDate(1990, 4, 17);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(form, R.id.etMeridstatus, "અપરણિત");
        pick(form, R.id.etBlodgroup, "B+");
        type(form, R.id.etPita, "Magan");
        pick(form, R.id.etStudy, "સ્નાતક");
        pick(form, R.id.etWork, "ખેતી");
        // Only કપાસ counts as a listed detail; any other detail picks the other option and is
        // typed into the extra field.
        boolean listed = detail.equals("કપાસ");
        pick(form, R.id.etWorkDetail, listed ? detail : "અન્ય");
        if (!listed) type(form, R.id.etWorkDetailMore, detail);
        pick(form, R.id.etWorkCity, "રાજકોટ");
        pick(form, R.id.etWorkTaluko, "ગોંડલ");
        type(form, R.id.etVatan, "Godhavi");
        pick(form, R.id.etGam, "દેસાઈ");
        type(form, R.id.etAddress, "1 Main Road");
        pick(form, R.id.etCity, "અમદાવાદ");
        pick(form, R.id.etTaluko, "સાણંદ");
        pick(form, R.id.etJilo, "ગોધાવી");
        type(form, R.id.etPincode, "382110");
    }

    static RecyclerView family(Activity familyList) {
        RecyclerView list = familyList.findViewById(R.id.rvFamily);
        // The adapter is set only once the family request has answered.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static Activity drawer(Activity home, int entry) {
        // Clicks a laid-out drawer row and returns home, so calls can be chained.
        row(home.findViewById(R.id.rvMenu), entry).performClick();
        return home;
    }

    static void layout(View v) {
        // A 1000 by 20000 pixel layout is tall enough that every row in these tests gets a holder.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 20000);
    }

    static View row(RecyclerView list, int pos) {
        layout(list);
        // If pos was not laid out, the holder is null and this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static Activity next(Activity a) throws Exception {
        // Some starts come only after a server answer, so the test waits for one before follow
        // opens it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return follow(a);
    }

    /** True once Glide has put a picture it fetched into the view (not only its placeholder). */
    static boolean loaded(ImageView view) {
        // Glide keeps its Request in the view's tag; isComplete becomes true once the fetched
        // resource, not the placeholder, is set.
        return view.getTag() instanceof Request && ((Request) view.getTag()).isComplete();
    }

    static String of(Map<String, String> row, String... keys) {
        StringBuilder s = new StringBuilder();
        // Each value is prefixed with '|' and the first bar is dropped: keys A and B with values 1
        // and null give "1|null". No keys at all would throw StringIndexOutOfBoundsException.
        for (String k : keys) s.append('|').append(row.get(k));
        return s.substring(1);
    }

    static String texts(Object in, int... ids) {
        StringBuilder s = new StringBuilder();
        // in may be an Activity or a View; every id must name a TextView, otherwise the cast
        // throws ClassCastException.
        for (int id : ids) s.append('|').append(((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText());
        return s.substring(1);
    }
}
