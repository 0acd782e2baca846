/*
 * Binds a list of User_Model family members into raw_myfamily rows showing name, mobile number,
 * relation and a Glide-loaded picture with a profile placeholder. The row for the person currently
 * held in ActivityPersonDetails.user_model is collapsed, so the list shows only that person's
 * relatives. Taps hand the bound model to family_ItemClick, which a subclass must implement.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivero.gujarat.ActivityPersonDetails;
import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public abstract class Adapter_family extends RecyclerView.Adapter<Adapter_family.Myholder> {
    Context ctx;
    ArrayList<User_Model> user_list;

    public Adapter_family(Context ctx, ArrayList<User_Model> user_list) {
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
    public void onBindViewHolder(@NonNull Myholder myholder, int position) {
        final User_Model model = user_list.get(position);
        // Each label comes from string resources and is joined to its value by a colon, so a label
        // L and value V read L:V, and a null value shows as the word null.
        myholder.tvName.setText(ctx.getResources().getString(R.string.text_name)+":"+model.getName());
        myholder.tvMobile.setText(ctx.getResources().getString(R.string.text_mobile)+":"+model.getMobileNo());
        myholder.tvRelation.setText(model.getRelation());
        // The profile drawable shows while the picture loads, and loading into the same ImageView
        // replaces whatever a recycled holder showed before.
        Glide.with(ctx).load(model.getPicture()).placeholder(R.drawable.profile).into(myholder.ivProfile);
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model captured at bind time is passed, so the click does not depend on the
                // list index still being valid.
                family_ItemClick(model);
            }
        });
        // Rows whose name equals the person in ActivityPersonDetails.user_model are collapsed to
        // 0x0 and set GONE; other rows get the layout's size and visibility back, as a recycled
        // holder may have been collapsed. This needs user_model set and every row name non-null,
        // or this line throws.
        if (user_list.get(position).getName().equals(ActivityPersonDetails.user_model.getName())){
            myholder.root.setLayoutParams(new FrameLayout.LayoutParams(0,0));
            myholder.root.setVisibility(View.GONE);
        } else {
            myholder.root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            myholder.root.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return user_list.size();
    }
    class Myholder extends RecyclerView.ViewHolder{
        private TextView tvMobile;
        private TextView tvName;
        private RoundedImageView ivProfile;
        private TextView tvRelation;
        /**
         * It is looked up by id and given FrameLayout.LayoutParams during binding, so the view
         * with id root in raw_myfamily has to be a FrameLayout.
         */
        private FrameLayout root;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvName = itemView.findViewById(R.id.tvName);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvRelation = itemView.findViewById(R.id.tvRelation);
            root = itemView.findViewById(R.id.root);
        }
    }
    /**
     * Called with the tapped row's User_Model; the subclass decides what a tap does.
     */
    public abstract void family_ItemClick(User_Model model);
}
