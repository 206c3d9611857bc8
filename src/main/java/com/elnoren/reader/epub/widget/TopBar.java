/*
 * Top toolbar for the EPUB reader screen: it inflates its own layout, handles back and share
 * clicks, sizes a placeholder to the status bar and applies one of four colour themes. A back
 * click finishes the host Activity only after the view model reports the page as loaded. A share
 * click reads the current book from the view model. setViewModel must be called before any click,
 * and setContentView before setTheme, because both fields are used without null checks; the click
 * and finish paths also cast the context to an Activity.
 */
package com.elnoren.reader.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.ReaderCommonUtils;
import com.elnoren.router.reader.bean.CBook;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import reader.bookmark.ActivityFinishState;

import app.util4.SafeRunner;
import app.util4.CommonUtils2;

@NBSInstrumented
public class TopBar extends LinearLayout implements View.OnClickListener {

    public ImageButton leftButton;
    public ImageButton rightButton;
    public TextView titleView;
    public View toolbarView;
    public View placeHolderView;
    public View contentView;
    public EpubViewModel viewModel;


    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns this so that the call can be chained after construction.
     */
    public TopBar setViewModel(EpubViewModel viewModel) {
        this.viewModel = viewModel;
        return this;
    }

    /**
     * 该布局的背景需要特殊处理，所以需要引用
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public final void initViews() {
        // Inflating with this view as the parent makes the toolbar layout's views children of this
        // LinearLayout, which is why the findViewById calls below find them.
        inflate(getContext(), R.layout.lib_reader_activity_epub_toolbar, this);
        toolbarView = findViewById(R.id.toolbar);

        leftButton = (ImageButton) findViewById(R.id.ib_left);
        leftButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        // The title starts hidden; setTopTitle changes only its text, not its visibility.
        titleView.setVisibility(View.GONE);

        rightButton = (ImageButton) findViewById(R.id.ib_right);
        rightButton.setOnClickListener(this);

        placeHolderView = findViewById(R.id.place_holder_view);
    }

    /**
     * The placeholder is made as tall as the status bar so that the toolbar content sits below it;
     * new layout params are created only when the view has none yet.
     */
    public void updatePlaceHolderHeight() {
        int statusBarHeight = DeviceUtils.getStatusBarHeightFromResources(getContext());
        ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        }
        layoutParams.height = statusBarHeight;
        placeHolderView.setLayoutParams(layoutParams);
    }

    public void setTopTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Click handling runs between the instrumentation enter and exit calls, so both are
        // reached on every click.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            // The finish path goes through SafeRunner.runQuietly because onBackPressedAndFinish
            // declares Throwable.
            SafeRunner.runQuietly(() -> onBackPressedAndFinish());
        } else if (v == rightButton) {
            CBook book = viewModel.getReader().getBook();
            int bookSource = book.getBookSource();
            String bookExtra = book.getExtras();
            // Sharing happens only for book source 14 with non-blank extras; for any other book
            // the right button does nothing.
            if (bookSource == 14 && !CommonUtils2.isBlank(bookExtra)) {
                CReader.get().share((Activity) v.getContext(), book);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onBackPressedAndFinish() throws Throwable {
        // A back click is ignored until the page is loaded. The finish flag is set before
        // RESULT_CANCELED and finish(), so it is already in place when the Activity shuts down.
        if (ReaderCommonUtils.isPageLoaded(viewModel)) {
            ActivityFinishState.getInstance().setActivityFinish(true);
            ((Activity) getContext()).setResult(Activity.RESULT_CANCELED);
            ((Activity) getContext()).finish();
        }
    }


    public ImageButton getRightButton() {
        return rightButton;
    }

    public View getTopToolBar() {
        return toolbarView;
    }

    public void setTheme(int theme) {
        // The back icon is reset first so that switching away from theme 3 restores the normal
        // icon; only theme 3 swaps it for the night variant.
        this.leftButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left);

        // Themes 1, 2 and 3 pick matching title colour, toolbar background and page background;
        // any other value, including 0, uses the default set.
        if (theme == 1) {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text));
            this.toolbarView.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_1);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background_1));
        } else if (theme == 2) {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text));
            this.toolbarView.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_2);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background_2));
        } else if (theme == 3) {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text_night));
            this.toolbarView.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_night);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background_night));
            this.leftButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left_night);
        } else {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text));
            this.toolbarView.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background));
        }
    }
}
