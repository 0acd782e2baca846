/*
 * Shows one post passed in by the launching intent and lets its owner ask the caller to delete it.
 * onCreate reads the serialized PostModel from the post extra and its list position from pos. It
 * fills the text views, hides each contact view whose value is empty, and shows the delete row
 * only when the post's owner matches the stored Userid. Tapping delete finishes with result code
 * AllPost.POST_INT, carrying pos and pid back. DeletePost calls DeleteMyPost and closes the screen
 * once the server answers successfully.
 */
package com.brivero.gujarat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivero.gujarat.Modes.PostModel;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class FullPost extends AppCompatActivity {
    PostModel model;
    ImageView ivpost;
    TextView tvTitle, tvDate, tvDescription, tvMobile, tvWebsite, tvAddress, tvEmail;
    LinearLayout llDelete;
    /**
     * This is the post's position in the caller's list, kept as a string. onCreate overwrites the
     * -1 default with the pos extra, which is null when the extra is absent.
     */
    String index = "-1";
    AppLocal local;
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(AppUtils.TITLE));
        dialog=new LoadingDialog(this);
        ivpost = findViewById(R.id.ivpost);
        tvTitle = findViewById(R.id.tvTitle);
        tvDate = findViewById(R.id.tvDate);
        tvDescription = findViewById(R.id.tvDescription);
        llDelete = findViewById(R.id.llDelete);
        tvEmail = findViewById(R.id.tvEmail);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);

        local = new AppLocal(this);
        // Every line below dereferences model, so this screen must be launched with a post extra.
        model = (PostModel) getIntent().getSerializableExtra("post");
        index = getIntent().getStringExtra("pos");
        // The image load is posted to the main thread with a 500 ms delay. Only posts whose
        // isImage is true load a photo, and the gallery icon shows until Glide finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (model.isImage()) {
                    Glide.with(getApplicationContext()).load(model.getPhoto()).
                            placeholder(R.drawable.ic_menu_gallery).into(ivpost);

                }
            }
        }, 500);
        tvEmail.setText(model.getEmail());
        tvTitle.setText(model.getTitle());
        tvDate.setText(model.getCreationDate());
        tvDescription.setText(model.getDescription());
        // An empty string means the field is absent, and GONE removes the view from the layout.
        // For example, a post with Mobile "" shows no phone row at all.
        if (!model.getMobile().equalsIgnoreCase("")) {
            tvMobile.setText(model.getMobile());
        } else {
            tvMobile.setVisibility(View.GONE);
        }
        if (!model.getAddress().equalsIgnoreCase("")) {
            tvAddress.setText(model.getAddress());
        } else {
            tvAddress.setVisibility(View.GONE);
        }
        if (!model.getEmail().equalsIgnoreCase("")) {
            tvEmail.setText(model.getEmail());
        } else {
            tvEmail.setVisibility(View.GONE);
        }
        if (!model.getWebsite().equalsIgnoreCase("")) {
            tvWebsite.setText(model.getWebsite());
        } else {
            tvWebsite.setVisibility(View.GONE);
        }
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller performs the deletion using the returned position and post id
                Intent intent = new Intent();
                intent.putExtra("pos", index);
                intent.putExtra("pid", model.getID());
                setResult(AllPost.POST_INT, intent);
                finish();
            }
        });
        // This compares against the Userid that HomeActivity.getProfile saves from Get_MyProfile,
        // not the Id used in request URLs.
        if (model.getUserID().equals(local.getUserid())) {
            llDelete.setVisibility(View.VISIBLE);
        } else {
            llDelete.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow arrives as android.R.id.home and acts like the back key; every
        // item still reaches the superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Deletes the post on the server by its id while the loading dialog shows. On success it
     * dismisses the dialog and finishes the activity.
     */
    void DeletePost(String pid) {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "DeleteMyPost?PostID=" + pid, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });

    }
}
