package com.synebex.lookalikes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/*
 * Countdown timer gauge for a game: a clipped gradient bar under a bevel frame.
 * When the time runs out the registered handler is notified.
 */
public class TimerView extends RelativeLayout {

    public static final long TIME_START = 90000;

	/**
	 * These fields are static, so every TimerView shares one countdown and one gauge.
	 */
	private static CountDownTimer timer;

    private static GameActivity.TimerViewHandler mHandler;

    private static long time;

    private static ImageView timerGradient;

    public TimerView(Context context, AttributeSet attrs) {
    	super(context, attrs);

        Resources res = context.getResources();
        // Determine screen density
        DisplayMetrics dm = res.getDisplayMetrics();
        
        timerGradient = new ImageView(context, attrs);
        timerGradient.setBackgroundColor(Color.TRANSPARENT);
        timerGradient.setImageDrawable(res.getDrawable(R.drawable.timerclip));
        // Padding is 2 dp, e.g. 3 px at density 1.5.
        int pad = (int)(4 * dm.density * 0.5f);
        timerGradient.setPadding(2, pad, 2, pad);
        addView(timerGradient);
        LayoutParams lp = (LayoutParams) timerGradient.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.height=LayoutParams.FILL_PARENT;
        lp.width=LayoutParams.FILL_PARENT;
                
        ImageView bevel = new ImageView(context, attrs);
        bevel.setImageDrawable(res.getDrawable(R.drawable.timer_bevel));
        bevel.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(bevel);
        lp = (LayoutParams) bevel.getLayoutParams();
        lp.height=LayoutParams.FILL_PARENT;
        lp.width=LayoutParams.FILL_PARENT;
        
        setTimer(TIME_START);
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();

    	// Now we can stop our timer.
    	Stop();
    	
    	// Remove this handler when detached.
    	mHandler=null;
    }
    
    public static void setHandler(GameActivity.TimerViewHandler h) {
    	mHandler = h;
    }
    
    public void Start() {
    	if(time>0) {
	    	setTimer(time);
    		timer.start();
    	}
    	
    }
    
    public void Stop() {
    	if(timer!=null) {
    		timer.cancel();
    	}
    	timer=null;
    }

    public void Reset() {
    	// Set a new timer and update the gauge, don't bother starting it yet.
    	setTimer(TIME_START);
    }

    public void AddTime(long seconds) {
    	// Set a new timer and update the gauge, don't bother starting it yet.
    	setTimer(time + (seconds * 1000));
    }

    /*
     * If we miss a match during a game we deduct a 3 second penalty and keep running.
     */
    public void Missed() {
    	Stop();
    	// With 3 seconds or less left the penalty ends the game at once instead of starting an
    	// empty countdown.
    	if(time-3000 <= 0) {
			time = 0;
			outOfTime();
    	} else {
			setTimer(time-3000);
			timer.start();
    	}
    }

    public long TimeLeft() {
    	return time;
    }

    private void outOfTime() {
		updateTimer(0);

		// If a handler is set then we should send it a message.
		if(mHandler != null) {
			// Notify the handler that the time ran out.
			Message message = mHandler.obtainMessage(0);
			// dispatchMessage handles the message on the calling thread right away; it is not
			// queued.
			mHandler.dispatchMessage(message);

			// Clearing the handler means running out notifies only once until setHandler is called
			// again.
			mHandler = null;
		}
    }

    public void setTime(long time) {
    	// Set a new timer and update the gauge, don't bother starting it yet.
    	setTimer(time);
    }

    private void setTimer(long time_millis) {
    	// Clamp our timer between 0 and START.
    	time = Math.max(Math.min(time_millis, TIME_START), 0);
    	
    	// Cancel the old countdown first, or two timers would tick the gauge at once.
    	if(timer!=null) {
    		timer.cancel();
    	}
    	// Set a new timer but don't start it yet.
    	timer = new CountDownTimer(time, 200) {
            @Override
            public void onFinish() {
            	time = 0;
				outOfTime();
            }

            @Override
            public void onTick(long millis) {
            	updateTimer(millis);
            	// Keeping time current on every tick lets Stop() then Start() resume from what was
            	// left.
            	time = millis;
            }
    	};
    	updateTimer(time);
    }

    synchronized public void updateTimer(long millis) {
    	if (millis > 0) {
        	// Drawable levels run 0 to 10000, so the bar scales with the remaining share of
        	// TIME_START; 45000 ms left gives 5000, half full.
        	int l = (int)(10000.0f * ((float)millis/TIME_START));
	    	timerGradient.setImageLevel(l);
    	} else {
    		timerGradient.setImageLevel(0);
    	}
    }
}
