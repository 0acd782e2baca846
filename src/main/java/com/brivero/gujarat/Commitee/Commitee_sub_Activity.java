/*
 * Shows the members of one committee, identified by the cid and name intent extras, and reloads
 * them from the server on every resume. Each member row gets a photo URL and a location string
 * built from village, taluka and city. The add button routes the user to login, to the profile, or
 * to Addcommitee in member mode for this committee.
 */
package com.brivero.gujarat.Commitee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brivero.gujarat.Adapters.Adapter_Commitee_sub;
import com.brivero.gujarat.LoginActivity;
import com.brivero.gujarat.Modes.Commitee_sub_model;
import com.brivero.gujarat.MyProfileActivity;
import com.brivero.gujarat.R;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Commitee_sub_Activity extends AppCompatActivity {
    private Button btnAddMember;

    private AppLocal local;
    private RecyclerView rvCommiti;
    private ArrayList<Commitee_sub_model> lst;
    /**
     * Replaced in onCreate by the cid extra, which is used both in the detail request and in the
     * add-member intent.
     */
    private String cid="";
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commitee_sub_);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The committee name passed by the list screen becomes the title.
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        cid = getIntent().getStringExtra("cid");
        rvCommiti = findViewById(R.id.rvCommiti);
        btnAddMember = findViewById(R.id.btnAddMember);
        rvCommiti.setLayoutManager(new LinearLayoutManager(this));
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        lst = new ArrayList<>();
        btnAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same login and profile checks as the committee list, but passes
                // isMember "true" with this committee's cid.
                if(local.getId().equals("")){
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }else{
                    if(local.getUserid().equals("")){
                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                        Toast.makeText(getApplicationContext(),"તમારી વિગત ભરો",Toast.LENGTH_SHORT).show();
                    }else{
                        startActivity(new Intent(getApplicationContext(), Addcommitee.class).putExtra("isMember","true").putExtra("cid",cid));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume makes a member added in Addcommitee show up on return.
        getMembers();
    }

    private void getMembers() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The committee id goes into the query as-is.
        client.get(AppUtils.BaseUrl+"GetCommitteeDetail?Id="+cid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Dismissed at the start of parsing, before any rows are built.
                    dialog.dismiss();
                    // Clearing first keeps repeated resumes from duplicating members.
                    lst.clear();
                    JSONArray ss_data = new JSONArray(responseString);

                    for(int i=0;i<ss_data.length();i++)
                    {
                        Commitee_sub_model model = new Commitee_sub_model();
                        JSONObject object = ss_data.getJSONObject(i);
                        model.setId(object.getString("Id"));
                        model.setCommitteeId(object.getString("CommitteeId"));
                        model.setDesignation(object.getString("Designation"));
                        model.setContactNo(object.getString("ContactNo"));
                        model.setPhotograph(AppUtils.MainUrl + "Content/Committee/"+object.getString("Photograph"));
                        // Unlike Name, City is read without a presence check, so a missing City
                        // throws and stops the parse.
                        model.setCity(object.getString("City"));
                        if(object.has("Name")) {
                            model.setName(object.getString("Name"));
                        }else {
                            model.setName("");
                        }

                        // A JSON null reads as "null" and is skipped. Taluka "B" and City "C" give
                        // "B,C", and a village "A" in front makes "A,B,C".
                        if(!ss_data.getJSONObject(i).getString("Taluka").equalsIgnoreCase("null") && ss_data.getJSONObject(i).getString("Taluka")!=null){
                            model.setCity(ss_data.getJSONObject(i).getString("Taluka")+","+model.getCity());
                        }

                        if(!ss_data.getJSONObject(i).getString("Gaam").equalsIgnoreCase("null") && ss_data.getJSONObject(i).getString("Gaam")!=null){
                            model.setCity(ss_data.getJSONObject(i).getString("Gaam")+","+model.getCity());
                        }
                        lst.add(model);
                    }

                    // A fresh adapter is set on each load, and its click handler is empty, so
                    // tapping a member does nothing.
                    rvCommiti.setAdapter(new Adapter_Commitee_sub(getApplicationContext(),lst) {
                        @Override
                        public void Item_Click(int position) {

                        }
                    });

                } catch (Exception e) {
                    // A parse failure is logged with tag ERROR, and no new adapter is set.
                    Log.d("ERROR",e.toString());

                }
            }

            // The list is left as it was when the request fails.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


            }
        });
    }

    /**
     * The home arrow triggers back navigation, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
