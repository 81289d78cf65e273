/*
 * A carousel control with two layouts, chosen by viewMode. In Default mode each SfCarouselItem in
 * the data source is a direct child. Refresh orders these children so the ones nearest the
 * selection draw on top. Arrange then animates the selected item to the centre, flat and full
 * size, while the others fan out to either side, rotated about Y and scaled by the scale offset.
 * In other modes Refresh replaces the children with a single-row HorizontalGridView fed by
 * ItemAdapter. Setters, MoveNext, MovePrevious, clicks and drags all change the selection through
 * setSelectedIndex, which refreshes and rearranges in Default mode and notifies the
 * SelectionChangedListener; positions rely on controlWidth and controlHeight, which onSizeChanged
 * sets.
 */
package com.evdevex.carousel;

import android.animation.AnimatorSet;
import android.content.Context;
import androidx.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SfCarousel extends FrameLayout implements View.OnClickListener {

    List<SfCarouselItem> tempList = new ArrayList<SfCarouselItem>();
    /**
     * offSet accumulates the extra x shift for non-selected items during one Arrange pass; X and
     * dX are the raw x of the drag baseline and of the current touch; prevAngle, prevOffset and
     * prevSelectedOffset hold the last values applied, so their setters rearrange only on a
     * change.
     */
    int prevAngle, prevOffset, prevSelectedOffset, xPos, yPos, offSet, controlWidth, controlHeight, dragOffsetId, X = 0, dX = 0, count;
    AnimatorSet animationSet;
    float prevZOffset;
    boolean isMoving, isAnimating, isDown;
    HorizontalGridView horizontalGridView;
    /**
     * Default look: side items turned 45 degrees, scaled to 0.7 in Y and spaced 60 px apart, with
     * the first side item on each side pulled 37 px toward the centre (see arrangeItems), animated
     * over 600 ms.
     */
    private int mRotationAngle = 45;
    private int itemHeight, itemWidth;
    private float mZOffset = 0.7f;
    private int mOffset = 60;
    private int SelectedIndex = 0;
    private int mSelectedItemOffset = -37;
    private int mDuration = 600;
    private CarouselAdapter adapter;
    private List<SfCarouselItem> mDataSource;
    private ViewMode viewMode = ViewMode.Default;


    protected SelectionChangedListener SelectionChangedListener;
    private Object SelectedItem;
    /**
     * The last in-range index accepted in Default mode; a request outside the list falls back to
     * it.
     */
    private int prevIndex;

    public SfCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items are 300 px wide by 500 px tall until setItemWidth or setItemHeight changes them.
        itemHeight = 500;
        itemWidth = 300;
        this.setAnimationCacheEnabled(true);
        this.setDrawingCacheEnabled(true);

    }

    public SfCarousel(Context context) {
        super(context);
        itemHeight = 500;
        itemWidth = 300;
        this.setAnimationCacheEnabled(true);
        this.setDrawingCacheEnabled(true);

        Refresh();

    }

    Object getSelectedItem() {
        return SelectedItem;
    }

    /**
     * The argument must be an SfCarouselItem, because the cast throws ClassCastException
     * otherwise.
     */
    void setSelectedItem(Object selectedItem) {
        SelectedItem = selectedItem;
        SfCarouselItem selItem = (SfCarouselItem) selectedItem;
        this.setSelectedIndex(selItem.getIndex());

    }

    public CarouselAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CarouselAdapter adapter) {
        this.adapter = adapter;
    }

    int getControlWidth() {
        return controlWidth;
    }

    void setControlWidth(int controlWidth) {
        this.controlWidth = controlWidth;
    }

    int getControlHeight() {
        return controlHeight;
    }

    void setControlHeight(int controlHeight) {
        this.controlHeight = controlHeight;
    }

    public int getSelectedIndex() {
        return SelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {

        // The field is written before the range check. With 5 items and index 4 selected, MoveNext
        // asks for 5, fails the check and re-selects 4 through the recursive call. While there are
        // no children, the value is only stored.
        SelectedIndex = selectedIndex;
        if (this.getChildCount() > 0) {
            if (selectedIndex <= getDataSource().size() - 1 && selectedIndex >= 0) {
                if (this.getViewMode() == ViewMode.Default) {
                    // getSelectedIndex already returns the new index here, so this clears the flag
                    // on the item about to be selected; Arrange then marks it selected again.
                    mDataSource.get(this.getSelectedIndex()).setItemSelected(false);
                    prevIndex = selectedIndex;
                    onIndexChanged(selectedIndex);
                }
                // The listener receives the data item at the new index in both modes.
                if (this.getDataSource() != null)
                    SelectionChanged(this, this.getDataSource().get(selectedIndex));

            } else {
                setSelectedIndex(prevIndex);
            }
        }
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * In Default mode the new spacing is applied by rearranging, only when it differs from the
     * last value applied; in other modes the grid is rebuilt, since its horizontal margin is set
     * only in Refresh.
     */
    public void setOffset(int mOffset) {
        this.mOffset = mOffset;

        if (this.getViewMode() == ViewMode.Default) {

            if (prevOffset != mOffset) {
                prevOffset = mOffset;
                offSet = 0;
                if (this.getDataSource() != null) {
                    Arrange(this.getDataSource().get(this.getSelectedIndex()));

                }
            }
        } else {

            Refresh();
        }
    }

    public int getItemHeight() {
        return itemHeight;

    }

    /**
     * Refresh gives each item new layout params in Default mode, or builds a new grid adapter with
     * the new size.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;

        if (this.getDataSource() != null) {
            Refresh();
        }
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        onViewModeChanged(viewMode);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        if (this.getDataSource() != null) {
            Refresh();

        }

    }

    /**
     * Children are rebuilt for the new mode first; the rearrange that follows takes effect only in
     * Default mode.
     */
    private void onViewModeChanged(ViewMode _viewMode) {

        Refresh();
        offSet = 0;

            if (this.getDataSource() != null)
                OnSelectedItemChanged(this.getDataSource().get(this.getSelectedIndex()));
    }

    public int getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationAngle(int mRotationAngle) {
        this.mRotationAngle = mRotationAngle;

        if (this.getViewMode() == ViewMode.Default) {
            if (prevAngle != mRotationAngle) {
                prevAngle = mRotationAngle;
                offSet = 0;
                if (this.getDataSource() != null) {
                    Arrange(this.getDataSource().get(this.getSelectedIndex()));

                }
            }
        }
    }

    public float getScaleOffset() {
        return mZOffset;
    }

    public void setScaleOffset(float mZOffset) {
        this.mZOffset = mZOffset;

        if (this.getViewMode() == ViewMode.Default) {

            if (prevZOffset != mZOffset) {
                prevZOffset = mZOffset;
                offSet = 0;
                if (this.getDataSource() != null) {
                    Arrange(this.getDataSource().get(this.getSelectedIndex()));

                }
            }
        }
    }

    public int getSelectedItemOffset() {
        return mSelectedItemOffset;
    }

    public void setSelectedItemOffset(int mSelectedItemOffset) {
        this.mSelectedItemOffset = mSelectedItemOffset;

        if (this.getViewMode() == ViewMode.Default) {

            if (prevSelectedOffset != mSelectedItemOffset) {
                prevSelectedOffset = mSelectedItemOffset;
                offSet = 0;
                if (this.getDataSource() != null) {
                    Arrange(this.getDataSource().get(this.getSelectedIndex()));

                }
            }
        }

    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public List<SfCarouselItem> getDataSource() {
        return mDataSource;
    }

    public void setDataSource(List<SfCarouselItem> mDataSource) {
        this.mDataSource = mDataSource;
        // A shorter source keeps the selection, and the one it falls back to, on its last item.
        if (mDataSource != null) {
            // E.g. a selection of 5 with a new 3-item list becomes 2; an empty list gives
            // lastIndex 0, so both indices become 0.
            int lastIndex = Math.max(mDataSource.size() - 1, 0);
            SelectedIndex = Math.min(SelectedIndex, lastIndex);
            prevIndex = Math.min(prevIndex, lastIndex);
        }
        onDataChanged();
    }

    /**
     * Child order depends on the selected index, so the children are re-added before the animated
     * rearrange.
     */
    private void onIndexChanged(int selectedIndex) {

        offSet = 0;
        if (this.getDataSource() != null) {
            Refresh();
            OnSelectedItemChanged(this.getDataSource().get(selectedIndex));

        }
    }

    private void onDataChanged() {

        if (this.getDataSource() != null) {
            Refresh();
        }
    }

    private void OnSelectedItemChanged(Object Selected) {

        if (this.getViewMode() == ViewMode.Default) {
            SfCarouselItem instance = (SfCarouselItem) Selected;

            Arrange(instance);
        }
    }

    /**
     * Re-runs the Default-mode layout around the current selection, with offSet reset so spacing
     * is counted afresh.
     */
    public void RefreshCarousel() {
        if (this.getViewMode() == ViewMode.Default) {
            offSet = 0;

            if (this.getDataSource() != null) {
                Arrange(mDataSource.get(this.getSelectedIndex()));

            }
        }
    }

    /**
     * Steps by one; stepping past either end is undone by the range check in setSelectedIndex.
     */
    public void MoveNext() {
        this.setSelectedIndex(this.getSelectedIndex() + 1);

    }

    public void MovePrevious() {
        this.setSelectedIndex(this.getSelectedIndex() - 1);
    }

    /**
     * tempList is cleared at the start, so during a pass it holds only the items after the
     * selection.
     */
    private void Refresh() {
        tempList.clear();
        int c = 0;
        if (this.getDataSource() != null) {

            if (this.getViewMode() == ViewMode.Default) {
                removeAllViews();
                for (SfCarouselItem item : mDataSource) {
                    item.carousel = this;
                    // Each item gets the item size and its list position; onClick and arrangeItems
                    // later read that index.
                    item.setLayoutParams(new FrameLayout.LayoutParams(this.getItemWidth(), this.getItemHeight()));
                    item.setIndex(c);

                    // addView throws if a view already has a parent, so each item is detached
                    // first.
                    removeItemFromParent(item);
                    if (c <= this.getSelectedIndex()) {

                        // Items up to the selection go in list order. With selection 2 of 5 items,
                        // the children start 0,1,2, then 4 and 3 are appended, so the final order
                        // is 0,1,2,4,3.
                        addView(item, c);
                    } else {
                        tempList.add(item);

                    }
                    c++;

                }
                // Items after the selection are added last-to-first so nearer ones are drawn on top
                Collections.reverse(tempList);
                for (SfCarouselItem reverseItem : tempList) {
                    removeItemFromParent(reverseItem);
                    addView(reverseItem);
                }
            } else {
                removeAllViews();
                // A new grid is created on each call and the old children are removed; ItemAdapter
                // takes height before width.
                horizontalGridView = new HorizontalGridView(this.getContext());
                horizontalGridView.setAdapter(new ItemAdapter(this.getContext(), this, this.getItemHeight(), this.getItemWidth(), this.getDataSource()));
                horizontalGridView.setNumRows(1);
                horizontalGridView.setPadding(0, 0, 0, 0);
                horizontalGridView.setHorizontalMargin(this.getOffset());
                horizontalGridView.setGravity(Gravity.CENTER_VERTICAL);
                // Places the grid at the current selection without animating.
                horizontalGridView.setSelectedPosition(this.getSelectedIndex());

                addView(horizontalGridView);

            }
        }

    }

    /**
     * Lays out every item in list order. The selected one gets angle 0 and scale 1, and offSet is
     * reset at it, so items after the selection count their shift from zero.
     */
    private void Arrange(SfCarouselItem instance) {
        animationSet = new AnimatorSet();
        for (SfCarouselItem item : mDataSource) {
            if (item != instance) {
                item.setItemSelected(false);
                arrangeItems(item, this.getRotationAngle(), this.getScaleOffset());
            } else {
                offSet = 0;
                instance.setItemSelected(true);
                arrangeItems(instance, 0, 1);
            }
        }

    }

    private void removeItemFromParent(SfCarouselItem item) {
        ViewGroup parentItem = (ViewGroup) item.getParent();
        if (parentItem != null) {

            parentItem.removeView(item);

        }

    }

    private void arrangeItems(SfCarouselItem item, int rotationAngle, float zOffset) {

        // Every item is centred vertically: an 800 px control with 500 px items gives y 150.
        yPos = this.getControlHeight() / 2 - (item.getLayoutParams().height / 2);
        if (item.isItemSelected) {

            // The selected item is centred using the measured width: a 1000 px control and 300 px
            // items give x 350. bringToFront then draws it above the side items.
            xPos = this.getMeasuredWidth() / 2 - (item.getLayoutParams().width / 2);

            Animate(item, zOffset, this.getDuration(), rotationAngle, xPos);

            item.bringToFront();
            item.setY(yPos);
        } else {

            if (item.getIndex() < this.getSelectedIndex()) {

                // Items before the selection start left of centre and step right by offSet. With
                // control width 1000, item width 300, selected item offset -37, offset 60 and
                // selection 2: 500 - 263 - 119 = 118, so item 0 goes to 118 and item 1 to 178.
                xPos = this.getControlWidth() / 2 - (item.getLayoutParams().width + this.getSelectedItemOffset()) - ((this.getOffset() * this.getSelectedIndex()) - 1);


            } else {

                // Items after the selection start at 500 + (-37 + 60) = 523 in the same example
                // and turn the opposite way; because offSet was reset at the selected item, item 3
                // sits at 523 and item 4 at 583.
                xPos = this.getControlWidth() / 2 + (this.getSelectedItemOffset() + this.getOffset());
                rotationAngle = -rotationAngle;

            }

            Animate(item, zOffset, this.getDuration(), rotationAngle, xPos + offSet);

            // Only non-selected items advance offSet.
            offSet += this.getOffset();

        }

        // Each item routes clicks to onClick, which selects any item that is not already selected.
        item.setOnClickListener(this);
    }

    private void Animate(SfCarouselItem item, float zOffset, int duration, int rotationAngle, float pos) {
        item.setY(yPos);
        isAnimating = true;
        // Rotation, Y scale and x animate together with a decelerating curve; withLayer renders
        // the item on a hardware layer while the animation runs.
        item.animate()
                .rotationY(rotationAngle)
                .scaleY(zOffset)
                .x(pos)
                .setDuration(duration)
                .withLayer()
                .setInterpolator(new DecelerateInterpolator(1))
                .start();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        this.setControlWidth(w);
        this.setControlHeight(h);


        if (this.getViewMode() == ViewMode.Default) {

            if (this.getDataSource() != null) {
                // Arranging waits for a non-empty source and a size of at least 20 x 20 px, since
                // arrangeItems reads the control size stored just above.
                if (this.getDataSource().size() > 0 && w >= 20 && h >= 20) {
                    SfCarouselItem selection = this.getDataSource().get(this.getSelectedIndex());

                    offSet = 0;

                    Arrange(selection);

                }

            }
        }
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // ACTION_DOWN has no break and falls through into ACTION_MOVE, where diff is 0, so a press
        // alone never starts a drag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                X = (int) ev.getRawX();
                // dragOffsetId holds a dimension resource ID, not pixels. getDimen converts it.
                dragOffsetId = R.dimen.drag_offset;
                isMoving = false;
                isDown = true;
            case MotionEvent.ACTION_MOVE:
                dX = (int) ev.getRawX();
                int diff = dX - X;
                // Once horizontal travel passes init_offset in either direction, isMoving turns
                // true and the gesture is intercepted, so onTouchEvent handles the rest; a tap
                // that stays within init_offset still reaches the items' click listeners.
                if (diff > getDimen(R.dimen.init_offset)) {
                    if (isDown) {
                        isMoving = true;
                        isDown = false;

                    }

                    if (diff > getDimen(dragOffsetId)) {
                        X = dX;
                        dX = 0;
                        isMoving = true;

                    }
                }
                if (diff < -getDimen(R.dimen.init_offset)) {
                    if (isDown) {
                        isMoving = true;
                        isDown = false;

                    }

                    if (diff < -getDimen(dragOffsetId)) {
                        X = dX;
                        dX = 0;
                        isMoving = true;

                    }
                }

                break;
        }

        // isMoving stays true until ACTION_UP in onTouchEvent resets it.
        if (isMoving) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In Default mode every event is consumed by returning true.
        if (this.getViewMode() == ViewMode.Default) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    X = (int) event.getRawX();
                    // As in interception, DOWN falls through into MOVE with diff 0; count starts
                    // at the current selection.
                    count = this.getSelectedIndex();

                case MotionEvent.ACTION_MOVE:

                    dX = (int) event.getRawX();
                    int diff = dX - X;

                    // A rightward drag past the threshold shows the previous item and moves the
                    // baseline to the current x, so each further threshold of travel steps once
                    // more; if drag_offset were 50 px, a 120 px drag would step twice.
                    if (diff > getDimen(dragOffsetId)) {
                        isMoving = true;
                        this.MovePrevious();
                        count--;

                        X = dX;
                        dX = 0;
                    }
                    // Travel beyond fastswipe_offset in one move, in either direction, switches to
                    // the slowdrag threshold until the finger lifts.
                    if (isMoving && (diff > getDimen(R.dimen.fastswipe_offset) || diff < -getDimen(R.dimen.fastswipe_offset))) {
                        dragOffsetId = R.dimen.slowdrag_offset;
                        isMoving = true;

                    }

                    // The leftward case mirrors this and shows the next item.
                    if (diff < -getDimen(dragOffsetId)) {
                        isMoving = true;
                        this.MoveNext();
                        count++;

                        X = dX;
                        dX = 0;
                    }
                    break;

                case MotionEvent.ACTION_UP:

                    // Lifting the finger clears the drag state, restores the normal threshold and
                    // rearranges around the final selection.
                    isMoving = false;
                    isDown = false;
                    dragOffsetId = R.dimen.drag_offset;
                    offSet = 0;
                    X = 0;
                    dX = 0;

                    if (this.getDataSource() != null) {
                        Arrange(this.getDataSource().get(this.getSelectedIndex()));

                    }
                    break;
            }

            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Only SfCarouselItem children register this listener, in arrangeItems, so the cast holds;
        // clicking the already-selected item does nothing.
        SfCarouselItem item = (SfCarouselItem) view;

        if (!item.isItemSelected)
            this.setSelectedIndex(item.getIndex());


    }

    public void setSelectionChangedListener(SelectionChangedListener val) {

        this.SelectionChangedListener = val;
    }

    private void SelectionChanged(Object sender, Object value) {
        if (this.SelectionChangedListener != null)
            this.SelectionChangedListener.SelectionChanged(sender, value);
    }

    /**
     * getDimensionPixelOffset converts the dimension to whole pixels, dropping any fraction.
     */
    private double getDimen(int resID) {

        return (this.getContext().getResources().getDimensionPixelOffset(resID));
    }

    /**
     * Called with the carousel and the newly selected data item each time setSelectedIndex accepts
     * an index.
     */
    public interface SelectionChangedListener {
        void SelectionChanged(Object sender, Object value);
    }
}
