/*
 * Lists family members from the static ActivityPersonDetails.allList in a vertical RecyclerView.
 * Tapping a member opens a new ActivityPersonDetails for that member and passes the same list
 * along again.
 */
package com.brivero.gujarat.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivero.gujarat.ActivityPersonDetails;
import com.brivero.gujarat.Adapters.Adapter_family;
import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.R;


public class Fragment_family extends Fragment {
    View vv;
    private RecyclerView rvFamily;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
          vv = inflater.inflate(R.layout.fragment_family, container, false);

        rvFamily = vv.findViewById(R.id.rvFamily);
        rvFamily.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the shared static list itself. Its family_ItemClick hook is overridden
        // here so that the fragment, not the adapter, decides what a tap does.
        rvFamily.setAdapter(new Adapter_family(getActivity(), ActivityPersonDetails.allList) {
            @Override
            public void family_ItemClick(User_Model model) {
                // Opens another ActivityPersonDetails for the tapped member and passes the same
                // list on as "Detail_list".
                Intent intent = new Intent(getActivity(), ActivityPersonDetails.class);
                intent.putExtra("user_model", model);
                // The extra "Detail_list" is the same static list the adapter shows, so the new
                // screen gets the whole family along with the chosen member.
                intent.putExtra("Detail_list", ActivityPersonDetails.allList);
                startActivity(intent);
            }
        });


        return vv;
    }

}
