/*
 * Describes one gift by id, name, icon, price, type, resource name, quantity, price type and
 * intro, plus a client-side available flag. An id of 0 makes isEmpty true, and
 * GiftMessage.isInvalid checks that. equals and hashCode let gifts be compared by content in sets
 * and maps.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GiftItem {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("icon")
    public String icon;

    @Expose
    @SerializedName("price")
    public int price;

    @Expose
    @SerializedName("type")
    public int type; // 礼物类型

    @Expose
    @SerializedName("resource")
    public String resource; //资源名称

    @Expose
    @SerializedName("qty")
    public int qty;

    @Expose
    @SerializedName("priceType")
    public int priceType; // 价格类型

    @Expose
    @SerializedName("intro")
    public String intro; // 介绍

    @Expose
    @SerializedName("featureIcon")
    public String featureIcon;

    public boolean available;

    public boolean isEmpty() {
        return 0 == id;
    }

    @Override
    public boolean equals(Object o) {
        //自反性
        if (this == o) return true;
        //判断类型是否一致,和传入对象是否为空
        if (o == null || GiftItem.class != o.getClass()) return false;
        // Compares every field except intro and featureIcon, so two gifts that differ only in
        // those count as equal.
        GiftItem t = (GiftItem) o;
        //判断内容是否一致
        return (id == t.id)
                && (price == t.price)
                && (type == t.type)
                && (qty == t.qty)
                && (priceType == t.priceType)
                && (available == t.available)
                && Objects.equals(name, t.name)
                && Objects.equals(icon, t.icon)
                && Objects.equals(resource, t.resource);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(id, name, icon, price, type, resource, qty, priceType, available);
    }
}
