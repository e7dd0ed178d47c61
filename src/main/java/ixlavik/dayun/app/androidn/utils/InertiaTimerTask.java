/*
 * Drives a fling on a WheelView as a TimerTask. Each run shifts the wheel's totalScrollY by a step
 * proportional to the current velocity, slows the velocity by 20 and posts message 1000 to the
 * wheel's handler. The starting velocity is clamped to ±2000. Once the velocity is within 20 of
 * zero, the task cancels the wheel's future and posts message 2000. On a non-looping wheel,
 * reaching either end clamps the scroll and bounces back.
 */
package ixlavik.dayun.app.androidn.utils;

import java.util.TimerTask;

/**
 * 惯性滚动效果
 */
public final class InertiaTimerTask extends TimerTask
{
    final float velocityY;
    final WheelView wheelView;
    /**
     * Integer.MAX_VALUE marks that the first run has not yet set the clamped starting velocity.
     */
    float currentVelocity = Integer.MAX_VALUE;

    public InertiaTimerTask(WheelView wheelView, float velocityY)
    {
        super();
        this.wheelView = wheelView;
        this.velocityY = velocityY;
    }

    @Override
    public final void run()
    {
        if(currentVelocity == Integer.MAX_VALUE)
        {
            if(Math.abs(velocityY) > 2000F)
            {
                if(velocityY > 0.0F)
                {
                    currentVelocity = 2000F;
                }
                else
                {
                    currentVelocity = -2000F;
                }
            }
            else
            {
                currentVelocity = velocityY;
            }
        }
        if(Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F)
        {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(2000);
            return;
        }
        // For example, a velocity of 2000 gives dy = 20 per run. Losing 20 each run, that fling
        // lasts about 100 runs.
        int dy = (int) (currentVelocity * 10F / 1000F);
        wheelView.totalScrollY = wheelView.totalScrollY - dy;
        if(!wheelView.isLoop)
        {
            float itemHeight = wheelView.itemHeight;
            float top = (-wheelView.initPosition) * itemHeight;
            float bottom = (wheelView.getItemsCount() - 1 - wheelView.initPosition) * itemHeight;
            // Within a quarter item of an end, that bound moves to the position before this step.
            // The check below then clamps back to it and reverses at 40.
            if(wheelView.totalScrollY - itemHeight * 0.25 < top) top = wheelView.totalScrollY + dy;
            else if(wheelView.totalScrollY + itemHeight * 0.25 > bottom) bottom = wheelView.totalScrollY + dy;
            if(wheelView.totalScrollY <= top)
            {
                currentVelocity = 40F;
                wheelView.totalScrollY = (int) top;
            }
            else if(wheelView.totalScrollY >= bottom)
            {
                wheelView.totalScrollY = (int) bottom;
                currentVelocity = -40F;
            }
        }
        if(currentVelocity < 0.0F) currentVelocity = currentVelocity + 20F;
        else currentVelocity = currentVelocity - 20F;
        wheelView.handler.sendEmptyMessage(1000);
    }
}
