/*
 * Shows ShopingMain.Shoping_cat entries as single-text raw_shop_list rows, each displaying
 * getCat(). A tap passes the tapped category object, not its index, to ItemClick, which a subclass
 * implements.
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
import com.brivero.gujarat.ShopingMain;

import java.util.ArrayList;

public abstract class Adapter_shopList extends RecyclerView.Adapter<Adapter_shopList.Myholder> {
    Context ctx;
    ArrayList<ShopingMain.Shoping_cat> lst;

    public Adapter_shopList(Context ctx, ArrayList<ShopingMain.Shoping_cat> lst) {
        this.ctx = ctx;
        this.lst = lst;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(ctx).inflate(R.layout.raw_shop_list,parent,false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int position) {

        myholder.tvCat.setText(lst.get(position).getCat());
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The entry is read at tap time using the position captured at bind time; if lst
              // shrinks before a rebind this can throw IndexOutOfBoundsException.
              ItemClick(lst.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lst.size();
    }
    class Myholder extends RecyclerView.ViewHolder{
        TextView tvCat;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            tvCat =  itemView.findViewById(R.id.tvCat);
        }
    }
    /**
     * Receives the Shoping_cat of the tapped row; the subclass decides what a tap does.
     */
    public abstract void ItemClick(ShopingMain.Shoping_cat shoping_cat);

}
