package com.elnoren.videoplayer.playermanager;

import media.PlayerOption;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Player manager on the IJK player: each prepare makes a new IjkMediaPlayer and hands it the options
 * callers listed (format/player options by category, name and value).
 */
public class IjkVideoManager extends PlayerManagerBase {
    public List<PlayerOption> optionModelList;

    public List<PlayerOption> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<PlayerOption> optionModelList) {
        this.optionModelList = optionModelList;
    }

    @Override
    public IMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        if (optionModelList != null) {
            for (PlayerOption option : optionModelList) {
                if (option.stringValue != null) {
                    player.setOption(option.category, option.name, option.stringValue);
                } else {
                    player.setOption(option.category, option.name, option.value);
                }
            }
        }
        return player;
    }

    @Override
    public void setSpeed(float speed) {
        if (mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
        }
    }
}
