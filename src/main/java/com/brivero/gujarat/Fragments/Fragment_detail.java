/*
 * Shows the personal-detail tab by copying seven fields of the shared static
 * ActivityPersonDetails.user_model into seven TextViews. Each TextView gets one getter's value.
 */
package com.brivero.gujarat.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivero.gujarat.ActivityPersonDetails;
import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.R;

public class Fragment_detail extends Fragment {
    TextView tvPita, tvEmail, tvMosal, tvMerid, tvWork, tvJati, tvLaikat;
    User_Model user_model;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.fragment_detail, container, false);
        // This comes from a static field of ActivityPersonDetails, so that activity must set it
        // before this fragment's view is inflated.
        user_model = ActivityPersonDetails.user_model;

        tvPita = vv.findViewById(R.id.tvPita);
        tvEmail =  vv.findViewById(R.id.tvEmail);
        tvMosal =  vv.findViewById(R.id.tvMosal);
        tvMerid =  vv.findViewById(R.id.tvMerid);
        tvWork =  vv.findViewById(R.id.tvWork);
        tvJati =  vv.findViewById(R.id.tvJati);
        tvLaikat =  vv.findViewById(R.id.tvLaikat);

        tvPita.setText(user_model.getFatherName());
        tvEmail.setText(user_model.getEmailId());
        tvMosal.setText(user_model.getMosal());
        tvMerid.setText(user_model.getMaritalStatus());
        tvWork.setText(user_model.getProfession());
        // tvJati displays the gender value, not any other field.
        tvJati.setText(user_model.getGender());
        tvLaikat.setText(user_model.getEducation());
        return vv;
    }
}
