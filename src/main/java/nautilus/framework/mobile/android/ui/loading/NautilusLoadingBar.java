package nautilus.framework.mobile.android.ui.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Progress bar that stays visible for at least MIN_SHOW_TIME ms once shown, so short loads do not
 * flash.
 */
public class NautilusLoadingBar extends ProgressBar {

	public interface OnShownListener {
		public void onShown();
		public void onHidden();
	}

	// The number of milliseconds to wait after dialog has been shown, before
	// hiding it
	private static final int MIN_SHOW_TIME = 500;

	// The number of milliseconds to delay before the loading bar is shown
	private static final int MIN_DELAY = 0;

	/**
	 * -1 means the bar is not currently shown. Otherwise it holds the time it became visible.
	 */
	private long startTime = -1;
	private boolean postedHide = false;
	private boolean postedShow = false;
	private boolean dismissed = false;

	private final Runnable delayedHide = new Runnable() {
		@Override
		public void run() {
			postedHide = false;
			startTime = -1;
			NautilusLoadingBar.this.setVisibility(View.GONE);

			onShownListener.onHidden();
		}
	};

	private final Runnable delayedShow = new Runnable() {
		@Override
		public void run() {
			postedShow = false;
			startTime = System.currentTimeMillis();
			// hide() may run after the show was posted; this flag keeps the bar hidden then.
			if (!dismissed) {
				NautilusLoadingBar.this.setVisibility(View.VISIBLE);

				onShownListener.onShown();
			}
		}
	};

	/**
	 * A no-op default lets the runnables and hide() call the listener without a null check.
	 */
	private OnShownListener onShownListener = new OnShownListener() {
		@Override
		public void onShown() {}
		@Override
		public void onHidden() {}
	};

	public void setOnShownListener(final OnShownListener onShownListener) {
		this.onShownListener = onShownListener;
	}

	public NautilusLoadingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NautilusLoadingBar(Context context) {
		this(context, null);
	}

	public NautilusLoadingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pending show and hide runnables are dropped whenever the window attachment changes.
		removeCallbacks();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks();
	}

	private void removeCallbacks() {
		removeCallbacks(delayedHide);
		removeCallbacks(delayedShow);
	}

	/**
	 * Hide the progress view if it is visible. The progress view will not be
	 * hidden until it has been shown for at least a minimum show time. If the
	 * progress view was not yet visible, cancels showing the progress view.
	 */
	public void hide() {
		dismissed = true;
		removeCallbacks(delayedShow);
		postedShow = false;

		// Example: shown at t=1000 and hidden at t=1200 gives diff 200 < 500, so the hide is
		// posted 300 ms later.
		long diff = System.currentTimeMillis() - startTime;
		if (diff >= MIN_SHOW_TIME || startTime == -1) {
			// The progress dialog has been shown long enough
			// OR was not shown yet. If it wasn't shown yet,
			// it will just never be shown.
			setVisibility(View.GONE);
			onShownListener.onHidden();
		} else {
			// The progress dialog has not been shown long enough
			// so schedule it to be hidden later
			if (!postedHide) {
				postDelayed(delayedHide, MIN_SHOW_TIME - diff);
				postedHide = true;
			}
		}
	}

	/**
	 * Show the progress view after waiting for a minimum delay. If during that
	 * time, hide() is called, the view is never made visible.
	 */
	public void show() {
		// Reset the start time.
		startTime = -1;
		dismissed = false;
		removeCallbacks(delayedHide);
		postedHide = false;
		if (!postedShow) {
			// Even with MIN_DELAY 0, the show runs later from the message queue, not inside this
			// call.
			postDelayed(delayedShow, MIN_DELAY);
			postedShow = true;
		}
	}
}
