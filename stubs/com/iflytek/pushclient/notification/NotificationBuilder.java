// Stand-in for the vendor push SDK's NotificationBuilder: the type PushManager's empty
// setNotificationBuilder(Context, NotificationBuilder) takes; it has no members.
package com.iflytek.pushclient.notification;

public class NotificationBuilder {
}
