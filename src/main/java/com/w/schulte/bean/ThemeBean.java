/*
 * An immutable description of one selectable theme: its position, its style and colour resources
 * and a display name, all fixed at construction.
 */
package com.w.schulte.bean;

public class ThemeBean {

    private final int index;
    private final int res;
    private final int resColor;
    private final String name;

    public ThemeBean(int index, int res, int resColor, String name) {
        this.index = index;
        this.res = res;
        this.resColor = resColor;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The style resource.
     */
    public int getRes() {
        return res;
    }

    /**
     * The colour resource.
     */
    public int getResColor() {
        return resColor;
    }

    public String getName() {
        return name;
    }
}
