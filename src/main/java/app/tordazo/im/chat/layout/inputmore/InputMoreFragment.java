/*
 * Inflates the extra-actions input panel and, when the view is created, hands this fragment's list
 * of more items to the InputMoreLayout inside it.
 */
package app.tordazo.im.chat.layout.inputmore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordazo.R;
import app.tordazo.im.chat.base.BaseInputFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Input extra actions fragment.
 */
@Deprecated
public class InputMoreFragment extends BaseInputFragment {

    private View rootView;
    /**
     * Starts empty, and nothing in this class adds items to it.
     */
    private List<MoreItem> moreItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.im_chat_inputmore_fragment,container,false);

        // The lookup must run on the freshly inflated rootView, since the layout lives inside it.
        InputMoreLayout inputMoreLayout = rootView.findViewById(R.id.input_extra_area);
        inputMoreLayout.setActions(moreItems);
        return rootView;
    }

}
