/*
 * Lists committees as raw_commitee_main rows, some of which are ad slots. An entry whose isAd() is
 * true hides the card and shows an image picked at random from BaseActivity's ad list, while other
 * entries fill city, contact and name and load the logo. filter rebuilds the shown list from a
 * copy taken in the constructor and then refreshes the view. A tap reports the row position to the
 * abstract Item_Click.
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
import com.brivero.gujarat.Modes.Main_commiti_model;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

public abstract class Adapter_Commitee_main extends RecyclerView.Adapter<Adapter_Commitee_main.Myholder> {
    Context ctx;
    ArrayList<Main_commiti_model> list;
    /**
     * Copy of the rows as first given; filter always rebuilds list from this, so it is the full
     * set that filtering starts from.
     */
    ArrayList<Main_commiti_model> tmp;

    public Adapter_Commitee_main(Context ctx, ArrayList<Main_commiti_model> list) {
        this.ctx = ctx;
        this.list = list;
        // Taken once here, so rows added to list afterwards are not in tmp and disappear at the
        // next filter call.
        tmp = new ArrayList<>();
        tmp.addAll(list);
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_commitee_main, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {
        Main_commiti_model model = list.get(pos);

        // Each branch sets both visibilities, because a recycled holder may arrive from the other
        // kind of row.
        if (model.isAd()) {
            myholder.relative_card.setVisibility(View.GONE);
            myholder.ivAdview.setVisibility(View.VISIBLE);

            // A fresh random ad is chosen on every bind, so scrolling an ad slot out and back in
            // can show a different image.
            String adUrl = BaseActivity.getAdlist().get(getR());
            Log.d("ADS__", BaseActivity.getAdlist().get(getR()));
            Glide.with(ctx).load(adUrl).into(myholder.ivAdview);

        } else {
            myholder.tvCity.setText(list.get(pos).getCity());
            myholder.tvContec.setText("સંપર્ક : " + list.get(pos).getContactNo());
            myholder.tvName.setText(list.get(pos).getCommitteeName());
            Glide.with(ctx).load(model.getCommitteeLogo()).placeholder(R.drawable.profile).into(myholder.ivLogo);

            myholder.relative_card.setVisibility(View.VISIBLE);
            myholder.ivAdview.setVisibility(View.GONE);

        }
        // Set for ad rows too, so tapping an ad slot also calls Item_Click with its position.
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item_Click(pos);
            }
        });
    }

    // Random index into the ad list
    private int getR() {
        // The ad list must hold at least one entry: with size 0, max is -1 and nextInt(0) throws
        // IllegalArgumentException.
        int max = BaseActivity.getAdlist().size() - 1;
        int min = 0;
        Random r = new Random();
        // Yields a value from min to max inclusive; with 3 ads, max is 2 and nextInt(3) returns 0,
        // 1 or 2.
        int i1 = r.nextInt(max - min + 1) + min;
        Log.d("RANDOME__", String.valueOf(i1));

        return i1;
    }

    // Filters by city (text) and taluko (text1); "ALL" matches everything
    public void filter(String text, String text1) {
        // list is the caller's own ArrayList, so clearing and refilling it here changes that
        // caller's list as well.
        list.clear();


        // When both values are ALL, every row from tmp is restored in its original order.
        if (text.equalsIgnoreCase("ALL") && text1.equalsIgnoreCase("ALL")) {
            list.clear();
            list.addAll(tmp);
        } else {

            for (Main_commiti_model wp : tmp) {
                // With only the taluko set to ALL, a row is kept when its city contains text; rows
                // with a null city are skipped.
                if (text1.equalsIgnoreCase("ALL")) {
                    if (!text.equalsIgnoreCase("ALL")) {
                        // contains is case-sensitive, unlike the ALL checks: text "Abc" keeps a
                        // city "Abc East" but not "abc east".
                        if (wp.getCity() != null && wp.getCity().contains(text)) {
                            list.add(wp);
                        }
                    }
                } else {
                    if (!text.equalsIgnoreCase("ALL") && !text1.equalsIgnoreCase("ALL")) {
                        // With both values given, a row needs a non-null city containing text and
                        // a non-null taluko containing text1.
                        if (wp.getTaluko() != null && wp.getCity() != null && wp.getCity().contains(text) && wp.getTaluko().contains(text1)) {
                            list.add(wp);
                        }
                    }
                }

            }
        }

        // A full refresh is used because both the size and the contents of the list may have
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public abstract void Item_Click(int pos);

    class Myholder extends RecyclerView.ViewHolder {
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
}
