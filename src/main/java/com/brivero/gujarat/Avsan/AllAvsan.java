/*
 * Lists records fetched from the server's Get_AvsanNondh endpoint and opens the tapped one in
 * AvsanActivity, while two controls open AddAvasanActivity. onResume fetches again each time the
 * screen returns to the front, so a record added and finished in AddAvasanActivity appears without
 * a manual refresh. Each load builds a fresh list and a new adapter that replaces the old one on
 * the RecyclerView.
 */
package com.brivero.gujarat.Avsan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.Adapters.Adapter_Avsan;
import com.brivero.gujarat.Modes.Avsan_model;
import com.brivero.gujarat.R;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAvsan extends AppCompatActivity {
    private RecyclerView rvAvasan;
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView addAvasan;
    private Button btnSubmit;
    LoadingDialog dialog;
    ArrayList<Avsan_model> list_avsan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avsan_main);
        getSupportActionBar().hide();
        init();
        // Created after init but before onResume, which is the first to use it through getAvsan.
        dialog=new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAvsan();
    }

    private void getAvsan(){
        dialog.show();
        // A new list for each load keeps records from an earlier fetch from being added twice.
        list_avsan=new ArrayList<>();
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(AppUtils.BaseUrl+"Get_AvsanNondh",new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Toast.makeText(AllAvsan.this,responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    // The body must be a JSON array of objects. A single missing key throws, and
                    // the whole batch is dropped, logged under "Avsan_ERRR" and the dialog closed.
                    JSONArray array=new JSONArray(responseString);
                    for(int i=0;i<array.length();i++){
                        Avsan_model avsan_model=new Avsan_model();
                        JSONObject object=array.getJSONObject(i);
                        avsan_model.setId(object.getString("Id"));
                        avsan_model.setCreationDate(object.getString("CreationDate"));
                        // The death date goes through AppUtils.convertDate before it is stored,
                        // while CreationDate is kept as the server sent it.
                        avsan_model.setDeathDate(AppUtils.convertDate(object.getString("DeathDate")));
                        avsan_model.setName(object.getString("Name"));
                        avsan_model.setDescription(object.getString("Description"));
                        // Photo holds a file name, which becomes a full URL by prefixing
                        // AppUtils.MainUrl and Content/Avasan/. For example, a Photo of a.jpg
                        // becomes MainUrl + "Content/Avasan/a.jpg".
                        avsan_model.setPhoto(AppUtils.MainUrl + "Content/Avasan/"+object.getString("Photo"));
                        avsan_model.setAge(object.getString("Age"));
                        avsan_model.setNative(object.getString("Native"));
                        avsan_model.setFamilyMember(object.getString("FamilyMember"));
                        avsan_model.setMobileNo(object.getString("MobileNo"));
                        list_avsan.add(avsan_model);
                    }
                    dialog.dismiss();
                    // The adapter is built only after every item has parsed, so a partial list is
                    // never shown.
                    Adapter_Avsan adapter_avsan=new Adapter_Avsan(AllAvsan.this,list_avsan) {
                        @Override
                        public void Item_Click(int position) {
                            Intent intent=new Intent(getApplicationContext(),AvsanActivity.class);
                            // The model travels as a Serializable extra under avsan_mod, the key
                            // AvsanActivity reads.
                            intent.putExtra("avsan_mod",list_avsan.get(position));
                            startActivity(intent);
                        }
                    };
                    rvAvasan.setAdapter(adapter_avsan);

                }catch (Exception e){
                    dialog.dismiss();
                    Log.d("Avsan_ERRR",e.toString());
                }
            }
        });
    }
    void init(){
        rvAvasan=findViewById(R.id.rvAvasan);
        tvTitle=findViewById(R.id.tvTitle);
        ivBack=findViewById(R.id.iv_back);
        addAvasan=findViewById(R.id.addAvasan);
        btnSubmit=findViewById(R.id.btnSubmit);
        list_avsan=new ArrayList<>();
        rvAvasan.setLayoutManager(new LinearLayoutManager(this));

        // The btnSubmit button and the addAvasan text both open the same add form.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),AddAvasanActivity.class));
            }
        });
        addAvasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),AddAvasanActivity.class));
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
