/*
 * A full-screen swipeable viewer for a list of image URLs, with buttons to save or share the image
 * currently shown. onCreate reads the "imgs" list and the "pos" start index from the Intent. The
 * page change listener keeps pos in step with the visible page. save_share downloads the image at
 * pos on a background AsyncTask and hands the bitmap to AppUtils.saveImageGallary, whose callback
 * either shares the saved file or confirms the save. The loading dialog stays up until the task
 * finishes.
 */
package com.brivero.gujarat.Gallary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.R;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Gallary_pager extends AppCompatActivity {


    private RelativeLayout tvTitle;
    private ViewPager pager;
    private ImageView ivSave,ivShare;
    /**
     * The same list is read by the pager adapter for page count and URLs, and by save_share for
     * the image to download.
     */
    private ArrayList<String > list;
    private TextView tvBack;
    /**
     * Index of the visible page. It starts from the Intent extra and onPageSelected updates it;
     * save_share reads it to pick which URL to download.
     */
    private int pos=0;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary_pager);
        getSupportActionBar().hide();
        init();

        dialog=new LoadingDialog(this);


        list=new ArrayList<>();

        // The list object comes from the "imgs" extra that ActivitySubGallary put as an
        // ArrayList<String>, which is why this cast holds.
        list= (ArrayList<String>) getIntent().getSerializableExtra("imgs");
        // "pos" arrives as a String, so it is parsed here. A value that is not a number would
        // throw NumberFormatException.
        pos= Integer.parseInt(getIntent().getStringExtra("pos"));

        pager.setAdapter(new Adapter_gallary());
        // Called after setAdapter so the page at pos exists. For example, tapping the third photo
        // in the grid opens the pager at index 2.
        pager.setCurrentItem(pos);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save_share(false);

            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save_share(true);

            }
        });
        // Only onPageSelected matters here, because pos must follow the page the user settles on.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pos=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void init() {

        pager=findViewById(R.id.pager);
        ivSave=findViewById(R.id.ivSave);
        tvTitle=findViewById(R.id.tvTitle);
        tvBack=findViewById(R.id.tvBack);
        ivShare=findViewById(R.id.ivShare);

    }
    /**
     * Written by the background task and then passed to saveImageGallary. It keeps the last
     * downloaded image between calls.
     */
    private Bitmap share_bitmap =null;
    /**
     * share selects the action taken after saving: true opens a share chooser, false shows a
     * toast. In both cases the image is downloaded and saved first.
     */
    private void save_share(final boolean share)
    {
        dialog.show();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        class createBitmap extends AsyncTask<Void,Void,Void>
        {

            @Override
            protected Void doInBackground(Void... params) {


                try {
                    // pos is read when the task runs, so it captures the page visible at that
                    // moment.
                    URL url = new URL(list.get(pos));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // BitmapFactory.decodeStream returns null when the downloaded bytes cannot be
                    // decoded as an image.
                    share_bitmap = BitmapFactory.decodeStream(input);


                    // Saving happens inside doInBackground, and the Savebitmap callback decides
                    // what to do with the saved File.
                    new AppUtils().saveImageGallary(Gallary_pager.this, share_bitmap, new AppUtils.Savebitmap() {
                        @Override
                        public void Success_save(File img) {
                            // share=true sends the saved file through the app's FileProvider with
                            // ACTION_SEND and read permission. false only shows a confirmation toast.
                            if (share) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Gallary_pager.this, getPackageName() + ".provider", img));
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(shareIntent, "Share Image"));

                            }
                            else
                            {
                                Toast.makeText(Gallary_pager.this, "Image saved", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void Faild_save(String msg) {
                        }
                    });

                } catch (Exception e) {
                }

                // Nothing is returned; onPostExecute only needs the signal that the work ended.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the UI thread after doInBackground returns, including
                // after a caught exception, so the dialog shown in save_share always closes.
                dialog.dismiss();
            }
        }
        new createBitmap().execute();
    }
    /**
     * Creates one page per URL in list, inflating page_view and letting Glide load the image into
     * its ivFull view.
     */
    private class Adapter_gallary extends PagerAdapter
    {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view= LayoutInflater.from(getApplicationContext()).inflate(R.layout.page_view,container,false);
            ImageView img=view.findViewById(R.id.ivFull);

            // Glide loads asynchronously, so the page is added at once and the image appears once
            // it arrives.
            Glide.with(getApplicationContext()).load(list.get(position)).into(img);

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The root of page_view is a RelativeLayout, and instantiateItem returns that root as
            // the page key, so an identity check matches each view to its page.
            return view==(RelativeLayout)object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added, so pages the ViewPager drops
            // do not stay attached to the container.
            container.removeView((RelativeLayout)object);
        }
    }
}
