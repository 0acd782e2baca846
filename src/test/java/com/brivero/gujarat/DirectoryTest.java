package com.brivero.gujarat;

import static com.brivero.gujarat.ProfileTest.answering;
import static com.brivero.gujarat.ProfileTest.blocked;
import static com.brivero.gujarat.ProfileTest.layout;
import static com.brivero.gujarat.ProfileTest.next;
import static com.brivero.gujarat.ProfileTest.pick;
import static com.brivero.gujarat.ProfileTest.row;
import static com.brivero.gujarat.ProfileTest.seed;
import static com.brivero.gujarat.ProfileTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.standin.StandInServer;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest extends AppTest {
    @Test
    public void directorySearchByDistrictOpensThePersonWithAddressDetailFamilyAndContactButtons() throws Exception {
        // The rows seeded with "2" (Mahesh and his son Kiran) show up together on Mahesh's family
        // tab further down.
        seed("1", "Ramesh", "9999999991", "District", "સુરત", "Taluka", "ઓલપાડ", "City", "સાયણ");
        seed("2", "Mahesh", "9999999992", "Surname", "દેસાઈ", "FatherName", "Jayanti");
        seed("2", "Kiran", "9999900001", "Surname", "દેસાઈ", "Relation", "પુત્ર", "Address", "2 Side Road");
        seed("3", "Suresh", "9999999993", "District", "રાજકોટ", "Taluka", "ગોંડલ", "City", "મોવિયા");
        Activity search = next(click(login("9999999991", "1234"), R.id.llDirectory));
        assertTrue(search instanceof ActivityDirectory);
        // The age filter is hidden for the directory search; the matrimony test expects it to be
        // visible.
        assertEquals(View.GONE, search.findViewById(R.id.llAge).getVisibility());
        pick(search, R.id.etCity, "અમદાવાદ");
        pick(search, R.id.etTaluko, "સાણંદ");
        RecyclerView list = next(click(search, R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Three items make two members plus one ad at position 1, which matches getAdsize giving
        // one ad for two rows.
        assertEquals(" 1", ads(list));
        assertEquals("Mahesh દેસાઈ|ગોધાવી", texts(row(list, 0), R.id.tvName, R.id.tvCity));
        row(list, 0).findViewById(R.id.tvSms).performClick();
        // The row's SMS button starts an intent whose data is the member's tel: number and whose
        // type is the SMS MIME type.
        assertEquals("tel:9999999992 vnd.android-dir/mms-sms", sms(shadowOf((Activity) list.getContext()).getNextStartedActivity()));
        row(list, 0).performClick();
        // Tapping a row starts the details screen only after a reply arrives, so the test waits
        // for the intent before opening it.
        waitFor(() -> shadowOf((Activity) list.getContext()).peekNextStartedActivity() != null);
        // The controller is kept so the details screen can later be paused, stopped and restarted
        // around the son's screen, as Android does when another activity covers it.
        ActivityController<? extends Activity> shown = VadisCommitteesNoticesTest.open((Activity) list.getContext());
        Activity details = shown.get();

        assertEquals("Mahesh દેસાઈ|(ગોધાવી)|Mo.9999999992", texts(details, R.id.tvName, R.id.tvCity, R.id.tvMobile));
        ViewPager pages = details.findViewById(R.id.vpDetails);
        // The ViewPager's pages must be measured and laid out before their views can be read.
        layout(pages);
        // The address is the address line, district, taluka, and city plus pin code, joined with
        // ",\n".
        assertEquals("1 Main Road,\nઅમદાવાદ,\nસાણંદ,\nગોધાવી 382110", texts(details, R.id.tvAddress));
        click(details, R.id.tabDetail);
        assertEquals("Jayanti", texts(details, R.id.tvPita));
        assertEquals("tel:9999999992", shadowOf(click(details, R.id.tvCall)).getNextStartedActivity().getData().toString());
        assertEquals("tel:9999999992 vnd.android-dir/mms-sms", sms(shadowOf(click(details, R.id.tvSms)).getNextStartedActivity()));
        Intent save = shadowOf(click(details, R.id.tvSave)).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT + " 9999999992", save.getAction() + " " + save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        click(details, R.id.tabFamily);
        layout(pages);
        RecyclerView family = details.findViewById(R.id.rvFamily);
        // Row 0 of the family list is hidden, so Kiran appears as row 1.
        assertEquals(View.GONE, row(family, 0).findViewById(R.id.root).getVisibility());
        assertEquals("નામ:Kiran", texts(row(family, 1), R.id.tvName));
        row(family, 1).performClick();
        // The details screen is paused and stopped before the son's screen is built from the
        // intent it started.
        Activity son = next(shown.pause().stop().get());
        assertEquals("Kiran દેસાઈ", texts(son, R.id.tvName));
        // With checkActivities(true), Robolectric throws when no activity can handle an intent, so
        // the WhatsApp intent fails and the app must show its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(son, R.id.ivWhatsapp);
        assertEquals("Whatsapp not install in your phone", ShadowToast.getTextOfLatestToast());
        // After returning, the address tab has to show the same text again.
        shown.restart().resume();
        click(details, R.id.tabAddress);
        layout(pages);
        assertEquals("1 Main Road,\nઅમદાવાદ,\nસાણંદ,\nગોધાવી 382110", texts(details, R.id.tvAddress));
    }

    @Test
    public void matrimonySearchFindsOnlyRegisteredMembersWithinTheAges() throws Exception {
        seed("1", "Ramesh", "9999999991");
        // Only Mahesh is both registered and aged 30, which is inside 20 to 40. Kiran is 25 but
        // not registered, and Suresh is registered but 50.
        seed("2", "Mahesh", "9999999992", "MaritalStatus", "અપરણિત", "MatrimonyRegister", "true", "Birthdate", born(30));
        seed("2", "Kiran", "9999900001", "MaritalStatus", "અપરણિત", "Relation", "પુત્ર", "Birthdate", born(25));
        seed("3", "Suresh", "9999999993", "MaritalStatus", "અપરણિત", "MatrimonyRegister", "true", "Birthdate", born(50));
        Activity search = next(click(login("9999999991", "1234"), R.id.llMatrimony));
        assertEquals("લગ્ન સંબંધી", ((AppCompatActivity) search).getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.llPin, R.id.llName, R.id.llAge}) {
            assertEquals(id == R.id.llAge ? View.VISIBLE : View.GONE, search.findViewById(id).getVisibility());
        }
        pick(search, R.id.etfromAge, "20");
        pick(search, R.id.ettoAge, "40");
        RecyclerView list = next(click(search, R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Mahesh પટેલ", texts(row(list, 0), R.id.tvName));
    }

    @Test
    public void resultsPlaceOneAdPerPageOfTwoToTenRowsAndPageOnScroll() throws Exception {
        seed("1", "Ramesh", "9999999991", "District", "સુરત");
        seed("3", "Suresh", "9999999993", "District", "રાજકોટ");
        // Ten members are seeded under "2", the first with relation "self" and the rest as sons.
        for (int i = 0; i < 10; i++) seed("2", "Member" + i, "99999000" + (10 + i), "Relation", i == 0 ? "self" : "પુત્ર");
        Activity search = next(click(login("9999999991", "1234"), R.id.llDirectory));
        pick(search, R.id.etCity, "રાજકોટ");
        RecyclerView one = next(click(search, R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> one.getAdapter().getItemCount() == 1);
        // A single row gets no ad, because getAdsize(1) is 0.
        assertEquals("", ads(one));
        pick(search, R.id.etCity, "અમદાવાદ");
        RecyclerView ten = next(click(search, R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> ten.getAdapter().getItemCount() == 11);
        // Ten rows plus one ad at position 9 give 11 items.
        assertEquals(" 9", ads(ten));
        pick(search, R.id.etCity, "All");
        RecyclerView all = next(click(search, R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> all.getAdapter().getItemCount() == 11);
        // Bringing row 10 into view first lets the small scroll reach the list's end and request
        // the next page.
        row(all, 10);
        all.smoothScrollBy(0, 10);
        waitFor(() -> all.getAdapter().getItemCount() == 14);
        // All twelve members fill a first page of 10 rows plus an ad (11 items). The second page
        // adds 2 rows and one ad at 12, giving 11 + 2 + 1 = 14.
        assertEquals(" 9 12", ads(all));

        Method size = ActivityPersonList.class.getDeclaredMethod("getAdsize", int.class);
        size.setAccessible(true);
        // Pairs of rows and ads: one row gets none, 2–10 rows get one, each further 10 rows add
        // one more, and the count stops at 5 (500 rows still give 5).
        int[][] bounds = {{0, 0}, {1, 0}, {2, 1}, {10, 1}, {11, 2}, {20, 2}, {21, 3}, {30, 3}, {31, 4}, {40, 4}, {41, 5}, {500, 5}};
        // getAdsize is an instance method, so it is invoked on the result activity, which is the
        // list's context.
        for (int[] b : bounds) assertEquals("rows " + b[0], b[1], size.invoke(all.getContext(), b[0]));
    }

    @Test
    public void allMeansNoFilterAndEmptyAgesAreSentAsOneToAHundred() throws Exception {
        seed("1", "Ramesh", "9999999991");
        seed("2", "Mahesh", "9999999992", "Surname", "દેસાઈ", "District", "રાજકોટ", "Gender", "સ્ત્રી");
        seed("3", "Suresh", "9999999993", "Surname", "પરમાર", "District", "સુરત", "Education", "અન્ય");
        Activity search = next(click(login("9999999991", "1234"), R.id.llDirectory));
        for (int id : new int[]{R.id.etSurname, R.id.etCity, R.id.etJati, R.id.etMeridstatus, R.id.etStudy, R.id.etwork}) pick(search, id, "All");
        RecyclerView list = next(click(search, R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The parameters are read after the request is sent. Wrapping them in "&" lets each
        // name=value pair, empty values included, be matched as a whole field.
        String sent = "&" + ActivityDirectory.getSearchParam() + "&";
        // "All" must send an empty value for each filter, and untouched ages must go out as 1 and
        // 100.
        for (String p : new String[]{"Surename=", "District=", "City=", "Gender=", "MaritalStatus=", "study=", "Profession=", "ProfessionDetail=", "AgeFrom=1", "AgeTo=100"}) {
            assertTrue(sent, sent.contains("&" + p + "&"));
        }
    }

    @Test
    public void directoryIsFreedWhenAStartingListFailsOrIsNoList() throws Exception {
        // The returned server replaces the field so that stopServer() stops the one actually
        // running.
        server = answering(server, null, "GetDistrict");
        seed("1", "Ramesh", "9999999991");
        Activity home = login("9999999991", "1234");
        next(click(home, R.id.llDirectory));
        waitFor(() -> !blocked());
        // "{}" is valid JSON that holds no list, which is a different failure from the missing
        // reply above.
        server = answering(server, "{}", "GetSurname");
        seed("1", "Ramesh", "9999999991");
        next(click(home, R.id.llDirectory));
        waitFor(() -> !blocked());
    }

    @Test
    public void directoryIsFreedWhenABusinessOrPlacePickOrTheSearchFails() throws Exception {
        seed("1", "Ramesh", "9999999991");
        Activity search = next(click(login("9999999991", "1234"), R.id.llDirectory));
        waitFor(() -> !blocked());
        // With the server stopped, every later request fails, and after each pick and the search
        // the screen must be unblocked again.
        server.stop();
        pick(search, R.id.etwork, "ખેતી");
        waitFor(() -> !blocked());
        pick(search, R.id.etCity, "અમદાવાદ");
        waitFor(() -> !blocked());
        click(search, R.id.btnFind);
        waitFor(() -> !blocked());
    }

    @Test
    public void resultsAreFreedWhenARequestFailsAndAFailedPageIsAskedForAgain() throws Exception {
        seed("1", "Ramesh", "9999999991");
        for (int i = 0; i < 19; i++) seed("2", "Member" + i, "99999000" + (10 + i), "Relation", "પુત્ર");
        Activity search = next(click(login("9999999991", "1234"), R.id.llDirectory));
        // Requests under dead must fail, while url is kept so the working base can be restored.
        String url = AppUtils.BaseUrl, dead = server.mainUrl() + "down/";
        click(search, R.id.btnFind);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        // The base is switched after the search has started the results screen but before that
        // screen is created, so its first request fails.
        AppUtils.BaseUrl = dead;
        follow(search);
        waitFor(() -> !blocked());
        AppUtils.BaseUrl = url;
        Activity results = next(click(search, R.id.btnFind));
        RecyclerView list = results.findViewById(R.id.rvContects);
        // Twenty members give a first page of 10 rows plus one ad.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        AppUtils.BaseUrl = dead;
        row(list, 0).performClick();
        // A row tap whose details request fails must still leave the list unblocked.
        waitFor(() -> !blocked());
        row(list, 10);
        list.smoothScrollBy(0, 10);
        // The test waits for the scroll to settle and the bottom progress to hide, which means the
        // failed page request has finished.
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && results.findViewById(R.id.BottomProgress).getVisibility() == View.GONE);
        AppUtils.BaseUrl = url;
        row(list, 10);
        list.smoothScrollBy(0, 10);
        // With the base restored, the same page is requested again: 11 + 10 rows + 1 ad gives 22.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void aPageOf31RowsKeepsEveryRowBesideItsFourAds() throws Exception {
        seed("1", "Ramesh", "9999999991");
        for (int i = 1; i < 31; i++) seed("2", "Member" + i, "99999000" + (10 + i), "Relation", "પુત્ર");
        // PAGE_SIZE is static, so it is restored to 10 in finally; otherwise later tests would get
        // pages of 31.
        StandInServer.PAGE_SIZE = 31;
        try {
            RecyclerView list = next(click(next(click(login("9999999991", "1234"), R.id.llDirectory)), R.id.btnFind)).findViewById(R.id.rvContects);
            waitFor(() -> list.getAdapter().getItemCount() == 35);
            // Thirty-one rows get four ads, at every seventh position, which makes 35 items.
            assertEquals(" 6 13 20 27", ads(list));
            // The last item is still a member row, so inserting the ads dropped no member.
            assertEquals("Member30 પટેલ", texts(row(list, 34), R.id.tvName));
        } finally {
            StandInServer.PAGE_SIZE = 10;
        }
    }

    @Test
    public void recycledRowsKeepNoHandlersOfAnotherMemberAndNoCollapseOfTheShownPerson() throws Exception {
        seed("1", "Ramesh", "9999999991");
        seed("2", "Mahesh", "9999999992");
        // Five kin join Mahesh's family; only the last one is private.
        for (int i = 0; i < 5; i++) seed("2", "Kin" + i, "99999000" + (20 + i), "Relation", "પુત્ર", "Private", i == 4 ? "true" : "false");
        RecyclerView list = next(click(next(click(login("9999999991", "1234"), R.id.llDirectory)), R.id.btnFind)).findViewById(R.id.rvContects);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // Showing each row in turn in a one-pixel view recycles and rebinds the view holders.
        for (int i = 0; i < 8; i++) shown(list, i);
        shown(list, 7).findViewById(R.id.tvCall).performClick();
        shown(list, 7).findViewById(R.id.tvSms).performClick();
        // Row 7 is reached only after rows above it were recycled. Its call and SMS buttons start
        // nothing, so no handler bound for an earlier member is left on the row.
        assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        shown(list, 1).performClick();
        Activity details = next((Activity) list.getContext());
        click(details, R.id.tabFamily);
        layout(details.findViewById(R.id.vpDetails));
        RecyclerView family = details.findViewById(R.id.rvFamily);
        for (int i = 0; i < 6; i++) {
            // Only row 0 of the family list stays hidden after recycling.
            assertEquals("row " + i, i == 0 ? View.GONE : View.VISIBLE, shown(family, i).findViewById(R.id.root).getVisibility());
        }
    }

    /** Scrolls the list to the row in a view one pixel high, so that rows scrolled past are recycled. */
    static View shown(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1);
        // findViewHolderForAdapterPosition finds the row only because the layout above has just
        // placed it.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String sms(Intent sms) {
        // The tests compare intents in the form "tel:9999999992 vnd.android-dir/mms-sms".
        return sms.getData() + " " + sms.getType();
    }

    static String born(int years) {
        // One day past the exact birthday, so born(30) gives someone who has turned 30 but not 31,
        // in dd-MM-yyyy form.
        return LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** The positions of the ad rows, each after a space. */
    static String ads(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Each position goes through row(), so every item is laid out; an ad row is recognised by
        // its ivAdview being visible.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (row(list, i).findViewById(R.id.ivAdview).getVisibility() == View.VISIBLE) out.append(' ').append(i);
        return out.toString();
    }
}
