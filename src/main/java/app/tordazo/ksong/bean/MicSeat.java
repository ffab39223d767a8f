package app.tordazo.ksong.bean;

import app.tordazo.model.BaseUserInfo;

/**
 * 连麦座位
 */
public class MicSeat {

    /**
     * No serialization annotations. The fields start as null, 0 and false until set.
     */
    public BaseUserInfo user; // 用户信息
    public int index; // 麦位下标
    public boolean muted; // 是否静音
}
