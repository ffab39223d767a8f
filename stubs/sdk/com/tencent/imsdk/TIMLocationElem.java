/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

public class TIMLocationElem extends TIMElem {
    private String desc = "";

    public TIMLocationElem() {
        type = TIMElemType.Location;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    TIMElem copy() {
        TIMLocationElem elem = new TIMLocationElem();
        elem.desc = desc;
        return elem;
    }
}
