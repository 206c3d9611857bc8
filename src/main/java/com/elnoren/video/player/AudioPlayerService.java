/*
 * Bound Android service that plays a series of episodes through a MediaPlayerController, loads the
 * play list one page at a time through a PlayListLoader, and saves the playback position in a play
 * history store. Clients drive it through PlayerBinder: they set the series id, loader and
 * listeners, then call reloadPlayList, which finds the start episode in history and requests its
 * page. onPlayListLoaded appends or prepends each page and, on the first load, starts that
 * episode. Player callbacks update the shared state (current page, index within the page, episode,
 * progress and duration) and pass events on to the PlayerActionListener. A foreground notification
 * follows playback, and local broadcasts and phone call state pause or resume it.
 */
package com.elnoren.video.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.video.db.PlayHistoryManager;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.R;
import playback.PlaybackActions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AudioPlayerService extends Service implements MediaPlayerController.MediaPlayerListener, PlayListLoader.LoadPlayListListener {
    // states
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    /**
     * Fixed page size used to convert between 1-based episode numbers and 0-based positions in
     * playList; for example, episode 51 lies on page 2 at index 0.
     */
    public static final int ITEMS_PER_PAGE = 50;
    public static final int FIRST_PAGE = 1;
    public static final int SECOND_PAGE = 2;
    public static final int THIRD_PAGE = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final String CLASS_NAME = AudioPlayerService.class.getName();

    public interface NotificationFactory {
        Notification createNotification(Context context);
    }

    /**
     * Told by onPlayListLoaded after a loaded page has been added to the end or the start of
     * playList.
     */
    public interface PlayListChangeListener {
        public void onPlayListCleared();

        public void onPlayListAppended();

        public void onPlayListPrepended();
    }

    /**
     * Receives the playback events that the service passes on from the player and from binder
     * calls. It is set through the binder and cleared in onUnbind, so every caller checks it for
     * null.
     */
    public interface PlayerActionListener {
        public void onPlaybackStarted();

        public void onDurationKnown(int duration);

        public void onPlaybackPaused();

        public void onBufferingStarted();

        public void onPlayListLoading();

        public void onCompleted();

        public void onProgress(int progress);

        public void onPlayListFailed();

        public void onStopped();

        public void onEpisodeChanged();

        public void onItemSelected(int index);
    }

    // binder
    PlayerBinder binder;
    PlayListLoader playListLoader;
    MediaPlayerController player;
    PlayHistoryManager playHistoryManager;
    TelephonyManager telephonyManager;
    Context appContext;
    private NotificationManager notificationManager;
    PlayListChangeListener playListListener;

    // states
    int currentPage; // current page; 从1开始计数
    int currentItemIndex; // index within current page; 从0开始计数
    int currentEpisode; // episode number; 从1开始计数
    /**
     * Last position reported by the player, in the same unit as mediaDuration; releasePlayer saves
     * it to history.
     */
    int playbackProgress;

    // video info
    List<ObdeNiaPlayListBean> playList;
    /**
     * Item last started by playItem; onError reopens it and getResumePosition looks up its series.
     */
    ObdeNiaPlayListBean currentVideo;

    String seriesId;
    private int totalPages; // 总共的页数
    private int lastLoadedPage; // 最后一个加载过的页数
    private int pageCount;  // 起始集数对应的页数

    private int pageSizeMultiplier = 3;

    /**
     * Set by the binder's pause and cleared by play, so onBufferingUpdate does not restart
     * playback the user has paused.
     */
    private boolean paused = false;

    // 是否正在加载播放列表
    private boolean loadingPlayList = false;
    // 当前播放的视频是否播放完毕
    private boolean autoPlayNext = false;

    // 是否是首次加载播放列表
    private boolean firstLoad = true;

    private Notification foregroundNotification;
    /**
     * A drawable resource id is reused as the notification id, so notify, startForeground and
     * cancel all address the same notification.
     */
    private int notificationId = R.drawable.video_view_play;
    private AudioChannelInfo audioInfo;
    /**
     * Stays zero until onPrepared sets it; onBufferingUpdate checks for zero before dividing by
     * it.
     */
    int mediaDuration;
    private PhoneStateListener phoneStateListener;
    PlayerActionListener playerActionListener;


    // 指示是否play播放列表
    boolean playListPending = true;

    String instanceId = UUID.randomUUID().toString();

    /**
     * Stores the position so that releasePlayer can save it and onBufferingUpdate can compare the
     * buffer against it, then forwards it to the listener.
     */
    @Override
    public void onPlaybackProgress(int playbackProgress) {
        this.playbackProgress = playbackProgress;
        PlayerActionListener listener = this.playerActionListener;
        if (listener != null) {
            listener.onProgress(playbackProgress);
        }
    }

    /**
     * Prefers the local path; the remote URL is used only when the local path is null, so an empty
     * local path still wins.
     */
    public String getVideoSource(ObdeNiaPlayListBean bean) {
        if (bean.getStrVideoLocalPath() != null) {
            return bean.getStrVideoLocalPath();
        } else {
            return bean.getStrVideoRemoteUrl();
        }
    }

    /**
     * Inverse of episodeToPageIndex, relative to currentPage, the page of playList's first item;
     * with currentPage 2, index 0 gives 50 + 1 = 51.
     */
    public int pageIndexToEpisode(int index) {
        return (currentPage - 1) * ITEMS_PER_PAGE + (index + 1);
    }

    // 播放指定视频 bean
    private void playVideoBean(ObdeNiaPlayListBean bean) {
        String videoSource = getVideoSource(bean);
        player.openVideo(videoSource);
    }

    /**
     * Moves the loaded items to the end of playList and empties the caller's list. It returns
     * false only for null, so an empty page still counts as loaded.
     */
    private boolean appendPlayList(List<ObdeNiaPlayListBean> temp) {
        boolean loaded = false;
        if (temp != null) {
            playList.addAll(temp);
            temp.clear();
            loaded = true;
        }
        return loaded;
    }

    /**
     * Same as appendPlayList, but inserts the items before the existing ones, which shifts every
     * index by the page size.
     */
    private boolean prependPlayList(List<ObdeNiaPlayListBean> temp) {
        boolean loaded = false;
        if (temp != null) {
            playList.addAll(0, temp);
            temp.clear();
            loaded = true;
        }
        return loaded;
    }

    /**
     * Plays currentEpisode + 1 through the episode-to-index mapping, then tells the listener and
     * rebuilds the notification so its title shows the new episode.
     */
    void playNextEpisode2() {
        binder.playEpisode(currentEpisode + 1);
        if (playerActionListener != null) {
            playerActionListener.onEpisodeChanged();
        }
        refreshNotification();
        autoPlayNext = false;
        LogFacade.createWriter().e("wsg", "playNextEpisode() >>>>>> ");
    }

    /**
     * Runs when an item completes and covers three cases: the next item is already loaded; the
     * list is exhausted but another page exists; or there is nothing more to load.
     */
    void playNextItem() {
        if (currentItemIndex + 1 < playList.size()) {
            playNextEpisode2();
        } else {
            // Requests the next page only when no load is running; onPlayListLoaded then takes
            // over. Otherwise playback wraps around to the first loaded item.
            if (!binder.isLoadingPlayList() && binder.hasMorePages()) {
                autoPlayNext = false;
                binder.loadNextPage();
            } else {
                binder.playFirstItem();
            }
        }
    }

    /**
     * Position in playList relative to currentPage; with currentPage 2, episode 53 gives 52 - 50 =
     * 2. playItem ignores any result at or past the list size.
     */
    private int episodeToPageIndex(int episode) {
        return (episode - 1) - (currentPage - 1) * ITEMS_PER_PAGE;
    }

    /**
     * Reads the last played episode for the series from history and raises values below 1 to 1. It
     * returns 1 when there is no manager, the lookup throws or no record exists; with no record it
     * also inserts playList's first item, if any, as a new history entry.
     */
    private int findStartEpisode(String seriesId) {
        // 从播放历史记录中查找当前播放的集数
        int episode = 1;
        if (playHistoryManager != null) {
            ObdeNiaPlayListBean itemBean = null;
            try {
                itemBean = playHistoryManager.findBySeriesId(seriesId);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (itemBean != null) { // 播放历史记录中有相关记录
                episode = itemBean.getnCurrentPlay();
                if (episode < 1) {
                    episode = 1;
                }
            } else {
                if (!playList.isEmpty()) {  // 播放历史记录中没有当级相关记录才重新插入播放历史
                    playHistoryManager.insert(playList.get(0));
                }
            }
        }
        return episode;
    }

    // 返回上次看到的那一集的时间
    private int getResumePosition() {
        final ObdeNiaPlayListBean video = currentVideo;
        if (video == null) {
            return 0;
        }

        int resumePosition = 0;
        if (playHistoryManager != null) {   // 从关系型数据库中查找当前播放的集数
            ObdeNiaPlayListBean itemBean = null;
            try {
                itemBean = playHistoryManager.findBySeriesId(video.getStrSeriesId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (itemBean == null) {
                // 播放历史记录里没有相关信息
                playHistoryManager.insert(currentVideo);
            } else {
                if (itemBean.getnCurrentPlay() == currentEpisode) { // 当前播放的集数和查询到的集数一样
                    resumePosition = itemBean.getnCurrentPlayTime();
                }
            }
        }
        return resumePosition;
    }

    /**
     * Rebuilds only while a notification is shown, so after pause has removed it, an episode
     * change does not bring it back.
     */
    void refreshNotification() {
        if (foregroundNotification != null) {
            removeNotification();
            showNotification();
        }
    }

    /**
     * Does nothing after onDestroy has nulled appContext, and nothing while buildNotification
     * returns null because audioInfo is unset.
     */
    void showNotification() {
        if (appContext != null) {
            foregroundNotification = buildNotification(appContext);
            if (foregroundNotification != null) {
                notificationManager.notify(notificationId, foregroundNotification);
                startForeground(notificationId, foregroundNotification);
            }
        }
    }

    /**
     * Nulling the field matters because refreshNotification treats a non-null field as the sign
     * that a notification is showing.
     */
    void removeNotification() {
        notificationManager.cancel(notificationId);
        foregroundNotification = null;
    }

    /**
     * 播放完成时
     */
    @Override
    public void onPlaybackCompleted() {
        PlayerActionListener listener = this.playerActionListener;
        if (listener != null) {
            listener.onCompleted();
        }

        playNextItem();
    }

    /**
     * Compares the buffered percentage with the played percentage, using integer division. With
     * duration 200000 and progress 50000, played is 25: a buffer of 25 gives offset 0, so the
     * player pauses and reports buffering, while 27 gives offset 2 and restarts the player unless
     * the user paused it. A buffer of 100 never pauses.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (mediaDuration == 0) {
            return;
        }
        int offset = percent - playbackProgress * 100 / mediaDuration;
        // pause while buffering
        if (percent < 100 && offset == 0) {
            player.pause();
            if (playerActionListener != null) {
                playerActionListener.onPlaybackPaused();
                playerActionListener.onBufferingStarted();
            }
        } else if (offset >= 1 && !player.isPlaying() && !paused) {
            // resume play
            player.start();
            if (playerActionListener != null) {
                playerActionListener.onPlaybackStarted();
            }
        }
    }

    @Override
    public void onPositionUpdate(int position) {

    }

    /**
     * Handed to clients by onBind; its getters read the service's live fields. setSeriesId and
     * setPlayListLoader should come before reloadPlayList, which reads the series id and asks the
     * loader for the start page.
     */
    public class PlayerBinder extends IMediaPlayerControler.Stub {

        @Override
        public String getMediaInfo() {
            return seriesId;
        }

        public PlayListLoader getPlayListLoader() {
            return playListLoader;
        }

        /**
         * Returns the service's own list, so pages loaded later show up in it.
         */
        public List<ObdeNiaPlayListBean> getPlayList() {
            return playList;
        }

        public ObdeNiaPlayListBean getCurrentVideo() {
            return currentVideo;
        }

        public int getCurrentIndex() {
            return currentItemIndex;
        }

        public int getCurrentEpisode() {
            return currentEpisode;
        }

        public int getMediaDuration() {
            return mediaDuration;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public PlayerActionListener getPlayerActionListener() {
            return playerActionListener;
        }

        /**
         * Takes a 1-based position in playList, not an episode number, and parses the item name as
         * a number; a name that is no number gives the position. Out-of-range or empty input returns 0.
         */
        public int getEpisodeNumber(int index) {
            if (playList == null || playList.size() <= 0 || index > playList.size()) {
                return 0;
            } else {
                try {
                    return Integer.parseInt(playList.get(index - 1).getStrVideoName());
                } catch (NumberFormatException e) {
                    return index;
                }
            }
        }

        /**
         * totalPages comes from the latest load; reloadPlayList sets it to 1 until the loader
         * reports.
         */
        public boolean hasMorePages() {
            return totalPages > lastLoadedPage;
        }

        /**
         * currentPage is the page of playList's first item, so any page before it can still be
         * prepended.
         */
        public boolean hasPreviousPage() {
            return currentPage > 1;
        }

        public boolean isPlayListPending() {
            return playListPending;
        }

        public boolean isLoadingPlayList() {
            return loadingPlayList;
        }

        public boolean isPlayerReady() {
            return player.isPrepared();
        }

        public void loadPage(int page) {
            playListLoader.loadPage(page);
        }

        /**
         * Sets loadingPlayList so that playNextItem does not request the same page again;
         * onPlayListLoaded clears it. Plain loadPage does not set the flag.
         */
        public void loadNextPage() {
            loadingPlayList = true;
            playListLoader.loadPage(lastLoadedPage + 1);
        }

        /**
         * Requests the page before the first loaded one; onPlayListLoaded prepends it and moves
         * currentPage back.
         */
        public void loadPreviousPage() {
            loadingPlayList = true;
            playListLoader.loadPage(currentPage - 1);
        }

        public void playFirstItem() {
            playItem(0);
        }

        /**
         * Takes a position in playList and ignores one at or past its size. It derives the episode
         * from currentPage and opens the source; the seek to the resume point waits for
         * onPrepared.
         */
        public void playItem(int index) {
            if (playList == null || playList.size() <= index) {
                return;
            }
            currentItemIndex = index;
            currentEpisode = pageIndexToEpisode(index);
            currentVideo = playList.get(index);
            playVideoBean(currentVideo);
            if (playerActionListener != null) {
                playerActionListener.onItemSelected(index);
            }
            showNotification();
        }

        public void playEpisode(int episode) {
            playItem(episodeToPageIndex(episode));
        }

        public void pause() {
            player.pause();
            if (playerActionListener != null) {
                playerActionListener.onPlaybackPaused();
            }
            paused = true;
            removeNotification();
        }

        public void play() {
            paused = false;
            player.start();
            if (playerActionListener != null) {
                playerActionListener.onPlaybackStarted();
            }
            showNotification();
        }

        public void seekTo(final int time) {
            player.seekTo(time);
        }

        /**
         * releasePlayer saves the series, episode and progress to history before the listener
         * hears of the stop.
         */
        public void stop() {
            releasePlayer();
            if (playerActionListener != null) {
                playerActionListener.onStopped();
            }
            removeNotification();
        }

        /**
         * Resets the position, takes the start episode from history and computes its page by
         * rounding up: episode 120 gives 2 + 1 = 3, at index 119 - 100 = 19. It then sets
         * currentPage and lastLoadedPage to that page, sets totalPages to 1 until the loader
         * reports, sets firstLoad so that the arriving page starts the episode, and clears the
         * list before requesting the page.
         */
        public void reloadPlayList() {
            // reset status
            currentEpisode = 1;
            currentItemIndex = 0;
            playbackProgress = 0;
            // find new state
            currentEpisode = findStartEpisode(seriesId);
            pageCount = currentEpisode / ITEMS_PER_PAGE + (currentEpisode % ITEMS_PER_PAGE != 0 ? 1 : 0);
            lastLoadedPage = pageCount;
            // load new play list
            currentPage = lastLoadedPage;
            totalPages = 1;
            currentItemIndex = episodeToPageIndex(currentEpisode);
            firstLoad = true;
            playList.clear();
            if (playListLoader != null) {
                playListLoader.loadPage(pageCount);
            }
        }

        public void setSeriesId(String seriesId) {
            AudioPlayerService.this.seriesId = seriesId;
        }

        public void setCurrentIndex(int index) {
            currentItemIndex = index;
        }

        public void setCurrentEpisode(int episode) {
            currentEpisode = episode;
        }

        public void setPlayList(List<ObdeNiaPlayListBean> playList) {
            AudioPlayerService.this.playList = playList;
        }

        /**
         * The loader must be non-null because it is used at once to register the service as its
         * load listener; onDestroy removes that registration.
         */
        public void setPlayListLoader(PlayListLoader playListLoader) {
            AudioPlayerService.this.playListLoader = playListLoader;
            AudioPlayerService.this.playListLoader.setPlayListListener(AudioPlayerService.this);
        }


        public void setPlayerActionListener(PlayerActionListener listener) {
            AudioPlayerService.this.playerActionListener = listener;
        }

        public void setAudioInfo(AudioChannelInfo audioInfo) {
            AudioPlayerService.this.audioInfo = audioInfo;
        }

        public void setPlayListListener(PlayListChangeListener playListListener) {
            AudioPlayerService.this.playListListener = playListListener;
        }

        public void setSurfaceHolder(SurfaceHolder holder) {
            AudioPlayerService.this.player.setDisplay(holder);
        }

        /**
         * Unlike stop, this resets the player without releasing it and without saving history.
         */
        public void resetPlayer() {
            AudioPlayerService.this.player.reset();
            if (playerActionListener != null) {
                playerActionListener.onStopped();
            }
            removeNotification();
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        public void showNotification() {
            AudioPlayerService.this.showNotification();
        }

        public void removeNotification() {
            AudioPlayerService.this.removeNotification();
        }

        public void onPlayerIdle() {
        }
    }

    /**
     * 播放列表加载完成
     */
    @Override
    public void onPlayListLoaded(List<ObdeNiaPlayListBean> list, VideoSeriesInfo seriesInfo, int totalPages, int loadPage) {
        // Handles pages at or after lastLoadedPage by appending them and pages before currentPage
        // by prepending them; it ignores any other page. loadingPlayList is cleared in every case.
        LogFacade.createWriter().debug("onPlayListOk");
        playListPending = false;
        if (playerActionListener != null) {
            playerActionListener.onPlayListLoading();
        }

        this.totalPages = totalPages;
        if (loadPage >= lastLoadedPage) {
            // 播放下一页,在后面的集时
            if (appendPlayList(list)) {
                // The page requested by reloadPlayList starts the remembered episode; each later
                // append counts as the next loaded page.
                if (firstLoad) {
                    firstLoad = false;
                    binder.playEpisode(currentEpisode);
                } else {
                    lastLoadedPage++;
                }
                if (playListListener != null) {
                    playListListener.onPlayListAppended();
                }
            }
            if (autoPlayNext) {
                playNextEpisode2();
            }
        } else if (loadPage < currentPage) { // 加载前一页，在前面的集时
            if (prependPlayList(list)) {
                currentPage--;
                currentItemIndex = episodeToPageIndex(currentEpisode);
                if (playListListener != null) {
                    playListListener.onPlayListPrepended();
                }
            }
        }
        loadingPlayList = false;
    }

    /**
     * On ringing or off-hook, it pauses if audio is playing and sets resumeAfterCall to false,
     * otherwise to true. On idle, it plays again only when resumeAfterCall is false and the player
     * is prepared, so only playback that a call interrupted restarts.
     */
    public class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (binder != null && binder.isPlaying()) {
                        binder.pause();
                        resumeAfterCall = false;
                    } else {
                        resumeAfterCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (binder != null && binder.isPlayerReady()) {
                        if (!resumeAfterCall) {
                            binder.play();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * False after PhoneCallListener has paused playback for a call.
     */
    private boolean resumeAfterCall = true;

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Creates the binder, history manager, empty play list and player with the service as its
     * listener, then registers for call state and for the local play and pause broadcasts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PlayerBinder();
        appContext = this;
        playHistoryManager = PlayHistoryManager.getInstance(this);
        playList = new ArrayList<ObdeNiaPlayListBean>();
        player = new MediaPlayerController(appContext);
        player.setListener(this);
        // player支持phone state
        phoneStateListener = new PhoneCallListener();
        // A failure to get or register the telephony service is only printed, and the service then
        // runs without call handling.
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaybackActions.ACTION_PAUSE);
        filter.addAction(PlaybackActions.ACTION_PLAY);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(actionReceiver, filter);
    }

    /**
     * A pause action pauses if playing and, when the isStop extra is true as set by the
     * notification button, stops the service. A play action resumes only once the player is
     * prepared.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isStop = intent.getBooleanExtra("isStop", false);
            if (action.equals(PlaybackActions.ACTION_PAUSE)) {
                if (binder.isPlaying()) {
                    binder.pause();
                }
                if (isStop) {
                    stopSelf();
                }
            } else if (action.equals(PlaybackActions.ACTION_PLAY)) {
                if (binder.isPlayerReady()) {
                    binder.play();
                }
            }
        }
    };

    /**
     * Unregisters the loader and phone listeners and nulls appContext so that showNotification
     * does nothing afterwards; releasePlayer saves history.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playListLoader != null) {
            playListLoader.setPlayListListener(null);
        }
        appContext = null;
        if (phoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        releasePlayer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    /**
     * Saves the series, episode and progress to history with a final argument of 0, and removes
     * the notification.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        if (playHistoryManager != null && seriesId != null) {
            playHistoryManager.updatePlayRecord(seriesId, currentEpisode, playbackProgress, 0);
        }
        removeNotification();
    }

    /**
     * Returns null until audioInfo is set. The title appends an episode label from
     * getEpisodeNumber applied to currentEpisode. Tapping the notification opens
     * AudioPlayerActivity3 with audioInfo; the control button sends the pause broadcast with
     * isStop set.
     */
    public Notification buildNotification(Context cxt) {
        if (audioInfo == null) {
            return null;
        }
        final String contentTitle = audioInfo.getName() + String.format(" 第%d集", binder.getEpisodeNumber(binder.getCurrentEpisode()));

        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(cxt,
                NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId());

        Intent audioPlayPageIntent = new Intent(cxt, AudioPlayerActivity3.class);
        audioPlayPageIntent.putExtra("audioInfo", audioInfo);
        PendingIntent pendingIntent = PendingIntent.getActivity(cxt, 0, audioPlayPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.audio_notify);
        remoteViews.setImageViewResource(R.id.ivNotifyIcon, getApplicationInfo().icon);
        remoteViews.setTextViewText(R.id.tvNotifyTitle, getApplicationInfo().loadLabel(getPackageManager()));
        remoteViews.setTextViewText(R.id.tvNotifyText, contentTitle);
        remoteViews.setImageViewResource(R.id.ivNotifyCtrl, R.drawable.video_view_pause);
        builder.setContent(remoteViews);

        Intent stopIntent = new Intent(PlaybackActions.ACTION_PAUSE);
        stopIntent.putExtra("isStop", true);
        PendingIntent stop = PendingIntent.getBroadcast(cxt, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ivNotifyCtrl, stop);

        builder.setSmallIcon(getApplicationInfo().icon);
        notification = builder.build();
        // This assignment replaces every flag the builder set with FLAG_NO_CLEAR alone, so a
        // clear-all action leaves the notification in place.
        notification.flags = Notification.FLAG_NO_CLEAR;

        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 一些操作 / 数据项初始化工作
     */
    @Override
    public void onPrepared() {
        // Records the duration, seeks to the history resume point, then reports the duration and
        // the start of playback to the listener.
        mediaDuration = player.getDuration();
        LogFacade.createWriter().debug("mediaTotalLength = " + mediaDuration);
        // resume playback position
        int resumePosition = getResumePosition();
        player.seekTo(resumePosition);
        if (playerActionListener != null) {
            playerActionListener.onDurationKnown(mediaDuration);
            if (playerActionListener != null) {
                playerActionListener.onPlaybackStarted();
            }
        }
    }

    /**
     * Reopens the same item; onPrepared then applies the resume position again.
     */
    @Override
    public void onError() {
        playVideoBean(currentVideo);
    }

    /**
     * Drops the listener so that events arriving after the client leaves are not delivered.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        playerActionListener = null;
        return super.onUnbind(intent);
    }
}
