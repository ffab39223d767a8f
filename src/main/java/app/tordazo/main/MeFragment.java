/*
 * Profile tab. Each onResume calls loadUserInfo, which asks the EntranceViewModel for entrance
 * items, binds the cached session user at once and then refreshes the user from the server,
 * rebinding with the returned UserProfile. personalSpaceData is the shared state: only a
 * successful refresh sets it, bindUserInfo reads it for counts and the badge, and the album and
 * space clicks pass it on. Entrance items are observed in onCreateView and laid out in a
 * GridViewPager whose cells open web pages. 300 ms after view creation, a guide that points at the
 * task entry is shown once.
 */
package app.tordazo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.tordazo.BaseFragment;
import app.tordazo.R;
import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.common.webview.WebViewActivity;
import app.tordazo.guide.BaseGuide;
import app.tordazo.guide.GuidePrefs;
import app.tordazo.guide.MeTaskGuide;
import app.tordazo.me.AlbumActivity;
import app.tordazo.me.FavoriteActivity;
import app.tordazo.me.FollowAndFansActivity;
import app.tordazo.me.MyProfileActivity;
import app.tordazo.me.PersonalShowActivity;
import app.tordazo.me.SettingActivity;
import app.tordazo.me.entrance.EntranceItem;
import app.tordazo.me.entrance.EntranceViewModel;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.opus.OpusManagerActivity;
import app.tordazo.personalspace.PersonalSpaceActivity;
import app.tordazo.personalspace.SpaceBadgeItem;
import app.tordazo.user.LoginSession;
import app.tordazo.user.UserManager;
import app.tordazo.user.UserProfile;
import app.tordazo.user.UserTitleLayout;
import app.tordazo.vip.VipHelper;

import cn.mtjsoft.www.gridviewpager_recycleview.GridViewPager;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.tordazo.ImageLoader;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;
import tordazo.app.base.AppContext;

