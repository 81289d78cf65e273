/*
 * A carousel entry that builds its own displayed child from one of three sources. The first is the
 * carousel adapter's view for its index, added as is. The second is a snapshot bitmap of
 * contentView shown in an ImageView, and the third is a drawable found by imageName. onSizeChanged
 * picks the source once the item is wider than 10 px and calls GetImageFromView, which replaces
 * the previous child. carousel and Index are set by SfCarousel's Refresh or by ItemAdapter, and
 * setItemSelected reports a selection back to the carousel when the indices disagree.
 */
package com.evdevex.carousel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SfCarouselItem extends FrameLayout{

    SfCarousel carousel;
    Bitmap bitmap;
    View drawnView, childView;
    ObjectAnimator rotate;
    boolean isItemSelected = false;
    /**
     * height and width are overwritten with the snapshot size on each getBitmapFromView call;
     * Index is the position in the carousel's list.
     */
    int height, width, Index;
    private View contentView;
    private String mImageName;

    public SfCarouselItem(Context context) {
        super(context);
        Init();
    }

    public SfCarouselItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    /**
     * Fits the image into a maxImageSize square and keeps its aspect ratio. With max 300, a
     * 600x300 image gives ratio 0.5 and becomes 300x150. If the rounded width is 0, the parent's
     * item size is used, so carousel must be set.
     */
    public Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                            boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width,height;
        if(Math.round(ratio * realImage.getWidth()) > 0) {
            width = Math.round(ratio * realImage.getWidth());
            height = Math.round(ratio * realImage.getHeight());
        }
        else {
            height = carousel.getItemHeight();
            width = carousel.getItemWidth();
        }
        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    private void Init() {

        // isItemSelected is still false during construction, so each new item requests layout.
        if (!isItemSelected) {
            this.requestLayout();

        }

    }

    int getIndex() {
        return Index;
    }

    void setIndex(int index) {
        Index = index;
    }

    private boolean isItemSelected() {
        return isItemSelected;
    }

    void setItemSelected(boolean isSelected) {
        isItemSelected = isSelected;
        onIsSelectedChanged(isSelected);
    }

    /**
     * Selecting an item whose index differs from the carousel's selection makes the carousel
     * select it, which refreshes and rearranges. When they agree, as in Arrange, nothing is
     * called, so no loop starts.
     */
    private void onIsSelectedChanged(boolean _isSelected) {

        if (_isSelected && carousel != null && carousel.getSelectedIndex() != getIndex()) {

                carousel.setSelectedIndex(getIndex());

        }
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String mImageName) {
        this.mImageName = mImageName;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View itemcontent) {

        this.contentView = itemcontent;
    }

    /**
     * mView takes priority over imageName; with neither, the old child is removed and nothing
     * replaces it.
     */
    void GetImageFromView(View mView, String imageName) {

        // The view built for the last size gives way to the new one.
        removeView(childView);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (mView != null) {

            // onSizeChanged sets isDynamic. When it is false, the content view is drawn to a
            // bitmap instead of being attached here.
            if(!isDynamic) {
                bitmap = getBitmapFromView(mView);
                imageView.setImageBitmap(scaleDown(bitmap, this.getHeight(), true));

                imageView.setImageBitmap(bitmap);

                childView = imageView;
            }
            else
                childView = mView;

            addView(childView);

        } else if (imageName != null && !imageName.isEmpty()) {
            // getIdentifier returns 0 when no drawable with that name exists in the app's package.
            int resID = getResources().getIdentifier(mImageName, "drawable", getContext().getPackageName());
            bitmap = BitmapFactory.decodeResource(getResources(),
                    resID);

            imageView.setImageBitmap(bitmap);

            childView = imageView;


            addView(childView);
        }
    }

    /**
     * True when childView is the adapter's live view rather than an ImageView built here.
     */
    boolean isDynamic = false;

    public Bitmap getBitmapFromView(View view) {

        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // UNSPECIFIED on both axes lets the view report its natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // A positive width and height keep the measured size. The fallback reads carousel, which
        // must be set.
        if(view.getMeasuredHeight()>0 && view.getMeasuredWidth()>0) {
            height = view.getMeasuredHeight();
            width = view.getMeasuredWidth();
        }else{
            height = carousel.getItemHeight();
            width = carousel.getItemWidth();
        }

        view.layout(0, 0, width,height);

        // ARGB_8888 uses 4 bytes per pixel, so a 300 x 500 snapshot takes 600,000 bytes.
        Bitmap bitmap_ = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);

        Canvas c =  new Canvas(bitmap_);

        view.draw(c);

        return bitmap_;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Content is built only above 10 px wide. An adapter view takes priority over contentView.
        // carousel must be set, which Refresh and onBindViewHolder do before layout.
        if (w > 10) {

            if(carousel.getAdapter()!=null && carousel.getAdapter().getItemView(carousel,this.getIndex())!=null){
                drawnView = carousel.getAdapter().getItemView(carousel,this.getIndex());

                isDynamic = true;
            }else
            {
                drawnView = this.getContentView();
                isDynamic = false;
            }
            // Runs on every size change above 10 px, so the child is rebuilt, and any snapshot
            // redrawn, each time.
            GetImageFromView(drawnView, this.getImageName());

        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

}
