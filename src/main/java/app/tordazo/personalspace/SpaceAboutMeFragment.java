/*
 * Shows a summary of one user's space: album photos, at most three posts, medals, titles and at
 * most eight received gifts, each in its own section. The user arrives as JSON in the arguments
 * written by newInstance and is parsed in onCreate. Views are bound in onCreateView, then
 * onActivityCreated attaches the posts observer and starts the medal, title, gift and post
 * requests, while the album is requested again on every onResume. Failed medal, title, gift and
 * post requests leave their sections as they were.
 */
package app.tordazo.personalspace;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.album.AlbumListLayout;
import app.tordazo.album.AlbumPhoto;
import app.tordazo.api.ApiClient;
import app.tordazo.me.AlbumActivity;
import app.tordazo.me.FavoriteAdapter;
import app.tordazo.user.UserManager;
import app.tordazo.user.UserProfile;

import com.google.gson.reflect.TypeToken;

import common.app.core.log.Logger;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class SpaceAboutMeFragment extends BaseFragment implements View.OnClickListener {

    private UserProfile user;
    private PersonalOpusViewModel viewModel;

    private ImageView logoImage;
    private ImageView levelImage;
    private TextView nameView;
    private TextView idView;
    private TextView ownerView;
    private TextView noticeView;

    private AlbumListLayout albumList;
    private RecyclerView productList;
    private FavoriteAdapter productAdapter;
    private SpaceContentGridLayout medalGrid;
    private SpaceContentGridLayout titleGrid;
    private View giftLayout;
    private SpaceContentGridLayout giftGrid;

    /**
     * Serialises the profile into the "user_detail" argument, which the framework keeps across
     * fragment recreation; onCreate reads the same key back.
     */
    public static SpaceAboutMeFragment newInstance(UserProfile user) {
        SpaceAboutMeFragment fragment = new SpaceAboutMeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_detail", JSONUtil.toJson(user));
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadAlbum(long userId) {
        albumList.loadAlbumPhotos(userId, 8);
    }

    /**
     * Requests the received gifts and shows at most the first eight: 12 items fill the grid with
     * items 0 to 7, while an empty list leaves the grid untouched.
     */
    private void loadGifts(long userId) {
        ApiClient.getGiftListUser(userId, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SpaceAboutMeFragment", "Api.getUserGistList: " + data);
                List<SpaceGiftItem> items = JSONUtil.fromJsonList(data, new TypeToken<List<SpaceGiftItem>>() {});
                if (items.size() > 0) {
                    // Copying into a List<SpaceItem> is needed because Java generics are
                    // invariant, so a List<SpaceGiftItem> cannot be handed to setData directly.
                    List<SpaceItem> showItems = new ArrayList<>();
                    if (items.size() > 8) {
                        showItems.addAll(items.subList(0, 8));
                    } else {
                        showItems.addAll(items);
                    }
                    giftGrid.setData(showItems);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Medals and titles both come from getMedalList and differ only in the second argument, 1 here
     * and 2 in loadTitles; every returned item is shown, with no size cap.
     */
    private void loadMedals(long userId) {
        ApiClient.getMedalList(userId, 1, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SpaceAboutMeFragment", "Api.getMedalList: " + data);
                List<SpaceBadgeItem> items = JSONUtil.fromJsonList(data, new TypeToken<List<SpaceBadgeItem>>() {});
                List<SpaceItem> showItems = new ArrayList<>(items);
                medalGrid.setData(showItems);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void loadPostsFor(long userId) {
        viewModel.loadPosts(userId);
    }

    private void loadTitles(long userId) {
        ApiClient.getMedalList(userId, 2, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SpaceAboutMeFragment", "Api.getUserTitleList: " + data);
                List<SpaceBadgeItem> items = JSONUtil.fromJsonList(data, new TypeToken<List<SpaceBadgeItem>>() {});
                List<SpaceItem> showItems = new ArrayList<>(items);
                titleGrid.setData(showItems);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Must run before loadPostsFor, because this is where viewModel is assigned.
     */
    private void observePosts() {
        viewModel = new ViewModelProvider(this).get(PersonalOpusViewModel.class);
        viewModel.getPostsData().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                // Keeps the first three posts, so five posts become posts 0 to 2. The shortened
                // list replaces data on the delivered Result object itself. Failure results are
                // ignored.
                if (result.data.size() > 3) {
                    result.data = result.data.subList(0, 3);
                }
                productAdapter.setItems(result.data);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // observePosts goes first because it assigns viewModel; the four requests that follow use
        // the userId parsed in onCreate, so user must have been set from the arguments.
        observePosts();
        loadMedals(user.user.userId);
        loadTitles(user.user.userId);
        loadGifts(user.user.userId);
        loadPostsFor(user.user.userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userJson = bundle.getString("user_detail");
            if (!TextUtils.isEmpty(userJson)) {
                user = JSONUtil.fromJson(userJson, UserProfile.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_space_aboutme_fragment, container, false);
        logoImage = root.findViewById(R.id.space_family_logo_image);
        levelImage = root.findViewById(R.id.space_family_level);
        nameView = root.findViewById(R.id.space_family_name);
        idView = root.findViewById(R.id.space_family_id);
        ownerView = root.findViewById(R.id.space_family_owner);
        noticeView = root.findViewById(R.id.space_family_notice);

        View albumLayout = root.findViewById(R.id.space_album_layout);
        albumLayout.setOnClickListener(this);
        albumList = root.findViewById(R.id.space_album_list);
        albumList.setAddMode(false);
        // Tapping any photo opens the whole album rather than that photo, since index and
        // albumPhoto are unused. The viewer counts as owner when the profile's userId equals the
        // logged-in uid.
        albumList.setAlbumListCallback(new AlbumListLayout.AlbumListCallback() {
            @Override
            public void onPhotoClick(int index, AlbumPhoto albumPhoto) {
                boolean isOwner = user.user.userId == UserManager.getInstance().getUid();
                AlbumActivity.start(getActivity(), user.user.userId, isOwner);
            }
        });

        root.findViewById(R.id.space_product_layout).setOnClickListener(this);
        productList = root.findViewById(R.id.space_product_list);
        productAdapter = new FavoriteAdapter();
        productList.setAdapter(productAdapter);
        medalGrid = root.findViewById(R.id.space_user_medal_list);
        titleGrid = root.findViewById(R.id.space_user_title_list);

        giftLayout = root.findViewById(R.id.space_gift_layout);
        giftLayout.setOnClickListener(this);
        giftGrid = root.findViewById(R.id.space_gift_list);
        // Tapping any gift opens the full received-gift list for this user, the same screen as the
        // gift section header in onClick.
        giftGrid.setContentItemClickListener((position, item) -> PersonalReceivedGiftActivity.start(getActivity(), user.user.userId));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlbum(user.user.userId);
    }

    @Override
    public void onClick(View view) {
        // The three section views registered in onCreateView share this listener and are told
        // apart by view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.space_album_layout:
                boolean isOwner = user.user.userId == UserManager.getInstance().getUid();
                AlbumActivity.start(getActivity(), user.user.userId, isOwner);
                break;
            case R.id.space_gift_layout:
                PersonalReceivedGiftActivity.start(view.getContext(), user.user.userId);
                break;
            case R.id.space_product_layout:
                PersonalOpusActivity.start(view.getContext(), user.user.userId);
                break;
        }
    }
}
