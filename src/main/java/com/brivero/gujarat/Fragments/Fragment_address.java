/*
 * Shows the address tab of a person's details using the User_Model kept in the static field
 * ActivityPersonDetails.user_model. It fills in the native place, an office block built only from
 * the parts that are present, and a multi-line home address.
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

public class Fragment_address extends Fragment {

    private TextView tvVatan;
    private TextView tvOffice;
    private TextView tvAddress;
    private User_Model user_model;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.fragment_address, container, false);

        tvVatan = vv.findViewById(R.id.tvVatan);
        tvOffice = vv.findViewById(R.id.tvOffice);
        tvAddress = vv.findViewById(R.id.tvAddress);
        // This reads the shared static model, not fragment arguments, so ActivityPersonDetails
        // must set user_model before this view is created.
        user_model = ActivityPersonDetails.user_model;
        tvVatan.setText(user_model.getNative());
        String office_add = "";
        String office_dist = "";
        String office_taluka = "";
        // Each office part is added only when it is non-null and always ends with ",\n"; for
        // example, address "A", taluka null and district "D" give "A,\nD,\n".
        if (user_model.getOfficeAddress()!=null)
            office_add = user_model.getOfficeAddress()+",\n";
        if (user_model.getProfessionTaluka()!=null)
            office_taluka = user_model.getProfessionTaluka()+",\n";
        if (user_model.getProfessionDistrict()!=null)
            office_dist = user_model.getProfessionDistrict()+",\n";
        tvOffice.setText(office_add+office_taluka+office_dist);
        // None of the home parts are null-checked. trim() needs getTaluka() to be non-null, and
        // any other null part is shown as the text "null".
        tvAddress.setText(user_model.getAddress() + ",\n" +
                user_model.getDistrict() + ",\n" +
                user_model.getTaluka().trim() + ",\n" +
                user_model.getCity() + " " +
                user_model.getPincode());
        return vv;
    }
}
