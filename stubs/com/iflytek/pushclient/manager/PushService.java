// Stand-in for the vendor push SDK's PushService: started by PushManager.startWork; it reaches
// no push server, so it stops again at once.
package com.iflytek.pushclient.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
