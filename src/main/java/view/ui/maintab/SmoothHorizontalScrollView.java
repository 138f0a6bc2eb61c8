/*
 * A LinearLayout that claims every touch gesture on itself and tells a registered listener when
 * the finger lifts. MainTab_scrolTab uses that signal to clear pressed tabs. Only onActionUp is
 * fired here; this class never calls onStopScrolled.
 */
package view.ui.maintab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SmoothHorizontalScrollView extends LinearLayout {

	public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmoothHorizontalScrollView(Context context) {
		super(context);
	}

    OnSmoothHorizontalScrollViewListener onSmoothHorizontalScrollViewListener;

    private boolean isPressed = false;


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        // isPressed is cleared on ACTION_UP only when a listener is registered. Every other action
        // sets it to true.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (onSmoothHorizontalScrollViewListener != null) {
                onSmoothHorizontalScrollViewListener.onActionUp();
                isPressed = false;
            }
        } else {
            isPressed = true;
        }
		// The whole gesture is taken, so its ACTION_UP arrives here.
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}


	public void setOnSmoothHorizontalScrollViewListener(
            OnSmoothHorizontalScrollViewListener onSmoothHorizontalScrollViewListener) {
		this.onSmoothHorizontalScrollViewListener = onSmoothHorizontalScrollViewListener;
	}

    public interface OnSmoothHorizontalScrollViewListener {
        public void onStopScrolled();

        public void onActionUp();
    }
}
