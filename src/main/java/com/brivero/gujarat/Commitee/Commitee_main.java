/*
 * Shows the committee list from the server with ad placeholder rows mixed in, and lets the user
 * narrow it by district and taluka. onCreate wires the views and starts the district fetch.
 * onResume reloads the committees every time the screen returns, which rebuilds the adapter and
 * resets both pickers to "ALL". Picking a district loads that district's talukas into the taluka
 * array and filters the adapter. Picking a taluka filters by both values. The city and taluka
 * arrays are filled by asynchronous responses, so a picker offers whatever its array holds when it
 * is tapped.
 */
package com.brivero.gujarat.Commitee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivero.gujarat.Adapters.Adapter_Commitee_main;
import com.brivero.gujarat.LoginActivity;
import com.brivero.gujarat.Modes.Main_commiti_model;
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

public class Commitee_main extends AppCompatActivity {
    private AppLocal local;
    private RecyclerView rvCommiti;
    /**
     * Holds entry rows and ad rows in display order; the adapter gets this same list and click
     * positions index into it.
     */
    private ArrayList<Main_commiti_model> lst;
    private Adapter_Commitee_main adapter;
    private Button btnAddcommitee;
    /**
     * Picker choices, each with "All" first; both stay null until their getdata response arrives.
     */
    String[] city,taluka;
    private EditText etCity,etTaluko;
    private LinearLayout llsearch;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commitee_main);
        dialog =new LoadingDialog(this);
        rvCommiti = findViewById(R.id.rvCommiti);
        btnAddcommitee = findViewById(R.id.btnAddcommitee);
        etCity = findViewById(R.id.etCity);
        etTaluko = findViewById(R.id.etTaluko);
        llsearch = findViewById(R.id.llsearch);
        rvCommiti.setLayoutManager(new LinearLayoutManager(this));
        local = new AppLocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("જ્ઞાતિ સંગઠનો");
        lst = new ArrayList<>();
        // The same text serves as the URL path and as the key that selects the district parsing
        // branch.
        getdata("GetDistrict","GetDistrict");
        btnAddcommitee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty id sends the user to login, and an empty userid sends them to the
                // profile with a toast. Otherwise Addcommitee opens with isMember "false" and an
                // empty cid.
                if(local.getId().equals("")){
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }else{
                    if(local.getUserid().equals("")){
                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                        Toast.makeText(getApplicationContext(),"તમારી વિગત ભરો",Toast.LENGTH_SHORT).show();
                    }else{
                        startActivity(new Intent(getApplicationContext(), Addcommitee.class).putExtra("isMember","false").putExtra("cid",""));
                    }
                }
            }
        });

        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(Commitee_main.this, city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String str) {
                        etCity.setText(str);
                        // The previous taluka belonged to the old district, so it is reset before
                        // that district's talukas are fetched.
                        etTaluko.setText("ALL");
                        // The response for this request replaces the taluka array through the
                        // DistrictSelect branch.
                        getdata("GetTaluka?District="+str,"DistrictSelect");
                        // adapter is only assigned after getCommitee succeeds; until then there
                        // is no list to filter.
                        if (adapter != null) adapter.filter(str,"ALL");
                    }
                });
            }
        });

        etTaluko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(Commitee_main.this, taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String str) {
                        etTaluko.setText(str);
                        // Combines the current district text with the chosen taluka.
                        if (adapter != null) adapter.filter(etCity.getText().toString(),str);
                    }
                });
            }
        });

    }

    /**
     * url is appended to BaseUrl, and what picks how the response is parsed. Each branch prepends
     * "All" to the JSON string array, so ["X","Y"] becomes {"All","X","Y"}. An unknown key or any
     * parse exception leaves the arrays unchanged.
     */
    private void getdata(final String url, final String what) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl+url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    switch (what)
                    {
                        case "GetDistrict":
                        {
                            JSONArray ss_data = new JSONArray(responseString);

                            ArrayList<String> tmp = new ArrayList<>();
                            tmp.add("All");
                            for(int i=0;i<ss_data.length();i++) {
                                tmp.add(ss_data.getString(i));
                            }
                            city = tmp.toArray( new String[tmp.size()] );
                            // Closes the loading dialog that getCommitee shows.
                            dialog.dismiss();
                            break;
                        }
                        case "DistrictSelect":
                        {
                            JSONArray ss_data = new JSONArray(responseString);

                            ArrayList<String> tmp = new ArrayList<>();
                            tmp.add("All");
                            for(int i=0;i<ss_data.length();i++) {
                                tmp.add(ss_data.getString(i));
                            }
                            taluka = tmp.toArray( new String[tmp.size()] );
                            dialog.dismiss();
                            break;
                        }

                    }

                } catch (Exception e) {

                }
            }

            // On failure the picker arrays keep their previous contents.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from Addcommitee or the member screen refreshes the
        // list.
        getCommitee();
    }

    private void getCommitee() {
        // Shown before the request and dismissed at the end of a successful parse or on failure.
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl+"GetCommittee", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Clearing first keeps a reload from appending a second copy of the rows.
                    lst.clear();
                    JSONArray jsonArray = new JSONArray(responseString);
                    // For example, 25 entries give 3 ads and a loop of 28 rows.
                    int addsize = getAdsize(jsonArray.length());
                    Main_commiti_model model;
                    int row = 0;
                    int mod = 0;
                    if(addsize!=0) {
                        // mod is the spacing between ads. With 25 entries and 3 ads it is 8, so
                        // rows 8, 16 and 24 become ads and rows 1–7, 9–15, 17–23 and 25–28 take
                        // the 25 entries. With zero ads mod stays 0 and every row is an entry.
                        mod = jsonArray.length() / addsize;
                    }
                    // pos advances only on entry rows, so ad rows consume no JSON element while
                    // row counts every row from 1.
                    int pos = 0;
                    // Interleave ad placeholders at every mod-th position between the committee entries
                    for(int i=0;i<(jsonArray.length()+addsize);i++)
                    {
                        model = new Main_commiti_model();
                        row++;
                        // At most addsize ads, or 31 entries (mod 7) would drop one for a fifth ad
                        if(mod!=0&&row%mod==0&&row/mod<=addsize) {
                            model.setAd(true);
                        }else {
                            model.setAd(false);
                            // Entries read index pos, not i, because i also counts ad rows.
                            model.setId(jsonArray.getJSONObject(pos).getString("Id"));
                            model.setCommitteeName(jsonArray.getJSONObject(pos).getString("CommitteeName"));
                            model.setStatus(jsonArray.getJSONObject(pos).getString("Status"));
                            model.setContactNo(jsonArray.getJSONObject(pos).getString("ContactNo"));
                            model.setTaluko(jsonArray.getJSONObject(pos).getString("Taluka"));
                            // The logo field holds a file name that is joined onto the server
                            // content path.
                            model.setCommitteeLogo(AppUtils.MainUrl + "Content/Committee/"+jsonArray.getJSONObject(pos).getString("CommitteeLogo"));
                            // City is optional in the response, and a missing value becomes an
                            // empty string.
                            if(jsonArray.getJSONObject(pos).has("City")) {
                                model.setCity(jsonArray.getJSONObject(pos).getString("City"));
                            }else {
                                model.setCity("");
                            }

                            // org.json returns a JSON null as the text "null", which this check
                            // skips. Taluka is prepended to the city. With Gaam "A", Taluka "B"
                            // and City "C", the result is "A,B,C".
                            if(!jsonArray.getJSONObject(pos).getString("Taluka").equalsIgnoreCase("null") && jsonArray.getJSONObject(pos).getString("Taluka")!=null){
                                model.setCity(jsonArray.getJSONObject(pos).getString("Taluka")+","+model.getCity());
                            }

                            // Runs after the taluka step, so the village ends up first.
                            if(!jsonArray.getJSONObject(pos).getString("Gaam").equalsIgnoreCase("null") && jsonArray.getJSONObject(pos).getString("Gaam")!=null){
                                model.setCity(jsonArray.getJSONObject(pos).getString("Gaam")+","+model.getCity());
                            }

                            pos++;
                        }

                        lst.add(model);
                    }


                    // The search bar is hidden when the server returns no committees and shown again
                    // once a load returns some.
                    if(lst.size()<=0){
                        llsearch.setVisibility(View.GONE);
                    }else {
                        llsearch.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built on each load. Taps on ad rows are ignored, and entry
                    // taps open the member screen with the committee id and name.
                    adapter = new Adapter_Commitee_main(getApplicationContext(),lst) {
                        @Override
                        public void Item_Click(int position) {
                            if(!lst.get(position).isAd()) {
                                String cid = lst.get(position).getId();
                                startActivity(new Intent(getApplicationContext(), Commitee_sub_Activity.class).putExtra("cid", cid).putExtra("name", lst.get(position).getCommitteeName()));
                            }
                        }
                    };
                    rvCommiti.setAdapter(adapter);
                    // The new adapter starts unfiltered, so both fields show "ALL" to match.
                    etCity.setText("ALL");
                    etTaluko.setText("ALL");

                    dialog.dismiss();
                } catch (Exception e) {


                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The list keeps its previous rows when the request fails.
                dialog.dismiss();

            }
        });
    }
    /**
     * The toolbar home arrow acts as back, and the item is still passed to the superclass.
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

    /**
     * Returns no ads for 0 or 1 entries, and otherwise one ad for each started block of ten,
     * capped at five. For example, 10 gives 1, 11 gives 2, and 41 or more gives 5.
     */
    private int getAdsize(int size){
        if(size<=1) {
            return 0;
        }else{
            if(size<=10){
                return 1;
            }else{
                if(size<=20){
                    return 2;
                }else{
                    if(size<=30){
                        return 3;
                    }
                    else{
                        if(size<=40){
                            return 4;
                        }
                        else {
                            return 5;
                        }
                    }
                }
            }
        }

    }
}
