/*
 * Feeds the linear carousel's HorizontalGridView, turning each SfCarouselItem in the list into a
 * CustomImageView cell of one fixed size. onCreateViewHolder builds empty frames at that size.
 * onBindViewHolder picks each position's content, either the live view from the carousel's adapter
 * or the list's own SfCarouselItem, and hands it to the frame, whose setView builds the shown
 * child. Clicking a cell selects its position on the carousel and scrolls the grid to it.
 */
package com.evdevex.carousel;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {

    ArrayList<SfCarouselItem> tempSource;
    SfCarousel carousel;
    Context context;
    float viewWidth,viewHeight;
    /**
     * Holds the content chosen for the position being bound; it is overwritten on every bind.
     */
    View passingView;

    public ItemAdapter(Context context, SfCarousel _carousel, float height, float width, List<SfCarouselItem> tempList){

        carousel = _carousel;
        this.context = context;
        viewHeight = height;
        viewWidth = width;
        // The caller's list must be an ArrayList, since the cast throws ClassCastException
        // otherwise; it is kept by reference, so getItemCount follows later changes to it.
        tempSource = (ArrayList<SfCarouselItem>) tempList;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomImageView frame = new CustomImageView(context,viewWidth,viewHeight);
        frame.setLayoutParams(new ViewGroup.LayoutParams((int)viewWidth, (int)viewHeight));
        frame.requestLayout();
        return new ViewHolder(frame);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CustomImageView customImageView = (CustomImageView) holder.itemView;

        // These LinearLayout params replace the ViewGroup params set at creation; the size stays
        // viewWidth x viewHeight.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int)viewWidth, (int)viewHeight);

        SfCarouselItem item =  tempSource.get(position);

        customImageView.setLayoutParams(imageParams);

        customImageView.setIndex(position);

        // The live view is used only in Linear mode and only when the carousel's adapter returns a
        // non-null view for this position; otherwise the list's own item is prepared and
        // snapshotted.
        if(carousel.getAdapter()!=null && carousel.getAdapter().getItemView(carousel,position)!=null && carousel.getViewMode() == ViewMode.Linear){
            passingView = carousel.getAdapter().getItemView(carousel,position);
            // isDynamic is set before setView because setView calls getImage, which reads it to
            // choose between moving the view in and drawing it into a bitmap.
            customImageView.isDynamic = true;

        }else
        {

            item.carousel = carousel;

            item.setIndex(position);

            item.setLayoutParams(imageParams);

            customImageView.isDynamic = false;

            // The item builds its content child before the frame snapshots it, so the bitmap shows
            // that content.
            item.GetImageFromView(item.getContentView(),item.getImageName());

            passingView = item;

        }

        customImageView.setView(passingView);

        customImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelectedIndex stores the index and notifies the listener, but in Linear mode
                // it does not move the grid, so the grid is scrolled here.
                carousel.setSelectedIndex(((CustomImageView)v).getIndex());
                if(carousel.horizontalGridView!=null)
                    carousel.horizontalGridView.setSelectedPositionSmooth(((CustomImageView)v).getIndex());


            }

        });

    }

    @Override
    public int getItemCount() {
        return tempSource.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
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

}
