/*
 * Drives MakiActivity through Screen with real touch events and checks what each screen draws,
 * mostly by pattern, because the dates come from the current clock. The app opens on the rise/set
 * screen (9). Right swipes step through the distance screen and two orbit screens up to 12, and
 * left swipes go to the position screen (8), stopping at either end. Taps near the edges step the
 * date by a day or a month, or on screen 8 the time by ten minutes or an hour. Each touch must
 * invalidate the view before it is redrawn and checked.
 */
package com.raltarex.park12.maki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MakiActivityTest {

  /**
   * The order fixes the row index used by both test classes: 1 is the moon, 4 Mars and 5 Jupiter.
   */
  static String[] NAMES = {"太陽", "月", "水星", "金星", "火星", "木星", "土星", "天王星", "海王星"};
  //出・正中・入 (その日にないものは ---:---)
  static String TIME = "(\\d\\d:\\d\\d|---:---) ?";
  /**
   * Three capture groups (rise, transit, set), each after one or more full-width spaces; TIME
   * allows one trailing space.
   */
  static String RIZE = "　+" + TIME + "　+" + TIME + "　+" + TIME;

  static String date(Calendar cal) {
    // Calendar months are zero-based, hence the +1, e.g. 2026年12月10日.
    return String.format("%d年%02d月%02d日", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH));
  }

  //画面 8 の見出しの日時: 時と、10 分単位に切り捨てた分
  static String time(Calendar cal) {
    // Minutes are truncated to tens, so 21:37 is expected as 21:30.
    return date(cal) + String.format("　%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) / 10 * 10);
  }

  @Test
  public void launchShowsRiseTransitAndSetForToday() {
    Screen screen = new Screen();
    screen.draw();

    screen.line(date(Calendar.getInstance()) + " の 惑星の出没（東京）");
    for (int i = 0; i < 9; i++) {
      String unit = i < 2 ? "分" : "秒";
      // The unit is minutes for the sun and moon and seconds for the planets; the diameter is a
      // digit followed by three digits or dots.
      screen.find("^" + NAMES[i] + RIZE + "　+\\d[\\d.]{3} " + unit + "$");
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
          // The cell at row j, column i sits at x = (i-1)*56+25, y = (j+5)*14, e.g. j=1, i=1 at
          // (25,84); a later text at the same spot replaces an earlier one.
          if (d.x == (i - 1) * 56 + 25 && d.y == (j + 5) * 14) cell = d.text;
        }
        // Diagonal cells, a body paired with itself, show dashes; all others show a decimal
        // distance.
        assertTrue(j + "," + i + ": " + cell, i == j ? cell.equals(" : ---------") : cell.matches(" : \\d+\\.\\d+"));
      }
    }
    Matcher m = screen.find("地球－月の距離 +(\\d+)Km +:月齢　(\\d+\\.\\d+)");
    int km = Integer.parseInt(m.group(1));
    double age = Double.parseDouble(m.group(2));
    // Only broad ranges are checked because the date is today's: a distance of 356000–407000 km
    // and an age from 0 up to 29.6.
    assertTrue(m.group(), 356000 < km && km < 407000 && 0 <= age && age < 29.6);
  }

  //6 本の軌道と 6 つの惑星 (地球だけ赤) を描き、惑星 k 番目は軌道 k 番目の上にある
  static void assertOrbits(Screen screen, String title, int earth, double scale) {
    screen.find(date(Calendar.getInstance()) + " +9時\\(JST\\)の " + title + " の配列");
    // The first six circles are the orbits and the next six the planets in the same order, so
    // circle k+6 lies on orbit k.
    assertEquals(12, screen.circles.size());
    for (int k = 0; k < 6; k++) {
      Screen.Drawn orbit = screen.circles.get(k);
      Screen.Drawn planet = screen.circles.get(k + 6);
      assertEquals(Paint.Style.STROKE, orbit.style);
      assertEquals(240f, orbit.x, 0);
      assertEquals(148f, orbit.y, 0);
      // Orbit radii must grow outward.
      if (k > 0) assertTrue(orbit.r > screen.circles.get(k - 1).r);
      assertEquals(Paint.Style.FILL, planet.style);
      assertEquals(3f, planet.r, 0);
      // The planet's distance from the centre (240,148) must equal its orbit radius.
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

    // Earth is the third orbit (index 2), after Mercury and Venus, and its radius must be 14.4 ±
    // 0.288.
    assertOrbits(screen, "水星～木星", 2, 14.4);
  }

  @Test
  public void swipeRightThriceShowsEarthToUranus() {
    Screen screen = new Screen();
    for (int k = 0; k < 3; k++) screen.swipe(200);
    screen.draw();

    // Earth is the innermost orbit here, with a radius of 4.7 ± 0.094.
    assertOrbits(screen, "地球～天王星", 0, 4.7);
  }

  @Test
  public void swipeLeftShowsPositionsAtTheHour() {
    Screen screen = new Screen();
    screen.swipe(-200);
    screen.draw();

    screen.line("            " + time(Calendar.getInstance()) + "(JST)の 惑星の視位置（東京）");
    String position = "　+\\d{3}\\.\\d\\d　+ *-?\\d+\\.\\d\\d";
    for (int i = 0; i < 9; i++) {
      // The moon line adds its age with four decimals; Mars (4) and Jupiter (5) add a longitude
      // with one decimal.
      String extra = i == 1 ? "　+\\d+\\.\\d{4}" : i == 4 || i == 5 ? "　+\\d{3}\\.\\d" : "";
      screen.find("^" + NAMES[i] + position + extra + "$");
    }
  }

  //画面 8～12 の見出し
  static String[] TITLES = {"惑星の視位置", "惑星の出没", "惑星間の距離", "水星～木星", "地球～天王星"};

  //触れるたびに描き直しを求めることを確かめてから描く
  static void touchAndDraw(Screen screen, int x0, int y0, int x1, int y1, int action) {
    ShadowView shadow = Shadows.shadowOf(screen.view);
    // Clearing the flag first makes wasInvalidated reflect only this touch.
    shadow.clearWasInvalidated();
    screen.touch(x0, y0, x1, y1, action);
    assertTrue("invalidated", shadow.wasInvalidated());
    screen.draw();
  }

  //画面は 8～12 の間で進み戻る
  static void assertSwipe(Screen screen, int dx, int page) {
    // A horizontal drag of dx centred on x=240: dx=200 presses at 140 and releases at 340.
    touchAndDraw(screen, 240 - dx / 2, 150, 240 + dx / 2, 150, MotionEvent.ACTION_UP);
    screen.find(TITLES[page - 8]);
  }

  @Test
  public void swipesStepScreensAndStopAtEitherEnd() {
    Screen screen = new Screen();
    // Starting on 9, three right swipes reach 10, 11 and 12, and a fourth stays on 12; left swipes
    // then go down to 8, and one more stays on 8.
    for (int page = 10; page <= 12; page++) assertSwipe(screen, 200, page);
    assertSwipe(screen, 200, 12);
    for (int page = 11; page >= 8; page--) assertSwipe(screen, -200, page);
    assertSwipe(screen, -200, 8);
    screen.find(time(Calendar.getInstance()) + "\\(JST\\)");
  }

  //タップ (または縦のドラッグ) の後、見出しに cal の日付 (画面 8 では日時) が出る
  static void assertTap(Screen screen, int x0, int y0, int x1, int y1, int action, Calendar cal, boolean page8) {
    touchAndDraw(screen, x0, y0, x1, y1, action);
    screen.find(page8 ? time(cal) : date(cal));
  }

  @Test
  public void tapsStepTheDate() {
    Screen screen = new Screen();
    Calendar cal = Calendar.getInstance();
    int up = MotionEvent.ACTION_UP;

    cal.add(Calendar.DATE, 1);
    // A tap on the right side adds a day; the 10-pixel move between press and release still counts
    // as a tap.
    assertTap(screen, 400, 150, 410, 160, up, cal, false);
    cal.add(Calendar.DATE, -1);
    assertTap(screen, 60, 150, 60, 150, up, cal, false);
    cal.add(Calendar.MONTH, -1);
    // A tap at top centre steps back a month and one at bottom centre steps forward.
    assertTap(screen, 240, 40, 240, 40, up, cal, false);
    cal.add(Calendar.MONTH, 1);
    assertTap(screen, 240, 200, 240, 200, up, cal, false);
    // A centre tap and a vertical drag leave cal unchanged, so the date must not move.
    assertTap(screen, 240, 150, 240, 150, up, cal, false);
    assertTap(screen, 400, 40, 400, 250, up, cal, false);
    // Right taps on screens 10 to 12 still add a day.
    for (int page = 10; page <= 12; page++) {
      screen.swipe(200);
      cal.add(Calendar.DATE, 1);
      assertTap(screen, 400, 150, 400, 150, up, cal, false);
    }
  }

  @Test
  public void tapsOnScreen8StepTheTime() {
    Screen screen = new Screen();
    screen.swipe(-200);
    Calendar cal = Calendar.getInstance();

    // The same sequence runs for UP and CANCEL, so a cancelled release must step the time too.
    for (int action : new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
      // On screen 8, right and left taps step ten minutes and top and bottom taps one hour.
      cal.add(Calendar.MINUTE, 10);
      assertTap(screen, 400, 150, 400, 150, action, cal, true);
      cal.add(Calendar.MINUTE, -10);
      assertTap(screen, 60, 150, 60, 150, action, cal, true);
      cal.add(Calendar.HOUR_OF_DAY, -1);
      assertTap(screen, 240, 40, 240, 40, action, cal, true);
      cal.add(Calendar.HOUR_OF_DAY, 1);
      assertTap(screen, 240, 200, 240, 200, action, cal, true);
    }
    //真夜中を越えると日付も進む
    for (int k = 24 - cal.get(Calendar.HOUR_OF_DAY); k > 0; k--) {
      cal.add(Calendar.HOUR_OF_DAY, 1);
      assertTap(screen, 240, 200, 240, 200, MotionEvent.ACTION_UP, cal, true);
    }
  }
}
