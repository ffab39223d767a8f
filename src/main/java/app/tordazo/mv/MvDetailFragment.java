/*
 * Shows one feed item in the list screen inherited from MvListFragment, instead of a loaded feed.
 * newInstance serializes the item to JSON under the "key_data" argument, and onCreate parses it
 * back. onCreateView starts a new session id and switches pull-to-refresh off. refreshList wraps
 * the stored item in a Result and passes it to onSongsLoaded, the same entry point a loaded list
 * would use.
 */
package app.tordazo.mv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.main.FeedItem;
import app.tordazo.mvlist.MvListFragment;

import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * mv 详情页
 */
public class MvDetailFragment extends MvListFragment {

    public static MvDetailFragment newInstance(FeedItem work) {
        MvDetailFragment fragment = new MvDetailFragment();
        Bundle args = new Bundle();
        args.putString("key_data", JSONUtil.toJson(work));
        fragment.setArguments(args);
        return fragment;
    }

    private FeedItem work;
    private String sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) return;
        // If there are no arguments, work stays null and refreshList delivers an empty list.
        work = JSONUtil.fromJson(arguments.getString("key_data"), FeedItem.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new id is made each time the view is created, so getDownloadTag gives each created
        // view its own tag.
        sessionId = UUID.randomUUID().toString();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is disabled; the list content only ever comes from the stored item.
        refreshLayout.setEnabled(false);
        return view;
    }

    @Override
    protected String getDownloadTag() {
        return "MVDetailFragment_Download" + sessionId;
    }

    @Override
    protected void showGuide(View view) {}

    @Override
    public void refreshList() {
        List<FeedItem> songs = new ArrayList<>();
        if (work != null) songs.add(work);
        app.tordazo.Result<List<FeedItem>> songResult=new app.tordazo.Result<>(songs);
        // The result holds either exactly one item or none when work is null.
        onSongsLoaded(songResult);
    }
}
