/*
 * Collects a new entry's name, contact number and three location choices, with an optional
 * picture, and posts them to the server's AddWadi endpoint. The three location lists cascade
 * through getdata: the district list loads when the screen opens, picking a district fetches the
 * list stored in taluka, and picking a taluka fetches the list stored in gamm. A picture travels
 * through the shared AppUtils.photoURI, set by the camera or gallery result. It is then loaded as
 * a bitmap, saved to the file in Profile, and compressed and attached in AddVadi. A success reply
 * closes the screen with result code 101, and the LoadingDialog covers each network call.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class AddVadiActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivProfile;
    private EditText etName, etmobile, etTaluko, etJilo;
    private EditText etCity;
    private Button btnSubmit;
    /**
     * Holds the saved picture file. Only CreateFile's success callback sets it, and AddVadi reads
     * it; onCreate resets it to null.
     */
    File Profile;
    AppLocal local;
    LoadingDialog dialog;
    /**
     * Each array stays null until its getdata reply arrives, and a later reply replaces it whole.
     */
    String city[], taluka[], gamm[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vadi);
        init();
        // AppUtils.photoURI is static and shared with other screens, so it is cleared here.
        // Otherwise a picture chosen on an earlier screen would be attached to this form.
        Profile = null;
        AppUtils.photoURI = null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValid shows its own toast when a field is missing, so a failed check needs
                // nothing more here.
                if (isValid()) {
                    dialog.show();
                    if (AppUtils.photoURI != null) {
                        dialog.show();
                        // submit() loads the bitmap without a view target, and the listener
                        // decides the next step. A failed load still posts the form without a
                        // picture. A ready bitmap is saved to a file first, and the post happens
                        // from the save callback. AppUtils.onUiThread runs the callbacks on the UI
                        // thread.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(AppUtils.photoURI)
                                .listener(AppUtils.onUiThread(AddVadiActivity.this, new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        dialog.show();
                                        AddVadi();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        CreateFile(resource);
                                        return false;
                                    }
                                }))
                                .submit();
                    } else {
                        // With no picture chosen, the form posts at once and no file step is
                        // needed.
                        AddVadi();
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
        // Only the district list loads on create. The other two lists load only after a choice is
        // made above them.
        getdata("GetDistrict", "GetDistrict");
    }

    private void checkPermisson() {
        // The picker opens only when both storage and camera permission are held. If either is
        // missing, both are requested together under AppUtils.PERMISSON_STORAGE.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.openPhotochoose(getActivity());
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, AppUtils.PERMISSON_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick fails this check, so the earlier preview and photoURI stay as they
        // were.
        if (resultCode == RESULT_OK) {
            // The camera result is not read from data here. The preview loads from the photoURI
            // already held.
            if (requestCode == AppUtils.SELECT_CAMERA) {
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
            if (requestCode == AppUtils.SELECT_GALLARY) {
                // A gallery pick carries its URI in the returned intent, and that URI replaces the
                // shared photoURI.
                AppUtils.photoURI = data.getData();
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check runs again only when both were granted, which opens the picker right away. A
        // denial leaves the form as it is instead of asking again.
        if (AppUtils.isGranted(grantResults)) {
            checkPermisson();
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The three
     * location fields send their clicks to this activity's onClick.
     */
    void init() {
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        etName = findViewById(R.id.etName);
        btnSubmit = findViewById(R.id.btnSubmit);
        ivProfile = findViewById(R.id.ivProfile);
        etmobile = findViewById(R.id.etmobile);
        etTaluko = findViewById(R.id.etTaluko);
        etCity = findViewById(R.id.etCity);
        etJilo = findViewById(R.id.etJilo);
        etCity.setOnClickListener(this);
        etTaluko.setOnClickListener(this);
        etJilo.setOnClickListener(this);
    }


    /**
     * Checks name, city, taluko, jilo and mobile in that order and stops at the first empty one.
     * Only name and mobile take focus. The text is not trimmed, so a field holding only spaces
     * passes.
     */
    private boolean isValid() {
        if (etName.getText().toString().isEmpty()) {
            etName.requestFocus();
            showError(getResources().getString(R.string.text_vadi) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etCity.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.text_city) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etTaluko.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.text_taluko) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etJilo.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.text_gaam) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etmobile.getText().toString().isEmpty()) {
            etmobile.requestFocus();
            showError(getResources().getString(R.string.text_mobile_number) + " " + getResources().getString(R.string.text_add));
            return false;
        }
        return true;
    }

    /**
     * Builds the form from the current field text. Gaam is read from etJilo and District from
     * etCity. Adding a File to RequestParams makes the post multipart.
     */
    private void AddVadi() {
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("UserID", local.getUserid());
        params.put("WadiName", etName.getText().toString());
        params.put("Gaam", etJilo.getText().toString());
        params.put("District", etCity.getText().toString());
        params.put("Taluka", etTaluko.getText().toString());
        params.put("ContactNo", etmobile.getText().toString());
        // Profile stays null when the picked image could not be loaded
        if (AppUtils.photoURI != null && Profile != null) {
            try {
                // If compression throws, a toast shows the error and the post still goes out
                // without Picture.
                params.put("Picture", new Compressor(this).compressToFile(Profile));
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        client.post(AppUtils.BaseUrl + "AddWadi", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request the form stays filled, so the user can submit again.
                dialog.dismiss();
                Toast.makeText(AddVadiActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // org.json's getString turns a JSON boolean true into "true", so both a string
                    // and a boolean pass this check.
                    if (jsonObject.getString("success").equals("true")) {
                        // Result code 101 tells the calling screen that an entry was added.
                        setResult(101);
                        finish();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    Toast.makeText(AddVadiActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the bitmap through AppUtils.saveImage. Success continues to the post, while failure
     * ends the submit with a toast and nothing is posted.
     */
    private void CreateFile(Bitmap bitmap) {
        new AppUtils().saveImage(bitmap, new AppUtils.Savebitmap() {
            @Override
            public void Success_save(File file) {
                // The dialog stays up until the post's reply, so the form cannot be sent twice.
                Profile = file;
                AddVadi();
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
        // Each location field opens a choice dialog over its current array. A choice clears the
        // fields below it and fetches the next list.
        switch (view.getId()) {
            case R.id.etCity:
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String s) {
                        etCity.setText(s);
                        // Clearing the lower levels stops a taluko or jilo chosen under an earlier
                        // district from being sent with the new one.
                        etTaluko.setText("");
                        etJilo.setText("");
                        // The tag "DistrictSelect" makes getdata store the reply in taluka.
                        getdata("GetTaluka?District=" + s, "DistrictSelect");
                    }
                });

                break;
            case R.id.etTaluko:
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String s) {
                        etTaluko.setText(s);
                        etJilo.setText("");
                        // The tag "TalukaSelect" makes getdata store the reply in gamm.
                        getdata("GetGaam?Taluka=" + s, "TalukaSelect");
                    }
                });
                break;
            case R.id.etJilo:
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), gamm, getResources().getString(R.string.text_jilo), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String s) {
                        // This is the lowest level, so there is nothing to clear or fetch.
                        etJilo.setText(s);
                    }
                });
                break;
        }
    }

    /**
     * Appends url to AppUtils.BaseUrl, and the tag in into chooses the array that the reply fills.
     * The reply must be a JSON array; for example, ["A","B"] tagged "DistrictSelect" makes taluka
     * two items long. A reply that is not a JSON array leaves the target unchanged.
     */
    void getdata(String url, final String into) {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the reply
                    // cannot be read.
                    dialog.dismiss();
                    switch (into) {
                        case "GetDistrict":
                            JSONArray j = new JSONArray(responseString);
                            city = new String[j.length()];
                            for (int i = 0; i < j.length(); i++) {
                                city[i] = j.getString(i);
                            }
                            break;
                        case "DistrictSelect":
                            JSONArray j1 = new JSONArray(responseString);
                            taluka = new String[j1.length()];
                            for (int i = 0; i < j1.length(); i++) {
                                taluka[i] = j1.getString(i);
                            }
                            break;
                        case "TalukaSelect":
                            JSONArray j2 = new JSONArray(responseString);
                            gamm = new String[j2.length()];
                            for (int i = 0; i < j2.length(); i++) {
                                gamm[i] = j2.getString(i);
                            }
                            break;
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
