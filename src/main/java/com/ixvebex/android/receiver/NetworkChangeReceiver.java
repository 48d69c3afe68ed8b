/*
 * Shows a toast naming the current connection type whenever the system reports a connectivity
 * change, or asks the user to check the network when none is active.
 */
package com.ixvebex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态监听的广播
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts reaching this receiver are ignored.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means there is no connection at all, which takes the else
            // branch.
            if(networkInfo!=null&&networkInfo.isAvailable()){
                networkInfo.getTypeName();
                // Each type is tested separately, so networks that are not Wi-Fi, mobile or
                // Ethernet get no toast.
                if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI){
                    Toast.makeText(context, "您当前处于wifi连接状态", Toast.LENGTH_SHORT).show();
                }

                if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
                    Toast.makeText(context, "您当前处于数据连接状态", Toast.LENGTH_SHORT).show();
                }

                if(networkInfo.getType()==ConnectivityManager.TYPE_ETHERNET){
                    Toast.makeText(context, "您当前处于有线连接状态", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(context,"请检查您的网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
