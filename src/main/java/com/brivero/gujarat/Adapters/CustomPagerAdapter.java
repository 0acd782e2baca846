package com.brivero.gujarat.Adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Pager of image pages, one per string in lst (a drawable id or an image URL), each loaded with Glide.
 */
public class CustomPagerAdapter extends PagerAdapter {
    Activity act;
    List<String>lst;

    public CustomPagerAdapter(Activity act, List<String> lst) {
        this.act = act;
        this.lst = lst;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page View itself as the key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // inflating the page_raw layout
        View itemView = LayoutInflater.from(act).inflate(R.layout.page_raw,container,false);
        // referencing the image view from the page_raw layout
        final ImageView pageImage =  itemView.findViewById(R.id.ivPage);
        // A numeric string is a drawable id (the default banners); anything else is an image URL.
        String page = lst.get(position);
        Glide.with(act).load(TextUtils.isDigitsOnly(page) ? Integer.valueOf(page) : (Object) page).into(pageImage);

        // Adding the View
        container.addView(itemView);

        return itemView;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs page_raw's root to be a RelativeLayout, or removing a page throws
        // ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}
