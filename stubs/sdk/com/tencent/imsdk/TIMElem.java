/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk;

/**
 * One part of a message; the subclasses set the type.
 */
public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }

    /**
     * A copy of this element for another copy of the message.
     */
    TIMElem copy() {
        TIMElem elem = new TIMElem();
        elem.type = type;
        return elem;
    }
}
