/*
 * Shared helpers for screens: server base addresses, request codes and a Glide listener wrapper
 * that re-posts callbacks to the UI thread, plus dialogs for picking a date, choosing a string,
 * and choosing between gallery and camera for a photo. The photo chooser only launches the picker.
 * The caller's onActivityResult receives SELECT_GALLARY or SELECT_CAMERA, and for the camera it
 * reads the output location from the static photoURI, which is set just before launch. The
 * instance methods save a bitmap as a JPEG on a background task and report the saved file, or a
 * failure, on the UI thread through a Savebitmap callback.
 */
package com.brivero.gujarat.Utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivero.gujarat.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppUtils {
    /**
     * Three distinct string codes, one per profile mode.
     */
    public static class Const {
        public static final String myProfile = "1";
        public static final String myMemberProfile = "2";
        public static final String addMember = "3";
    }

    public static String MainUrl = "https://communityportal.example/";
    /**
     * Computed once from MainUrl when the class loads, so assigning MainUrl later leaves BaseUrl
     * unchanged.
     */
    public static String BaseUrl = MainUrl + "api/asg/";
    public static String userId = "";

    public static String TITLE = "title";
    /**
     * Holds the callback from the most recent ShowCoiceStringDialog_withres call.
     */
    private static onItemClick click;

    public interface onItemClick {
        void ClickString(String value);
    }

    // A submitted Glide load calls its listener on a loader thread; this hands each call to the UI thread
    public static <T> RequestListener<T> onUiThread(final Activity act, final RequestListener<T> listener) {
        // Both methods return false, so Glide goes on with its own handling of the target. The
        // wrapped listener's return value is discarded because that listener only runs later, on
        // the UI thread.
        return new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable final GlideException e, final Object model, final Target<T> target, final boolean isFirstResource) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFailed(e, model, target, isFirstResource);
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(final T resource, final Object model, final Target<T> target, final DataSource dataSource, final boolean isFirstResource) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                    }
                });
                return false;
            }
        };
    }

    /**
     * Request code to match against the permission result callback.
     */
    public static int PERMISSON_STORAGE = 900;

    // True when every permission of a request was granted; a cancelled request has no results
    public static boolean isGranted(int[] grantResults) {
        // Example: {GRANTED, GRANTED} gives true. {GRANTED, DENIED} stops at the second entry and
        // gives false. An empty array skips the loop and gives false through the length check.
        for (int result : grantResults) if (result != PackageManager.PERMISSION_GRANTED) return false;
        return grantResults.length > 0;
    }
    /**
     * Distinct request codes, so onActivityResult can tell whether the gallery or the camera
     * returned.
     */
    public static int SELECT_GALLARY = 902;
    public static int SELECT_CAMERA = 903;


    public static void showDatepikerdialog(Activity act, final EditText et) {
        // The picker opens on today's date.
        Calendar mcurrentDate = Calendar.getInstance();

        DatePickerDialog mDatePicker = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {
                // Starts from the current time and overwrites only month, year and day. The
                // picker's month is zero-based, like Calendar.MONTH, so month index 2 is formatted
                // as 03.
                Calendar mcalendar = Calendar.getInstance();
                mcalendar.set(Calendar.MONTH, selectedmonth);
                mcalendar.set(Calendar.YEAR, selectedyear);
                mcalendar.set(Calendar.DAY_OF_MONTH, selectedday);
                // Formats in the device's default zone, the same zone Calendar.getInstance used,
                // so the picked day comes out unchanged.
                DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String date = sdf.format(new Date(mcalendar.getTimeInMillis()));
                et.setText(date);
            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),
                mcurrentDate.get(Calendar.DAY_OF_MONTH));

        // Stops the user from picking any day after today.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.show();
    }

    /**
     * The which argument is the index of the tapped row in s, so the tapped label is copied into
     * et.
     */
    public static void ShowCoiceStringDialog(Activity act, final String s[], String title, final EditText et) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setItems(s, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                et.setText(s[which]);
            }
        }).show();
    }

    public static void ShowCoiceStringDialog_withres(Activity act, final String s[], String title, final onItemClick click) {
        // The listener reads AppUtils.click at tap time, so it runs whichever callback the most
        // recent call stored.
        AppUtils.click = click;
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setItems(s, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.click.ClickString(s[which]);
            }
        }).show();
    }


    /**
     * Keeps only the text before the first T of a timestamp, parses it as year-month-day and
     * writes it as day-month-year. Both formats use GMT, so the day cannot shift between parse and
     * format. Returns null when that part does not parse; for example, "abc" has no T, stays "abc"
     * and fails to parse.
     */
    public static String convertDate(String time) {
        try {
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            formatDate.setTimeZone(TimeZone.getTimeZone("GMT"));

            DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            return sdf.format(formatDate.parse(time.split("T")[0]));
        } catch (ParseException ignored) {

        }
        return null;
    }

    /**
     * The current photo chooser. Both click handlers dismiss it, so it is assigned before the
     * dialog is shown.
     */
    private static AlertDialog dialog;

    public static void openPhotochoose(Activity act) {

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        View v = LayoutInflater.from(act).inflate(R.layout.photo_pik, null);

        LinearLayout llGallary = v.findViewById(R.id.llGallary);
        LinearLayout llCamera = v.findViewById(R.id.llCamera);

        llGallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                // The gallery choice accepts any image provider through ACTION_GET_CONTENT. The
                // picked item's URI comes back in the result for SELECT_GALLARY.
                act.startActivityForResult(i, SELECT_GALLARY);

                dialog.dismiss();
            }
        });

        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(act.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    // If creating the file fails, nothing is launched and the dialog stays open.
                    try {
                        // createTempFile adds its own random part after this prefix, so two photos
                        // taken in the same millisecond still get different names.
                        String timeStamp = String.valueOf(System.currentTimeMillis());
                        photoFile = File.createTempFile("IMG_" + timeStamp + "_",".jpg",act.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException ignored) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The camera writes the full image into this URI instead of returning it
                        // in the result intent, so the caller finds the photo through photoURI.
                        // The authority must match a FileProvider declared as the package name
                        // plus ".provider".
                        photoURI = FileProvider.getUriForFile(act, act.getPackageName() + ".provider", photoFile);


                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        act.startActivityForResult(takePictureIntent, SELECT_CAMERA);
                        dialog.dismiss();
                    }
                }

            }
        });

        builder.setView(v);
        dialog = builder.create();
        // Copies the window's current attributes and then overrides only width and height, so the
        // dialog shrinks to fit its content.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;



        dialog.getWindow().setAttributes(wmlp);

        dialog.show();
    }

    /**
     * Set only by the camera choice. It keeps its last value between launches and is null before
     * any camera launch.
     */
    public static Uri photoURI = null;

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the UI thread.
     */
    public interface Savebitmap {
        void Success_save(File file);

        void Faild_save(String msg);
    }

    /**
     * Shared between the instance and its background task. The task writes image_file and reads
     * saved_img when it finishes, so overlapping saves on one instance share these fields.
     */
    Savebitmap saved_img;
    File image_file = null;

    /**
     * Writes the bitmap as a JPEG at quality 70 into an App folder at the root of external
     * storage. The file is named by the current time in milliseconds. Any exception sets
     * image_file to null, and onPostExecute then reports failure.
     */
    public void saveImage(final Bitmap finalBitmap, Savebitmap saved_img) {
        this.saved_img = saved_img;
        class save_bmp extends AsyncTask<Void, Void, Void> {


            @Override
            protected Void doInBackground(Void... params) {

                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/App");
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // stream throws and the failure path runs.
                myDir.mkdirs();
                String timestamp = System.currentTimeMillis() + "";
                String fname = timestamp + ".jpg";
                image_file = new File(myDir, fname);
                // A file with the same name is removed before writing.
                if (image_file.exists()) image_file.delete();
                // Try-with-resources closes the stream on both the success and failure paths.
                try (FileOutputStream out = new FileOutputStream(image_file)) {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                    image_file = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (image_file == null)
                    AppUtils.this.saved_img.Faild_save("fail to save");
                else
                    AppUtils.this.saved_img.Success_save(image_file);

            }
        }
        new save_bmp().execute();
    }

    /**
     * Same flow as saveImage, except the folder is named after the app_name string resource and
     * the quality is 100, the highest JPEG setting.
     */
    public void saveImageGallary(final Context ctx, final Bitmap finalBitmap, Savebitmap saved_img) {
        this.saved_img = saved_img;
        class save_bmp extends AsyncTask<Void, Void, Void> {


            @Override
            protected Void doInBackground(Void... params) {

                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/" + ctx.getResources().getString(R.string.app_name));
                myDir.mkdirs();
                String timestamp = System.currentTimeMillis() + "";
                String fname = timestamp + ".jpg";
                image_file = new File(myDir, fname);
                if (image_file.exists()) image_file.delete();
                try (FileOutputStream out = new FileOutputStream(image_file)) {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                    image_file = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (image_file == null)
                    AppUtils.this.saved_img.Faild_save("fail to save");
                else
                    AppUtils.this.saved_img.Success_save(image_file);

            }
        }
        new save_bmp().execute();
    }
}
