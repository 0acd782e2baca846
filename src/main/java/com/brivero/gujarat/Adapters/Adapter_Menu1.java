/*
 * Shows member contacts from a list of User_Model as raw_contects rows, mixing in ad slots. A
 * normal row shows city, full name and photo, and when the member is not private, it shows the
 * mobile number and wires SMS, call, save-contact and WhatsApp buttons to intents. Private members
 * get an empty number and dimmed, inactive buttons. Ad rows hide the card and show a random image
 * from BaseActivity's ad list. A tap on a normal row passes the model and its root layout to the
 * abstract onItemClick.
 */
package com.brivero.gujarat.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivero.gujarat.BaseActivity;
import com.brivero.gujarat.Modes.User_Model;
import com.brivero.gujarat.R;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Random;

public abstract class Adapter_Menu1 extends RecyclerView.Adapter<Adapter_Menu1.Myholder> {
    Context ctx;
    /**
     * Stored as given rather than copied, so it is the same list the caller holds.
     */
    ArrayList<User_Model> user_list;

    public Adapter_Menu1(Context ctx, ArrayList<User_Model> user_list) {
        this.ctx = ctx;
        this.user_list = user_list;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.raw_contects, viewGroup, false);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Myholder holder, final int i) {
        final User_Model model = user_list.get(i);
        // Both branches switch the card and ad view visibility, since a holder may be recycled
        // from the other kind of row.
        if (!model.isAds()) {

        holder.card_view.setVisibility(View.VISIBLE);
        holder.ivAdview.setVisibility(View.GONE);


            holder.tvCity.setText(model.getCity());
            // Name and surname are joined with one space for display.
            holder.tvName.setText(model.getName() + " " + model.getSurname());

            // The number is cleared for private members so a recycled holder never keeps a number
            // from another member.
            if (!model.isPrivat()) {
                holder.tvMobile.setText(model.getMobileNo());
            } else {
                holder.tvMobile.setText("");
            }

            Glide.with(ctx).load(model.getPicture()).placeholder(R.drawable.profile).into(holder.ivProfile);

            // Buttons are set to full opacity here to undo the 0.5 alpha a recycled holder may
            // carry from a private row.
            if (!model.isPrivat()) {
                holder.ivWhatsapp.setAlpha(1f);
                holder.tvSave.setAlpha(1f);
                holder.tvMobile.setAlpha(1f);
                holder.tvSms.setAlpha(1f);
                holder.tvCall.setAlpha(1f);
                holder.tvSms.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + model.getMobileNo());
                        Intent smsSIntent = new Intent(Intent.ACTION_VIEW, uri);
                        smsSIntent.putExtra("sms_body", "sms text");
                        smsSIntent.setDataAndType(uri, "vnd.android-dir/mms-sms");
                        ctx.startActivity(smsSIntent);
                    }
                });

                holder.tvCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", model.getMobileNo(), null));
                        ctx.startActivity(callIntent);
                    }
                });

                holder.tvSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the contacts app's insert screen prefilled with name, phone and
                        // email, so the user confirms before anything is saved.
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, model.getName() + " " + model.getSurname());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, model.getMobileNo());
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, model.getEmailId());
                        ctx.startActivity(intent);

                    }
                });


                holder.ivWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If WhatsApp is not installed, no activity matches the intent,
                        // startActivity throws, and the catch shows a short toast instead.
                        try {
                            Uri uri = Uri.parse("smsto:" + model.getMobileNo());
                            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                            i.putExtra("sms_body", "Hello");
                            // Restricting the package sends the smsto intent to WhatsApp only,
                            // rather than to any messaging app.
                            i.setPackage("com.whatsapp");
                            ctx.startActivity(i);
                        } catch (Exception s) {
                            Toast.makeText(ctx, "Whatsapp not install in your phone", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {

                // Private rows get dimmed buttons, and the handlers a recycled holder kept from
                // a non-private member are taken off.
                holder.ivWhatsapp.setAlpha(0.5f);
                holder.tvSave.setAlpha(0.5f);
                holder.tvMobile.setAlpha(0.5f);
                holder.tvSms.setAlpha(0.5f);
                holder.tvCall.setAlpha(0.5f);
                holder.ivWhatsapp.setOnClickListener(null);
                holder.tvSave.setOnClickListener(null);
                holder.tvSms.setOnClickListener(null);
                holder.tvCall.setOnClickListener(null);


            }

            // Only normal rows get this listener; the root layout is passed along with the model
            // to the subclass.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(model, holder.root);
                }
            });


        }else
        {
            // Ad rows do not set the item click listener, so an ad row that reuses a holder keeps
            // whatever listener it had before.
            holder.card_view.setVisibility(View.GONE);
            holder.ivAdview.setVisibility(View.VISIBLE);

            // A new random ad is drawn at every bind, so the image can change as the row is
            // scrolled back into view.
            String adUrl = BaseActivity.getAdlist().get(getR());
            Log.d("ADS__", BaseActivity.getAdlist().get(getR()));
            Glide.with(ctx).load(adUrl).into(holder.ivAdview);


        }

    }

    // Random index into the ad list
    private int getR() {
        // Needs a non-empty ad list: with no ads, max is -1 and nextInt(0) throws
        // IllegalArgumentException. With 4 ads it returns 0 to 3.
        int max = BaseActivity.getAdlist().size() - 1 ;
        int min = 0 ;
        Random r = new Random();
        int i1 = r.nextInt(max - min + 1) + min;
        Log.d("RANDOME__", String.valueOf(i1));

        return i1;
    }

    @Override
    public int getItemCount() {
        return user_list.size();
    }

    /**
     * Receives the bound User_Model itself rather than a position, along with the row's root
     * layout.
     */
    public abstract void onItemClick(User_Model user, RelativeLayout root);

    class Myholder extends RecyclerView.ViewHolder {
        private TextView tvCall;
        private TextView tvMobile;
        private TextView tvSave;
        private TextView tvName;
        private ImageView ivWhatsapp;
        private TextView tvCity;
        private TextView tvSms;
        private RoundedImageView ivProfile;
        private RelativeLayout root;
        private ImageView ivAdview;
        private CardView card_view;

        public Myholder(@NonNull View view) {
            super(view);
            tvCall = view.findViewById(R.id.tvCall);
            tvMobile = view.findViewById(R.id.tvMobile);
            tvSave = view.findViewById(R.id.tvSave);
            tvName = view.findViewById(R.id.tvName);
            ivWhatsapp = view.findViewById(R.id.ivWhatsapp);
            tvCity = view.findViewById(R.id.tvCity);
            tvSms = view.findViewById(R.id.tvSms);
            ivProfile = view.findViewById(R.id.ivProfile);
            root = view.findViewById(R.id.root);
            ivAdview = view.findViewById(R.id.ivAdview);
            card_view = view.findViewById(R.id.card_view);


        }
    }
}
