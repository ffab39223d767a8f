package app.tordazo.common.webview.share;

import com.google.gson.q.c_2;

/**
 * Plain holder passed to ShareHelper.share; any field not set stays null.
 */
public class ShareInfo {
    @c_2("title")
    @com.google.gson.q.a
    public String title;
    @c_2("link")
    @com.google.gson.q.a
    public String link;
    @c_2("image")
    @com.google.gson.q.a
    public String image;
    @c_2("description")
    @com.google.gson.q.a
    public String description;
}
