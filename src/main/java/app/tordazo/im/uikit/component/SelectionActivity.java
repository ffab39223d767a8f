/*
 * A full-screen editor that collects a single-line text, a multi-line text or a choice from a list
 * and hands it back through a static callback. Static starters pack the title, subtitle, initial
 * text, length limit and a type code into a Bundle and start the activity, and onCreate reads that
 * Bundle to shape the views. The title bar's confirm button calls confirm, which delivers the
 * result and finishes, and onDestroy drops the callback. Only one callback is kept at a time, so a
 * new launch replaces any earlier one.
 */
package app.tordazo.im.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.tordazo.R;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import tordazo.app.base.util.DensityUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.ArrayList;

import lib.text.input.util.count.TextCountUtil;

public class SelectionActivity extends Activity {
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private RadioGroup radioGroup;
    private EditText contentEdit;
    private TextView countView;
    private TextView subTitleView;
    private int contentType;
    /**
     * Static so it carries over from launch to the new activity instance; the raw type lets the
     * text types deliver a String and the list type an Integer.
     */
    private static ResultCallback callback;

    /**
     * For the text types an empty field shows a toast and keeps the screen open; with no callback
     * set, the screen still closes.
     */
    private void confirm(){
        switch (contentType){
            // list selection
            case 2:
                if (callback != null){
                    // Radio buttons get their list index as id, so this passes the chosen index,
                    // or -1 when nothing is checked.
                    callback.onResult(radioGroup.getCheckedRadioButtonId());
                }
                finish();
                break;
            // single line / multi line text
            case 1:
            case 3:
                if (TextUtils.isEmpty(contentEdit.getText().toString())){
                    ToastUtil.showToast(R.string.public_text_empty);
                    return;
                }
                if (callback != null){
                    callback.onResult(contentEdit.getText().toString());
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    public static void startMultiLine(Context context, String title, String subTitle, String initContent, int limit, ResultCallback callback){
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("sub_title", subTitle);
        bundle.putString("init_content", initContent);
        bundle.putInt("limit", limit);
        bundle.putInt("type", 3);
        launch(context, bundle, callback);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the screen. The callback is stored
     * after startActivity, and the new instance reads it only later, when confirm runs.
     */
    private static void launch(Context context, Bundle bundle, ResultCallback callback) {
        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putExtra("content", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        SelectionActivity.callback = callback;
    }

    public static void startSingleLine(Context context, String title, String subTitle, String initContent, int limit, ResultCallback callback){
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("sub_title", subTitle);
        bundle.putString("init_content", initContent);
        bundle.putInt("limit", limit);
        bundle.putInt("type", 1);
        launch(context, bundle, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_selection_activity);

        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewById(R.id.edit_title_bar);
        radioGroup = (RadioGroup) findViewById(R.id.content_list_rg);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        contentEdit = (EditText) findViewById(R.id.edit_content_et);
        countView = (TextView) findViewById(R.id.edit_content_count);

        // Every value is read from the Bundle stored under content; a missing int such as limit or
        // type reads as 0, and type 0 falls to the default case, which finishes.
        Bundle bundle = getIntent().getBundleExtra("content");
        int max = bundle.getInt("limit");
        contentType = bundle.getInt("type");
        String txt = bundle.getString("init_content");
        switch (contentType){
            // single line text
            case 1:
                radioGroup.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(txt)){
                    contentEdit.setText(txt);
                    contentEdit.setSelection(txt.length());
                }
                break;
            // multi line text
            case 3:
                radioGroup.setVisibility(View.GONE);
                contentEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // Multi-line mode gives the field a fixed 200dp height, a 600dp cap and top-left
                // text, so long input wraps downward.
                contentEdit.setHeight(DensityUtil.dp2px(this, 200));

                contentEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);

                contentEdit.setLines(8);
                //设置最小行数
                contentEdit.setMinLines(4);

                contentEdit.setGravity(Gravity.TOP | Gravity.LEFT);
                contentEdit.setHorizontallyScrolling(false);
                contentEdit.setMaxHeight(DensityUtil.dp2px(this , 600));
                if (!TextUtils.isEmpty(txt)){
                    contentEdit.setText(txt);
                    contentEdit.setSelection(txt.length());
                }
                break;
            // list selection
            case 2:
                contentEdit.setVisibility(View.GONE);
                // The list type reads its options under list and the preselected index under
                // default_select_item_index, and neither key is set by startSingleLine or
                // startMultiLine.
                ArrayList<String> list = bundle.getStringArrayList("list");
                if (list == null || list.size() == 0){
                    // An empty or absent list returns before the title bar, subtitle and counter
                    // are set up.
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    RadioButton button = new RadioButton(this);
                    button.setText(list.get(i));
                    // Using the index as the view id ties getCheckedRadioButtonId in confirm back
                    // to the list position, so index 0 becomes id 0.
                    button.setId(i);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT);
                    radioGroup.addView(button, i, params);
                }
                int defaultIndex =  bundle.getInt("default_select_item_index");
                // A missing default index reads as 0, which checks the first option.
                radioGroup.check(defaultIndex);
                radioGroup.invalidate();
                break;
            default:
                finish();
                return;
        }

        titleBarLayout.setTitle(bundle.getString("title"), ITitleBarLayout.POSITION.MIDDLE);
        titleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBarLayout.getRightIcon().setVisibility(View.GONE);
        titleBarLayout.getRightTitle().setText(getResources().getString(R.string.public_confirm));
        titleBarLayout.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        String subTitle = bundle.getString("sub_title");
        subTitleView.setText(subTitle);

        // A limit of 0 or less hides the counter and applies no length cap.
        if (max > 0){
            countView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(txt)){
                countView.setText("0/" + max);
            } else {
                // The starting count uses TextCountUtil's length, the same measure the watcher
                // uses, so the counter agrees with later edits.
                countView.setText(TextCountUtil.getLength(txt) + "/" + max);
            }
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int count_num = TextCountUtil.getLength(s);
                    // Over the limit, the text is cut to max and set again. That setText calls
                    // this watcher once more, where the count no longer exceeds max, so it stops.
                    // With max 10, an eleventh unit is trimmed back to 10 and the counter shows
                    // 10/10.
                    if (count_num > max) {
                        CharSequence content = TextCountUtil.subSequence(s, 0, max);
                        contentEdit.setText(content);
                        // 将光标移动到最后。
                        contentEdit.setSelection(content.length());
                        count_num = max;
                    }
                    countView.setText(count_num + "/" + max);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static callback when the screen is destroyed, so it does not keep the caller
        // referenced after the screen is gone.
        callback = null;
    }
}
