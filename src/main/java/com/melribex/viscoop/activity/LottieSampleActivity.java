/*
 * Activity that loops a typing animation on a font view. A Runnable posted to a main-thread
 * Handler sends one key-up event per tick, spelling V, I, S, C, O, O, P. It then holds the word,
 * clears the view and starts over. The count field is the only state that moves the loop forward,
 * and onDestroy drops the pending tick.
 */
package com.melribex.viscoop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.util.LottieFontViewGroup;

public class LottieSampleActivity extends AppCompatActivity {
    private LottieFontViewGroup fontView;
    /**
     * Index of the next step, 0 to 7; the clear step resets it to -1 so the increment brings it
     * back to 0.
     */
    private int count = 0;
    /**
     * Refers to the handler only when it runs, which is after onCreate has assigned it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            switch (count){
                case 0:
                    fontView.onKeyUp(KeyEvent.KEYCODE_V, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_V));
                    break;
                case 1:
                    fontView.onKeyUp(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_I));
                    break;
                case 2:
                    fontView.onKeyUp(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
                    break;
                case 3:
                    fontView.onKeyUp(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
                    break;
                case 4:
                    fontView.onKeyUp(KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_O));
                    break;
                case 5:
                    fontView.onKeyUp(KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_O));
                    break;
                case 6:
                    fontView.onKeyUp(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_P));
                    break;
                case 7:
                    fontView.clear();
                    // Combined with count++ below, this gives 0, so the next tick types V again.
                    count = -1;
                    break;
            }
            Log.e("asdkfje ", " askdlfj : " + count);
            count++;
            // A count of 7 means P was just typed, so the whole word stays for 2000 ms before the
            // clear. Every other tick, including the one after the clear, waits 500 ms.
            if(count == 7)
                handler.postDelayed(runnable, 2000);
            else
                handler.postDelayed(runnable, 500);
        }
    };
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottie_sample);
        handler = new Handler();
        fontView = findViewById(R.id.fontView);

        // The first letter appears 200 ms after creation.
        handler.postDelayed(runnable, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Removing the pending tick keeps the loop from running after the view is gone.
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
