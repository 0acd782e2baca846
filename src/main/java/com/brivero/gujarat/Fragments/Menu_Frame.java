/*
 * Builds the home menu. It registers this fragment as the click listener for each tile, runs a
 * self-advancing banner pager, and keeps a notification switch in step with AppLocal. Most tiles
 * open a screen directly or open AllPost with a category id. The Directory, Matrimony and Avsan
 * tiles need a non-empty stored user id, and then a server profile check through checkRedirect,
 * before their screen opens. The banner runnable and the loading dialog are shared state between
 * the lifecycle callbacks and the network callback.
 */
package com.brivero.gujarat.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.About_activity;
import com.brivero.gujarat.ActivityDirectory;
import com.brivero.gujarat.Adapters.CustomPagerAdapter;
import com.brivero.gujarat.AllPost;
import com.brivero.gujarat.Avsan.AllAvsan;
import com.brivero.gujarat.BaseActivity;
import com.brivero.gujarat.Commitee.Commitee_main;
import com.brivero.gujarat.Contect_us;
import com.brivero.gujarat.Gallary.ActivityMainGallary;
import com.brivero.gujarat.LoginActivity;
import com.brivero.gujarat.MyProfileActivity;
import com.brivero.gujarat.R;
import com.brivero.gujarat.ShopingMain;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.brivero.gujarat.Vadi.AllVadio;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Menu_Frame extends Fragment implements View.OnClickListener {
    ViewPager pager;
    /**
     * Holds either drawable resource ids turned into decimal strings or the ad list entries, so
     * CustomPagerAdapter always receives a list of strings.
     */
    List<String> page_imgs;
    private LinearLayout llDirectory;
    private LinearLayout llAvsan;
    private TextView tvMarquee;
    private LinearLayout llMatrimony;
    private LinearLayout llNews;
    private LinearLayout llMenu1;
    private LinearLayout llEdu;
    private LinearLayout llhos;
    private LinearLayout llNokri;
    private LinearLayout llVadio;
    private LinearLayout llContect;
    private LinearLayout llAbhinandan;
    private LinearLayout llGallary;
    private LinearLayout llCommitee;
    private LinearLayout llLink;
    private LinearLayout llBusness;
    /**
     * Shown while the profile check request is in flight and dismissed on every outcome of that
     * request.
     */
    LoadingDialog dialog;
    AppLocal local;
    Switch sw_notification;
    Handler handler_page;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.fragment_menu__frame, container, false);
        llMenu1 = vv.findViewById(R.id.llMenu1);
        llDirectory = vv.findViewById(R.id.llDirectory);
        llMatrimony = vv.findViewById(R.id.llMatrimony);
        llNews = vv.findViewById(R.id.llNews);
        llAvsan = vv.findViewById(R.id.llAvsan);
        llGallary = vv.findViewById(R.id.llGallary);
        llCommitee = vv.findViewById(R.id.llCommitee);
        llContect = vv.findViewById(R.id.llContect);
        llAbhinandan = vv.findViewById(R.id.llAbhinandan);
        llEdu = vv.findViewById(R.id.llEdu);
        llhos = vv.findViewById(R.id.llhos);
        llLink = vv.findViewById(R.id.llLink);

        pager = vv.findViewById(R.id.pager);
        tvMarquee = vv.findViewById(R.id.tvMarquee);
        sw_notification = vv.findViewById(R.id.sw_notification);

        // A TextView set to marquee only scrolls while it is selected, so this starts the
        // scrolling text.
        tvMarquee.setSelected(true);

        llNokri = vv.findViewById(R.id.llNokri);
        llBusness = vv.findViewById(R.id.llBusness);
        llVadio = vv.findViewById(R.id.llVadio);


        llMenu1.setOnClickListener(this);
        llDirectory.setOnClickListener(this);
        llMatrimony.setOnClickListener(this);
        llNews.setOnClickListener(this);
        local = new AppLocal(getActivity());
        llAvsan.setOnClickListener(this);
        llGallary.setOnClickListener(this);
        llCommitee.setOnClickListener(this);
        llContect.setOnClickListener(this);
        llAbhinandan.setOnClickListener(this);
        llEdu.setOnClickListener(this);
        llhos.setOnClickListener(this);
        llLink.setOnClickListener(this);
        llNokri.setOnClickListener(this);
        llVadio.setOnClickListener(this);
        llBusness.setOnClickListener(this);
        dialog = new LoadingDialog(getActivity());

        page_imgs = new ArrayList<>();
        // Default banner images used when no ads are available
        if (BaseActivity.getAdlist().size() <= 0) {
            page_imgs.add(String.valueOf(R.drawable.banner_1));
            page_imgs.add(String.valueOf(R.drawable.banner_2));
            page_imgs.add(String.valueOf(R.drawable.banner_3));
            page_imgs.add(String.valueOf(R.drawable.banner_4));
            page_imgs.add(String.valueOf(R.drawable.banner_5));
            page_imgs.add(String.valueOf(R.drawable.banner_6));
            page_imgs.add(String.valueOf(R.drawable.banner_7));

            page_imgs.add(String.valueOf(R.drawable.banner_8));

        } else {
            page_imgs.addAll(BaseActivity.getAdlist());
        }
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(getActivity(), page_imgs);
        pager.setAdapter(customPagerAdapter);

        handler_page = new Handler();

        // Moves the banner forward one page every 5000 ms and goes from the last page back to 0.
        // The runnable reposts itself, so it keeps running until onDestroyView removes it from handler_page.
        handler_page.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With eight pages, the pager moves 0→1→…→7 and then back to 0 on the next tick.
                if (pager.getCurrentItem() == page_imgs.size() - 1) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                handler_page.postDelayed(this, 5000);
            }
        }, 5000);

        // The initial state is set before the listener is attached at the next step, so these
        // setChecked calls do not write back into AppLocal.
        sw_notification.setChecked(local.isEnableNotification());
        if(local.isEnableNotification()){
            sw_notification.setChecked(true);
        }else sw_notification.setChecked(false);

        sw_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, with no confirmation or server call.
                local.setEnableNotification(isChecked);
            }
        });
        return vv;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message on this handler. This stops the
        // banner runnable from touching the pager after its view is gone.
        handler_page.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped tile. Post categories pass cid "1" to "6" with a
        // title, and the three gated tiles go through the stored-id check first.
        switch (v.getId()) {
            case R.id.llMenu1:
                startActivity(new Intent(getActivity(), About_activity.class));
                break;
            case R.id.llDirectory:
            // An empty stored id sends the user to LoginActivity, and the profile check is
            // skipped.
            if(!local.getId().equalsIgnoreCase(""))
                checkRedirect(v.getId());
            else startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.llAbhinandan:
                goPost("3", "અભિનંદન");
                break;
            case R.id.llGallary:
                getActivity().startActivity(new Intent(getActivity(), ActivityMainGallary.class));
                break;
            case R.id.llCommitee:
                getActivity().startActivity(new Intent(getActivity(), Commitee_main.class));
                break;
            case R.id.llNews:
                goPost("4", "સમાચાર");
                break;
            case R.id.llContect:
                startActivity(new Intent(getActivity(), Contect_us.class));
                break;
            case R.id.llAvsan:
                if(!local.getId().equalsIgnoreCase(""))
                checkRedirect(v.getId());
                else startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.llNokri:
                goPost("2", "જોબ/નોકરી");
                break;
            case R.id.llBusness:
                goPost("1", "બિઝનેસ");
                break;
            case R.id.llMatrimony:
                if(!local.getId().equalsIgnoreCase(""))
                checkRedirect(v.getId());
                else startActivity(new Intent(getActivity(), LoginActivity.class));
                break;

            case R.id.llVadio:
                startActivity(new Intent(getActivity(), AllVadio.class));
                break;
            case R.id.llEdu:
                // These two titles come from string resources, while the other post titles are
                // fixed literals.
                goPost("5", getResources().getString(R.string.text_edu));

                break;
            case R.id.llhos:
                goPost("6", getResources().getString(R.string.text_hospital));

                break;
            case R.id.tvLogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.llLink:
                startActivity(new Intent(getActivity(), ShopingMain.class));
                break;


        }

    }

    /**
     * cid is sent as "cid" and title as the title under AppUtils.TITLE.
     */
    private void goPost(String cid, String title) {
        // The category id is sent as a string extra, not a number.
        Intent intent = new Intent(getActivity(), AllPost.class);
        intent.putExtra(AppUtils.TITLE, title);
        intent.putExtra("cid", cid);
        startActivity(intent);
    }


    /**
     * Shows the dialog and GETs CheckProfilie with the stored user id as Userid. If "success" is
     * "true", it opens the screen that matches btnid. Otherwise it opens MyProfileActivity. A
     * btnid other than the three gated tiles only dismisses the dialog.
     */
    void checkRedirect(int btnid) {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "CheckProfilie?Userid=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response can arrive after the fragment has been detached. In that case
                // getActivity() is null and no intent can be built, so only the dialog is
                // dismissed.
                if (getActivity() == null) {
                    dialog.dismiss();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    // The comparison ignores case, so "True" also passes. A missing "success" key
                    // or a body that is not JSON throws, and the catch below handles it.
                    if (object.getString("success").equalsIgnoreCase("true")) {
                        switch (btnid) {
                            case R.id.llDirectory:
                                getActivity().startActivity(new Intent(getActivity(), ActivityDirectory.class));
                                break;
                            case R.id.llMatrimony:
                                // Matrimony opens the same directory screen. The only difference
                                // is the extra "from_metimony", which has an empty value.
                                getActivity().startActivity(new Intent(getActivity(), ActivityDirectory.class).putExtra("from_metimony", ""));
                                break;
                            case R.id.llAvsan:
                                getActivity().startActivity(new Intent(getActivity(), AllAvsan.class));
                                break;
                        }
                        // The dialog is dismissed after the target screen has been started.
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        // If the profile check fails, MyProfileActivity opens with type myProfile, an
                        // empty message and the stored user id.
                        gotoProfileActivity_frame(AppUtils.Const.myProfile, "", local.getId());
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    // The exception text itself is shown to the user as a short toast.
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request only the dialog closes, with no message and no navigation.
                dialog.dismiss();
            }
        });
    }

    /**
     * type, msg and id are sent under the extras "key", "name" and "id".
     */
    public void gotoProfileActivity_frame(String type, String msg, String id) {
        // This is public, while the other navigation helpers are private or package-level, so it
        // can be called from outside this fragment.
        Intent intent = new Intent(getActivity(), MyProfileActivity.class);
        intent.putExtra("key", type);
        intent.putExtra("name", msg);
        intent.putExtra("id", id);
        startActivity(intent);

    }
}
