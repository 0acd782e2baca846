/*
 * Builds menu rows of raw_menu, each showing a title and an image from a Menu_Model, and passes
 * the tapped position to the abstract menuItem_Click that a subclass supplies. Unlike the other
 * adapters here, it loads its images from local resources instead of through Glide.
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

import com.brivero.gujarat.Modes.Menu_Model;
import com.brivero.gujarat.R;

import java.util.ArrayList;

public abstract class Adapter_Menu extends RecyclerView.Adapter<Adapter_Menu.Myholder> {
    Context ctx;
    ArrayList<Menu_Model> list;

    public Adapter_Menu(Context ctx, ArrayList<Menu_Model> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_menu, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int pos) {
        myholder.tv_menu_title.setText(list.get(pos).getTitle());
        // getImage supplies a drawable resource id, which setImageResource loads directly from the
        // app's resources.
        myholder.iv_Menu.setImageResource(list.get(pos).getImage());
        // Set again on every bind so a recycled row reports its current position.
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuItem_Click(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Called with the tapped row's position in the list given to the constructor.
     */
    public abstract void menuItem_Click(int pos);

    class Myholder extends RecyclerView.ViewHolder {
        ImageView iv_Menu;
        TextView tv_menu_title;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            iv_Menu = itemView.findViewById(R.id.iv_Menu);
            tv_menu_title = itemView.findViewById(R.id.tv_menu_title);
        }
    }
}
