package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

public class MyChatPrice {
    /**
     * Hint shown in the chat input.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
