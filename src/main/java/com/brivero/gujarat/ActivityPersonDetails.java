/*
 * Shows one person's profile. onCreate copies the tapped person and a list of rows from the
 * launching intent into the static fields, fills the header from that person, and attaches a
 * three-page pager. The header actions each build an intent from the person's number, name or
 * email and hand it to another app. The tab buttons only move the pager. The up arrow returns to
 * the previous screen.
 */
package com.brivero.gujarat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.Fragments.Fragment_address;
import com.brivero.gujarat.Fragments.Fragment_detail;
import com.brivero.gujarat.Fragments.Fragment_family;
import com.brivero.gujarat.Modes.User_Model;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ActivityPersonDetails extends BaseActivity implements View.OnClickListener {

    private ImageView ivWhatsapp;
    private TextView tvName,tvCity,tvMobile,tvSms,tvCall,tvSave;
    private Button tabAddress,tabDetail,tabFamily;
    private RoundedImageView ivProfile;

    private ViewPager vpDetails;
    /**
     * These are static: onCreate and onRestart set them, so they hold the person of the screen in
     * front, which the fragments and Adapter_family read.
     */
    public static User_Model user_model;
    /**
     * Filled from the "Detail_list" extra, which ActivityPersonList fills with the rows of the
     * profile request for the tapped person.
     */
    public static ArrayList<User_Model> allList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        registerRecivers();

        // A fresh list on each onCreate keeps rows from a screen opened earlier out of the shared
        // static.
        allList = new ArrayList<>();
        allList.clear();

        // Both extras are written by ActivityPersonList.getDetailandRedirect. They must be stored
        // before the pager adapter is attached below, because the pages it creates use the person
        // shown here.
        allList.addAll((ArrayList)getIntent().getSerializableExtra("Detail_list"));
        user_model = (User_Model)getIntent().getSerializableExtra("user_model");


        tvCall  = findViewById( R.id.tvCall );
        tabDetail  = findViewById( R.id.tabDetail );
        tvMobile  = findViewById( R.id.tvMobile );
        tvSave  = findViewById( R.id.tvSave );
        tabAddress  = findViewById( R.id.tabAddress );
        tvName  = findViewById( R.id.tvName );
        ivWhatsapp = findViewById(R.id.ivWhatsapp);
        vpDetails = findViewById(R.id.vpDetails);
        tvCity  = findViewById( R.id.tvCity );
        tabFamily  = findViewById( R.id.tabFamily );
        tvSms  = findViewById( R.id.tvSms );
        ivProfile  = findViewById( R.id.ivProfile );

        // String concatenation prints a null name or surname as the text "null".
        tvName.setText(user_model.getName()+" "+user_model.getSurname());
        tvMobile.setText("Mo."+user_model.getMobileNo());
        tvCity.setText("("+user_model.getCity()+")");

         tabAddress.setOnClickListener(this);
        tabDetail.setOnClickListener(this);
        tabFamily.setOnClickListener(this);

        // The picture URL is built by the list screen as the profile folder under MainUrl plus the
        // file name, and Glide loads it asynchronously.
        Glide.with(this).load(user_model.getPicture()).into(ivProfile);
        vpDetails.setAdapter(new Frame_pager(getSupportFragmentManager()));

        tvSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends an ACTION_VIEW intent with the SMS/MMS directory type and a prefilled
                // "sms_body".
                Uri uri = Uri.parse("tel:" + user_model.getMobileNo());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.putExtra("sms_body", "sms text");
                it.setDataAndType(uri, "vnd.android-dir/mms-sms");
                startActivity(it);
            }
        });

        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", user_model.getMobileNo(), null));
                startActivity(intent);
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contacts insert screen prefilled with full name, phone and email; the
                // contact is stored only if the user confirms there.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, user_model.getName()+" "+user_model.getSurname());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, user_model.getMobileNo());
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, user_model.getEmailId());
                startActivity(intent);

            }
        });

      ivWhatsapp.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // setPackage limits the send to one app package. If that app is absent,
              // startActivity throws ActivityNotFoundException, which is caught to show the toast
              // instead of crashing.
              try {

                  Uri smsUri = Uri.parse("smsto:" + user_model.getMobileNo());
                  Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                  smsIntent.putExtra("sms_body", "Hello");
                  smsIntent.setPackage("com.whatsapp");
                  startActivity(smsIntent);
              } catch (Exception e) {
                  Toast.makeText(ActivityPersonDetails.this, "Whatsapp not install in your phone", Toast.LENGTH_SHORT).show();
              }
          }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A relative's screen opened from the family tab replaced the statics; take this
        // screen's own person back.
        allList = new ArrayList<>((ArrayList) getIntent().getSerializableExtra("Detail_list"));
        user_model = (User_Model) getIntent().getSerializableExtra("user_model");
    }

    @Override
    public void onClick(View v) {
        // The cases follow Frame_pager.getItem order: address 0, detail 1, family 2.
        switch (v.getId()){
            case R.id.tabAddress:
                vpDetails.setCurrentItem(0);
            break;
            case R.id.tabDetail:
                vpDetails.setCurrentItem(1);
            break;
            case R.id.tabFamily:
                vpDetails.setCurrentItem(2);
            break;

        }
    }

    /**
     * Returns a new fragment whenever the pager asks. FragmentStatePagerAdapter may destroy
     * off-screen pages and keep only their saved state, so a page can be created more than once.
     */
    public class Frame_pager extends FragmentStatePagerAdapter{

        public Frame_pager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0–2, so the else branch serves only position 2, the
            // family page.
            if(position==0){
               return  new Fragment_address();
            } else if(position==1){
                return new Fragment_detail();
            } else{
                return new Fragment_family();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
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
