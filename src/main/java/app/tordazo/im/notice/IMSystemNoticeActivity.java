/*
 * Shows one screen of system notices for the type passed in the intent: either the grouped
 * overview ("all") or the members of one group, such as likes or comments. onCreate reads the type
 * and sets the title. Every onResume reloads the list from the NoticeRepository singleton and then
 * asks it to mark the conversation read. The repository callback fills NoticeAdapter and, on a
 * group screen with items, turns on a right-hand clear button that deletes every shown notice.
 */
package app.tordazo.im.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.tordazo.BaseActivity;
import app.tordazo.R;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import tordazo.app.base.recyclerview.BaseListRecyclerView;

import app.tordazo.im.repository.BaseRepository;

import java.util.ArrayList;
import java.util.List;

public class IMSystemNoticeActivity extends BaseActivity {

    /**
     * Intent extra key under which start() stores the notice type and onCreate reads it back.
     */
    private static final String KEY_TYPE = "key_notice_type";

    private BaseListRecyclerView  noticeList;

    private NoticeAdapter adapter;

    private String noticeType;

    private TitleBarLayout titleBar;

    /**
     * For "all" the callback can run twice, once with the cached grouping and once after the
     * fetch, and each call replaces the adapter's items.
     */
    private void loadNotices() {
        NoticeRepository.getInstance()
                .loadNoticesByType(noticeType, new BaseRepository.Callback<List<NoticeItem>>() {
                    @Override
                    public void onError(int errorCode, String error) {

                    }

                    @Override
                    public void onSuccess(List<NoticeItem> data) {
                        adapter.setItems(data);

                        // The clear button is only offered on group screens that have items; the
                        // "all" overview never gets it, so group heads cannot be bulk-deleted from
                        // there.
                        if (data.size() > 0 && !"all".equals(noticeType)) {
                            titleBar.setTitle(R.string.public_clear, ITitleBarLayout.POSITION.RIGHT);
                            titleBar.getRightGroup().setVisibility(View.VISIBLE);
                            titleBar.setOnRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Works on a copy of the items: each is removed through the
                                    // repository without checking the result, then the adapter is
                                    // emptied.
                                    ArrayList<NoticeItem> notices = new ArrayList<>();

                                    adapter.copyItemsTo(notices);

                                    NoticeRepository.getInstance().removeNotices(notices);

                                    adapter.clearItems();
                                }
                            });
                        }
                    }
                });
    }

    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, IMSystemNoticeActivity.class);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null if the extra is missing; then no title branch matches and the repository
        // hands back an empty list, because its group map only holds group keys.
        noticeType = getIntent().getStringExtra(KEY_TYPE);

        setContentView(R.layout.im_system_notice_activity);

        titleBar = findViewById(R.id.im_titlebar);
        // 返回按钮点击处理
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stays hidden until a non-empty group list arrives in loadNotices.
        titleBar.getRightGroup().setVisibility(View.GONE);

        if ("like_group".equals(noticeType)) {
            titleBar.setTitle(getString(R.string.im_system_notice_like_title), ITitleBarLayout.POSITION.MIDDLE);
        } else if ("receive_gift_group".equals(noticeType)) {
            titleBar.setTitle(getString(R.string.im_system_notice_receive_gift_title), ITitleBarLayout.POSITION.MIDDLE);
        } else if ("send_gift_group".equals(noticeType)) {
            titleBar.setTitle(getString(R.string.im_system_notice_send_gift_title), ITitleBarLayout.POSITION.MIDDLE);
        } else if ("comment_group".equals(noticeType)) {
            titleBar.setTitle(getString(R.string.im_system_notice_comment_title), ITitleBarLayout.POSITION.MIDDLE);
        } else if ("all".equals(noticeType)) {
            titleBar.setTitle(getString(R.string.im_system_notice), ITitleBarLayout.POSITION.MIDDLE);
        }

        noticeList = findViewById(R.id.notice_list);
        adapter = new NoticeAdapter(IMSystemNoticeActivity.this);
        noticeList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading runs on every resume, so coming back from a group screen refreshes this list;
        // markRead(null) then passes no message to the read call.
        loadNotices();

        NoticeRepository.getInstance().markRead(null);
    }
}
