/*
 * Callback contract for code that reacts when a receiver hands over a broadcast intent.
 */
package unnamed;

import android.content.Intent;

import com.obvelia.CommonBroadcastReceiver;

public abstract interface BroadcastCallback
{
    public abstract void onReceiveBroadcast(CommonBroadcastReceiver receiver, Intent intent);
}
