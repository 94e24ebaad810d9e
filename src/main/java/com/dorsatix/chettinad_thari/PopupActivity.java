package com.dorsatix.chettinad_thari;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsatix.chettinad_thari.support.Global;

/**
 * Enlarged product image from cart, order and wishlist rows. Callers pass the bare image name,
 * as their thumbnails add Global.Image_Url_500 to it; tap or Back closes.
 */
public class PopupActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGE = "image";

    public static Intent getStartIntent(Context context, String image) {
        return new Intent(context, PopupActivity.class).putExtra(EXTRA_IMAGE, image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_activity);

        ImageView popup_iv = (ImageView) findViewById(R.id.popup_iv);
        Glide.with(this).load(Global.Image_Url_500 + getIntent().getStringExtra(EXTRA_IMAGE)).into(popup_iv);

        findViewById(R.id.popup_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }
}
