/*
 * Bottom sheet with a favourite toggle and a report entry for one FeedItem. bind must run first,
 * because the label and both click branches read mvItem. Toggling asks the server, through
 * CollectHelper, to add or remove the favourite. Only on success is isFavorite changed on the item
 * and the label redrawn; errors show a toast and leave both unchanged.
 */
package app.tordazo.mv.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.main.FeedItem;
import app.tordazo.report.ReportLauncher;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 更多对话框
 */
public class MoreDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    private final TextView collectText;

    private FeedItem mvItem;

    public MoreDialog(Context context) {
        super(context);
        setContentView(R.layout.mv_more_dialog);
        // 控件
        collectText = findViewById(R.id.mv_more_collect);
        // 收藏监听
        collectText.setOnClickListener(this);
        // 举报监听
        findViewById(R.id.mv_more_report).setOnClickListener(this);
    }

    private void updateCollectText() {
        // Shows the collected string when isFavorite is true and the collect string when false.
        collectText.setText(mvItem.isFavorite ? R.string.public_collected : R.string.public_collect);
    }

    // 绑定数据
    public MoreDialog bind(FeedItem mvItem) {
        this.mvItem = mvItem;
        // 刷新界面
        updateCollectText();
        return this;
    }

    // 收藏监听
    private final CollectHelper.CollectListener collectListener = new CollectHelper.CollectListener() {
        // The dialog's field keeps this listener reachable for CollectHelper's weak reference, and
        // it updates the shared FeedItem in place.
        @Override
        public void onCollectChanged(boolean collect) {
            MoreDialog.this.mvItem.isFavorite = collect;
            updateCollectText();
        }
    };


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mv_more_collect) {
            CollectHelper collectHelper = new CollectHelper(collectListener);
            // Requests the opposite of the current state. Since isFavorite changes only on
            // success, a second tap before the reply requests the same state again.
            collectHelper.setCollected(mvItem.id, !mvItem.isFavorite);
        } else if (id == R.id.mv_more_report) {
            // The dialog is dismissed before the report screen starts, which gets "song" as the
            // type and the item id.
            dismiss();
            ReportLauncher.start(view.getContext(), "song", mvItem.id);
        }
    }


    public static class CollectHelper {
        final WeakReference<CollectListener> listenerRef;

        public CollectHelper(CollectListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * 添加或取消收藏
         * @param mvId 歌曲ID
         * @param collect 是否收藏
         */
        public void setCollected(long mvId, final boolean collect) {
            // One callback serves both requests. collect is captured, so success reports the state
            // that was requested.
            BaseRequest.ResponseCallback callback = new BaseRequest.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    ToastUtil.showToast(R.string.public_operate_success);
                    CollectListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onCollectChanged(collect);
                    }
                }

                @Override
                public void onError(int errorCode, String desc) {
                    ToastUtil.showToast(desc);
                }
            };
            // true adds the favourite and false removes it.
            if (collect) {
                ApiClient.addFavoriteMv(mvId, callback);
            } else {
                ApiClient.removeFavoriteMv(mvId, callback);
            }
        }

        public interface CollectListener {
            void onCollectChanged(boolean collect);
        }
    }
}
