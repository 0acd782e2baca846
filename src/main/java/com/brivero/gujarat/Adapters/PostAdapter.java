/*
 * Binds a list of posts and ad slots into RecyclerView rows that share the raw_post layout,
 * showing either a post card or a random ad image depending on the model's ad flag. Subclasses
 * supply what happens when a post is opened, liked or deleted through three abstract callbacks;
 * this class only updates the model and hands over the views. Two lists are shared: lst is what is
 * shown and indexed by position, and tmp is the pool that filter rebuilds lst from. Like taps are
 * gated on a stored login id and a verification flag from AppLocal before the model changes.
 */
package com.brivero.gujarat.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.BaseActivity;
import com.brivero.gujarat.LoginActivity;
import com.brivero.gujarat.Modes.PostModel;
import com.brivero.gujarat.MyProfileActivity;
import com.brivero.gujarat.R;
import com.brivero.gujarat.Utils.AppLocal;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

public abstract class PostAdapter extends RecyclerView.Adapter<PostAdapter.Myholder> {
    /**
     * Host activity, used as the context for inflating rows, Glide loads, toasts and starting the
     * login and profile screens.
     */
    Activity act;
    /**
     * Backs getItemCount and every bind; like taps and the ad branch write models back into it by
     * position.
     */
    ArrayList<PostModel> lst;
    public ArrayList<PostModel> tmp;
    /**
     * Source of the current user's ids and verification flag, read on each bind and on each like
     * tap.
     */
    AppLocal local;


