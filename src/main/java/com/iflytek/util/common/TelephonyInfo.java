/*
 * Reads subscriber and device identifiers from the Android telephony system service plus Build
 * constants, reports whether the SIM is ready, and sends text messages. Each method fetches the
 * TelephonyManager from the caller's Context itself, so no state is kept between calls.
 * GetPhoneInfo fills a PhoneInfo snapshot whose public string fields can be null when the platform
 * has no value. Identifier getters such as getDeviceId and getSubscriberId need the phone-state
 * permission, and sending needs the send-SMS permission.
 */
package com.iflytek.util.common;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * 获得手机和SIM卡信息，发该短信
 */
public class TelephonyInfo {
    /**
     * 获得手机和SIM卡信息类
     */
    public static class PhoneInfo {
        /**
         * 手机号码默认字符串
         */
        public String phoneNumber = null;
        /**
         * 国际移动设备识别码IMEI
         */
        public String imei = null;
        /**
         * 电信运营商名字
         */
        public String networkOperatorName = null;
        /**
         * SIM卡串号
         */
        public String simSerialNumber = null;
        /**
         * 国际移动用户识别码
         */
        public String imsi = null;
        /**
         * 获取网络ISO标准国家代码
         */
        public String networkCountryIso = null;
        /**
         * 网络编号
         */
        public String networkOperator = null;
        /**
         * 获取手机型号
         */
        public String buildModel = null;
        /**
         * 获取操作系统版本号
         */
        public String buildVersionSDK = null;
        /**
         * 获取操作系统版本字符串
         */
        public String buildVersionRelease = null;
        /**
         * 获取设备名字
         */
        public String buildDevice = null;
        /**
         * 获取厂家名字
         */
        public String buildManufacturer = null;
    }

    /**
     * 获得手机和SIM卡信息
     * 
     * @param context
     * @return PhoneInfo
     */
    public static PhoneInfo GetPhoneInfo(Context context) {
        TelephonyManager telephonyManager = null;

        // getSystemService can return null; in that case GetPhoneInfo returns null instead of a
        // PhoneInfo.
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            PhoneInfo phoneInfo = new PhoneInfo();
            if (phoneInfo != null) {
                // The line number is whatever the SIM stores and may be null or empty even when a
                // SIM is present, so a missing number does not mean there is no SIM.
                phoneInfo.phoneNumber = telephonyManager.getLine1Number();
                phoneInfo.imei = telephonyManager.getDeviceId();
                phoneInfo.networkOperatorName = telephonyManager
                        .getNetworkOperatorName();
                phoneInfo.simSerialNumber = telephonyManager
                        .getSimSerialNumber();
                phoneInfo.imsi = telephonyManager.getSubscriberId();
                phoneInfo.networkCountryIso = telephonyManager
                        .getNetworkCountryIso();
                phoneInfo.networkOperator = telephonyManager
                        .getNetworkOperator();
                // The Build fields describe the device and operating system, not the SIM;
                // VERSION.SDK holds the API level as a string, such as "19".
                phoneInfo.buildManufacturer = Build.MANUFACTURER;
                phoneInfo.buildModel = Build.MODEL;
                phoneInfo.buildVersionSDK = Build.VERSION.SDK;
                phoneInfo.buildVersionRelease = Build.VERSION.RELEASE;
                phoneInfo.buildDevice = Build.DEVICE;
                return phoneInfo;
            }
        }
        return null;
    }

    /**
     * 判断是否有有SIM卡
     * 
     * @param context
     * @return boolean
     */
    public static boolean HasSimCard(Context context) {
        TelephonyManager telephonyManager = null;

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Only SIM_STATE_READY counts as having a SIM; the listed states and any state not
            // listed fall through to false, as does a null manager.
            switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return false;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return false;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return false;
            case TelephonyManager.SIM_STATE_READY:
                return true;
            }
        }
        return false;
    }

    /**
     * 发短信
     * 
     * @param destinationAddress
     *            目地地址
     * @param text
     *            短信内容
     * @return void
     */
    public static void SendSms(String destinationAddress, String text) {
        SmsManager smsManager = null;

        smsManager = SmsManager.getDefault();
        // 70 characters is the capacity of one UCS-2 message; longer text goes through
        // divideMessage, which splits by the real encoding, so a 100-character plain ASCII text
        // still comes back as one part since 7-bit encoding fits 160. Each part is sent as its own
        // message, and no sent or delivery intents are passed, so the outcome is not reported.
        if (text.length() > 70) {
            ArrayList<String> msgs = smsManager.divideMessage(text);
            for (String msg : msgs) {
                smsManager.sendTextMessage(destinationAddress, null, msg, null,
                        null);
            }
        } else {
            smsManager.sendTextMessage(destinationAddress, null, text, null,
                    null);
        }
    }

    /**
     * 获取手机IMEI号
     * 
     * @param context
     * 
     * @return String
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = null;

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever the manager reports, which may be null when no device id is available.
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取手机IMSI号
     * 
     * @param context
     * 
     * @return String
     */
    public static String getIMSI(Context context) {
        TelephonyManager telephonyManager = null;

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // getSubscriberId returns null when the subscriber id is unavailable, such as when no SIM
        // is readable.
        return telephonyManager.getSubscriberId();
    }
}
