package com.evdevex.carousel;

import android.view.View;

/**
 * Supplies a live view for an item. Where getItemView returns null, the item keeps its content
 * view or image.
 */
public interface CarouselAdapter {
    View getItemView(SfCarousel carousel, int position);
}
