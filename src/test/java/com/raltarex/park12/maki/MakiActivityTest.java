package com.raltarex.park12.maki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MakiActivityTest {

  static String[] NAMES = {"太陽", "月", "水星", "金星", "火星", "木星", "土星", "天王星", "海王星"};
  static String TIME = "(\\d\\d:\\d\\d|---:---) ?";

  static String date(Calendar cal) {
    return String.format("%d年%02d月%02d日", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH));
  }

  @Test
  public void launchShowsRiseTransitAndSetForToday() {
    Screen screen = new Screen();
    screen.draw();

    screen.line(date(Calendar.getInstance()) + " の 惑星の出没（東京）");
    for (int i = 0; i < 9; i++) {
      String unit = i < 2 ? "分" : "秒";
      screen.find("^" + NAMES[i] + "　+" + TIME + "　+" + TIME + "　+" + TIME + "　+\\d[\\d.]{3} " + unit + "$");
    }
  }

  @Test
  public void swipeRightShowsDistancesBetweenPlanets() {
    Screen screen = new Screen();
    screen.swipe(200);
    screen.draw();

    screen.find(date(Calendar.getInstance()) + " +9時\\(JST\\)の惑星間の距離");
    for (int j = 1; j < 9; j++) {
      for (int i = 1; i < 9; i++) {
        String cell = null;
        for (Screen.Drawn d : screen.texts) {
          if (d.x == (i - 1) * 56 + 25 && d.y == (j + 5) * 14) cell = d.text;
        }
        assertTrue(j + "," + i + ": " + cell, i == j ? cell.equals(" : ---------") : cell.matches(" : \\d+\\.\\d+"));
      }
    }
    Matcher m = screen.find("地球－月の距離 +(\\d+)Km +:月齢　(\\d+\\.\\d+)");
    int km = Integer.parseInt(m.group(1));
    double age = Double.parseDouble(m.group(2));
    assertTrue(m.group(), 356000 < km && km < 407000 && 0 <= age && age < 29.6);
  }

  //6 本の軌道と 6 つの惑星 (地球だけ赤) を描き、惑星 k 番目は軌道 k 番目の上にある
  static void assertOrbits(Screen screen, String title, int earth, double scale) {
    screen.find(date(Calendar.getInstance()) + " +9時\\(JST\\)の " + title + " の配列");
    assertEquals(12, screen.circles.size());
    for (int k = 0; k < 6; k++) {
      Screen.Drawn orbit = screen.circles.get(k);
      Screen.Drawn planet = screen.circles.get(k + 6);
      assertEquals(Paint.Style.STROKE, orbit.style);
      assertEquals(240f, orbit.x, 0);
      assertEquals(148f, orbit.y, 0);
      if (k > 0) assertTrue(orbit.r > screen.circles.get(k - 1).r);
      assertEquals(Paint.Style.FILL, planet.style);
      assertEquals(3f, planet.r, 0);
      assertEquals(orbit.r, Math.hypot(planet.x - 240, planet.y - 148), 0.01);
      assertEquals(k == earth ? Color.RED : Color.BLUE, planet.color);
    }
    //地球の軌道は 0.983～1.017 AU
    assertEquals(scale, screen.circles.get(earth).r, scale * 0.02);
  }

  @Test
  public void swipeRightTwiceShowsMercuryToJupiter() {
    Screen screen = new Screen();
    screen.swipe(200);
    screen.swipe(200);
    screen.draw();

    assertOrbits(screen, "水星～木星", 2, 14.4);
  }

  @Test
  public void swipeRightThriceShowsEarthToUranus() {
    Screen screen = new Screen();
    for (int k = 0; k < 3; k++) screen.swipe(200);
    screen.draw();

    assertOrbits(screen, "地球～天王星", 0, 4.7);
  }

  @Test
  public void swipeLeftShowsPositionsAtTheHour() {
    Screen screen = new Screen();
    screen.swipe(-200);
    screen.draw();

    Calendar cal = Calendar.getInstance();
    screen.line("            " + date(cal) + String.format("　%02d:%02d", cal.get(Calendar.HOUR_OF_DAY),
        cal.get(Calendar.MINUTE) / 10 * 10) + "(JST)の 惑星の視位置（東京）");
    String position = "　+\\d{3}\\.\\d\\d　+ *-?\\d+\\.\\d\\d";
    for (int i = 0; i < 9; i++) {
      String extra = i == 1 ? "　+\\d+\\.\\d{4}" : i == 4 || i == 5 ? "　+\\d{3}\\.\\d" : "";
      screen.find("^" + NAMES[i] + position + extra + "$");
    }
  }
}
