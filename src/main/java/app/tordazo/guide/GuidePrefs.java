/*
 * Reads and writes one boolean flag per guide through PrefsUtil, each under its own string key.
 * Each flag has an is/set pair. An is-method returns false until its set-method stores true, and
 * passing false clears the flag again.
 */
package app.tordazo.guide;

import tordazo.app.base.util.PrefsUtil;

/**
 * 供guide使用的conf工具类
 */
public class GuidePrefs {

    /**
     * Keys must stay distinct, since two methods sharing a key would read and write one flag for
     * two guides.
     */
    private static final String IM_ASSISTANT_GUIDE = "guide_im_assistant";
    private static final String CREATE_CIRCLE_GUIDE = "guide_create_circle";
    private static final String DAILY_SIGN_GUIDE = "guide_daily_sign";
    private static final String CREATE_KROOM_GUIDE = "guide_create_kroom";
    private static final String ME_TASK_GUIDE = "guide_me_task";

    /**
     * These four keys follow the same pattern as the five above.
     */
    private static final String MV_LIST_GUIDE = "guide_mv_list";
    private static final String MV_CUT_GUIDE = "guide_mv_cut";
    private static final String KSONG_JOY_GUIDE = "guide_ksong_joy";
    private static final String KSONG_MIC_GUIDE = "guide_ksong_mic";

    /**
     * When nothing is stored under the key, the false default makes the guide count as not shown
     * yet.
     */
    public static boolean isCreateCircleGuided() {
        return PrefsUtil.getBoolean(CREATE_CIRCLE_GUIDE, false);
    }

    /**
     * Stores isGuided under the circle key, replacing any earlier value.
     */
    public static void setCreateCircleGuided(boolean isGuided) {
        PrefsUtil.putBoolean(CREATE_CIRCLE_GUIDE, isGuided);
    }

    public static boolean isDailySignGuided() {
        return PrefsUtil.getBoolean(DAILY_SIGN_GUIDE, false);
    }

    public static void setDailySignGuided(boolean isGuided) {
        PrefsUtil.putBoolean(DAILY_SIGN_GUIDE, isGuided);
    }

    public static boolean isCreateKroomGuided() {
        return PrefsUtil.getBoolean(CREATE_KROOM_GUIDE, false);
    }

    public static void setCreateKroomGuided(boolean isGuided) {
        PrefsUtil.putBoolean(CREATE_KROOM_GUIDE, isGuided);
    }

    public static boolean isMeTaskGuided() {
        return PrefsUtil.getBoolean(ME_TASK_GUIDE, false);
    }

    public static void setMeTaskGuided(boolean isGuided) {
        PrefsUtil.putBoolean(ME_TASK_GUIDE, isGuided);
    }

    public static boolean isImAssistantGuided() {
        return PrefsUtil.getBoolean(IM_ASSISTANT_GUIDE, false);
    }

    public static void setImAssistantGuided(boolean isGuided) {
        PrefsUtil.putBoolean(IM_ASSISTANT_GUIDE, isGuided);
    }

    public static boolean isMvListGuided() {
        return PrefsUtil.getBoolean(MV_LIST_GUIDE, false);
    }

    public static void setMvListGuided(boolean isGuided) {
        PrefsUtil.putBoolean(MV_LIST_GUIDE, isGuided);
    }

    public static boolean isMvCutGuided() {
        return PrefsUtil.getBoolean(MV_CUT_GUIDE, false);
    }

    public static void setMvCutGuided(boolean isGuided) {
        PrefsUtil.putBoolean(MV_CUT_GUIDE, isGuided);
    }

    /**
     * The method names use KSong while the key uses ksong; only the key string is stored.
     */
    public static boolean isKSongJoyGuided() {
        return PrefsUtil.getBoolean(KSONG_JOY_GUIDE, false);
    }

    public static void setKSongJoyGuided(boolean isGuided) {
        PrefsUtil.putBoolean(KSONG_JOY_GUIDE, isGuided);
    }

    public static boolean isKSongMicGuided() {
        return PrefsUtil.getBoolean(KSONG_MIC_GUIDE, false);
    }

    public static void setKSongMicGuided(boolean isGuided) {
        PrefsUtil.putBoolean(KSONG_MIC_GUIDE, isGuided);
    }
}
