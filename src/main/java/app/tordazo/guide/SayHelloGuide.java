/*
 * Shows a guide panel that either offers to greet a list of recommended users or to enter a
 * recommended room, depending on the type string in the SayHelloResponse it holds. getView must
 * run first: it binds the view fields, wires the action and change buttons, and calls showContent.
 * showContent picks a UserAdapter or RoomAdapter from data.type and fills the list. The change
 * button refetches the config and redraws only if the new response has openSayHello set. The
 * action button runs sendGreetings, which either opens the first room or messages and reports the
 * selected users, then calls host.dismiss() and tells the Listener.
 */
package app.tordazo.guide;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.im.group.info.GroupInfoHelper;
import app.tordazo.im.message.MessageBuilder;
import app.tordazo.ksong.KSongActivity;

import com.binioter.guideview.DimenUtil;
import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.DensityUtil;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import tordazo.app.base.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SayHelloGuide extends BaseGuide {
    private Activity activity;
    /**
     * Rebuilt by every showContent call; sendGreetings reads selected ids from whichever instance
     * is current at the time of the tap.
     */
    private SayHelloAdapter adapter;
    private View background;
    private View changeButton;
    private TextView actionButton;
    private TextView tipsView;
    private BaseListRecyclerView listView;
    /**
     * Starts as the constructor argument and is replaced by loadRecommendations. A type other than
     * "room" or "user" (compared ignoring case) makes both showContent and sendGreetings do
     * nothing.
     */
    private SayHelloResponse data;
    private View progressLayout;
    /**
     * May be null; each call site checks it before notifying.
     */
    private Listener listener;

    /**
     * onDismiss fires when the guide closes to open a room; onFinished fires two seconds after the
     * greeting report returns, whether it succeeded or failed.
     */
    public interface Listener {
        void onFinished();

        void onDismiss();
    }

    /**
     * Only stores its arguments; no view exists until getView runs, so the private methods that
     * touch views must not be called before it.
     */
    public SayHelloGuide(Activity activity, SayHelloResponse data, Listener listener) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Shows the progress overlay and requests a fresh config. On success the overlay hides, and
     * the panel redraws only when openSayHello is true; otherwise the current list stays as it
     * was. On error the server message is toasted and the overlay hides.
     */
    private void loadRecommendations() {
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.getSayHelloConfig(new BaseRequest.StringCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                progressLayout.setVisibility(View.GONE);
                SayHelloResponse data = JSONUtil.fromJson(response, SayHelloResponse.class);
                if (data.openSayHello) {
                    // Assigns the field rather than the local of the same name, because
                    // showContent reads the field.
                    SayHelloGuide.this.data = data;
                    showContent();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtil.showToast(msg);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The branch is chosen by data.type. For "room", the host is dismissed first; if the list has
     * at least one item, onDismiss is called and the first item's userId is parsed as a long room
     * id, so a non-numeric id throws NumberFormatException. A null or empty list only dismisses.
     * For "user", nothing happens without a selection; otherwise it sends the message, reports the
     * ids and finishes after a two-second tip.
     */
    private void sendGreetings() {
        if ("room".equalsIgnoreCase(data.type)) {
            host.dismiss();
            List<SayHelloResponse.SayHelloItem> items = data.sayHelloList;
            if (items != null && items.size() > 0) {
                SayHelloResponse.SayHelloItem item = data.sayHelloList.get(0);
                if (listener != null) {
                    listener.onDismiss();
                }
                KSongActivity.startRoom(activity, Long.parseLong(item.userId));
            }
        } else if ("user".equalsIgnoreCase(data.type)) {
            TreeSet<String> ids = adapter.getSelectedIds();
            if (ids.size() == 0) {
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            // The chat messages go out before the report, and their result is not waited for; the
            // report below runs regardless.
            greetUsers(data, ids);

            // Joins the sorted ids with commas, then drops the trailing comma. Example: ids
            // {"7","12"} iterate in string order as "12","7", giving "12,7," and then "12,7". The
            // early return on an empty set keeps length() - 1 from going below zero.
            StringBuilder idlist = new StringBuilder();
            for (String id : ids) {
                idlist.append(id);
                idlist.append(",");
            }
            String userlist = idlist.substring(0, idlist.length() - 1);

            // Success and error end the same way: progress hidden, tip shown for 2000 ms, then
            // dismissal and onFinished. Only the error path overwrites the tip text with the
            // server message.
            ApiClient.reportSayHello(data.type, userlist, new BaseRequest.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    progressLayout.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                    // The delay keeps the tip visible before the panel closes.
                    tipsView.postDelayed(() -> {
                        tipsView.setVisibility(View.GONE);
                        host.dismiss();
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }, 2000);
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    progressLayout.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(msg);
                    tipsView.postDelayed(() -> {
                        tipsView.setVisibility(View.GONE);
                        host.dismiss();
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }, 2000);
                }
            });
        }
    }

    @Override
    public int getXOffset() {
        // The screen width goes through px2dp and then loses 50. For example, a result of 360
        // gives 310.
        return DimenUtil.px2dp(AppContext.getInstance(), DensityUtil.getScreenWidth(AppContext.getInstance())) - 50;
    }

    /**
     * Same conversion as getXOffset, then a fifth of it with integer division; a converted height
     * of 640 gives 128, and 642 also gives 128.
     */
    @Override
    public int getYOffset() {
        return DimenUtil.px2dp(AppContext.getInstance(), DensityUtil.getScreenHeight(AppContext.getInstance())) / 5;
    }

    /**
     * A new adapter is built on every call, so a refresh also discards earlier check states. Every
     * user starts selected, and onBindItem copies that flag into the adapter's id set.
     */
    private void showContent() {
        if ("room".equalsIgnoreCase(data.type)) {
            background.setBackgroundResource(R.drawable.guide_sayhello_kroom);
            actionButton.setText(R.string.guide_sayhello_kroom_btn);

            // Room mode keeps no selection state; RoomAdapter derives it from the first item
            // whenever asked.
            adapter = new RoomAdapter();
            listView.setAdapter(adapter);

            adapter.setItems(data.sayHelloList);
        } else if ("user".equalsIgnoreCase(data.type)) {
            background.setBackgroundResource(R.drawable.guide_sayhello_friend);
            actionButton.setText(R.string.guide_sayhello_user_btn);

            adapter = new UserAdapter();
            listView.setAdapter(adapter);
            for (SayHelloResponse.SayHelloItem item : data.sayHelloList) {
                item.selected = true;
                // Ids go into the set before any row binds, so a send right after opening includes
                // users whose rows were never scrolled into view.
                adapter.getSelectedIds().add(item.userId);
            }
            adapter.setItems(data.sayHelloList);
        }
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.guide_sayhello, null);
        background = root.findViewById(R.id.sayhello_bg);
        changeButton = root.findViewById(R.id.change_btn);

        progressLayout = root.findViewById(R.id.circle_progressBar_layout);
        // The overlay starts hidden and is shown only while a request runs.
        progressLayout.setVisibility(View.GONE);

        actionButton = root.findViewById(R.id.sayhello_btn);
        tipsView = root.findViewById(R.id.sayhello_tips);
        listView = root.findViewById(R.id.sayhello_list);

        actionButton.setOnClickListener(view -> {
            sendGreetings();
        });

        changeButton.setOnClickListener(view -> {
            loadRecommendations();
        });

        // Must come after the lookups above, because showContent writes to background,
        // actionButton and listView.
        showContent();

        return root;
    }

    @Override
    public int getFitPosition() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    public int getAnchor() {
        return 1;
    }

    /**
     * Keeps the selection as a set of user ids beside each item's selected flag. Binding and
     * checkbox taps both update the two together, so the set matches the flags of rows that have
     * been bound.
     */
    private class UserAdapter extends SayHelloAdapter {

        /**
         * TreeSet keeps ids unique and sorted as strings, which fixes the order seen by greetUsers
         * and by the report.
         */
        private TreeSet<String> selectedIds = new TreeSet<>();

        @Override
        TreeSet<String> getSelectedIds() {
            return selectedIds;
        }

        private class UserViewHolder extends ItemHolder {
            ImageView avatar;
            TextView nameText;
            TextView idText;
            CheckBox checkBox;

            public UserViewHolder(View itemView) {
                super(itemView);

                avatar = itemView.findViewById(R.id.item_avatar);
                nameText = itemView.findViewById(R.id.item_name);
                idText = itemView.findViewById(R.id.item_id);
                checkBox = itemView.findViewById(R.id.item_checkbox);
            }
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            SayHelloResponse.SayHelloItem item = getItem(position);
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            Glide.with(userViewHolder.avatar).load(Uri.parse(item.avatarUrl)).into(userViewHolder.avatar);
            userViewHolder.nameText.setText(item.userName);
            userViewHolder.idText.setText(AppContext.getInstance().getString(R.string.ksong_id) + item.userId);

            // The item rides on the checkbox tag, so the click handler acts on the item bound to
            // this holder at tap time, even after the holder is recycled for another row.
            userViewHolder.checkBox.setTag(item);
            userViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) view;
                        SayHelloResponse.SayHelloItem item = (SayHelloResponse.SayHelloItem) checkBox.getTag();
                        // A CheckBox toggles itself before onClick runs, so isChecked() already
                        // holds the new state.
                        item.selected = checkBox.isChecked();
                        if (checkBox.isChecked()) {
                            selectedIds.add(item.userId);
                        } else {
                            selectedIds.remove(item.userId);
                        }
                    }
                }
            });
            // Rebinding reapplies item.selected to both the checkbox and the set; without this a
            // recycled holder would show the previous row's check state.
            if (item.selected) {
                selectedIds.add(item.userId);
                userViewHolder.checkBox.setChecked(true);
            } else {
                selectedIds.remove(item.userId);
                userViewHolder.checkBox.setChecked(false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_sayhello_item_user, parent, false));
        }
    }

    /**
     * Copies the ids into a list and sends one text message built from data.message to all of them
     * through GroupInfoHelper. Both callbacks are empty, so the outcome of the send has no effect
     * on the guide.
     */
    private void greetUsers(SayHelloResponse data, TreeSet<String> ids) {
        ArrayList<String> list = new ArrayList<>(ids);
        GroupInfoHelper groupInfoHelper = new GroupInfoHelper();
        groupInfoHelper.sendToUsers(MessageBuilder.buildTextMessage(data.message, null).getTimMessage(), list, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int code, String desc) {

            }
        });
    }

    private class RoomAdapter extends SayHelloAdapter {

        /**
         * Holds no selection; each call returns a fresh one-element set with the first item's
         * userId.
         */
        @Override
        TreeSet<String> getSelectedIds() {
            TreeSet<String> set = new TreeSet<>();
            set.add(getItem(0).userId);
            return set;
        }

        private class RoomViewHolder extends ItemHolder {
            ImageView cover;
            TextView nameText;
            TextView idText;

            public RoomViewHolder(View itemView) {
                super(itemView);

                cover = itemView.findViewById(R.id.item_cover);
                nameText = itemView.findViewById(R.id.item_name);
                idText = itemView.findViewById(R.id.item_id);

                // The holder registers itself as the row's click listener; the tap handling is in
                // onItemClick below.
                itemView.setOnClickListener(this);
            }

            /**
             * Opens the tapped room, unlike the action button, which opens the first one; the
             * dismiss-then-onDismiss order matches sendGreetings.
             */
            @Override
            protected void onItemClick(View view, int position) {
                SayHelloResponse.SayHelloItem item = getItem(position);
                host.dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
                KSongActivity.startRoom(activity, Long.parseLong(item.userId));
            }
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            SayHelloResponse.SayHelloItem item = getItem(position);
            RoomViewHolder roomViewHolder = (RoomViewHolder) holder;
            // The item's avatarUrl fills the room cover.
            Glide.with(roomViewHolder.cover).load(Uri.parse(item.avatarUrl)).into(roomViewHolder.cover);
            roomViewHolder.nameText.setText(item.userName);
            roomViewHolder.idText.setText(AppContext.getInstance().getString(R.string.ksong_id) + item.userId);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            return new RoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_sayhello_item_room, parent, false));
        }
    }

    /**
     * Shared base so showContent and sendGreetings can work with either adapter through
     * getSelectedIds.
     */
    private abstract class SayHelloAdapter extends LoadMoreAdapter<SayHelloResponse.SayHelloItem> {
        abstract TreeSet<String> getSelectedIds();
    }
}
