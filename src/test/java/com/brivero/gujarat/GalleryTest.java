/*
 * Walks the gallery from the home screen: the album list, pull to refresh, an album's photo grid,
 * then the full-screen pager, and finally saving and sharing the photo shown there. Lists are read
 * through row(), which waits for the server reply and lays the list out at 1080×1920 so its row
 * views exist. loaded() reads the address given to Glide from the request object kept in the
 * ImageView's tag.
 */
package com.brivero.gujarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivero.gujarat.Gallary.Gallary_pager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTest {
    /** Lays the list out once its reply has come, and returns its row i, as the screen shows it. */
    static View row(Activity a, int listId, int i) {
        RecyclerView rv = a.findViewById(listId);
        // The adapter only exists once the reply arrives, and it must hold more than i items
        // before row i can be shown.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // This returns null for a row that falls outside the 1920-pixel-high area.
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** The address Glide was asked to load into the image. */
    static Object loaded(ImageView iv) throws Exception {
        Object request = iv.getTag();
        // The private "model" field is read by reflection from the request's class, so this
        // depends on that class having a field with that name.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /**
     * Opens the first album and taps photo 1. Each follow builds the next screen from the intent
     * the previous one started, and the pager is returned.
     */
    Activity pagerAtSecondPhoto() throws Exception {
        Activity albums = follow(click(launch(), R.id.llGallary));
        row(albums, R.id.rvGallary, 0).performClick();
        Activity photos = follow(albums);
        row(photos, R.id.rvSubGallary, 1).performClick();
        return follow(photos);
    }

    @Test
    public void galleryAlbumsRefreshPhotosAndPagerAtTheTappedPhoto() throws Exception {
        String pics = server.mainUrl() + "Content/Gallery/";
        Activity albums = follow(click(launch(), R.id.llGallary));
        View first = row(albums, R.id.rvGallary, 0);
        RecyclerView grid = albums.findViewById(R.id.rvGallary);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("વાર્ષિક સંમેલન", text(first, R.id.tvGTitle));
        assertEquals(pics + "g1.png", loaded(first.findViewById(R.id.ivMainImg)));

        // pull to refresh: the listener the swipe calls reloads a fresh list, not an appended one
        RecyclerView.Adapter before = grid.getAdapter();
        // SwipeRefreshLayout keeps its listener in the private mListener field, so onRefresh is
        // called directly instead of performing a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(albums.findViewById(R.id.refresh))).onRefresh();
        // A refresh sets a new adapter, so a different adapter instance marks that the reload
        // arrived. A count of 2 afterwards shows the list was replaced, not appended to.
        waitFor(() -> grid.getAdapter() != before);
        assertEquals(2, grid.getAdapter().getItemCount());

        row(albums, R.id.rvGallary, 0).performClick();
        Activity photos = follow(albums);
        assertEquals("વાર્ષિક સંમેલન", ((AppCompatActivity) photos).getSupportActionBar().getTitle());
        assertEquals("સમાજનું વાર્ષિક સંમેલન", ((TextView) photos.findViewById(R.id.tvDesc)).getText().toString());
        View second = row(photos, R.id.rvSubGallary, 1);
        assertEquals(3, ((RecyclerView) photos.findViewById(R.id.rvSubGallary)).getAdapter().getItemCount());
        assertEquals(pics + "g2.png", loaded(second.findViewById(R.id.ivSubImg)));

        second.performClick();
        Activity pager = follow(photos);
        assertTrue(pager instanceof Gallary_pager);
        // The pager opens at index 1, the photo that was tapped.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        // The whole album's addresses are passed as "imgs", not just the tapped photo.
        assertEquals(Arrays.asList(pics + "g1.png", pics + "g2.png", pics + "g3.png"),
                pager.getIntent().getSerializableExtra("imgs"));
        click(pager, R.id.tvBack);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void savingAndSharingThePhotoOnScreen() throws Exception {
        // Write permission is granted up front so saving proceeds without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity pager = pagerAtSecondPhoto();
        // The saved file is expected in a folder named after the app in external storage, as the
        // only .jpg there.
        File folder = new File(Environment.getExternalStorageDirectory(), pager.getString(R.string.app_name));
        click(pager, R.id.ivSave);
        waitFor(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

        click(pager, R.id.ivShare);
        // Sharing starts its chooser only after work done off the click, so the test waits for the
        // intent.
        waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The mask checks that the read grant flag is set on the share intent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (InputStream in = pager.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // Reading one byte through the content resolver shows the shared URI resolves to a
            // file that is not empty.
            assertTrue(in.read() != -1);
        }
    }
}
