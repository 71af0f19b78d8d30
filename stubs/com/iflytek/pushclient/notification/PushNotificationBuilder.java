// Stand-in for the vendor push SDK's PushNotificationBuilder: the notification style PushManager
// sends in an Intent extra, hence Serializable; it has no members.
package com.iflytek.pushclient.notification;

import java.io.Serializable;

public class PushNotificationBuilder implements Serializable {
    private static final long serialVersionUID = 1L;
}
