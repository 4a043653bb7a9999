/*
 * Holds the payload, success flag, message, code, url and path of one response. Only data and
 * success have getters here; msg, code, url and urlPath can be set but not read back through this
 * class. The no-argument constructor leaves success false and code 0, and the full constructor
 * never sets urlPath.
 */
package com.w.utils.bean;

/**
 * The result of one NetworkClient request.
 */
public class DataResponse<T> {

    private T data;
    private boolean success;
    private String msg;
    private int code;
    private String url;
    private String urlPath;

    public DataResponse() {
    }

    public DataResponse(T data, boolean success, String msg, int code, String url) {
        this.data = data;
        this.success = success;
        this.msg = msg;
        this.code = code;
        this.url = url;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The request's path.
     */
    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
