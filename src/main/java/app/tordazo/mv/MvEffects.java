/*
 * Holds a fixed catalog of video filters and audio reverbs, built once by a static initializer
 * when the class loads. Each item keeps only a resource base name. Drawable ids and labels are
 * looked up by that name through ResourceUtil on every call, not cached. List order matches the
 * order of the add calls, with the "original" entry first in both lists.
 */
package app.tordazo.mv;

import tordazo.app.base.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MvEffects {

    /**
     * Both lists are public and mutable; nothing here changes them after the static initializer
     * has filled them.
     */
    public static final List<FilterItem> filters = new ArrayList<>();
    public static final List<ReverbItem> reverbs = new ArrayList<>();

    static {
        // Runs once on class load, so both lists are full before any code can read them.
        addFilters();
        addReverbs();
    }

    private static void addFilters() {
        filters.add(new FilterItem("mv_filter_original"));
        filters.add(new FilterItem("mv_filter_bailan"));
        filters.add(new FilterItem("mv_filter_baixi"));
        filters.add(new FilterItem("mv_filter_biaozhun"));
        filters.add(new FilterItem("mv_filter_chaotuo"));
        filters.add(new FilterItem("mv_filter_chunzhen"));
        filters.add(new FilterItem("mv_filter_fennen"));
        filters.add(new FilterItem("mv_filter_fwhite"));
        filters.add(new FilterItem("mv_filter_huaijiu"));
        filters.add(new FilterItem("mv_filter_landiao"));
        filters.add(new FilterItem("mv_filter_langman"));
        filters.add(new FilterItem("mv_filter_qingliang"));
        filters.add(new FilterItem("mv_filter_qingxin"));
        filters.add(new FilterItem("mv_filter_rixi"));
        filters.add(new FilterItem("mv_filter_weimei"));
        filters.add(new FilterItem("mv_filter_xiangfen"));
        filters.add(new FilterItem("mv_filter_yinghong"));
        filters.add(new FilterItem("mv_filter_yuanqi"));
        filters.add(new FilterItem("mv_filter_yunshang"));
        filters.add(new FilterItem("mv_filter_ziran"));
    }

    private static void addReverbs() {
        reverbs.add(new ReverbItem("mv_reverb_original"));
        reverbs.add(new ReverbItem("mv_reverb_ktv"));
        reverbs.add(new ReverbItem("mv_reverb_room"));
        reverbs.add(new ReverbItem("mv_reverb_hall"));
        reverbs.add(new ReverbItem("mv_reverb_low"));
        reverbs.add(new ReverbItem("mv_reverb_sonorous"));
        reverbs.add(new ReverbItem("mv_reverb_metal"));
        reverbs.add(new ReverbItem("mv_reverb_magnetic"));
    }

    /**
     * A filter's name must match both a drawable and a string resource, plus a drawable with the
     * "_core" suffix.
     */
    public static class FilterItem {

        private final String name;

        public FilterItem(String name) {
            this.name = name;
        }

        public int getResId() {
            // The id is resolved again on each call rather than stored.
            return ResourceUtil.getDrawableId(name);
        }

        public String getLabel() {
            // The label is looked up under the same name as the drawable.
            return ResourceUtil.getStringByName(name);
        }

        public int getCoreResId() {
            // For example, "mv_filter_bailan" gives the drawable name "mv_filter_bailan_core".
            return ResourceUtil.getDrawableId(name + "_core");
        }
    }

    /**
     * Like FilterItem but without a core drawable; the name must match both a drawable and a
     * string resource.
     */
    public static class ReverbItem {

        private final String name;

        public ReverbItem(String name) {
            this.name = name;
        }

        public int getResId() {
            return ResourceUtil.getDrawableId(name);
        }

        public String getLabel() {
            return ResourceUtil.getStringByName(name);
        }
    }
}
