/*
 * Four public string fields with no logic; even the forced flag is held as a string.
 */
package com.w.utils.bean;

/**
 * The version service's answer.
 */
public class VersionBean {

    public String version;
    /**
     * "1" when the update is forced.
     */
    public String forced;
    public String info;
    public String downloadurl;
}
