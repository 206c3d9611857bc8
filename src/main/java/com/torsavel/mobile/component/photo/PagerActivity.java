/*
 * Runs a full-screen photo viewer that pages through the paths in DeviceManager.lastIpList and
 * mirrors the shown photo to a remote device. When the pager comes to rest on a page,
 * PageChangeListener loads that page's bitmap into currentBitmap. In play type 0 it also queues
 * message 100 on readyHandler, no sooner than 200 ms after the last play. ReadyHandler passes that
 * message to readyToPlay2, which starts the file server for the path and sends a play command over
 * udpService. PhotoPagerAdapter updates currentImageView and prePosition as the primary page
 * changes, and the rotate buttons, zoom callback and dispatchMessage read and change these same
 * fields. Leaving through pause, system back or the back button in play type 0 goes through
 * stopAndFinish.
 */
package com.torsavel.mobile.component.photo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.state.LockedValue;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.utils.LogHelper;

public class PagerActivity extends BaseActivity implements TouchImageView.OnTouchImageViewListener {
  public static final String TAG = "PagerActivity";
  
  public ViewPager pager = null;
  public ImageView rotateLeftButton;
  public ImageView rotateRightButton;
  /**
   * Loaded image of the current page, never replaced by a rotated copy. It is null while loading,
   * after a failure or after a cancel, and that disables both rotate buttons.
   */
  public Bitmap currentBitmap = null;
  public TouchImageView currentImageView;
  /**
   * Total degrees applied by the rotate buttons, changed by 90 per click and never wrapped, so
   * three left clicks give -270. It goes back to 0 whenever the page changes.
   */
  public int rotation = 0;
  /**
   * Taken from the "play_type" intent extra, default 0. In type 0 the viewer drives the remote
   * device with play, motion, rotation and stop; type 1 only closes on the back button.
   */
  public int playType = 0;
  /**
   * Last page position seen, written both by onPageScrolled at rest and by the adapter's
   * setPrimaryItem.
   */
  public int prePosition = 0;
  /**
   * 1 while the pager is idle and 0 while dragging or settling; the rotate buttons act only on 1.
   */
  public int scrollState = 0;
  /**
   * Time readyToPlay2 last started a play, used to space play requests 200 ms apart.
   */
  public long lastScrollTime = 0;

  /**
   * Path last sent for playing. readyToPlay2 skips a page whose path matches it, and onCreate
   * seeds it with the opening page, so resting there sends no play request.
   */
  public String curPlayPath;

  public Handler readyHandler = new ReadyHandler(this);

