/*
 * Builds a two-row list from string resources, where each row is a Shoping_cat holding a label and
 * a shopping flag, and hands it to an anonymous Adapter_shopList. Its ItemClick override turns the
 * tapped row into an Intent for Activity_weblink that carries the label as the "name" extra. The
 * action bar's up arrow closes the screen.
 */
package com.brivero.gujarat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.brivero.gujarat.Adapters.Adapter_shopList;

import java.util.ArrayList;

/**
 * Lists the two link lists, web links and shopping. A tap opens Activity_weblink, which shows the
 * shopping list when the "shoping" extra is present.
 */
public class ShopingMain extends AppCompatActivity {
    RecyclerView rvShop;
    ArrayList<Shoping_cat> catlst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoping_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.text_links);
        rvShop = findViewById(R.id.rvShop);
        rvShop.setLayoutManager(new LinearLayoutManager(this));
        catlst = new ArrayList<>();
        catlst.add(new Shoping_cat(getResources().getString(R.string.text_webLink), false));
        // Only this second row sets the flag, so only a tap on it adds the "shoping" extra below.
        catlst.add(new Shoping_cat(getResources().getString(R.string.text_shoping), true));
        rvShop.setAdapter(new Adapter_shopList(this, catlst) {
            @Override
            public void ItemClick(Shoping_cat shoping_cat) {
                Intent i = new Intent(ShopingMain.this, Activity_weblink.class).putExtra("name", shoping_cat.getCat());
                if (shoping_cat.isShoping()) {
                    // The extra is the string "true", not a boolean, and the web-links row sends
                    // no "shoping" extra at all.
                    i.putExtra("shoping", "true");
                }
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finish() the call still falls through to super, and super's result is returned
            // for the home item too.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Value held by each row: the label, which is shown and also passed on as the name extra, and
     * whether tapping it should open the shopping list.
     */
    public static class Shoping_cat {
        private String cat;
        private boolean shoping;

        public Shoping_cat(String cat, boolean shoping) {
            this.cat = cat;
            this.shoping = shoping;
        }

        public String getCat() {
            return cat;
        }

        public boolean isShoping() {
            return shoping;
        }
    }
}
