/*
 * Opens MakiActivity under Robolectric, takes its CalcDist view and operates it the way a user
 * would. touch sends a press and a release; swipe and tap build on it, and goToDate and goToTime
 * repeat taps worked out from the heading currently drawn. draw runs view.draw on a recording
 * Canvas that fills texts and circles, which line and find then search. Output must therefore be
 * read only after a fresh draw.
 */
package com.raltarex.park12.maki;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

//Robolectric で起動した MakiActivity の CalcDist に触れ、描いた文字と円を記録する
class Screen {

  /**
   * One recorded draw call: a text entry fills text, x and y; a circle entry fills x, y, r, color
   * and style.
   */
  static class Drawn {
    String text;
    float x, y, r;
    int color;
    Paint.Style style;
  }

  CalcDist view;
  List<Drawn> texts = new ArrayList<Drawn>();
  List<Drawn> circles = new ArrayList<Drawn>();

  Screen() {
    MakiActivity activity = Robolectric.buildActivity(MakiActivity.class).setup().get();
    // Requires the first child of the content view to be a CalcDist.
    view = (CalcDist) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  //(x0,y0) で押し、(x1,y1) で action (UP または CANCEL) を送る
  void touch(int x0, int y0, int x1, int y1, int action) {
    long t = SystemClock.uptimeMillis();
    // Both events share one timestamp, so every gesture has zero duration.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x1, y1, 0));
  }

  //右へ (dx > 0) または左へ (dx < 0) スワイプ
  void swipe(int dx) {
    touch(240 - dx / 2, 150, 240 + dx / 2, 150, MotionEvent.ACTION_UP);
  }

  void tap(int x, int y) {
    touch(x, y, x, y, MotionEvent.ACTION_UP);
  }

  //画面 9～12 の日付を、月と日のタップで y年m月d日 まで動かす
  void goToDate(int y, int m, int d) {
    draw();
    Matcher shown = find("(\\d+)年(\\d\\d)月");
    // The month difference, e.g. shown 2025年11月 with target 2026-12, gives 2026*12+12 -
    // (2025*12+11) = 13 bottom taps.
    int months = y * 12 + m - Integer.parseInt(shown.group(1)) * 12 - Integer.parseInt(shown.group(2));
    for (; months > 0; months--) tap(240, 200);
    for (; months < 0; months++) tap(240, 40);
    // The full date is read again after the month steps rather than assumed, and the rest is
    // closed with single-day taps.
    draw();
    shown = find("(\\d+)年(\\d\\d)月(\\d\\d)日");
    long days = ChronoUnit.DAYS.between(LocalDate.of(Integer.parseInt(shown.group(1)),
        Integer.parseInt(shown.group(2)), Integer.parseInt(shown.group(3))), LocalDate.of(y, m, d));
    for (; days > 0; days--) tap(400, 150);
    for (; days < 0; days++) tap(60, 150);
  }

  //画面 8 の時刻を、時と 10 分のタップで同じ日の hh:mn まで動かす
  void goToTime(int hh, int mn) {
    draw();
    Matcher shown = find("　(\\d\\d):(\\d\\d)\\(JST\\)");
    // Java division truncates toward zero, so hours and ten-minute steps share the sign: -130
    // gives -2 hours and -1 ten-minute step, and any leftover under ten minutes is dropped.
    int minutes = hh * 60 + mn - Integer.parseInt(shown.group(1)) * 60 - Integer.parseInt(shown.group(2));
    for (int k = minutes / 60; k > 0; k--) tap(240, 200);
    for (int k = minutes / 60; k < 0; k++) tap(240, 40);
    for (int k = minutes % 60 / 10; k > 0; k--) tap(400, 150);
    for (int k = minutes % 60 / 10; k < 0; k++) tap(60, 150);
  }

  void draw() {
    texts.clear();
    circles.clear();
    // Only the String drawText overload and drawCircle are recorded; other drawing calls go to the
    // plain Canvas.
    view.draw(new Canvas() {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        Drawn d = new Drawn();
        d.text = text;
        d.x = x;
        d.y = y;
        texts.add(d);
      }

      @Override
      public void drawCircle(float x, float y, float r, Paint paint) {
        Drawn d = new Drawn();
        d.x = x;
        d.y = y;
        d.r = r;
        d.color = paint.getColor();
        d.style = paint.getStyle();
        circles.add(d);
      }
    });
  }

  //head で始まる行
  String line(String head) {
    for (Drawn d : texts) {
      // Returns the first match in drawing order.
      if (d.text.startsWith(head)) return d.text;
    }
    throw new AssertionError("no line " + head + " in " + all());
  }

  //regex に合う行の group を返す
  Matcher find(String regex) {
    Pattern p = Pattern.compile(regex);
    for (Drawn d : texts) {
      Matcher m = p.matcher(d.text);
      // The pattern is searched anywhere in the text, so callers anchor with ^ or $ when the whole
      // line matters; the returned Matcher has already matched, so its groups can be read.
      if (m.find()) return m;
    }
    throw new AssertionError("no line like " + regex + " in " + all());
  }

  String all() {
    StringBuilder sb = new StringBuilder();
    // Lists every drawn text, one per line, for the failure messages.
    for (Drawn d : texts) sb.append('\n').append(d.text);
    return sb.toString();
  }
}
