package com.brivero.gujarat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (not a test; surefire leaves it out): runs the stand-in server, launches the
 * MAIN/LAUNCHER activity under Robolectric and prints what the first screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.mainUrl());
        Activity home = launch();
        waitFor(() -> true);
        System.out.println("Screen: " + home.getClass().getSimpleName() + " - " + home.getTitle());
        System.out.println("Shown texts: " + texts(home.findViewById(R.id.frame_content)));
        TextView login = home.findViewById(R.id.tvLogin);
        System.out.println("Login link: " + (login.getVisibility() == View.VISIBLE ? login.getText() : "(hidden)"));
        RecyclerView menu = home.findViewById(R.id.rvMenu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 5000);
        System.out.println("Drawer entries: " + texts(menu));
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
