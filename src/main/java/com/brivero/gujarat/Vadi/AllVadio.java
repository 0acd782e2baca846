/*
 * Lists wadis fetched from the GetWadi endpoint in a RecyclerView, inserting ad placeholder rows
 * among them, and lets the user narrow the list by district and taluka. onCreate starts the wadi
 * request and a district request together. Choosing a district fetches that district's talukas and
 * filters the adapter. Choosing a taluka filters again, using the district text already in etCity.
 * The add button sends users without a stored id to login, users without a user id to their
 * profile, and everyone else to AddVadiActivity, and a returned result code of 101 reloads
 * everything through getVadio.
 */
package com.brivero.gujarat.Vadi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.Adapters.Adapter_vadi_main;
import com.brivero.gujarat.LoginActivity;
import com.brivero.gujarat.Modes.Main_vadi_model;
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

public class AllVadio extends AppCompatActivity {

    private RecyclerView rvVadio;
    private Button btnAddvadio;
    private AppLocal local;
    private LoadingDialog dialog;
    TextView tvEmpty;
    Adapter_vadi_main adapter;
    /**
     * Rows behind the adapter, records and ad placeholders mixed; getVadio replaces it with a new
     * list on each load, and Item_Click reads it by adapter position.
     */
    ArrayList<Main_vadi_model> vadiLst;
    private EditText etCity, etTaluko;
    private LinearLayout llsearch;
    /**
     * Choices for the district and taluka dialogs, each with "All" at index 0 ahead of the
     * server's names; both stay null until their getdata response arrives, and taluka is replaced
     * each time a district is picked.
     */
    String[] city, taluka;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_vadio);
        rvVadio = findViewById(R.id.rvVadio);
        btnAddvadio = findViewById(R.id.btnAddvadio);
        tvEmpty = findViewById(R.id.tvEmpty);
        etCity = findViewById(R.id.etCity);
        etTaluko = findViewById(R.id.etTaluko);
        llsearch = findViewById(R.id.llsearch);

        rvVadio.setLayoutManager(new LinearLayoutManager(this));
        getSupportActionBar().setTitle(R.string.text_vadio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        local = new AppLocal(this);
        dialog = new LoadingDialog(this);

        btnAddvadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored id sends the user to log in; a logged-in user with an empty user
                // id must complete the profile first.
                if (local.getId().equals("")) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    if (local.getUserid().equals("")) {
                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                        Toast.makeText(AllVadio.this, "તમારી વિગત ભરો", Toast.LENGTH_SHORT).show();
                    } else {
                        // onActivityResult reloads the list only when the returned result code is
                        // 101.
                        startActivityForResult(new Intent(getApplicationContext(), AddVadiActivity.class), 101);
                    }
                }
            }
        });

        // Both requests run asynchronously and can finish in either order.
        getVadio();

        getdata("GetDistrict", "GetDistrict");
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(AllVadio.this, city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String msg) {
                        etCity.setText(msg);
                        // A new district resets the taluka to ALL and refetches the taluka choices
                        // for that district, so the old district's talukas are not offered.
                        etTaluko.setText("ALL");
                        getdata("GetTaluka?District=" + msg, "DistrictSelect");
                        // adapter is only assigned after getVadio succeeds; until then there is
                        // no list to filter.
                        if (adapter != null) adapter.filter(msg, "ALL");
                    }
                });
            }
        });
        etTaluko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.ShowCoiceStringDialog_withres(AllVadio.this, taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String msg) {
                        etTaluko.setText(msg);
                        if (adapter != null) adapter.filter(etCity.getText().toString(), msg);
                    }
                });
            }
        });
    }

    private void getVadio() {
        // A fresh list per load, so a reload after adding a wadi does not append to the earlier
        // rows.
        vadiLst = new ArrayList<>();
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "GetWadi", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    JSONArray array = new JSONArray(responseString);
                    // For 25 records adSize is 3 and sub is 8, so the loop builds 28 rows with ads
                    // at rows 8, 16 and 24 and the 25 records in the rest.
                    int adSize = getAdsize(array.length());
                    int sub = 0;
                    // sub stays 0 for zero or one record, and the sub != 0 test below then skips
                    // the modulo, so no division by zero occurs.
                    if (adSize != 0) {
                        sub = array.length() / adSize;
                    }
                    // pos walks the JSON array apart from i and advances only on record rows,
                    // because an ad row takes a row without taking a record.
                    int pos = 0;

                    // Interleave ad placeholders every "sub" items
                    for (int i = 0; i < (array.length() + adSize); i++) {
                        Main_vadi_model model = new Main_vadi_model();

                        int add = i + 1;
                        // At most adSize ads: with 31 records (sub 7) a fifth ad would take the
                        // last row and drop a record.
                        if (sub != 0 && add % sub == 0 && add / sub <= adSize) {
                            model.setAd(true);
                        } else {
                            // Every key read here must exist; a missing one throws and the catch
                            // below abandons the whole load.
                            JSONObject object = array.getJSONObject(pos);
                            pos++;
                            model.setId(object.getString("ID"));
                            model.setWadiName(object.getString("WadiName"));
                            // The server sends only a file name; the image URL prefixes it with
                            // MainUrl and the Content/Committee/ folder.
                            model.setPhoto(AppUtils.MainUrl + "Content/Committee/" + object.getString("Photo"));
                            model.setContactNo(object.getString("ContactNo"));
                            model.setDistrict(object.getString("District"));
                            model.setTaluka(object.getString("Taluka"));
                            model.setGaam(object.getString("Gaam"));
                            model.setAd(false);
                        }

                        vadiLst.add(model);
                    }

                    // This is true only when the server returns an empty array. A later non-empty
                    // reload (after the first vadi is added) shows the list again.
                    if (vadiLst.size() <= 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                        rvVadio.setVisibility(View.GONE);
                        llsearch.setVisibility(View.GONE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                        rvVadio.setVisibility(View.VISIBLE);
                        llsearch.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is built on every successful load, and it is the one the
                    // district and taluka filters act on afterwards.
                    adapter = new Adapter_vadi_main(AllVadio.this, vadiLst) {
                        @Override
                        public void Item_Click(int position) {
                            // Ad rows carry no id or name, so taps on them are ignored.
                            if (vadiLst.get(position).isAd() == false) {
                                startActivity(new Intent(AllVadio.this, Vadi_sub_Activity.class)
                                        .putExtra("vid", vadiLst.get(position).getId())
                                        .putExtra("name", vadiLst.get(position).getWadiName()));
                            }

                        }
                    };
                    rvVadio.setAdapter(adapter);
                    dialog.dismiss();
                } catch (Exception ex) {
                    dialog.dismiss();
                    // A parse error shows the exception text in a toast and leaves any earlier
                    // adapter on screen.
                    Toast.makeText(AllVadio.this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On HTTP failure only the dialog is closed; the list stays as it was.
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches a JSON array of names from BaseUrl + url and stores it in city or taluka as calltype
     * selects; other calltype values are ignored. Parse errors and HTTP failures are swallowed,
     * leaving the array unchanged.
     */
    private void getdata(String url, final String calltype) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    switch (calltype) {
                        case "GetDistrict":
                            JSONArray city_json = new JSONArray(responseString);

                            ArrayList<String> city_lst = new ArrayList<>();
                            city_lst.add("All");
                            for (int i = 0; i < city_json.length(); i++) {
                                city_lst.add(city_json.getString(i));
                            }
                            city = city_lst.toArray(new String[0]);
                            dialog.dismiss();
                            break;
                        case "DistrictSelect":
                            JSONArray taluka_json = new JSONArray(responseString);

                            ArrayList<String> taluka_lst = new ArrayList<>();
                            taluka_lst.add("All");
                            for (int i = 0; i < taluka_json.length(); i++) {
                                taluka_lst.add(taluka_json.getString(i));
                            }
                            taluka = taluka_lst.toArray(new String[0]);
                            dialog.dismiss();

                            break;
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String
                    responseString, Throwable throwable) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This matches the result code, not the request code, so AddVadiActivity must finish with
        // result code 101 for the list to refresh.
        if (resultCode == 101) {
            getVadio();
        }
    }

    /**
     * Record count to ad count: 0–1 records give 0, 2–10 give 1, 11–20 give 2, 21–30 give 3, 31–40
     * give 4, more give 5. Whenever ads appear, sub = count / size is at least 2 (2/1, 11/2, 21/3,
     * 31/4, 41/5), so two ads never sit next to each other.
     */
    private int getAdsize(int i) {
        int size = 0;
        if (i <= 1) {
            size = 0;
        } else if (i <= 10) {
            size = 1;
        } else if (i <= 20) {
            size = 2;
        } else if (i <= 30) {
            size = 3;
        } else if (i <= 40) {
            size = 4;
        } else {
            size = 5;
        }
        return size;
    }
}
