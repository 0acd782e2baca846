package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.brivero.gujarat.Utils.AppLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
    @Test
    public void loggedOutHomeShowsTilesAndLoginLinkWithTheDrawerLocked() throws Exception {
        Activity home = launch();
        assertTrue(home instanceof HomeActivity);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llDirectory).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvLogin).getVisibility());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void loginOpensAFreshHomeWithTheDrawerAndItsTenEntries() throws Exception {
        Activity home = login("9999999991", "1234");
        assertEquals("1", new AppLocal(home).getId());
        assertEquals(View.GONE, home.findViewById(R.id.tvLogin).getVisibility());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(10, ((RecyclerView) home.findViewById(R.id.rvMenu)).getAdapter().getItemCount());
    }
}
