/*
 * Drives the launcher's home screen in Robolectric and checks how it changes with the login state.
 * It covers which tiles, login link and drawer lock show, what the drawer entries do, and how
 * login, logout, password change and the notification switch are kept in AppLocal. Each test
 * starts from launch() or login(), both inherited from AppTest. Results are read from views,
 * toasts, dialogs and the next started activity.
 */
package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.brivero.gujarat.Utils.AppLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
    @Test
    public void loggedOutHomeShowsTilesAndLoginLinkWithTheDrawerLocked() throws Exception {
        // launch() is expected to give the launcher activity, a HomeActivity, with nobody logged
        // in.
        Activity home = launch();
        assertTrue(home instanceof HomeActivity);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llDirectory).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvLogin).getVisibility());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Logged out, the START drawer is locked closed, so it cannot be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void loginOpensAFreshHomeWithTheDrawerAndItsTenEntries() throws Exception {
        Activity home = login("9999999991", "1234");
        // The account with mobile 9999999991 is expected to be stored under user id "1" once
        // logged in.
        assertEquals("1", new AppLocal(home).getId());
        assertEquals(View.GONE, home.findViewById(R.id.tvLogin).getVisibility());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // Tests in this package use the entries by position: 0 puts the menu back, 1 own profile,
        // 2 family, 3 my posts, 4 change password, 5 invite, 6 web links, 7 YouTube, 8 Facebook, 9
        // logout.
        assertEquals(10, ((RecyclerView) home.findViewById(R.id.rvMenu)).getAdapter().getItemCount());
    }

    @Test
    public void notificationSwitchKeepsItsStateOnTheNextLaunch() throws Exception {
        Switch sw = launch().findViewById(R.id.sw_notification);
        // The switch starts checked when nothing has been stored yet.
        assertTrue(sw.isChecked());
        sw.performClick();
        // The click alone must write the preference, before any relaunch happens.
        assertFalse(new AppLocal(sw.getContext()).isEnableNotification());
        // A second launch reads the stored false back into the switch.
        assertFalse(((Switch) launch().findViewById(R.id.sw_notification)).isChecked());
    }

    @Test
    public void aGateOpensLoginWhereAnEmptyFieldSendsNothingAndAWrongPasswordShowsTheServersMessage() throws Exception {
        // Tapping the directory tile while logged out leads to LoginActivity.
        Activity login = ProfileTest.next(click(launch(), R.id.llDirectory));
        assertTrue(login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.etMobile)).setText("9999999991");
        click(login, R.id.btnLogin);
        // With the password empty the form stops at a toast and shows no loading dialog, so no
        // request is sent.
        assertEquals("પાસવર્ડ ઉમેરો", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        ((TextView) login.findViewById(R.id.etPassword)).setText("4321");
        click(login, R.id.btnLogin);
        // A wrong password reaches the server, and the server's own message is shown as the toast.
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login keeps the login screen open and leaves the stored id empty.
        assertEquals("", new AppLocal(login).getId());
    }

    @Test
    public void aProfileCheckAnsweredAfterTheMenuWasReplacedOnlyClosesItsDialog() throws Exception {
        Activity home = login("9999999991", "1234");
        click(home, R.id.llDirectory);
        // When logged in, the directory tile first shows a dialog while the profile is checked.
        Dialog check = ShadowDialog.getLatestDialog();
        ProfileTest.drawer(home, 0);
        ((AppCompatActivity) home).getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !check.isShowing());
        // The late answer only dismisses its dialog; no activity may start from it.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutClearsThePreferencesAndOpensHomeLoggedOut() throws Exception {
        // Entry 9 logs out, and the preferences must already be cleared when it returns.
        Activity home = ProfileTest.drawer(login("9999999992", "1234"), 9);
        assertEquals("", new AppLocal(home).getId());
        // Logging out starts a fresh home and finishes the old one.
        Activity fresh = ProfileTest.next(home);
        assertTrue(home.isFinishing());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.tvLogin).getVisibility());
        DrawerLayout drawer = fresh.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void changePasswordRetiresTheOldOne() throws Exception {
        Activity home = ProfileTest.drawer(login("9999999993", "5678"), 4);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password fields sit somewhere below the custom frame. The loop descends through
        // first children until the first child is an EditText, whose sibling is the second field.
        ViewGroup fields = (ViewGroup) dialog.findViewById(R.id.custom);
        while (!(fields.getChildAt(0) instanceof EditText)) fields = (ViewGroup) fields.getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("5678");
        ((EditText) fields.getChildAt(1)).setText("8765");
        // The first field holds the current password and the second the new one; the positive
        // button submits both.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // The test reaches the login form through the home screen's login link.
        Activity form = follow(click(home, R.id.tvLogin));
        ((TextView) form.findViewById(R.id.etMobile)).setText("9999999993");
        ((TextView) form.findViewById(R.id.etPassword)).setText("5678");
        click(form, R.id.btnLogin);
        // The old password must now be refused.
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        // The new password logs the same account, id "3", back in.
        assertEquals("3", new AppLocal(login("9999999993", "8765")).getId());
    }
}
