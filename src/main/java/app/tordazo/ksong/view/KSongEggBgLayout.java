package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.tordazo.R;

/**
 * KSong的游戏Machine对应的主背景View
 * 宽度是屏幕宽度，高度是宽度 * 1410 / 1080，按照1080*1410设计图尺寸转换内边距
 */
public class KSongEggBgLayout extends FrameLayout {

    private int screenWidth;
    private int screenHeight;

    private int sideMargin;
    private int machineTopMargin;
    private int bonusTopMargin;
    private int statementTopMargin;
    private int buttonTopMargin;
    private int msgTopMargin;
    private int resultTopMargin;
    private int resultRightMargin;

    private View machineLayout;
    private View normalBonusLayout;
    private View superBonusLayout;
    private View statementView;
    private View buttonLayout;
    private View msgRecycler;
    private View resultLayout;
    public KSongEggBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeSizes();
    }

    /**
     * screenHeight follows the 1080:1410 design ratio. For example, a 1080 px wide screen gives
     * 1410 px, and a 720 px one gives 940.
     */
    private void computeSizes() {
        //设计稿基于1080*1410计算
        float dd = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = screenWidth * 1410 / 1080;

        //设计稿spx基于360*470，转化为dpx
        float spxToDpxScale = 1f * screenHeight / (470f * dd);
        float widthScale = 1f * screenWidth / (360f * dd);
        //左右边距通过宽度换算
        sideMargin = (int) (widthScale * 40f * dd);
        //按照设计稿，加上高度拓展缩放，将其换算成px
        machineTopMargin = (int) (spxToDpxScale * 64f * dd);
        bonusTopMargin = (int) (spxToDpxScale * 129f * dd);
        statementTopMargin = (int) (spxToDpxScale * 277f * dd);
        buttonTopMargin = (int) (spxToDpxScale * 349f * dd);
        msgTopMargin = (int) (spxToDpxScale * 380f * dd);
        resultTopMargin = (int) (spxToDpxScale * 375f * dd);
        resultRightMargin = (int) (spxToDpxScale * 32f * dd);
    }

    /**
     * A null side margin keeps the value from the layout. The top margin is always replaced.
     */
    private void setMargins(View view, Integer left, Integer right, int top) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if (left != null) {
            layoutParams.leftMargin = left;
        }
        if (right != null) {
            layoutParams.rightMargin = right;
        }
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Margins are applied once, after inflation. The sizes were already computed in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        machineLayout = findViewById(R.id.egg_machine_layout);
        normalBonusLayout = findViewById(R.id.egg_bonus_normal_layout);
        superBonusLayout = findViewById(R.id.egg_bonus_super_layout);
        statementView = findViewById(R.id.egg_statement);
        buttonLayout = findViewById(R.id.egg_button_layout);
        msgRecycler = findViewById(R.id.egg_bonus_msg_recycler);
        resultLayout = findViewById(R.id.egg_bonus_result_layout);
        //按设计稿换算出的px设置边距
        setMargins(machineLayout, sideMargin, sideMargin, machineTopMargin);
        setMargins(normalBonusLayout, sideMargin, sideMargin, bonusTopMargin);
        setMargins(superBonusLayout, sideMargin, sideMargin, bonusTopMargin);
        setMargins(statementView, sideMargin, sideMargin, statementTopMargin);
        setMargins(buttonLayout, sideMargin, sideMargin, buttonTopMargin);
        setMargins(msgRecycler, sideMargin, sideMargin, msgTopMargin);
        setMargins(resultLayout, null, resultRightMargin, resultTopMargin);
    }

    /**
     * Incoming specs are ignored: the view is always screen width by the design height, even if
     * the parent has less room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //按照设计稿尺寸大小计算
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY));
    }
}
