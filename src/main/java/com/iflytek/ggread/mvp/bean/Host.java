/*
 * Describes a voice entry through a display name, avatar string, engine type and voice name. Two
 * entries are equal when their voiceName strings match.
 */
package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;

public class Host implements Serializable {

    private String avatar;
    private String name;
    private String engineType;
    private String voiceName;

    /**
     * Argument order is name, avatar, engineType, voiceName, which differs from the field
     * declaration order, so a positional mix-up still compiles.
     */
    public Host(String name, String avatar, String engineType, String voicename) {
        this.name = name;
        this.avatar = avatar;
        this.engineType = engineType;
        voiceName = voicename;
    }

    /**
     * Only voiceName counts: Hosts with different names or avatars but one voiceName are equal,
     * and any other type falls to identity and is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Host) {
            return ((Host) o).voiceName.equals(voiceName);
        }

        return super.equals(o);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEngineType() {
        return engineType;
    }

    public String getName() {
        return name;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
