/*
 * Shows paged search results as a scrolling list with ad placeholders mixed in. getDirectoryPages
 * takes the search parameters from ActivityDirectory, adds the current page number, and appends
 * each response's rows and ad slots to list_user. The scroll listener asks for the next page once
 * the last row is fully visible. page, isLoading and isEnd are shared by the listener and both
 * response callbacks, all on the main thread. Tapping a row fetches that user's profile rows and
 * opens ActivityPersonDetails with them.
 */
package com.brivero.gujarat;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivero.gujarat.Adapters.Adapter_Menu1;
import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPersonList extends BaseActivity {
    RecyclerView rvContects;
    LinearLayout BottomProgress;
    /**
     * list_user backs the adapter and only grows: each page's rows and ad slots are appended,
     * never replaced.
     */
    ArrayList<User_Model> list_user,tmp_list_user;
    LoadingDialog dialog;
    LinearLayoutManager manager;

    /**
     * The 1-based page number of the next request; it is raised before a request and lowered again
     * if that request fails.
     */
    int page=1;
    /**
     * isLoading is true while a page request is in flight and blocks the scroll listener. isEnd is
     * set once a response can't be parsed, and from then on the bottom progress bar is no longer
     * shown.
     */
    boolean isLoading = false,isEnd = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu1);
        registerRecivers();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search Result");
        dialog = new LoadingDialog(this);
        list_user = new ArrayList<>();
        tmp_list_user = new ArrayList<>();
        list_user.clear();
        tmp_list_user.clear();
        rvContects = findViewById( R.id.rvContects );
        BottomProgress = findViewById( R.id.BottomProgress );
        manager = new LinearLayoutManager(this);
        rvContects.setLayoutManager(manager);

        // The request is asynchronous; its callback runs on the main thread after onCreate has
        // returned.
        getDirectoryPages();

        rvContects.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when the scroll state changes. With 20 entries, reaching index 19
                // while no request is pending loads the next page. Ad slots are entries of
                // list_user too, so the full list size is used.
                if(!isLoading) {
                    if(manager!=null){
                        int lastVisiblepos =  manager.findLastCompletelyVisibleItemPosition();
                        if(lastVisiblepos==list_user.size()-1){
                            page++;
                            getDirectoryPages();
                        }
                    }
                }

            }

        });



        // Rows get a click handler only through this adapter, which is attached only when the
        // intent carries "frommerid".
        if(getIntent().hasExtra("frommerid")) {
            rvContects.setAdapter(new Adapter_Menu1(this,list_user) {
                @Override
                public void onItemClick(User_Model user_model, RelativeLayout root) {
                    getDetailandRedirect(user_model.getUserid(),user_model,root);
                }
            });
        }
    }

    /**
     * Gives the activity itself inside the anonymous response handler, where this refers to the
     * handler.
     */
    Activity getActivity(){
        return this;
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
    /**
     * Fetches the profile rows for user_id and opens ActivityPersonDetails with them as
     * "Detail_list" and the tapped list row as "user_model". Unlike the directory rows, birth
     * dates here go through AppUtils.convertDate and EducationDetail is read, but MobileNo2 is
     * not. A missing key or malformed body stops parsing, is only logged, and no screen opens. An
     * HTTP failure just closes the dialog.
     */
    private void getDetailandRedirect(String user_id, final User_Model user_model, final RelativeLayout root) {

        dialog.show();
        final ArrayList<User_Model> send_model = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl+"Get_Profile?UserID="+user_id, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject json = jsonArray.getJSONObject(i);
                        User_Model model = new User_Model();

                        model.setId(json.getString("Id"));
                        model.setUserid(json.getString("Userid"));
                        model.setSurname(json.getString("Surname"));
                        model.setName(json.getString("Name"));
                        model.setGender(json.getString("Gender"));
                        model.setBirthdate(AppUtils.convertDate(json.getString("Birthdate")));
                        model.setMaritalStatus(json.getString("MaritalStatus"));
                        model.setBloodgroup(json.getString("Bloodgroup"));
                        model.setFatherName(json.getString("FatherName"));
                        model.setEducation(json.getString("Education"));
                        model.setEducationDetail(json.getString("EducationDetail"));
                        model.setProfession(json.getString("Profession"));
                        model.setProfessionalDetail(json.getString("ProfessionalDetail"));
                        model.setNative(json.getString("Native"));
                        model.setMosal(json.getString("Mosal"));
                        model.setMobileNo(json.getString("MobileNo"));
                        model.setEmailId(json.getString("EmailId"));
                        model.setAddress(json.getString("Address"));
                        model.setCity(json.getString("City"));
                        model.setPincode(json.getString("Pincode"));
                        model.setTaluka(json.getString("Taluka"));
                        model.setDistrict(json.getString("District"));
                        model.setOfficeAddress(json.getString("OfficeAddress"));
                        model.setRelation(json.getString("Relation"));
                        // The server sends only a file name; the stored value is the full URL that
                        // the details screen loads.
                        model.setPicture(AppUtils.MainUrl + "Content/Profiles/"+json.getString("Picture"));
                        model.setPrivat(json.getBoolean("Private"));
                        send_model.add(model);
                    }
                    Intent intent = new Intent(getActivity(), ActivityPersonDetails.class);
                    intent.putExtra("user_model", user_model);
                    intent.putExtra("Detail_list", send_model);
                    // From Lollipop on, the tapped row view is shared with the new screen under
                    // the transition name "root" for an animated hand-off. Older versions open it
                    // plainly.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(ActivityPersonList.this, root, "root");
                        startActivity(intent,options.toBundle());
                    } else{
                        startActivity(intent);
                    }

                }
                catch (Exception e){
                    Log.d("ERRRRR", e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests one page for the current search, appends its rows with ad slots mixed in to
     * list_user, then redraws the list.
     */
    private void getDirectoryPages() {

        AsyncHttpClient client = new AsyncHttpClient();
        isLoading = true;
        requestParams = ActivityDirectory.getSearchParam();
        // Any earlier "page" entry is removed before the current one is added, so each request
        // carries a single page value.
        requestParams.remove("page");

        // Page 1 shows the full-screen dialog. Later pages show the small bar at the bottom
        // instead, unless isEnd is set.
        if(page==1)
        dialog.show();

        if(page>1 && !(isEnd)){
            BottomProgress.setVisibility(View.VISIBLE);
        }

        requestParams.add("page",String.valueOf(page));
        client.get(AppUtils.BaseUrl + "Get_DirectoryTest", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Cleared before parsing, so a scroll that arrives after this callback can request
                // the next page.
                isLoading = false;
               if(dialog.isShowing())
                dialog.dismiss();
                BottomProgress.setVisibility(View.GONE);

                try {
                    JSONArray jsonArray = new JSONArray(responseString);

                    // Ads per page come from getAdsize and are spread at even intervals. With 25
                    // rows: 3 ads, interval 25/3 = 8, 28 slots, ads at i = 7, 15 and 23, and rows
                    // fill the other 25.
                    int total_ads = getAdsize(jsonArray.length());
                    int interval_pos = 0;

                    if(total_ads!=0){
                        interval_pos = (jsonArray.length()/total_ads);
                    }

                    int p = 0;
                    // All total_ads ads are placed, because total_ads * interval_pos never exceeds
                    // the row count. So p ends at jsonArray.length(), and each row is read once.
                    for(int i=0;i<jsonArray.length()+total_ads;i++){
                        User_Model model = new User_Model();
                        // p advances only when a JSON row is read, so ad slots never skip server
                        // data. At most total_ads ads: with 31 rows (interval 7) a fifth ad would
                        // take the last row's slot and drop it.
                        if(interval_pos!=0 && ((i+1)%interval_pos)==0 && (i+1)/interval_pos<=total_ads){
                            // An ad slot is an otherwise empty model with only the ads flag set.
                            model.setAds(true);
                        }
                        else{
                        JSONObject json = jsonArray.getJSONObject(p);

                        model.setId(json.getString("Id"));
                        model.setUserid(json.getString("Userid"));
                        model.setSurname(json.getString("Surname"));
                        model.setName(json.getString("Name"));
                        model.setGender(json.getString("Gender"));
                        // Birthdate is stored as the server sends it, unlike in the profile
                        // request, which converts it.
                        model.setBirthdate(json.getString("Birthdate"));
                        model.setMaritalStatus(json.getString("MaritalStatus"));
                        model.setBloodgroup(json.getString("Bloodgroup"));
                        model.setFatherName(json.getString("FatherName"));
                        model.setEducation(json.getString("Education"));
                        model.setProfession(json.getString("Profession"));
                        model.setProfessionalDetail(json.getString("ProfessionalDetail"));
                        model.setNative(json.getString("Native"));
                        model.setMosal(json.getString("Mosal"));
                        model.setMobileNo(json.getString("MobileNo"));
                        model.setMobileNo2(json.getString("MobileNo2"));
                        model.setEmailId(json.getString("EmailId"));
                        model.setAddress(json.getString("Address"));
                        model.setCity(json.getString("City"));
                        model.setPincode(json.getString("Pincode"));
                        model.setTaluka(json.getString("Taluka"));
                        model.setDistrict(json.getString("District"));
                        model.setOfficeAddress(json.getString("OfficeAddress"));
                        model.setRelation(json.getString("Relation"));
                        model.setPicture(AppUtils.MainUrl + "Content/Profiles/" + json.getString("Picture"));
                        model.setPrivat(json.getBoolean("Private"));
                        p++;
                        }
                        list_user.add(model);
                    }
                    // The whole list is redrawn, not just the appended range.
                    rvContects.getAdapter().notifyDataSetChanged();
                }
                catch (Exception e){
                    // Any parse error lands here, such as a body that isn't a JSON array or a
                    // missing key. Entries added before the error stay in list_user.
                    isEnd = true;
                    BottomProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isLoading = false;
                dialog.dismiss();
                BottomProgress.setVisibility(View.GONE);
                // This page never arrived, so the next scroll asks for it again.
                page--;
            }
        });
    }

    /**
     * Maps a page's row count to its number of ad slots: none for 0 or 1 row, one per started
     * block of ten up to 40 rows, and 5 above that. For example, 11 rows give 2, 40 give 4, and 45
     * give 5 with interval 9.
     */
    private int getAdsize(int length) {
        if(length<=1){
            return 0;
        } else if(length<=10){
            return 1;
        } else if(length<=20){
            return 2;
        } else if(length<=30){
            return 3;
        } else if(length<=40){
            return 4;
        }
        return 5;
    }

}
