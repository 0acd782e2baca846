package com.brivero.gujarat.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionReciver extends BroadcastReceiver {
    Context ctx;
    ConnectivityReceiverListener receiverListener;
    @Override
    public void onReceive(Context context, Intent intent) {
        ctx=context;
         if(receiverListener!=null){
             receiverListener.onNetworkConnectionChanged(true);
         }
    }
    public interface ConnectivityReceiverListener{
        void onNetworkConnectionChanged(boolean state);
    }
    public void setconnectionReciver(ConnectivityReceiverListener receiverListener){
        this.receiverListener=receiverListener;
    }
}
