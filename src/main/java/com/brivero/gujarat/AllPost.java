/*
 * Lists posts for the category id passed in the "cid" extra, inserting placeholder ad rows among
 * them, and lets the user filter by district and taluka, like posts, open a post and delete posts.
 * onCreate reads the extras, loads the district list, wires the add button, then getPostAll picks
 * a mode: cid "99" checks the profile and loads the user's own posts in one request, while any
 * other cid loads pages of posts as the list is scrolled to its end. Post responses are parsed
 * into postlst, the single list shared by the adapter, paging and deletion, so rows are appended
 * to it or removed from it by adapter position.
 */
package com.brivero.gujarat;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.Adapters.PostAdapter;
import com.brivero.gujarat.Modes.PostModel;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPost extends AppCompatActivity {

    RecyclerView rvPost;
    Button btnaddPost;
    TextView tvEmpty;
    ArrayList<PostModel> postlst;
    PostAdapter adapter;
    /**
     * True when cid is "99", the mode that shows the signed-in user's own posts; set by
     * getPostAll.
     */
    boolean isMypost = false;
    AppLocal local;
    LoadingDialog dialog;
    EditText etCity, etTaluko;
    /**
     * Choices for the district and taluka pickers; each begins with "All" once filled by getdata,
     * and taluka is reset to a zero-length array whenever a page of posts loads.
     */
    String[] city, taluka;
    private LinearLayout llsearch;
    /**
     * Footer spinner shown while a page after the first is loading.
     */
    LinearLayout BottomProgress;
    LinearLayoutManager manager;
    /**
     * Next page number sent as the page parameter; the scroll listener increments it before a
     * request and a failure decrements it, so the next scroll retries the same page.
     */
    int page = 1;
    /**
     * isLoading blocks further page requests until the current one answers; isEnd is set when
     * nothing has loaded or a page fails to parse, and from then on the footer spinner is not
     * shown.
     */
    boolean isLoading = false, isEnd = false;
    /**
     * Request code for FullPost; onActivityResult compares the result code, not the request code,
     * against it.
     */
    public static int POST_INT = 111;
    /**
     * Category id from the intent; "99" selects the own-posts mode.
     */
    String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(AppUtils.TITLE));
        // init runs before postlst exists, which works because its listeners read postlst only
        // when they fire.
        init();
        postlst = new ArrayList<>();
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        cid = getIntent().getStringExtra("cid");
        postlst.clear();
        // Fetches the district names for the city picker alongside the posts; its success handler
        // also dismisses the loading dialog.
        getdata("GetDistrict", "GetDistrict");
        btnaddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id means not logged in; a logged-in account with an empty user id has
                // no profile yet, so the user is sent to fill it in before AddPost can open with
                // the same cid.
                if (local.getId().equals("")) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    if (local.getUserid().equals("")) {
                        Toast.makeText(getApplicationContext(), "તમારી વિગત ભરો", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), AddPost.class).putExtra("cid", cid));
                    }
                }
            }
        });
        getPostAll();
    }

    /**
     * Chooses the loading path for cid: "99" needs a logged-in id and then a profile check before
     * the own posts load, otherwise this activity is replaced by the login screen; any other cid
     * starts paged loading from the current page value.
     */
    void getPostAll() {
        if (cid.equalsIgnoreCase("99")) {
            isMypost = true;
            if (!local.getId().equalsIgnoreCase("")) {
                CheckandgetProfile();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else {
            isMypost = false;
            getAllPost(cid);
        }
    }

    /**
     * Binds views and listeners; it must run before any request handler touches these views.
     */
    void init() {
        tvEmpty = findViewById(R.id.tvEmpty);
        rvPost = findViewById(R.id.rvPost);
        btnaddPost = findViewById(R.id.btnaddPost);
        llsearch = findViewById(R.id.llsearch);
        etCity = findViewById(R.id.etCity);
        BottomProgress = findViewById(R.id.BottomProgress);
        etTaluko = findViewById(R.id.etTaluko);
        BottomProgress.setVisibility(View.GONE);
        manager = new LinearLayoutManager(this);
        rvPost.setLayoutManager(manager);
        // Picking a district resets taluka to "ALL", fetches that district's talukas into the
        // taluka array, and filters the adapter by the district with every taluka.
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ShowCoiceStringDialog_withres(AllPost.this, city, getResources().getString(R.string.text_city), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String s) {
                        etCity.setText(s);
                        etTaluko.setText("ALL");
                        getdata("GetTaluka?District=" + s, "DistrictSelect");
                        adapter.filter(s, "ALL");
                    }
                });
            }
        });
        // Picking a taluka filters by the current district text and the chosen taluka; the choices
        // come from the last DistrictSelect response.
        etTaluko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ShowCoiceStringDialog_withres(AllPost.this, taluka, getResources().getString(R.string.text_taluko), new AppUtils.onItemClick() {
                    @Override
                    public void ClickString(String s) {
                        etTaluko.setText(s);
                        adapter.filter(etCity.getText().toString(), s);
                    }
                });
            }
        });
        // Only paged categories get the scroll listener; own posts arrive in a single GetMyPost
        // request with no page parameter.
        if (!"99".equalsIgnoreCase(getIntent().getStringExtra("cid"))) {
            rvPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!isLoading) {
                        // Requests the next page when scrolling changes state with the last row
                        // fully visible, e.g. with 11 rows loaded, position 10 triggers the next
                        // page; ad rows count in postlst.size() because they are stored in the
                        // same list.
                        if (manager != null && manager.findLastCompletelyVisibleItemPosition() == postlst.size() - 1) {
                            page++;
                            getAllPost(cid);
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one page of posts for catID, adding UserID when the local user id is set, and
     * appends the parsed rows to postlst.
     */
    private void getAllPost(String catID) {
        String url;
        if (local.getUserid().equalsIgnoreCase("")) {
            url = "Get_MenuPostTest?MenuID=" + catID;
        } else {
            url = "Get_MenuPostTest?MenuID=" + catID + "&UserID=" + local.getUserid();
        }
        // Set before the request so the scroll listener cannot fire a second request for the same
        // page.
        isLoading = true;
        url += "&page=" + String.valueOf(page);
        Log.d("Action = +", url);
        // The first page shows the blocking dialog; later pages show only the footer spinner, and
        // not once isEnd is set.
        if (page == 1) dialog.show();
        if (page > 1 && !isEnd) BottomProgress.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isLoading = false;
                // Undoes the increment made by the scroll listener so the next scroll asks for the
                // same page again.
                page--;
                dialog.dismiss();
                BottomProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                isLoading = false;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                BottomProgress.setVisibility(View.GONE);
                // Each loaded page resets both filter fields to "ALL" and empties the taluka
                // choices, so a district must be picked again before a taluka can be.
                etCity.setText("ALL");
                etTaluko.setText("ALL");
                taluka = new String[0];
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    int adsize = 0, index = 0;
                    // getAdsize gives the ad count for this page and index the spacing, e.g. 10
                    // posts give adsize 1 and index 10, so the loop runs 11 rows, row 9 becomes
                    // the ad, and rows 0 to 8 and 10 take posts 0 to 9 through jsonin.
                    adsize = getAdsize(jsonArray.length());
                    if (adsize != 0) {
                        index = jsonArray.length() / adsize;
                    }
                    // jsonin walks the JSON array separately from i and advances only on post
                    // rows.
                    int jsonin = 0;
                    for (int i = 0; i < jsonArray.length() + adsize; i++) {
                        PostModel model;
                        // every index-th row is an ad slot
                        if (index != 0 && (i + 1) % index == 0) {
                            model = new PostModel();
                            model.setIsAd(1);
                        } else {
                            model = new PostModel();
                            model.setIsAd(0);
                            JSONObject jsonObject = jsonArray.getJSONObject(jsonin);
                            model.setID(jsonObject.getString("ID"));
                            model.setUserID(jsonObject.getString("UserID"));
                            model.setCategory(jsonObject.getString("Category"));
                            model.setTitle(jsonObject.getString("Title"));
                            model.setDescription(jsonObject.getString("Description"));
                            model.setDistrict(jsonObject.getString("District"));
                            model.setTaluka(jsonObject.getString("Taluka"));
                            model.setCreationDate(convertDate(jsonObject.getString("CreationDate")));
                            model.setEmail(getApiString(jsonObject, "Email"));
                            model.setWebsite(getApiString(jsonObject, "Website"));
                            model.setCount(jsonObject.getString("Count"));
                            model.setLike(jsonObject.getString("Liked"));
                            model.setMobile(getApiString(jsonObject, "ContactNo"));
                            model.setAddress(getApiString(jsonObject, "Address"));
                            model.setUserName(getApiString(jsonObject, "UserName"));
                            jsonin++;
                            // A non-empty Photo becomes a full URL under Content/Posts/; an empty
                            // one leaves the post without an image.
                            if (!jsonObject.getString("Photo").equals("")) {
                                model.setImage(true);
                                model.setPhoto(AppUtils.MainUrl + "Content/Posts/" + jsonObject.getString("Photo"));
                            } else {
                                model.setPhoto("");
                                model.setImage(false);
                            }
                        }
                        postlst.add(model);
                        // Keeps the adapter's tmp list in step with postlst for rows added after
                        // the adapter exists; on the first page the adapter is created afterwards
                        // from postlst itself.
                        if (adapter != null) adapter.tmp.add(model);
                        Log.d("POSS-", i+"="+postlst.get(i).getIsAd());
                    }
                    // postlst accumulates every page, so this empty state appears only when no
                    // rows at all have loaded.
                    if (postlst.size() <= 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                        rvPost.setVisibility(View.GONE);
                        llsearch.setVisibility(View.GONE);
                        isEnd = true;
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                        llsearch.setVisibility(View.VISIBLE);
                    }
                    // The adapter is created from the first successful page; later pages only
                    // notify it, because it holds the same postlst object.
                    if (adapter == null) {
                        adapter = new PostAdapter(AllPost.this, postlst) {
                            @Override
                            public void Delete_Item(String postID, int postion) {
                                DeletePost(postID);
                                postlst.remove(postion);
                                adapter.notifyItemRemoved(postion);
                            }

                            @Override
                            public void View_Item(PostModel model, ImageView imageView, int pos) {
                                // Ad rows cannot be opened.
                                if(postlst.get(pos).getIsAd()==0) {
                                    goFullPost(model, imageView, pos);
                                }
                            }

                            @Override
                            public void View_Like(PostModel modelPost, boolean like, ImageView img, TextView tvCount) {
                                if (like) {
                                    img.setImageResource(R.drawable.ic_like);
                                } else {
                                    img.setImageResource(R.drawable.ic_dis_like);
                                }
                                if (like) {
                                    tvCount.setText(String.valueOf(Integer.parseInt(tvCount.getText().toString()) + 1));
                                } else {
                                    tvCount.setText(String.valueOf(Integer.parseInt(tvCount.getText().toString()) - 1));
                                }

                                goLike(modelPost.getID(), like);
                            }
                        };
                        rvPost.setAdapter(adapter);
                    } else {
                        rvPost.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    // A parse failure marks the list as ended and shows the exception text.
                    isEnd = true;
                    Toast.makeText(AllPost.this, ex.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("ERRROR", ex.toString());
                }
            }
        });
    }

    /**
     * Fetches a plain JSON string array from url and stores it, with "All" first, in city or
     * taluka depending on TAG; network and parse failures are ignored and leave the previous array
     * in place.
     */
    private void getdata(String url, final String TAG) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    switch (TAG) {
                        case "GetDistrict":
                            JSONArray jsonArray = new JSONArray(responseString);
                            ArrayList<String> alcity = new ArrayList<>();
                            alcity.add("All");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                alcity.add(jsonArray.getString(i));
                            }
                            city = alcity.toArray(new String[alcity.size()]);
                            dialog.dismiss();
                            break;
                        case "DistrictSelect":
                            jsonArray = new JSONArray(responseString);
                            alcity = new ArrayList<>();
                            alcity.add("All");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                alcity.add(jsonArray.getString(i));
                            }
                            taluka = alcity.toArray(new String[alcity.size()]);
                            dialog.dismiss();
                            break;
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Sends AddLike or RemoveLike for the post; without a user id the user is sent to log in, and
     * an unverified account to the profile screen, and in both cases no request is made. The
     * server reply is ignored.
     */
    private void goLike(String id, boolean like) {
        if (local.getUserid().equalsIgnoreCase("")) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else if (!local.getVerify()) {
            Toast.makeText(AllPost.this, "તમારી વિગત ભરો", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = like ? "AddLike" : "RemoveLike";
            url += "?UserID=" + local.getUserid() + "&PostID=" + id;
            client.get(AppUtils.BaseUrl + url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }
            });
        }
    }

    /**
     * Loads all of the signed-in user's posts in one request, appends them to postlst through
     * ParcerArray, and creates a new adapter each time it runs.
     */
    private void getMypost() {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "GetMyPost?UserID=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                dialog.dismiss();
                ParcerArray(responseString);
                if (postlst.size() <= 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    rvPost.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
                adapter = new PostAdapter(AllPost.this, postlst) {
                    @Override
                    public void Delete_Item(String postID, int postion) {
                        DeletePost(postID);
                        postlst.remove(postion);
                        adapter.notifyItemRemoved(postion);
                    }

                    @Override
                    public void View_Item(PostModel model, ImageView imageView, int pos) {
                        // Checks the tapped model itself rather than looking it up in postlst by
                        // position.
                        if (model.getIsAd() == 0) {
                            goFullPost(model, imageView, pos);
                        }
                    }

                    @Override
                    public void View_Like(PostModel modelPost, boolean like, ImageView img, TextView tvCount) {
                        if (like) {
                            tvCount.setText(String.valueOf(Integer.parseInt(tvCount.getText().toString()) + 1));
                        } else {
                            tvCount.setText(String.valueOf(Integer.parseInt(tvCount.getText().toString()) - 1));
                        }
                        img.setImageResource(like ? R.drawable.ic_like : R.drawable.ic_dis_like);
                        goLike(modelPost.getID(), like);
                    }
                };
                rvPost.setAdapter(adapter);

            }
        });

    }

    /**
     * Asks the server to delete PostID; callers remove the row locally without waiting, and a
     * failure is only logged.
     */
    void DeletePost(String PostID) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "DeleteMyPost?PostID=" + PostID, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("RESSSSS", String.valueOf(responseString));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                dialog.dismiss();
            }
        });
    }

    /**
     * Own-posts mode: hides the add button, then calls getMypost only when CheckProfilie answers
     * success "true"; otherwise the user is sent to the profile screen and this activity finishes.
     */
    private void CheckandgetProfile() {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "CheckProfilie?Userid=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    btnaddPost.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        getMypost();
                    } else {
                        Toast.makeText(AllPost.this, "તમારી વિગત ભરો", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                        finish();
                    }
                    dialog.dismiss();
                } catch (Exception ex) {
                    Toast.makeText(AllPost.this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the same ad-interleaving parse as the paged handler but appends into postlst and
     * returns that same list; on a parse error it shows the exception, sets isEnd and keeps any
     * rows added before the failure.
     */
    ArrayList<PostModel> ParcerArray(String jsonResponse) {
        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            int adsize = 0, index = 0;
            adsize = getAdsize(jsonArray.length());
            if (adsize != 0) {
                index = jsonArray.length() / adsize;
            }
            int jsonin = 0;
            for (int i = 0; i < jsonArray.length() + adsize; i++) {
                PostModel model;
                // every index-th row is an ad slot
                if (index != 0 && (i + 1) % index == 0) {
                    model = new PostModel();
                    model.setIsAd(1);
                } else {
                    model = new PostModel();
                    model.setIsAd(0);
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonin);
                    model.setID(jsonObject.getString("ID"));
                    model.setUserID(jsonObject.getString("UserID"));
                    model.setCategory(jsonObject.getString("Category"));
                    model.setTitle(jsonObject.getString("Title"));
                    model.setDescription(jsonObject.getString("Description"));
                    model.setDistrict(jsonObject.getString("District"));
                    model.setTaluka(jsonObject.getString("Taluka"));
                    model.setCreationDate(convertDate(jsonObject.getString("CreationDate")));
                    model.setEmail(getApiString(jsonObject, "Email"));
                    model.setWebsite(getApiString(jsonObject, "Website"));
                    model.setCount(jsonObject.getString("Count"));
                    model.setLike(jsonObject.getString("Liked"));
                    model.setMobile(getApiString(jsonObject, "ContactNo"));
                    model.setAddress(getApiString(jsonObject, "Address"));
                    model.setUserName(getApiString(jsonObject, "UserName"));
                    jsonin++;
                    if (!jsonObject.getString("Photo").equals("")) {
                        model.setImage(true);
                        model.setPhoto(AppUtils.MainUrl + "Content/Posts/" + jsonObject.getString("Photo"));
                    } else {
                        model.setPhoto("");
                        model.setImage(false);
                    }
                }
                postlst.add(model);
            }
        } catch (Exception ex) {
            isEnd = true;
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("ERRROR", ex.toString());
        }
        return postlst;
    }

    /**
     * Reads an optional field, returning an empty string when the key is missing, when its text is
     * "null" in any letter case, or when reading it throws.
     */
    private String getApiString(JSONObject jsonObject, String value) {
        String str = "";
        if (jsonObject.has(value)) {
            try {
                if (!jsonObject.getString(value).equalsIgnoreCase("null")) {
                    str = jsonObject.getString(value);
                }
            } catch (Exception ex) {
                str = "";
            }
        }
        return str;
    }

    /**
     * Opens FullPost with the post and its position as a string; on Lollipop and later the tapped
     * image is shared under the transition name "post".
     */
    private void goFullPost(PostModel model, ImageView img, int pos) {
        Intent intent = new Intent(this, FullPost.class);
        intent.putExtra("post", model);
        intent.putExtra("pos", String.valueOf(pos));
        intent.putExtra(AppUtils.TITLE, model.getUserName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, img, "post");
            startActivityForResult(intent, POST_INT, options.toBundle());
        } else {
            startActivityForResult(intent, POST_INT);
        }
    }

    /**
     * A result whose result code equals POST_INT reports a post to delete through the pid and pos
     * extras; pos "-1" means nothing is removed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == POST_INT) {
            String pid = data.getStringExtra("pid");
            String pos = data.getStringExtra("pos");
            if (!pos.equalsIgnoreCase("-1")) {
                DeletePost(pid);
                // Removes the row from postlst and the same object from the adapter's tmp list,
                // then animates the removal at that position.
                adapter.tmp.remove(postlst.remove(Integer.parseInt(pos)));
                adapter.notifyItemRemoved(Integer.parseInt(pos));
            }
        }
    }

    /**
     * Keeps the part of the timestamp before "T", parses it as yyyy-MM-dd in GMT and formats it as
     * dd-MMM-yyyy in the device time zone; returns null when that part does not parse.
     */
    public static String convertDate(String date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return new SimpleDateFormat("dd-MMM-yyyy").format(dateFormat.parse(date.split("T")[0]));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Number of ad rows for a page of size posts: none for 0 or 1, then one per started block of
     * ten, capped at 5, e.g. 25 posts give 3.
     */
    private int getAdsize(int size) {
        if (size <= 1)
            return 0;
        if (size <= 10) return 1;
        if (size <= 20) return 2;
        if (size <= 30) return 3;
        if (size <= 40) return 4;
        return 5;

    }
}
