package com.elnoren.mobile.widget.media.render;

import com.elnoren.mobile.widget.media.TextureRenderView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A render view's current surface, which a player can be bound to. */
public interface RenderHolder {

    TextureRenderView getRenderView();

    /** Makes the player draw its frames on this surface. */
    void bindToMediaPlayer(IMediaPlayer mediaPlayer);
}
