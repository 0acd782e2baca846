/*
 * Shows the members of one wadi, whose id arrives in the "vid" extra and whose name becomes the
 * action bar title. getMembers fetches GetWadiMember for that id, refills the shared list and sets
 * a fresh adapter on every call. The add button applies the same login and profile checks as the
 * wadi list, then opens AddVadimember for this wadi. A returned result code of 102 runs getMembers
 * again.
 */
package com.brivero.gujarat.Vadi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

public class Vadi_sub_Activity extends AppCompatActivity {
    /**
     * Set from the "vid" extra in onCreate and sent both in the member request and to
     * AddVadimember.
     */
    private String vid = "";

    private RecyclerView rvCommiti;
    private TextView tvEmpty;
    private Button btnAddMember;
    /**
     * Created once in onCreate and reused across reloads.
     */
    private ArrayList<Commitee_sub_model> lst;
    private AppLocal local;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vadi_sub_);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The wadi list puts this "name" extra on the intent when a wadi row is tapped.
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));

        vid = getIntent().getStringExtra("vid");

        rvCommiti = findViewById(R.id.rvCommiti);
        tvEmpty = findViewById(R.id.tvEmpty);
        btnAddMember = findViewById(R.id.btnAddMember);
        rvCommiti.setLayoutManager(new LinearLayoutManager(this));
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        lst = new ArrayList<>();

        btnAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (local.getId().equals("")) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    if (local.getUserid().equals("")) {
                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                        Toast.makeText(Vadi_sub_Activity.this, "તમારી વિગત ભરો", Toast.LENGTH_SHORT).show();
                    } else {
                        // "isMember" is passed as the string "true" together with this wadi's id,
                        // under request code 102.
                        startActivityForResult(new Intent(getApplicationContext(), AddVadimember.class).putExtra("isMember", "true")
                                .putExtra("vid", vid), 102);
                    }
                }

            }
        });

        getMembers();
    }

    private void getMembers() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "GetWadiMember?Id=" + vid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    dialog.dismiss();
                    // Clearing first keeps a reload from duplicating members already in the list.
                    lst.clear();
                    JSONArray array = new JSONArray(responseString);
                    for (int i = 0; i < array.length(); i++) {
                        Commitee_sub_model model = new Commitee_sub_model();
                        JSONObject object = array.getJSONObject(i);
                        model.setId(object.getString("ID"));
                        // WadiID goes into the committee-id field, so members reuse the committee
                        // model and adapter.
                        model.setCommitteeId(object.getString("WadiID"));
                        model.setDesignation(object.getString("Designation"));
                        model.setContactNo(object.getString("ContactNo"));
                        // Member records carry no city, so it is set to an empty string.
                        model.setCity("");
                        model.setPhotograph(AppUtils.MainUrl + "Content/Committee/" + object.getString("Photo"));
                        // Name is the only optional key; any other missing key throws and the
                        // catch below abandons the update.
                        if (object.has("Name")) {
                            model.setName(object.getString("Name"));
                        } else {
                            model.setName("");
                        }

                        lst.add(model);
                    }

                    // Empty results hide the list. A later non-empty reload (after the first
                    // member is added) shows it again.
                    if (lst.size() <= 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                        rvCommiti.setVisibility(View.GONE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                        rvCommiti.setVisibility(View.VISIBLE);
                    }
                    // Taps on a member do nothing.
                    Adapter_Commitee_sub adapter = new Adapter_Commitee_sub(getApplicationContext(), lst) {
                        @Override
                        public void Item_Click(int position) {

                        }
                    };
                    rvCommiti.setAdapter(adapter);
                } catch (Exception ex) {
                    // Parse errors are only logged under the tag ERROR; nothing is shown to the
                    // user.
                    Log.d("ERROR", ex.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in the wadi list, this checks the result code, so AddVadimember must finish with 102
        // for the members to reload.
        if (resultCode == 102) {
            getMembers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar up arrow acts like the back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
