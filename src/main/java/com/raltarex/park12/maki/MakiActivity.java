/*
 * Shows one CalcDist view as this activity's entire content, full screen and held in landscape.
 */
package com.raltarex.park12.maki;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class MakiActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //480x320 の横画面で描くので、タイトルバーを消して横向きに固定する
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    // Content is set last because Android throws if requestWindowFeature runs after
    // setContentView.
    setContentView(new CalcDist(this));
  }
}
