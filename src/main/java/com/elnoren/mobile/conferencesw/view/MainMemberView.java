/*
 * Lays out member tiles in a centred grid, with at most MEMBERS_ROW_COUNT tiles per row, plus an
 * optional trailing "more" tile. initViews reads the row width from resources and creates a fixed
 * pool of tiles. setMembers clears the children, trims the list when there are extra members and
 * calls layoutMembers. layoutMembers first keeps tiles that already show equal data and then hands
 * the remaining pool tiles to the other members, appending the "more" tile last. onMeasure sizes
 * each child to an equal share of the width and sums row heights with 10dp gaps; onLayout places
 * rows the same way, centring each row horizontally.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 主界面成员显示
 *
 */
public class MainMemberView extends RelativeLayout {
    /**
     * These fields are static and shared by all instances; every initViews overwrites the row
     * count from resources and recomputes the maximum.
     */
    public static int MEMBERS_ROW_COUNT = 5;//配置文件
    public static int MEMBERS_COLUM_COUNT = 2;//纵向行数
    /**
     * One grid slot is left for the "more" tile; with 5 per row and 2 rows this gives 5*2-1 = 9
     * members.
     */
    public static int MEMBERS_MAX_COUNT = MEMBERS_ROW_COUNT * MEMBERS_COLUM_COUNT - 1;

    /**
     * Holds the list passed to setMembers; null or empty makes onMeasure report zero height and
     * onLayout do nothing.
     */
    public List<UserStatusData> mDatas;
    /**
     * Fixed pool of rows*cols tiles created once; if more members are passed than the pool holds,
     * the extra members get no tile.
     */
    public List<MainMemberItemView> mItemViews = new ArrayList<>();
    public MainMemberMoreItemView moreItemView;


    public MainMemberView(Context context) {
        super(context);
        initViews();
    }

    public MainMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Binds before attaching, and detaches the tile from any current parent because a view may
     * have only one parent.
     */
    public final void addItemView(UserStatusData data,MainMemberItemView memberItemView){
        memberItemView.setStatusData(data);
        if (memberItemView.getParent() != null) {
            ((ViewGroup) memberItemView.getParent()).removeView(memberItemView);
        }
        addView(memberItemView);
    }

    /**
     * The first pass matches members to tiles already bound to equal data, so they keep their
     * observers and loaded contact. The second pass gives the remaining members the leftover pool
     * tiles in pool order. Children are added in data order, and the "more" tile is added only for
     * a positive size.
     */
    public final void layoutMembers(List<UserStatusData> data, int size) {
        int dataSize = data.size();
        MainMemberItemView[] newItemViews = new MainMemberItemView[dataSize];
        List<MainMemberItemView> reusedItemViews = new ArrayList<>(mItemViews);

        for (int i = 0; i < dataSize; i++) {
            UserStatusData userStatusData = data.get(i);
            MainMemberItemView usedItem = findReusableItem(userStatusData);
            if (usedItem != null) {
                newItemViews[i] = usedItem;
                reusedItemViews.remove(usedItem);
            }
        }

        for (int i = 0; i < dataSize; i++) {
            UserStatusData userStatusData = data.get(i);
            MainMemberItemView memberItemView = newItemViews[i];
            if (memberItemView != null) {
                addItemView(userStatusData,memberItemView);
            } else if (!reusedItemViews.isEmpty()) {
                memberItemView = reusedItemViews.remove(0);
                if (memberItemView == null) {
                    continue;
                }
                addItemView(userStatusData,memberItemView);
            }
        }

        if (size > 0) {
            showMoreItem(size);
        }
    }

    public final void showMoreItem(int size) {
        moreItemView.setMember(size);
        if (moreItemView.getParent() != null) {
            ((ViewGroup) moreItemView.getParent()).removeView(moreItemView);
        }
        addView(moreItemView);
    }

    /**
     * Returns the first pool tile whose bound data equals the given data; null on either side
     * never matches.
     */
    public final MainMemberItemView findReusableItem(UserStatusData data){
        for(MainMemberItemView memberItemView :mItemViews){
            if(memberItemView.getUserStatusData() != null && data != null && memberItemView.getUserStatusData().equals(data)){
                return memberItemView;
            }
        }
        return null;
    }

