/*
 * Lists link rows from two parallel string lists, putting link.get(i) in tvLink and headder.get(i)
 * in tvHeader of an item_links row. A subclass implements Item_Click to act on the tapped
 * position.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivero.gujarat.R;

import java.util.ArrayList;

public abstract  class Adapter_links extends RecyclerView.Adapter<Adapter_links.Myholder> {
    Context ctx;
    ArrayList<String>headder;
    /**
     * Paired with headder by index; its size alone sets the row count, so headder must hold at
     * least as many entries or binding throws IndexOutOfBoundsException.
     */
    ArrayList<String>link;

    public Adapter_links(Context ctx, ArrayList<String> headder, ArrayList<String> link) {
        this.ctx = ctx;
        this.headder = headder;
        this.link = link;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.item_links,parent,false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {

        myholder.tvLink.setText(link.get(pos));
        myholder.tvHeader.setText(headder.get(pos));

        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is passed, so the handler reads headder or link itself to find
                // the tapped entry.
                Item_Click(pos);
            }
        });


    }

    @Override
    public int getItemCount() {
        return link.size();
    }
    class Myholder extends RecyclerView.ViewHolder{
        private TextView tvLink;
        private TextView tvHeader;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            tvLink =  itemView.findViewById(R.id.tvLink);
            tvHeader =  itemView.findViewById(R.id.tvHeader);
        }
    }
    public abstract void Item_Click(int pos);
}