  @NBSInstrumented
  public class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
      // Only the idle state counts as settled; unknown states return without logging.
      switch (state) {
      case ViewPager.SCROLL_STATE_DRAGGING:
        scrollState = 0;
        break;
      case ViewPager.SCROLL_STATE_IDLE:
        scrollState = 1;
        break;
      case ViewPager.SCROLL_STATE_SETTLING:
        scrollState = 0;
        break;
      default:
        return;
      }
      Log.i("photo_debug", " -- onPageScrollStateChanged -- arg0 = " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) {
      // Both offsets are zero only when the pager sits exactly on a page. Repeat calls for the
      // same page are absorbed by the curPlayPath check in readyToPlay2.
      if (positionOffset == 0 && positionOffsetPixels == 0) {
        Log.e("photo_debug", " -- onPageScrolled -- arg0 = " + position + " , prePosition = " + prePosition);
        // On a page change the view gets back the loaded image without rotation, and rotation is
        // cleared so the new page starts at 0 degrees.
        if (position != prePosition) {
          if (currentImageView != null && currentBitmap != null) {
            currentImageView.setImageBitmap(currentBitmap);
          }
          rotation = 0;
        }
        Context context = getApplicationContext();
        ImageLoader imageLoader = getImageLoader(context);
        // The load is asynchronous. currentBitmap stays null from the start of the load until
        // onLoadingComplete stores the image, and a failure or cancel leaves it null.
        imageLoader.loadImage(DeviceManager.lastIpList.get(position), new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            currentBitmap = null;
          }
          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            currentBitmap = null;
          }
          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            currentBitmap = loadedImage;
          }
          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            currentBitmap = null;
          }
        });
        prePosition = position;
        if (playType == 0) {
          long nowTime = System.currentTimeMillis();
          long diffTime = nowTime - lastScrollTime;
          
          Message msg = Message.obtain();
          msg.what = 100;
          msg.arg1 = position;
          Log.e(TAG, "scrolled_play " + "onPageScrolled() arg0=" + position);
          // Keep play requests at least 200 ms apart from the last one
          if (diffTime < 200L) {
            // Dropping any queued play first means only the latest resting position gets played.
            // For example, if the last play was 150 ms ago, this position is sent after 50 ms, and
            // an earlier pending one is discarded.
            readyHandler.removeMessages(100);
            readyHandler.sendMessageDelayed(msg, 200L - diffTime);
          } else {
            readyHandler.removeMessages(100);
            readyHandler.sendMessageDelayed(msg, 0);
          }
        }
      }
    }

    @Override
    public void onPageSelected(int position) {
      // Only records instrumentation; page handling happens at rest in onPageScrolled.
      NBSActionInstrumentation.onPageSelectedEnter(position, this);
      NBSActionInstrumentation.onPageSelectedExit();
    }
  }

  @NBSInstrumented
  public static class ReadyHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final PagerActivity pagerActivity;
    
    public ReadyHandler(PagerActivity activity) {
      pagerActivity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
      // preRunMethod and sufRunMethod bracket the whole message handling for the instrumentation
      // agent.
      NBSRunnableInstrumentation.preRunMethod(this);
      super.handleMessage(msg);
      switch (msg.what) {
        case 100: // MSG_READY_TO_PLAY
          Log.e(TAG, "case MSG_READY_TO_PLAY: msg.arg1=" + msg.arg1);
          readyToPlay2(pagerActivity, msg.arg1);
        break;
        default:
      }
      NBSRunnableInstrumentation.sufRunMethod(this);
    }
  }

  /**
   * Static accessors through which PhotoPagerAdapter and the handler read and write the activity's
   * shared state.
   */
  public static Bitmap getCurrentBitmap(PagerActivity context) {
    return context.currentBitmap;
  }

  public static Bitmap setCurrentBitmap(PagerActivity context, Bitmap currentBitmap) {
    context.currentBitmap = currentBitmap;
    return currentBitmap;
  }

  /**
   * Returns the process-wide loader, initialising it with the default configuration on its first
   * use, so the listener and the adapter share one instance and cache.
   */
  public static ImageLoader getImageLoader(Context context) {
    ImageLoader imageLoader = ImageLoader.getInstance();
    if (!imageLoader.isInited()) {
      imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
    return imageLoader;
  }

  public static TouchImageView getCurrentImageView(PagerActivity context) {
    return context.currentImageView;
  }

  public static TouchImageView setCurrentImageView(PagerActivity context,
      TouchImageView currentImageView) {
    context.currentImageView = currentImageView;
    return currentImageView;
  }

  public static void closeViewer(PagerActivity context) {
    context.stopAndFinish();
  }

  /**
   * Serves the photo at the given page through the file server and asks the
   * device to play it, unless it is already the one being played.
   */
  public static void readyToPlay2(PagerActivity context, int pagePositon) {
    String file_url = DeviceManager.lastIpList.get(pagePositon);
    // The same path as the last play is ignored, so repeated rests on one page send one command.
    if (file_url.equals(context.curPlayPath)) {
      Log.e(TAG, "scrolled_play " + "readyToPlay() return by (file_url=curPlayPath), file_url=" + file_url);
      return;
    }
    Log.e(TAG, "scrolled_play " + "readyToPlay() position=" + pagePositon);

    context.curPlayPath = file_url;
    // Both values are recorded before the server is started, so lastScrollTime marks this attempt
    // even when the start fails.
    context.lastScrollTime = System.currentTimeMillis();
    
    String httpUrl = file_url.substring("file://".length());
    boolean serverStartedSuccess = WebServerManager.getInstance().startFileServer(httpUrl);
    if (!serverStartedSuccess) {
      LogHelper.logErrorFormat("serverStartedSuccess=" + serverStartedSuccess);
      return;
    } else {
      LogHelper.logErrorFormat("serverStartedSuccess=" + serverStartedSuccess);
      if (DeviceManager.getDeviceCount() > 0) {
        // Takes the text after the last slash, so "/sdcard/a.jpg" gives "a.jpg". The last argument
        // is true only when the list holds exactly one photo.
        String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
        ClientApplication.getInstance().udpService.sendPhotoPlay(DeviceManager.currentIp, fileName, DeviceManager.lastIpList.size() == 1);
      } else {
        // With no device found, nothing is sent, but the server stays started and curPlayPath is
        // set.
        context.showToastRes(R.string.device_unsearched);
      }
    }
  }

  /**
   * Resets the given image view and registers the activity as its touch listener.
   */
  public static void initImageView(PagerActivity context, TouchImageView view) {
    if (view != null) {
      view.resetImageState();
      view.setEnableSuperMin(true);
      view.setOnTouchImageViewListener(context);
      Log.e("photo_debug", "initImageView, rotation=" + context.rotation);
    }
  }
    
  public static int getRotation(PagerActivity context) {
    return context.rotation;
  }

  public static int setRotation(PagerActivity context, int rotation) {
    context.rotation = rotation;
    return rotation;
  }

  public static int getPlayType(PagerActivity context) {
    return context.playType;
  }

  public static int setPrePosition(PagerActivity context, int prePosition) {
    context.prePosition = prePosition;
    return prePosition;
  }

  public static int getPrePosition(PagerActivity pagerActivity) {
    return pagerActivity.prePosition;
  }

  public static int getScrollState(PagerActivity context) {
    return context.scrollState;
  }

  public static int setScrollState(PagerActivity context, int scrollState) {
    context.scrollState = scrollState;
    return scrollState;
  }

  public static long getLastScrollTime(PagerActivity context) {
    return context.lastScrollTime;
  }
  
  @Override
  public void onZoomChanged() {
    if (currentImageView != null && ClientApplication.getInstance().udpService != null) {
      float zoom = currentImageView.getCurrentZoom();
      float positionX = currentImageView.getScrollPosition().x;
      float positionY = currentImageView.getScrollPosition().y;
      if (playType == 0) {
        ClientApplication.getInstance().udpService.sendPhotoMotion(positionX, positionY, zoom);
      }
    }
  }
  
  @Override
  public void onResume() {
    Log.e(TAG, "PagerActivity.onResume() enter.");
    super.onResume();
    // notify needs the monitor of LockedValue to be held. Setting the value to 1 and notifying
    // wakes one thread waiting on that object.
    synchronized (LockedValue.getInstance()) {
      LogHelper.logErrorFormat(TAG, "PagerActivity.onResume() release PlayLockObject");
      LockedValue.getInstance().setValue(1);
      LockedValue.getInstance().notify();
    }
    Log.e(TAG, "PagerActivity.onResume() exit.");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.e(TAG, "PagerActivity.onPause() enter.");
    // In play type 0, leaving the screen stops remote playback and closes the viewer.
    if (playType == 0) {
      stopAndFinish();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.e(TAG, "PagerActivity.onStop() enter.");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.e(TAG, "PagerActivity.onDestroy() enter.");
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // In play type 0 the stop command is also sent through stopAndFinish after the default back
    // handling.
    if (playType == 0) {
      stopAndFinish();
    }
  }

  public final void stopAndFinish() {
    // A queued play is removed first so that it cannot run after the stop has been sent.
    readyHandler.removeMessages(100);
    ClientApplication.getInstance().udpService.sendMovieStop3();
    this.finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (getResources().getConfiguration().orientation == 2) {
    } else if (getResources().getConfiguration().orientation == 1) {
    } else {
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void initViews() {
    setHandler();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.e(TAG, "PagerActivity.onCreate() enter.");
    // Starts as idle so rotation works before any scroll event arrives.
    scrollState = 1;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_pager);
    rotateLeftButton = (ImageView) findViewById(R.id.rotate_left);
    rotateRightButton = (ImageView) findViewById(R.id.rotate_right);
    // Rotation controls are shown only when sendFlags is 4 or more; the same threshold enables
    // remote previous and next in dispatchMessage.
    if (DeviceManager.sendFlags < 4) {
      rotateLeftButton.setVisibility(View.GONE);
      rotateRightButton.setVisibility(View.GONE);
    } else {
      rotateLeftButton.setVisibility(View.VISIBLE);
      rotateRightButton.setVisibility(View.VISIBLE);
    }
    rotateLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Rotate only while the pager is idle and the page bitmap is loaded
        if (currentImageView != null && currentBitmap != null && scrollState == 1) {
          currentImageView.resetImageState();
          // The rotated bitmap is always made from the loaded image by the full total angle. After
          // two left clicks rotation is -180, and the loaded image is drawn turned 180 degrees.
          rotation = rotation - 90;
          Matrix matrix = new Matrix();
          matrix.setRotate(rotation);
          int width = currentBitmap.getWidth();
          int height = currentBitmap.getHeight();
          Bitmap rotatedBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, width, height, matrix, true);
          currentImageView.setImageBitmap(rotatedBitmap);
          if (playType == 0) {
            Log.e("photo_debug", "mBtnRotateLeft click, rotation=" + rotation);
            // Sends the total angle, not the 90 degree step, to the current device.
            ClientApplication.getInstance().udpService.sendStartApp2(DeviceManager.currentIp, rotation);
          }
        }
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    rotateRightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (currentImageView != null && currentBitmap != null && scrollState == 1) {
          currentImageView.resetImageState();
          rotation = rotation + 90;
          Matrix matrix = new Matrix();
          matrix.setRotate(rotation);
          int width = currentBitmap.getWidth();
          int height = currentBitmap.getHeight();
          Bitmap rotatedBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, width, height, matrix, true);
          currentImageView.setImageBitmap(rotatedBitmap);
          if (playType == 0) {
            Log.e("photo_debug", "mBtnRotateRight click, rotation=" + rotation);
            ClientApplication.getInstance().udpService.sendStartApp2(DeviceManager.currentIp, rotation);
          }
        }
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Type 1 just closes; type 0 goes through closeViewer, which stops playback first.
        if (playType == 1) {
          PagerActivity.this.finish();
        } else {
          closeViewer(PagerActivity.this);
        }
        NBSActionInstrumentation.onClickEventExit();
      }
    });

    pager = (ViewPager) findViewById(R.id.pager);
    // Opening page from the "photo_index" extra, default 0; it must be a valid index into
    // lastIpList.
    int currentItem = this.getIntent().getIntExtra("photo_index", 0);
    curPlayPath = DeviceManager.lastIpList.get(currentItem);
    playType = this.getIntent().getIntExtra("play_type", 0);

    // Views are cleared before each load and images are kept in memory, so returning to a page can
    // reuse the cached image.
    DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .build();
    new DisplayImageOptions.Builder().build();
    
    PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, pager, options);
    pager.setAdapter(adapter);

    // The opening page is set before the page listener is attached.
    pager.setCurrentItem(currentItem);
    pager.setOnPageChangeListener(new PageChangeListener());
    Log.e(TAG, "PagerActivity.onCreate() exit.");
  }

  @Override
  public void dispatchMessage(Message msg, int uniquePosition) {
    super.dispatchMessage(msg, uniquePosition);
    switch (uniquePosition) {
    case 4108: // UPDATE_PHOTOSCALE
      // msg.obj is a float array. A fourth element carries a page direction, 0 for previous and 1
      // for next; otherwise the first three values go to setZoom.
      float[] sizes = (float[])msg.obj;
      int preOrNext = -1;
      if (sizes.length == 4) {
        preOrNext = (int)sizes[3];
      }
      Log.e(TAG, " -- UPDATE_PHOTOSCALE -- preOrNext = " + preOrNext);
      if (preOrNext != -1 && DeviceManager.sendFlags >= 4) {
        if (pager == null) {
          Log.e(TAG, " -- UPDATE_PHOTOSCALE -- pager is null !!");
          return;
        }
        Log.e(TAG, " -- UPDATE_PHOTOSCALE -- pager.getCurrentItem() = " + pager.getCurrentItem());
        // Moves only within bounds, so with 5 photos on item 4 a "next" is ignored. Like a manual
        // page change, it first drops the rotated image and clears rotation.
        if (preOrNext == 0 && pager.getCurrentItem() > 0) {
          if (currentImageView != null && currentBitmap != null) {
            currentImageView.setImageBitmap(currentBitmap);
          }
          rotation = 0;
          pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else if (preOrNext == 1 && pager.getCurrentItem() < DeviceManager.lastIpList.size() - 1) {
          if (currentImageView != null && currentBitmap != null) {
            currentImageView.setImageBitmap(currentBitmap);
          }
          rotation = 0;
          pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
      } else {
        if (currentImageView != null) {
          currentImageView.setZoom(sizes[2], sizes[0], sizes[1]);
        }
      }
      break;
    case 4098: // REQUEST_TIMEOUT
      // A timeout stops the server, closes the viewer and then wakes a thread waiting on
      // LockedFlag.
      WebServerManager.getInstance().stopFileServer(TAG + " case What.REQUEST_TIMEOUT");
      showToastRes(R.string.request_timeout);
      this.finish();
      synchronized (LockedFlag.getInstance()) {
        LogHelper.logErrorFormat(TAG, TAG + " handleMessages() case What.REQUEST_TIMEOUT");
        LockedFlag.getInstance().setValue(1);
        LockedFlag.getInstance().notify();
      }
      break;
    case 4298: // STOP_MOVIE
      // A stop releases the file server, closes the viewer and wakes a thread waiting on
      // LockedCounter.
      WebServerManager.getInstance().stopFileServer(TAG + " case What.STOP_MOVIE");
      this.finish();
      synchronized (LockedCounter.getInstance()) {
        LogHelper.logErrorFormat(TAG, TAG + " handleMessages() case What.STOP_MOVIE");
        LockedCounter.getInstance().setValue(1);
        LockedCounter.getInstance().notify();
      }
      break;
    case 4297: // START_MOVIE
      // A start wakes a thread waiting on LockedValue, the same object onResume signals.
      synchronized (LockedValue.getInstance()) {
        LogHelper.logErrorFormat(TAG, TAG + " handleMessages() case What.START_MOVIE");
        LockedValue.getInstance().setValue(1);
        LockedValue.getInstance().notify();
      }
      break;
    case 4301: // VIDEONAME_TOO_LONG
      // Stops the server and shows a message without closing the viewer.
      WebServerManager.getInstance().stopFileServer(TAG + " case What.VIDEONAME_TOO_LONG");
      showToastRes(R.string.video_name_too_long);
      break;
    default:
    }
  }

}
