/*
 * Shows a bottom-sheet panel for drawing eggs from a normal or a super machine, with a ticket
 * counter and buttons for 1, 10 or 50 draws or continuous drawing. The constructor gives both
 * KSongEggBonusLayout views the same background and result views and hands them to an
 * EggBonusController. The controller's listener updates the ticket text, clears the button
 * highlight when drawing finishes, and opens a shortage dialog that can lead on to a recharge
 * dialog. Each show() first asks KSongManager for machine info, and applyEggInfo fills in the
 * ticket count and both bonus lists. The superMachine flag picks which layout is visible and is
 * passed to every start call.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.ksong.adapter.EggBonusMsgAdapter;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.display.EggBonusController;
import app.tordazo.ksong.display.KSongManager;
import app.tordazo.ksong.view.KSongEggBonusLayout;

import tordazo.app.base.AppContext;

import tordazo.app.base.util.ToastUtil;

public class EggDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    /**
     * Stays 0 unless setEggId is called, and is passed unchanged to every EggBonusController.start
     * call; setEggId returns this so it can be chained before show().
     */
    private long eggId;
    /**
     * Changed only by the two machine buttons, and only while the controller is not busy, so the
     * machine cannot switch in the middle of a draw.
     */
    private boolean superMachine = false;

    private View eggBg;
    private View bonusResultLayout;
    private ImageView bonusResultImg;
    private TextView bonusResultNumber;
    private TextView eggNumberText;

    private View normalMachineButton;
    private View superMachineButton;

    private KSongEggBonusLayout normalBonusLayout;
    private KSongEggBonusLayout superBonusLayout;

    private View oneButton;
    private View tenButton;
    private View fiftyButton;
    private TextView autoButton;

    private RecyclerView bonusMsgRecycler;
    private EggBonusMsgAdapter bonusMsgAdapter;

    /**
     * Built once in the constructor and set on each new SpannableString that updateTicketText
     * creates.
     */
    private final ForegroundColorSpan ticketSpan;

    private EggBonusController eggManager;

    /**
     * Shared by both paths that open EggRechargeDialog, the ticket-count click and the buy action
     * of the shortage dialog, so a recharge result always lands in updateTicketText.
     */
    private EggRechargeDialog.OnRechargeListener ticketListener = this::updateTicketText;

    private EggBonusController.BonusListener eggBonusListener = new EggBonusController.BonusListener() {
        @Override public void onGranted(long ticketCount) {
            updateTicketText(ticketCount);
        }

        @Override public void onFinished() {
            // Clearing all four flags also restores the auto button's label, which onClick reads
            // to choose between stopping and starting.
            updateDrawButtons(false, false, false, false);
        }

        // Opens EggLackingDialog; its buy action opens a recharge dialog whose result updates this
        // dialog's ticket text.
        @Override public void onRetryNeeded() {
            EggLackingDialog dialog = new EggLackingDialog(getContext());
            dialog.setBuyListener(() -> {
                EggRechargeDialog rechargeDialog = new EggRechargeDialog(getContext());
                rechargeDialog.setRechargeListener(ticketListener);
                rechargeDialog.show();
            });
            dialog.show();
        }
    };

    public EggDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.ksong_egg_dialog, null);
        setContentView(view);
        setupBottomSheet(context, view);

        eggBg = findViewById(R.id.egg_bg);
        bonusResultLayout = findViewById(R.id.egg_bonus_result_layout);
        bonusResultImg = findViewById(R.id.egg_bonus_result_img);
        bonusResultNumber = findViewById(R.id.egg_bonus_result_number);

        findViewById(R.id.egg_history).setOnClickListener(this);
        findViewById(R.id.egg_rule).setOnClickListener(this);
        eggNumberText = findViewById(R.id.egg_number);
        eggNumberText.setOnClickListener(this);

        normalMachineButton = findViewById(R.id.egg_normal_machine);
        normalMachineButton.setOnClickListener(this);
        superMachineButton = findViewById(R.id.egg_super_machine);
        superMachineButton.setOnClickListener(this);

        normalBonusLayout = findViewById(R.id.egg_bonus_normal_layout);
        // Both layouts share one background view and one set of result views, so whichever machine
        // is showing draws into the same result area.
        normalBonusLayout.setEggBg(eggBg);
        normalBonusLayout.setResultViews(bonusResultLayout, bonusResultImg, bonusResultNumber);
        superBonusLayout = findViewById(R.id.egg_bonus_super_layout);
        superBonusLayout.setEggBg(eggBg);
        superBonusLayout.setResultViews(bonusResultLayout, bonusResultImg, bonusResultNumber);

        oneButton = findViewById(R.id.egg_one_button);
        oneButton.setOnClickListener(this);
        tenButton = findViewById(R.id.egg_ten_button);
        tenButton.setOnClickListener(this);
        fiftyButton = findViewById(R.id.egg_fifty_button);
        fiftyButton.setOnClickListener(this);
        autoButton = findViewById(R.id.egg_auto_button);
        autoButton.setOnClickListener(this);

        bonusMsgRecycler = findViewById(R.id.egg_bonus_msg_recycler);
        bonusMsgAdapter = new EggBonusMsgAdapter();
        bonusMsgRecycler.setAdapter(bonusMsgAdapter);
        bonusMsgAdapter.bindRecyclerView(bonusMsgRecycler);

        ticketSpan = new ForegroundColorSpan(Color.parseColor("#FCFCFC"));

        // The controller holds both layouts; which one a draw uses depends on the superMachine
        // flag passed to start.
        eggManager = new EggBonusController(normalBonusLayout, superBonusLayout);
        eggManager.setListener(eggBonusListener);
    }

    private void requestEggInfo() {
        // Cached and fresh results both go through applyEggInfo, so a cached value can be shown
        // first and then replaced; on error nothing changes and the earlier text stays.
        KSongManager.getInstance().loadCurrentUser(new KSongManager.DataCallback<EggMachineInfo>() {
            @Override public void onSuccess(EggMachineInfo result) {
                applyEggInfo(result);
            }

            @Override public void onCache(EggMachineInfo result) {
                applyEggInfo(result);
            }

            @Override public void onError(int code, String msg) {

            }
        });
    }

    private void updateDrawButtons(boolean oneSelected, boolean tenSelected, boolean fiftySelected, boolean autoSelected) {
        oneButton.setSelected(oneSelected);
        tenButton.setSelected(tenSelected);
        fiftyButton.setSelected(fiftySelected);
        autoButton.setSelected(autoSelected);
        // The label doubles as state: onClick compares it with the public_stop string to tell
        // whether auto drawing is running.
        autoButton.setText(autoSelected ? R.string.public_stop : R.string.ksong_egg_auto_times);
    }

    private void updateTicketText(long ticketCount) {
        String ticket = AppContext.getContext().getString(R.string.ksong_egg_ticket);
        String text = ticket + " " + ticketCount;
        SpannableString span = new SpannableString(text);
        // Only the label part is coloured. For example, a 6-character label with 12 tickets gives
        // a 9-character text, and only characters 0–5 get the span.
        span.setSpan(ticketSpan, 0, ticket.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        eggNumberText.setText(span);
    }

    /**
     * Exactly one machine button is selected and exactly one bonus layout is visible, both chosen
     * by superMachine.
     */
    private void updateMachineViews() {
        normalMachineButton.setSelected(!superMachine);
        superMachineButton.setSelected(superMachine);
        normalBonusLayout.setVisibility(superMachine ? View.GONE : View.VISIBLE);
        superBonusLayout.setVisibility(superMachine ? View.VISIBLE : View.GONE);
    }

    private void applyEggInfo(EggMachineInfo result) {
        updateTicketText(result.myEgg);
        normalBonusLayout.setBonusList(result.bonusList);
        superBonusLayout.setBonusList(result.advancedBonusList);
        // Re-applies the visibility for the current flag after new bonus lists are set.
        updateMachineViews();
    }

    public void addBonusMessage(String msg) {
        bonusMsgAdapter.addItemAtTop(msg, true);
    }

    public void stopEgg() {
        // Resets only the controller; unlike the stop branch of the auto button, it does not
        // change the draw-button highlight itself.
        eggManager.reset();
    }

    public EggDialog setEggId(long eggId) {
        this.eggId = eggId;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.egg_history) {
            new EggHistoryDialog(v.getContext()).show();
        } else if (id == R.id.egg_rule) {
            new EggRuleDialog(v.getContext()).show();
        } else if (id == R.id.egg_number) {
            EggRechargeDialog dialog = new EggRechargeDialog(v.getContext());
            dialog.setRechargeListener(ticketListener);
            dialog.show();
        } else if (id == R.id.egg_normal_machine) {
            // A machine switch while a draw is in progress only shows a toast and leaves the flag
            // unchanged.
            if (eggManager.isBusy()) {
                ToastUtil.showToast(R.string.ksong_egg_doing);
            } else {
                superMachine = false;
                updateMachineViews();
            }
        } else if (id == R.id.egg_super_machine) {
            if (eggManager.isBusy()) {
                ToastUtil.showToast(R.string.ksong_egg_doing);
            } else {
                superMachine = true;
                updateMachineViews();
            }
        } else if (id == R.id.egg_one_button) {
            // start returns whether the draw was accepted, and the button is highlighted only in
            // that case.
            if (eggManager.start(eggId, superMachine, 1)) {
                updateDrawButtons(true, false, false, false);
            }
        } else if (id == R.id.egg_ten_button) {
            if (eggManager.start(eggId, superMachine, 10)) {
                updateDrawButtons(false, true, false, false);
            }
        } else if (id == R.id.egg_fifty_button) {
            if (eggManager.start(eggId, superMachine, 50)) {
                updateDrawButtons(false, false, true, false);
            }
        } else if (id == R.id.egg_auto_button) {
            // A stop label means auto drawing is active, so this click resets the controller and
            // clears every highlight.
            if (TextUtils.equals(autoButton.getText(), v.getResources().getString(R.string.public_stop))) {
                eggManager.reset();
                updateDrawButtons(false, false, false, false);
            } else if (eggManager.start(eggId, superMachine, Integer.MAX_VALUE)) {
                updateDrawButtons(false, false, false, true);
            }
        }
    }

    @Override
    public void show() {
        // The request is made before super.show() on every show, so the data may arrive after the
        // sheet is already visible.
        requestEggInfo();
        super.show();
    }
}
