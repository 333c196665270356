/*
 * Checks CalcDist's astronomy results against fixed reference values, each within its own
 * tolerance. Date cases either call the static helpers Calcmjd and DispRize directly, or drive a
 * Screen. With a Screen, goToDate runs while the rise/set screen is showing, a swipe then moves to
 * the distance or position screen, goToTime sets the hour there, and draw captures the lines that
 * the regexes read. Times are compared as minutes of the day, so each reference time carries a
 * tolerance in minutes.
 */
package com.raltarex.park12.maki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

//../shared/reference.md の東京の値 (独立した暦計算) と、その許容差で比べる
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class CalcDistTest {

  /**
   * Shared with MakiActivityTest, so a row index means the same body in both files: 0 is the sun,
   * 1 the moon, then Mercury to Neptune.
   */
  static String[] NAMES = MakiActivityTest.NAMES;
  static String RIZE = MakiActivityTest.RIZE;

  //"hh:mm" を分に、"---:---" は -1 に
  static int minutes(String hm) {
    // Only the leading dashes are checked; otherwise a two-digit hour and minute are read, so
    // "11:34" gives 11*60+34 = 694.
    if (hm.startsWith("---")) return -1;
    return Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3, 5));
  }

  static void assertTime(String what, String expected, String shown, int tolerance) {
    // When no event is expected, the shown value must be dashes too, and the tolerance is ignored.
    if (expected.startsWith("---")) {
      assertEquals(what, -1, minutes(shown));
    } else {
      // Compares minutes of the day, e.g. expected 06:39 (399) with tolerance 2 accepts 397 to
      // 401.
      assertEquals(what + " " + shown, minutes(expected), minutes(shown), tolerance);
    }
  }

  static Matcher rize(int yy, int mm, int dd, int i) {
    // DispRize is called for body i without any view, and the whole string must match RIZE, so
    // groups 1 to 3 are rise, transit and set.
    String shown = CalcDist.DispRize(yy, mm, dd, i);
    Matcher m = Pattern.compile(RIZE).matcher(shown);
    assertTrue(shown, m.matches());
    return m;
  }

  static double number(Screen screen, String regex) {
    // Parses group 1 of the first drawn line where the regex is found.
    return Double.parseDouble(screen.find(regex).group(1));
  }

  //2026-12-10: 出, 正中, 入, 9時の視直径 (太陽・月は分、惑星は秒)
  static String[][] RISE = {
    {"06:39", "11:34", "16:28", "32.48"}, {"07:45", "12:26", "17:08", "29.43"}, {"05:40", "10:41", "15:41", "5.00"},
    {"03:04", "08:36", "14:08", "34.10"}, {"22:18", "04:58", "11:35", "8.52"}, {"21:40", "04:25", "11:06", "40.25"},
    {"12:53", "18:58", "01:06", "18.40"}, {"15:24", "22:28", "05:37", "3.82"}, {"12:33", "18:33", "00:37", "2.31"}};

  @Test
  public void screen9OfAFixedDateMatchesReference() {
    Screen screen = new Screen();
    screen.goToDate(2026, 12, 10);
    screen.draw();

    screen.line("2026年12月10日 の 惑星の出没（東京）");
    for (int i = 0; i < 9; i++) {
      // Group 4 is the apparent diameter after the three times; RISE rows follow NAMES order, so
      // RISE[i] lines up with this body.
      Matcher m = screen.find("^" + NAMES[i] + RIZE + "　+([\\d.]+) ");
      // The moon gets 3 minutes instead of 2, and its transit is left to
      // moonTransitIsRefinedAtItsOwnTime.
      int tolerance = i == 1 ? 3 : 2;
      assertTime(NAMES[i] + " 出", RISE[i][0], m.group(1), tolerance);
      if (i != 1) assertTime(NAMES[i] + " 正中", RISE[i][1], m.group(2), tolerance);
      assertTime(NAMES[i] + " 入", RISE[i][2], m.group(3), tolerance);
      double diameter = Double.parseDouble(RISE[i][3]);
      // The diameter tolerance is 1% of the reference, e.g. 32.48 ± 0.3248 for the sun.
      assertEquals(NAMES[i] + " 視直径", diameter, Double.parseDouble(m.group(4)), diameter * 0.01);
    }
  }

  @Test
  public void calcmjdCountsJanuaryAndFebruaryAsMonthsOfThePreviousYear() {
    // 2024-02-29 and 2024-03-01 must be consecutive day numbers, which tests the leap day across
    // the month boundary.
    assertEquals(61384d, CalcDist.Calcmjd(2026, 12, 10), 0);
    assertEquals(61046d, CalcDist.Calcmjd(2026, 1, 6), 0);
    assertEquals(60369d, CalcDist.Calcmjd(2024, 2, 29), 0);
    assertEquals(60370d, CalcDist.Calcmjd(2024, 3, 1), 0);
  }

  @Test
  public void moonRiseAndSetInJanuaryIncludingADayWithoutRise() {
    Matcher jan6 = rize(2026, 1, 6, 1);
    assertTime("1/6 出", "19:54", jan6.group(1), 3);
    assertTime("1/6 入", "09:00", jan6.group(3), 3);

    Matcher jan10 = rize(2026, 1, 10, 1);
    // There is no moonrise on 1/10: the rise slot must show dashes while the set still has a time.
    assertTime("1/10 出", "---", jan10.group(1), 0);
    assertTime("1/10 入", "10:44", jan10.group(3), 3);
  }

  //月の正中は m_s での月の位置で求め直す
  @Test
  public void moonTransitIsRefinedAtItsOwnTime() {
    assertTime("1/6 正中", "01:57", rize(2026, 1, 6, 1).group(2), 2);
  }

  //出・正中・入の恒星時が 0 時をまたぐ日 (astronomy-engine で求めた値)
  @Test
  public void riseTransitAndSetAreFoundWhenTheirSiderealTimeWraps() {
    // Index 8 is Neptune, whose set at 01:08 comes before its rise at 13:09 on the clock; indices
    // 4 and 6 are Mars and Saturn.
    Matcher neptune = rize(2025, 11, 29, 8);
    assertTime("海王星 出", "13:09", neptune.group(1), 2);
    assertTime("海王星 正中", "19:07", neptune.group(2), 2);
    assertTime("海王星 入", "01:08", neptune.group(3), 2);
    assertTime("火星 出", "23:57", rize(2024, 8, 14, 4).group(1), 2);
    assertTime("土星 入", "02:30", rize(2019, 8, 10, 6).group(3), 2);
  }

  @Test
  public void screen10OfAFixedDateMatchesReference() {
    Screen screen = new Screen();
    screen.goToDate(2026, 12, 10);
    // The date is stepped on the rise/set screen first, and one right swipe then shows the
    // distance screen for that date.
    screen.swipe(200);
    screen.draw();

    screen.find("2026年12月10日 +9時\\(JST\\)の惑星間の距離");
    //太陽から 水星～海王星、地球から 水星～海王星 (地球自身は 0)
    double[] sun = {0.4386, 0.7189, 0.9849, 1.6312, 5.3292, 9.4134, 19.4284, 29.8770};
    double[] earth = {1.3463, 0.4894, 0, 1.0989, 4.8975, 9.0313, 18.4747, 29.6287};
    for (int i = 1; i < 9; i++) {
      for (Screen.Drawn d : screen.texts) {
        // Column i is a body from Mercury (1) to Neptune (8) at x = (i-1)*56+25, e.g. i=4 at
        // x=193; y 56 is the row checked against sun distances, y 112 the Earth row and y 126 the
        // Mars row.
        if (d.x != (i - 1) * 56 + 25) continue;
        // substring(3) drops the " : " prefix that each cell starts with.
        if (d.y == 56) assertEquals("日-" + i, sun[i - 1], Double.parseDouble(d.text.substring(3)), 0.01);
        // The Earth-to-Earth cell (i=3) holds dashes instead of a number, so it is skipped.
        if (d.y == 112 && i != 3) assertEquals("地-" + i, earth[i - 1], Double.parseDouble(d.text.substring(3)), 0.01);
        if (d.y == 126 && i == 5) assertEquals("火-木", 3.8130, Double.parseDouble(d.text.substring(3)), 0.01);
      }
    }
    assertEquals(405819, number(screen, "地球－月の距離 +(\\d+)Km"), 100);
    assertEquals(0.9635, number(screen, "月齢　([\\d.]+)"), 0.01);

    //前の新月 (2023-03-22 02:23) は黄経 0 度のすぐ先 (astronomy-engine で求めた値)
    screen.swipe(-200);
    // The swipe back to the rise/set screen comes first, because on the position screen the same
    // taps step the time rather than the date.
    screen.goToDate(2023, 4, 19);
    screen.swipe(200);
    screen.draw();
    // The age pattern allows a minus sign, so a negative age is still read and fails on its value
    // rather than on the regex.
    assertEquals(28.2752, number(screen, "月齢　(-?[\\d.]+)"), 0.01);
  }

  //画面 8 の方位・高度 (南から西回り)、月齢、火星と木星の中央点経度
  @Test
  public void screen8AtFixedTimesMatchesReference() {
    Screen screen = new Screen();
    screen.goToDate(2026, 12, 10);
    // The date is set on the rise/set screen, and one left swipe then reaches the position screen,
    // where goToTime works.
    screen.swipe(-200);
    screen.goToTime(21, 0);
    screen.draw();

    screen.line("            2026年12月10日　21:00(JST)");
    assertPosition(screen, "土星", 46.19, 45.00);
    assertPosition(screen, "天王星", 301.93, 65.52);
    assertPosition(screen, "海王星", 51.70, 40.03);
    // The last number on the moon line is its age; on the Mars and Jupiter lines it is the
    // central-meridian longitude, checked to 1 and 1.5 degrees.
    assertEquals(1.4635, number(screen, "^月.*　([\\d.]+)$"), 0.01);
    assertEquals(260.6, number(screen, "^火星.*　([\\d.]+)$"), 1);
    assertEquals(187.9, number(screen, "^木星.*　([\\d.]+)$"), 1.5);

    // The right swipe returns to the rise/set screen before the next goToDate.
    screen.swipe(200);
    screen.goToDate(2025, 8, 15);
    screen.swipe(-200);
    screen.goToTime(12, 0);
    screen.draw();

    screen.line("            2025年08月15日　12:00(JST)");
    assertPosition(screen, "太陽", 9.45, 68.11);
    assertPosition(screen, "金星", 78.69, 52.71);
    assertPosition(screen, "木星", 82.35, 50.89);
    assertEquals(164.0, number(screen, "^火星.*　([\\d.]+)$"), 1);
    assertEquals(188.5, number(screen, "^木星.*　([\\d.]+)$"), 1.5);

    //新月 (2034-03-20 19:15、黄経 359.9 度) の直前 (astronomy-engine で求めた値)
    screen.swipe(200);
    screen.goToDate(2034, 3, 20);
    screen.swipe(-200);
    screen.goToTime(16, 0);
    screen.draw();
    assertEquals(29.3258, number(screen, "^月.*　(-?[\\d.]+)$"), 0.01);
  }

  static void assertPosition(Screen screen, String name, double azimuth, double altitude) {
    // Azimuth and altitude are separated by full-width spaces plus optional ASCII padding, and the
    // altitude may be negative; both must agree to 0.1 degree.
    Matcher m = screen.find("^" + name + "　+([\\d.]+)　+ *(-?[\\d.]+)");
    assertEquals(name + " 方位", azimuth, Double.parseDouble(m.group(1)), 0.1);
    assertEquals(name + " 高度", altitude, Double.parseDouble(m.group(2)), 0.1);
  }
}
