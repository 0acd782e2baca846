package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VadiCommitteeTest extends AppTest {
    static final String AHM = "અમદાવાદ", RAJ = "રાજકોટ";

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void vadiListShowsAdRowsFiltersByDistrictThenTalukaAndOpensTheMembers() throws Exception {
        wadi("ઉમિયા વાડી", AHM, "દસક્રોઈ", "અસલાલી");
        wadi("સાણંદ વાડી", AHM, "સાણંદ", "ગોધાવી");
        wadi("ગોંડલ વાડી", RAJ, "ગોંડલ", "મોવિયા");
        post("AddWadiMember", "WadiId", "2", "Name", "રમેશ", "Designation", "પ્રમુખ", "ContactNo", "9800000001");
        Activity list = follow(click(home(), R.id.llVadio));
        waitFor(() -> rows(list, R.id.rvVadio).size() == 4);
        assertEquals(Arrays.asList("ઉમિયા વાડી", "સાણંદ વાડી", "AD", "ગોંડલ વાડી"), rows(list, R.id.rvVadio));
        pick(list, R.id.etCity, AHM);
        assertEquals(Arrays.asList("ઉમિયા વાડી", "સાણંદ વાડી"), rows(list, R.id.rvVadio));
        pick(list, R.id.etTaluko, "સાણંદ");
        assertEquals(Arrays.asList("સાણંદ વાડી"), rows(list, R.id.rvVadio));
        row(list, R.id.rvVadio, 0).performClick();
        Activity members = follow(list);
        waitFor(() -> rows(members, R.id.rvCommiti).size() == 1);
        assertEquals("રમેશ", rows(members, R.id.rvCommiti).get(0));
    }

    @Test
    public void addingAVadiPassesTheGatesChecksTheFieldsAndRefreshesTheList() throws Exception {
        Activity list = follow(click(launch(), R.id.llVadio));
        click(list, R.id.btnAddvadio);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        Activity list2 = follow(click(login("9999999991", "1234"), R.id.llVadio));
        click(list2, R.id.btnAddvadio);
        assertEquals(MyProfileActivity.class.getName(), shadowOf(list2).getNextStartedActivity().getComponent().getClassName());
        profile();
        Activity home = launch();
        waitFor(() -> !new AppLocal(home).getUserid().isEmpty());
        click(list2, R.id.btnAddvadio);
        Intent started = shadowOf(list2).peekNextStartedActivity();
        Activity add = follow(list2);
        click(add, R.id.btnSubmit);
        assertEquals("વાડી ઉમેરો", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etName, "નવી વાડી");
        pick(add, R.id.etCity, RAJ);
        pick(add, R.id.etTaluko, "જસદણ");
        pick(add, R.id.etJilo, "આટકોટ");
        click(add, R.id.btnSubmit);
        assertEquals("મોબાઈલ નંબર ઉમેરો", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("wadis").isEmpty());
        type(add, R.id.etmobile, "9811111111");
        photo(add);
        click(add, R.id.btnSubmit);
        waitFor(add::isFinishing);
        Map<String, String> row = server.rows("wadis").get(0);
        assertEquals("નવી વાડી|રાજકોટ|જસદણ|આટકોટ|9811111111|1", String.join("|", row.get("WadiName"), row.get("District"),
                row.get("Taluka"), row.get("Gaam"), row.get("ContactNo"), row.get("UserID")));
        assertTrue(row.get("Photo").endsWith(".jpg"));
        shadowOf(list2).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> rows(list2, R.id.rvVadio).contains("નવી વાડી"));
        assertEquals(View.VISIBLE, list2.findViewById(R.id.rvVadio).getVisibility());
    }

    @Test
    public void addingAVadiMemberAsksForAPhotoAndRefreshesTheMembers() throws Exception {
        wadi("ઉમિયા વાડી", AHM, "દસક્રોઈ", "અસલાલી");
        Activity list = follow(click(member(), R.id.llVadio));
        waitFor(() -> rows(list, R.id.rvVadio).size() == 1);
        row(list, R.id.rvVadio, 0).performClick();
        Activity members = follow(list);
        waitFor(() -> members.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        click(members, R.id.btnAddMember);
        Intent started = shadowOf(members).peekNextStartedActivity();
        Activity add = follow(members);
        type(add, R.id.etName, "સુરેશ");
        pick(add, R.id.etDesignation, "મંત્રી");
        type(add, R.id.etMobile, "9822222222");
        click(add, R.id.btnAddvadimember);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.rows("wadiMembers").isEmpty());
        photo(add);
        click(add, R.id.btnAddvadimember);
        waitFor(add::isFinishing);
        Map<String, String> row = server.rows("wadiMembers").get(0);
        assertEquals("સુરેશ|મંત્રી|9822222222|1", String.join("|", row.get("Name"), row.get("Designation"), row.get("ContactNo"), row.get("WadiID")));
        assertTrue(row.get("Photo").endsWith(".jpg"));
        shadowOf(members).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> rows(members, R.id.rvCommiti).equals(Arrays.asList("સુરેશ")));
        assertEquals(View.VISIBLE, members.findViewById(R.id.rvCommiti).getVisibility());
    }

    @Test
    public void committeeListShowsAdRowsFiltersByDistrictThenTalukaAndOpensTheMembers() throws Exception {
        committee("ઉમિયા સંગઠન", AHM, "દસક્રોઈ", "અસલાલી");
        committee("સાણંદ સંગઠન", AHM, "સાણંદ", "ગોધાવી");
        committee("ગોંડલ સંગઠન", RAJ, "ગોંડલ", "મોવિયા");
        post("AddCommitteeDetail", "CommitteeId", "2", "Name", "રમેશ", "Designation", "પ્રમુખ", "ContactNo", "9800000001",
                "City", AHM, "Taluka", "સાણંદ", "Gaam", "ગોધાવી");
        Activity list = follow(click(home(), R.id.llCommitee));
        waitFor(() -> rows(list, R.id.rvCommiti).size() == 4);
        assertEquals(Arrays.asList("ઉમિયા સંગઠન", "સાણંદ સંગઠન", "AD", "ગોંડલ સંગઠન"), rows(list, R.id.rvCommiti));
        pick(list, R.id.etCity, AHM);
        assertEquals(Arrays.asList("ઉમિયા સંગઠન", "સાણંદ સંગઠન"), rows(list, R.id.rvCommiti));
        pick(list, R.id.etTaluko, "સાણંદ");
        assertEquals(Arrays.asList("સાણંદ સંગઠન"), rows(list, R.id.rvCommiti));
        row(list, R.id.rvCommiti, 0).performClick();
        Activity members = follow(list);
        waitFor(() -> rows(members, R.id.rvCommiti).size() == 1);
        assertEquals("રમેશ", rows(members, R.id.rvCommiti).get(0));
    }

    @Test
    public void addingACommitteeAsksForAPhotoAndTheListShowsItOnReturn() throws Exception {
        ActivityController<? extends Activity> list = open(click(member(), R.id.llCommitee));
        click(list.get(), R.id.btnAddcommitee);
        Activity add = follow(list.pause().get());
        type(add, R.id.etName, "નવું સંગઠન");
        pick(add, R.id.etCity, "સુરત");
        pick(add, R.id.etTaluko, "કામરેજ");
        pick(add, R.id.etJilo, "કઠોર");
        type(add, R.id.etMobile, "9833333333");
        click(add, R.id.btnsubmitComm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.rows("committees").isEmpty());
        photo(add);
        click(add, R.id.btnsubmitComm);
        waitFor(add::isFinishing);
        Map<String, String> row = server.rows("committees").get(0);
        assertEquals("નવું સંગઠન|સુરત|કામરેજ|કઠોર|9833333333", String.join("|", row.get("CommitteeName"), row.get("City"),
                row.get("Taluka"), row.get("Gaam"), row.get("ContactNo")));
        assertTrue(row.get("CommitteeLogo").endsWith(".jpg"));
        list.resume();
        waitFor(() -> rows(list.get(), R.id.rvCommiti).equals(Arrays.asList("નવું સંગઠન")));
    }

    @Test
    public void addingACommitteeMemberNeedsADesignationAndAPhotoAndShowsOnReturn() throws Exception {
        committee("ઉમિયા સંગઠન", AHM, "દસક્રોઈ", "અસલાલી");
        Activity list = follow(click(member(), R.id.llCommitee));
        waitFor(() -> rows(list, R.id.rvCommiti).size() == 1);
        row(list, R.id.rvCommiti, 0).performClick();
        ActivityController<? extends Activity> members = open(list);
        click(members.get(), R.id.btnAddMember);
        Activity add = follow(members.pause().get());
        type(add, R.id.etName, "સુરેશ");
        pick(add, R.id.etCity, AHM);
        pick(add, R.id.etTaluko, "દસક્રોઈ");
        pick(add, R.id.etJilo, "બારેજા");
        type(add, R.id.etMobile, "9844444444");
        click(add, R.id.btnsubmitComm);
        assertEquals("હોદ્દો પસંદ કરો", ShadowToast.getTextOfLatestToast());
        pick(add, R.id.etDesignation, "ખજાનચી");
        photo(add);
        click(add, R.id.btnsubmitComm);
        waitFor(add::isFinishing);
        Map<String, String> row = server.rows("committeeMembers").get(0);
        assertEquals("1|સુરેશ|ખજાનચી|અમદાવાદ|દસક્રોઈ|બારેજા|9844444444", String.join("|", row.get("CommitteeId"), row.get("Name"),
                row.get("Designation"), row.get("City"), row.get("Taluka"), row.get("Gaam"), row.get("ContactNo")));
        assertTrue(row.get("Photograph").endsWith(".jpg"));
        members.resume();
        waitFor(() -> rows(members.get(), R.id.rvCommiti).equals(Arrays.asList("સુરેશ")));
    }

    // ---- helpers ----

    /** The launcher's home once the ads have arrived (ad rows need them). */
    Activity home() throws Exception {
        Activity home = launch();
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
        waitFor(() -> !new AppLocal(home).getUserid().isEmpty() && BaseActivity.ads_list.get(0).startsWith(server.mainUrl()));
        return home;
    }

    /** Like follow, but keeps the controller so the screen can be paused and resumed. */
    static ActivityController<? extends Activity> open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    static void committee(String name, String district, String taluka, String gaam) throws Exception {
        post("AddCommittee", "CommitteeName", name, "City", district, "Taluka", taluka, "Gaam", gaam, "ContactNo", "9800000000");
    }

    static void wadi(String name, String district, String taluka, String gaam) throws Exception {
        post("AddWadi", "WadiName", name, "District", district, "Taluka", taluka, "Gaam", gaam, "ContactNo", "9800000000", "UserID", "1");
    }

    /** Posts a form to the stand-in directly, as test setup. */
    static void post(String endpoint, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.BaseUrl + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String reply = s.next();
            assertTrue(reply, reply.contains("\"success\":\"true\""));
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Opens a picker field until its list holds the item (lists arrive from the server), then picks it. */
    static void pick(Activity a, int id, String item) {
        waitFor(() -> {
            click(a, id);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            boolean has = false;
            for (int i = 0; d.getListView() != null && i < d.getListView().getAdapter().getCount(); i++) {
                has |= item.equals(String.valueOf(d.getListView().getAdapter().getItem(i)));
            }
            if (!has) d.dismiss();
            return has;
        });
        choose(item);
    }

    /** Picks a small PNG through the screen's photo dialog and the gallery. */
    static void photo(Activity a) throws Exception {
        File png = new File(a.getCacheDir(), "pick.png");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(a, R.id.ivProfile);
        ShadowDialog.getLatestDialog().findViewById(R.id.llGallary).performClick();
        Intent get = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Binds one row of a list as the screen would. */
    @SuppressWarnings("unchecked")
    static View row(Activity a, int rvId, int pos) {
        RecyclerView rv = a.findViewById(rvId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(pos));
        ad.bindViewHolder(h, pos);
        return h.itemView;
    }

    /** What each row of a list shows: its name, or AD for an ad row. */
    static List<String> rows(Activity a, int rvId) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = a.findViewById(rvId);
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View v = row(a, rvId, i), ad = v.findViewById(R.id.ivAdview);
            out.add(ad != null && ad.getVisibility() == View.VISIBLE ? "AD" : ((TextView) v.findViewById(R.id.tvName)).getText().toString().trim());
        }
        return out;
    }
}
