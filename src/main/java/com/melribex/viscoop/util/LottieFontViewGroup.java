/*
 * Adds one Lottie animation view for each letter key that is released, after checking that the
 * asset folder holds that letter's file. Letters sit side by side at a fixed width, each placed by
 * how many children already exist.
 */
package com.melribex.viscoop.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.Arrays;

/**
 * Types letters as Lottie animations, left to right: each key press adds the letter's animation
 * from the assets (Mobilo/<LETTER>.json) and plays it; clear() removes them all.
 */
public class LottieFontViewGroup extends FrameLayout {

    private static final String FONT_FOLDER = "Mobilo";

    public LottieFontViewGroup(Context context) {
        super(context);
    }

    public LottieFontViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode < KeyEvent.KEYCODE_A || keyCode > KeyEvent.KEYCODE_Z) {
            return super.onKeyUp(keyCode, event);
        }
        // Key codes A to Z are consecutive, so KEYCODE_C maps to "C.json".
        String asset = String.valueOf((char) ('A' + keyCode - KeyEvent.KEYCODE_A)) + ".json";
        try {
            // The folder is listed again on every key press. A missing file or a failed listing
            // leaves the key to the default handling.
            if (!Arrays.asList(getContext().getAssets().list(FONT_FOLDER)).contains(asset)) {
                return super.onKeyUp(keyCode, event);
            }
        } catch (IOException e) {
            return super.onKeyUp(keyCode, event);
        }
        // Each letter is 36 dp wide: at density 2 that is 72 px, so the third letter gets a left
        // margin of 144 px.
        int letterWidth = Math.round(36 * getResources().getDisplayMetrics().density);
        LottieAnimationView letter = new LottieAnimationView(getContext());
        LayoutParams params = new LayoutParams(letterWidth, LayoutParams.MATCH_PARENT);
        params.leftMargin = getChildCount() * letterWidth;
        addView(letter, params);
        letter.setAnimation(FONT_FOLDER + "/" + asset);
        letter.playAnimation();
        return true;
    }

    /**
     * Once every child is removed, the next letter's margin starts again at 0.
     */
    public void clear() {
        removeAllViews();
    }
}
