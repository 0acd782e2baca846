/*
 * Collects either a committee or a committee member, chosen by the "isMember" intent extra, and
 * posts it as form data to the server. The entry has a name, a mobile number, a district, taluka
 * and gaam chain picked from server lists, a designation in member mode, and a photo. init loads
 * the district list. Each district pick fetches talukas into taluka, and each taluka pick fetches
 * gaams into gamm. On submit, isValid checks the fields, then a chosen photo is passed through
 * Glide, CreateFile and AddCommitee. AppUtils.photoURI is static state shared with the AppUtils
 * picker code and is reset in onCreate.
 */
package com.brivero.gujarat.Commitee;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Addcommitee extends BaseActivity {
    /**
     * The profile preview doubles as the photo picker button: tapping it runs checkPermisson, and
     * submit clicks it when no photo is chosen yet.
     */
    private ImageView ivProfile;
    private LinearLayout llTalukogaam;
    /**
     * etCity holds a district, because its choices come from GetDistrict; etJilo holds the gaam
     * chosen from gamm.
     */
    private EditText etMobile, etName, etCity, etTaluko, etJilo,etDesignation;

    private TextInputLayout input_design;
    LoadingDialog dialog;
    AppLocal local;

    /**
     * The three choice lists stay null until the matching getdata response parses, and each is
     * replaced whole on every successful fetch.
     */
    private String[] taluka, gamm, city;
    private Button btnsubmitComm;
    /**
     * Set by CreateFile's save callback and read by AddCommitee to attach the Picture part.
     */
    private File Commitee_Profile;
    /**
     * Chooses the name hint, the title, whether designation is shown and validated, the endpoint
     * and the key the name is sent under.
     */
    private boolean isMember = false;
    /**
     * Filled only in member mode; in committee mode the empty string is still sent as CommitteeId.
     */
    private String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcommitee);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        // Both are cleared on open because photoURI is static and may still hold a pick from an
        // earlier screen, which submit would otherwise upload.
        Commitee_Profile = null;
        AppUtils.photoURI = null;
        // The caller must pass isMember as the string "true" for member mode; any other string
        // gives committee mode.
        if (getIntent().getStringExtra("isMember").equals("true")) {
            cid = getIntent().getStringExtra("cid");
            etName.setHint(getResources().getString(R.string.text_commitee_member_name));
            input_design.setVisibility(View.VISIBLE);
            isMember = true;

            getSupportActionBar().setTitle(getResources().getString(R.string.btn_add_commitee_member));
        } else {
            input_design.setVisibility(View.GONE);
            isMember = false;
            etName.setHint(getResources().getString(R.string.text_commitee));
            getSupportActionBar().setTitle(getResources().getString(R.string.btn_add_commitee));

        }

        btnsubmitComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // A valid form without a photo opens the picker instead of sending, so a photo must be
            // chosen before anything is posted.
            if (isValid()){
                if(AppUtils.photoURI !=null){
                    dialog.show();
                    // The picked URI is decoded to a bitmap, saved to a file by CreateFile, and
                    // only then uploaded by AddCommitee. submit() runs this with no view target
                    // and AppUtils.onUiThread runs the listener's callbacks on the UI thread.
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(AppUtils.photoURI)
                            .listener(AppUtils.onUiThread(Addcommitee.this, new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // On a load failure the entry is still posted, only without
                                    // the Picture part.
                                    dialog.show();
                                    AddCommitee();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false from both callbacks leaves Glide to finish
                                    // the request in its normal way.
                                    CreateFile(resource);
                                    return false;
                                }
                            }))
                            .submit();
                }else ivProfile.performClick();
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

    /**
     * Requests storage and camera together if either is missing, using the PERMISSON_STORAGE code;
     * only when both are held does it open the chooser.
     */
    private void checkPermisson() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, AppUtils.PERMISSON_STORAGE);
        } else {
            AppUtils.openPhotochoose(getActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing from data is read here; the preview shows whatever AppUtils.photoURI already
        // holds.
        if (requestCode == AppUtils.SELECT_CAMERA) {
            Glide.with(getActivity())
                    .load(AppUtils.photoURI)
                    .into(ivProfile);

        }
        // The gallery Uri is stored in the shared photoURI so that submit loads and uploads this
        // same image.
        if (requestCode == AppUtils.SELECT_GALLARY && data != null) {
            Uri selectedImage = data.getData();
            AppUtils.photoURI = selectedImage;
            Glide.with(getActivity())
                    .load(selectedImage)
                    .into(ivProfile);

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
     * Binds the views, starts the district fetch and wires the chained pickers, in which each
     * level's list depends on the level above.
     */
    void init() {
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        btnsubmitComm = findViewById(R.id.btnsubmitComm);
        ivProfile = findViewById(R.id.ivProfile);
        etMobile = findViewById(R.id.etMobile);
        etName = findViewById(R.id.etName);
        etCity = findViewById(R.id.etCity);
        etTaluko = findViewById(R.id.etTaluko);
        etJilo = findViewById(R.id.etJilo);
        etDesignation= findViewById(R.id.etDesignation);
        input_design = findViewById(R.id.input_design);
        llTalukogaam = findViewById(R.id.llTalukogaam);
        // The district list is fetched once, when the screen opens; until it arrives, city is
        // still null.
        getdata("GetDistrict", "GetDistrict");

        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String queryString) {
                        // Picking a district clears taluka and gaam because they belonged to the
                        // previous district. For example, choosing X requests BaseUrl +
                        // "GetTaluka?District=X" and refills taluka.
                        etCity.setText(queryString);
                        etTaluko.setText("");
                        etJilo.setText("");

                        getdata("GetTaluka?District=" + queryString, "DistrictSelect");
                    }
                });
            }
        });


        etTaluko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String queryString) {
                        etTaluko.setText(queryString);
                        etJilo.setText("");
                        // A new taluka clears only the gaam and requests BaseUrl +
                        // "GetGaam?Taluka=" + the chosen name to refill gamm.
                        getdata("GetGaam?Taluka=" + queryString, "TalukaSelect");
                    }
                });
            }
        });

        etJilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), gamm, getResources().getString(R.string.text_jilo), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String queryString) {
                        etJilo.setText(queryString);
                    }
                });
            }
        });
        etDesignation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choices come from one comma-separated string resource, so a value such as
                // "A,B,C" gives three options.
                String[] design=getResources().getString(R.string.list_designation).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(),design,getResources().getString(R.string.text_designation),
                        etDesignation);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, with a toast of the field label
     * followed by the add or select word. Taluka and gaam are trimmed, but name and mobile are
     * not, so a name made only of spaces passes. Only the name field takes focus on failure.
     */
    private boolean isValid() {
        if (etName.getText().toString().isEmpty()) {
            etName.requestFocus();
            if(isMember){
                showError(getResources().getString(R.string.text_commitee_member_name)+" "+getResources().getString(R.string.text_add));
            }else{
                showError(getResources().getString(R.string.text_commitee)+" "+getResources().getString(R.string.text_add));
            }

            return false;
        }

        else if (etCity.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.text_city)+" "+ getResources().getString(R.string.text_select));
            return false;
        }
        else if (etTaluko.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_taluko)+" "+getResources().getString(R.string.text_select));
            return false;
        }
        else if (etJilo.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_jilo)+" "+getResources().getString(R.string.text_select));
            return false;
        }

        else if (etMobile.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.text_mobile_number)+" "+getResources().getString(R.string.text_add));
            return false;
        }
        else if(isMember) {
            if (etDesignation.getText().toString().isEmpty()) {
                showError(getResources().getString(R.string.text_designation)+" "+getResources().getString(R.string.text_select));
                return false;
            }else return  true;
        }else return true;

        }

        /**
         * Builds the form from the current field values and posts it. Designation is always sent,
         * even though it is empty for a committee. isMember picks the endpoint (AddCommitteeDetail
         * or AddCommittee) and the key for the name (Name or CommitteeName).
         */
        private void AddCommitee () {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("City", etCity.getText().toString());
            params.put("ContactNo", etMobile.getText().toString());
            params.put("Designation", etDesignation.getText().toString());
            params.put("CommitteeId", cid);
            params.put("Taluka", etTaluko.getText().toString());
            params.put("Gaam", etJilo.getText().toString());

            // Commitee_Profile stays null when the picked image could not be loaded
            if(AppUtils.photoURI !=null && Commitee_Profile != null){
                try {
                    // Compressor writes a reduced copy of the saved file, and that copy is
                    // uploaded. If this throws, the toast shows the error and the post still goes
                    // out, without Picture.
                    params.put("Picture", new Compressor(this).compressToFile(Commitee_Profile));
                } catch (IOException e) {
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
            String AddURL;
            if (isMember) {
                params.put("Name", etName.getText().toString());
                AddURL = "AddCommitteeDetail";
            } else {
                params.put("CommitteeName", etName.getText().toString());
                AddURL = "AddCommittee";
            }
            // The request is asynchronous, so the loading dialog that is dismissed in both
            // callbacks is the only sign of progress.
            client.post(AppUtils.BaseUrl + AddURL, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dialog.dismiss();
                    // The raw response text is shown as the failure message.
                    Toast.makeText(Addcommitee.this, responseString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // The reply must be a JSON object with "success" and, when that is not
                        // "true", a "message". A missing key or a non-JSON body goes to the catch,
                        // which shows the exception text.
                        JSONObject obj = new JSONObject(responseString);
                        if(obj.getString("success").equals("true")){
                            // On success the screen closes and the loading dialog is still
                            // dismissed after that.
                            finish();
                        }else
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    } catch (Exception e) {
                        dialog.dismiss();
                        Toast.makeText(Addcommitee.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }


                }
            });
        }

        /**
         * Validation messages appear only as short toasts; no field error state is set.
         */
        private void showError (String error){
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }

        /**
         * On a save failure the loading dialog closes, the error text is shown and nothing is
         * uploaded.
         */
        private void CreateFile (Bitmap bitmap){
            // The bitmap from Glide is written to a file by AppUtils.saveImage, and the result
            // comes back through one of the two callbacks below.
            new AppUtils().saveImage(bitmap, new AppUtils.Savebitmap() {
                @Override
                public void Success_save(File selectedFilePath) {
                    dialog.dismiss();
                    // The file must be stored before AddCommitee runs, because AddCommitee reads
                    // this field to decide whether to attach Picture.
                    Commitee_Profile = selectedFilePath;
                    AddCommitee();
                }

                @Override
                public void Faild_save(String Errormsg) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), Errormsg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // type selects which choice list (district, taluka or gaam) the response fills
        private void getdata (String api, String type){
            dialog.show();
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(AppUtils.BaseUrl + api, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failed fetch shows nothing and leaves the previous list in place, so the
                    // picker keeps showing the old choices.
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    dialog.dismiss();
                    try {


                        // Switching on a String compares with equals, so the type values must
                        // match these labels exactly.
                        switch (type) {
                            case "GetDistrict":
                                JSONArray city_array = new JSONArray(responseString);
                                city = new String[city_array.length()];
                                for (int j = 0; j < city_array.length(); j++)
                                    city[j] = city_array.getString(j);
                                break;
                            case "DistrictSelect":
                                JSONArray talukJSONArray = new JSONArray(responseString);
                                taluka = new String[talukJSONArray.length()];
                                for (int i = 0; i < talukJSONArray.length(); i++)
                                    taluka[i] = talukJSONArray.getString(i);
                                break;
                            case "TalukaSelect":
                             JSONArray  jsonArray = new JSONArray(responseString);
                                gamm = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++)
                                    gamm[i] = jsonArray.getString(i);
                                break;

                        }
                    } catch (Exception e) {
                        // A body that is not a JSON array, or an element that cannot be read as a
                        // string, lands here, and the list keeps its earlier value.
                        dialog.dismiss();
                        Toast.makeText(Addcommitee.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            switch (item.getItemId()) {
                // The toolbar up arrow acts like the back key, and the item is still passed on to
                // the superclass.
                case android.R.id.home:
                    this.onBackPressed();
                    return super.onOptionsItemSelected(item);
                default:
                    return super.onOptionsItemSelected(item);
            }


        }

        /**
         * Lets the anonymous listeners above refer to this activity without writing
         * Addcommitee.this.
         */
        private Activity getActivity () {
            return this;
        }
    }
