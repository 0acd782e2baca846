/*
 * Shows and submits the signed-in user's own profile form, either creating a new record or
 * updating an existing one on the server. At start the activity binds its views and starts two
 * loads: the business list, and a chain that fetches surnames and then districts for the pickers.
 * When a stored user id exists, it also asks the server whether a profile already exists; if one
 * does, it switches to update mode and fills every field from the server. Picker fields cascade: a
 * district reloads talukas, a taluka reloads villages, and a business loads its detail list, each
 * stored in a shared array that the next picker reads. On submit the form is validated, an
 * optional chosen photo is saved to a file and compressed, and all fields are posted as one
 * multipart request before the app returns to the home screen.
 */
package com.brivero.gujarat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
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
 * Serves as the shared click listener for most form views; onClick dispatches on the clicked
 * view's id.
 */
public class MyProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etGam, etSurname, etTaluko, etJati, etWork, etCity, etMobile1, etMobile2, etEmail, etdob, etJilo, etBlodgroup, etStudyDetail,
            etStudy, etVatan, etPincode, etWorkDetail, etName, etWorkAddress, etMeridstatus, etAddress, etPita, etRelation, etWorkDetailMore, etWorkTaluko, etWorkCity;
    private Button btnSubmit;
    /**
     * Choice arrays for the pickers, each replaced wholesale by a network callback: surnames and
     * city by the start-up chain in getdata, taluka and gamm by district and taluka selection,
     * workTaluko by work-district selection, work by getBusness and work_detail by getSubBusness.
     * Until its request succeeds, an array stays null.
     */
    String[] surnames, taluka, gamm, city, work, work_detail, workTaluko;
    AppLocal appLocal;
    private ImageView ivProfile, ivBack;
    private LinearLayout llismarid, llWorkDetail, llWorkDetailMore;
    private AppLocal local;
    /**
     * Image file produced from the chosen photo by CreateFile; updateProfile attaches it only
     * while AppUtils.photoURI is also set.
     */
    File Profile = null;
    private TextView right_lbl;
    /**
     * Record id sent as both Id and Userid; it starts as the stored user id and is replaced by the
     * profile's Id field once getProfile succeeds.
     */
    String localid = "";
    /**
     * Business models kept in the same order as the work array, so an index found in work selects
     * the matching id here; after getBusness succeeds, the last entry is the synthetic
     * other-option entry with id -1.
     */
    List<Work_model> work_lst;
    private TextView tvTitle;
    /**
     * True selects the AddProfile endpoint, false selects UpdateProfile; only CheckandgetProfile
     * changes it.
     */
    private boolean isAdd = true;
    private CheckBox checkMerid;
    private LoadingDialog dialog;
    /**
     * Set while a loaded profile's profession and detail still have to be restored into the
     * business pickers; getSubBusness clears it once the restore has run, or getBusness does when
     * the saved profession is the other option.
     */
    private boolean isView = false;
    /**
     * Profession and detail as returned by getProfile, kept so they can be reapplied after the
     * asynchronous business lists arrive.
     */
    private String model_work;
    private String model_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().hide();
        local = new AppLocal(this);
        // Clears any photo URI left in the shared static by an earlier screen, so a submit without
        // a newly picked photo takes the no-picture path.
        AppUtils.photoURI = null;
        work_lst = new ArrayList<>();
        // initId must run before anything touches a view field, and it already starts the business
        // and surname requests.
        initId();
        appLocal = new AppLocal(this);
        dialog = new LoadingDialog(this);
        localid = local.getId();
        tvTitle.setText("મારી વિગત");
        // The relation field is hidden but preset, so the relation check in isvalid passes for a
        // new profile.
        etRelation.setText("self");
        btnSubmit.setText("SUBMIT");
        etRelation.setVisibility(View.GONE);
        right_lbl.setVisibility(View.GONE);
        // An empty stored id means there is nothing to look up, so the form stays in add mode with
        // its SUBMIT label.
        if (!local.getId().equalsIgnoreCase(""))
            CheckandgetProfile();
        // Prefills the first mobile number from local storage; if a profile loads later,
        // getProfile overwrites it with the server value.
        etMobile1.setText(local.getMobile());

        // The work district and work taluka use their own listeners. Choosing a district clears
        // the old work taluka and reloads workTaluko, which replaces the taluka choices once that
        // request succeeds.
        etWorkCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        etWorkTaluko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads workTaluko at click time, so it offers whatever the last
                // Work_DistrictSelect response stored.
                AppUtils.ShowCoiceStringDialog(getActivity(), workTaluko, getResources().getString(R.string.text_job_taluko), etWorkTaluko);

            }
        });
    }

    /**
     * Binds every view, routes the picker and button clicks to onClick, and starts the business
     * list and surname requests; etWorkCity and etWorkTaluko get their listeners in onCreate
     * instead.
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
        etWorkTaluko = findViewById(R.id.etWorkTaluko);
        etWorkCity = findViewById(R.id.etWorkCity);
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
        etWorkDetail.setOnClickListener(this);
        etGam.setOnClickListener(this);
        // The business list loads in both add and update mode; getProfile requests it again later
        // for the restore.
        getBusness();
        // work_lst is recreated here after getBusness cleared it; the response callback adds to
        // whichever list the field holds when the reply arrives.
        work_lst = new ArrayList<Work_model>();
        // GetSurname heads a chain: its success handler in getdata then requests the district
        // list.
        getdata("GetSurname", "GetSurname");
    }

    /**
     * Asks the server whether a profile exists for the stored user id. A success field of true
     * switches to update mode and loads the profile; any other value keeps add mode. Network
     * failures and malformed replies are ignored, which leaves the form in add mode.
     */
    private void CheckandgetProfile() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "CheckProfilie?Userid=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    String res = object.getString("success");
                    // The flag is read with getString and compared as text, so both a JSON boolean
                    // true and a quoted "true" select update mode.
                    if (res.equalsIgnoreCase("true")) {
                        btnSubmit.setText("UPDATE");
                        isAdd = false;
                        getProfile(localid);
                        // isView is set just after getProfile starts its request, so it is already
                        // true when getProfile's callback calls getBusness and the saved
                        // profession gets restored.
                        isView = true;
                    } else {
                        isAdd = true;
                        btnSubmit.setText("SUBMIT");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Loads the full profile, writes each JSON field into its view, and keeps the profession
     * values for the later business restore. A missing key throws inside the try, so the fields
     * after it stay unfilled; the loading dialog is dismissed before parsing in both outcomes.
     */
    private void getProfile(String id) {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "Get_MyProfile?UserID=" + id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(responseString);
                    User_Model model = new User_Model();
                    // The returned Userid is saved locally, while localid takes the profile's Id,
                    // which is the value updateProfile later sends.
                    local.putUserid(object.getString("Userid"));
                    localid = object.getString("Id");
                    model.setId(object.getString("Id"));
                    model.setUserid(object.getString("Userid"));
                    etSurname.setText(object.getString("Surname"));
                    etName.setText(object.getString("Name"));
                    etJati.setText(object.getString("Gender"));
                    etdob.setText(AppUtils.convertDate(object.getString("Birthdate")));
                    etMeridstatus.setText(object.getString("MaritalStatus"));
                    // A married status hides the matrimony registration row, matching what onClick
                    // does when that status is picked.
                    if (object.getString("MaritalStatus").equalsIgnoreCase("પરણિત")) {
                        llismarid.setVisibility(View.GONE);
                    }

                    etBlodgroup.setText(object.getString("Bloodgroup"));
                    etPita.setText(object.getString("FatherName"));
                    etStudy.setText(object.getString("Education"));
                    etStudyDetail.setText(object.getString("EducationDetail"));
                    etWork.setText(object.getString("Profession"));
                    etWorkDetail.setText(object.getString("ProfessionalDetail"));
                    // etWork and etWorkDetail are overwritten during the getBusness restore, so
                    // these copies hold the values that survive it.
                    model_work = object.getString("Profession");
                    model_detail = object.getString("ProfessionalDetail");
                    etVatan.setText(object.getString("Native"));
                    etGam.setText(object.getString("Mosal"));
                    etMobile1.setText(object.getString("MobileNo"));
                    etMobile2.setText(object.getString("MobileNo2"));
                    etEmail.setText(object.getString("EmailId"));
                    etAddress.setText(object.getString("Address"));
                    etCity.setText(object.getString("District"));
                    etPincode.setText(object.getString("Pincode"));
                    etTaluko.setText(object.getString("Taluka"));
                    etJilo.setText(object.getString("City"));
                    etWorkAddress.setText(object.getString("OfficeAddress"));
                    etRelation.setText(object.getString("Relation"));
                    etWorkCity.setText(object.getString("ProfessionDistrict"));
                    etWorkTaluko.setText(object.getString("ProfessionTaluka"));
                    // Rebuilds the business list now that isView and the model values are set,
                    // which drives the profession and detail restore.
                    getBusness();
                    if (object.getString("MatrimonyRegister").equalsIgnoreCase("true")) {
                        checkMerid.setChecked(true);
                        checkMerid.setSelected(true);
                    }
                    // Reloads the taluka, village and work-taluka lists for the saved district and
                    // taluka, so the pickers offer matching choices without the user first
                    // re-picking the parent field.
                    getdata("GetTaluka?District=" + etCity.getText().toString(), "DistrictSelect");
                    getdata("GetGaam?Taluka=" + etTaluko.getText().toString(), "TalukaSelect");
                    getdata("GetTaluka?District=" + etWorkCity.getText().toString(), "Work_DistrictSelect");
                    // The stored picture name is appended to the profiles content path, and the
                    // placeholder is shown while the image loads.
                    Glide.with(getActivity()).load(AppUtils.MainUrl + "Content/Profiles/" + object.getString("Picture")).placeholder(R.drawable.profile).into(ivProfile);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Handles every click routed from initId. The picker cases show a choice dialog over one of
     * the choice arrays and write the chosen value back, often clearing dependent fields and
     * fetching the next list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSubmit:
                // When only the free-text detail row is in use, its text is copied into
                // etWorkDetail so the required-detail check in isvalid passes. For example, a
                // business whose detail list came back empty leaves llWorkDetail hidden, and the
                // typed text becomes the detail.
                if (llWorkDetail.getVisibility() == View.GONE)
                    etWorkDetail.setText(etWorkDetailMore.getText().toString());
                if (isvalid()) {
                    // With a picked photo, the image is first decoded to a bitmap. If decoding
                    // fails, the profile is still posted through updateProfile; if it succeeds,
                    // CreateFile saves the bitmap and then posts. The listener is wrapped by
                    // AppUtils.onUiThread, and submit() starts the load without a view target.
                    if (AppUtils.photoURI != null) {
                        dialog.show();
                        Glide.with(getActivity()).asBitmap().load(AppUtils.photoURI).listener(AppUtils.onUiThread(MyProfileActivity.this, new RequestListener<Bitmap>() {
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
                    } else {
                        // Without a photo, add mode (label SUBMIT) does not post; it goes to the
                        // permission check and photo chooser instead. Update mode posts right
                        // away.
                        if (btnSubmit.getText().toString().equalsIgnoreCase("SUBMIT"))
                            checkPermisson();
                        else updateProfile();
                    }
                }
                break;
            case R.id.etSurname:
                AppUtils.ShowCoiceStringDialog(getActivity(), surnames, getResources().getString(R.string.text_surname), etSurname);
                break;
            case R.id.etTaluko:
                // Picking a taluka clears the village field and reloads gamm for that taluka.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etTaluko.setText(value);
                        etJilo.setText("");
                        getdata("GetGaam?Taluka=" + value, "TalukaSelect");
                    }
                });
                break;
            case R.id.etCity:
                // Picking a district clears both taluka and village and reloads the taluka list,
                // keeping the three-level cascade consistent.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etCity.setText(value);
                        etTaluko.setText("");
                        etJilo.setText("");
                        getdata("GetTaluka?District=" + value, "DistrictSelect");
                    }
                });
                break;
            case R.id.etWork:
                // Choosing a profession first hides both detail rows and clears both detail
                // fields. The other option shows only the free-text row. Any other value finds its
                // position in work, takes the matching id from work_lst and loads that business's
                // detail list, whose callback decides which row to show.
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
                            int categoruIndex = getIndex(work, value);
                            getSubBusness(work_lst.get(categoruIndex).getId());
                        }
                    }
                });
                break;
            case R.id.etWorkDetail:
                // Choosing a detail mirrors it into etWorkDetailMore, because updateProfile sends
                // that field as ProfessionalDetail; choosing the other option instead clears it
                // and shows the row for typing.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), work_detail, getResources().getString(R.string.text_workdetail), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etWorkDetailMore.setText("");
                        etWorkDetail.setText(value);
                        if (value.equalsIgnoreCase("અન્ય"))
                            llWorkDetailMore.setVisibility(View.VISIBLE);
                        else {
                            llWorkDetailMore.setVisibility(View.GONE);
                            etWorkDetailMore.setText(value);
                        }
                    }
                });
                break;
            case R.id.etJilo:
                // Village choices come from gamm, which the last TalukaSelect response filled.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), gamm, getResources().getString(R.string.text_jilo), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etJilo.setText(value);
                    }
                });
                break;
            case R.id.etGam:
                // The native-village picker offers the surnames array, the same list the surname
                // picker uses.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), surnames, getResources().getString(R.string.text_gaam), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etGam.setText(value);
                    }
                });
                break;

            case R.id.etJati:
                // Fixed lists come from string resources split on commas, so each comma-separated
                // item becomes one choice.
                String jati[] = getString(R.string.list_jati).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), jati, getResources().getString(R.string.text_jati), etJati);
                break;
            case R.id.etdob:
                AppUtils.showDatepikerdialog(getActivity(), etdob);
                break;
            case R.id.etMeridstatus:
                String meridstatus[] = getString(R.string.list_merid_status).split(",");
                // Picking the married status hides the matrimony row and unchecks the box, so
                // MatrimonyRegister is sent as false. Any other status shows the row again and
                // leaves the box as it was.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), meridstatus, getResources().getString(R.string.text_meridstatus), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String value) {
                        etMeridstatus.setText(value);
                        if (value.trim().equalsIgnoreCase("પરણિત")) {
                            llismarid.setVisibility(View.GONE);
                            checkMerid.setChecked(false);
                        } else
                            llismarid.setVisibility(View.VISIBLE);
                    }
                });


                break;
            case R.id.etBlodgroup:
                String blod[] = getString(R.string.list_blood).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), blod, getResources().getString(R.string.text_blood), etBlodgroup);
                break;
            case R.id.etStudy:
                String study[] = getString(R.string.list_study).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), study, getResources().getString(R.string.text_study), etStudy);
                break;
            case R.id.etRelation:
                String relative[] = getString(R.string.list_relative).split(",");
                AppUtils.ShowCoiceStringDialog(getActivity(), relative, getResources().getString(R.string.text_main_relation), etRelation);
                break;
            case R.id.ivProfile:
                // Tapping the picture starts the permission check that leads to the photo chooser.
                checkPermisson();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;

        }
    }

    /**
     * Fetches all businesses into work_lst, appends the synthetic other-option entry with id -1,
     * and rebuilds the work name array in the same order. It then shows the detail row that fits
     * the current profession and, while isView is set, restores the saved profession and detail
     * from model_work and model_detail. On failure the work array keeps its previous content.
     */
    private void getBusness() {
        work_lst.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "Get_Business", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray jry = new JSONArray(responseString);
                    for (int i = 0; i < jry.length(); i++) {
                        Work_model model = new Work_model();
                        model.setId(jry.getJSONObject(i).getString("id"));
                        model.setName(jry.getJSONObject(i).getString("BusinessName"));
                        work_lst.add(model);
                    }
                    Work_model model = new Work_model();
                    model.setId("-1");
                    model.setName("અન્ય");
                    work_lst.add(model);

                    // The name array is rebuilt from work_lst, so work[i] and work_lst.get(i)
                    // describe the same business.
                    work = new String[work_lst.size()];
                    for (int i = 0; i < work.length; i++)
                        work[i] = work_lst.get(i).getName();

                    // This pass reacts to whatever profession is already in etWork; a -1 from
                    // getIndex for an unknown name is checked before indexing.
                    if (etWork.getText().toString().equalsIgnoreCase("અન્ય")) {
                        llWorkDetailMore.setVisibility(View.VISIBLE);
                    } else {
                        int categoruIndex = getIndex(work, etWork.getText().toString());
                        if (categoruIndex != -1) {
                            getSubBusness(work_lst.get(categoruIndex).getId());
                        }
                    }

                    // Restore pass for a loaded profile, repeating the profession-selection steps
                    // from onClick with the saved value. For the other option, the saved detail
                    // goes straight into the free-text field and isView ends here; otherwise
                    // getSubBusness finishes the restore.
                    if (isView) {
                        llWorkDetailMore.setVisibility(View.GONE);
                        llWorkDetail.setVisibility(View.GONE);
                        etWork.setText(model_work);
                        etWorkDetailMore.setText("");
                        etWorkDetail.setText("");
                        if (model_work.equalsIgnoreCase("અન્ય")) {
                            llWorkDetail.setVisibility(View.GONE);
                            llWorkDetailMore.setVisibility(View.VISIBLE);
                            etWorkDetailMore.setText(model_detail);
                            isView = false;
                        } else {
                            int categoruIndex = getIndex(work, model_work);
                            getSubBusness(work_lst.get(categoruIndex).getId());
                        }
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Loads the detail names for one business id and rebuilds work_detail with the other option
     * appended last. An empty server list shows the free-text row; a non-empty list shows the
     * picker row.
     */
    private void getSubBusness(String id) {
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
                    List<String> listdata = new ArrayList<String>();
                    JSONArray jryay = new JSONArray(responseString);
                    for (int i = 0; i < jryay.length(); i++) {
                        listdata.add(jryay.getJSONObject(i).getString("BusinessDetName"));
                    }
                    if (listdata.size() <= 0) {
                        llWorkDetailMore.setVisibility(View.VISIBLE);
                    } else {
                        llWorkDetail.setVisibility(View.VISIBLE);
                    }
                    // The other option is appended after the empty-list check, so an empty server
                    // list still yields a one-item picker holding only that option.
                    listdata.add("અન્ય");
                    work_detail = new String[listdata.size()];
                    for (int i = 0; i < work_detail.length; i++)
                        work_detail[i] = listdata.get(i);

                    if (isView) {
                        // During restore, a saved detail missing from the list is shown as the
                        // other option, with its text in the free-text field. For example, saved
                        // detail X against the list [A, B, other] gives etWorkDetail the other
                        // option and etWorkDetailMore X. A matching detail is set in the picker
                        // and mirrored into etWorkDetailMore, which is what updateProfile sends.
                        if (getIndex(work_detail, model_detail) == -1) {
                            llWorkDetailMore.setVisibility(View.VISIBLE);
                            llWorkDetail.setVisibility(View.VISIBLE);
                            etWorkDetail.setText("અન્ય");
                            etWorkDetailMore.setText(model_detail);
                        } else {
                            etWorkDetailMore.setText("");
                            etWorkDetail.setText(model_detail);
                            llWorkDetailMore.setVisibility(View.GONE);
                            etWorkDetailMore.setText(model_detail);
                        }
                        // Clearing isView ends the restore, so later user choices are not
                        // overwritten by the saved values.
                        isView = false;

                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posts every form field as one request to AddProfile or UpdateProfile, depending on isAdd.
     * Field values are read at call time, so it has to run after validation and after any photo
     * file exists. On success it shows the server message, opens HomeActivity and finishes this
     * task's activities; on failure it only dismisses the dialog and logs.
     */
    void updateProfile() {
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        // Both Id and Userid carry localid, which after getProfile holds the profile's Id.
        params.put("Id", localid);
        params.put("Userid", localid);
        params.put("Surname", etSurname.getText().toString());
        params.put("Name", etName.getText().toString());
        params.put("Gender", etJati.getText().toString());
        params.put("Birthdate", etdob.getText().toString());
        params.put("MaritalStatus", etMeridstatus.getText().toString());
        params.put("Bloodgroup", etBlodgroup.getText().toString());
        params.put("FatherName", etPita.getText().toString());
        params.put("Profession", etWork.getText().toString());
        // ProfessionalDetail comes from etWorkDetailMore, which holds either the typed text or the
        // mirrored list choice.
        params.put("ProfessionalDetail", etWorkDetailMore.getText().toString());
        params.put("Native", etVatan.getText().toString());
        params.put("Mosal", etGam.getText().toString());
        params.put("MobileNo", etMobile1.getText().toString());
        params.put("MobileNo2", etMobile2.getText().toString());
        params.put("EmailId", etEmail.getText().toString());
        params.put("Education", etStudy.getText().toString());
        params.put("Address", etAddress.getText().toString());
        params.put("City", etJilo.getText().toString());
        params.put("Pincode", etPincode.getText().toString());
        params.put("Taluka", etTaluko.getText().toString());
        params.put("District", etCity.getText().toString());
        params.put("ProfessionDistrict", etWorkCity.getText().toString());
        params.put("ProfessionTaluka", etWorkTaluko.getText().toString());
        params.put("OfficeAddress", etWorkAddress.getText().toString());
        params.put("Relation", etRelation.getText().toString());
        // The checkbox is sent as the string true or false, the same form getProfile compares when
        // reading MatrimonyRegister.
        params.put("MatrimonyRegister", checkMerid.isChecked() ? "true" : "false");
        params.put("EducationDetail", etStudyDetail.getText().toString());
        Log.d("PARAMS_1", params.toString());
        // Profile stays null when the picked image could not be loaded
        if (AppUtils.photoURI != null && Profile != null) {
            try {
                // If compression fails, the error is shown and the dialog dismissed, but the post
                // below still goes out without a Picture part.
                File compressedImageFile = new Compressor(this).compressToFile(Profile);
                params.put("Picture", compressedImageFile);
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                Log.d("ERRR", e.toString());
            }

        }
        String add_link = "";
        if (isAdd)
            add_link = "AddProfile";
        else
            add_link = "UpdateProfile";
        client.post(AppUtils.BaseUrl + add_link, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                dialog.dismiss();
                Log.d("PROOO", String.valueOf(res));
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    dialog.dismiss();
                    // The reply's message field is shown before leaving. A reply without that
                    // field throws into the catch, which only logs, so the screen stays open with
                    // the dialog already dismissed.
                    JSONObject object = new JSONObject(res);
                    String message = object.getString("message");
                    showError(message);
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    // finishAffinity closes this activity and those beneath it in the task, so
                    // going back from HomeActivity does not return to this form.
                    MyProfileActivity.this.finishAffinity();
                } catch (Exception e) {
                    Log.d("ERRRRR", e.toString());
                }
            }
        });
    }

    /**
     * Opens the photo chooser only when both storage-write and camera permissions are granted;
     * otherwise it requests both together with AppUtils.PERMISSON_STORAGE.
     * onRequestPermissionsResult calls back into this method, so a grant leads straight to the
     * chooser.
     */
    void checkPermisson() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            AppUtils.openPhotochoose(getActivity());
        else
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, AppUtils.PERMISSON_STORAGE);
    }

    // "into" selects which list the JSON array response fills
    void getdata(final String url, final String into) {
        // Failures are ignored, so the target array keeps its previous content, or stays null if
        // it was never loaded.
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Each case replaces one choice array with the JSON array's strings; a key
                    // without a case leaves every array untouched.
                    switch (into) {
                        case "GetSurname": {
                            JSONArray jsonArray = new JSONArray(responseString);
                            surnames = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                surnames[j] = jsonArray.getString(j);
                            }
                            // District loading waits for the surname response, so a failed surname
                            // request also leaves the district picker without a list.
                            getdata("GetDistrict", "GetDistrict");
                            break;
                        }
                        case "GetDistrict": {
                            JSONArray jsonArray = new JSONArray(responseString);
                            city = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                city[j] = jsonArray.getString(j);
                            }
                            break;
                        }
                        case "DistrictSelect": {
                            JSONArray jsonArray = new JSONArray(responseString);
                            taluka = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                taluka[j] = jsonArray.getString(j);
                            }
                            break;
                        }
                        case "TalukaSelect": {
                            JSONArray jsonArray = new JSONArray(responseString);
                            gamm = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                gamm[j] = jsonArray.getString(j);
                            }
                            break;
                        }
                        case "Work_DistrictSelect": {
                            JSONArray jsonArray = new JSONArray(responseString);
                            workTaluko = new String[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                workTaluko[j] = jsonArray.getString(j);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled. A camera result displays whatever AppUtils.photoURI already
     * holds, while a gallery result first stores the returned URI there. The submit path later
     * loads and uploads the stored URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppUtils.SELECT_CAMERA) {
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
            if (requestCode == AppUtils.SELECT_GALLARY) {
                AppUtils.photoURI = data.getData();
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-runs checkPermisson whenever AppUtils.isGranted accepts the results, whatever the
        // request code, so a grant continues to the chooser.
        if (AppUtils.isGranted(grantResults))
            checkPermisson();
    }

    /**
     * Checks required fields in on-screen order and stops at the first gap, showing that field's
     * label followed by the select or add text; typed fields also take focus. The mobile numbers,
     * education detail and work address are not checked, and the email only has to be well formed
     * when present.
     */
    boolean isvalid() {

        if (etSurname.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_surname) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etName.getText().toString().trim().isEmpty()) {
            etName.requestFocus();
            showError(getResources().getString(R.string.text_name) + " " + getResources().getString(R.string.text_add));
            return false;
        }

        if (etJati.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_jati) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etdob.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_dob) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etMeridstatus.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_meridstatus) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etBlodgroup.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_blood) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etPita.getText().toString().trim().isEmpty()) {
            etPita.requestFocus();
            showError(getResources().getString(R.string.text_pita) + " " + getResources().getString(R.string.text_add));
            return false;
        }
        if (etStudy.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_study) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etWork.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_work) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etWorkDetail.getText().toString().trim().isEmpty()) {
            etWorkDetail.requestFocus();
            showError(getResources().getString(R.string.text_workdetail) + " " + getResources().getString(R.string.text_add));
            return false;
        }
        if (etWorkCity.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_job_city) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etWorkTaluko.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_job_taluko) + " " + getResources().getString(R.string.text_select));
            return false;
        }

        if (etVatan.getText().toString().trim().isEmpty()) {
            etVatan.requestFocus();
            showError(getResources().getString(R.string.text_vatan) + " " + getResources().getString(R.string.text_add));
            return false;
        }
        if (etGam.getText().toString().trim().isEmpty()) {
            etGam.requestFocus();
            showError(getResources().getString(R.string.text_gaam) + " " + getResources().getString(R.string.text_add));
            return false;
        }

        // isEmailValid treats a blank email as valid, so this check only rejects a malformed
        // non-empty address.
        if (!isEmailValid(etEmail.getText().toString().trim())) {
            etEmail.requestFocus();
            showError(getResources().getString(R.string.invalid_email));
            return false;
        }
        if (etAddress.getText().toString().trim().isEmpty()) {
            etAddress.requestFocus();
            showError(getResources().getString(R.string.text_address) + " " + getResources().getString(R.string.text_add));
            return false;
        }

        if (etCity.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_city) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etPincode.getText().toString().trim().isEmpty()) {
            etPincode.requestFocus();
            showError(getResources().getString(R.string.text_pincode) + " " + getResources().getString(R.string.text_add));
            return false;
        }
        if (etTaluko.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_taluko) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        if (etJilo.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_jilo) + " " + getResources().getString(R.string.text_select));
            return false;
        }
        // etRelation is hidden and preset in onCreate, so this check fails only if a loaded
        // profile supplied an empty relation.
        if (etRelation.getText().toString().trim().isEmpty()) {
            showError(getResources().getString(R.string.text_main_relation) + " " + getResources().getString(R.string.text_select));
            return false;
        }

        return true;
    }

    void showError(String res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    boolean isEmailValid(String email) {
        if (!email.trim().isEmpty()) {
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        } else
            return true;
    }


    /**
     * Saves the bitmap through AppUtils.saveImage. On success the file becomes Profile and the
     * profile is posted; on failure the message is shown and the dialog dismissed without posting.
     */
    private void CreateFile(Bitmap bitmap) {
        AppUtils util = new AppUtils();
        util.saveImage(bitmap, new AppUtils.Savebitmap() {
            @Override
            public void Success_save(File file) {
                Profile = file;
                updateProfile();
                Toast.makeText(MyProfileActivity.this, "image save", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void Faild_save(String res) {
                Toast.makeText(MyProfileActivity.this, res, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Case-insensitive search that keeps scanning after a match, so it returns the last matching
     * position, or -1 when nothing matches; for items [A, B, a] and value a it returns 2.
     */
    private int getIndex(String[] items, String value) {

        int index = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(value)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Returns this activity for helper calls that need an Activity, including from anonymous
     * listeners, where a bare this would mean the listener.
     */
    Activity getActivity() {
        return this;
    }
}
