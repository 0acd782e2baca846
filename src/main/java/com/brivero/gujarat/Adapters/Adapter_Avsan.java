/*
 * Shows a list of Avsan_model records as rows of the raw_avsan layout. Each bind fills seven
 * labels with a caption string, a colon and a model value, and loads the photo through Glide with
 * the profile drawable as placeholder. A tap on a row sends its position to the abstract
 * Item_Click, so the adapter is used through a subclass that supplies it. The list is read on
 * every bind and count, so it must hold the current rows.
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

import com.brivero.gujarat.Modes.Avsan_model;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class Adapter_Avsan extends RecyclerView.Adapter<Adapter_Avsan.Myholder> {
    Context ctx;
    ArrayList<Avsan_model> list;

    /**
     * Keeps the caller's list reference itself rather than copying it, so rows the caller adds or
     * removes show up once the adapter is notified.
     */
    public Adapter_Avsan(Context ctx, ArrayList<Avsan_model> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_avsan, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {
        Avsan_model model = list.get(pos);
        // Each label shows its caption (the string the layout shows), ":" and the model value.
        myholder.tvName.setText(ctx.getString(R.string.text_name) + ":" + model.getName());
        myholder.tvAge.setText(ctx.getString(R.string.text_age) + ":" + model.getAge());
        myholder.tvgaam.setText(ctx.getString(R.string.text_vatan) + ":" + model.getNative());
        myholder.tvdob.setText(ctx.getString(R.string.text_death_date) + ":" + model.getDeathDate());
        myholder.tvMobile.setText(ctx.getString(R.string.text_mobile) + ":" + model.getMobileNo());
        myholder.tvdetail.setText(ctx.getString(R.string.text_detail) + ":" + model.getDescription());
        myholder.tvfamily.setText(ctx.getString(R.string.text_family) + ":" + model.getFamilyMember());
        Glide.with(ctx).load(model.getPhoto()).placeholder(R.drawable.profile).into(myholder.ivImg);

        // A new listener is set on each bind, replacing any a recycled holder carried, and it
        // reports the position this row was bound at.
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
     * Looks up every child view once when the holder is created, so each bind reuses the stored
     * references instead of searching the row again.
     */
    class Myholder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        private TextView tvdetail;
        private TextView tvMobile;
        private TextView tvAge;
        private TextView tvName;
        private TextView tvgaam;
        private TextView tvdob;
        private TextView tvfamily;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            tvdetail = itemView.findViewById(R.id.tvdetail);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvAge = itemView.findViewById(R.id.tvAge);
            tvName = itemView.findViewById(R.id.tvName);
            tvgaam = itemView.findViewById(R.id.tvgaam);
            tvdob = itemView.findViewById(R.id.tvdob);
            tvfamily = itemView.findViewById(R.id.tvfamily);
            ivImg = itemView.findViewById(R.id.ivImg);
        }
    }
}
