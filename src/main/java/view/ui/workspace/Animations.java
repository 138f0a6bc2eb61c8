/*
 * Supplies the R.anim.del_down animation, inflated from app resources through the caller's
 * Context.
 */
package view.ui.workspace;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pritevo.anycam.R;

public class Animations {
	Animation DelDown ;
	Animation DelUp ;
		public Animation getDownAnimation(Context context)
		{
			// Each call inflates a new Animation, so separate callers never share its running
			// state.
			return AnimationUtils.loadAnimation(context, R.anim.del_down) ;
		}
}
