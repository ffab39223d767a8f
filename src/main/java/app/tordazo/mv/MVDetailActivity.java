/*
 * Shows an MV's detail by hosting MvDetailFragment. The detail comes either from an id fetched
 * through the API or from a FeedItem serialized as JSON in the intent's data. Both paths end in
 * loadDetail, which parses the JSON and swaps the fragment in; until then mvDetail is null and the
 * more button does nothing. A new intent recreates the activity so onCreate runs again on it.
 */
package app.tordazo.mv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.main.FeedItem;

import tordazo.app.base.AppContext;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

/**
 * mv 详情界面
 */
public class MVDetailActivity extends BaseActivity implements View.OnClickListener {

    private FeedItem mvDetail;
    private MvDetailFragment detailFragment;

    /**
     * Id path: the detail is fetched in onCreate and shows only after the request returns.
     */
    public static void launchById(Context context, long mvId) {
        Intent intent = new Intent(context, MVDetailActivity.class);
        intent.putExtra("key_mv_id", mvId);
        context.startActivity(intent);
    }

    /**
     * Detail path: the item travels as JSON in the data URI and is shown without a request.
     */
    public static void launchWithDetail(Context context, FeedItem detail) {
        Intent intent = new Intent(context, MVDetailActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(detail)));
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored before recreate so the rebuilt activity reads the new intent rather than the old
        // one.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_detail_activity);
        AppContext.getInstance().attach(findViewById(R.id.mv_detail_container));
        Bundle args = getIntent().getExtras();
        // The id extra takes precedence; without it the data string must hold the item's JSON.
        if(args != null && args.containsKey("key_mv_id")) {
            ApiClient.getPost(args.getLong("key_mv_id"), new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    loadDetail(result);
                }

                @Override
                public void onError(int statusCode, String message) {
                    ToastUtil.showToast(message);
                    // A failed fetch closes the screen because there is nothing to show.
                    finish();
                }
            });
        } else {
            String json = getIntent().getDataString();
            loadDetail(json);
        }

        findViewById(R.id.mv_detail_back).setOnClickListener(this);
        findViewById(R.id.mv_detail_more).setOnClickListener(this);
    }

    private void loadDetail(String json) {
        mvDetail = JSONUtil.fromJson(json, FeedItem.class);
        detailFragment = MvDetailFragment.newInstance(mvDetail);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mv_detail_layout, detailFragment);
        // The detail by id can arrive after the screen saved its state or closed.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mv_detail_back) {
            onBackPressed();
        } else if (id == R.id.mv_detail_more) {
            // Before the by-id fetch returns there is no fragment to ask, so the tap is ignored.
            if (mvDetail == null) {
                return;
            }

            detailFragment.showDownloadDialog();
        }
    }
}
