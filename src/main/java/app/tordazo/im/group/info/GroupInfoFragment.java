/*
 * Shows a group's info screen. It inflates the layout, reads the group id stored under the key
 * group_id in the fragment arguments, and hands that id, with a router bound to this fragment, to
 * the GroupInfoLayout.
 */
package app.tordazo.im.group.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.BaseFragment;
import app.tordazo.R;

public class GroupInfoFragment extends BaseFragment {
	private GroupInfoLayout infoLayout;
	private View rootView;

	private void initViews() {
		infoLayout = rootView.findViewById(R.id.group_info_layout);
		Bundle bundle = getArguments();
		String groupId = bundle.getString("group_id");
		infoLayout.setGroupId(groupId);
		infoLayout.setRouter(new GroupInfoRouter(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView=inflater.inflate(R.layout.im_group_info_fragment,container,false);
		// This must run after inflation, because initViews finds its views through rootView.
		initViews();
		return rootView;
	}
}
