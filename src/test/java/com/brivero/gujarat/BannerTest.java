/*
 * Checks the home screen's banner pager against the static BaseActivity.ads_list. With the server
 * stopped, the pager falls back to eight default pages whose first image still loads. With the
 * server running, the list fills with two ad addresses and the pager is built with two pages.
 */
package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AppTest {
    @Test
    public void withoutAdsTheBannerShowsTheDefaultDrawables() throws Exception {
        // ads_list is static and outlives each launch, so it is cleared first; otherwise ads left
        // over from an earlier test would decide the page count.
        BaseActivity.ads_list.clear();
        server.stop(); // no GetAds reply, so the banner is built with no ads
        ViewPager pager = launch().findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        ImageView page = pager.getChildAt(0).findViewById(R.id.ivPage);
        waitFor(() -> page.getDrawable() != null);
    }

    @Test
    public void homeLoadsTheAdsThatTheBannerAndListsShow() throws Exception {
        BaseActivity.ads_list.clear();
        launch();
        waitFor(() -> BaseActivity.ads_list.size() == 2);
        for (String ad : BaseActivity.ads_list) assertTrue(ad, ad.startsWith(server.mainUrl() + "Content/Ads/"));
        // The pager is read from a second launch, made only after the list holds both ads.
        ViewPager pager = launch().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
