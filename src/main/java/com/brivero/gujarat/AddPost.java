/*
 * Collects a post for the category id passed in the "cid" extra and POSTs it to AppUtils.BaseUrl +
 * "AddPost", with an optional photo. Submission runs as a chain: isValid, then, when
 * AppUtils.photoURI is set, Glide decodes it to a Bitmap, CreateFile saves it into Profile, and
 * AddPostData compresses that file and uploads it. Without a photo, or if decoding fails,
 * AddPostData runs directly. District and taluka choices come from getdata, which fills the city
 * and taluka arrays that the pickers in onClick show. The static AppUtils.photoURI is the single
 * source of the chosen image for both the preview and the upload.
 */
package com.brivero.gujarat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form that posts a new post of category "cid" to AddPost, with an optional photo saved to a
 * file and compressed before the upload.
 */
public class AddPost extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tapping it starts the permission check and the photo chooser; onActivityResult loads the
     * picked image into it as a preview.
     */
    private ImageView ivProfile;
    private EditText etTitle, etDescription, etCity, etTaluko, etmobile, etEmail, etWebsite, etAddress;
    private Button btnSubmit;
    /**
     * Holds the file saved from the decoded bitmap and stays null until CreateFile succeeds.
     * AddPostData attaches a picture only when both this and AppUtils.photoURI are non-null.
     */
    File Profile;
    AppLocal local;
    LoadingDialog dialog;
    /**
     * Category id from the launching Intent, sent as MenuID; it is null when the extra was not
     * supplied.
     */
    String cid;
    /**
     * Picker options filled by getdata; each array stays null until its GET succeeds, and picking
     * a new district replaces taluka.
     */
    String city[], taluka[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        init();
        cid = getIntent().getStringExtra("cid");
        // Both are reset so that a photo picked on an earlier visit, still held in the static
        // AppUtils.photoURI, is not previewed or uploaded with this post.
        Profile = null;
        AppUtils.photoURI = null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.text_add_post);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown here and dismissed only by the upload's response or by a
                // failed save, so every branch below must end in AddPostData or Faild_save.
                if (isValid()) {
                    dialog.show();
                    if (AppUtils.photoURI != null) {
                        // Glide decodes the picked image into a Bitmap without any view target;
                        // submit() starts the load and the listener drives the rest of the upload.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(AppUtils.photoURI)
                                .listener(AppUtils.onUiThread(AddPost.this, new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // A photo that cannot be decoded does not block the post:
                                        // it is still sent, with whatever Profile holds, which is
                                        // null on a first attempt.
                                        AddPostData();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        CreateFile(resource);
                                        // Returning false lets Glide go on to notify the target as
                                        // usual.
                                        return false;
                                    }
                                }))
                                .submit();
                    } else {
                        AddPostData();
                    }
                }
            }
        });

        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermisson();
            }
        });
        getdata("GetDistrict", "GetDistrict");
    }

    private void checkPermisson() {
        // Both storage write and camera must be granted. If either is missing, both are requested
        // together under AppUtils.PERMISSON_STORAGE, and onRequestPermissionsResult calls back
        // here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.openPhotochoose(getActivity());
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, AppUtils.PERMISSON_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the previous preview and URI untouched.
        if (resultCode == RESULT_OK) {
            // Nothing from the camera result Intent is used; the preview is read from
            // AppUtils.photoURI as it already stands.
            if (requestCode == AppUtils.SELECT_CAMERA) {
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
            if (requestCode == AppUtils.SELECT_GALLARY) {
                // The gallery returns the chosen image's Uri in the Intent, and that Uri becomes
                // the shared photo URI for both the preview and the upload.
                AppUtils.photoURI = data.getData();
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. When AppUtils.isGranted accepts the results,
        // checkPermisson runs again, now finds both permissions and opens the chooser; a denial
        // leaves the screen as it was.
        if (AppUtils.isGranted(grantResults))
            checkPermisson();
    }

    void init() {
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        ivProfile = findViewById(R.id.ivProfile);
        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        etCity = findViewById(R.id.etCity);
        etTaluko = findViewById(R.id.etTaluko);
        etmobile = findViewById(R.id.etmobile);
        etEmail = findViewById(R.id.etEmail);
        etWebsite = findViewById(R.id.etWebsite);
        etAddress = findViewById(R.id.etAddress);
        btnSubmit = findViewById(R.id.btnSubmit);
        // Taps on these two fields go to onClick, which opens the district and taluka pickers.
        etCity.setOnClickListener(this);
        etTaluko.setOnClickListener(this);
    }

    /**
     * Only title and description are required, and they are checked in that order so focus lands
     * on the first empty one. The other fields may be empty and are sent as empty strings.
     */
    private boolean isValid() {
        if (etTitle.getText().toString().isEmpty()) {
            etTitle.requestFocus();
            showError(getResources().getString(R.string.text_title) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etDescription.getText().toString().isEmpty()) {
            etDescription.requestFocus();
            showError(getResources().getString(R.string.text_description) + " " + getResources().getString(R.string.text_add));
            return false;
        }
        return true;
    }

    private void AddPostData() {
        final RequestParams params = new RequestParams();
        // Each text field is sent as typed; District and Taluka carry the names chosen in the
        // pickers, or empty text.
        params.put("UserID", local.getUserid());
        params.put("MenuID", cid);
        params.put("Title", etTitle.getText().toString());
        params.put("Description", etDescription.getText().toString());
        params.put("District", etCity.getText().toString());
        params.put("Taluka", etTaluko.getText().toString());
        params.put("ContactNo", etmobile.getText().toString());
        params.put("Email", etEmail.getText().toString());
        params.put("Website", etWebsite.getText().toString());
        params.put("Address", etAddress.getText().toString());
        // Compressor writes a smaller copy of Profile, and that copy is sent as Picture. If
        // compression throws, the error is shown and the post still goes out without a picture.
        if (AppUtils.photoURI != null && Profile != null) {
            try {
                params.put("Picture", new Compressor(this).compressToFile(Profile));
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
        new AsyncHttpClient().post(AppUtils.BaseUrl + "AddPost", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Toast.makeText(AddPost.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // success is compared as text. On "true" the screen closes; otherwise the
                    // server's message is shown and the form stays filled for another try. A reply
                    // that is not such JSON falls into the catch, which shows the exception text.
                    if (jsonObject.getString("success").equals("true")) {
                        finish();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AddPost.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void CreateFile(Bitmap bitmap) {
        // saveImage reports through its callback: a saved file leads straight on to the upload,
        // and a failure dismisses the dialog and ends the submission.
        new AppUtils().saveImage(bitmap, new AppUtils.Savebitmap() {
            @Override
            public void Success_save(File file) {
                Profile = file;
                AddPostData();
            }

            @Override
            public void Faild_save(String msg) {
                dialog.dismiss();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etCity:
                // Picking a district clears the taluka text, because the old taluka may not belong
                // to the new district, and then loads that district's talukas. For a district X
                // the request is GET BaseUrl + "GetTaluka?District=X".
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String s) {
                        etCity.setText(s);
                        etTaluko.setText("");
                        getdata("GetTaluka?District=" + s, "DistrictSelect");
                    }
                });
                break;
            case R.id.etTaluko:
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String s) {
                        etTaluko.setText(s);
                    }
                });
                break;
        }
    }

    /**
     * url is appended to AppUtils.BaseUrl, and the response must be a JSON array whose items are
     * copied in order into a new String array. into picks the target: exactly "GetDistrict" fills
     * city, and any other value fills taluka. A parse error is caught and leaves both arrays
     * unchanged.
     */
    void getdata(String url, final String into) {
        dialog.show();
        new AsyncHttpClient().get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONArray j = new JSONArray(responseString);
                    String[] list = new String[j.length()];
                    for (int i = 0; i < j.length(); i++) {
                        list[i] = j.getString(i);
                    }
                    if (into.equals("GetDistrict")) {
                        city = list;
                    } else {
                        taluka = list;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Here the Up arrow behaves like the system back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the anonymous listeners refer to this activity without writing AddPost.this.
     */
    private Activity getActivity() {
        return this;
    }
}
