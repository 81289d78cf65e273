/*
 * Wraps one carousel entry in a fixed-size frame for the linear grid. setView stores the entry's
 * view and at once rebuilds the frame's only child. When isDynamic is false it draws the view into
 * a bitmap and shows a scaled copy in a new ImageView. When isDynamic is true it detaches the view
 * from any current parent and adds the view itself. width and height, set by the sized
 * constructors, fix the child's size, and isDynamic must be set before setView because getImage
 * reads it.
 */
package com.evdevex.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

class CustomImageView extends FrameLayout {

    /**
     * Position in the grid adapter's list, read back from the clicked frame to select that item.
     */
    int index;
    View view;
    float height, width;
    Context con;
    boolean selectedImage;
    ImageView imageView;
    /**
     * Chooses how getImage shows the view: false draws a snapshot, true adds the live view.
     */
    boolean isDynamic;

    public CustomImageView(Context context, View _view, float _width, float _height){
        super(context);
        con = context;
        height = _height;
        width = _width;
        this.setView(_view);
    }

    public CustomImageView(Context context, float _width, float _height){
        super(context);
        con = context;
        height = _height;
        width = _width;

    }

    /**
     * This constructor leaves width, height and con unset.
     */
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelectedImage() {
        return selectedImage;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {

        this.view = view;
        getImage();
    }

    void getImage(){

        // A recycled frame drops what it showed for its last item.
        removeAllViews();
        if(!isDynamic) {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LayoutParams((int) width, (int) height, Gravity.CENTER));
            imageView.setImageBitmap(Bitmap.createScaledBitmap(getBitmapFromView(getView()), (int) width, (int) height, true));

            addView(imageView, new LayoutParams((int) width, (int) height, Gravity.CENTER));
        }
        else{
            // A view can have only one parent, so the live view is detached before addView; the
            // snapshot branch leaves the source view where it is.
            removeItemFromParent(getView());
            addView(getView(), new LayoutParams((int) width, (int) height, Gravity.CENTER));
        }
    }

    private void removeItemFromParent(View item)
    {
        ViewGroup parentItem = (ViewGroup) item.getParent();
        if (parentItem != null)
        {
            parentItem.removeView(item);
        }
    }

    public Bitmap getBitmapFromView(View view) {
        int viewHt,viewWt;
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED on both axes lets the view report its natural size instead of
        // one imposed by this frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Only the measured height is tested; when it is 0, the frame's own width and height are
        // used for both sides, e.g. 300 x 500.
        if(view.getMeasuredHeight()>0) {
            viewHt = view.getMeasuredHeight();
            viewWt = view.getMeasuredWidth();
        }else{
            viewHt = (int) height;
            viewWt = (int) width;

        }

        // draw paints within the bounds set by layout, so the view is laid out at the chosen size
        // first.
        view.layout(0, 0, viewWt, viewHt);
        Bitmap bitmap_ = Bitmap.createBitmap(viewWt, viewHt, Bitmap.Config.ARGB_8888);
        Canvas c =  new Canvas(bitmap_);
        view.draw(c);
        return bitmap_;
    }
}
