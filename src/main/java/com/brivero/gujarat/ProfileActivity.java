/*
 * Shows a form that adds a family member, or edits one passed in the launching Intent, and posts
 * the fields with an optional compressed photo. initId starts the profession and surname lookups,
 * and the surname response then starts the district lookup. District and taluka choices start
 * further lookups, and each JSON array replaces one picker array. isAdd picks AddProfile or
 * UpdateProfile, and isView makes the profession responses restore the stored profession detail
 * once. Submitting runs isvalid and then either calls updateProfile directly or first turns the
 * picked photo into a saved file through Glide and CreateFile.
 */
package com.brivero.gujarat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.Modes.Work_model;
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that initId can register this activity as the shared handler,
 * and onClick dispatches on the view id.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etSurname, etName, etJati, etdob, etMeridstatus, etBlodgroup, etPita, etStudy, etWork, etVatan, etGam, etMobile1, etMobile2, etEmail, etAddress, etCity, etTaluko, etJilo, etPincode;
    private Button btnSubmit;
    private ImageView ivProfile, ivBack;
    private TextView tvTitle, right_lbl;
    /**
     * Set only in edit mode, from the "model" Intent extra, and read by updateProfile for the Id
     * it sends to UpdateProfile.
     */
    private User_Model model;
    private EditText etStudyDetail, etWorkDetail;
    private CheckBox checkMerid;
    private LoadingDialog dialog;
    /**
     * Built with the same activity as local; the owner id comes from local in onCreate.
     */
    AppLocal appLocal;
    private EditText etWorkDetailMore;
    private LinearLayout llWorkDetail, llWorkDetailMore;
    private EditText etWorkAddress;
    private EditText etWorkCity;
    private EditText etWorkTaluko;
    private LinearLayout llismarid;
    private AppLocal local;
    private EditText etRelation;
    /**
     * The same object as model, kept by getProfileModel so that the profession responses can
     * restore its profession and detail while isView is set.
     */
    private User_Model user_model;
    private Switch isPrivat;
    /**
     * Set by CreateFile after the bitmap is saved; updateProfile attaches it only while
     * AppUtils.photoURI is also non-null.
     */
    File Profile = null;

    /**
     * Opens in add mode by default and switches to edit mode when the Intent carries a "model"
     * extra, in which case the form is prefilled and the record's own id replaces the owner id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().hide();
        local = new AppLocal(this);
        // photoURI is a class-level field on AppUtils, so it is cleared here so that a Uri left
        // from an earlier use is not uploaded with this profile.
        AppUtils.photoURI = null;
        appLocal = new AppLocal(getActivity());
        dialog = new LoadingDialog(this);
        // initId must run before the listeners below and before getProfileModel, because both use
        // the views it looks up.
        initId();
        etWorkCity.setOnClickListener(this);
        etWorkTaluko.setOnClickListener(this);
        btnSubmit.setText("Add Family Member");
        etRelation.setVisibility(View.VISIBLE);
        etRelation.setText("");
        right_lbl.setVisibility(View.GONE);
        // Add mode sends the locally stored id as Userid, so the new member is attached to the
        // signed-in owner.
        isAdd = true;
        id = local.getId();
        // In edit mode the button label, the title, the prefilled fields, isAdd, id and isView all
        // change together. isView stays set until a profession response has restored the stored
        // detail.
        if (getIntent().hasExtra("model")) {
            btnSubmit.setText("Update Family Member");
            model = (User_Model) getIntent().getSerializableExtra("model");
            tvTitle.setText(model.getName());
            getProfileModel(model);
            isAdd = false;
            id = model.getId();
            isView = true;
        }

        // setOnClickListener replaces the listener that initId registered, so taps on the work
        // city and work taluka fields run these handlers and not onClick. Picking a work city
        // clears the work taluka and reloads workTaluko for the new district.
        etWorkCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), city, getResources().getString(R.string.text_job_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etWorkCity.setText(value);
                        etWorkTaluko.setText("");
                        getdata("GetTaluka?District=" + value, "Work_DistrictSelect");
                    }
                });

            }

        });
        // Offers the workTaluko array, which stays as loaded for the last work city until a new
        // city is chosen.
        etWorkTaluko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog(getActivity(), workTaluko, getResources().getString(R.string.text_job_taluko), etWorkTaluko);

            }
        });

    }

    /**
     * Copies every stored field of the record into the form and then preloads the taluka and
     * village lists for the stored districts and taluka, so those pickers have choices without a
     * new selection. The district value goes into etCity and the city value into etJilo, which is
     * the same mapping updateProfile uses when it sends them back.
     */
    private void getProfileModel(User_Model model) {
        this.user_model = model;
        etSurname.setText(model.getSurname());
        etName.setText(model.getName());
        etJati.setText(model.getGender());
        etdob.setText(AppUtils.convertDate(model.getBirthdate()));
        etMeridstatus.setText(model.getMaritalStatus());
        // For this fixed marital-status value the matrimony checkbox row is hidden, the same rule
        // the marital-status picker applies in onClick.
        if (model.getMaritalStatus().equalsIgnoreCase("પરણિત")) {
            llismarid.setVisibility(View.GONE);

        }
        etBlodgroup.setText(model.getBloodgroup());
        etPita.setText(model.getFatherName());
        etStudy.setText(model.getEducation());
        etStudyDetail.setText(model.getEducationDetail());
        etWork.setText(model.getProfession());
        etWorkDetail.setText(model.getProfessionalDetail());
        etVatan.setText(model.getNative());
        etGam.setText(model.getMosal());
        etMobile1.setText(model.getMobileNo());
        etMobile2.setText(model.getMobileNo2());
        etEmail.setText(model.getEmailId());
        etAddress.setText(model.getAddress());
        etCity.setText(model.getDistrict());
        etPincode.setText(model.getPincode());
        etTaluko.setText(model.getTaluka());
        etJilo.setText(model.getCity());
        etWorkCity.setText(model.getProfessionDistrict());
        etWorkTaluko.setText(model.getProfessionTaluka());
        etWorkAddress.setText(model.getOfficeAddress());
        etRelation.setText(model.getRelation());
        Glide.with(getActivity()).load(model.getPicture()).placeholder(R.drawable.profile).into(ivProfile);
        // The stored flag is a string, and only "true" in any letter case ticks the checkbox; any
        // other value leaves it unticked.
        if (model.getMatrimonyRegister().equalsIgnoreCase("true")) {
            checkMerid.setChecked(true);
            checkMerid.setSelected(true);
        }
        isPrivat.setChecked(model.isPrivat());
        // These three requests run concurrently, and each fills a different array, so the order in
        // which they finish does not matter.
        getdata("GetTaluka?District=" + etCity.getText().toString(), "DistrictSelect");
        getdata("GetTaluka?District=" + etWorkCity.getText().toString(), "Work_DistrictSelect");
        getdata("GetGaam?Taluka=" + etTaluko.getText().toString(), "TalukaSelect");
    }

    /**
     * Looks up each view and registers this activity as the click handler for the picker fields,
     * the photo and the back icon. It then starts the profession list load and the surname load,
     * which later chains into the district load.
     */
    private void initId() {
        etGam = findViewById(R.id.etGam);
        etSurname = findViewById(R.id.etSurname);
        etTaluko = findViewById(R.id.etTaluko);
        etJati = findViewById(R.id.etJati);
        etWork = findViewById(R.id.etWork);
        etCity = findViewById(R.id.etCity);
        etMobile1 = findViewById(R.id.etMobile1);
        etMobile2 = findViewById(R.id.etMobile2);
        etEmail = findViewById(R.id.etEmail);
        etdob = findViewById(R.id.etdob);
        btnSubmit = findViewById(R.id.btnSubmit);
        isPrivat = findViewById(R.id.isPrivat);
        etJilo = findViewById(R.id.etJilo);
        etBlodgroup = findViewById(R.id.etBlodgroup);
        etStudyDetail = findViewById(R.id.etStudyDetail);
        etStudy = findViewById(R.id.etStudy);
        etVatan = findViewById(R.id.etVatan);
        etPincode = findViewById(R.id.etPincode);
        etWorkDetail = findViewById(R.id.etWorkDetail);
        etName = findViewById(R.id.etName);
        etWorkAddress = findViewById(R.id.etWorkAddress);
        etMeridstatus = findViewById(R.id.etMeridstatus);
        etAddress = findViewById(R.id.etAddress);
        ivProfile = findViewById(R.id.ivProfile);
        etPita = findViewById(R.id.etPita);
        etRelation = findViewById(R.id.etRelation);
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.iv_back);
        right_lbl = findViewById(R.id.right_lbl);
        checkMerid = findViewById(R.id.checkMerid);
        etWorkDetailMore = findViewById(R.id.etWorkDetailMore);
        llWorkDetail = findViewById(R.id.llWorkDetail);
        llWorkDetailMore = findViewById(R.id.llWorkDetailMore);
        etWorkCity = findViewById(R.id.etWorkCity);
        etWorkTaluko = findViewById(R.id.etWorkTaluko);
        llismarid = findViewById(R.id.llismarid);
        btnSubmit.setOnClickListener(this);
        etSurname.setOnClickListener(this);
        etdob.setOnClickListener(this);
        etJati.setOnClickListener(this);
        etMeridstatus.setOnClickListener(this);
        etBlodgroup.setOnClickListener(this);
        etStudy.setOnClickListener(this);
        etWork.setOnClickListener(this);
        etCity.setOnClickListener(this);
        etTaluko.setOnClickListener(this);
        etJilo.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        etRelation.setOnClickListener(this);
        etWorkDetail.setOnClickListener(this);
        etWorkCity.setOnClickListener(this);
        etWorkTaluko.setOnClickListener(this);
        etGam.setOnClickListener(this);

        // work_lst must exist before getBusness, which clears it and then appends to it in its
        // response handler.
        work_lst = new ArrayList<>();
        getBusness();
        getdata("GetSurname", "GetSurname");
    }

    /**
     * Owner id in add mode or the record id in edit mode, as set in onCreate.
     */
    String id = "";
    private boolean isAdd = true;
    /**
     * True only while an edit-mode profession response still has to restore the stored profession
     * detail; getBusness or getSubBusness clears it.
     */
    private boolean isView = false;

    /**
     * Each picker field opens a choice dialog over its array. Choices that narrow a location clear
     * the dependent fields and reload the next list, so a stale taluka or village cannot stay
     * paired with a new district.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit: {
                // When the picker row is hidden, the free-text detail is copied into etWorkDetail,
                // so the work-detail check in isvalid can pass. updateProfile always sends
                // etWorkDetailMore as the detail.
                if (llWorkDetail.getVisibility() == View.GONE)
                    etWorkDetail.setText(etWorkDetailMore.getText().toString());
                if (isvalid()) {
                    // With a picked photo, the image is first decoded to a bitmap and written to a
                    // file, and CreateFile then calls updateProfile. The dialog shown here is
                    // dismissed by updateProfile's response handlers, or by CreateFile when the
                    // file cannot be saved. AppUtils.onUiThread runs the listener's callbacks
                    // on the main thread.
                    if (AppUtils.photoURI != null) {
                        dialog.show();
                        Glide.with(getActivity()).asBitmap().load(AppUtils.photoURI).listener(AppUtils.onUiThread(ProfileActivity.this, new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                updateProfile();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                CreateFile(resource);
                                return false;
                            }
                        })).submit();
                    } else if (isAdd) {
                        // Adding a member without a photo opens the photo chooser instead of
                        // submitting, so a new profile is sent only with a picture. Editing
                        // submits without one.
                        if (AppUtils.photoURI == null)
                            checkPermisson();
                    } else
                        updateProfile();
                }
            }
            break;
            case R.id.etBlodgroup: {
                // The choices come from a comma-separated string resource. An entry with spaces
                // after a comma keeps those spaces, because split does not trim.
                String[] lst = getString(R.string.list_blood).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), lst, getResources().getString(R.string.text_blood), etBlodgroup);

            }
            break;
            case R.id.etCity: {
                // A new district invalidates both the taluka and the village, so both are cleared
                // before the taluka list is reloaded.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etCity.setText(value);
                        etTaluko.setText("");
                        etJilo.setText("");
                        getdata("GetTaluka?District=" + value, "DistrictSelect");
                    }
                });

            }
            break;
            case R.id.etGam: {
                // This picker offers the surnames array, filled by the GetSurname lookup.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), surnames, getResources().getString(R.string.text_gaam), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etGam.setText(value);

                    }
                });
            }
            break;
            case R.id.etJati: {
                String[] lst = getString(R.string.list_jati).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), lst, getResources().getString(R.string.text_jati), etJati);

            }
            break;
            case R.id.etJilo: {
                // Offers gamm, the village list that the last taluka choice or getProfileModel
                // loaded.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), gamm, getResources().getString(R.string.text_jilo), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etJilo.setText(value);

                    }
                });
            }
            break;
            case R.id.etMeridstatus: {
                String[] lst = getString(R.string.list_merid_status).split(",");
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), lst, getResources().getString(R.string.text_meridstatus), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etMeridstatus.setText(value);
                        // Choosing this marital status hides the matrimony row and unticks the
                        // box, so a hidden box is never sent as "true". Any other status shows the
                        // row again without changing the box.
                        if (value.trim().equalsIgnoreCase("પરણિત")) {
                            llismarid.setVisibility(View.GONE);
                            checkMerid.setChecked(false);
                        } else
                            llismarid.setVisibility(View.VISIBLE);
                    }
                });
            }
            break;
            case R.id.etRelation: {
                String[] lst = getString(R.string.list_relative).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), lst, getResources().getString(R.string.text_main_relation), etRelation);

            }
            break;
            case R.id.etStudy: {

                String[] lst = getString(R.string.list_study).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), lst, getResources().getString(R.string.text_study), etStudy);

            }
            break;
            case R.id.etSurname: {
                AppUtils.ShowCoiceStringDialog(getActivity(), surnames, getResources().getString(R.string.text_surname), etSurname);
            }
            break;
            case R.id.etTaluko: {
                // A new taluka clears the chosen village and reloads gamm for that taluka.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etTaluko.setText(value);
                        etJilo.setText("");
                        getdata("GetGaam?Taluka=" + value, "TalukaSelect");
                    }
                });

            }
            break;
            case R.id.etWork: {
                // Each new profession clears both detail fields and hides both detail rows. For
                // the fixed last entry, free text is shown at once; for any other profession,
                // getSubBusness loads its details and decides which row to show.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), work, getResources().getString(R.string.text_work), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        llWorkDetailMore.setVisibility(View.GONE);
                        llWorkDetail.setVisibility(View.GONE);
                        etWork.setText(value);
                        etWorkDetailMore.setText("");
                        etWorkDetail.setText("");
                        if (value.equalsIgnoreCase("અન્ય")) {
                            llWorkDetail.setVisibility(View.GONE);
                            llWorkDetailMore.setVisibility(View.VISIBLE);
                        } else {
                            // work and work_lst are built in the same order in getBusness, so a
                            // position in work indexes the matching Work_model and its server id.
                            getSubBusness(work_lst.get(getIndex(work, value)).getId());
                        }
                    }
                });
            }
            break;
            case R.id.etWorkDetail: {
                // Picking the fixed last entry shows the free-text row for a custom detail. Any
                // other choice is also copied into etWorkDetailMore, because that is the field
                // updateProfile sends.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), work_detail, getResources().getString(R.string.text_workdetail), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etWorkDetailMore.setText("");
                        etWorkDetail.setText(value);
                        if (value.equalsIgnoreCase("અન્ય")) {
                            llWorkDetailMore.setVisibility(View.VISIBLE);
                        } else {
                            llWorkDetailMore.setVisibility(View.GONE);
                            etWorkDetailMore.setText(value);
                        }
                    }
                });
            }
            break;
            case R.id.etWorkTaluko: {

                AppUtils.ShowCoiceStringDialog(getActivity(), workTaluko, getResources().getString(R.string.text_job_taluko), etWorkTaluko);

            }
            break;
            case R.id.etdob: {
                AppUtils.showDatepikerdialog(getActivity(), etdob);
            }
            break;
            case R.id.ivProfile: {
                // A tap on the photo asks for storage and camera permission first; once both are
                // granted, the chooser opens.
                checkPermisson();
            }
            break;
            case R.id.iv_back: {
                onBackPressed();
            }
            break;
        }
    }

    /**
     * Builds the multipart request from the current form and posts it with AsyncHttpClient.
     * Success shows the server's message and closes the screen, and failure only closes the
     * loading dialog, leaving the form open so it can be sent again.
     */
    void updateProfile() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Surname", etSurname.getText().toString());
        params.put("Name", etName.getText().toString());
        params.put("Gender", etJati.getText().toString());
        params.put("Birthdate", etdob.getText().toString());
        params.put("MaritalStatus", etMeridstatus.getText().toString());
        params.put("Bloodgroup", etBlodgroup.getText().toString());
        params.put("FatherName", etPita.getText().toString());
        params.put("Profession", etWork.getText().toString());
        // The profession detail sent is always the free-text field. The detail picker and the
        // submit handler keep that field in step with the choice shown.
        params.put("ProfessionalDetail", etWorkDetailMore.getText().toString());
        params.put("Native", etVatan.getText().toString());
        params.put("Mosal", etGam.getText().toString());
        params.put("MobileNo", etMobile1.getText().toString());
        params.put("MobileNo2", etMobile2.getText().toString());
        params.put("EmailId", etEmail.getText().toString());
        params.put("Education", etStudy.getText().toString());
        params.put("Address", etAddress.getText().toString());
        // etJilo is sent as City and etCity as District, mirroring how getProfileModel filled
        // them.
        params.put("City", etJilo.getText().toString());
        params.put("Pincode", etPincode.getText().toString());
        params.put("Taluka", etTaluko.getText().toString());
        params.put("District", etCity.getText().toString());
        params.put("OfficeAddress", etWorkAddress.getText().toString());
        params.put("ProfessionDistrict", etWorkCity.getText().toString());
        params.put("ProfessionTaluka", etWorkTaluko.getText().toString());
        // Sent as a boolean parameter, while MatrimonyRegister below is sent as the string "true"
        // or "false".
        params.put("Private", isPrivat.isChecked());
        params.put("Relation", etRelation.getText().toString());

        params.put("MatrimonyRegister", checkMerid.isChecked() ? "true" : "false");
        params.put("EducationDetail", etStudyDetail.getText().toString());
        Log.d("PARAMS_1", params.toString());
        // The upload uses the file written by CreateFile, compressed before sending. If
        // compression throws, the error is shown and the request is still sent, without a Picture
        // part. Profile stays null when the picked image could not be loaded.
        if (AppUtils.photoURI != null && Profile != null) {
            try {
                params.put("Picture", new Compressor(this).compressToFile(Profile));
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                Log.d("ERRR", e.toString());
            }
        }
        String url;
        // Add mode posts to AddProfile with the owner id as Userid, and edit mode posts to
        // UpdateProfile with the record's Id.
        if (isAdd) {
            url = "AddProfile";
            params.put("Userid", id);
        } else {
            url = "UpdateProfile";
            params.put("Id", model.getId());
        }
        // The loading dialog was shown by onClick before the photo step, so each branch of this
        // handler closes it.
        client.post(AppUtils.BaseUrl + url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Log.d("PROOO", String.valueOf(responseString));
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    dialog.dismiss();
                    // The response must be a JSON object with a "message" key. If it is not, the
                    // exception is logged and the activity stays open with the dialog already
                    // dismissed.
                    JSONObject result = new JSONObject(responseString);
                    String message = result.getString("message");
                    showError(message);
                    finish();
                } catch (Exception e) {
                    Log.d("ERRRRR", e.toString());
                }
            }
        });
    }

    /**
     * The chooser opens only when both storage and camera are granted. If either is missing, both
     * are requested together under AppUtils.PERMISSON_STORAGE, and onRequestPermissionsResult
     * calls back here.
     */
    void checkPermisson() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.openPhotochoose(getActivity());
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, AppUtils.PERMISSON_STORAGE);
        }
    }

    /**
     * Picker arrays stay null until their lookup responds, and each response replaces the whole
     * array.
     */
    String surnames[];
    String taluka[];
    String gamm[];
    String work[];
    String work_detail[];


    /**
     * District names from the GetDistrict lookup, used by both the home district and the work
     * district pickers.
     */
    String city[];

    // 'into' selects which list the JSON response fills
    private void getdata(String url, final String into) {
        // The response is read as a JSON array of plain strings. Failures and parse errors are
        // ignored, which leaves the target array as it was.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray jobj = null;
                    switch (into) {
                        case "GetSurname":
                            jobj = new JSONArray(responseString);
                            surnames = new String[jobj.length()];
                            for (int i = 0; i < jobj.length(); i++) {
                                surnames[i] = jobj.getString(i);
                            }
                            // The district lookup starts only after surnames arrive, so a failed
                            // surname request also leaves city unloaded.
                            getdata("GetDistrict", "GetDistrict");
                            break;
                        case "GetDistrict":
                            jobj = new JSONArray(responseString);
                            city = new String[jobj.length()];
                            for (int i = 0; i < jobj.length(); i++) {
                                city[i] = jobj.getString(i);
                            }
                            break;
                        case "DistrictSelect":
                            // Replaces taluka, the list for the home taluka picker, after a home
                            // district choice or prefill.
                            jobj = new JSONArray(responseString);
                            taluka = new String[jobj.length()];
                            for (int i = 0; i < jobj.length(); i++) {
                                taluka[i] = jobj.getString(i);
                            }
                            break;
                        case "Work_DistrictSelect":
                            // Replaces workTaluko for the work taluka picker, independent of the
                            // home taluka list.
                            jobj = new JSONArray(responseString);
                            workTaluko = new String[jobj.length()];
                            for (int i = 0; i < jobj.length(); i++) {
                                workTaluko[i] = jobj.getString(i);
                            }
                            break;
                        case "TalukaSelect":
                            // Replaces gamm, the village list for etJilo, for the chosen taluka.
                            jobj = new JSONArray(responseString);
                            gamm = new String[jobj.length()];
                            for (int i = 0; i < jobj.length(); i++) {
                                gamm[i] = jobj.getString(i);
                            }
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Work talukas for the chosen work district, loaded separately from the home taluka list.
     */
    String workTaluko[];
    /**
     * Profession entries with their server ids, in the same order as the work name array.
     */
    List<Work_model> work_lst;

    /**
     * Loads the profession list, appends a fixed last entry with id "-1", and rebuilds work from
     * work_lst so their positions match. It then restores the detail rows for the profession
     * already shown, and in edit mode restores the stored profession.
     */
    private void getBusness() {
        // Clearing first keeps a repeat call from appending the list twice.
        work_lst.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "Get_Business", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray lst = new JSONArray(responseString);
                    for (int i = 0; i < lst.length(); i++) {
                        Work_model model = new Work_model();
                        model.setId(lst.getJSONObject(i).getString("id"));
                        model.setName(lst.getJSONObject(i).getString("BusinessName"));
                        work_lst.add(model);
                    }
                    // The extra entry has id "-1" and is never sent to the detail lookup, because
                    // selecting it shows the free-text row instead.
                    Work_model model = new Work_model();
                    model.setId("-1");
                    model.setName("અન્ય");
                    work_lst.add(model);
                    // For example, two server entries give work_lst of size 3 and work of length
                    // 3, with the fixed entry at index 2.
                    work = new String[work_lst.size()];
                    for (int i = 0; i < work.length; i++) {
                        work[i] = work_lst.get(i).getName();
                    }
                    // getIndex returns -1 for an empty or unknown profession, and then no detail
                    // lookup is made.
                    if (etWork.getText().toString().equalsIgnoreCase("અન્ય"))
                        llWorkDetailMore.setVisibility(View.VISIBLE);
                    else if (getIndex(work, etWork.getText().toString()) != -1)
                        getSubBusness(work_lst.get(getIndex(work, etWork.getText().toString())).getId());
                    // In edit mode the stored profession is applied here, because the work list
                    // did not exist when getProfileModel ran.
                    if (isView) {

                        llWorkDetailMore.setVisibility(View.GONE);
                        llWorkDetail.setVisibility(View.GONE);
                        etWork.setText(user_model.getProfession());
                        etWorkDetailMore.setText("");
                        etWorkDetail.setText("");
                        // A stored profession equal to the fixed entry needs no detail lookup, so
                        // the stored detail goes straight into the free-text field and isView is
                        // cleared here.
                        if (user_model.getProfession().equalsIgnoreCase("અન્ય")) {
                            llWorkDetail.setVisibility(View.GONE);
                            llWorkDetailMore.setVisibility(View.VISIBLE);
                            etWorkDetailMore.setText(user_model.getProfessionalDetail());
                            isView = false;

                        } else {
                            // For other professions getSubBusness restores the detail and clears
                            // isView once its list arrives.
                            getSubBusness(work_lst.get(getIndex(work, user_model.getProfession())).getId());
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fetches the detail names for one profession id, shows the picker row, or the free-text row
     * when the list is empty, and appends the fixed entry to work_detail. While isView is set, it
     * also places the stored detail and then clears isView.
     */
    private void getSubBusness(String id) {
        // Both response paths dismiss this dialog, which is shared with the submit flow.
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(AppUtils.BaseUrl + "Get_BusinessDetail?ID=" + id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    List<String> lst = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(responseString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        lst.add(jsonArray.getJSONObject(i).getString("BusinessDetName"));
                    }
                    // With no details for the profession only free text is offered; otherwise the
                    // picker row is shown.
                    if (lst.size() <= 0) {
                        llWorkDetailMore.setVisibility(View.VISIBLE);
                    } else
                        llWorkDetail.setVisibility(View.VISIBLE);
                    // The fixed entry is always last, so an empty server list still gives a
                    // one-entry picker.
                    lst.add("અન્ય");
                    work_detail = new String[lst.size()];
                    for (int i = 0; i < work_detail.length; i++) {
                        work_detail[i] = lst.get(i);
                    }
                    if (isView) {
                        // A stored detail not in the fetched list is treated as custom: the picker
                        // shows the fixed entry and the free-text field holds the stored text.
                        if (getIndex(work_detail, user_model.getProfessionalDetail()) == -1) {
                            llWorkDetailMore.setVisibility(View.VISIBLE);
                            llWorkDetail.setVisibility(View.VISIBLE);
                            etWorkDetail.setText("અન્ય");
                            etWorkDetailMore.setText(user_model.getProfessionalDetail());
                        } else {
                            // A matching detail is shown in the picker and also copied into
                            // etWorkDetailMore, because updateProfile sends that field.
                            etWorkDetailMore.setText("");
                            etWorkDetail.setText(user_model.getProfessionalDetail());
                            llWorkDetailMore.setVisibility(View.GONE);
                            etWorkDetailMore.setText(user_model.getProfessionalDetail());
                        }
                        isView = false;
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick leaves the preview and photoURI as
     * they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The camera branch reads AppUtils.photoURI as it already is, while the gallery branch
            // takes the Uri from the returned Intent.
            if (requestCode == AppUtils.SELECT_CAMERA) {
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
            if (requestCode == AppUtils.SELECT_GALLARY) {
                AppUtils.photoURI = data.getData();
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
        }
    }

    /**
     * Returns this activity, used wherever the helper calls need an Activity or Context.
     */
    Activity getActivity() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check runs again only when both permissions were granted, and then opens the
        // chooser; a denial leaves the form as it is.
        if (AppUtils.isGranted(grantResults))
            checkPermisson();
    }

    /**
     * Checks the fields in a fixed order and toasts only the first failure. Typed fields also get
     * focus, and picker fields do not. The mobile numbers, study detail and work address are not
     * checked, and an empty email passes.
     */
    boolean isvalid() {
        if (etSurname.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_surname) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etName.getText().toString().trim().isEmpty()) {
            etName.requestFocus();
            showError(getResources().getString(R.string.text_name) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etJati.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_jati) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etdob.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_dob) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etMeridstatus.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_meridstatus) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etBlodgroup.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_blood) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etPita.getText().toString().trim().isEmpty()) {
            etPita.requestFocus();
            showError(getResources().getString(R.string.text_pita) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etStudy.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_study) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etWork.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_work) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etWorkDetail.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_workdetail) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etWorkCity.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_job_city) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etWorkTaluko.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_job_taluko) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etVatan.getText().toString().trim().isEmpty()) {
            etVatan.requestFocus();
            showError(getResources().getString(R.string.text_vatan) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etGam.getText().toString().trim().isEmpty()) {
            etGam.requestFocus();
            showError(getResources().getString(R.string.text_gaam) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (!isEmailValid(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            showError(getResources().getString(R.string.invalid_email));
            return false;
        } else if (etAddress.getText().toString().trim().isEmpty()) {
            etAddress.requestFocus();
            showError(getResources().getString(R.string.text_address) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etCity.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_city) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etPincode.getText().toString().trim().isEmpty()) {
            etPincode.requestFocus();
            showError(getResources().getString(R.string.text_pincode) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etTaluko.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_taluko) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etJilo.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_jilo) + " " + getResources().getString(R.string.text_select));
            return false;
        } else if (etRelation.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_main_relation) + " " + getResources().getString(R.string.text_select));
            return false;
        }

        return true;
    }

    /**
     * Shows both validation errors and the server's success message.
     */
    void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true for blank input. Otherwise the whole string must match, case-insensitively, a
     * local part of word characters, dots or hyphens, an "@", one or more dot-ended labels, and a
     * final part of 2 to 4 letters.
     */
    boolean isEmailValid(String email) {
        if (!email.trim().isEmpty()) {
            Pattern VALID_EMAIL_ADDRESS_REGEX =
                    Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
            return matcher.matches();
        } else return true;
    }

    /**
     * Returns the position of value in items, ignoring letter case, or -1 when nothing matches or
     * items is empty. The loop does not stop early, so with duplicates the last match wins.
     */
    private int getIndex(String[] items, String value) {
        int index = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(value))
                index = i;
        }
        return index;

    }

    /**
     * Runs only when Glide delivered the bitmap. A successful save stores the file in Profile and
     * starts the upload. A failed save shows a message and closes the loading dialog, so nothing
     * is sent.
     */
    private void CreateFile(Bitmap bm) {
        AppUtils utils = new AppUtils();
        utils.saveImage(bm, new AppUtils.Savebitmap() {
            @Override
            public void Success_save(File file) {
                // Profile must be set before updateProfile runs, because updateProfile reads it to
                // attach the picture.
                Profile = file;
                updateProfile();
                Toast.makeText(ProfileActivity.this, "image save", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void Faild_save(String msg) {
                Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }
}
