/*
 * A RelativeLayout that shows a reward button and a summary of who has given red packets. The host
 * calls setup, or init for the default style, to store the owner ids, the category and a
 * RedPaperParam; setup then inflates one of two layouts into this view and wires the button to an
 * OnRewardListener. updateRewardText fills the summary line from a list and a total count, and
 * tapping the summary opens RedPaperListActivity with the owner ids, category, param sid and
 * count. Styles 1 and 2 use the redpaper layout and a count-only summary; any other style uses the
 * plain layout and a list of names.
 */
package com.elnoren.mobile.redpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class ViewReward extends RelativeLayout {

    /**
     * initView and updateRewardText compare styles against the literals 1 and 2; any other value
     * behaves like STYLE_DEFAULT.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_SINGLE = 1;
    public static final int STYLE_MULTI = 2;
    public Handler handler = new Handler();
    // 用户
    public String uid;
    /**
     * Owner puid; initView compares it with the signed-in account's puid to decide whether the
     * reward button shows.
     */
    public String puid;
    public int category;

    public RedPaperParam param;
    public View rootView;
    public TextView contentText;
    public Button rewardButton;
    public boolean pending;

    public OnRewardListener rewardListener;
    public int style;

    public ViewReward(Context context) {
        this(context, null);
    }

    public ViewReward(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewReward(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after uid, puid and param are stored, as setup does, because the button visibility
     * check reads puid and later clicks read param.
     */
    public final void initView(int style, Context context) {
        LayoutInflater inflator = LayoutInflater.from(context);
        if (style == 1 || style == 2) {
            // With attachToRoot true the inflater adds the layout's views to this view and returns
            // this view itself, so rootView, hide and show act on the whole widget.
            rootView = inflator.inflate(R.layout.view_reward_redpaper, this, true);
        } else {
            rootView = inflator.inflate(R.layout.view_reward, this, true);
        }
        // Setting a click listener, even a null one, makes a View clickable, so taps on empty
        // parts of the widget are consumed here instead of reaching a parent.
        rootView.setOnClickListener(null);
        rewardButton= (Button) rootView.findViewById(R.id.btn_reward);
        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onReward();
                }
            }
        });
        // Style 1 keeps the button visibility set by the layout; other styles hide the button when
        // the viewer owns the content (equal puids) and show it otherwise.
        if (style != 1) {
            Account account = AccountManager.getInstance().getAccount();
            if (StringUtils3.isEqual(account.getPuid(), puid)) {
                rewardButton.setVisibility(GONE);
            }
            else {
                rewardButton.setVisibility(VISIBLE);
            }
        }
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        // The summary stays hidden until updateRewardText fills it.
        contentText.setVisibility(View.GONE);
    }

    public void setup(int style, String uid, String puid, int category, RedPaperParam param) {
        this.style = style;
        this.uid = uid;
        this.puid = puid;
        this.category = category;
        this.param = param;
        initView(style, getContext());
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void init(String uid, String puid, int category, RedPaperParam param) {
        setup(STYLE_DEFAULT, uid, puid, category, param);
    }

    public void setOnRewardListener(OnRewardListener listener) {
        this.rewardListener = listener;
    }

    /**
     * Proceeds only when setup supplied a param with a non-empty sid.
     */
    public void refresh() {
        if (param != null && !StringUtils3.isEmpty(param.getSid())) {
            loadRedPapers(getContext().getApplicationContext());
        }
    }

    public final void loadRedPapers(Context context) {
    }

    /**
     * Requires initView to have run so that contentText exists, and in the default style
     * redPaperList must be non-null; styles 1 and 2 show only the formatted count and ignore the
     * list.
     */
    public final void updateRewardText(List<RedPaper> redPaperList, final int redPaperCount) {
        if (style == 1){
            String desc = String.format(getContext().getString(R.string.how_user_reward), redPaperCount);
            contentText.setText(desc);
            contentText.setVisibility(View.VISIBLE);
            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(param == null) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), RedPaperListActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("byUid", uid);
                    extras.putString("byPuid", puid);
                    extras.putInt("category", category);
                    extras.putString("sid", param.getSid());
                    extras.putInt("redPaperCount", redPaperCount);
                    intent.putExtras(extras);
                    getContext().startActivity(intent);
                }
            });
        }
        else if (style == 2){
            String desc = String.format(getContext().getString(R.string.how_user_reward), redPaperCount);
            contentText.setText(desc);
            contentText.setVisibility(View.VISIBLE);
            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(param == null) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), RedPaperListActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("byUid", uid);
                    extras.putString("byPuid", puid);
                    extras.putInt("category", category);
                    extras.putString("sid", param.getSid());
                    extras.putInt("redPaperCount", redPaperCount);
                    intent.putExtras(extras);
                    getContext().startActivity(intent);
                }
            });
        }
        else {
            // An empty list hides the summary even when redPaperCount is positive.
            if (!redPaperList.isEmpty()) {
                String names = "";
                // Lists at most three names: up to the first two, then always the last; five items
                // A to E give "A, B, E", two give "A, B", and one gives just "A".
                for (int i = 0; i < redPaperList.size() - 1 && i < 2; i++) {
                    names += redPaperList.get(i).getName() + ", ";
                }
                names += redPaperList.get(redPaperList.size() - 1).getName();

                String prefix = getContext().getString(R.string.user_reward);
                // Appends a space, a fixed marker only when the count exceeds 3, then the count
                // and the user_reward string; a count of 5 yields " " + marker + "5" +
                // user_reward.
                String desc = " " + (redPaperCount > 3 ? "等" : "") + redPaperCount + prefix;
                SpannableString sps = new SpannableString(names + desc);
                // The names are drawn dark grey and the count part blue; both span bounds come
                // from names.length(), so each range covers exactly its own text.
                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, names.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), names.length(), names.length() + desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sps);
                contentText.setVisibility(View.VISIBLE);
                contentText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(param == null) {
                            return;
                        }
                        // The list screen receives the owner uid and puid as byUid and byPuid,
                        // plus the category, the param sid and the count captured when this text
                        // was bound.
                        Intent intent = new Intent(getContext(), RedPaperListActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("byUid", uid);
                        extras.putString("byPuid", puid);
                        extras.putInt("category", category);
                        extras.putString("sid", param.getSid());
                        extras.putInt("redPaperCount", redPaperCount);
                        intent.putExtras(extras);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                contentText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Notified when the reward button is tapped; with no listener set, the tap does nothing.
     */
    public static interface OnRewardListener {
        public void onReward();
    }
}
