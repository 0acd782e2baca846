/*
 * Shows committee members from a list of Commitee_sub_model as raw_commitee_sub rows with photo,
 * city, name, designation and a captioned contact number. A tap on a row passes its position to
 * the abstract Item_Click that a subclass provides.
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

import com.brivero.gujarat.Modes.Commitee_sub_model;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class Adapter_Commitee_sub extends RecyclerView.Adapter<Adapter_Commitee_sub.Myholder> {
    Context ctx;
    ArrayList<Commitee_sub_model> list;

    public Adapter_Commitee_sub(Context ctx, ArrayList<Commitee_sub_model> list) {
        this.ctx = ctx;
        // Stores the caller's list itself, so the caller's later changes show once the adapter is
        // notified.
        this.list = list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent on its
        // own.
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_commitee_sub, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {
        Commitee_sub_model model = list.get(pos);
        // The profile drawable is shown while the photograph loads.
        Glide.with(ctx).load(model.getPhotograph()).placeholder(R.drawable.profile).into(myholder.ivLogo);
        myholder.tvCity.setText(model.getCity());
        myholder.tvName.setText(model.getName());
        myholder.tvDesignation.setText(model.getDesignation());
        // The contact caption (the string the layout shows), ":" and the contact number.
        myholder.tvContec.setText(ctx.getString(R.string.text_contact) + ":" + model.getContactNo());
        // Replaced on each bind so a recycled holder reports the position it was last bound at.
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
     * Holds the row's views found once at creation, so binding only sets their content.
     */
    class Myholder extends RecyclerView.ViewHolder {
        private TextView tvDesignation;
        private ImageView ivLogo;
        private TextView tvName;
        private TextView tvCity;
        private TextView tvContec;


        public Myholder(@NonNull View itemView) {
            super(itemView);
            tvDesignation = itemView.findViewById(R.id.tvDesignation);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvName = itemView.findViewById(R.id.tvName);
            tvCity = itemView.findViewById(R.id.tvCity);
            tvContec = itemView.findViewById(R.id.tvContec);

        }
    }
}
