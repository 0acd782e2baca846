/*
 * Shows one record passed from AllAvsan as the Serializable extra avsan_mod: its name as the
 * action bar title, each field appended to its label, and its photo loaded by Glide. The activity
 * needs that extra, because it reads the model with no null check.
 */
package com.brivero.gujarat.Avsan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivero.gujarat.Modes.Avsan_model;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

public class AvsanActivity extends AppCompatActivity {
    private TextView tvName,tvdob,tvAge,tvgaam,tvfamily,tvdetail,tvMobile;
    ImageView ivImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avsan2);
        Avsan_model avsan_model=(Avsan_model) getIntent().getSerializableExtra("avsan_mod");
        getSupportActionBar().setTitle(avsan_model.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvdetail=findViewById(R.id.tvdetail);
        tvMobile=findViewById(R.id.tvMobile);
        tvAge=findViewById(R.id.tvAge);
        tvName=findViewById(R.id.tvName);
        tvgaam=findViewById(R.id.tvgaam);
        tvdob=findViewById(R.id.tvdob);
        tvfamily=findViewById(R.id.tvfamily);
        ivImg=findViewById(R.id.ivImg);
        // Each line keeps its label text from the layout and appends a colon and the value. For
        // example, a label of Age and a value of 70 give Age:70.
        tvName.setText(tvName.getText().toString()+":"+avsan_model.getName());
        tvAge.setText(tvAge.getText().toString()+":"+avsan_model.getAge());
        tvgaam.setText(tvgaam.getText().toString()+":"+avsan_model.getNative());
        tvdob.setText(tvdob.getText().toString()+":"+avsan_model.getDeathDate());
        tvMobile.setText(tvMobile.getText().toString()+":"+avsan_model.getMobileNo());
        tvdetail.setText(tvdetail.getText().toString()+":"+avsan_model.getDescription());
        tvfamily.setText(tvfamily.getText().toString()+":"+avsan_model.getFamilyMember());
        // The profile drawable is shown while the photo loads.
        Glide.with(getApplicationContext()).load(avsan_model.getPhoto()).placeholder(R.drawable.profile).into(ivImg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow, enabled in onCreate, acts as back.
        if (id == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
}
