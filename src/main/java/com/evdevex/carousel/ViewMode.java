package com.evdevex.carousel;

/**
 * How SfCarousel shows its items: Default places them as a turned, scaled carousel; Linear shows
 * them in one HorizontalGridView row.
 */
public enum ViewMode {
    Default,
    Linear
}
