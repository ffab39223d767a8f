/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

/**
 * A picture, kept as the local file path it was sent from (every user of the process can read it).
 */
public class TIMImageElem extends TIMElem {
    private String path = "";

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    TIMElem copy() {
        TIMImageElem elem = new TIMImageElem();
        elem.path = path;
        return elem;
    }
}
