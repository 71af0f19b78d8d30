package com.iflytek.business.content.download;

/**
 * The JSON envelope of a server reply, read with Gson: a status (1000 means success), a message
 * and the untyped data node.
 */
public class Response {

    private int status;
    private String message;
    /**
     * Declared as Object, so with Gson an object node comes back as a map and numbers as doubles,
     * not as typed beans.
     */
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