    /**
     * lst stays the caller's own list, and filter rewrites it in place. tmp starts as a copy of it;
     * the caller adds later pages to tmp and deleted posts are taken out, so filter brings back
     * the posts loaded and not deleted.
     */
    public PostAdapter(Activity act, ArrayList<PostModel> lst) {
        this.act = act;
        this.lst = lst;
        tmp = new ArrayList<>();
        tmp.addAll(lst);
        local = new AppLocal(act);
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(act).inflate(R.layout.raw_post, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Myholder viewHolder, final int pos) {
        // The click handlers read the row's current position: a removal shifts rows without rebinding them.
        final PostModel mod = lst.get(pos);

        // The tap passes the post, its image view and the holder's position at tap time to the
        // subclass; only the log line uses the bound pos.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ERRORR", String.valueOf(pos));
                View_Item(mod,viewHolder.ivpost,viewHolder.getAdapterPosition());

            }
        });

        // An isAd of 0 marks a real post, so the card is shown and the ad image hidden; any other
        // value takes the ad branch below.
        if (mod.getIsAd() == 0)
        {
            viewHolder.card_view.setVisibility(View.VISIBLE);
            viewHolder.ivAdview.setVisibility(View.GONE);



        viewHolder.tvTitle.setText(mod.getTitle());
        viewHolder.tvDescription.setText(mod.getDescription());
        viewHolder.tvDate.setText(mod.getCreationDate());
        // A post with an empty user name hides the name line instead of showing a blank one.
        if (!mod.getUserName().equalsIgnoreCase(""))
        {
            viewHolder.tvName.setText(mod.getUserName());
            viewHolder.tvName.setVisibility(View.VISIBLE);
        }
        else
            viewHolder.tvName.setVisibility(View.GONE);

        // Posts without an image still load the gallery drawable through Glide, which replaces
        // whatever a recycled row showed before.
        if (mod.isImage()) {

            Glide.with(act)
                    .load(mod.getPhoto())
                    .placeholder(R.drawable.ic_menu_gallery)
                    .into(viewHolder.ivpost);
        }
        else
            Glide.with(act).load(R.drawable.ic_menu_gallery).into(viewHolder.ivpost);

        viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing from tmp first keeps the post out of later filter results; lst itself
                // is not changed here.
                tmp.remove(mod);
                Delete_Item(mod.getID(),viewHolder.getAdapterPosition());
            }
        });
        // The delete control appears only when the post's user id equals the user id stored in
        // AppLocal.
        if (mod.getUserID().equals(local.getUserid()))
        viewHolder.llDelete.setVisibility(View.VISIBLE);
        else
            viewHolder.llDelete.setVisibility(View.GONE);

        viewHolder.tvCount.setText(mod.getCount());
        // Only the string "true", in any case, counts as liked; the tag records the same state as
        // "1" or "0".
        viewHolder.ivLike.setImageResource(mod.getLike().equalsIgnoreCase("true") ? R.drawable.ic_like : R.drawable.ic_dis_like);
        viewHolder.ivLike.setTag(mod.getLike().equalsIgnoreCase("true") ? "1" : "0");
        viewHolder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored id sends the user to login, and a false verify flag shows a
                // toast and opens the profile screen; only a signed-in, verified user reaches the
                // toggle.
                if(local.getId().equalsIgnoreCase(""))
                    act.startActivity(new Intent(act, LoginActivity.class));
                else if (!local.getVerify())
                {
                    Toast.makeText(act, "તમારી વિગત ભરો", Toast.LENGTH_SHORT).show();
                    act.startActivity(new Intent(act, MyProfileActivity.class));
                }
                else
                {
                    // Pulses the icon to 110% over 200 ms, then back to normal size over another
                    // 200 ms.
                    viewHolder.ivLike.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.ivLike.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
                        }
                    });
                    // Flips the like string and steps the count, e.g. liked with "5" becomes
                    // "false" and "4". The count must be an integer string or parseInt throws
                    // NumberFormatException. Icon and count are not redrawn here; they go to
                    // View_Like with the updated model.
                    if(mod.getLike().equalsIgnoreCase("true"))
                    {
                        mod.setLike("false");
                        mod.setCount("" + (Integer.parseInt(mod.getCount()) - 1)) ;
                        lst.set(viewHolder.getAdapterPosition(), mod);
                        View_Like(mod,false,viewHolder.ivLike,viewHolder.tvCount);

                    }
                    else
                    {
                        mod.setLike("true");
                        // lst.set stores the same model object, so setting the count after it
                        // still shows up in lst.
                        lst.set(viewHolder.getAdapterPosition(),mod);
                        mod.setCount( "" + (Integer.parseInt(mod.getCount()) + 1));
                        View_Like(mod,true,viewHolder.ivLike,viewHolder.tvCount);
                    }
                }

            }

        });
        }else{
            // Ad rows hide the post card and show only the ad image; the row tap set above still
            // applies.
            viewHolder.card_view.setVisibility(View.GONE);
            viewHolder.ivAdview.setVisibility(View.VISIBLE);
            String adUrl=BaseActivity.getAdlist().get(getR());
            // This call draws its own random index, so the URL logged need not be the one loaded.
            Log.d("ADS__", BaseActivity.getAdlist().get(getR()));
            Glide.with(act).load(adUrl).into(viewHolder.ivAdview);
            // Turns any non-zero ad flag into 1 and writes the model back at the bound position.
            mod.setIsAd(1);
            lst.set(pos, mod);
        }


    }
    // Picks a random index into the ad list
    private int getR()
    {
        // nextInt(size) yields 0 to size-1; with 3 ads, max is 2 and the index is 0, 1 or 2. An
        // empty ad list makes nextInt(0) throw IllegalArgumentException.
        int min = 0;
        int max = BaseActivity.getAdlist().size() - 1;
        Random r = new Random();
        int index= r.nextInt((max - min) + 1) + min;
        Log.d("RANDOME__", String.valueOf(index));
        return index;

    }


    @Override
    public int getItemCount() {
        return lst.size();
    }
    /**
     * Called after a like tap with the new state in val; the model already holds the new like
     * string and count.
     */
    public abstract void View_Like(PostModel mode, boolean val, ImageView ivLikel, TextView tvCount);

    /**
     * Row tap callback, given the holder's position at the moment of the tap.
     */
    public abstract void View_Item(PostModel mode,ImageView iv,int pos);

    /**
     * Delete tap callback with the post id; by now the post is gone from tmp but still in lst.
     */
    public abstract void Delete_Item(final String id, final int index);
    /**
     * Rebuilds lst from tmp. "ALL" for both values restores everything.
     * With taluka "ALL", a post is kept when its trimmed district contains the given district.
     * Otherwise both district and taluka must match by substring. Substring matching is
     * case-sensitive; only the "ALL" checks ignore case.
     */
    public void filter( String district, String taluka) {
        // Clearing lst first means every branch rebuilds it from tmp alone.
        lst.clear();
        if (district.equalsIgnoreCase("ALL") && taluka.equalsIgnoreCase("ALL")) {
            lst.clear();
            lst.addAll(tmp);
        }
        else {
            for (PostModel m : tmp) {
                if(taluka.equalsIgnoreCase("ALL")){
                    // E.g. district "Surat" keeps a post whose district is " Surat City ", since
                    // the post's value is trimmed before contains.
                    if(!district.equalsIgnoreCase("ALL")&& m.getDistrict() != null && m.getDistrict().trim() .contains(district.trim())) {
                        lst.add(m);
                    }
                }
                else {
                    // Only the post's district is trimmed; its taluka is matched untrimmed against
                    // the trimmed query. District "ALL" with a specific taluka fails this check
                    // for every post, so lst ends empty.
                    if (!district.trim().equalsIgnoreCase("ALL") && !taluka.trim().equalsIgnoreCase("ALL")
                            && m.getTaluka() != null && m.getDistrict() != null && m.getDistrict().trim().contains(district.trim()) && m.getTaluka().contains(taluka.trim())) {
                        lst.add(m);
                    }
                }
            }
        }
        // A full refresh, because lst may have shrunk or grown to any size.
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views, looked up once per inflated layout so that binds don't search the view
     * tree.
     */
    public class Myholder extends  RecyclerView.ViewHolder {

        private RelativeLayout relativeImg;
        private TextView tvTitle;
        private TextView tvName;
        private TextView tvDate,tvDescription;
        private ImageView ivpost,ivLike;
        private LinearLayout llDelete;
        private TextView tvCount;
        private ImageView ivAdview;
        private CardView card_view;



        public Myholder(@NonNull View itemView) {
            super(itemView);
            relativeImg=itemView.findViewById(R.id.relativeImg);
            tvTitle=itemView.findViewById(R.id.tvTitle);
            tvName=itemView.findViewById(R.id.tvName);
            tvDate=itemView.findViewById(R.id.tvDate);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            ivpost=itemView.findViewById(R.id.ivpost);
            llDelete=itemView.findViewById(R.id.llDelete);
            tvCount=itemView.findViewById(R.id.tvCount);
            ivLike=itemView.findViewById(R.id.ivLike);
            ivAdview=itemView.findViewById(R.id.ivAdview);
            card_view=itemView.findViewById(R.id.Card_View);
        }
    }
}
