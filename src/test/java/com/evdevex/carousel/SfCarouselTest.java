/*
 * Drives SfCarousel inside a Robolectric Activity the way an app would, then checks where the
 * items land, what they draw and which selections get reported. setUp builds five items over
 * coloured content views, and show sets the data source, attaches the carousel with a 100 px left
 * margin and idles the main looper. The listener collects every reported value in selected, so
 * tests can compare the whole sequence of reports. Touch helpers send events through the parent in
 * screen coordinates. Placement checks read x, Y rotation and Y scale directly off the items.
 */
package com.evdevex.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The carousel as an app joins it: an Activity shows an SfCarousel of 1000 x 600 px whose items
 * come through setDataSource.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SfCarouselTest {

    /**
     * Each item gets its own colour, so the centre pixel of a snapshot or frame tells which item's
     * content it shows.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    /** The carousel stands this far from the screen's left edge, so its own x and the screen's differ. */
    private static final int LEFT = 100;

    private Activity activity;
    private SfCarousel carousel;
    /**
     * JUnit rebuilds this for each test; index i here matches COLOURS[i] and carousel position i.
     */
    private final ArrayList<SfCarouselItem> items = new ArrayList<>();
    /**
     * Holds every value the selection listener receives, in order; comparing it with List.of
     * checks both what was reported and that nothing extra was.
     */
    private final List<Object> selected = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        carousel = new SfCarousel(activity);
        for (int colour : COLOURS) {
            View content = new View(activity);
            content.setBackgroundColor(colour);
            SfCarouselItem item = new SfCarouselItem(activity);
            item.setContentView(content);
            items.add(item);
        }
        // The sender check runs on every report, so a report from any other sender fails the test
        // that caused it.
        carousel.setSelectionChangedListener((sender, value) -> {
            assertSame(carousel, sender);
            selected.add(value);
        });
    }

    private void show(ArrayList<SfCarouselItem> source, int width, int height) {
        // The source is set before the carousel is attached, so the first layout pass is the one
        // that arranges the items.
        carousel.setDataSource(source);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = LEFT;
        activity.setContentView(carousel, params);
        settle();
    }

    /** Lets the pending layout pass and the item animations run their time. */
    private void settle() {
        // One second covers the default animations; lookSettingsRearrangeAtOnce instead idles 150
        // ms to show that a 100 ms duration has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertPlaced(int[] x, int[] angle, float sideScale) {
        for (int i = 0; i < items.size(); i++) {
            SfCarouselItem item = items.get(i);
            assertEquals("x of item " + i, x[i], item.getX(), 0.5);
            assertEquals("angle of item " + i, angle[i], item.getRotationY(), 0.5);
            // Only the centred item has angle 0, so it alone is expected at full scale and every
            // side item at sideScale; in the tiny layout all angles are 0, so every scale must
            // stay 1.
            assertEquals("scale of item " + i, angle[i] == 0 ? 1 : sideScale, item.getScaleY(), 0.01);
        }
    }

    /** The colour at the middle of what a view shows through its ImageView. */
    private static int shownColour(ViewGroup holder) {
        // Takes the last child, so the ImageView must sit above any content view the holder keeps;
        // the cast fails if something else is last.
        ImageView image = (ImageView) holder.getChildAt(holder.getChildCount() - 1);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixel is read from the bitmap itself, so the result does not depend on how the view
        // is rotated or scaled.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int dimen(int id) {
        return activity.getResources().getDimensionPixelOffset(id);
    }

    /** Touches the screen at the carousel's own x, through its parent as a window does. */
    private void touch(int action, int x) {
        long time = SystemClock.uptimeMillis();
        ((View) carousel.getParent()).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x + LEFT, 300, 0));
    }

    /** Moves the finger in 5 px moves, as a slow finger does. */
    private void move(int fromX, int toX) {
        // The step is +5 or -5; if fromX equals toX the step is 0, the loop condition fails at
        // once and no move is sent. Example: move(800, 790) sends moves at 795 and 790 and stops
        // before 785.
        int step = Integer.signum(toX - fromX) * 5;
        for (int x = fromX + step; x != toX + step; x += step)
            touch(MotionEvent.ACTION_MOVE, x);
    }

    private void drag(int fromX, int toX) {
        touch(MotionEvent.ACTION_DOWN, fromX);
        move(fromX, toX);
        // The up event comes at toX, where the last move ended, so the release adds no jump.
        touch(MotionEvent.ACTION_UP, toX);
        settle();
    }

    @Test
    public void defaultModeShowsSnapshotsAroundTheSelection() {
        // A content view measuring 50 x 0 is drawn at the item's size.
        items.get(4).getContentView().setMinimumWidth(50);
        show(items, 1000, 600);

        // Selected item 0 stands at 350 facing front; the side items turn -45 degrees, shrink to
        // 0.7 and step by 60 px (523, 583, 643, 703), the same 60 px gap the Linear row shows
        // between frames.
        assertPlaced(new int[]{350, 523, 583, 643, 703}, new int[]{0, -45, -45, -45, -45}, 0.7f);
        for (int i = 0; i < items.size(); i++)
            assertEquals(COLOURS[i], shownColour(items.get(i)));
        // Nearer items draw over farther ones, the selected one over all.
        assertEquals(items.get(0), carousel.getChildAt(carousel.getChildCount() - 1));
        // Item 1 is nearer the selection than item 2, so its higher child index makes it draw
        // later, on top.
        assertTrue(carousel.indexOfChild(items.get(1)) > carousel.indexOfChild(items.get(2)));
    }

    @Test
    public void emptySourceOrTinySizeArrangesNothing() {
        show(new ArrayList<>(), 1000, 600);
        // With no items the carousel adds no children at all.
        assertEquals(0, carousel.getChildCount());

        show(items, 15, 15);
        // At 15 x 15 px nothing is arranged, so every item keeps x 0, no rotation and scale 1.
        assertPlaced(new int[5], new int[5], 1);
    }

    @Test
    public void imageNameShowsTheDrawable() {
        SfCarouselItem named = new SfCarouselItem(activity);
        named.setImageName("test_swatch");
        SfCarouselItem unnamed = new SfCarouselItem(activity);
        unnamed.setImageName("");
        ArrayList<SfCarouselItem> source = new ArrayList<>();
        source.add(named);
        source.add(unnamed);

        show(source, 1000, 600);

        // The named drawable's centre pixel is checked against this colour; the empty name leaves
        // its item with no child, neither image nor content.
        assertEquals(0xFFFF8800, shownColour(named));
        assertEquals(0, unnamed.getChildCount());
    }

    @Test
    public void selectingInCodeRearrangesAndReports() {
        show(items, 1000, 600);

        carousel.setSelectedIndex(2);
        settle();
        // With item 2 selected, items 0 and 1 turn +45 degrees on the left and items 3 and 4 turn
        // -45 on the right; 118 and 178 are again 60 px apart.
        assertPlaced(new int[]{118, 178, 350, 523, 583}, new int[]{45, 45, 0, -45, -45}, 0.7f);
        // setSelectedIndex reports the item itself, not its index.
        assertSame(items.get(2), selected.get(0));

        carousel.MoveNext();
        carousel.MovePrevious();
        settle();
        // After the first report from setSelectedIndex(2), MoveNext and MovePrevious add one
        // report each, item 3 and then item 2.
        assertEquals(List.of(items.get(2), items.get(3), items.get(2)), selected);
        assertEquals(350, items.get(2).getX(), 0.5);

        // Marking an item selected through the item makes the carousel take its index and centre
        // it.
        items.get(4).setItemSelected(true);
        settle();
        assertEquals(4, carousel.getSelectedIndex());
        assertEquals(350, items.get(4).getX(), 0.5);
    }

    @Test
    public void anIndexOutOfRangeFallsBack() {
        show(items, 1000, 600);

        // Stepping back from the first item keeps index 0 but still reports item 0, which becomes
        // the first entry in selected.
        carousel.MovePrevious();
        assertEquals(0, carousel.getSelectedIndex());
        carousel.setSelectedIndex(4);
        // Stepping past the last item likewise keeps index 4 and reports item 4 a second time.
        carousel.MoveNext();
        settle();

        assertEquals(4, carousel.getSelectedIndex());
        assertEquals(List.of(items.get(0), items.get(4), items.get(4)), selected);
        assertEquals(350, items.get(4).getX(), 0.5);

        // A shorter source moves the selection onto its last item.
        carousel.setDataSource(new ArrayList<>(items.subList(0, 3)));
        // After the source shrinks to three items the old index 4 is out of range, so the next
        // MoveNext lands on the last item, 2, instead of advancing.
        carousel.RefreshCarousel();
        carousel.MoveNext();
        settle();
        assertEquals(2, carousel.getSelectedIndex());
        assertEquals(350, items.get(2).getX(), 0.5);
    }

    @Test
    public void aSelectionMadeBeforeTheItemsTakesEffectWithThem() {
        carousel.setSelectedIndex(2);
        show(items, 1000, 600);

        assertEquals(350, items.get(2).getX(), 0.5);
        // A selection set before there are any items is applied at the first arrangement, without
        // a report.
        assertTrue(selected.isEmpty());
    }

    @Test
    public void tapSelectsASideItemOnly() {
        show(items, 1000, 600);

        items.get(3).performClick();
        // The second tap hits the item that is now selected, so it reports nothing more.
        items.get(3).performClick();
        settle();

        assertEquals(3, carousel.getSelectedIndex());
        assertEquals(List.of(items.get(3)), selected);
        assertEquals(350, items.get(3).getX(), 0.5);
    }

    @Test
    public void swipeStepsTheSelectionByDirection() {
        show(items, 1000, 600);
        carousel.setSelectedIndex(2);
        // drag_offset is the swipe threshold; each drag below goes 10 px past it or stops 10 px
        // short of it.
        int dragOffset = dimen(R.dimen.drag_offset);

        // A leftward drag past the threshold advances the selection from 2 to 3.
        drag(500, 500 - dragOffset - 10);
        assertEquals(3, carousel.getSelectedIndex());
        assertEquals(350, items.get(3).getX(), 0.5);

        // A rightward drag past the threshold steps the selection back to 2.
        drag(500, 500 + dragOffset + 10);
        assertEquals(2, carousel.getSelectedIndex());

        // A rightward drag 10 px short of the threshold leaves the selection as it is.
        drag(500, 500 + dragOffset - 10);
        assertEquals(2, carousel.getSelectedIndex());
    }

    @Test
    public void aFastSwipeTakesTheSlowDragStepUntilTheFingerLifts() {
        show(items, 1000, 600);
        int fastSwipe = dimen(R.dimen.fastswipe_offset);
        int dragOffset = dimen(R.dimen.drag_offset);
        // The last drag in this test goes 10 px past drag_offset, and this check keeps that
        // distance below slowdrag_offset.
        assertTrue(dimen(R.dimen.slowdrag_offset) > dragOffset + 10);

        touch(MotionEvent.ACTION_DOWN, 800);
        move(800, 790);
        // After a slow 10 px start, one single move covers fastswipe_offset px.
        touch(MotionEvent.ACTION_MOVE, 790 - fastSwipe);
        move(790 - fastSwipe, 780 - fastSwipe - dragOffset);
        touch(MotionEvent.ACTION_UP, 780 - fastSwipe - dragOffset);
        // The whole gesture, the fast jump plus a further drag_offset px, advances the selection
        // by only one, from 0 to 1.
        assertEquals(1, carousel.getSelectedIndex());

        drag(500, 490 - dragOffset);
        // Once the finger has lifted, an ordinary drag steps the selection again, from 1 to 2.
        assertEquals(2, carousel.getSelectedIndex());
    }

    @Test
    public void lookSettingsRearrangeAtOnce() {
        show(items, 1000, 600);

        carousel.setRotationAngle(30);
        carousel.setScaleOffset(0.5f);
        carousel.setOffset(80);
        carousel.setSelectedItemOffset(-50);
        settle();
        // With angle 30, scale 0.5 and offset 80, the side items step by 80 px (530, 610, 690,
        // 770), while the selected item stays at 350.
        assertPlaced(new int[]{350, 530, 610, 690, 770}, new int[]{0, -30, -30, -30, -30}, 0.5f);

        carousel.setItemWidth(200);
        carousel.setItemHeight(400);
        carousel.setDuration(100);
        settle();
        assertEquals(200, items.get(0).getWidth());
        assertEquals(400, items.get(0).getHeight());
        // Resizing keeps a single child in the item and adds no other.
        assertEquals(1, items.get(0).getChildCount());

        carousel.RefreshCarousel();
        // 150 ms is more than the 100 ms duration just set, so the refresh's animation has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // An item 200 px wide, centred in 1000 px, stands at (1000 - 200) / 2 = 400.
        assertEquals(400, items.get(0).getX(), 0.5);
    }

    @Test
    public void linearModeShowsOneRowOfFrames() {
        show(items, 1000, 600);
        carousel.setSelectedIndex(2);
        settle();

        carousel.setViewMode(ViewMode.Linear);
        settle();
        // In Linear mode the grid is the carousel's first child.
        HorizontalGridView grid = (HorizontalGridView) carousel.getChildAt(0);
        assertTrue(grid.getAdapter() instanceof ItemAdapter);
        // The grid opens on the carousel's current selection.
        assertEquals(2, grid.getSelectedPosition());
        CustomImageView[] frames = new CustomImageView[items.size()];
        for (int i = 0; i < grid.getChildCount(); i++) {
            CustomImageView frame = (CustomImageView) grid.getChildAt(i);
            // Grid children follow layout order, so frames are filed by their own index and not by
            // child position.
            frames[frame.getIndex()] = frame;
            // Every visible frame is 300 x 500 px and shows the snapshot of its own item.
            assertEquals(300, frame.getWidth());
            assertEquals(500, frame.getHeight());
            assertEquals(COLOURS[frame.getIndex()], shownColour(frame));
        }
        // Neighbouring frames stand 60 px apart.
        assertEquals(60, frames[2].getLeft() - frames[1].getRight());

        // Clicking a frame selects its item in the carousel and moves the grid along with it.
        frames[1].performClick();
        settle();
        assertEquals(1, carousel.getSelectedIndex());
        assertEquals(1, grid.getSelectedPosition());
        assertSame(items.get(1), selected.get(selected.size() - 1));

        carousel.setViewMode(ViewMode.Default);
        settle();
        // Back in Default mode the placement follows selection 1: item 0 on the left at +45
        // degrees and item 1 centred.
        assertPlaced(new int[]{178, 350, 523, 583, 643}, new int[]{45, 0, -45, -45, -45}, 0.7f);
    }

    @Test
    public void aNarrowRowRebuildsOnOffsetAndRebindsFramesAsItScrolls() {
        // A 400 px row cannot show all five frames at once, so scrolling has to rebind them.
        show(items, 400, 600);
        carousel.setViewMode(ViewMode.Linear);
        // Changing the offset while in Linear mode rebuilds the row with the new gap.
        carousel.setOffset(80);
        settle();

        HorizontalGridView grid = (HorizontalGridView) carousel.getChildAt(0);
        assertEquals(80, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());

        // Scrolling to the end, back to the start and to the end again makes the grid bind frames
        // to other items.
        for (int position : new int[]{4, 0, 4}) {
            grid.setSelectedPositionSmooth(position);
            settle();
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            CustomImageView frame = (CustomImageView) grid.getChildAt(i);
            // After rebinding, each frame holds one child and its item holds one too, so neither
            // is left empty or doubled.
            assertEquals(1, frame.getChildCount());
            assertEquals(1, items.get(frame.getIndex()).getChildCount());
            assertEquals(COLOURS[frame.getIndex()], shownColour(frame));
        }
    }

    @Test
    public void adapterViewsShowLiveWhereGiven() {
        TextView label = new TextView(activity);
        label.setText("live");
        // The adapter gives a live view only for position 1; returning null leaves every other
        // item on its snapshot.
        carousel.setAdapter((owner, position) -> {
            assertSame(carousel, owner);
            return position == 1 ? label : null;
        });
        show(items, 1000, 600);
        // The item's second size change takes the same view again.
        carousel.setItemWidth(250);
        settle();

        // After the resize the label is still the only child of item 1.
        assertEquals(1, items.get(1).getChildCount());
        assertSame(label, items.get(1).getChildAt(0));
        // Item 0, which has no adapter view, still shows its snapshot.
        assertEquals(COLOURS[0], shownColour(items.get(0)));

        carousel.setViewMode(ViewMode.Linear);
        settle();
        HorizontalGridView grid = (HorizontalGridView) carousel.getChildAt(0);
        CustomImageView frame = (CustomImageView) grid.getChildAt(1);
        assertEquals(1, frame.getIndex());
        // In Linear mode the frame for item 1 holds that same label as its child.
        assertSame(label, frame.getChildAt(0));
    }
}
