/*
 * Builds a carousel of five items, each a large white number on its own colour, selects the middle
 * one and makes the carousel the whole screen. Each selection change prints the carousel's
 * selected index to standard output.
 */
package com.evdevex.carousel.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.evdevex.carousel.SfCarousel;
import com.evdevex.carousel.SfCarouselItem;

import java.util.ArrayList;

/**
 * A short example app: a carousel of five numbered, coloured items, the middle one selected. It
 * prints the index of each newly selected item.
 */
public class ExampleActivity extends Activity {

    private static final int[] COLOURS = {0xFFC62828, 0xFF2E7D32, 0xFF1565C0, 0xFFF9A825, 0xFF6A1B9A};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SfCarousel carousel = new SfCarousel(this);
        ArrayList<SfCarouselItem> items = new ArrayList<>();
        for (int i = 0; i < COLOURS.length; i++) {
            TextView number = new TextView(this);
            number.setText(String.valueOf(i + 1));
            number.setTextSize(80);
            number.setTextColor(Color.WHITE);
            number.setGravity(Gravity.CENTER);
            number.setBackgroundColor(COLOURS[i]);
            // The minimum sizes give each number view a measured size of at least 300 x 500 px.
            number.setMinWidth(300);
            number.setMinHeight(500);
            SfCarouselItem item = new SfCarouselItem(this);
            item.setContentView(number);
            items.add(item);
        }
        // The items go in before setSelectedIndex(2), so index 2 already exists when it is set.
        carousel.setDataSource(items);
        carousel.setSelectionChangedListener((sender, value) ->
                System.out.println("Selected item " + ((SfCarousel) sender).getSelectedIndex()));
        carousel.setSelectedIndex(2);
        setContentView(carousel);
    }
}
