/*
 * Shows the book's table of contents as a popup list anchored to a view and jumps to the chosen
 * entry. The constructor sizes the popup to the screen height minus 60dp, and initViews styles the
 * list from the read mode and binds the adapter. setMuluAdapter, setReadMode and setReaderListener
 * only store values, so they must be called before initViews runs, and the listener before any
 * item is tapped. A tap hands the entry's page type and page number to the listener as a PageInfo,
 * then closes the popup.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.QuickActionView;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.book.StatTracker;

public class CategoryPopupWindow extends QuickActionView
{
    private Context mContext;
    private MuluAdapter muluAdapter = null;
    private int mReadMode = 0;
    private PageModeCallback actionListener;

    public CategoryPopupWindow(Context context, View anchorView, View popubView)
    {
        super(anchorView, popubView);
        mContext = context;
        setMode(1);
        setOffsetY(20);
        // The 60dp margin is converted to pixels for the current screen: on a 1920px-tall screen
        // at density 3 it is 180px, so the popup is 1740px tall.
        int h = (int) (mQAWindow.getScreenHeight() - DimensionUtils.dpToPx(context, 60.0F));
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);

        popubView.setLayoutParams(params);
    }

    @Override
    public void initViews()
    {
        super.initViews();
        ListView listview = mPopubView.findViewById(R.id.Cataloglist);

        // 设置listview的分割线
        if (mReadMode == 1)
        {
            listview.setDivider(new ColorDrawable(
                    mContext.getResources().getColor(R.color.read_set_line_color_night)));
            listview.setSelector(R.drawable.read_catalog_selector_night);
        }
        else
        {
            listview.setDivider(new ColorDrawable(
                    mContext.getResources().getColor(R.color.read_set_line_color)));
            listview.setSelector(R.drawable.read_catalog_selector);
        }
        listview.setDividerHeight(1);

        int textColor2 = 0, textColor3 = 0;
        int textColor = Color.rgb(102, 102, 102);
        textColor2 = mContext.getResources().getColor(R.color.read_set_text_color);
        textColor3 = mContext.getResources().getColor(R.color.normal_blue);
        int textColor4 = mContext.getResources().getColor(R.color.night_blue);
        int textColor5 = Color.rgb(102, 102, 102);
        // setColors receives read_set_text_color, normal_blue, a fixed gray of rgb(102,102,102)
        // and night_blue, in that order; setPageNoColors reuses the first color with the same
        // gray.
        muluAdapter.setColors(textColor2, textColor3, textColor, textColor4);
        muluAdapter.setPageNoColors(textColor2, textColor5);
        listview.setAdapter(muluAdapter);
        // Scrolls the list so the adapter's current item is visible when the popup opens.
        listview.setSelection(muluAdapter.getCurMenuItem());

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> o, View v, int position, long id)
            {
                NBSActionInstrumentation.onItemClickEnter(v, position, this);
                // Position indexes mfilelist directly, so the list shows mfilelist in order with
                // no header rows.
                int pageType = muluAdapter.mfilelist.get(position).getPageType();
                int pageNo = muluAdapter.mfilelist.get(position).getPageNo();
                actionListener.onPageInfoReady(new PageInfo(pageType, pageNo));
                // The popup closes only after the listener has received the target page.
                CategoryPopupWindow.this.dismiss();
                StatTracker.trackContents(mContext);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public void setMuluAdapter(MuluAdapter anAdapter)
    {
        muluAdapter = anAdapter;
    }

    public void setReadMode(int mode)
    {
        mReadMode = mode;
    }

    public void setReaderListener(PageModeCallback listener)
    {
        actionListener = listener;
    }
}
