/*
 * Loads the list of photo galleries from the server's GetGallery endpoint and shows them in a
 * three-column grid. Tapping a gallery opens ActivitySubGallary for it. onCreate binds the views
 * through init and starts the first load, and swipe-to-refresh runs the same request again. Each
 * successful response rebuilds gallaryMains and a new adapter from scratch. Item clicks read their
 * data back from gallaryMains by position.
 */
package com.brivero.gujarat.Gallary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brivero.gujarat.Adapters.Adapter_Main_Gallary;
import com.brivero.gujarat.Modes.Gallary_main;
import com.brivero.gujarat.R;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMainGallary extends AppCompatActivity {


    private RecyclerView rvGallary;
    /**
     * Replaced on every successful response. The click handler reads positions from this field
     * rather than from the adapter.
     */
    private ArrayList<Gallary_main> gallaryMains;
    private TextView tvEmpty;
    private SwipeRefreshLayout refresh;
    /**
     * One dialog is shared by every load: getGallary shows it at the start, and both the success
     * and failure callbacks dismiss it.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gallary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("ફોટો ગેલેરી");
        dialog =new LoadingDialog(this);
        // init has to run before the refresh listener is attached below, because init is what
        // assigns refresh.
        init();

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getGallary();
            }
        });


        getGallary();
    }

    /**
     * Hides the pull-to-refresh spinner at once, so while the request runs the LoadingDialog is
     * the only progress shown. The response is parsed on the handler callback.
     */
    private void getGallary() {
        dialog.show();
        refresh.setRefreshing(false);
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "GetGallery", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A fresh list for each response, so a refresh replaces the previous items instead
                // of adding duplicates.
                gallaryMains=new ArrayList<>();
                try {
                    JSONArray jsonArray=new JSONArray(responseString);
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        Gallary_main gm=new Gallary_main();
                        // getString throws JSONException for a missing key. That skips the rest of
                        // the parsing and the grid update, but the dialog is still dismissed after
                        // the catch.
                        gm.setId(jsonObject.getString("Id"));
                        gm.setGalleryName(jsonObject.getString("GalleryName"));
                        gm.setCreatoinDate(jsonObject.getString("CreatoinDate"));
                        gm.setDescription(jsonObject.getString("Description"));
                        // Photos holds only a file name. For example, "a.jpg" becomes MainUrl +
                        // "Content/Gallery/a.jpg", which the adapter can load directly.
                        gm.setPhotos(AppUtils.MainUrl + "Content/Gallery/"+jsonObject.getString("Photos"));
                        gallaryMains.add(gm);
                    }

                    // When the response is an empty array, tvEmpty is shown in place of the grid,
                    // and a later load with galleries shows the grid again.
                    if (gallaryMains.size()<=0)
                    {
                        tvEmpty.setVisibility(View.VISIBLE);
                        rvGallary.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvEmpty.setVisibility(View.GONE);
                        rvGallary.setVisibility(View.VISIBLE);
                    }
                    // A new layout manager and adapter are set on every load, so the grid always
                    // shows the list built from the latest parse.
                    rvGallary.setLayoutManager(new GridLayoutManager(ActivityMainGallary.this,3));
                    rvGallary.setAdapter(new Adapter_Main_Gallary(ActivityMainGallary.this,gallaryMains) {

                        @Override
                        public void Item_Click(int pos) {
                            // ActivitySubGallary uses "id" to request the gallery's photos,
                            // "title" for its action bar, and "desc" for its description text.
                            Intent i =new Intent(getApplicationContext(),ActivitySubGallary.class);

                            i.putExtra("id",gallaryMains.get(pos).getId());
                            i.putExtra("title",gallaryMains.get(pos).getGalleryName());
                            i.putExtra("desc",gallaryMains.get(pos).getDescription());

                            startActivity(i);
                        }
                    });

                }catch (Exception e)
                {

                }

                // Placed after the catch, so the dialog closes whether or not the parsing
                // succeeded.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request the grid keeps whatever the previous load showed.
                dialog.dismiss();
            }
        });
    }

    private void init() {

        rvGallary=findViewById(R.id.rvGallary);
        tvEmpty=findViewById(R.id.tvEmpty);
        refresh=findViewById(R.id.refresh);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The action-bar up arrow behaves the same as the back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
