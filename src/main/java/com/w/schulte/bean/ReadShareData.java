/*
 * A plain holder of four strings, each with a getter and setter. Nothing is checked, so any field
 * stays null until it is set.
 */
package com.w.schulte.bean;

/**
 * What the read screen shares for the current tab; img is empty for a text share.
 */
public class ReadShareData {

    private String actTitle;
    private String title;
    private String msg;
    private String img;

    public String getActTitle() {
        return actTitle;
    }

    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