import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreateView. It is set before loadUserInfo runs, because onResume comes after
     * view creation.
     */
    private EntranceViewModel viewModel;
    private ImageView avatarView;
    private ImageView certifyFlagView;
    private TextView nicknameView;
    private UserTitleLayout titleLayout;
    private TextView idText;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView signatureText;

    private View mySpaceView;
    private View myProfileView;

    private View findEntranceLayout;
    private GridViewPager findEntrancePager;

    /**
     * Null until the first successful refresh. While it is null, the counts show "-", the badge
     * visibility is left as it was, and the album entry does nothing because its lookup throws
     * inside a catch that ignores the exception.
     */
    private UserProfile personalSpaceData;

    /**
     * Binds the given user plus whatever personalSpaceData holds, so it is called twice per load:
     * once with the cached session user and once with the refreshed profile's user.
     */
    private void bindUserInfo(BaseUserInfo user) {
        GlideEngine.loadImage(avatarView, user.avatarUrl);

        nicknameView.setText(user.nickname);

        titleLayout.bindUser(user);
        // Shows shortId when it is positive and userId otherwise; for example, shortId 0 with
        // userId 12345 shows 12345.
        idText.setText(getString(R.string.ksong_ucard_id_format, user.shortId > 0 ? user.shortId : user.userId));

        // Fans show followerCount and follows show friendCount. Without a refreshed profile, the
        // certify flag keeps its previous visibility.
        if (personalSpaceData != null) {
            fansCountText.setText(String.valueOf(personalSpaceData.followerCount));
            followCountText.setText(String.valueOf(personalSpaceData.friendCount));
            // The badge is shown only when findMedal returns an item for 6, and its image is
            // loaded through the app context.
            SpaceBadgeItem item = personalSpaceData.user.findMedal(6);
            if (item != null) {
                ImageLoader.with(AppContext.getAppContext()).load(item.image).into(certifyFlagView);
                certifyFlagView.setVisibility(View.VISIBLE);
            } else {
                certifyFlagView.setVisibility(View.GONE);
            }
        } else {
            followCountText.setText("-");
            fansCountText.setText("-");
        }

        // TextUtils.isEmpty is true for both null and "", so a missing signature falls back to the
        // default text.
        if (TextUtils.isEmpty(user.signature)) {
            signatureText.setText(R.string.public_default_signature);
        } else {
            signatureText.setText(user.signature);
        }
    }

    /**
     * Entrances load even when there is no session. Only the user binding and refresh depend on
     * being logged in.
     */
    private void loadUserInfo() {
        viewModel.loadEntrances();

        LoginSession session = UserManager.getInstance().getSession();
        if (session == null) {
            return;
        }
        // Binding the cached user first fills the screen before the network reply arrives.
        bindUserInfo(session.user);

        // The reply is a JSON string parsed into a UserProfile; a failed parse gives null, which
        // takes the error path below.
        UserManager.getInstance().refreshUser(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                UserProfile userProfile = JSONUtil.fromJson(result, UserProfile.class);
                // A guest or unparsable profile goes to onError with -100001 and a toast.
                // personalSpaceData keeps its previous value. A fragment that has left its
                // activity binds nothing.
                if (!isAdded()) {
                    return;
                }
                if (userProfile != null && !userProfile.isGuest()) {
                    personalSpaceData = userProfile;
                    bindUserInfo(personalSpaceData.user);
                } else {
                    onError(-100001,AppContext.getAppContext().getString(R.string.public_json_error));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Unlike onSuccess, this shows the toast without checking isAdded.
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Runs only while the GuidePrefs flag is unset. The flag is saved right after the guide is
     * shown, so the guide appears once even if it is never dismissed. The target view is looked up
     * in the activity, which is why the delayed caller checks isAdded first.
     */
    private void showGuide() {
        if (!GuidePrefs.isMeTaskGuided()) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(getActivity().findViewById(R.id.me_content_task));
            builder.setAlpha(80);
            builder.setOutsideTouchable(true);
            builder.setAutoDismiss(false);
            BaseGuide taskGuide = new MeTaskGuide();
            builder.addComponent(taskGuide);
            Guide guideView = builder.createGuide();
            guideView.show(getActivity());
            // The guide component gets its host only after show has created the guide view.
            taskGuide.setHost(guideView);
            GuidePrefs.setMeTaskGuided(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.me_fragment, container, false);
        // The ViewModel is scoped to the fragment, not to the view, so it outlives view
        // recreation.
        viewModel = new ViewModelProvider(this).get(EntranceViewModel.class);

        avatarView = (ImageView) mainLayout.findViewById(R.id.user_avatar);
        certifyFlagView = (ImageView)mainLayout.findViewById(R.id.user_avatar_certify_vflag);
        nicknameView = (TextView) mainLayout.findViewById(R.id.user_nickname);
        titleLayout = (UserTitleLayout) mainLayout.findViewById(R.id.user_title_info);
        idText = (TextView) mainLayout.findViewById(R.id.user_id_text);

        mainLayout.findViewById(R.id.user_follow_count_layout).setOnClickListener(this);
        mainLayout.findViewById(R.id.user_fans_count_layout).setOnClickListener(this);
        followCountText = (TextView) mainLayout.findViewById(R.id.user_follow_count);
        fansCountText = (TextView) mainLayout.findViewById(R.id.user_fans_count);
        signatureText = (TextView) mainLayout.findViewById(R.id.user_signature);

        mySpaceView = mainLayout.findViewById(R.id.user_my_space);
        myProfileView = mainLayout.findViewById(R.id.user_my_profile);
        mySpaceView.setOnClickListener(this);
        myProfileView.setOnClickListener(this);

        findEntranceLayout = mainLayout.findViewById(R.id.find_entrance_layout);
        findEntrancePager = (GridViewPager) mainLayout.findViewById(R.id.find_entrance_pager);
        // The observer is tied to the view's lifecycle, so it stops receiving when the view is
        // destroyed. A failed result or a null list hides the entrance area.
        viewModel.getEntrances().observe(getViewLifecycleOwner(), new Observer<Result<List<EntranceItem>>>() {
            @Override
            public void onChanged(Result<List<EntranceItem>> listResult) {
                if (listResult.isSuccess()) {
                    final List<EntranceItem> items = listResult.data;
                    if (items != null) {
                        findEntranceLayout.setVisibility(View.VISIBLE);
                        // The value passed to setColumnCount is the item count capped at 5: 3 items give 3, and
                        // 8 items give 5.
                        if (items.size() < 5) {
                            findEntrancePager.setColumnCount(items.size());
                        } else {
                            findEntrancePager.setColumnCount(5);
                        }
                        // The loader and the click listener both index into the same captured
                        // items list; setDataAllCount tells the pager how many positions to ask
                        // for.
                        GridViewPager pager = findEntrancePager;
                        pager.setDataAllCount(items.size());
                        pager.setImageTextLoaderInterface(new GridViewPager.ImageTextLoaderInterface() {
                            @Override
                            public void displayImageText(ImageView iv, TextView tv, int position) {
                                EntranceItem item = items.get(position);
                                ImageLoader.with(AppContext.getAppContext()).load(item.imageUrl).into(iv);
                                tv.setText(item.title);
                            }
                        });
                        pager.setGridItemClickListener(new GridViewPager.GridItemClickListener() {
                            @Override
                            public void click(int i) {
                                EntranceItem item = items.get(i);
                                // Each cell opens its link in a web page titled with the item's
                                // title.
                                WebViewActivity.open(getActivity(), item.title, item.link);
                            }
                        });
                        pager.show();
                    } else {
                        findEntranceLayout.setVisibility(View.GONE);
                    }
                } else {
                    findEntranceLayout.setVisibility(View.GONE);
                }
            }
        });

        mainLayout.findViewById(R.id.me_charge).setOnClickListener(this);
        mainLayout.findViewById(R.id.me_mall).setOnClickListener(this);
        mainLayout.findViewById(R.id.me_content_lv).setOnClickListener(this);
        mainLayout.findViewById(R.id.me_content_task).setOnClickListener(this);
        mainLayout.findViewById(R.id.me_content_wallet).setOnClickListener(this);
        mainLayout.findViewById(R.id.me_content_show_manager).setOnClickListener(this);
        mainLayout.findViewById(R.id.me_content_collect).setOnClickListener(this);
        mainLayout.findViewById(R.id.me_content_product_manager).setOnClickListener(this);

        mainLayout.findViewById(R.id.me_content_album_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // personalSpaceData is read at click time, so this works only after a refresh
                    // has succeeded; until then the exception is swallowed and nothing opens.
                    AlbumActivity.start(getActivity(), personalSpaceData.user.userId, true);
                } catch (Exception e) {

                }
            }
        });
        mainLayout.findViewById(R.id.me_content_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipHelper.openVipPage(getActivity());
            }
        });
        mainLayout.findViewById(R.id.me_content_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showGuide runs 300 ms after view creation and reaches the activity through
        // getActivity(), so it is skipped once the fragment has left its activity.
        AppContext.getAppContext().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    showGuide();
                }
            }
        }, 300);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.me_charge:    // 充值
            // Charge and wallet open the same wallet page, both under the charge title.
            case R.id.me_content_wallet: {      // 钱包
                WebViewActivity.open(getActivity(), getString(R.string.me_charge), ApiClient.getWalletUrl());
                break;
            }
            case R.id.me_mall: {    // 商城
                WebViewActivity.open(getActivity(), getString(R.string.me_mall), ApiClient.getStoreUrl());
                break;
            }
            case R.id.me_content_lv: {      // 等级
                WebViewActivity.open(getActivity(), getString(R.string.me_content_text_lv), ApiClient.getLevelUrl());
                break;
            }
            case R.id.me_content_task: {    // 任务
                WebViewActivity.open(getActivity(), getString(R.string.me_content_text_task),
                        ApiClient.getTaskUrl());
                break;
            }
            case R.id.me_content_collect: { // 收藏
                Context context = view.getContext();
                Intent intent = new Intent(context, FavoriteActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.me_content_show_manager: {    // 个人秀管理
                Context context = view.getContext();
                Intent intent = new Intent(context, PersonalShowActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.me_content_product_manager: { // 作品管理
                Context context = view.getContext();
                Intent intent = new Intent(context, OpusManagerActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_my_profile: {
                Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.user_my_space: {
                // Passes personalSpaceData as it stands, which is null before the first successful
                // refresh.
                PersonalSpaceActivity.start(getActivity(), personalSpaceData);
                break;
            }
            case R.id.user_follow_count_layout:
            // Follow and fans counts both open the same activity.
            case R.id.user_fans_count_layout: {
                startActivity(new Intent(getActivity(), FollowAndFansActivity.class));
                break;
            }
            default:
                break;
        }
    }
}
