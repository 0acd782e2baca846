/*
 * Shows Main_vadi_model rows of raw_vadi, where each row is either a listing card (name, contact,
 * place, logo) or, for models flagged as ads, an image picked at random from BaseActivity's ad
 * list. The constructor snapshots the incoming list into tmp, and filter rebuilds list from that
 * snapshot by district and taluka, then refreshes the view. Taps pass the position to Item_Click,
 * which a subclass implements.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivero.gujarat.BaseActivity;
import com.brivero.gujarat.Modes.Main_vadi_model;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

public abstract class Adapter_vadi_main extends RecyclerView.Adapter<Adapter_vadi_main.Myholder> {
    Context ctx;
    /**
     * list is the caller's own list and is cleared and refilled by filter; tmp is a copy made once
     * in the constructor, so entries added to list later are dropped at the next filter.
     */
    ArrayList<Main_vadi_model>list, tmp;
    public Adapter_vadi_main(Context ctx, ArrayList<Main_vadi_model> list) {
        this.ctx = ctx;
        this.list = list;
        tmp=new ArrayList<>();
        tmp.addAll(list);
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.raw_vadi,parent,false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Myholder myholder, final int pos) {

        final Main_vadi_model main_vadi_model = list.get(pos);
        // Both branches set the visibility of relative_card and ivAdview, since a recycled holder
        // may last have shown the other kind of row.
        if (!main_vadi_model.isAd()) {

            myholder.relative_card.setVisibility(View.VISIBLE);
            myholder.ivAdview.setVisibility(View.GONE);
            myholder.tvName.setText(" " + main_vadi_model.getWadiName());
            myholder.tvContec.setText("સંપર્ક : " + list.get(pos).getContactNo());
            myholder.tvCity.setText(" " + main_vadi_model.getGaam() + "," + main_vadi_model.getTaluka() + "," + main_vadi_model.getDistrict());
            Glide.with(ctx).load(main_vadi_model.getPhoto()).placeholder(R.drawable.ic_vadio).into(myholder.ivLogo);


        } else {
            myholder.relative_card.setVisibility(View.GONE);
            myholder.ivAdview.setVisibility(View.VISIBLE);
            // A new random ad is chosen on every bind, so an ad row can show a different image
            // each time it scrolls back into view.
            String url = BaseActivity.getAdlist().get(getR());
            Log.d("ADS__", BaseActivity.getAdlist().get(getR()));
            Glide.with(ctx).load(url).into(myholder.ivAdview);
         }

       myholder.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Item_Click(pos);
           }
       });

    }

    /**
     * Returns a uniform index into the ad list: with 3 ads, max is 2, range is 3 and nextInt(3)
     * gives 0 to 2. The ad list must not be empty, as nextInt rejects a range of 0.
     */
    private int getR() {

        int max=BaseActivity.getAdlist().size()-1,min=0;
        int range = (max - min) + 1;
        int i= new Random().nextInt(range) + min;
        Log.d("RANDOME__",String.valueOf(i));

        return i;
    }

    /**
     * ALL (any case) for both keeps every snapshot entry, ads included; otherwise ads are dropped
     * and a row stays only if its district contains the district text and, when taluka is not ALL,
     * its taluka contains the taluka text. Matching is a case-sensitive substring test, so
     * district Surat also keeps Surat City. A set taluka with district ALL keeps nothing.
     */
    public void filter(String district,String taluka){
        list.clear();
        if(district.equalsIgnoreCase("ALL")&&taluka.equalsIgnoreCase("ALL"))
        {
            list.addAll(tmp);
        }
        else
        {
            for (Main_vadi_model c:tmp)
            {
                if(taluka.equalsIgnoreCase("ALL"))
                {
                    if(!district.equalsIgnoreCase("ALL")&&!c.isAd())
                    {

                        if(c.getDistrict()!=null)
                        if(c.getDistrict().contains(district))
                            list.add(c);
                    }
                }
                else
                {
                    if(!district.equalsIgnoreCase("ALL")&&!taluka.equalsIgnoreCase("ALL")&&!c.isAd())
                    {
                        if(c.getTaluka()!=null&&c.getDistrict()!=null)
                            if(!c.isAd())
                        if(c.getDistrict().contains(district))
                            if(c.getTaluka().contains(taluka))
                            list.add(c);
                    }
                }

            }
        }
        notifyDataSetChanged();


    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class Myholder extends RecyclerView.ViewHolder{
        private ImageView ivLogo;
        private TextView tvName;
        private TextView tvCity;
        private TextView tvContec;
        private RelativeLayout relative_card;
        private ImageView ivAdview;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvName = itemView.findViewById(R.id.tvName);
            tvCity = itemView.findViewById(R.id.tvCity);
            tvContec = itemView.findViewById(R.id.tvContec);
            relative_card = itemView.findViewById(R.id.relative_card);
            ivAdview = itemView.findViewById(R.id.ivAdview);
        }
    }
    public abstract void Item_Click(int pos);
}
