package com.iflytek.business.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data node of the ajax/user/reg.ajax reply, read with Gson: the client constants, the token,
 * the update offer, the push and store switches, the login image and the scheme id.
 */
public class RegData {

    /**
     * One entry of the "const" array; RegHelper uses the first one.
     */
    public static class Const {
        private String apiversion;
        private String channelCode;
        private String clientPassword;
        private String clientUrl;

        public String getApiversion() {
            return apiversion;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public String getClientPassword() {
            return clientPassword;
        }

        public String getClientUrl() {
            return clientUrl;
        }
    }

    /**
     * The "update" node; isForce other than "0" means a forced update.
     */
    public static class Update {
        private String isForce;
        private String url;
        private String versionNo;
        private String message;

        /**
         * Kept as a string: only "0" means the update may be skipped.
         */
        public String getIsForce() {
            return isForce;
        }

        public String getUrl() {
            return url;
        }

        public String getVersionNo() {
            return versionNo;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * "const" is a Java keyword, so the JSON name is mapped onto constList.
     */
    @SerializedName("const")
    private List<Const> constList;
    private String token;
    private Update update;
    /**
     * Ints as read; Gson leaves a switch at 0 when the reply omits it.
     */
    private int pushSwitch;
    private int storeSwitch;
    private String loginImage;
    private String schemeId;

    /**
     * Null when the reply has no "const" array, and possibly empty; RegHelper takes the first
     * entry.
     */
    public List<Const> getConstList() {
        return constList;
    }

    public String getToken() {
        return token;
    }

    public Update getUpdate() {
        return update;
    }

    public int getPushSwitch() {
        return pushSwitch;
    }

    public int getStoreSwitch() {
        return storeSwitch;
    }

    public String getLoginImage() {
        return loginImage;
    }

    public String getSchemeId() {
        return schemeId;
    }
}
