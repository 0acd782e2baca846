/*
 * Adds a member to an existing entry, which is named by the "vid" intent extra. It posts the
 * member's name, designation, contact number and picture to the AddWadiMember endpoint. The
 * designation is chosen from a comma-separated string resource. If no picture has been chosen,
 * submit opens the picker instead of posting. A picture goes from the shared AppUtils.photoURI
 * through a Glide bitmap load and saveImage into Profile, which AddvadiMember compresses and
 * attaches. Success closes the screen with result code 102.
 */
package com.brivero.gujarat.Vadi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivero.gujarat.BaseActivity;
import com.brivero.gujarat.R;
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

import org.json.JSONObject;

public class AddVadimember extends BaseActivity {
    /**
     * The entry the member joins, sent as WadiId. getStringExtra gives null when the extra is
     * missing.
     */
    private String vid = "";
    private ImageView ivProfile;
    private EditText etMobile, etName, etDesignation;
    private Button btnAddvadimember;
    File Profile;
    AppLocal local;
    LoadingDialog dialog;
    TextInputLayout input_design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addvadimember);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        Profile = null;
        // photoURI is static and shared, so it is cleared here to keep a picture from another
        // screen out of this member.
        AppUtils.photoURI = null;
        getSupportActionBar().setTitle(R.string.text_add_vadi_member);
        vid = getIntent().getStringExtra("vid");
        btnAddvadimember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    if (AppUtils.photoURI != null) {
                        // The dialog goes up before the bitmap load and stays until the post's
                        // reply or a save failure.
                        dialog.show();
                        // AppUtils.onUiThread runs the listener's callbacks on the UI thread.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(AppUtils.photoURI)
                                .listener(AppUtils.onUiThread(AddVadimember.this, new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // A load failure still posts the member, without a
                                        // picture.
                                        dialog.show();
                                        AddvadiMember();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // Posting waits for CreateFile's success callback to set
                                        // Profile.
                                        CreateFile(resource);
                                        return false;
                                    }
                                }))
                                .submit();
                    } else {
                        // performClick runs ivProfile's listener, which leads to the permission
                        // check and the picker. The member is not posted until submit is pressed
                        // again with a picture.
                        ivProfile.performClick();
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
    }

    private void checkPermisson() {
        // Both permissions must be held to open the picker. If either is missing, both are
        // requested under AppUtils.PERMISSON_STORAGE.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.openPhotochoose(getActivity());
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, AppUtils.PERMISSON_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier preview and photoURI unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == AppUtils.SELECT_CAMERA) {
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
            if (requestCode == AppUtils.SELECT_GALLARY) {
                // A gallery pick takes its URI from the returned intent. A camera pick keeps the
                // photoURI already held.
                AppUtils.photoURI = data.getData();
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check runs again only when both were granted, which opens the picker. A denial
        // leaves the form as it is instead of asking again.
        if (AppUtils.isGranted(grantResults)) {
            checkPermisson();
        }
    }

    /**
     * Must run after setContentView, because the views are looked up in the inflated layout.
     */
    void init() {
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        btnAddvadimember = findViewById(R.id.btnAddvadimember);
        ivProfile = findViewById(R.id.ivProfile);
        etMobile = findViewById(R.id.etMobile);
        etName = findViewById(R.id.etName);
        etDesignation = findViewById(R.id.etDesignation);
        input_design = findViewById(R.id.input_design);
        etDesignation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resource is split on commas, so a value of "A,B,C" gives three choices.
                // etDesignation is passed to the dialog as the field for the chosen choice.
                String designation[] = getResources().getString(R.string.list_designation).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), designation,getResources().getString(R.string.text_designation), etDesignation);
            }
        });

    }


    /**
     * Each field is trimmed, so a field holding only spaces counts as empty. The first empty field
     * sets the message, and the fields after it are not checked.
     */
    private boolean isValid() {
        String message = null;
        if (etName.getText().toString().trim().equals("")) {
            message = getResources().getString(R.string.text_vadi) + " " + getResources().getString(R.string.text_add);
        } else if (etDesignation.getText().toString().trim().equals("")) {
            message = getResources().getString(R.string.text_designation) + " " + getResources().getString(R.string.text_add);
        } else if (etMobile.getText().toString().trim().equals("")) {
            message = getResources().getString(R.string.text_designation) + " " + getResources().getString(R.string.text_mobile_add);
        }
        if (message == null) {
            return true;
        } else {
            showError(message);
            return false;
        }
    }

    /**
     * Builds the member form from the trimmed-free field text plus vid.
     */
    private void AddvadiMember() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("ContactNo", etMobile.getText().toString());
        params.put("Designation", etDesignation.getText().toString());
        params.put("Name", etName.getText().toString());
        params.put("WadiId", vid);
        // Profile stays null when the picked image could not be loaded
        if (AppUtils.photoURI != null && Profile != null) {
            try {
                // If compression throws, a toast shows the error and the member is still posted
                // without Picture.
                params.put("Picture", new Compressor(this).compressToFile(Profile));
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        client.post(AppUtils.BaseUrl + "AddWadiMember", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request the form stays filled, so the user can submit again.
                dialog.dismiss();
                Toast.makeText(AddVadimember.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getString turns a JSON boolean true into "true", so either form counts as
                    // success.
                    if (jsonObject.getString("success").equals("true")) {
                        // Result code 102 tells the calling screen that a member was added.
                        setResult(102);
                        finish();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    Toast.makeText(AddVadimember.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the bitmap through AppUtils.saveImage. Only a successful save goes on to post, and a
     * failed save closes the dialog without posting.
     */
    private void CreateFile(Bitmap bitmap) {
        new AppUtils().saveImage(bitmap, new AppUtils.Savebitmap() {
            @Override
            public void Success_save(File file) {
                // The dialog stays up until the post's reply, so the member cannot be sent twice.
                Profile = file;
                AddvadiMember();
            }

            @Override
            public void Faild_save(String msg) {
                dialog.dismiss();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns this activity for calls that take an Activity or Context, including from inside
     * anonymous listeners.
     */
    private Activity getActivity() {
        return this;
    }
}
