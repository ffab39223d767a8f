/*
 * Launch screen that decides how the app enters MainActivity. It first requires the storage
 * permission. Next it requires a stored login, and when there is none it starts LoginActivity for
 * a result. After that it either forwards at once or shows the first cached start ad for three
 * seconds. Permission and login results come back through onRequestPermissionsResult and
 * onActivityResult, which resume the flow from there. Every exit path calls finish().
 */
package app.tordazo.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.ksong.KSongActivity;
import app.tordazo.login.LoginActivity;
import app.tordazo.main.MainActivity;
import app.tordazo.user.UserManager;
import app.tordazo.util.DeepLink;
import app.tordazo.util.FileUtils;

import tordazo.app.base.util.DeviceUtil;

import tordazo.app.base.AppContext;

import java.io.File;
import java.util.List;

public class StartActivity extends BaseActivity {

    /**
     * Delayed task that opens MainActivity once the ad has shown. It is kept so onDestroy can
     * cancel it if the activity dies before the three seconds pass.
     */
    private Runnable startAdTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        if (startAdTask != null) {
            AppContext.getInstance().removeCallbacks(startAdTask);
            startAdTask = null;
        }
        super.onDestroy();
    }

    private void checkStoragePermission() {
        // Moves on to the login check only when requestPermission returns true. After a grant,
        // onRequestPermissionsResult calls this method again.
        if (DeviceUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101)) {
            checkLoginState();
        }
    }

    private void checkLoginState() {
        if (UserManager.getInstance().isLoggedIn()) {
            showStartAd(false);
        } else {
            openLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or an empty grantResults array, closes the launch screen instead of
        // asking again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkStoragePermission();
        } else {
            finish();
        }
    }

    private void openLogin() {
       LoginActivity.startForResult(this, 100);
    }

    private void showStartAd(boolean forceShow) {
        // forceShow is true only right after a successful login, which skips this check.
        // Otherwise, a KSongActivity that is still alive means this screen simply closes.
        if(!forceShow && AppContext.getInstance().isActivityAlive(KSongActivity.class.getName())) {
            finish();
            return;
        }

        DeepLink deepLink = DeepLink.parse(getIntent().getDataString());
        // A valid deep link skips the ad, and openMain forwards the link data to MainActivity.
        if(deepLink.isValid()) {
            openMain(null);
            return;
        }

        StartAdManager startAdManager = StartAdManager.INSTANCE;
        if(startAdManager.hasAds()) {
            List<StartAd> ads = startAdManager.getAds();
            if(ads != null && ads.size() > 0) {
                StartAd startAd = ads.get(0);
                // Only the first ad is used, and only if its downloaded file exists and is
                // non-empty. Every other case falls through to openMain(null) below.
                if(!TextUtils.isEmpty(startAd.file) && FileUtils.isFileNonEmpty(new File(startAd.file))) {
                    ImageView adView = findViewById(R.id.ad_image);
                    adView.setImageURI(Uri.fromFile(new File(startAd.file)));

                    final Runnable task = ()->openMain(null);
                    startAdTask = task;
                    // A tap cancels the timed task so that MainActivity opens only once, and
                    // passes along the ad's title and link.
                    adView.setOnClickListener(v->{
                        AppContext.getInstance().removeCallbacks(task);
                        openMain(startAd);
                    });

                    AppContext.getInstance().postDelayed(task, 3000l);

                    return;
                }
            }
        }

        openMain(null);
    }

    private void openMain(StartAd startAd) {
        // The launching intent's data and extras are copied over, so deep links and push payloads
        // reach MainActivity.
        Bundle bundle = getIntent().getExtras();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setData(getIntent().getData());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if(startAd != null) {
            intent.putExtra("key_start_ad_title", startAd.title);
            intent.putExtra("key_start_ad_url", startAd.link);
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by openLogin. A login that returns without RESULT_OK ends
        // the launch.
        if (requestCode == 100) {
            if (Activity.RESULT_OK == resultCode) {
                showStartAd(true);
            } else {
                finish();
            }
        }
    }
}
