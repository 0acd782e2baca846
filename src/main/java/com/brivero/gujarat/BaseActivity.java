/*
 * Base screen that sets its layout and calls the registerRecivers hook on creation; the static
 * lists are shared by every activity in the process.
 */
package com.brivero.gujarat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.Recivers.ConnectionReciver;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

    ConnectionReciver reciver;
    /**
     * Only save_users_list gets an initial list here; users_list starts null.
     */
    public static ArrayList<User_Model> users_list, save_users_list = new ArrayList<>();
    public static ArrayList<String> ads_list = new ArrayList<>();
    RequestParams requestParams = new RequestParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        registerRecivers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    public static ArrayList<String> getAdlist() {
        return ads_list;
    }

    public void registerRecivers() {

    }
}
