/*
 * Caches start-screen ads in preferences as a JSON list stored under one key. fetchAds requests
 * the list and passes the response to a background task. That task downloads the first ad's image
 * into a temp file, records the path in that ad's file field, and stores the whole list.
 * StartActivity later reads the list back through hasAds and getAds.
 */
package app.tordazo.start;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.tordazo.api.ApiClient;
import app.tordazo.util.FileUtils;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.FileNameUtil;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;

import java.io.File;
import java.net.URL;
import java.util.List;

public class StartAdManager {

    public static final StartAdManager INSTANCE = new StartAdManager();

    public List<StartAd> getAds() {
        String json = PrefsUtil.getString("key_start_image");
        return JSONUtil.fromJsonList(json, new TypeToken<List<StartAd>>(){});
    }

    /**
     * Checks only that stored text exists. The list can still parse to null or empty, so callers
     * check the result of getAds as well.
     */
    public boolean hasAds() {
        String json = PrefsUtil.getString("key_start_image");
        return !TextUtils.isEmpty(json);
    }

    public void fetchAds() {
        ApiClient.getStartImage(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String responseString) {
                 new AdImageDownloadTask().execute(responseString);
            }
        });
    }

    private static class AdImageDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String response = strings[0];
                List<StartAd> ads = JSONUtil.fromJsonList(response, new TypeToken<List<StartAd>>(){});
                if(ads != null && ads.size() > 0) {
                    StartAd startAd = ads.get(0);
                    String fileName = FileNameUtil.fileNameOf(startAd.image);
                    File target = FileUtils.tempFileNamed(fileName);
                    // An image already downloaded under the same file name is reused without being
                    // fetched again.
                    if(!target.exists()) {
                        try {
                            FileUtils.copyStream(new URL(startAd.image).openStream(), target, true);
                            startAd.file = target.getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed download removes the partial file. The list is still saved,
                            // but without a file path for that ad, so StartActivity skips it.
                            target.delete();
                        }
                    } else {
                        startAd.file = target.getAbsolutePath();
                    }

                    PrefsUtil.putString("key_start_image", JSONUtil.toJson(ads));
                } else {
                    PrefsUtil.remove("key_start_image");
                }
            } catch (Exception e) {
                e.printStackTrace();

                PrefsUtil.remove("key_start_image");
            }
            return null;
        }
    }
}
