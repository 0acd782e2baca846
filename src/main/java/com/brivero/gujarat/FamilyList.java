/*
 * Shows the logged-in user's family members in a vertical list, fetched from Get_Profile with the
 * stored id. onCreate binds the views through init and sends both the header label and the submit
 * button to ProfileActivity. onResume calls getMyFamily, so the list reloads each time the screen
 * comes back to the front, including after editing in ProfileActivity. getMyFamily parses the JSON
 * array into User_Model objects, drops the self entry and hands the rest to Adapter_myfamily. The
 * loading dialog covers the request and is dismissed on success, parse error or failure.
 */
package com.brivero.gujarat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivero.gujarat.Adapters.Adapter_myfamily;
import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyList extends BaseActivity {
    private TextView lblRight, tvTitle;
    private ImageView ivBack;
    private RecyclerView rvFamily;
    private Button btnSubmit;
    private LoadingDialog dialog;
    private AppLocal local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_list);
        getSupportActionBar().hide();
        // init must run before the listeners below are set, because it assigns the views they
        // attach to.
        init();
        // dialog and local are created here, and onCreate always finishes before onResume, so
        // getMyFamily finds both ready.
        dialog = new LoadingDialog(this);
        local = new AppLocal(this);
        lblRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void init() {
        rvFamily = findViewById(R.id.rvFamily);
        lblRight = findViewById(R.id.lblRight);
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.iv_back);
        btnSubmit = findViewById(R.id.btnSubmit);
        // LinearLayoutManager gives a single vertical column; a RecyclerView without a layout
        // manager shows no rows.
        rvFamily.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMyFamily();

    }

    void getMyFamily() {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // The call is asynchronous and the handler runs back on the main thread, so it can touch
        // the views directly.
        client.get(AppUtils.BaseUrl + "Get_Profile?UserID=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    // A fresh list is built for each response, so repeated onResume loads don't
                    // pile up duplicates.
                    users_list = new ArrayList<>();
                    JSONArray mainArray = new JSONArray(responseString);
                    for (int i = 0; i < mainArray.length(); i++) {
                        JSONObject object = mainArray.getJSONObject(i);
                        User_Model model = new User_Model();
                        // getString throws when a key is absent, which jumps to the catch block.
                        // For example, one member lacking MobileNo2 aborts the whole list and
                        // keeps the previous adapter.
                        model.setId(object.getString("Id"));
                        model.setUserid(object.getString("Userid"));
                        model.setSurname(object.getString("Surname"));
                        model.setName(object.getString("Name"));
                        model.setGender(object.getString("Gender"));
                        model.setBirthdate(object.getString("Birthdate"));
                        model.setMaritalStatus(object.getString("MaritalStatus"));
                        model.setBloodgroup(object.getString("Bloodgroup"));
                        model.setFatherName(object.getString("FatherName"));
                        model.setEducation(object.getString("Education"));
                        model.setProfession(object.getString("Profession"));
                        model.setProfessionalDetail(object.getString("ProfessionalDetail"));
                        model.setNative(object.getString("Native"));
                        model.setMosal(object.getString("Mosal"));
                        model.setMobileNo(object.getString("MobileNo"));
                        model.setMobileNo2(object.getString("MobileNo2"));
                        model.setEmailId(object.getString("EmailId"));
                        model.setAddress(object.getString("Address"));
                        model.setCity(object.getString("City"));
                        model.setPincode(object.getString("Pincode"));
                        model.setTaluka(object.getString("Taluka"));
                        model.setDistrict(object.getString("District"));
                        model.setOfficeAddress(object.getString("OfficeAddress"));
                        model.setRelation(object.getString("Relation"));
                        model.setMatrimonyRegister(object.getString("MatrimonyRegister"));
                        model.setEducationDetail(object.getString("EducationDetail"));
                        model.setProfessionDistrict(object.getString("ProfessionDistrict"));
                        model.setProfessionTaluka(object.getString("ProfessionTaluka"));
                        // Picture holds only a file name, which is joined to MainUrl under
                        // Content/Profiles/; a value a.jpg becomes MainUrl +
                        // "Content/Profiles/a.jpg".
                        model.setPicture(AppUtils.MainUrl + "Content/Profiles/" + object.getString("Picture"));
                        // Private is read as a boolean, unlike every other field here, which is
                        // read as a string.
                        model.setPrivat(object.getBoolean("Private"));
                        // Only family members are listed, not the user's own entry
                        if (!(object.getString("Relation").equalsIgnoreCase("self"))) {
                            users_list.add(model);
                        }
                    }
                    // A new adapter is set on every load instead of updating the old one, so the
                    // rows always match the latest response.
                    rvFamily.setAdapter(new Adapter_myfamily(getActivity(), users_list));
                    dialog.dismiss();
                } catch (Exception e) {
                    // Parse failures are logged under the ERR tag and the list on screen is left
                    // unchanged.
                    Log.d("ERR", e.toString());
                    dialog.dismiss();
                    e.toString();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On an HTTP failure only the dialog closes, and the list keeps whatever an
                // earlier load showed.
                dialog.dismiss();
            }
        });

    }

    /**
     * Inside the anonymous handlers, this means the handler, so this helper supplies the activity
     * as context for the adapter and layout manager.
     */
    Activity getActivity() {
        return FamilyList.this;
    }
}
