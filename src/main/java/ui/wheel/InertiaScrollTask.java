/*
 * Advances a WheelView fling by one step each time the timer runs. The first run clamps the
 * starting velocity to ±2000. Each later run moves the wheel by a hundredth of the velocity,
 * reduces the velocity's size by 20 and posts message 1000. Once the size is 20 or less, the task
 * cancels the wheel's scheduled future and posts message 2000 instead. Without looping, reaching
 * either end snaps the wheel back and leaves a small velocity that ends the fling on the next
 * tick.
 */
package ui.wheel;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

public final class InertiaScrollTask extends TimerTask {
    private final float mFirstVelocityY;
    private final WheelView mWheelView;
    // Sentinel value: the starting velocity has not been taken over yet
    private float mCurrentVelocityY = 2.14748365E9F;

    public InertiaScrollTask(WheelView wheelView, float velocityY) {
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
    }

    @Override
    public final void run() {
        // Copying into mCurrentVelocityY on the first run leaves mFirstVelocityY unchanged; e.g.
        // 5000 becomes 2000, while -300 stays -300.
        if (this.mCurrentVelocityY == 2.14748365E9F) {
            if (Math.abs(this.mFirstVelocityY) > 2000.0F) {
                if (this.mFirstVelocityY > 0.0F) {
                    this.mCurrentVelocityY = 2000.0F;
                } else {
                    this.mCurrentVelocityY = -2000.0F;
                }
            } else {
                this.mCurrentVelocityY = this.mFirstVelocityY;
            }
        }

        if (Math.abs(this.mCurrentVelocityY) >= 0.0F && Math.abs(this.mCurrentVelocityY) <= 20.0F) {
            this.mWheelView.cancelFuture();
            this.mWheelView.getHandler().sendEmptyMessage(2000);
        } else {
            // Truncates toward zero, e.g. 2000 gives 20 and 1999 gives 19; starting from 2000, the
            // wheel moves for 99 ticks before the stop branch runs.
            int scrollStep = (int) (this.mCurrentVelocityY / 100.0F);
            WheelView wheelView = this.mWheelView;
            float totalScrollY = wheelView.getTotalScrollY();
            wheelView.setTotalScrollY(totalScrollY - (float) scrollStep);
            if (!this.mWheelView.isLoop()) {
                float itemHeight = this.mWheelView.getItemHeight();
                // E.g. initPosition 2, item height 50 and 10 items give bounds of -100 and 350.
                float minScrollY = (-this.mWheelView.getInitPosition()) * itemHeight;
                float maxScrollY = (this.mWheelView.getItemsCount() - 1 - this.mWheelView.getInitPosition()) * itemHeight;
                double currentScrollY = this.mWheelView.getTotalScrollY();
                // Within a quarter item of a bound, that bound becomes the position before this
                // tick's move, so the check below snaps the wheel back to it.
                if (currentScrollY - (double) itemHeight * 0.25D < (double) minScrollY) {
                    minScrollY = this.mWheelView.getTotalScrollY() + (float) scrollStep;
                } else if (this.mWheelView.getTotalScrollY() + (double) itemHeight * 0.25D > maxScrollY) {
                    maxScrollY = this.mWheelView.getTotalScrollY() + (float) scrollStep;
                }

                if (this.mWheelView.getTotalScrollY() <= minScrollY) {
                    // 40 drops to 20 after the decay below, so the next run stops the fling.
                    this.mCurrentVelocityY = 40.0F;
                    this.mWheelView.setTotalScrollY((int) minScrollY);
                } else if (this.mWheelView.getTotalScrollY() >= maxScrollY) {
                    this.mWheelView.setTotalScrollY((int) maxScrollY);
                    this.mCurrentVelocityY = -40.0F;
                }
            }

            float currentVelocityY = this.mCurrentVelocityY;
            if (currentVelocityY < 0.0F) {
                this.mCurrentVelocityY = currentVelocityY + 20.0F;
            } else {
                this.mCurrentVelocityY = currentVelocityY - 20.0F;
            }

            this.mWheelView.getHandler().sendEmptyMessage(1000);
        }
    }
}