    public final void initViews() {
        // Row count comes from the integer resource, so it can differ by device configuration; the
        // column count stays 2.
        MEMBERS_ROW_COUNT = getContext().getResources().getInteger(R.integer.lesson_colum_member_count);
        MEMBERS_MAX_COUNT = MEMBERS_ROW_COUNT * MEMBERS_COLUM_COUNT - 1;

        // With the default 5 per row this creates 10 tiles, one more than MEMBERS_MAX_COUNT.
        for (int i = 0; i < MEMBERS_ROW_COUNT * MEMBERS_COLUM_COUNT; i++) {
            MainMemberItemView itemView = new MainMemberItemView(getContext());
            mItemViews.add(itemView);
        }
        moreItemView = new MainMemberMoreItemView(getContext());
    }

    public boolean hasNoStatusData(){
        return mDatas == null || mDatas.isEmpty();
    }

    /**
     * With moreCount 0 the whole list is laid out; otherwise only the first min(size,
     * MEMBERS_MAX_COUNT) entries are shown, e.g. 15 members with moreCount 6 gives 9 tiles plus a
     * "more" tile reading 6. subList is a view backed by the caller's list.
     */
    public void setMembers(List<UserStatusData> statusDatas, int moreCount) {
        mDatas = statusDatas;
        if (statusDatas == null || statusDatas.isEmpty()) {
            removeAllViews();
            return;
        }
        removeAllViews();
        int size = statusDatas.size();
        if(moreCount == 0) {
            layoutMembers(statusDatas,moreCount);
        } else {
            List<UserStatusData> data = statusDatas.subList(0, (size >= MEMBERS_MAX_COUNT ? MEMBERS_MAX_COUNT:size));
            layoutMembers(data,moreCount);
        }

        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (hasNoStatusData()) {
            return;
        }
        int childCount = getChildCount();
        if(childCount <= 0){
            return;
        }
        LogFacade.getInstance().getLogger().i("MainMemberView", "-11111--childCount---" + childCount);
        Point pointLeftTop = new Point(0, 0);
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            if (i % MEMBERS_ROW_COUNT == 0) {
                int remainChildCount = childCount - i;
                int lineChildCount = Math.min(MEMBERS_ROW_COUNT, remainChildCount);
                // Centres the row using this child's width times the row's child count; e.g. width
                // 1000, child width 200 and 2 children in the last row give a left margin of
                // (1000-400)/2 = 300.
                int rowMarginLeftWidth = (getMeasuredWidth() - childView.getMeasuredWidth() * lineChildCount) / 2;
                // 左上角起点位置确定
                pointLeftTop.x = rowMarginLeftWidth;
                LogFacade.getInstance().getLogger().i("MainMemberView", "-11111--pointLeftTop.x---" + pointLeftTop.x + "---i==" + i);
            }

            maxHeight = Math.max(maxHeight,childView.getMeasuredHeight());
            LogFacade.getInstance().getLogger().i("MainMemberView", "-22222--pointLeftTop.x---" + pointLeftTop.x + "---i==" + i);
            childView.layout(pointLeftTop.x, pointLeftTop.y, pointLeftTop.x + childView.getMeasuredWidth(), pointLeftTop.y + childView.getMeasuredHeight());
            pointLeftTop.x += childView.getMeasuredWidth();

            //换行
            if ((i + 1) % MEMBERS_ROW_COUNT == 0 && (i + 1) / MEMBERS_ROW_COUNT > 0) {
                pointLeftTop.y += maxHeight;
                pointLeftTop.y += DimensionUtils.dpToPx(getContext(), 10.0F);
                maxHeight = 0;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if(hasNoStatusData()) {
            setMeasuredDimension(width,0);
            return;
        }
        int childWidth = width / MEMBERS_ROW_COUNT;
        int childCount = getChildCount();
        int h_max = 0;
        int h_total = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int realHeight = childView.getMeasuredHeight();
            h_max = Math.max(h_max, realHeight);
            childView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), realHeight);

            // Closes a full row; the gap is added only if more children follow, e.g. 7 children of
            // height 100 with 5 per row give 100 + 10dp + 100.
            if ((i + 1) % MEMBERS_ROW_COUNT == 0 && (i + 1) / MEMBERS_ROW_COUNT > 0) {
                h_total += h_max;
                if(childCount > i+1) {
                    h_total += DimensionUtils.dpToPx(getContext(), 10.0F);
                }
                h_max = 0;
            }else if(i == childCount - 1){
                h_total += h_max;
            }
        }

        setMeasuredDimension(width, h_total);
    }
}
