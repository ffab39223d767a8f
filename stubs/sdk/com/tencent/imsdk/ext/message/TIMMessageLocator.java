/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the served SDK needs native code that cannot
 * load on a desktop JVM, so this small replacement keeps users, conversations, messages, groups and
 * friends in the process instead. Only the members our code calls are here.
 */
package com.tencent.imsdk.ext.message;

/**
 * Names one sent message: every copy of it (the sender's and each recipient's) has the same time,
 * sequence and random number.
 */
public class TIMMessageLocator {
    private long timestamp;
    private long seq;
    private long rand;
    private boolean self;

    public long getTimestamp() {
        return timestamp;
    }

    public TIMMessageLocator setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public long getSeq() {
        return seq;
    }

    public TIMMessageLocator setSeq(long seq) {
        this.seq = seq;
        return this;
    }

    public long getRand() {
        return rand;
    }

    public TIMMessageLocator setRand(long rand) {
        this.rand = rand;
        return this;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMMessageLocator setSelf(boolean self) {
        this.self = self;
        return this;
    }
}
