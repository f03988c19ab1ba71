// Stand-in for the Unity game engine's host activity (no registry serves it): a plain Activity
// showing a plain view, so the app's MainActivity can extend it and run.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity sets its game player view here; this stub shows fixed text instead.
        TextView gameView = new TextView(this);
        gameView.setText("Game");
        setContentView(gameView);
    }
}
