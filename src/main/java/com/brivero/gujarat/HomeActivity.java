/*
 * Main screen, hosting Menu_Frame in its content area and a navigation drawer whose header holds
 * the profile picture and the menu list. onCreate creates AppLocal first, because init_ids and the
 * drawer lock both read the stored id. It then starts the ad download, builds the menu and shows
 * the autostart prompt only on a first launch. While logged in, each onResume runs
 * CheckandgetProfile, and a successful check marks the profile verified and calls getProfile for
 * the picture and Userid. Drawer taps go through setNavigationItemClick, which maps menu positions
 * to screens, sharing, links, password change and logout.
 */
package com.brivero.gujarat;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.Adapters.Adapter_Menu;
import com.brivero.gujarat.Fragments.Menu_Frame;
import com.brivero.gujarat.Modes.Menu_Model;
import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<Menu_Model> menu_list;
    private RecyclerView rvMenu;
    private FrameLayout frame_content;
    AppLocal local;
    RoundedImageView ivProfile;
    TextView tvLogin;
    LoadingDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // The profile check runs only when an id is stored, so a logged-out user triggers no
        // request here.
        if (!local.getId().equalsIgnoreCase("")) {
            CheckandgetProfile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tvLogin = toolbar.findViewById(R.id.tvLogin);
        setSupportActionBar(toolbar);
        // local must exist before init_ids and the drawer lock below, both of which read the
        // stored id.
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);

        registerRecivers();
        // Ads arrive asynchronously, so ads_list can still be empty when the first screen is
        // drawn.
        getAds();
        init_ids();
        // init_menu uses rvMenu, which init_ids assigns, so these two calls can't swap places.
        init_menu();
        // The flag is cleared right after MI_Autostart, so the check runs on the first launch
        // only, whatever the device.
        if(local.isfirst()){
            MI_Autostart();
            local.putIsfirst(false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon in the toolbar and keeps it in step with the drawer;
        // syncState applies the drawer's current state to it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer is unavailable until the user has logged in
        if (local.getId().equalsIgnoreCase("")) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * This is the second step after CheckandgetProfile. It fetches the user's own profile, shows
     * its Picture in the drawer header and saves Userid, which FullPost compares with a post's
     * owner.
     */
    private void getProfile() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "Get_MyProfile?UserID=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Glide is bound to this activity, so the load stops if the activity is
                    // destroyed.
                    Glide.with(HomeActivity.this).load(AppUtils.MainUrl + "Content/Profiles/" + object.getString("Picture")).placeholder(R.drawable.profile).into(ivProfile);
                    local.putUserid(object.getString("Userid"));
                } catch (Exception e) {
                    // Parse errors are swallowed; if one happens before putUserid, the stored
                    // Userid stays as it was.
                    e.toString();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    // Fills the ad images that the banner and the lists' ad rows show
    private void getAds() {
        new AsyncHttpClient().get(AppUtils.BaseUrl + "GetAds", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray array = new JSONArray(responseString);
                    // clear runs only after the body has parsed as an array, so a malformed
                    // response keeps the previous ads.
                    ads_list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        ads_list.add(array.getString(i));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Asks CheckProfilie whether this user's profile is filled in. Only a success value of "true",
     * in any case, marks it verified and calls getProfile; anything else changes nothing.
     */
    private void CheckandgetProfile() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "CheckProfilie?Userid=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject mainObject = new JSONObject(responseString);
                    if (mainObject.getString("success").equalsIgnoreCase("true")) {
                        local.putVerify(true);
                        getProfile();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    private void init_ids() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The menu list and the profile image both sit in the navigation header view at index 0.
        rvMenu = navigationView.getHeaderView(0).findViewById(R.id.rvMenu);
        ivProfile = navigationView.getHeaderView(0).findViewById(R.id.ivProfile);
        rvMenu.setLayoutManager(new LinearLayoutManager(this));
        frame_content = findViewById(R.id.frame_content);
        // The toolbar login link is hidden once an id is stored.
        if (!local.getId().equalsIgnoreCase("")) {
            tvLogin.setVisibility(View.GONE);
        }
        tvLogin.setOnClickListener(this);
        // Startup shows the same home fragment that menu position 0 restores.
        setFrame(new Menu_Frame());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only with the drawer closed does it leave the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void init_menu() {
        // The order here fixes the positions that setNavigationItemClick switches on. Adding or
        // moving an entry means updating its cases; for example, Logout at index 9 is case 9.
        menu_list = new ArrayList<Menu_Model>();
        menu_list.add(new Menu_Model("Home", R.drawable.ic_round_home_24px));
        menu_list.add(new Menu_Model("મારી વિગત", R.drawable.ic_person_black_24dp));
        menu_list.add(new Menu_Model("મારો પરિવાર", R.drawable.ic_people_black_24dp));
        menu_list.add(new Menu_Model("My Post", R.drawable.ic_post));
        menu_list.add(new Menu_Model("પાસવર્ડ બદલો", R.drawable.ic_vpn_key_black_24dp));
        menu_list.add(new Menu_Model("આમંત્રણ આપો", R.drawable.ic_star_half_black_24dp));
        menu_list.add(new Menu_Model("અન્ય વેબ લિંક", R.drawable.ic_link_24dp));
        menu_list.add(new Menu_Model("Youtube", R.drawable.ic_ondemand_video_black_24dp));
        menu_list.add(new Menu_Model("Facebook", R.drawable.ic_facebook_black));
        menu_list.add(new Menu_Model("Logout", R.drawable.ic_lock_black_24dp));

        // menuItem_Click gets the tapped row's position, runs its action, then closes the drawer.
        Adapter_Menu menuAdapter = new Adapter_Menu(getApplicationContext(), menu_list) {
            @Override
            public void menuItem_Click(int position) {
                setNavigationItemClick(position);
                close_drawer();
            }
        };

        rvMenu.setAdapter(menuAdapter);
    }

    /**
     * Opens the family list only when the profile check returns success "true". Otherwise it shows
     * a toast and opens MyProfileActivity so the details get filled in. An unparsable response
     * opens nothing.
     */
    private void checkProfileAndOpenFamily() {
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppUtils.BaseUrl + "CheckProfilie?Userid=" + local.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONObject mainObject = new JSONObject(responseString);
                    if (mainObject.getString("success").equalsIgnoreCase("true")) {
                        Intent intent = new Intent(getApplicationContext(), FamilyList.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(HomeActivity.this, "તમારી વિગત ભરો", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    private void setNavigationItemClick(int position) {
        // Positions follow the menu_list order from init_menu, and an index outside 0 to 9 does
        // nothing.
        switch (position) {
            case 0:
                setFrame(new Menu_Frame());
                break;
            case 1:
                startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                break;
            case 2:
                checkProfileAndOpenFamily();
                break;
            case 3:
                goPost("99","My Post");
                break;
            case 4:
                changePassword();
                break;
            case 5:
                // Shares the app's store link as plain text through the system chooser. The
                // clear-when-task-reset flag drops the chosen app from this task when the task is
                // reset.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                String shareMessage = "https://play.google.com/store/apps/details?id=com.brivero.gujarat&hl=en";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share App"));
                break;
            case 6:
                // The web-link label from resources is passed as the name extra.
                startActivity(new Intent(HomeActivity.this, Activity_weblink.class).putExtra("name", getResources().getString(R.string.text_webLink)));
                break;
            case 7:
                // Both external links use ACTION_VIEW, so whichever installed app handles the URL
                // opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")));
                break;

            case 8:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/000000000000000/")));
                break;
            case 9:
                // Logout is asynchronous, so cleardata below runs before either callback. Each
                // callback then restarts HomeActivity and calls finishAffinity, so the new
                // instance finds no stored id and starts logged out, with the drawer locked.
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(AppUtils.BaseUrl + "Logout?UserID=" + local.getId(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        startActivity(new Intent(HomeActivity.this.getApplicationContext(), HomeActivity.class));
                        finishAffinity();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        startActivity(new Intent(HomeActivity.this.getApplicationContext(), HomeActivity.class));
                        finishAffinity();
                    }
                });
                // Local data is cleared whether or not the server call succeeds, since both
                // callbacks restart the same way.
                local.cleardata();
                break;
        }
    }

    private void close_drawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * replace removes whatever fragment frame_content held, so choosing Home again gives a fresh
     * Menu_Frame.
     */
    private void setFrame(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar login link is handled here, and it opens LoginActivity.
        if (view.getId() == R.id.tvLogin) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    private void goPost(String cid, String title) {
        Intent i = new Intent(this, AllPost.class);
        // The TITLE key is the same one FullPost reads for its action-bar title.
        i.putExtra(AppUtils.TITLE, title);
        i.putExtra("cid", cid);
        startActivity(i);
    }

    // Asks for the current and the new password and posts them to ChangePassword
    void changePassword() {
        // Both fields are final so the Ok handler can read them when the dialog is confirmed.
        final EditText etOld = new EditText(this), etNew = new EditText(this);
        etOld.setHint(R.string.text_old_password);
        etNew.setHint(R.string.text_new_password);
        // The text class combined with the password variation masks the typed characters.
        etOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(etOld);
        ll.addView(etNew);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_change_password);
        builder.setView(ll);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The values are sent as form parameters exactly as typed, with no local checks,
                // and the server's reply decides what the user sees.
                RequestParams params = new RequestParams();
                params.put("UserID", local.getId());
                params.put("OldPassword", etOld.getText().toString());
                params.put("NewPassword", etNew.getText().toString());
                new AsyncHttpClient().post(AppUtils.BaseUrl + "ChangePassword", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // The server's message field is shown as a toast; a body without it
                            // shows nothing.
                            Toast.makeText(HomeActivity.this, new JSONObject(responseString).getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
            }
        });
        builder.create().show();
    }

    // On Xiaomi devices, asks the user to enable autostart so notifications keep arriving
    void MI_Autostart(){
        // The manufacturer string is compared exactly, case included.
        if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog can't be cancelled, so the user must press Ok, which opens the vendor's
            // autostart settings screen by its explicit component name.
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.msg_enable_notification_permission));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
