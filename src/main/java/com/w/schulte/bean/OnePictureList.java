/*
 * Wraps one page of picture ids, kept as strings, under data.
 */
package com.w.schulte.bean;

import java.util.List;

/**
 * A page of picture ids, newest first.
 */
public class OnePictureList {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
