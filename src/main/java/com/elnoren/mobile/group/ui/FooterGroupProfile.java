/*
 * A footer view that inflates its own layout and uses a ViewFlipper to show a content child, a
 * loading child or a no-data child, or hides the flipper, depending on the code passed to
 * showState. Tapping the load view calls reload, which switches to the loading child and then asks
 * the registered FooterActionListener to reload. Tapping the quit button forwards to the same
 * listener's onQuit. Both click handlers call the listener without a null check, so
 * setOptionListener must run before either view can be tapped.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FooterGroupProfile extends RelativeLayout {

    /**
     * Callbacks the host supplies; the footer only reports the taps, and the host does the loading
     * and quitting.
     */
    public interface FooterActionListener {
        public void onReload();
        public void onQuit();
    }

    public static final String DEFAULT_ID = "199315";

    /**
     * Codes accepted by showState: the first three map to flipper children 0, 1 and 2, and any
     * other value, STATE_HIDDEN included, hides the flipper.
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_DATA = 2;
    public static final int STATE_HIDDEN = 3;

    public Context context;

    public View contentView;
    public ViewFlipper flipper;
    public View loadView;
    public View loadingView;
    public View noDataView;
    public View quitView;
    public Button quitButton;

    public FooterActionListener optionListener;
    public int state;

    public FooterGroupProfile(Context context) {
        this(context, null);
    }

    public FooterGroupProfile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so the layout is inflated and wired once per
     * instance.
     */
    public FooterGroupProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // Inflated with no parent, so the params built below control the child: full width, with
        // height wrapping its content.
        contentView = LayoutInflater.from(context).inflate(R.layout.footer_group_profile, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        bindViews(contentView);
        // The listener removes itself on its first callback, so it runs for one layout pass only.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                state = getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);    
            }
        });
    }

    public final void bindViews(View view) {
        flipper = (ViewFlipper) view.findViewById(R.id.vfLoad);

        loadView = view.findViewById(R.id.viewLoad);
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                reload();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        loadingView = view.findViewById(R.id.viewLoading);
        noDataView = view.findViewById(R.id.viewNoDataHint);

       //退出群聊
        quitView = view.findViewById(R.id.viewQuit);
        quitButton = (Button) view.findViewById(R.id.btnQuit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                optionListener.onQuit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The quit area starts out gone; hideQuitView sets the same value again.
        quitView.setVisibility(View.GONE);
    }

    public void hideQuitView() {
        quitView.setVisibility(View.GONE);
    }


    public void initGroupAuth(Group group, int listStyle) {
        if (group.getGroupAuth() == null) {
            GroupAuth auth = new GroupAuth();
        }
    }

    /**
     * The loading child is shown before the listener is called, so a listener that finishes at
     * once and calls showState with a result state is not overwritten by the loading state.
     */
    public void reload() {
        showState(STATE_LOADING);
        optionListener.onReload();
    }

    /**
     * The flipper is made visible first so that an earlier hidden state is undone. For example,
     * showState(STATE_NO_DATA) shows child 2, while showState(3) or showState(7) leaves the
     * flipper GONE. The parameter shadows the field of the same name, which this method does not
     * change.
     */
    public void showState(int state) {
        flipper.setVisibility(View.VISIBLE);
        if (state == STATE_CONTENT) {
            flipper.setDisplayedChild(0);
        } else if (state == STATE_LOADING) {
            flipper.setDisplayedChild(1);
        } else if (state == STATE_NO_DATA) {
            flipper.setDisplayedChild(2);
        } else {
            flipper.setVisibility(View.GONE);
        }
    }

    public void setOptionListener(FooterActionListener optionListener) {
        this.optionListener = optionListener;
    }

}
