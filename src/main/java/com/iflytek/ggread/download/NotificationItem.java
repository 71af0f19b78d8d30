package com.iflytek.ggread.download;

/**
 * Adds up the progress of the downloads shown in one notification.
 */
class NotificationItem {
    // This first db _id for the download for the app
    int mId;
    // These are used to display the notification
    String mDescription;
    String mTitle;
    // This is total current bytes
    int mTotalCurrent = 0;
    // This is total bytes, -1 when any size is unknown
    int mTotalTotal = 0;

    NotificationItem() {
        mTitle = "";
    }

    void addItem(String title, int currentBytes, int totalBytes) {
        mTotalCurrent += currentBytes;
        // Only calculate total bytes when we know all sizes
        if (totalBytes <= 0 || mTotalTotal == -1) {
            mTotalTotal = -1;
        } else {
            mTotalTotal += totalBytes;
        }
        // The most recently added title is the one shown.
        mTitle = title;
    }
}
