/*
 * Builds the chat screen from the ChatInfo in its arguments. onCreateView reads that ChatInfo,
 * inflates the layout, and initView wires up ChatLayout, its title bar and message clicks. Tapping
 * an avatar takes the message text as a user id. For an unrestricted chat this either adds a
 * self-mention or opens a user card, looking the user up in the local follow-user table first and
 * on the server second. Choosing a user in that card inserts an @-mention into the input. onPause
 * stops audio playback and onDestroy releases the chat layout.
 */
package app.tordazo.im.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.im.chat.base.ChatInfo;
import app.tordazo.im.chat.layout.input.InputLayout;
import app.tordazo.im.chat.layout.message.MessageLayout;
import app.tordazo.im.chatstyle.ChatStyleApplier;
import app.tordazo.im.dialog.UserPickerDialog;
import app.tordazo.im.group.StartGroupChatActivity;
import app.tordazo.im.message.MessageInfo;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.model.ContactUser;
import app.tordazo.user.UserManager;
import app.tordazo.user.UserProfile;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import tordazo.app.base.util.ToastUtil;
import tordazo.app.base.AppContext;

import java.util.Arrays;
import java.util.List;

public class ChatFragment extends BaseFragment {
    private ChatLayout chatLayout;
    private TitleBarLayout titleBar;
    private View rootView;

    private ChatInfo chatInfo;

    private void initView() {
        chatLayout = (ChatLayout) rootView.findViewById(R.id.chat_layout);
        chatLayout.init();
        // The layout is initialized, then styled for the host activity, then bound to this
        // conversation's ChatInfo.
        ChatStyleApplier.apply(requireActivity(), chatLayout);
        chatLayout.setChatInfo(chatInfo);

        titleBar = chatLayout.getTitleBar();
        // The back button finishes the whole host activity rather than only removing this
        // fragment.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });


        // Only one-to-one chats that are not restricted get a right-button action; for group and
        // restricted chats it stays unset.
        if (chatInfo.getType() == TIMConversationType.C2C && !chatInfo.isRestricted()) {
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the repository reports no room for more groups, a toast is shown and
                    // the start-group screen is not opened; otherwise it opens with source
                    // "from_chat".
                    if (!IMRepository.getInstance().canCreateMoreGroups()) {
                        ToastUtil.showToast(getResources().getString(R.string.im_conversation_group_create_full));
                        return;
                    }
                    StartGroupChatActivity.start(requireActivity(), "from_chat");
                }
            });

        }


        chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.ItemClickListener() {
            @Override
            public void onMessageClick(View view, int pos, MessageInfo message) {
                chatLayout.getMessageLayout().showMessageMenu(pos - 1, message, view);
            }

            @Override
            public void onAvatarClick(View view, int pos, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }

                // The clicked message's text is taken as the numeric user id; parseInt throws
                // NumberFormatException for text that is not an integer.
                String userId = messageInfo.getText();

                int uid = Integer.parseInt(userId);

                // Restricted chats take no action on avatar taps.
                if (chatInfo.isRestricted()) {
                }else{
                    // Tapping one's own avatar adds a self-mention with the current nickname and
                    // uid, but only while AppContext.selfMentionEnabled is set.
                    if(UserManager.getInstance().getUid()==uid){

                        if(AppContext.selfMentionEnabled){
                            chatLayout.getInputLayout().addMention(UserManager.getInstance().getNickname(),String.valueOf(uid));
                        }
                    }else{
                        // The local lookup comes first, so a followed user already stored opens
                        // the card with no network call.
                        ContactUser user = TordazoDataBase.getInstance().followUserDao()
                                .get(uid);
                        if (user != null) {
                            showUserCard(user);

                        } else {
                            // Not cached locally, fetch from the server
                            IMRepository.getInstance().loadUsers(Arrays.asList(uid), new BaseRepository.Callback<List<ContactUser>>() {
                                @Override
                                public void onSuccess(List<ContactUser> data) {
                                    if (data != null && data.size() > 0) {
                                        showUserCard(data.get(0));
                                    }else{
                                        ToastUtil.showToast(R.string.im_chat_getuserinfo_fail);
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    ToastUtil.showToast(R.string.im_chat_getuserinfo_fail);
                                }
                            });
                        }
                    }

                }

            }
        });

    }

    /**
     * The dialog is built through AppContext.runOnUiThread, since this method is reached both from
     * a click and from the loadUsers callback.
     */
    private void showUserCard(BaseUserInfo userInfo) {


        AppContext.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserPickerDialog userPickerDialog = new UserPickerDialog(requireActivity(), new UserPickerDialog.UserSelectListener() {
                    @Override
                    public void onUserSelected(UserProfile userProfile) {
                        InputLayout inputLayout = chatLayout.getInputLayout();
                        // Picking the user in the card adds an @-mention with their nickname and
                        // their userId as a string.
                        inputLayout.addMention(userProfile.user.nickname, String.valueOf(userProfile.user.userId));
                    }
                });
                userPickerDialog.setUser(userInfo.userId);
                userPickerDialog.show();
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no ChatInfo no view is created and initView is skipped.
        chatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        if (chatInfo == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.im_chat_fragment, container, false);
        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the chat layout's resources when the fragment is destroyed.
        chatLayout.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops any voice message still playing through the shared AudioPlayer.
        AudioPlayer.getInstance().stopPlay();
    }

}
