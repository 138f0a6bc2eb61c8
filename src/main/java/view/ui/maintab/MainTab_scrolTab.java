/*
 * Builds a tab strip by inflating a layout into itself and managing the pressed and checked state
 * of each tab view by hand. tabIds maps a tab index to a view id, with -1 marking an index that
 * has no view. tabsStyles says for each index whether a tap toggles a CheckBox, and one shared
 * onTouchListener is attached to every real tab. A touch-down presses the touched tab. A drag, or
 * a finger-up reported by the SmoothHorizontalScrollView, releases all presses. A touch-up reports
 * the index to OnMainTab_FlipTabTabClickListener and then toggles the tab. touchViewId carries the
 * touched view's id from onTouch to getTouchTabIndex.
 */
package view.ui.maintab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;

public class MainTab_scrolTab extends LinearLayout {

    private Context context;

    private SmoothHorizontalScrollView horizontalScrollView;

    private LinearLayout layoutBottom;

    private OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener;

    private int touchViewId;

    /**
     * Maps each tab index to a view id. Positions holding -1 have no view and every loop here
     * skips them. The last two positions are treated as previous/next arrows.
     */
    private int[] tabIds = new int[]{
            -1,
            R.id.cb_maintab_fliptab_tab1,
            -1,
            R.id.cb_maintab_fliptab_tab3,
            R.id.cb_maintab_fliptab_tab4,
            R.id.cb_maintab_fliptab_tab5,
            R.id.cb_maintab_fliptab_tab6,
            -1,
            -1,
            -1,
            R.id.cb_maintab_fliptab_tab10,
            -1
            ,
            -1
    };


    private TabsStyle[] tabsStyles;

    /**
     * Holds one visibility constant for each tabIds position, thirteen in all.
     */
    private int[] tabVisibilities = new int[]{
            View.VISIBLE,
            View.VISIBLE,
            View.VISIBLE,
            View.VISIBLE,
            View.VISIBLE,
            View.INVISIBLE,
            View.INVISIBLE,
            View.INVISIBLE,
            View.VISIBLE,
            View.VISIBLE,
            View.VISIBLE,
            View.VISIBLE,
            View.VISIBLE,

    };
    /**
     * These are the tabIds positions of the record, audio and talk tabs. Each must resolve to a
     * CheckBox because the setters cast the view.
     */
    private int recordIndex = 4;
    private int audioIndex = 5;
    private int talkIndex = 6;

    int oldPosition = 0;

    private enum TabsStyle {
        CheckBox, RadioButton, Button;
    }

    public MainTab_scrolTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Holds eleven styles for the first eleven tab positions. seleteIndex walks only this
        // array, so the two arrow positions never get a style.
        this.tabsStyles = new TabsStyle[]{
                TabsStyle.Button,
                TabsStyle.CheckBox,
                TabsStyle.Button,
                TabsStyle.Button,
                TabsStyle.CheckBox,
                TabsStyle.CheckBox,
                TabsStyle.CheckBox,
                TabsStyle.Button,
                TabsStyle.Button,
                TabsStyle.Button,
                TabsStyle.CheckBox
        };
        this.context = context;


