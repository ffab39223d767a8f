package app.tordazo.im.group.info;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.tordazo.im.chat.ChatActivity;
import app.tordazo.im.contact.ContactItemBean;

/**
 * Where the group info page leads: back out of its screen, or to a chat with a member.
 */
public class GroupInfoRouter {
    private final Fragment fragment;

    public GroupInfoRouter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void back() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void openMember(ContactItemBean member) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            ChatActivity.startChat(activity, false, member.getId(), member.getDisplayName());
        }
    }
}
