/*
 * Lists the gifts a user has received in a SpaceContentGridLayout, with pull-to-refresh. The
 * activity calls the API itself: onCreate wires up the views and calls loadGifts, and the refresh
 * gesture calls it again. Every success and error path ends in hideLoading, so neither spinner
 * stays visible. On success each gift is tagged with type 4 and handed to the grid; an empty
 * response shows the empty view instead.
 */
package app.tordazo.personalspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.api.ApiClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalReceivedGiftActivity extends BaseActivity implements View.OnClickListener {
    private SpaceContentGridLayout gridLayout;
    private SwipeRefreshLayout refreshLayout;
    private View emptyLayout;
    private View progressLayout;
    private long userId;

    public static void start(Context context, long userId) {
        Intent starter = new Intent(context, PersonalReceivedGiftActivity.class);
        // The key is a literal here and must match the one read in onCreate.
        starter.putExtra("KEY_USER_ID", userId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_reveived_gift_activity);
        // A missing extra gives 0, which is sent to the API as is.
        userId = getIntent().getLongExtra("KEY_USER_ID", 0);
        findViewById(R.id.personal_received_gift_back).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.personal_received_gift_refresh);
        refreshLayout.setOnRefreshListener(() -> loadGifts());

        gridLayout = (SpaceContentGridLayout) findViewById(R.id.personal_received_gift_recycler);
        emptyLayout = findViewById(R.id.empty_layout);
        progressLayout = findViewById(R.id.circle_progressBar_layout);

        loadGifts();
    }

    private void loadGifts() {
        ApiClient.getGiftListUser(userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String dataJson) {
                // The whole response is parsed as a JSON array of gifts, with no wrapping object.
                List<SpaceGiftItem> gifts = JSONUtil.fromJsonList(dataJson, new TypeToken<List<SpaceGiftItem>>(){});
                // In SpaceContentGridLayout, type 4 draws a square tile with the gift's name and
                // its count.
                for (SpaceGiftItem item : gifts) {
                    item.type = 4; // item 类型
                }

                // An empty response only shows the empty view; the grid keeps whatever data an
                // earlier load gave it.
                if (gifts.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // setData takes List<SpaceItem>, and Java generics do not accept a
                    // List<SpaceGiftItem> in its place, so the gifts are copied into a list of the
                    // supertype.
                    List<SpaceItem> list = new ArrayList<>();
                    list.addAll(gifts);
                    gridLayout.setData(list);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                hideLoading();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // On error the grid contents and the empty view stay as they were; only the
                // message is shown.
                ToastUtil.showToast(errorMsg);
                hideLoading();
            }
        });
    }

    /**
     * Stops both the pull-to-refresh spinner and the first-load progress view, whichever one is
     * showing.
     */
    private void hideLoading() {
        refreshLayout.setRefreshing(false);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.personal_received_gift_back) {
            onBackPressed();
        }
    }
}
