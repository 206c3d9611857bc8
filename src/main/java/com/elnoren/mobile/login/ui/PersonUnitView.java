/*
 * Shows a user's unit accounts from UnitAccountData in one of three states, chosen by
 * setAccountData after it hides every section. Non-empty getFids gives up to three rows, plus a
 * more entry when there are over three. An empty list with trust fields set gives a trust row
 * marked unverified. With neither, only a bind entry is shown. Rows are SwipeMenuLayoutFix views
 * whose touch listener records the last row touched, so a move anywhere in this view can close
 * that row's open menu. All taps go to AccountClickListener, which may be null.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class PersonUnitView extends LinearLayout {
    private AccountClickListener accountClickListener;

    private View llBindUnit; //完全未绑定单位时的绑定单位入口
    private View llTrustUnit; //未主动实名认证 信任单位显示
    private TextView tvUnitName; //信任单位 单位名称
    private TextView tvAccountID;  //信任单位 组织id
    private TextView tvAccountIDRight;  //信任单位 组织id 未认证
    private TextView tvAuthTip;  //未认证提示
    private View line;  //分割线
    private LinearLayout llAccountList;  //单位列表
    private TextView tvAddUnit;//绑定单位
    private LinearLayout llAccountMore;
    private View rlMore;//展开更多
    private TextView tvMore;
    private View rlDelList;
    private TextView tvDelList;
    private SwipeMenuLayout smLayout; //信任单位的layout
    private SwipeMenuLayoutFix openSwipeLayout; //最近触摸的单位layout

    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs once whichever
     * is used.
     */
    public PersonUnitView(Context context) {
        this(context, null);
    }

    public PersonUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called only when getFids is null or empty. When both trust fields are empty, only the bind
     * entry is shown. Otherwise the trust row shows whichever fields are non-empty, the unverified
     * status and tip, and hides its own divider.
     */
    private void setNoUnitView(UnitAccountData unitAccountData) {
        String trustUName = unitAccountData.getTrustuname();
        String trustUnitName = unitAccountData.getTrustunitname();
        if (StringUtils3.isEmpty(trustUName) && StringUtils3.isEmpty(trustUnitName)) {
            llBindUnit.setVisibility(View.VISIBLE);
        } else {
            if (!StringUtils3.isEmpty(trustUnitName)) {
                tvUnitName.setText(trustUnitName);
            }
            if (!StringUtils3.isEmpty(trustUName)) {
                tvAccountID.setText(getResources().getString(R.string.persioninfo_OrganizationID_label) + trustUName);
            }
            tvAccountIDRight.setText(R.string.auth_status_undo);
            tvAccountIDRight.setVisibility(VISIBLE);
            tvAuthTip.setVisibility(View.VISIBLE);
            llTrustUnit.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);

        }
    }

    /**
     * Attached only to rows with swiping enabled, as decided in addUnitItems.
     */
    private void setTouchListener(final SwipeMenuLayoutFix swipeMenuLayout) {
        swipeMenuLayout.setListener(new SwipeMenuLayoutFix.TouchListener() {
            @Override public void onTouch(MotionEvent ev) {
                // The row is recorded once its gesture ends.
                if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
                    if (openSwipeLayout != swipeMenuLayout) {
                        openSwipeLayout = swipeMenuLayout;
                    }
                }
            }
        });
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // Any move anywhere in this view runs the check on the recorded
        // row before dispatching.
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            if (openSwipeLayout != null && openSwipeLayout.isMenuOpen()) {
                openSwipeLayout.smoothCloseMenu();
            }
        }
        // The event is always passed on, so children still receive the move that triggered the
        // close.
        return super.dispatchTouchEvent(event);
    }

    //计算主动认证view的高度
    public int getUnitViewHeight() {
        // Measures whichever of the bind entry and trust row is visible, checking the bind entry
        // first. Returns 0 when neither is visible, as when unit rows are shown or before
        // setAccountData.
        int height = 0;
        if (llBindUnit.getVisibility() == VISIBLE) {
            height = measureHeight(llBindUnit);
        } else if (llTrustUnit.getVisibility() == VISIBLE) {
            height = measureHeight(llTrustUnit);
        }
        return height;
    }

    private void addUnitItems(List<UnitItem> itemList) {
        // Each entry gets a freshly inflated row, added to llAccountList in list order.
        for (int index = 0; index < itemList.size(); index++) {
            final UnitItem item = itemList.get(index);
            View unitView = LayoutInflater.from(getContext()).inflate(R.layout.item_person_account, null);
            TextView tvUnitName = unitView.findViewById(R.id.tvUnitName);
            TextView tvAccountID = unitView.findViewById(R.id.tvAccountID);
            View line = unitView.findViewById(R.id.line);
            View delete = unitView.findViewById(R.id.delete);
            View setting = unitView.findViewById(R.id.setting);
            SwipeMenuLayoutFix swipeMenuLayout = unitView.findViewById(R.id.smLayout);
            // True only for a one-entry list, so a lone row cannot be swiped.
            if (index == itemList.size() - 1 && itemList.size() == 1) {
                swipeMenuLayout.setSwipeEnable(false);
            }
            // With a positive fid and a blank uname, only the unit name is shown. Otherwise the ID
            // line shows the label followed by uname.
            if (item.getFid() > 0) {
                if (StringUtils3.isBlank(item.getUname())) {
                    tvAccountID.setVisibility(View.GONE); //只有单位名称的bind过来的单位
                    tvUnitName.setText(item.getUnitname());
                } else {
                    tvUnitName.setText(item.getUnitname());
                    tvAccountID.setText(getResources().getString(R.string.persioninfo_OrganizationID_label) + item.getUname());
                }
            } else {
                tvAccountID.setVisibility(View.VISIBLE);
                tvUnitName.setText(item.getUnitname());
                tvAccountID.setText(getResources().getString(R.string.persioninfo_OrganizationID_label) + item.getUname());
            }
            // The first row has no divider above it.
            if (index == 0) {
                line.setVisibility(GONE);
            } else {
                line.setVisibility(VISIBLE);
            }
            setDeleteClickListener(delete, item, swipeMenuLayout);
            // Only rows after the first get a visible setting action; every row gets the delete
            // action.
            if (index > 0) {
                setting.setVisibility(VISIBLE);
                setSettingClickListener(setting, item, swipeMenuLayout);
            }
            // Runs after the swipe check above, so a lone non-swiping row never becomes
            // openSwipeLayout.
            if (swipeMenuLayout.isSwipeEnable()) {
                setTouchListener(swipeMenuLayout);
            }
            llAccountList.addView(unitView);
        }
    }

    private int measureHeight(View view) {
        // UNSPECIFIED in both directions gives the natural height without any parent constraint.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private void initViews(Context context) {
        // Inflates with this view as parent, so every lookup below searches this view's own
        // children.
        inflate(context, R.layout.view_person_account, this);
        llBindUnit = findViewById(R.id.llBindUnit);
        TextView tv_label = llBindUnit.findViewById(R.id.tv_label);
        tv_label.setText(R.string.persioninfo_bind_unit);
        llTrustUnit = findViewById(R.id.llTrustUnit);
        tvUnitName = llTrustUnit.findViewById(R.id.tvUnitName);
        tvAccountID = llTrustUnit.findViewById(R.id.tvAccountID);
        tvAccountIDRight = llTrustUnit.findViewById(R.id.tvAccountIDRight);
        tvAuthTip = llTrustUnit.findViewById(R.id.tvAuthTip);
        line = llTrustUnit.findViewById(R.id.line);
        smLayout = llTrustUnit.findViewById(R.id.smLayout);
        // The trust row never swipes; it responds only to taps through clickListener.
        smLayout.setSwipeEnable(false);
        llAccountList = findViewById(R.id.llAccountList);
        tvAddUnit = findViewById(R.id.tvAddUnit);
        llAccountMore = findViewById(R.id.llAccountMore);
        rlMore = findViewById(R.id.rlMore);
        tvMore = findViewById(R.id.tvMore);
        rlDelList = findViewById(R.id.rlDelList);
        tvDelList = findViewById(R.id.tvDelList);
        // clickListener is already set here: instance field initializers run after the superclass
        // constructor and before the constructor body calls initViews.
        llBindUnit.setOnClickListener(clickListener);
        smLayout.setOnClickListener(clickListener);
        tvAuthTip.setOnClickListener(clickListener);
        tvAddUnit.setOnClickListener(clickListener);
        tvMore.setOnClickListener(clickListener);
        tvDelList.setOnClickListener(clickListener);

    }

    /**
     * Picks the callback by view identity. The bind entry and tvAddUnit both lead to
     * onAddUnitClick; clicks on any other view do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            if (view == llBindUnit) {
                if (accountClickListener != null) {
                    accountClickListener.onAddUnitClick();
                }
            } else if (view == smLayout) {
                if (accountClickListener != null) {
                    accountClickListener.onTrustUnitClick();
                }
            } else if (view == tvAuthTip) {
                if (accountClickListener != null) {
                    accountClickListener.onAuthTipClick();
                }
            } else if (view == tvAddUnit) {
                if (accountClickListener != null) {
                    accountClickListener.onAddUnitClick();
                }
            } else if (view == tvMore) {
                if (accountClickListener != null) {
                    accountClickListener.onMoreClick();
                }
            } else if (view == tvDelList) {
                if (accountClickListener != null) {
                    accountClickListener.onDelListClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * Reports the entry, then closes the row's menu whether or not a listener is set.
     */
    private void setDeleteClickListener(View delete, final UnitItem item, final SwipeMenuLayout swipeMenuLayout) {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (accountClickListener != null) {
                    accountClickListener.onDeleteUnit(item);
                }
                swipeMenuLayout.smoothCloseMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Attached only to rows after the first; reports the entry through onSettingClick, then closes
     * the row's menu.
     */
    private void setSettingClickListener(View setting, final UnitItem item, final SwipeMenuLayout swipeMenuLayout) {
        setting.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (accountClickListener != null) {
                    accountClickListener.onSettingClick(item);
                }
                swipeMenuLayout.smoothCloseMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    public void setAccountClickListener(AccountClickListener accountClickListener) {
        this.accountClickListener = accountClickListener;
    }

    public void setAccountData(UnitAccountData unitAccountData) {
        // A null argument is ignored and leaves the current display as it is.
        if (unitAccountData != null) {
            // Every section is hidden and the list emptied first, so each call starts from the
            // same state whatever the previous data was.
            llBindUnit.setVisibility(GONE);
            llTrustUnit.setVisibility(GONE);
            llAccountMore.setVisibility(GONE);
            rlMore.setVisibility(GONE);
            tvAuthTip.setVisibility(GONE);
            tvAccountIDRight.setText("");
            tvUnitName.setText("");
            // Looked up from this whole view by id rather than through the line field.
            View line = findViewById(R.id.line);
            line.setVisibility(View.VISIBLE);
            llAccountList.removeAllViews();
            List<UnitItem> fids = unitAccountData.getFids();
            if (fids != null && !fids.isEmpty()) {
                List<UnitItem> itemList = new ArrayList<>();
                // Only the first three entries are shown. With five entries, rows for entries 0 to
                // 2 are added and rlMore becomes visible.
                if (fids.size() > 3) {
                    itemList.addAll(fids.subList(0, 3));
                    rlMore.setVisibility(VISIBLE);
                } else {
                    itemList.addAll(fids);
                }
                addUnitItems(itemList);
                llAccountMore.setVisibility(VISIBLE);
                findViewById(R.id.line).setVisibility(GONE);
            } else { //没有已认证的单位
                setNoUnitView(unitAccountData);
            }
        }
    }


    /**
     * Independent of setAccountData, which never changes rlDelList.
     */
    public void setDelUnitViewVisibility(boolean delUnitViewVisibility) {
        rlDelList.setVisibility(delUnitViewVisibility ? VISIBLE : GONE);
    }

    /**
     * onSettingClick and onDeleteUnit receive the UnitItem their row was built from.
     */
    public interface AccountClickListener {
        void onSettingClick(UnitItem unitItem);

        void onDeleteUnit(UnitItem unitItem);

        void onAddUnitClick();

        void onTrustUnitClick();

        void onAuthTipClick();

        void onMoreClick();

        void onDelListClick();

    }
}
