/*
 * Shows gallery entries from a list of Gallary_main as raw_main_gallary rows, each with an image
 * loaded by Glide and the gallery name as title. A tap passes the row position to the abstract
 * Item_Click implemented by a subclass.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivero.gujarat.Modes.Gallary_main;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class Adapter_Main_Gallary extends RecyclerView.Adapter<Adapter_Main_Gallary.Myholder> {
    Context ctx;
    ArrayList<Gallary_main> list;

    public Adapter_Main_Gallary(Context ctx, ArrayList<Gallary_main> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_main_gallary, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {
        Gallary_main model = list.get(pos);
        // No placeholder is given, so the image view stays empty until Glide delivers the picture.
        Glide.with(ctx).load(model.getPhotos()).into(myholder.ivMainImg);

        myholder.tvGTitle.setText(model.getGalleryName());

        // The listener captures the position at bind time and is replaced whenever the holder is
        // bound again.
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item_Click(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public abstract void Item_Click(int pos);

    /**
     * Finds the image and title views once per holder so binds reuse them.
     */
    class Myholder extends RecyclerView.ViewHolder {
        private ImageView ivMainImg;
        private TextView tvGTitle;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            ivMainImg = itemView.findViewById(R.id.ivMainImg);
            tvGTitle = itemView.findViewById(R.id.tvGTitle);
        }
    }
}
