/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

/**
 * App-defined data with a description (shown as the summary) and an extension.
 */
public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private String desc = "";
    private byte[] ext;

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getExt() {
        return ext;
    }

    @Override
    TIMElem copy() {
        TIMCustomElem elem = new TIMCustomElem();
        elem.data = data;
        elem.desc = desc;
        elem.ext = ext;
        return elem;
    }
}
