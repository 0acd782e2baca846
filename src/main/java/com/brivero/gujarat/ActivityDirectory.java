/*
 * Builds a search form for a people directory whose pick-lists are filled from the server, then
 * sends the chosen filters as one GET query and opens ActivityPersonList when the reply holds at
 * least one entry. Surnames load first and chain into districts, and businesses load in init.
 * Taluka, village and business-detail lists load only after their parent value is picked, and each
 * new parent choice clears the child fields. Every server-loaded list starts with an "All" entry,
 * which getResult sends as an empty value for most fields. The last query is kept in the static
 * params so other classes can read it through getSearchParam, and one LoadingDialog is shown and
 * dismissed around most requests.
 */
package com.brivero.gujarat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivero.gujarat.Modes.Work_model;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Handles the plain pick-list fields itself through onClick; the work, work-detail, work-city,
 * work-taluka and Find controls get their own listeners in init.
 */
public class ActivityDirectory extends BaseActivity implements View.OnClickListener {

    /**
     * One dialog shared by all requests, so a dismiss from one reply also closes it for any other
     * request still running.
     */
    LoadingDialog dialog;
    /**
     * The server-loaded choice arrays hold "All" at index 0 and stay null until their request
     * succeeds.
     */
    private String[] surnames;
    private String[] work_city;
    private Button btnFind;
    EditText etSurname, etStudy, etJati, etCity, etJilo, etTaluko, etPin, etName,
            etwork, etworkDetail, etWorkCity, etWorkTaluko, ettoAge, etfromAge, etMeridstatus, etBlodgroup, etVatan;
    private LinearLayout llPin, llName, llAge;
    private String[] city, work_taluka;
    String[] taluka, gamm;
    /**
     * Sent as the page parameter; nothing in this class changes it from 1.
     */
    private int pageId = 1;
    /**
     * Static, so it outlives this activity and is shared by every instance; each search replaces
     * it.
     */
    public static RequestParams params;
    String[] work;
    String[] work_detail;
    /**
     * Business entries in the same order as work, so an index found in work picks the matching id
     * here.
     */
    List<Work_model> work_lst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialog = new LoadingDialog(this);
        init();
        // With the from_metimony extra the pin and name rows are hidden and the age row keeps its
        // layout visibility; otherwise pin and name show and age is hidden.
        if (getIntent().hasExtra("from_metimony")) {
            llPin.setVisibility(View.GONE);
            llName.setVisibility(View.GONE);
            getSupportActionBar().setTitle("લગ્ન સંબંધી");
        } else {
            llPin.setVisibility(View.VISIBLE);
            llName.setVisibility(View.VISIBLE);
            llAge.setVisibility(View.GONE);
            getSupportActionBar().setTitle("ડિરેક્ટરી");
        }
        // Starts the surname-then-district chain described on getData.
        getData("GetSurname");
    }

    private void init() {
        btnFind = findViewById(R.id.btnFind);
        etSurname = findViewById(R.id.etSurname);
        etPin = findViewById(R.id.etPin);
        etJati = findViewById(R.id.etJati);
        etStudy = findViewById(R.id.etStudy);
        etCity = findViewById(R.id.etCity);
        etVatan = findViewById(R.id.etVatan);
        ettoAge = findViewById(R.id.ettoAge);
        etName = findViewById(R.id.etName);
        etworkDetail = findViewById(R.id.etworkDetail);
        etwork = findViewById(R.id.etwork);
        etWorkCity = findViewById(R.id.etWorkCity);
        etWorkTaluko = findViewById(R.id.etWorkTaluko);
        etTaluko = findViewById(R.id.etTaluko);
        etJilo = findViewById(R.id.etJilo);
        etfromAge = findViewById(R.id.etfromAge);
        etMeridstatus = findViewById(R.id.etMeridstatus);
        etBlodgroup = findViewById(R.id.etBlodgroup);
        llPin = findViewById(R.id.llPin);
        llName = findViewById(R.id.llName);
        llAge = findViewById(R.id.llAge);
        // These fields route to onClick below; the remaining clickable fields get their own
        // listeners further down.
        etCity.setOnClickListener(this);
        etSurname.setOnClickListener(this);
        etJati.setOnClickListener(this);
        etfromAge.setOnClickListener(this);
        ettoAge.setOnClickListener(this);
        etMeridstatus.setOnClickListener(this);
        etBlodgroup.setOnClickListener(this);
        etStudy.setOnClickListener(this);
        etTaluko.setOnClickListener(this);
        etJilo.setOnClickListener(this);

        // Created before getBusness runs, since its reply appends to this list.
        work_lst = new ArrayList<>();

        etwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), work, getResources().getString(R.string.text_work)
                        , new AppUtils.onItemClick() {
                            @Override
                            public void ClickString(String result) {
                                // Clears the old detail so it cannot stay paired with a newly
                                // picked business.
                                etworkDetail.setText("");
                                etwork.setText(result);
                                // Picking All skips the detail request and fills the detail field
                                // with All directly, so getResult later sends both as empty.
                                if (result.equalsIgnoreCase("All")) {
                                    etworkDetail.setText("All");
                                } else {
                                    // The index found in work equals the index in work_lst because
                                    // both are filled in the same order; e.g. the third name in
                                    // work maps to work_lst.get(2) and its id.
                                    getSubBusness(work_lst.get(getIndex(work, result)).getId());
                                }

                            }
                        });
            }
        });
        etworkDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // work_detail is null until a business other than All has been picked and its
                // detail request succeeded.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), work_detail, getResources().getString(R.string.text_workdetail)
                        , new AppUtils.onItemClick() {
                            @Override
                            public void ClickString(String result) {
                                etworkDetail.setText(result);
                            }
                        });
            }
        });

        // Runs once per screen creation, without the loading dialog.
        getBusness();
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getResult();
            }
        });

        etWorkCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), work_city, getResources().getString(R.string.text_job_city)
                        , new AppUtils.onItemClick() {
                            @Override
                            public void ClickString(String result) {
                                etWorkCity.setText(result);
                                // Resets the work taluka and fetches talukas for the chosen
                                // district into work_taluka, kept apart from the home-address
                                // taluka list.
                                etWorkTaluko.setText("");
                                getdata("GetTaluka?District=" + result, "Work_DistrictSelect");
                            }
                        });
            }
        });

        etWorkTaluko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the plain dialog variant that writes the choice straight into etWorkTaluko.
                AppUtils.ShowCoiceStringDialog(getActivity(), work_taluka, getResources().getString(R.string.text_job_taluko), etWorkTaluko);

            }
        });
    }

    /**
     * Rebuilds work_lst and work from Get_Business: a synthetic All entry with id -1 first, then
     * one entry per JSON object using its id and BusinessName. Any parse error is swallowed, and a
     * failed request leaves work as it was, possibly null.
     */
    private void getBusness() {
        // Cleared before the request, so work_lst stays empty until the reply arrives.
        work_lst.clear();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(AppUtils.BaseUrl + "Get_Business", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                try {
                    Work_model work_model_sub = new Work_model();
                    work_model_sub.setId("-1");
                    work_model_sub.setName("All");
                    work_lst.add(work_model_sub);
                    JSONArray jsonArrayresult = new JSONArray(result);
                    for (int i = 0; i < jsonArrayresult.length(); i++) {
                        Work_model work_model = new Work_model();
                        work_model.setId(jsonArrayresult.getJSONObject(i).getString("id"));
                        work_model.setName(jsonArrayresult.getJSONObject(i).getString("BusinessName"));
                        work_lst.add(work_model);
                    }
                    // Copies the names out so the dialog gets a String array whose positions match
                    // work_lst.
                    work = new String[work_lst.size()];
                    for (int i = 0; i < work.length; i++) {
                        work[i] = work_lst.get(i).getName();
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches the detail names for one business id and stores them in work_detail behind a leading
     * All. The dialog closes on any reply, and a parse error leaves work_detail unchanged, so the
     * previous business's details can remain.
     */
    private void getSubBusness(String id) {
        dialog.show();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The id goes straight into the query; the All entry's -1 never reaches here because the
        // work listener handles All first.
        asyncHttpClient.get(AppUtils.BaseUrl + "Get_BusinessDetail?ID=" + id, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                dialog.dismiss();
                try {
                    List<String> work_json = new ArrayList<>();
                    work_json.add("All");
                    JSONArray jsonArrayresult = new JSONArray(result);
                    for (int i = 0; i < jsonArrayresult.length(); i++) {
                        work_json.add(jsonArrayresult.getJSONObject(i).getString("BusinessDetName"));
                    }
                    work_detail = new String[work_json.size()];
                    for (int i = 0; i < work_detail.length; i++) {
                        work_detail[i] = work_json.get(i);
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
        // The toolbar up arrow behaves like back; super is still called for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the starting dropdowns, surnames first and then districts. The dialog shown here stays
     * up across both requests and is closed once the districts have arrived, or when either
     * request fails or its reply does not parse.
     */
    private void getData(final String action) {
        dialog.show();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(AppUtils.BaseUrl + action, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                try {
                    // The action string doubles as the branch key, so only these two values parse
                    // anything.
                    switch (action) {
                        case "GetSurname":
                            JSONArray jsonArraySurname = new JSONArray(result);
                            List<String> surname_list = new ArrayList<>();
                            surname_list.add("All");
                            for (int i = 0; i < jsonArraySurname.length(); i++) {
                                surname_list.add(jsonArraySurname.getString(i));
                            }
                            // Passing an empty array lets toArray allocate one of the right size.
                            surnames = surname_list.toArray(new String[0]);
                            // districts are loaded only after the surnames have arrived
                            getData("GetDistrict");
                            break;
                        case "GetDistrict":
                            JSONArray jsonCity = new JSONArray(result);
                            List<String> city_list = new ArrayList<>();
                            city_list.add("All");
                            for (int i = 0; i < jsonCity.length(); i++) {
                                city_list.add(jsonCity.getString(i));
                            }
                            city = city_list.toArray(new String[0]);
                            // Two separate arrays with the same content, one for the home district
                            // picker and one for the work district picker.
                            work_city = city_list.toArray(new String[0]);
                            dialog.dismiss();
                            break;
                    }
                } catch (Exception e) {
                    // A bad reply in either step closes the dialog here, and in the surname step
                    // districts are then never requested.
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case opens a choice dialog; fixed lists come from comma-separated string resources
        // split at each comma.
        switch (v.getId()) {
            case R.id.etSurname:
                AppUtils.ShowCoiceStringDialog(getActivity(), surnames, getResources().getString(R.string.text_surname),
                        etSurname);
                break;
            case R.id.etCity:
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), city, getResources().getString(R.string.text_city)
                        , new AppUtils.onItemClick() {
                            @Override
                            public void ClickString(String result) {
                                etCity.setText(result);
                                // Choosing a district clears taluka and village because their
                                // lists belong to the old district, then reloads talukas into
                                // taluka.
                                etTaluko.setText("");
                                etJilo.setText("");
                                getdata("GetTaluka?District=" + result, "DistrictSelect");
                            }
                        });
                break;
            case R.id.etBlodgroup:
                AppUtils.ShowCoiceStringDialog(getActivity(), getResources().getString(R.string.list_blood).split(","),
                        getResources().getString(R.string.text_blood), etBlodgroup);
                break;
            case R.id.etMeridstatus:
                AppUtils.ShowCoiceStringDialog(getActivity(), getResources().getString(R.string.all_list_merid_status).split(","),
                        getResources().getString(R.string.text_meridstatus), etMeridstatus);
                break;
            case R.id.etJilo:
                // gamm is filled only after a taluka has been picked.
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), gamm, getResources().getString(R.string.text_jilo)
                        , new AppUtils.onItemClick() {
                            @Override
                            public void ClickString(String result) {
                                etJilo.setText(result);
                            }
                        });
                break;
            case R.id.etTaluko:
                AppUtils.ShowCoiceStringDialog_withres(getActivity(), taluka, getResources().getString(R.string.text_taluko)
                        , new AppUtils.onItemClick() {
                            @Override
                            public void ClickString(String result) {
                                etTaluko.setText(result);
                                // Clears the village and loads villages for the chosen taluka into
                                // gamm.
                                etJilo.setText("");
                                getdata("GetGaam?Taluka=" + result, "TalukaSelect");
                            }
                        });
                break;

            case R.id.etStudy:
                AppUtils.ShowCoiceStringDialog(getActivity(), getResources().getString(R.string.all_list_study).split(","),
                        getResources().getString(R.string.text_study), etStudy);
                break;

            case R.id.etJati:
                AppUtils.ShowCoiceStringDialog(getActivity(), getResources().getString(R.string.all_list_jati).split(","),
                        getResources().getString(R.string.text_jati), etJati);
                break;
            // Both age ends use the same age_data list.
            case R.id.etfromAge:
                AppUtils.ShowCoiceStringDialog(getActivity(), getResources().getString(R.string.age_data).split(","),
                        getResources().getString(R.string.text_age), etfromAge);
                break;
            case R.id.ettoAge:
                AppUtils.ShowCoiceStringDialog(getActivity(), getResources().getString(R.string.age_data).split(","),
                        getResources().getString(R.string.text_age), ettoAge);
                break;
        }
    }

    /**
     * Reads every filter field, turns a literal All in any case into an empty string, builds
     * params and requests Get_DirectoryTest with them. Pin, blood group and name go out as typed.
     * A non-empty JSON array opens ActivityPersonList; an empty array or a parse error leads
     * nowhere further.
     */
    private void getResult() {
        dialog.show();
        // Example: etCity showing "all" sends District as an empty value; any other text,
        // including an empty field, is sent unchanged.
        String City = etCity.getText().toString().equalsIgnoreCase("All") ? "" : etCity.getText().toString();
        String Taluka = etTaluko.getText().toString().equalsIgnoreCase("All") ? "" : etTaluko.getText().toString();

        // This local shadows the field gamm; it holds the village text sent under the City key.
        String gamm = etJilo.getText().toString().equalsIgnoreCase("All") ? "" : etJilo.getText().toString();
        String MaritalStatus = etMeridstatus.getText().toString().equalsIgnoreCase("All") ? "" : etMeridstatus.getText().toString();
        // The jati field is sent under the Gender key.
        String Gender = etJati.getText().toString().equalsIgnoreCase("All") ? "" : etJati.getText().toString();
        String Study = etStudy.getText().toString().equalsIgnoreCase("All") ? "" : etStudy.getText().toString();
        String Surname = etSurname.getText().toString().equalsIgnoreCase("All") ? "" : etSurname.getText().toString();
        String ProfessionDistrict = etWorkCity.getText().toString().equalsIgnoreCase("All") ? "" : etWorkCity.getText().toString();
        String ProfessionTaluka = etWorkTaluko.getText().toString().equalsIgnoreCase("All") ? "" : etWorkTaluko.getText().toString();
        String Profession = etwork.getText().toString().equalsIgnoreCase("All") ? "" : etwork.getText().toString();
        String ProfessionDetail = etworkDetail.getText().toString().equalsIgnoreCase("All") ? "" : etworkDetail.getText().toString();
        // Sent as the text true or false depending only on the intent extra.
        String Matrimonny = getIntent().hasExtra("from_metimony") ? "true" : "false";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // A new object each search, stored in the static field before the request runs, so
        // getSearchParam returns it even if the request fails.
        params = new RequestParams();
        // District carries the etCity value and City carries the village from etJilo.
        params.add("District", City);
        params.add("City", gamm);
        params.add("Taluka", Taluka);
        params.add("MaritalStatus", MaritalStatus);
        params.add("Gender", Gender);
        // Relation is always sent empty.
        params.add("Relation", "");
        params.add("pincode", etPin.getText().toString());
        params.add("study", Study);
        params.add("Surename", Surname);
        params.add("BloodGroup", etBlodgroup.getText().toString());
        params.add("Name", etName.getText().toString());
        params.add("Matrimonny", Matrimonny);
        params.add("ProfessionDistrict", ProfessionDistrict);
        params.add("ProfessionTaluka", ProfessionTaluka);
        params.add("Profession", Profession);
        params.add("ProfessionDetail", ProfessionDetail);
        params.add("page", String.valueOf(pageId));
        // Empty age ends default to 1 and 100; e.g. from empty and to 35 sends AgeFrom=1 and
        // AgeTo=35.
        if (etfromAge.getText().toString().isEmpty()) {
            params.add("AgeFrom", "1");
        } else {
            params.add("AgeFrom", etfromAge.getText().toString());
        }
        if (ettoAge.getText().toString().isEmpty()) {
            params.add("AgeTo", "100");
        } else {
            params.add("AgeTo", ettoAge.getText().toString());
        }
        asyncHttpClient.get(AppUtils.BaseUrl + "Get_DirectoryTest", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                dialog.dismiss();
                try {
                    // users_list is set to a fresh empty list on every successful reply before
                    // parsing.
                    users_list = new ArrayList<>();
                    JSONArray jsonArray_data = new JSONArray(result);
                    // The reply is only counted here; the next screen gets an empty frommerid
                    // extra and none of the reply's data.
                    if (jsonArray_data.length() > 0) {
                        Intent intent1 = new Intent(getActivity(), ActivityPersonList.class);
                        intent1.putExtra("frommerid", "");
                        startActivity(intent1);
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the params of the last search started from any instance, or null before the first
     * one.
     */
    public static RequestParams getSearchParam() {
        return params;
    }

    /**
     * Loads a child list for a chosen parent and stores it by type: DistrictSelect fills taluka,
     * TalukaSelect fills gamm and Work_DistrictSelect fills work_taluka, each with All first. The
     * url already carries its query, e.g. GetTaluka?District= plus the picked name. An unknown
     * type only closes the dialog.
     */
    private void getdata(String url, final String type) {
        dialog.show();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                try {
                    // Closed before parsing, so a parse error still leaves the dialog closed; the
                    // target list then keeps its old contents.
                    dialog.dismiss();
                    switch (type) {
                        case "DistrictSelect":

                            JSONArray jsonArrayTaluka = new JSONArray(result);
                            List<String> taluka_list = new ArrayList<>();
                            taluka_list.add("All");
                            for (int i = 0; i < jsonArrayTaluka.length(); i++) {
                                taluka_list.add(jsonArrayTaluka.getString(i));
                            }
                            taluka = taluka_list.toArray(new String[0]);
                            dialog.dismiss();
                            break;
                        case "TalukaSelect":
                            JSONArray jsonArrayGaam = new JSONArray(result);
                            List<String> gaam_list = new ArrayList<>();
                            gaam_list.add("All");
                            for (int i = 0; i < jsonArrayGaam.length(); i++) {
                                gaam_list.add(jsonArrayGaam.getString(i));
                            }
                            gamm = gaam_list.toArray(new String[0]);
                            dialog.dismiss();
                            break;
                        case "Work_DistrictSelect":
                            JSONArray jsonArraywork_taluko = new JSONArray(result);
                            List<String> work_taluko_list = new ArrayList<>();
                            work_taluko_list.add("All");
                            for (int i = 0; i < jsonArraywork_taluko.length(); i++) {
                                work_taluko_list.add(jsonArraywork_taluko.getString(i));
                            }
                            work_taluka = work_taluko_list.toArray(new String[0]);
                            dialog.dismiss();
                            break;
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Compares ignoring case and scans the whole array without stopping, so with duplicates the
     * last match wins; returns -1 when nothing matches. Example: list [All, A, B] and key b gives
     * 2.
     */
    private int getIndex(String[] list, String key) {
        int value = -1;
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(key)) {
                value = i;
            }
        }
        return value;
    }

    /**
     * Lets the anonymous listeners pass this activity where a context is needed.
     */
    Activity getActivity() {
        return this;
    }
}