        prepare();
    }

    public MainTab_scrolTab(Context context) {
        super(context);
        this.tabsStyles = new TabsStyle[]{
                TabsStyle.Button,
                TabsStyle.CheckBox,
                TabsStyle.Button,
                TabsStyle.Button,
                TabsStyle.CheckBox,
                TabsStyle.CheckBox,
                TabsStyle.CheckBox,
                TabsStyle.Button,
                TabsStyle.Button,
                TabsStyle.Button,
                TabsStyle.CheckBox
        };

        this.context = context;

        prepare();
    }

    private TabsStyle[] getTabsStyles() {
        return tabsStyles;
    }

    private void prepare() {
        // Inflating with a null parent and then adding with explicit params makes the content fill
        // the width and wrap its height.
        View v = LayoutInflater.from(context).inflate(R.layout.maintab_scrolltab, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(v, params);


        horizontalScrollView = (SmoothHorizontalScrollView) findViewById(R.id.hsv_maintab_scrolltab);
        // Lifting a finger anywhere on the scroll area clears any tab still drawn as pressed.
        horizontalScrollView.setOnSmoothHorizontalScrollViewListener(onSmoothHorizontalScrollViewListener);
        layoutBottom = (LinearLayout) findViewById(R.id.lnl_maintab_filiptab_0);

        prepareTabs();
    }


    /**
     * Every tab shares one listener, so all tabs go through the same press and toggle logic. An id
     * of -1 is skipped because no view would be found for it.
     */
    private void prepareTabs() {
        for (int i = 0; i < tabIds.length; i++) {
            int id = tabIds[i];

            if (id != -1)
                findViewById(id).setOnTouchListener(onTouchListener);
        }
    }

    private SmoothHorizontalScrollView.OnSmoothHorizontalScrollViewListener onSmoothHorizontalScrollViewListener = new SmoothHorizontalScrollView.OnSmoothHorizontalScrollViewListener() {

        @Override
        public void onStopScrolled() {
        }


        @Override
        public void onActionUp() {
            releaseAll();

        }


    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnMainTab_FlipTabTabClickListener(
          OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener) {
        this.onMainTab_FlipTabTabClickListener = onMainTab_FlipTabTabClickListener;
    }

    /**
     * These setters sync the CheckBox tabs with outside state without calling onTabClick, which
     * only onTouch triggers.
     */
    public void setRecorded(boolean isRecord) {

        ((CheckBox) findViewById(tabIds[recordIndex])).setChecked(isRecord);
    }

    public void setSounded(boolean isSound) {

        ((CheckBox) findViewById(tabIds[audioIndex])).setChecked(isSound);
    }

    public void setTalked(boolean isTalk) {

        ((CheckBox) findViewById(tabIds[talkIndex])).setChecked(isTalk);
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {

        float oldPressPointX = -1;

        // Returning true consumes every event, so the tab's own click handling never runs and a
        // CheckBox does not toggle itself. seleteIndex does the toggling instead.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:


                    touchViewId = v.getId();

                    pressIndex(getTouchTabIndex());
                    // getX is relative to the touched tab, so the drag check measures movement
                    // within that view.
                    oldPressPointX = event.getX();
                    break;


                case MotionEvent.ACTION_MOVE:
                    // a horizontal drag of more than 20px cancels the press
                    if (event.getX() < oldPressPointX - 20 || event.getX() > oldPressPointX + 20) {
                        releaseAll();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:

                    // Without a listener, a tap only clears the pressed state and nothing is
                    // toggled.
                    if (onMainTab_FlipTabTabClickListener == null) {
                        releaseAll();
                        break;
                    }


                    touchViewId = v.getId();

                    int index = getTouchTabIndex();
                    // The last two positions act as previous/next arrows. They call the flipper
                    // hooks and are reported as -1, which seleteIndex then ignores.
                    if (index == tabIds.length - 2) {
                        showPreFlipper();
                        index = -1;
                    } else if (index == tabIds.length - 1) {
                        showNextFlipper();
                        index = -1;
                    }
                    onMainTab_FlipTabTabClickListener.onTabClick(index);
                    seleteIndex(index);


                    break;
                default:
                    break;
            }
            // This line runs for every action, so touchViewId always holds the id of the view that
            // got the latest event.
            touchViewId = v.getId();
            return true;
        }
    };

    /**
     * Searches tabIds in order for the touched view's id and returns -1 when it is not found.
     * pressIndex and seleteIndex treat -1 as no tab.
     */
    private int getTouchTabIndex() {
        for (int i = 0; i < tabIds.length; i++) {

            if (-1 == tabIds[i]) continue;
            if (tabIds[i] == touchViewId) return i;
        }
        return -1;
    }


    private void showNextFlipper() {

    }

    private void showPreFlipper() {


    }

    /**
     * Toggles the tapped tab when its style is CheckBox. releaseAll runs for each other index, so
     * after the loop no tab is drawn pressed.
     */
    private void seleteIndex(int index) {
        if (index == -1) {
            return;
        }

        for (int i = 0; i < getTabsStyles().length; i++) {
            if (i == index) {
                switch (getTabsStyles()[i]) {
                    case RadioButton:
                        break;
                    case CheckBox:
                        if (-1 == tabIds[i]) break;
                        CheckBox cb = (CheckBox) findViewById(tabIds[i]);
                        cb.setChecked(!cb.isChecked());
                        break;


                    default:
                        break;
                }
                continue;
            }


            releaseAll();
        }
    }

    private void pressIndex(int index) {
        if (index == -1) {
            return;
        }

        // Stops before the two arrow positions, leaving exactly one tab pressed. For example,
        // index 3 presses tab3 and unpresses tab1, tab4, tab5, tab6 and tab10.
        for (int i = 0; i < tabIds.length - 2; i++) {
            if (-1 == tabIds[i]) continue;
            findViewById(tabIds[i]).setPressed(i == index);


        }
    }

    private void releaseAll() {

        for (int i = 0; i < tabIds.length - 2; i++) {
            if (-1 == tabIds[i]) continue;
            findViewById(tabIds[i]).setPressed(false);
        }
    }


    public void showMoreTab(boolean show) {
        if (show) {
            layoutBottom.setBackgroundResource(R.drawable.maintab_fliptab_bg4down);

        } else {
            layoutBottom.setBackgroundResource(R.drawable.maintab_fliptab_bg4up);


        }
    }

    /**
     * index is a tab index into tabIds, not a view id.
     */
    public void goneView(int index) {
        // The view at this position must be a CheckBox. This method only unchecks it and never
        // checks it.
        if (((CheckBox) findViewById(tabIds[index])).isChecked()) {
            ((CheckBox) findViewById(tabIds[index])).setChecked(false);
        }

    }


    /**
     * Receives the tapped tab's index, or -1 for the arrow positions or for a view that is not in
     * tabIds.
     */
    public interface OnMainTab_FlipTabTabClickListener {
        public void onTabClick(int index);
    }


}
