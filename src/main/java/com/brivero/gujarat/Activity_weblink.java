/*
 * Lists web links fetched from the server and opens the tapped one in whatever app handles its
 * URL. The "shoping" extra picks the shopping endpoint and its title key, and the "name" extra
 * becomes the title. Each onResume fetches again, refills the two parallel lists and attaches a
 * new adapter.
 */
package com.brivero.gujarat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.brivero.gujarat.Adapters.Adapter_links;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_weblink extends AppCompatActivity {

    RecyclerView rvLinks;
       /**
        * links and header are parallel: index i of each comes from the same JSON object, so one
        * adapter position indexes both.
        */
       ArrayList<String> links;
    ArrayList<String> header;
    LoadingDialog dialog;
    /**
     * Set once in onCreate from the intent; it picks both the endpoint and the JSON key that gives
     * each title.
     */
    boolean isShoping = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblink);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        rvLinks = findViewById( R.id.rvLinks );
        rvLinks.setLayoutManager(new LinearLayoutManager(this));


        dialog = new LoadingDialog(this);
        links = new ArrayList<>();
        header  = new ArrayList<>();

        if(getIntent().hasExtra("shoping")){
            isShoping = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so the list is reloaded each
        // time.
        getWeblink();
    }

    void getWeblink(){

        String url = (isShoping ? "GetShopping" : "GetWebsite" );
        dialog.show();
        new AsyncHttpClient().get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                // Cleared before parsing, so repeated resumes replace the earlier entries instead
                // of appending to them.
                links.clear();
                header.clear();

                // A malformed body or missing key ends parsing silently. Entries read before the
                // error stay in the lists, and no new adapter is set.
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        links.add(jsonObject.getString("URL"));
                        if(isShoping){
                            header.add(jsonObject.getString("Website"));
                        }
                        else {
                            // Non-shopping rows take their title from "Website1" instead of
                            // "Website".
                            header.add(jsonObject.getString("Website1"));
                        }
                    }

                    // A new adapter is attached after each successful load, and its click handler
                    // reads links at the same position.
                    rvLinks.setAdapter(new Adapter_links(Activity_weblink.this,header,links) {
                        @Override
                        public void Item_Click(int pos) {
                            String url = links.get(pos);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    });
                }
                catch (Exception e){

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request only closes the dialog, and whatever the list showed before
                // stays.
                dialog.dismiss();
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
}
