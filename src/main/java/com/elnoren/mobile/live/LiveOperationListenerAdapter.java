/*
 * Implements every LiveOperationListener callback as an empty method, so a listener can extend it
 * and override only the events it needs.
 */
package com.elnoren.mobile.live;

/**
 * A LiveOperationListener that does nothing; listeners override the events they handle.
 */
public class LiveOperationListenerAdapter implements LiveOperationListener {
    @Override
    public void onBack() {
    }

    @Override
    public void onRotate() {
    }

    @Override
    public void onForward() {
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onZoom() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPraise() {
    }

    @Override
    public void onEdit() {
    }

    @Override
    public void onReward() {
    }

    @Override
    public void onRewardCountClick() {
    }

    @Override
    public void onScreenShot() {
    }

    @Override
    public void onWriteNote() {
    }

    @Override
    public void onShare() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onSingleTap() {
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onGestureStart() {
    }

    /**
     * The drag callbacks ignore their delta here; a subclass that handles drags overrides these.
     */
    @Override
    public void onBrightnessChanged(float delta) {
    }

    @Override
    public void onVolumeChanged(float delta) {
    }

    @Override
    public void onProgress(float delta) {
    }

    @Override
    public void onGestureEnd() {
    }
}
