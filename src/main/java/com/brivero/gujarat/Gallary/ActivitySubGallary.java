/*
 * Shows the photos of one gallery in a two-column grid. The gallery is identified by the "id",
 * "title" and "desc" extras that ActivityMainGallary puts on the Intent. Each load calls
 * GetGalleryPhotos with that id, turns every returned file name into a full image URL, and builds
 * a new adapter over the resulting list. Tapping a photo opens Gallary_pager with the whole URL
 * list and the tapped position, so paging there follows the same order as the grid.
 */
package com.brivero.gujarat.Gallary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.brivero.gujarat.Adapters.Adapter_Sub_Gallary;
import com.brivero.gujarat.R;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySubGallary extends AppCompatActivity {


    private RecyclerView rvSubGallary;
    private TextView tvEmpty;
    private TextView tvDesc;
    private LoadingDialog dialog;
    /**
     * Holds the full image URLs in response order. The whole list is passed to Gallary_pager as a
     * Serializable extra.
     */
    private ArrayList<String> photos;
    private SwipeRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_gallary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialog=new LoadingDialog(this);
        init();
        // The title and description come straight from the Intent extras set by the gallery list
        // screen.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        tvDesc.setText(getIntent().getStringExtra("desc"));

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGallary();
            }
        });

        getGallary();
    }

    private void getGallary() {

        // The id is read from the Intent on every call, so a refresh always requests the same
        // gallery.
        String id=getIntent().getStringExtra("id");

        dialog.show();
        refresh.setRefreshing(false);
        AsyncHttpClient client=new AsyncHttpClient();
        // For example, id "7" requests BaseUrl + "GetGalleryPhotos?Id=7".
        client.get(AppUtils.BaseUrl + "GetGalleryPhotos?Id="+id, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                refresh.setRefreshing(false);
                photos =new ArrayList<>();
                try {
                    JSONArray jsonArray=new JSONArray(responseString);
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Only the Photos field of each object is used. The file name is prefixed
                        // the same way as in the gallery list.
                        photos.add(AppUtils.MainUrl + "Content/Gallery/" + jsonObject.getString("Photos"));
                    }
                    rvSubGallary.setLayoutManager(new GridLayoutManager(ActivitySubGallary.this,2));
                    rvSubGallary.setAdapter(new Adapter_Sub_Gallary(ActivitySubGallary.this, photos) {

                        @Override
                        public void Item_Click(int pos) {
                            // The position is sent as a String because Gallary_pager reads it with
                            // getStringExtra and parses it with Integer.parseInt.
                            startActivity(new Intent(getApplicationContext(), Gallary_pager.class).putExtra("pos",String.valueOf(pos)).putExtra("imgs",photos));
                        }
                    });
                }catch (Exception e)
                {

                }


                // Runs after the catch, so the dialog closes even if parsing threw.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the grid keeps its previous content.
                dialog.dismiss();
            }
        });


    }

    private void init() {

        tvDesc=findViewById(R.id.tvDesc);
        rvSubGallary=findViewById(R.id.rvSubGallary);
        tvEmpty=findViewById(R.id.tvEmpty);
        refresh=findViewById(R.id.refresh);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:

                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
