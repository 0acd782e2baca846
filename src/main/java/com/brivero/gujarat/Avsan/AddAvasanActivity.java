/*
 * Collects a form record (name, age, native place, family member, death date, description, mobile
 * number and a photo), checks it, and posts it to the server's AddAvasan endpoint, finishing the
 * screen when the reply reports success. The photo is shared through the static AppUtils.photoURI:
 * the image tap checks permissions and opens the picker, onActivityResult stores or previews the
 * chosen URI, and submit reads it back. On submit, a set photo is loaded by Glide into a bitmap,
 * saved to a file by CreateFile and stored in Profile, and only then does AddAvasan send the
 * request. That order matters because AddAvasan attaches the picture only once Profile is set.
 */
package com.brivero.gujarat.Avsan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivero.gujarat.R;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class AddAvasanActivity extends AppCompatActivity{
    private EditText etName, etdob, etAge, etgaam, etfamily, etdetail,etmobile;
    private ImageView ivProfile;
    private Button btnSubmit;
    /**
     * Saved copy of the chosen photo. It is reset to null on each create and set only by
     * CreateFile's success callback, so it is still null when AddAvasan runs after a failed Glide
     * load.
     */
    File Profile;
    /**
     * One loading dialog, shown on submit and dismissed by whichever callback ends the flow: a
     * failed save, an HTTP failure or the reply handler.
     */
    LoadingDialog dialog;
    AppLocal local;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_avasan);
        init();
        // Both are cleared so that a photo left in the static AppUtils.photoURI by an earlier form
        // is not taken as chosen by isValid or attached on submit.
        Profile=null;
        AppUtils.photoURI=null;
        etdob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showDatepikerdialog(getActivity(), etdob);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValid()){
                    dialog.show();
                    // With a photo chosen, the request waits for the bitmap load and the file
                    // save; without one it is sent at once.
                    if(AppUtils.photoURI!=null) {
                        dialog.show();
                        // submit() loads without a view target, so the result reaches this code
                        // only through the listener callbacks, which AppUtils.onUiThread runs on
                        // the UI thread.
                        Glide.with(getActivity()).asBitmap().load(AppUtils.photoURI)
                                .listener(AppUtils.onUiThread(AddAvasanActivity.this, new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                Target<Bitmap> target,
                                                                boolean isFirstResource) {
                                        // A photo Glide cannot decode still lets the form go out,
                                        // only without Picture, because Profile stays null.
                                        dialog.show();
                                        AddAvasan();
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(Bitmap bitmap, Object model,
                                                                   Target<Bitmap> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        // Saving to a file comes before the upload because the
                                        // Compressor in AddAvasan works on a File, not on a URI or
                                        // a bitmap.
                                        CreateFile(bitmap);
                                        return false;
                                    }
                                })).submit();
                    }else {
                        AddAvasan();
                    }
                }
            }
        });
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermisson();
            }
        });
    }
    /**
     * If either permission is missing, both are requested together under
     * AppUtils.PERMISSON_STORAGE. The answer comes back through onRequestPermissionsResult, which
     * calls this method again.
     */
    private void checkPermisson() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, AppUtils.PERMISSON_STORAGE);
        } else {
            AppUtils.openPhotochoose(getActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the previous URI and preview untouched.
        if (resultCode == Activity.RESULT_OK) {
            // For the camera, no URI is taken from the result Intent; the preview loads
            // AppUtils.photoURI as it stands when the camera returns.
            if (requestCode == AppUtils.SELECT_CAMERA) {
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
            if (requestCode == AppUtils.SELECT_GALLARY) {
                // The gallery returns the picked image's URI in the Intent, and it replaces the
                // shared photoURI that isValid and submit read later.
                AppUtils.photoURI = data.getData();
                Glide.with(getActivity()).load(AppUtils.photoURI).into(ivProfile);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check runs again only when both were granted, which opens the picker. A denial
        // leaves the form as it is instead of asking again.
        if (AppUtils.isGranted(grantResults)) {
            checkPermisson();
        }
    }
    void init(){
        local=new AppLocal(this);
        dialog=new LoadingDialog(this);
        etdetail=findViewById(R.id.etdetail);
        etAge=findViewById(R.id.etAge);
        etName=findViewById(R.id.etName);
        etdob=findViewById(R.id.etdob);
        etfamily=findViewById(R.id.etfamily);
        etgaam=findViewById(R.id.etgaam);
        btnSubmit=findViewById(R.id.btnSubmit);
        ivProfile=findViewById(R.id.ivProfile);
        etmobile=findViewById(R.id.etmobile);
    }
    /**
     * Checks the fields top to bottom and stops at the first empty one, so each tap reports only
     * one problem. Emptiness is the only test; content and format are never checked. Name, village
     * and family get an empty setError marker, age, date and details get a toast, and mobile only
     * gets focus.
     */
    private boolean isValid() {
        if(etName.getText().toString().isEmpty()){
            etName.setError("");
            etName.requestFocus();
            return false;
        }
        if(etAge.getText().toString().isEmpty()){
            showError("ઉમર દાખલ કરો");
            return false;
        }
        if(etgaam.getText().toString().isEmpty()){
            etgaam.requestFocus();
            etgaam.setError("");
            return false;
        }
        if(etfamily.getText().toString().isEmpty()){
            etfamily.requestFocus();
            etfamily.setError("");
            return false;
        }
        if(etdob.getText().toString().isEmpty()){
            showError("અવસાન તારીખ દાખલ કરો");
            return false;
        }
        if(etdetail.getText().toString().isEmpty()){
            showError("વિગત દાખલ કરો");
            etdetail.requestFocus();
            return false;
        }
        if(etmobile.getText().toString().isEmpty()){
            etmobile.requestFocus();
            return false;
        }
        // A missing photo also fires the image tap, which leads the user through the permission
        // check into the picker.
        if(AppUtils.photoURI==null){
            showError("ફોટો ઉમેરો");
            ivProfile.performClick();
            return false;
        }
        return true;
    }
    /**
     * Sends every field as form text. "Picture" is attached only when a photo URI is set and its
     * file was saved (a photo Glide could not load leaves Profile null).
     */
    private void AddAvasan(){
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("Name",etName.getText().toString());
        params.put("Description",etdetail.getText().toString());
        params.put("DeathDate",etdob.getText().toString());
        params.put("Age",etAge.getText().toString());
        params.put("Native",etgaam.getText().toString());
        params.put("FamilyMember",etfamily.getText().toString());
        params.put("MobileNo",etmobile.getText().toString());
        if (AppUtils.photoURI != null && Profile != null) {
            try {
                params.put("Picture",
                        new Compressor(this).compressToFile(Profile));
            } catch (IOException e) {
                // A compression failure only shows a toast; the request below is still sent,
                // without Picture.
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        client.post(AppUtils.BaseUrl+"AddAvasan",params,new TextHttpResponseHandler() {
           @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Toast.makeText(AddAvasanActivity.this,responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    JSONObject object=new JSONObject(responseString);
                    // getString turns a JSON boolean into its text, so both true and "true" finish
                    // the screen. Any other value shows the server's message and keeps the form
                    // open.
                    if(object.getString("success").equals("true")){
                        finish();
                    }else{
                        Toast.makeText(AddAvasanActivity.this.getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }catch (Exception e){
                    // Reached on malformed JSON or when the success or message key is missing.
                    dialog.dismiss();
                    Toast.makeText(AddAvasanActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * Lets the anonymous listeners pass this Activity where a Context or Activity is needed
     * without qualifying this.
     */
    private Activity getActivity() {
        return this;
    }
    private void showError(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();

    }

    /**
     * AppUtils.saveImage reports through Savebitmap. Success stores the file and starts the
     * upload; failure closes the dialog, shows the error and sends nothing.
     */
    private void CreateFile(Bitmap bitmap) {
        AppUtils appUtils = new AppUtils();
        appUtils.saveImage(bitmap, new AppUtils.Savebitmap() {
            @Override
            public void Success_save(File file) {
                dialog.dismiss();
                Profile = file;
                AddAvasan();
            }
            @Override
            public void Faild_save(String err) {
                dialog.dismiss();
                Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
