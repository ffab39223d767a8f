/*
 * Holds the gift list, the gift packages and a map from batch quantity to its display label. Gson
 * reads the keys of the "number" object as Integer, so each key must be numeric text.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class GiftCatalog {

    @Expose
    @SerializedName("giftList")
    public List<GiftItem> giftList;

    @Expose
    @SerializedName("giftPackage")
    public List<GiftItem> giftPackage; // 礼包

    @Expose
    @SerializedName("number")
    public Map<Integer, String> numberLabels; // 批量礼物数
}
