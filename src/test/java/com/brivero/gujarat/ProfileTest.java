package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.standin.StandInServer;
import com.bumptech.glide.request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {
    @Test
    public void fillInMyProfileForTheFirstTimeThenHomeShowsThePicture() throws Exception {
        Activity form = follow(drawer(login("9999999991", "1234"), 1));
        assertTrue(form instanceof MyProfileActivity);
        fill(form, "રમેશ", "બાગાયત");
        click(form, R.id.checkMerid);
        photo(form, R.id.ivProfile);
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);

        Map<String, String> me = server.rows("profiles").get(0);
        assertEquals("1|self|અમદાવાદ|સાણંદ|ગોધાવી|1990-05-17T00:00:00|બાગાયત|9999999991|true",
                String.join("|", me.get("Userid"), me.get("Relation"), me.get("District"), me.get("Taluka"), me.get("City"),
                        me.get("Birthdate"), me.get("ProfessionalDetail"), me.get("MobileNo"), me.get("MatrimonyRegister")));
        assertFalse(me.get("Picture").isEmpty());
        Activity home = follow(form);
        ImageView pic = home.findViewById(R.id.ivProfile);
        waitFor(() -> new AppLocal(home).getVerify() && loaded(pic));
    }

    @Test
    public void updateMyProfileFromTheFilledFormAndRefuseAnEmptyName() throws Exception {
        seed(server, "2", "મહેશ", "9999999992");
        Activity form = follow(drawer(login("9999999992", "1234"), 1));
        waitFor(() -> text(form, R.id.etName).equals("મહેશ") && text(form, R.id.btnSubmit).equals("UPDATE"));
        assertEquals("અમદાવાદ|સાણંદ|ગોધાવી|17-05-1990", String.join("|", text(form, R.id.etCity),
                text(form, R.id.etTaluko), text(form, R.id.etJilo), text(form, R.id.etdob)));
        type(form, R.id.etName, " ");
        click(form, R.id.btnSubmit);
        assertEquals("નામ ઉમેરો", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertFalse(form.isFinishing());

        type(form, R.id.etName, "મહેશ");
        type(form, R.id.etAddress, "૨ નવો માર્ગ");
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        Map<String, String> row = server.rows("profiles").get(0);
        assertEquals("2|મહેશ|૨ નવો માર્ગ|કપાસ|1990-05-17T00:00:00", String.join("|", row.get("Userid"), row.get("Name"),
                row.get("Address"), row.get("ProfessionalDetail"), row.get("Birthdate")));
        Activity again = follow(drawer(follow(form), 1));
        waitFor(() -> text(again, R.id.etAddress).equals("૨ નવો માર્ગ"));
    }

    @Test
    public void myFamilySendsToTheProfileFormFirstThenListsTheOtherMembers() throws Exception {
        Activity home = login("9999999991", "1234");
        Activity form = next(drawer(home, 2));
        assertTrue(form instanceof MyProfileActivity);
        assertEquals("તમારી વિગત ભરો", ShadowToast.getTextOfLatestToast());
        seed(server, "1", "રમેશ", "9999999991");
        seed(server, "1", "કિરણ", "9999900001", "Relation", "પુત્ર");
        Activity family = next(drawer(home, 2));
        RecyclerView list = family.findViewById(R.id.rvFamily);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("નામ:કિરણ", ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void addAFamilyMemberWithItsPhotoAndSeeItListedOnReturn() throws Exception {
        seed(server, "1", "રમેશ", "9999999991");
        Activity home = login("9999999991", "1234");
        waitFor(() -> shadowOf(drawer(home, 2)).peekNextStartedActivity() != null);
        ActivityController<? extends Activity> family = open(home);
        RecyclerView list = family.get().findViewById(R.id.rvFamily);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        Activity form = follow(click(family.get(), R.id.lblRight));
        family.pause();
        fill(form, "કિરણ", "કપાસ");
        pick(form, R.id.etRelation, "પુત્ર");
        photo(form, R.id.btnSubmit);
        assertEquals(1, server.rows("profiles").size());
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        Map<String, String> kid = server.rows("profiles").get(1);
        assertEquals("1|પુત્ર|કપાસ", kid.get("Userid") + "|" + kid.get("Relation") + "|" + kid.get("ProfessionalDetail"));
        assertFalse(kid.get("Picture").isEmpty());
        family.resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("પુત્ર", ((TextView) row(list, 0).findViewById(R.id.tvRelation)).getText().toString());
    }

    @Test
    public void editAFamilyMemberAndMarkItPrivateToHideItsNumberInTheDirectory() throws Exception {
        seed(server, "1", "રમેશ", "9999999991");
        seed(server, "1", "ગીતા", "9999900002", "Relation", "પત્ની", "Gender", "સ્ત્રી", "Birthdate", "02-01-1992");
        Activity home = login("9999999991", "1234");
        Activity family = next(drawer(home, 2));
        RecyclerView list = family.findViewById(R.id.rvFamily);
        waitFor(() -> list.getAdapter() != null);
        row(list, 0).performClick();
        Activity form = follow(family);
        assertEquals("ગીતા|પત્ની|02-01-1992|અમદાવાદ|ગોધાવી|Update Family Member", String.join("|", text(form, R.id.etName),
                text(form, R.id.etRelation), text(form, R.id.etdob), text(form, R.id.etCity), text(form, R.id.etJilo), text(form, R.id.btnSubmit)));
        type(form, R.id.etMobile2, "9999900003");
        ((Switch) form.findViewById(R.id.isPrivat)).setChecked(true);
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        Map<String, String> wife = server.rows("profiles").get(1);
        assertEquals("9999900003|true|1992-01-02T00:00:00", wife.get("MobileNo2") + "|" + wife.get("Private") + "|" + wife.get("Birthdate"));

        Activity search = next(click(home, R.id.llDirectory));
        pick(search, R.id.etCity, "અમદાવાદ");
        Activity results = next(click(search, R.id.btnFind));
        RecyclerView found = results.findViewById(R.id.rvContects);
        waitFor(() -> found.getAdapter().getItemCount() == 3);
        assertEquals("9999999991", ((TextView) row(found, 0).findViewById(R.id.tvMobile)).getText().toString());
        assertEquals("", ((TextView) row(found, 2).findViewById(R.id.tvMobile)).getText().toString());
    }

    @Test
    public void checkProfilieFalseSendsEachGatedTileToMyProfile() throws Exception {
        Activity home = login("9999999991", "1234");
        for (int tile : new int[]{R.id.llDirectory, R.id.llMatrimony, R.id.llAvsan}) {
            Intent next = nextIntent(click(home, tile));
            assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1", next.getStringExtra("key"));
        }
    }

    @Test
    public void myProfileRefusesABadEmailAndTakesAGoodOne() throws Exception {
        seed(server, "2", "મહેશ", "9999999992");
        Activity form = follow(drawer(login("9999999992", "1234"), 1));
        waitFor(() -> text(form, R.id.etName).equals("મહેશ") && text(form, R.id.btnSubmit).equals("UPDATE"));
        for (String bad : new String[]{"mahesh", "mahesh@mail", "mahesh@@mail.com", "ma hesh@mail.com", "mahesh@mail.c"}) {
            type(form, R.id.etEmail, bad);
            click(form, R.id.btnSubmit);
            assertEquals(bad, "માન્ય ઈમેલ દાખલ કરો", ShadowToast.getTextOfLatestToast());
        }
        type(form, R.id.etEmail, "mahesh.patel@mail.example.in");
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        assertEquals("mahesh.patel@mail.example.in", server.rows("profiles").get(0).get("EmailId"));
    }

    @Test
    public void convertDateShowsTheServersDayInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"America/Los_Angeles", "GMT", "Asia/Kolkata"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                assertEquals(id, "17-05-1990", AppUtils.convertDate("1990-05-17T00:00:00"));
                assertEquals(id, "01-01-2000", AppUtils.convertDate("2000-01-01"));
            }
            assertEquals(null, AppUtils.convertDate("17/05/1990"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    /** Adds a profile through the stand-in's AddProfile, as another member's phone would have. */
    static void seed(StandInServer server, String userid, String name, String mobile, String... more) throws Exception {
        String[] base = {"Userid", userid, "Name", name, "MobileNo", mobile, "Surname", "પટેલ", "Gender", "પુરુષ",
                "Birthdate", "17-05-1990", "MaritalStatus", "પરણિત", "Bloodgroup", "B+", "FatherName", "મગન", "Education", "સ્નાતક",
                "Profession", "ખેતી", "ProfessionalDetail", "કપાસ", "Native", "ગોધાવી", "Mosal", "દેસાઈ", "Address", "૧ મુખ્ય માર્ગ",
                "District", "અમદાવાદ", "Taluka", "સાણંદ", "City", "ગોધાવી", "Pincode", "382110", "ProfessionDistrict", "રાજકોટ",
                "ProfessionTaluka", "ગોંડલ", "Relation", "self", "MatrimonyRegister", "false"};
        Map<String, String> p = new LinkedHashMap<>();
        for (String[] kv : new String[][]{base, more}) for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) body.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.mainUrl() + "api/asg/AddProfile").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.substring(1).getBytes("UTF-8"));
        }
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"true\""));
    }

    /** Fills every required field of the profile form through its pickers; detail is a listed one or free text. */
    static void fill(Activity form, String name, String detail) {
        pick(form, R.id.etSurname, "પટેલ");
        type(form, R.id.etName, name);
        pick(form, R.id.etJati, "પુરુષ");
        click(form, R.id.etdob);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(1990, 4, 17);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(form, R.id.etMeridstatus, "અપરણિત");
        pick(form, R.id.etBlodgroup, "B+");
        type(form, R.id.etPita, "મગન");
        pick(form, R.id.etStudy, "સ્નાતક");
        pick(form, R.id.etWork, "ખેતી");
        boolean listed = detail.equals("કપાસ") || detail.equals("મગફળી");
        pick(form, R.id.etWorkDetail, listed ? detail : "અન્ય");
        if (!listed) type(form, R.id.etWorkDetailMore, detail);
        pick(form, R.id.etWorkCity, "રાજકોટ");
        pick(form, R.id.etWorkTaluko, "ગોંડલ");
        type(form, R.id.etVatan, "ગોધાવી");
        pick(form, R.id.etGam, "દેસાઈ");
        type(form, R.id.etAddress, "૧ મુખ્ય માર્ગ");
        pick(form, R.id.etCity, "અમદાવાદ");
        pick(form, R.id.etTaluko, "સાણંદ");
        pick(form, R.id.etJilo, "ગોધાવી");
        type(form, R.id.etPincode, "382110");
    }

    static Activity drawer(Activity home, int entry) {
        row(home.findViewById(R.id.rvMenu), entry).performClick();
        return home;
    }

    /** Lays the list out and returns the row at pos. */
    static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Waits for the activity to start another (after a server reply) and returns that intent. */
    static Intent nextIntent(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static Activity next(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return follow(a);
    }

    static ActivityController<? extends Activity> open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** True once Glide has put a picture it fetched into the view (not only its placeholder). */
    static boolean loaded(ImageView view) {
        Object r = view.getTag();
        return r instanceof Request && ((Request) r).isComplete();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Opens the picker behind the view (once its list has come from the server) and picks the item. */
    static void pick(Activity a, int id, String item) {
        waitFor(() -> {
            a.findViewById(id).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ListAdapter items = d instanceof AlertDialog && ((AlertDialog) d).getListView() != null ? ((AlertDialog) d).getListView().getAdapter() : null;
            for (int i = 0; items != null && i < items.getCount(); i++) if (item.equals(items.getItem(i))) return true;
            if (d != null) d.dismiss();
            return false;
        });
        choose(item);
    }

    /** Clicks the view that opens the photo dialog, takes its gallery entry and answers with a small picture. */
    static void photo(Activity a, int id) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(a, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.llGallary).performClick();
        Intent get = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        File f = new File(a.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }
}
