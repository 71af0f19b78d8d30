/*
 * Describes a reading background by id, name, two icon strings, a background string and a text
 * colour int. The no-argument constructor leaves the strings null and the ints 0 for setters to
 * fill, while the six-argument one sets everything at once.
 */
package com.iflytek.ggread.mvp.bean;

public class ReadBackground {

    /**
     * Five distinct ids from 1 to 5; the class never ties them to its id field, so callers must
     * pass one explicitly.
     */
    public static final int BLACK = 5;
    public static final int BLUE = 4;
    public static final int PINK = 2;
    public static final int WHITE = 3;
    public static final int YELLOW = 1;

    private int id;
    private String name;
    private int textColor;

    public ReadBackground() {

    }

    /**
     * Arguments run id, name, normalIcon, selectedIcon, background, textColor. The three icon and
     * background Strings sit next to each other, so swapping them compiles unnoticed.
     */
    public ReadBackground(int id, String name, String normalIcon,
                          String selectedIcon, String background, int textColor) {
        this.id = id;
        this.name = name;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.background = background;
        this.textColor = textColor;
    }

    private String normalIcon;
    private String selectedIcon;

    private String background;

    public String getBackground() {
        return background;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormalIcon(String normalIcon) {
        this.normalIcon = normalIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
