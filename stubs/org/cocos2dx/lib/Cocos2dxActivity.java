/*
 * Stand-in for the cocos2d-x engine's Java activity, which is not rebuilt here: a plain Activity
 * with only what MainActivity uses, the loading background and the exit dialog.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Cocos2dxActivity extends Activity {
    public ImageView mBackgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        mBackgroundView = new ImageView(this);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        frame.addView(mBackgroundView);
        setContentView(frame);
    }

    public void showExitDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("Quit", (dialog, which) -> finish())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
