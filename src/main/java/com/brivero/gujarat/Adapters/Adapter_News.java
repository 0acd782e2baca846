/*
 * Shows news items from a list of Model_News as raw_news rows with date, description, title and a
 * photo loaded by Glide. A tap passes the row position to the abstract Item_Click that a subclass
 * implements.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class Adapter_News extends RecyclerView.Adapter<Adapter_News.Myholder> {
    Context ctx;
    ArrayList<Model_News> list;

    public Adapter_News(Context ctx, ArrayList<Model_News> list) {
        this.ctx = ctx;
        // Keeps the caller's list reference, so updates appear after the caller notifies the
        // adapter.
        this.list = list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_news, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {
        Model_News model = list.get(pos);
        // The creation date is shown exactly as the model returns it, without any formatting here.
        myholder.tvDate.setText(model.getCreationDate());
        myholder.tvDesc.setText(model.getDescription());
        myholder.tvTitle.setText(model.getTitle());
        // A news icon serves as placeholder while the photo loads.
        Glide.with(ctx).load(model.getPhoto()).placeholder(R.drawable.ic_news_white_24dp).into(myholder.ivNews);
        // Rebinding replaces this listener, so it always reports the position from the latest
        // bind.
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item_Click(pos);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public abstract void Item_Click(int pos);

    /**
     * Caches the row's image and three text views found once when the holder is created.
     */
    class Myholder extends RecyclerView.ViewHolder {
        private ImageView ivNews;
        private TextView tvDate;
        private TextView tvDesc;
        private TextView tvTitle;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            ivNews = itemView.findViewById(R.id.ivNews);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }
}
