package com.brivero.gujarat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Starts a fresh stand-in server for each test and points the app at it. */
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0, new File("stubs"));
        server.start();
        AppUtils.MainUrl = server.mainUrl();
        AppUtils.BaseUrl = AppUtils.MainUrl + "api/asg/";
    }

    @After
    public void stopServer() throws InterruptedException {
        Thread.sleep(200); // requests still on their way get their answers, not a failure that reaches the next test
        server.stop();
    }

    /** Idles the main looper until the condition holds, as replies arrive from the server. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity the way Android does: from the package's MAIN/LAUNCHER intent. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivero.gujarat");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen that the given activity started last, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started");
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Logs in through the toolbar's link and the login screen; returns the fresh home screen. */
    public static Activity login(String mobile, String password) throws Exception {
        Activity login = follow(click(launch(), R.id.tvLogin));
        ((TextView) login.findViewById(R.id.etMobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        click(login, R.id.btnLogin);
        waitFor(() -> login.isFinishing());
        return follow(login);
    }

    public static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** Picks the item with the given text in the open choice dialog. */
    public static void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItem(i)))) {
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + item);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the picker behind the view (once its list has come from the server) and picks the item. */
    public static void pick(Activity a, int id, String item) {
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

    /** Writes a small red PNG into the app's cache. */
    public static File png(Activity a) throws Exception {
        File png = new File(a.getCacheDir(), "pick.png");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Clicks the view that opens the photo dialog, takes its gallery entry and answers with a small picture. */
    public static void photo(Activity a, int id) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(a, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.llGallary).performClick();
        Intent get = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(a))));
    }

    /** Picks a photo as photo() does, whose file is then gone, so that it cannot be loaded. */
    public static void unreadablePhoto(Activity a, int id) throws Exception {
        photo(a, id);
        assertTrue(new File(a.getCacheDir(), "pick.png").delete());
    }

    /** Denies the photo permissions that a click on the view asks for, checks that no new request follows, and returns the request. */
    public static ShadowActivity.PermissionsRequest asksOnce(Activity a, int id) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(click(a, id)).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        return asked;
    }

    /** Posts a form to the stand-in directly, as test setup; a "Picture" value names a file to upload. */
    public static void post(String endpoint, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.BaseUrl + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        try (OutputStream out = c.getOutputStream()) {
            for (int i = 0; i < kv.length; i += 2) {
                boolean file = kv[i].equals("Picture");
                out.write(("--XX\r\nContent-Disposition: form-data; name=\"" + kv[i] + (file ? "\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n" : "\"\r\n\r\n")).getBytes("UTF-8"));
                out.write(file ? Files.readAllBytes(new File(kv[i + 1]).toPath()) : kv[i + 1].getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write("--XX--\r\n".getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String reply = s.next();
            assertTrue(reply, reply.contains("\"success\":\"true\""));
        }
    }
}
