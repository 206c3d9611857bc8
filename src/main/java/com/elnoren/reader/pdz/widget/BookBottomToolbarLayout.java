/*
 * Bottom toolbar of the reader. After inflation it looks up a tip text and five image buttons and
 * registers itself as their click handler. It forwards taps, chosen by view id, to a
 * BottomBarClickListener. show and hide switch visibility, either at once or by sliding the bar
 * over its own height for 150 ms. setReadTip fills the tip text from a given string or from the
 * current page of a ReaderContext.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import reader.model.PageInfo2;
import reader.model.PageTypeInfo2;
import reader.model.ReaderContext;

import app.reader.ui.BookSourceTypes;

@NBSInstrumented
public class BookBottomToolbarLayout extends RelativeLayout implements View.OnClickListener {

  public BottomBarClickListener clickListener;
  public ImageView menuButton;
  public ImageView noteButton;
  public ImageView lightButton;
  public ImageView gotoPageButton;
  public ImageView changeOverButton;
  public TextView tipText;

  public BookBottomToolbarLayout(Context context) {
    this(context,null);
  }

  public BookBottomToolbarLayout(Context context,AttributeSet attr) {
    this(context,attr,0);
  }

  public BookBottomToolbarLayout(Context context,AttributeSet attr,int defStyleAttr) {
    super(context, attr, defStyleAttr);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    // Views must be looked up before listeners are set, because setClickListeners dereferences
    // every button field.
    initViews();
    setClickListeners();
  }

  public final void setClickListeners() {
    menuButton.setOnClickListener(this);
    noteButton.setOnClickListener(this);
    lightButton.setOnClickListener(this);
    gotoPageButton.setOnClickListener(this);
    changeOverButton.setOnClickListener(this);
  }

  public final void initViews() {
    tipText = findViewById(R.id.tv_read_tip);
    menuButton = findViewById(R.id.iv_menu);
    noteButton = findViewById(R.id.iv_note);
    lightButton = findViewById(R.id.iv_light);
    gotoPageButton = findViewById(R.id.iv_gopage);
    changeOverButton = findViewById(R.id.iv_changeov);
  }

  public void show(boolean withAnim) {
    // A bar that is already VISIBLE is left alone, so repeated calls do not restart the slide;
    // INVISIBLE and GONE bars are both shown.
    if (getVisibility() == VISIBLE) return;

    if (!withAnim) {
      setVisibility(VISIBLE);
      return;
    }

    // slide in from below
    Animation animation = new TranslateAnimation(
      Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,
      Animation.RELATIVE_TO_SELF,0.0f
    );
    // The translation is relative to the bar's own size. Y starts at 1.0, one full bar height
    // below its place, and ends at 0.0, its laid-out position.
    animation.setDuration(150L);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Visibility is set when the animation starts, not when it ends, so the bar is drawn
        // during the whole slide.
        setVisibility(VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    startAnimation(animation);
  }

  public void hide(boolean withAnim) {
    // Only a VISIBLE bar is hidden. The hidden state is INVISIBLE, so the bar keeps its layout
    // space.
    if (getVisibility() != VISIBLE) return;

    if (!withAnim) {
      setVisibility(INVISIBLE);
      return;
    }

    // slide out downwards
    Animation animation = new TranslateAnimation(
      Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
      Animation.RELATIVE_TO_SELF,1.0f
    );
    animation.setDuration(150L);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // INVISIBLE is applied only after the slide finishes, so the bar stays drawn while it
        // moves out. Until then visibility is still VISIBLE, so another hide call during the slide
        // passes the check above.
        setVisibility(INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    startAnimation(animation);
  }

  public void setOnPdgBottombarClickListener(BottomBarClickListener l) {
    clickListener = l;
  }

  public void setReadTip(String cur) {
    tipText.setText(cur);
  }

  public void setReadTip(ReaderContext c) {
    PageInfo2 pd = c.getCurrentPage();
    // Without a current page the tip text is left unchanged.
    if (pd == null) return;

    int curSourceType = pd.getPageType();
    String tip = "";
    // In this branch curSourceType is 6, so the loop only asks whether getPageTypeInfo has an
    // entry of type 6. If it finds one, the tip becomes "pageNo/total", e.g. page 12 of 300 gives
    // "12/300". If it finds none, the text is not touched.
    if (pd.getPageType() == 6) {
      for (PageTypeInfo2 pst : c.getPageTypeInfo()) {
        if (pst.getPageType() != curSourceType) continue;

        tip = pd.getPageNo() + "/" + c.getPageNums();
        tipText.setText(tip);
        break;
      }
    } else {
      // For other types the tip is the type's name, a colon, and the page number formatted into
      // the lib_reader_page_no_tip string.
      tip = BookSourceTypes.getPageTypeName(curSourceType) + ":" + String.format(
        BookSourceTypes.getString(R.string.lib_reader_page_no_tip),pd.getPageNo()
      );

      tipText.setText(tip);
    }
  }

  @Override
  public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v);
    // With no listener the tap is ignored, but the exit call still runs, so the enter call above
    // is always paired.
    if (clickListener == null) {
      NBSActionInstrumentation.onClickEventExit();
      return;
    }

    int resId = v.getId();

    // Dispatch is by view id. A tap on a view whose id matches none of these branches produces no
    // callback.
    if (resId == R.id.iv_menu) {
      clickListener.onMenuClick();
    } else if (resId == R.id.iv_note) {
      clickListener.onNoteClick();
    } else if (resId == R.id.iv_light) {
      clickListener.onLightClick();
    } else if (resId == R.id.iv_gopage) {
      clickListener.onGoPageClick();
    }
    NBSActionInstrumentation.onClickEventExit();
  }

  public interface BottomBarClickListener {
    void onMenuClick();
    void onNoteClick();
    void onLightClick();
    void onGoPageClick();
  }
}
