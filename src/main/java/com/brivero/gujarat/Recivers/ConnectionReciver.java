/*
 * Turns a connectivity broadcast into a yes/no callback. onReceive reads
 * ConnectivityManager.EXTRA_NO_CONNECTIVITY, which counts as false when absent, inverts it and
 * passes the result to the listener given to setconnectionReciver. Broadcasts that arrive before
 * any listener is set are dropped.
 */
package com.brivero.gujarat.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectionReciver extends BroadcastReceiver {
    Context ctx;
    ConnectivityReceiverListener receiverListener;
    @Override
    public void onReceive(Context context, Intent intent) {
        ctx=context;
         if(receiverListener!=null){
             receiverListener.onNetworkConnectionChanged(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
         }
    }
    public interface ConnectivityReceiverListener{
        void onNetworkConnectionChanged(boolean state);
    }
    public void setconnectionReciver(ConnectivityReceiverListener receiverListener){
        this.receiverListener=receiverListener;
    }
}
