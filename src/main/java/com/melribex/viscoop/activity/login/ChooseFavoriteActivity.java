/*
 * Lets the user pick one of two options, a talk option and a game option, before opening the main
 * screen. The image and the text of each option share one handler. A pick reloads both images and
 * recolors both labels, so only the chosen option shows the key drawable and key color. The select
 * button refuses with a toast until some option has been picked, then starts MainActivity as a new
 * task.
 */
package com.melribex.viscoop.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;

public class ChooseFavoriteActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView comImage;
    private ImageView gameImage;
    private TextView comText;
    private TextView gameText;

    /**
     * Set on the first pick and never cleared, so once any option is chosen the select button
     * always proceeds.
     */
    private boolean hasSelected = false;
    /**
     * True when the game option is the current pick, false for the talk option.
     */
    private boolean selectedGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_favorite);

        comImage = findViewById(R.id.comImage);
        gameImage = findViewById(R.id.gameImage);
        comText = findViewById(R.id.comText);
        gameText = findViewById(R.id.gameText);

        comImage.setOnClickListener(this);
        gameImage.setOnClickListener(this);
        comText.setOnClickListener(this);
        gameText.setOnClickListener(this);

        // Both options start in their gray state, matching hasSelected being false.
        Glide.with(this).load(R.drawable.talk_gray).into(comImage);
        Glide.with(this).load(R.drawable.joystick_gray).into(gameImage);

        findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasSelected) {
                    Toast.makeText(ChooseFavoriteActivity.this, getString(R.string.choose_favorite_act_01), Toast.LENGTH_SHORT).show();
                } else {
                    registerFavorite();
                }
            }
        });

    }

    private void registerFavorite() {
        Intent intent = new Intent(ChooseFavoriteActivity.this, MainActivity.class);
        // Clearing the task means back from the main screen does not return to this screen or
        // earlier ones in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The empty case falls through, so tapping the image behaves the same as tapping its
            // text.
            case R.id.comImage:

            case R.id.comText:
                hasSelected = true;
                selectedGame = false;

                // Both images are set on every pick, so switching options also turns the other one
                // back to gray.
                Glide.with(this).load(R.drawable.talk_key).into(comImage);
                Glide.with(this).load(R.drawable.joystick_gray).into(gameImage);
                comText.setTextColor(ContextCompat.getColor(this, R.color.key_color));
                gameText.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                break;
            case R.id.gameImage:

            case R.id.gameText:
                hasSelected = true;
                selectedGame = true;

                Glide.with(this).load(R.drawable.talk_gray).into(comImage);
                Glide.with(this).load(R.drawable.joystick_key).into(gameImage);
                comText.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                gameText.setTextColor(ContextCompat.getColor(this, R.color.key_color));
                break;
        }
    }
}
