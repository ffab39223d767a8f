/*
 * Plain data holder for one timed lyric line that Gson reads from and writes to JSON under the key
 * named in each field's annotation. Apart from the derived end time, every member is a field with
 * its getter and setter.
 */
package common.app.base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One lyric line: its start time and duration in milliseconds, its text, and what the record and
 * room screens attach to it (the sung words, a tag and a prefix shown before the text).
 */
public class BaseBean {
    @Expose
    @SerializedName("startTime")
    private int startTime;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("duration")
    private int duration;
    @Expose
    @SerializedName("words")
    private String words;
    @Expose
    @SerializedName("tag")
    private String tag;
    @Expose
    @SerializedName("prefix")
    private transient String prefix;

    public BaseBean() {
    }

    /**
     * Words, tag and prefix stay null here until their setters run.
     */
    public BaseBean(int startTime, String content, int duration) {
        this.startTime = startTime;
        this.content = content;
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * Derived, not stored: a line starting at 12000 ms and lasting 3500 ms ends at 15500, and a
     * later setStartTime or setDuration moves it.
     */
    public int getEndTime() {
        return startTime + duration;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
