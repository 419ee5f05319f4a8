package com.renvefen.renvefen.receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers registered for ConnectivityManager.CONNECTIVITY_ACTION; each subclass
 * handles the change in its own onReceive.
 */
public abstract class NetConnectionChangeReceiver extends BroadcastReceiver {
}
