/*
 * Shows a list of image URL strings as a RecyclerView of thumbnails, each row inflated from
 * raw_sub_gallary and loaded into ivSubImg through Glide. A subclass supplies Item_Click, which
 * receives the tapped row's position so the caller can look the image up in its own list.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract  class Adapter_Sub_Gallary extends RecyclerView.Adapter<Adapter_Sub_Gallary.Myholder> {
    Context ctx;
    ArrayList<String>list;

    public Adapter_Sub_Gallary(Context ctx, ArrayList<String> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.raw_sub_gallary,parent,false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {

        // Each entry is dereferenced before loading, so a null string in list throws here instead
        // of showing an empty cell.
        Glide.with(ctx).load(list.get(pos).toString()).into(myholder.ivSubImg);

        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is the position captured at bind time; it is not updated if rows move
                // without a rebind.
                Item_Click(pos);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class Myholder extends RecyclerView.ViewHolder{
        private ImageView ivSubImg;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            ivSubImg =  itemView.findViewById(R.id.ivSubImg);
        }
    }
    public abstract void Item_Click(int pos);
}
