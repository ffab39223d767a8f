/*
 * Bottom sheet listing the mic queue, with one action button whose role depends on where the
 * current user stands in it. setData stores the queue and lock flag, reads queueEnabled from
 * KSongProxy.isPaused(), resets the user's own position and calls refreshQueue. refreshQueue
 * builds numbered rows, finds the user, and then redraws the lock toggle, the own-position row and
 * the action button from that shared state. Lock changes go through KSongProxy.joinRoom and the
 * step-down actions through KSongHelper dialogs. setData must run before show, since the queue
 * list is read without a null check.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.adapter.QueueAdapter;
import app.tordazo.ksong.bean.BonusRecord;
import app.tordazo.ksong.bean.MusicMessage;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.user.UserManager;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.recyclerview.BaseListRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MicQueueDialog extends BaseBottomSheetDialog {
    private List<MusicMessage> micUsers;
    /**
     * True when joining the queue is closed; drives the toggle text and disables the join button
     * for users not yet queued.
     */
    private boolean queueLocked;
    /**
     * Taken from KSongProxy.isPaused() in setData; when false the lock toggle is hidden and row
     * actions are turned off.
     */
    private boolean queueEnabled;
    /**
     * 1-based position of the current user in micUsers, or 0 when the user is not in it.
     */
    private int myQueueIndex;
    private BonusRecord myQueueItem;
    /**
     * True only when the current user is first in the queue.
     */
    private boolean isMyTurn;

    private TextView queueNumberText;
    private ToggleButton forbidToggle;
    private TextView forbidToggleText;
    private BaseListRecyclerView queueRecycler;
    private QueueAdapter queueAdapter;
    private TextView myIndexText;
    private ImageView myAvatar;
    private TextView myQueueText;
    private TextView actionButton;

    private View.OnClickListener forbidToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle has already flipped by the time onClick runs, and checked means open, so
            // an unchecked toggle requests a lock.
            boolean locked = !forbidToggle.isChecked();
            boolean success = KSongProxy.getInstance().joinRoom(
                    KSongHelper.buildMicLockMessage(0, locked),
                    true
            );
            // If the message is not sent the toggle is set back: e.g. checked flipped to unchecked
            // gives locked true, and setChecked(true) restores the checked state.
            if (!success) {
                forbidToggle.setChecked(locked);
            }
        }
    };

    public MicQueueDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_mic_queue_dialog);

        queueNumberText = findViewById(R.id.queue_number);
        forbidToggle = findViewById(R.id.queue_forbidden_toggle);
        forbidToggleText = findViewById(R.id.queue_forbidden_toggle_txt);
        queueRecycler = findViewById(R.id.queue_recycler);
        queueAdapter = new QueueAdapter();
        queueRecycler.setAdapter(queueAdapter);
        myIndexText = findViewById(R.id.queue_mine_index);
        myAvatar = findViewById(R.id.queue_mine_avatar);
        myQueueText = findViewById(R.id.queue_mine_txt);
        actionButton = findViewById(R.id.queue_button);
    }

    private void updateForbidToggle() {
        forbidToggle.setVisibility(queueEnabled ? View.VISIBLE : View.GONE);
        forbidToggle.setChecked(!queueLocked);
        // The click listener is removed when the queue is not enabled, so a hidden toggle cannot
        // send lock messages.
        forbidToggle.setOnClickListener(queueEnabled ? forbidToggleListener : null);
        forbidToggleText.setVisibility(queueEnabled ? View.VISIBLE : View.GONE);
        forbidToggleText.setText(queueLocked ? R.string.ksong_forbidden_mic_queue : R.string.ksong_allow_mic_queue);
    }

    private void updateMyQueue() {
        // The own row is shown only when refreshQueue found the current uid in the queue.
        boolean visibility = null != myQueueItem;
        myIndexText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        myAvatar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        myQueueText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            myIndexText.setText(String.valueOf(myQueueIndex));
            GlideEngine.loadImage(myAvatar, myQueueItem.musicUrl);
        }
    }

    private void updateActionButton() {
        // Branch order matters: being first wins over merely being queued, and both win over the
        // lock, so a queued user can still step down or cancel in a locked queue.
        if (isMyTurn) {
            setActionButton(true, R.string.ksong_bottom_mic_down, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KSongHelper.showMicDownDialog(getContext(), R.string.ksong_down_mic_of_singing_prompt, new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            });
        } else if (myQueueIndex > 0) {
            setActionButton(true, R.string.ksong_cancel_mic_queue, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KSongHelper.showMicDownDialog(getContext(), R.string.ksong_down_mic_of_waiting_prompt, new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            });
        } else {
            // User not in the queue: a locked queue shows a disabled mic-up button. Otherwise the
            // label is mic-up for an empty queue and queue-up when others wait, and both open
            // PickMusicDialog.
            if (queueLocked) {
                setActionButton(false, R.string.ksong_bottom_mic_up, null);
            } else {
                setActionButton(
                        true,
                        micUsers.isEmpty() ?
                                R.string.ksong_bottom_mic_up : R.string.ksong_bottom_mic_queue,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                new PickMusicDialog(v.getContext()).show();
                            }
                        }
                );
            }
        }
    }

    private void setActionButton(boolean enabled, int textId, View.OnClickListener listener) {
        actionButton.setEnabled(enabled);
        actionButton.setText(textId);
        actionButton.setOnClickListener(listener);
    }

    private void refreshQueue() {
        // A uid of 0 is never matched, so without a logged-in user no own row is shown.
        final long uid = UserManager.getInstance().getUid();
        List<BonusRecord> bonusRecords = new ArrayList<>();
        for (int i = 0; i < micUsers.size(); ++i) {
            // Rows are numbered from 1; e.g. three users with the current user second give
            // myQueueIndex 2 and isMyTurn false.
            int index = i + 1;
            MusicMessage musicMessage = micUsers.get(i);
            BonusRecord queueItem = BonusRecord.fromMusic(index, musicMessage, i == 0);
            bonusRecords.add(queueItem);

            // If the uid appears more than once, the last match overwrites the earlier ones.
            if (0L != uid && musicMessage.uid == uid) {
                this.myQueueIndex = index;
                this.myQueueItem = queueItem;
                this.isMyTurn = i == 0;
            }
        }
        queueAdapter.setActionsEnabled(queueEnabled);
        queueAdapter.setItems(bonusRecords);

        queueNumberText.setText(getContext().getResources().getString(R.string.ksong_mic_queue_number_format, bonusRecords.size()));

        // These run after the loop because each reads the own-position fields the loop sets.
        updateForbidToggle();
        updateMyQueue();
        updateActionButton();
    }

    public MicQueueDialog setData(List<MusicMessage> micUsers, boolean queueLocked) {
        this.micUsers = micUsers;
        this.queueLocked = queueLocked;
        this.queueEnabled = KSongProxy.getInstance().isPaused();
        // Reset so a user missing from the new list does not keep a position from the previous
        // data.
        this.myQueueIndex = 0;
        this.myQueueItem = null;
        this.isMyTurn = false;
        refreshQueue();
        return this;
    }

    @Override
    public void show() {
        // Clears any row selection left from a previous showing before the sheet appears.
        queueAdapter.clearSelection();
        super.show();
    }
}
