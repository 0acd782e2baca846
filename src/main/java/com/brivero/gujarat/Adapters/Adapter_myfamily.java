/*
 * Binds User_Model family members into the same raw_myfamily row used by Adapter_family, showing
 * name, mobile number, relation and picture, but without hiding any row. Unlike the abstract
 * adapters beside it, it handles taps itself: each tap starts ProfileActivity with the tapped
 * member attached to the Intent.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.ProfileActivity;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class Adapter_myfamily extends RecyclerView.Adapter<Adapter_myfamily.Myholder> {
    Context ctx;
    ArrayList<User_Model> user_list;

    public Adapter_myfamily(Context ctx, ArrayList<User_Model> user_list) {
        this.ctx = ctx;
        this.user_list = user_list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.raw_myfamily,parent,false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {
        final User_Model model = user_list.get(pos);
        // Text is the resource label, a colon, then the value, so a label L and value V read L:V;
        // a null name or number shows as the word null.
        myholder.tvName.setText(ctx.getResources().getString(R.string.text_name)+":"+model.getName());
        myholder.tvMobile.setText(ctx.getResources().getString(R.string.text_mobile)+":"+model.getMobileNo());
        myholder.tvRelation.setText(model.getRelation());
        Glide.with(ctx).load(model.getPicture()).placeholder(R.drawable.profile).into(myholder.ivProfile);
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Putting a User_Model in an extra needs that type to be Serializable or
                // Parcelable, so changing User_Model can break this call.
                Intent intent=new Intent(ctx,ProfileActivity.class);
                // The model travels under the key "model". The item is read at tap time with the
                // bind-time pos, so rebind after user_list changes.
                intent.putExtra("model",user_list.get(pos));
                ctx.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return user_list.size();
    }
    /**
     * Holds the four views of raw_myfamily that binding writes; the root view that Adapter_family
     * collapses is not looked up here.
     */
    class Myholder extends RecyclerView.ViewHolder{
        private TextView tvMobile;
        private TextView tvName;
        private RoundedImageView ivProfile;
        private TextView tvRelation;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvName = itemView.findViewById(R.id.tvName);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvRelation = itemView.findViewById(R.id.tvRelation);
        }
    }

}
