/*
 * Reports how many chat rooms the user may still create, the price of one, whether the user owns
 * one and the rooms that already exist. Each field is read from the JSON key named in its
 * annotation.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 聊天室数量信息
 */
public class ChannelBalance {

    @Expose
    @SerializedName("balance")
    public int balance; // 可用的聊天室名额

    @Expose
    @SerializedName("price")
    public int price; // 单个聊天室的价格

    @Expose
    @SerializedName("has_own_channel")
    public boolean hasOwnChannel; // 是否有我的房间

    @Expose
    @SerializedName("channels")
    public List<ChannelInfo> channels; // 现有的聊天室列表

}
