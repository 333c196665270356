/*
 * Computes positions of the sun, moon and eight planets from trigonometric series in the Modified
 * Julian Date, then draws them on a single Android view. The current page (8 to 12) selects a text
 * table or an orbit plot. Each CalcXxxPos writes longitude, latitude and radius into the shared
 * static array ec (the sun into es). yb2xyz, Sun2Earth and Lambda2Alfa turn those into
 * rectangular, geocentric or equatorial values in PX/PY/PZ, ec and eq, so each reader must take a
 * result before the next Calc call overwrites it. Touches change the page or shift the date held
 * in a Calendar, and DispRize with CalcRize derives rise, transit and set times in JST.
 */
package com.raltarex.park12.maki;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class CalcDist extends View {

  /**
   * DEG multiplies degrees into radians and RAD multiplies radians into degrees; the code uses "x
   * * DEG" and "x / RAD" interchangeably for the same conversion.
   */
  static double PI = 3.14159265358979d;
  static double DEG = PI / 180d;
  static double RAD = 180d / PI;
  /**
   * AU is in kilometres, the same unit as pdia and the moon distance, so half a diameter divided
   * by AU times a distance in AU gives the tangent of an angular radius.
   */
  static double AU = 149597870.691d;
  /**
   * KEIDO enters every sidereal-time formula as KEIDO/360 of a turn (139.75/360 = 0.38819); IDO is
   * the latitude in degrees passed to CalcRize and used by the page-8 altitude formula.
   */
  static double KEIDO = 139.75d;
  static double IDO = 35.65d;
  /**
   * pdia is indexed like the page-9 rows (0 sun, 1 moon, 2 Mercury, 3 Venus, then Mars to
   * Neptune), not like PX/PY/PZ where index 3 is Earth.
   */
  static double [] pdia = {1392000d,3474d,4879d,12104d,6794d,142984d,120536d, 51118d, 49572d};
  /**
   * PX, PY, PZ hold heliocentric rectangular coordinates in AU for indices 1 to 8 in the PLA order
   * (Mercury, Venus, Earth, Mars, Jupiter, Saturn, Uranus, Neptune), filled by yb2xyz at the top
   * of onDraw for pages 9 to 12.
   */
  static double [] PX = new double[10];
  static double [] PY = new double[10];
  static double [] PZ = new double[10];
  /**
   * PD holds distances in AU from Earth using the PX index order; page 9 writes all eight entries
   * (PD[3] becomes 0) and page 10 writes the other seven while drawing the Earth row.
   */
  static double [] PD = new double[10];
  /**
   * es holds the sun's geocentric longitude and latitude in degrees and its distance in AU; ec is
   * the common output of every CalcXxxPos and of Sun2Earth, with the radius in AU for planets and
   * in km for the moon.
   */
  static double [] es = new double[3];
  static double [] ec = new double[3];
  /**
   * eq receives right ascension in degrees (0 to 360) and declination in degrees from Lambda2Alfa.
   */
  static double [] eq = new double[3];
  /**
   * rt holds rise, transit and set as MJD from CalcRize; lt holds the same three events as
   * fractions of a sidereal turn, before the turn number is added.
   */
  static double [] rt = new double[3];
  static double [] lt = new double[3];
  /**
   * These counters let CalcRize shift a rise (suffix 1) or a set (suffix 3) by one cycle in only
   * one direction per DispRize call; DispRize zeroes them before its first CalcRize.
   */
  static int addcnt1,addcnt3,subcnt1,subcnt3;
  /**
   * LST is the local sidereal angle in radians, 0 to 2π, set only by the page-8 branch of onDraw.
   */
  static double LST;
  /**
   * dt0 and dt0n are sidereal turn counts at 00:00 JST of the shown date and of the next day,
   * bounding the window CalcRize pulls events into; dt12 is the count at noon JST.
   */
  static double dt0 = 0;
  static double dt0n = 0;
  static double dt12 = 0;
  /**
   * Scratch sidereal count shared by DispRize across its CalcRize calls; onDraw and CalcRize
   * declare their own dt that hides this one.
   */
  static double dt = 0;
  /**
   * Row labels for the page-10 matrix, indexed like PX; index 0 is blank.
   */
  static String [] PLA = {"    ","水　 ","金　","地　","火　","木　","土　","天　","海　"};

  private int touchX = 0;
  private int touchY = 0;
  /**
   * -999 stands for no event received yet.
   */
  private int touchAction = -999;
  private int ballX = 0;
  private int ballY = 0;
  /**
   * Records the last trackball event, with coordinates scaled by 100.
   */
  private int ballAction = -999;
  /**
   * Selects the screen: 8 apparent positions at a time of day, 9 rise/transit/set table (the start
   * page), 10 distance matrix, 11 and 12 orbit plots; swipes keep it within 8 to 12.
   */
  private int page = 9;
  /**
   * Pixel tolerance: horizontal travel beyond it is a swipe, travel within it on both axes is a
   * tap.
   */
  private int ofsT = 15;
  /**
   * Position of the last ACTION_DOWN, compared with the release point to classify the gesture.
   */
  private int lastTouchX,lastTouchY;
  /**
   * cal holds the selected date and time; taps move it with Calendar.add, and yy, mm, dd, hh, mn
   * are copies refreshed after every change.
   */
  private Calendar cal;
  /**
   * hh and mn are set only when page 8 is entered or adjusted, and mn keeps only whole tens of
   * minutes.
   */
  private int yy, mm, dd, hh, mn;

  /**
   * Starts on today's date; hh and mn stay 0 until page 8 is entered.
   */
  public CalcDist(Context context) {
    super(context);
    setBackgroundColor(Color.WHITE);
    setFocusable(true);

    cal = Calendar.getInstance();

    yy = cal.get(Calendar.YEAR); 
    // Calendar.MONTH counts from 0, hence the +1; Calcmjd expects months 1 to 12.
    mm = cal.get(Calendar.MONTH) + 1;
    dd = cal.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Recomputes everything on each draw from yy/mm/dd (and hh/mn on page 8); nothing is cached
   * between draws.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    double mjd = 0;
        
    // Pages 9 to 12 take positions at Calcmjd's 0h UT, which is 9:00 JST as their titles state;
    // each CalcXxxPos overwrites ec, so yb2xyz must follow it immediately.
    if(page >= 9 && page <= 12){
      mjd = Calcmjd(yy,mm,dd);
      
      CalcMerPos(mjd);
      yb2xyz(1);
      CalcVenPos(mjd);
      yb2xyz(2);
      CalcSunPos(mjd);
      // CalcSunPos gives the sun as seen from Earth; turning its longitude by 180° (280 becomes
      // 100, 90 becomes 270) with the same distance gives Earth as seen from the sun, stored at
      // index 3. es[0] stays flipped for the rest of this pass.
      if (es[0] > 180) es[0] = es[0] - 180d;
      else es[0] = es[0] + 180d;
      ec[0] = es[0];
      ec[1] = es[1];
      ec[2] = es[2];
      yb2xyz(3);
      CalcMarPos(mjd);
      yb2xyz(4);
      CalcJupPos(mjd);
      yb2xyz(5);
      CalcSatPos(mjd);
      yb2xyz(6);
      CalcUraPos(mjd);
      yb2xyz(7);
      CalcNepPos(mjd);
      yb2xyz(8);
    }
    
    // Prints distances in AU: first each body's distance from the sun, then a matrix of distances
    // between every pair of the eight.
    if(page == 10){

      paint.setTextSize(14);
      paint.setColor(Color.BLACK);
      canvas.drawText("            " + yy 
          + "年" + String.format("%02d",mm) 
          + "月" + String.format("%02d",dd)
          + "日       9時(JST)の惑星間の距離　単位:AU" ,5,22,paint);

      canvas.drawText("　　　水星　　 金星　　地球　　火星　　木星　　土星　  天王星　海王星",0,42,paint);
      canvas.drawText("日　",5,56,paint);
      String s1 = "";
      Double t1 = 0d;
      int i,j;
      for(i = 1; i < 9; i++){
        // Length of the heliocentric vector, i.e. the distance from the sun.
        t1 = Math.sqrt(PX[i] * PX[i] + PY[i] * PY[i] + PZ[i] * PZ[i]);
        // Double.toString then substring(0,6) truncates rather than rounds, e.g. 0.387098...
        // prints as "0.3870" and 19.2104... as "19.210".
        s1 = Double.toString(t1);
        // Columns are 56 px apart starting at x=25, so index 1 lands at 25 and index 8 at 417.
        canvas.drawText(" : " + s1.substring(0,6),(i-1) * 14 * 4 + 5 + 20 ,56,paint);
      }
      
      canvas.drawText(" ----------------------------------------------------------------------------------------------",0,70,paint);
      for(j = 1; j < 9; j++){
        // Row j is drawn at y=(j+5)*14, so Mercury's row is at 84 and Neptune's at 182.
        canvas.drawText(PLA[j],5,(j+5)*14,paint);
        for(i = 1; i < 9; i++){
          // Diagonal cells show dashes instead of a zero distance.
          if (i == j){
            canvas.drawText(" : ---------",(i-1) * 14 * 4 + 5 + 20,(j+5)*14,paint);
          }else{
            t1 =  Math.sqrt((PX[i]-PX[j]) * (PX[i]-PX[j])
                      + (PY[i]-PY[j]) * (PY[i]-PY[j])
                      + (PZ[i]-PZ[j]) * (PZ[i]-PZ[j]));
            // Only the Earth row (j=3) stores into PD; PD[3] itself is not written on this page.
            if(j == 3) PD[i] = t1; //地球からの距離を代入
            s1 = Double.toString(t1);                          
            canvas.drawText(" : " + s1.substring(0,6),(i-1) * 14 * 4 + 5 + 20,(j+5)*14,paint);
          }
        }
      }

      // Leaves the Earth–moon distance in km in ec[2].
      CalcMoonPos(mjd);
      

      String s2 = "";
      // ec[2] must be read before CalcMoonPhase, which calls CalcMoonPos and CalcSunPos at other
      // dates and overwrites ec and es.
      s1 = Double.toString(ec[2]);
      Double t2 = CalcMoonPhase(mjd);
      s2 = Double.toString(t2);
      paint.setColor(Color.BLACK);
      canvas.drawText("            地球－月の距離        " + s1.substring(0,6) + "Km     :月齢　" + s2.substring(0,6),5,210,paint);

    }
    
    // Plots indices 1 to 6 around the sun at (240,148), 14.4 px per AU; each circle's radius is
    // the planet's current distance projected on the ecliptic plane, not a fixed orbit size.
    if(page == 11){
      paint.setTextSize(16);
      paint.setColor(Color.BLACK);
      canvas.drawText("            " + yy 
          + "年" + String.format("%02d",mm)
          + "月" + String.format("%02d",dd)
          + "日      9時(JST)の 水星～木星 の配列",5,24,paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.argb(255, 128, 0, 128));
      int i;
      double rr;
      for (i = 1; i < 7; i++) {
        rr = Math.sqrt(PX[i] * PX[i] + PY[i] * PY[i]);

        // Earth at about 1 AU gives a 14.4 px circle; index 6 at about 9.5 AU gives about 137 px,
        // still inside the 148 px above centre.
        canvas.drawCircle(240, 148, (float)(14.4 * rr), paint);
      }
      paint.setStyle(Paint.Style.FILL);
      for (i = 1; i < 7; i++) {
        if(i == 3){
          paint.setColor(Color.RED);
        }else{
          paint.setColor(Color.BLUE);
        }
        // Screen y grows downward, so PY is subtracted to draw positive ecliptic y upward; Earth
        // (index 3) is red, the others blue.
        canvas.drawCircle((float) (240 + PX[i] * 14.4), (float) (148 - PY[i] * 14.4), 3, paint);
      }
    }

    // Same plot for indices 3 to 8 at 4.7 px per AU, so about 30 AU maps to about 141 px.
    if(page == 12){
      paint.setTextSize(16);
      paint.setColor(Color.BLACK);
      canvas.drawText("            " + yy 
          + "年" + String.format("%02d",mm)
          + "月" + String.format("%02d",dd)
          + "日      9時(JST)の 地球～天王星 の配列",5,24,paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.argb(255, 128, 0, 128));
      int i;
      double rr;
      for (i = 3; i < 9; i++) {
        rr = Math.sqrt(PX[i] * PX[i] + PY[i] * PY[i]);

        canvas.drawCircle(240, 148, (float)(4.7 * rr), paint);
      }
      paint.setStyle(Paint.Style.FILL);
      for (i = 3; i < 9; i++) {
        if(i == 3){
          paint.setColor(Color.RED);
        }else{
          paint.setColor(Color.BLUE);
        }
        canvas.drawCircle((float) (240 + PX[i] * 4.7), (float) (148 - PY[i] * 4.7), 3, paint);
      }
    }

    // Lists rise, transit and set in JST and the apparent diameter for the sun, the moon and seven
    // planets, one row per body.
    if(page == 9){
      paint.setTextSize(16);
      paint.setColor(Color.BLACK);
      canvas.drawText("" + yy 
          + "年" + String.format("%02d",mm)
          + "月" + String.format("%02d",dd)
          + "日 の 惑星の出没（東京）",72,32,paint);

      canvas.drawText("出　　　正中　　　 入　　　視直径",150,59,paint);

      Double t1;
      int i;
      for (i = 1; i < 9; i++) {
        // Distance from Earth (index 3) in AU in the PX index order, so PD[3] becomes 0.
        t1 = Math.sqrt((PX[i]-PX[3]) * (PX[i]-PX[3]) 
                + (PY[i]-PY[3]) * (PY[i]-PY[3])
                + (PZ[i]-PZ[3]) * (PZ[i]-PZ[3]));
        PD[i] = t1;
      }

      String s3 = "";
      for(i = 0; i <= 8; i++){
        // DispRize runs many CalcRize calls that overwrite es, ec and eq, so the sun and moon
        // positions needed for the diameter are recomputed after it.
        s3 = DispRize(yy,mm,dd,i);
        String s4 = "";
        
        if(i == 0){
          CalcSunPos(mjd);
          // Apparent diameter is 2·atan(radius/distance) in arcminutes; for the sun at 1 AU,
          // 696000/149597870.691 = 0.0046525 rad, then ×57.2958 ×60 ×2 ≈ 31.99, printed as "31.9".
          s4 = Double.toString(Math.atan((pdia[i]/2d) / ((AU * es[2]))) * 60d * RAD * 2d);
          s3 = s3 + "　　" + s4.substring(0,4) + " 分";
        }else if (i == 1){
          CalcMoonPos(mjd);
          // The moon's ec[2] is already in km, so no AU factor is applied.
          s4 = Double.toString(Math.atan((pdia[i]/2d) / ec[2]) * 60d * RAD * 2d);
          s3 = s3 + "　　" + s4.substring(0,4) + " 分";
        }else if (2 <= i && i <= 3){
          // Rows 2 and 3 (Mercury, Venus) use PD indices 1 and 2; from row 4 (Mars) on, the row
          // equals the PD index because Earth takes PD index 3. Planets are shown in arcseconds
          // (×3600).
          s4 = Double.toString(Math.atan((pdia[i]/2d) / (AU * PD[i-1])) * 3600d * RAD * 2d);
          s3 = s3 + "　　" + s4.substring(0,4) + " 秒";
        }else if (i >= 4){
          s4 = Double.toString(Math.atan((pdia[i]/2d) / (AU * PD[i])) * 3600d * RAD * 2d);
          s3 = s3 + "　　" + s4.substring(0,4) + " 秒";
        }

        // Each row sits at y=(i+5)*16, from 80 for the sun to 208 for Neptune.
        if (i == 0) canvas.drawText("太陽　　" + s3,60,(i+5)*16,paint);
        if (i == 1) canvas.drawText("月　　　" + s3,60,(i+5)*16,paint);
        if (i == 2) canvas.drawText("水星　　" + s3,60,(i+5)*16,paint);
        if (i == 3) canvas.drawText("金星　　" + s3,60,(i+5)*16,paint);
        if (i == 4) canvas.drawText("火星　　" + s3,60,(i+5)*16,paint);
        if (i == 5) canvas.drawText("木星　　" + s3,60,(i+5)*16,paint);
        if (i == 6) canvas.drawText("土星　　" + s3,60,(i+5)*16,paint);
        if (i == 7) canvas.drawText("天王星　" + s3,60,(i+5)*16,paint);
        if (i == 8) canvas.drawText("海王星　" + s3,60,(i+5)*16,paint);
        

      }
    }

    // Shows azimuth and altitude at yy/mm/dd hh:mn JST for each body, plus the moon's age and the
    // Mars and Jupiter angles from CalcMers and CalcJups.
    if(page == 8){
      paint.setTextSize(16);

      mjd = Calcmjd(yy,mm,dd);

      // Adds the time of day and subtracts 0.375 day (9 hours) to turn JST into UT; e.g. 21:30 JST
      // adds 0.875 + 0.0208 − 0.375 = 0.5208, i.e. 12:30 UT.
      mjd = mjd + hh / 24d + mn / 1440d - 0.375d;
      // Sidereal turns: 1.002737909 turns per day counted from MJD 40000 with offset 0.671262,
      // plus the longitude share; only the fractional part, times 2π, becomes LST.
      double dt = 0.671262d + 1.002737909d * (mjd - 40000d) + KEIDO / 360d;
      LST = 2d * PI * (dt - Math.floor(dt));

      paint.setColor(Color.BLACK);
      canvas.drawText("            " + yy 
          + "年" + String.format("%02d",mm) 
          + "月" + String.format("%02d",dd)
          + "日　" + String.format("%02d",hh)+ ":" + String.format("%02d",mn) 
          + "(JST)の 惑星の視位置（東京）",5,32,paint);

      canvas.drawText("方位　　　　高度　　月齢/中央点経度",150,59,paint);

      Double t1;
      double jups;
      double srid,crid,A,h,r,alfa,ra,delta,ha,dc,sdc,cdc,sha,cha,xs,c,s,p,sp,p0,ysu,rsu,ey;
      int i;
      String s3 = "";
      for(i = 0; i <= 8; i++){
        // Recomputed on every pass because CalcMoonPhase, CalcMers and CalcJups, run later in a
        // pass, overwrite es, ec and eq.
        CalcSunPos(mjd);
        ysu = es[0];
        rsu = es[2];
        ey = CalcEpsilon(mjd);
        
        if(i == 0){
          // The sun is already geocentric and its latitude is taken as 0.
          Lambda2Alfa(ysu,0d,ey);

        }else if (i == 1){
          // The moon series is geocentric, so Sun2Earth is not applied.
          CalcMoonPos(mjd);
          Lambda2Alfa(ec[0],ec[1],ey);
        }else if (i == 2){
          CalcMerPos(mjd);
          // The heliocentric planet plus the sun's geocentric vector gives the planet as seen from
          // Earth.
          Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
          Lambda2Alfa(ec[0],ec[1],ey);
        }else if (i == 3){
          CalcVenPos(mjd);
          Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
          Lambda2Alfa(ec[0],ec[1],ey);
        }else if (i == 4){
          CalcMarPos(mjd);
          Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
          Lambda2Alfa(ec[0],ec[1],ey);
        }else if (i == 5){
          CalcJupPos(mjd);
          Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
          Lambda2Alfa(ec[0],ec[1],ey);
        }else if (i == 6){
          CalcSatPos(mjd);
          Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
          Lambda2Alfa(ec[0],ec[1],ey);
        }else if (i == 7){
          CalcUraPos(mjd);
          Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
          Lambda2Alfa(ec[0],ec[1],ey);
        }else if (i == 8){
          CalcNepPos(mjd);
          Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
          Lambda2Alfa(ec[0],ec[1],ey);
        }

        // eq[0] is divided by 15 and multiplied back, so ra is just right ascension in radians; ha
        // is the hour angle, positive west of the meridian.
        alfa = eq[0] / 15d;
        delta = eq[1];
        srid = Math.sin(IDO / RAD);
        crid = Math.cos(IDO / RAD);
        ra = 15d * alfa / RAD;
        dc = delta / RAD;
        ha = LST - ra;
        sdc = Math.sin(dc);
        cdc = Math.cos(dc);
        sha = Math.sin(ha);
        cha = Math.cos(ha);

        // Altitude from sin h = sin δ sin φ + cos δ cos φ cos H.
        xs = sdc * srid + cdc * crid * cha;
        h = Math.asin(xs);
        // Azimuth from tan A = s/c; the branches place atan's result in 0 to 2π (c<0 adds π, c>0
        // with s≤0 adds 2π). At H=0 with c>0 the angle is 0 or 2π, so it counts from the south
        // through the west; an object due south prints 360.00.
        s = cdc * sha;
        c = cdc * srid * cha - sdc * crid;
        if(c < 0){
          A = Math.atan(s / c) + PI;
        }else if( c > 0 && s <= 0){
          A = Math.atan(s / c) + 2 * PI;
        }else{
          A = Math.atan(s / c);
        }

        // An exact zero altitude is nudged to 0.00001 rad before the degree conversion.
        if(h == 0) h = 0.00001d;
        A = A * RAD;
        h = h * RAD;
        // Refraction lift in degrees: at h=0, 8.6/4.4 = 1.9545°, whose tangent is 0.03413, so
        // 0.0167/0.03413 ≈ 0.489° is added.
        r = Math.tan((8.6d / (4.4d + h) + h)/ RAD);
        h = h + 0.0167d / r;

        if(i == 1){
          // For the moon only, altitude is lowered by parallax p with sin p = sin p0 · sin(90° −
          // h); at the horizon p equals p0 (about 0.95°), at the zenith it is 0.
          p0 = CalcPi(mjd);
          sp = Math.sin(p0 / RAD) * Math.sin((90d - h) / RAD);
          p = Math.asin(sp) * RAD;
          h = h - p;
        }
        
        String s4 = "";
        // %06.2f pads to three integer digits, e.g. 45.5 becomes "045.50"; altitude uses %6.2f,
        // padded with spaces.
        s4 = String.format("%06.2f",A);
        s4 = s4 + "　　　";
        s4 = s4 + String.format("%6.2f",h);
        s3 = s4;

        if(i == 0){
          s3 = "太陽　　　" + s3;
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 1){
          s3 = "月　　　　" + s3;
          // Moon age in days since the preceding new moon, printed with four decimals.
          t1 = CalcMoonPhase(mjd);
          s3 = s3 + "　　　" + String.format("%06.4f",t1);
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 2){
          s3 = "水星　　　" + s3;
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 3){
          s3 = "金星　　　" + s3;
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 4){
          s3 = "火星　　　" + s3;
          // CalcMers and CalcJups rebuild the sun and planet positions themselves, overwriting es,
          // ec and eq; the next pass recomputes them.
          t1= CalcMers(mjd);
          s3 = s3 + "　　　" + String.format("%05.1f",t1);
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 5){
          s3 = "木星　　　" + s3;
          jups= CalcJups(mjd);
          s3 = s3 + "　　　" + String.format("%05.1f",jups);
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 6){
          s3 = "土星　　　" + s3;
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 7){
          s3 = "天王星　　" + s3;
          canvas.drawText(s3,60,(i+5)*16,paint);
        }

        if(i == 8){
          s3 = "海王星　　" + s3;
          canvas.drawText(s3,60,(i+5)*16,paint);
        }
      }
    }
  }

  /**
   * Gestures are classified on ACTION_UP or ACTION_CANCEL against the ACTION_DOWN point; returning
   * true keeps the view receiving the rest of the gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    //タッチパネルの座標と動作の取得
    touchX = (int) event.getX();
    touchY = (int) event.getY();
    touchAction = event.getAction(); // DOWN = 0, MOVE = 2; UP = 1; CANCEL = 3;
    
    if(touchAction == MotionEvent.ACTION_DOWN){ // 押下
      lastTouchX = touchX;
      lastTouchY = touchY;
    }else if(touchAction == MotionEvent.ACTION_UP){ // リリース
      // A rightward swipe of more than ofsT pixels goes to the next page (at most 12), a leftward
      // one to the previous page (at least 8).
      if(lastTouchX < touchX - ofsT){
        if(page < 12){page++;};
      }else if(lastTouchX > touchX + ofsT){
        if(page > 8){page--;
          // Entering page 8 copies hour and minute from cal; mn/10*10 drops the unit minutes (37
          // becomes 30), while cal keeps 37, so a later +10 minutes shows 40.
          if(page == 8){
            yy = cal.get(Calendar.YEAR); 
            mm = cal.get(Calendar.MONTH) + 1;
            dd = cal.get(Calendar.DAY_OF_MONTH);
            hh = cal.get(Calendar.HOUR_OF_DAY);
            mn = cal.get(Calendar.MINUTE);
            mn = mn / 10 * 10;
          }
        }
      }else if(lastTouchY >= touchY - ofsT && lastTouchY <= touchY + ofsT){
        if(page == 8){
          // Page 8 tap zones: x>360 adds 10 minutes, x<120 subtracts 10, else y<60 goes back an
          // hour and y>180 forward; the middle does nothing. Calendar.add carries into the date,
          // so 23:55 plus 10 minutes moves to the next day.
          if(touchX > 360){cal.add(Calendar.MINUTE, 10);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
          else if(touchX < 120){cal.add(Calendar.MINUTE, -10);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
          else if(touchY < 60){cal.add(Calendar.HOUR_OF_DAY, -1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
          else if(touchY > 180){cal.add(Calendar.HOUR_OF_DAY, 1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
        }else{
          // Other pages: the right and left edges step a day, the top and bottom a month;
          // Calendar.add on MONTH clamps the day, so Jan 31 plus one month lands on the last day
          // of February.
          if(touchX > 360){cal.add(Calendar.DATE, 1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
          else if(touchX < 120){cal.add(Calendar.DATE, -1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
          else if(touchY < 60){cal.add(Calendar.MONTH, -1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
          else if(touchY > 180){cal.add(Calendar.MONTH, 1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
        }
      }
    }else if(touchAction == MotionEvent.ACTION_CANCEL){ // キャンセル
      if(lastTouchX < touchX - ofsT){
        if(page < 12){page++;};
      }else if(lastTouchX > touchX + ofsT){
        if(page > 8){page--;
          if(page == 8){
            yy = cal.get(Calendar.YEAR); 
            mm = cal.get(Calendar.MONTH) + 1;
            dd = cal.get(Calendar.DAY_OF_MONTH);
            hh = cal.get(Calendar.HOUR_OF_DAY);
            mn = cal.get(Calendar.MINUTE);
            mn = mn / 10 * 10;
          }
        }
      }else if(lastTouchY >= touchY - ofsT && lastTouchY <= touchY + ofsT){
        if(page == 8){
          if(touchX > 360){cal.add(Calendar.MINUTE, 10);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
          else if(touchX < 120){cal.add(Calendar.MINUTE, -10);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
          else if(touchY < 60){cal.add(Calendar.HOUR, -1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
          else if(touchY > 180){cal.add(Calendar.HOUR, 1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          hh = cal.get(Calendar.HOUR_OF_DAY);
          mn = cal.get(Calendar.MINUTE);
          mn = mn / 10 * 10;
          }
        }else{
          if(touchX > 360){cal.add(Calendar.DATE, 1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
          else if(touchX < 120){cal.add(Calendar.DATE, -1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
          else if(touchY < 60){cal.add(Calendar.MONTH, -1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
          else if(touchY > 180){cal.add(Calendar.MONTH, 1);
          yy = cal.get(Calendar.YEAR); 
          mm = cal.get(Calendar.MONTH) + 1;
          dd = cal.get(Calendar.DAY_OF_MONTH);
          }
        }
      }
    }
    // Redraws after every event, including each ACTION_MOVE.
    invalidate(); //画面を描き直す
    return true;   
  }  //end onTouchEvent

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    //トラックボールの座標と動作の取得
    ballX = (int) (event.getX() * 100);
    ballY = (int) (event.getY() * 100);
    ballAction = event.getAction(); // DOWN = 0, MOVE = 2; UP = 1; CANCEL = 3;
    // Consumes the trackball event without redrawing.
    return true;
  }  //end onTrackballEvent

  /**
   * Returns the moon's age in days: searches for the instant when the moon's and sun's ecliptic
   * longitudes match by stepping mjdc by their gap divided by 12.1818° per day, then returns mjd
   * minus that instant.
   */
  double CalcMoonPhase(double mjd){

    double mjdc = mjd;

    int i;
    double ym,ys;
    double dy = 0d;
    double dif = 12.1818d;
    double rdif = 29.552282913855095d;
    // At most 14 steps, stopping once the gap is within 0.0001°; 3 days after a match the gap is
    // about 36.5°, so the first step moves back 36.5/12.1818 ≈ 3.0 days.
    for(i = 1; i < 15; i++){

      CalcMoonPos(mjdc);
      ym = ec[0];
      CalcSunPos(mjdc);
      ys = es[0];
      dy = ym - ys;
      // Gaps beyond ±300° straddle 0° longitude; e.g. 2° − 358° = −356° becomes +4°.
      if (dy > 300) dy = dy - 360d; //黄経 0 度をまたぐとき
      if (dy < -300) dy = dy + 360d;

      if (dy >= 0 && dy <= 0.0001d) break;
      if (dy < 0 && dy >= -0.0001d) break;

      mjdc = mjdc - dy / dif;

    }

    // A negative gap steps forward onto the next match (a gap of −10° gives an age near −0.82
    // day); then mjdc moves back by rdif days (twice if more than rdif behind), or forward once if
    // the age exceeds rdif.
    double geturei = mjd - mjdc;
    if(geturei < 0 || geturei > rdif){
      if (geturei < 0d){
        mjdc = mjdc - rdif;
        if(geturei < - rdif) mjdc = mjdc - rdif;
      }else{
        mjdc = mjdc + rdif;
      }

      // Refines again with up to 29 steps, applying the ±360 wrap inside the step instead of to dy
      // itself.
      for(i = 1; i < 30; i++){

        CalcMoonPos(mjdc);
        ym = ec[0];
        CalcSunPos(mjdc);
        ys = es[0];
        dy = ym - ys;

        if (dy >= 0 && dy <= 0.0001d) break;
        if (dy < 0 && dy >= -0.0001d) break;

        if (dy < -300){ //黄経 0 度をまたぐとき
          mjdc = mjdc - 1d * (dy + 360d) / dif;
        }else if (dy > 300){
          mjdc = mjdc - 1d * (dy - 360d) / dif;
        }else{
          mjdc = mjdc - 1d * dy / dif;
        }
      }
    }

    return mjd - mjdc;

  }

  /**
   * Writes the moon's geocentric ecliptic longitude (0 to 360°) and latitude in degrees and its
   * distance in km into ec, from fixed cosine series in T.
   */
  static void CalcMoonPos(double mjd){

    double y,b,r;

    double T;
    // T counts Julian centuries of 36525 days from MJD 51544.5 plus 0.00074074 day; CalcPi,
    // CalcEpsilon, Mercury, Uranus and Neptune use the same origin.
    T = (mjd - 51544.5d + 0.00074074d) / 36525d;

    double ys;
    ys = 218.3166d;
    ys = ys + 481267.8811d * T;
    ys = ys - 0.0015d * T * T;

    ys = ys + 6.2888d * Math.cos ((  477198.868d * T +  44.963d) * DEG);
    ys = ys + 1.2740d * Math.cos ((  413335.350d * T +  10.740d) * DEG);
    ys = ys + 0.6583d * Math.cos ((  890534.220d * T + 145.700d) * DEG);
    ys = ys + 0.2136d * Math.cos ((  954397.740d * T + 179.930d) * DEG);
    ys = ys + 0.1851d * Math.cos ((   35999.050d * T +  87.530d) * DEG);
    ys = ys + 0.1144d * Math.cos ((  966404.000d * T + 276.500d) * DEG);
    ys = ys + 0.0588d * Math.cos ((   63863.500d * T + 124.200d) * DEG);
    ys = ys + 0.0571d * Math.cos ((  377336.300d * T +  13.200d) * DEG);
    ys = ys + 0.0533d * Math.cos (( 1367733.100d * T + 280.700d) * DEG);
    ys = ys + 0.0458d * Math.cos ((  854535.200d * T + 148.200d) * DEG);
    ys = ys + 0.0409d * Math.cos ((  441199.800d * T +  47.400d) * DEG);
    ys = ys + 0.0347d * Math.cos ((  445267.100d * T +  27.900d) * DEG);
    ys = ys + 0.0304d * Math.cos ((  513197.900d * T + 222.500d) * DEG);
    ys = ys + 0.0154d * Math.cos ((   75870.000d * T +  41.000d) * DEG);
    ys = ys + 0.0125d * Math.cos (( 1443603.000d * T +  52.000d) * DEG);
    ys = ys + 0.0110d * Math.cos ((  489205.000d * T + 142.000d) * DEG);
    ys = ys + 0.0107d * Math.cos (( 1303870.000d * T + 246.000d) * DEG);
    ys = ys + 0.0100d * Math.cos (( 1431597.000d * T + 315.000d) * DEG);
    ys = ys + 0.0085d * Math.cos ((  826671.000d * T + 111.000d) * DEG);
    ys = ys + 0.0079d * Math.cos ((  449334.000d * T + 188.000d) * DEG);
    ys = ys + 0.0068d * Math.cos ((  926533.000d * T + 323.000d) * DEG);
    ys = ys + 0.0052d * Math.cos ((   31932.000d * T + 107.000d) * DEG);
    ys = ys + 0.0050d * Math.cos ((  481266.000d * T + 205.000d) * DEG);
    ys = ys + 0.0040d * Math.cos (( 1331734.000d * T + 283.000d) * DEG);
    ys = ys + 0.0040d * Math.cos (( 1844932.000d * T +  56.000d) * DEG);
    ys = ys + 0.0040d * Math.cos ((     133.000d * T +  29.000d) * DEG);
    ys = ys + 0.0038d * Math.cos (( 1781068.000d * T +  21.000d) * DEG);
    ys = ys + 0.0037d * Math.cos ((  541062.000d * T + 259.000d) * DEG);
    ys = ys + 0.0028d * Math.cos ((    1934.000d * T + 145.000d) * DEG);
    ys = ys + 0.0027d * Math.cos ((  918399.000d * T + 182.000d) * DEG);
    ys = ys + 0.0026d * Math.cos (( 1379739.000d * T +  17.000d) * DEG);
    ys = ys + 0.0024d * Math.cos ((   99863.000d * T + 122.000d) * DEG);
    ys = ys + 0.0023d * Math.cos ((  922466.000d * T + 163.000d) * DEG);
    ys = ys + 0.0022d * Math.cos ((  818536.000d * T + 151.000d) * DEG);
    ys = ys + 0.0021d * Math.cos ((  990397.000d * T + 357.000d) * DEG);
    ys = ys + 0.0021d * Math.cos ((   71998.000d * T +  85.000d) * DEG);
    ys = ys + 0.0021d * Math.cos ((  341337.000d * T +  16.000d) * DEG);
    ys = ys + 0.0018d * Math.cos ((  401329.000d * T + 274.000d) * DEG);
    ys = ys + 0.0016d * Math.cos (( 1856938.000d * T + 152.000d) * DEG);
    ys = ys + 0.0012d * Math.cos (( 1267871.000d * T + 249.000d) * DEG);
    ys = ys + 0.0011d * Math.cos (( 1920802.000d * T + 186.000d) * DEG);
    ys = ys + 0.0009d * Math.cos ((  858602.000d * T + 129.000d) * DEG);
    ys = ys + 0.0008d * Math.cos (( 1403732.000d * T +  98.000d) * DEG);
    ys = ys + 0.0007d * Math.cos ((  790672.000d * T + 114.000d) * DEG);
    ys = ys + 0.0007d * Math.cos ((  405201.000d * T +  50.000d) * DEG);
    ys = ys + 0.0007d * Math.cos ((  485333.000d * T + 186.000d) * DEG);
    ys = ys + 0.0007d * Math.cos ((   27864.000d * T + 127.000d) * DEG);
    ys = ys + 0.0006d * Math.cos ((  111869.000d * T +  38.000d) * DEG);
    ys = ys + 0.0006d * Math.cos (( 2258267.000d * T + 156.000d) * DEG);
    ys = ys + 0.0005d * Math.cos (( 1908795.000d * T +  90.000d) * DEG);
    ys = ys + 0.0005d * Math.cos (( 1745069.000d * T +  24.000d) * DEG);
    ys = ys + 0.0005d * Math.cos ((  509131.000d * T + 242.000d) * DEG);
    ys = ys + 0.0004d * Math.cos ((   39871.000d * T + 223.000d) * DEG);
    ys = ys + 0.0004d * Math.cos ((   12006.000d * T + 187.000d) * DEG);

    // Java's % keeps the sign of the dividend, so a negative sum stays negative and needs +360 to
    // land in 0 to 360.
    ys = ys % 360d;
    if (ys < 0) ys = ys + 360d;
    y = ys;

    double bs;
    bs = 0d;

    // Latitude is a pure periodic sum around 0 and is not wrapped.
    bs = bs + 5.1281d * Math.cos ((  483202.019d * T +   3.273d) * DEG);
    bs = bs + 0.2806d * Math.cos ((  960400.890d * T + 138.240d) * DEG);
    bs = bs + 0.2777d * Math.cos ((    6003.150d * T +  48.310d) * DEG);
    bs = bs + 0.1733d * Math.cos ((  407332.200d * T +  52.430d) * DEG);
    bs = bs + 0.0554d * Math.cos ((  896537.400d * T + 104.000d) * DEG);
    bs = bs + 0.0463d * Math.cos ((   69866.700d * T +  82.500d) * DEG);
    bs = bs + 0.0326d * Math.cos (( 1373736.200d * T + 239.000d) * DEG);
    bs = bs + 0.0172d * Math.cos (( 1437599.800d * T + 273.200d) * DEG);
    bs = bs + 0.0093d * Math.cos ((  884531.000d * T + 187.000d) * DEG);
    bs = bs + 0.0088d * Math.cos ((  471196.000d * T +  87.000d) * DEG);
    bs = bs + 0.0082d * Math.cos ((  371333.000d * T +  55.000d) * DEG);
    bs = bs + 0.0043d * Math.cos ((  547066.000d * T + 217.000d) * DEG);
    bs = bs + 0.0042d * Math.cos (( 1850935.000d * T +  14.000d) * DEG);
    bs = bs + 0.0034d * Math.cos ((  443331.000d * T + 230.000d) * DEG);
    bs = bs + 0.0025d * Math.cos ((  860538.000d * T + 106.000d) * DEG);
    bs = bs + 0.0022d * Math.cos ((  481268.000d * T + 308.000d) * DEG);
    bs = bs + 0.0022d * Math.cos (( 1337737.000d * T + 241.000d) * DEG);
    bs = bs + 0.0021d * Math.cos ((  105866.000d * T +  80.000d) * DEG);
    bs = bs + 0.0019d * Math.cos ((  924402.000d * T + 141.000d) * DEG);
    bs = bs + 0.0018d * Math.cos ((  820668.000d * T + 153.000d) * DEG);
    bs = bs + 0.0018d * Math.cos ((  519201.000d * T + 181.000d) * DEG);
    bs = bs + 0.0018d * Math.cos (( 1449606.000d * T +  10.000d) * DEG);
    bs = bs + 0.0015d * Math.cos ((   42002.000d * T +  46.000d) * DEG);
    bs = bs + 0.0015d * Math.cos ((  928469.000d * T + 121.000d) * DEG);
    bs = bs + 0.0015d * Math.cos ((  996400.000d * T + 316.000d) * DEG);
    bs = bs + 0.0014d * Math.cos ((   29996.000d * T + 129.000d) * DEG);
    bs = bs + 0.0013d * Math.cos ((  447203.000d * T +   6.000d) * DEG);
    bs = bs + 0.0013d * Math.cos ((   37935.000d * T +  65.000d) * DEG);
    bs = bs + 0.0011d * Math.cos (( 1914799.000d * T +  48.000d) * DEG);
    bs = bs + 0.0010d * Math.cos (( 1297866.000d * T + 288.000d) * DEG);
    bs = bs + 0.0009d * Math.cos (( 1787072.000d * T + 340.000d) * DEG);
    bs = bs + 0.0008d * Math.cos ((  972407.000d * T + 235.000d) * DEG);
    bs = bs + 0.0007d * Math.cos (( 1309873.000d * T + 205.000d) * DEG);
    bs = bs + 0.0006d * Math.cos ((  559072.000d * T + 134.000d) * DEG);
    bs = bs + 0.0006d * Math.cos (( 1361730.000d * T + 322.000d) * DEG);
    bs = bs + 0.0005d * Math.cos ((  848532.000d * T + 190.000d) * DEG);
    bs = bs + 0.0005d * Math.cos ((  419339.000d * T + 149.000d) * DEG);
    bs = bs + 0.0005d * Math.cos ((  948395.000d * T + 222.000d) * DEG);
    bs = bs + 0.0004d * Math.cos (( 2328134.000d * T + 149.000d) * DEG);
    bs = bs + 0.0004d * Math.cos (( 1024264.000d * T + 352.000d) * DEG);

    b = bs;

    double ps;

    // ps is the horizontal parallax in degrees; CalcPi repeats this series exactly, so both must
    // change together.
    ps = 0.950725d;
    ps = ps + 0.051820d * Math.cos ((  477198.868d * T + 134.963d) * DEG);
    ps = ps + 0.009530d * Math.cos ((  413335.350d * T + 100.740d) * DEG);
    ps = ps + 0.007842d * Math.cos ((  890534.220d * T + 235.700d) * DEG);
    ps = ps + 0.002824d * Math.cos ((  954397.740d * T + 269.930d) * DEG);
    ps = ps + 0.000858d * Math.cos (( 1367733.100d * T +  10.700d) * DEG);
    ps = ps + 0.000531d * Math.cos ((  854535.200d * T + 238.200d) * DEG);
    ps = ps + 0.000400d * Math.cos ((  377336.300d * T + 103.200d) * DEG);
    ps = ps + 0.000319d * Math.cos ((  441199.800d * T + 137.400d) * DEG);
    ps = ps + 0.000271d * Math.cos ((  445267.000d * T + 118.000d) * DEG);
    ps = ps + 0.000263d * Math.cos ((  513198.000d * T + 312.000d) * DEG);
    ps = ps + 0.000197d * Math.cos ((  489205.000d * T + 232.000d) * DEG);
    ps = ps + 0.000173d * Math.cos (( 1431597.000d * T +  45.000d) * DEG);
    ps = ps + 0.000167d * Math.cos (( 1303870.000d * T + 336.000d) * DEG);
    ps = ps + 0.000111d * Math.cos ((   35999.000d * T + 178.000d) * DEG);
    ps = ps + 0.000103d * Math.cos ((  826671.000d * T + 201.000d) * DEG);
    ps = ps + 0.000084d * Math.cos ((   63864.000d * T + 214.000d) * DEG);
    ps = ps + 0.000083d * Math.cos ((  926533.000d * T +  53.000d) * DEG);
    ps = ps + 0.000078d * Math.cos (( 1844932.000d * T + 146.000d) * DEG);
    ps = ps + 0.000078d * Math.cos (( 1781068.000d * T + 111.000d) * DEG);
    ps = ps + 0.000064d * Math.cos (( 1331734.000d * T +  13.000d) * DEG);
    ps = ps + 0.000063d * Math.cos ((  449334.000d * T + 278.000d) * DEG);
    ps = ps + 0.000041d * Math.cos ((  481266.000d * T + 295.000d) * DEG);
    ps = ps + 0.000034d * Math.cos ((  918399.000d * T + 272.000d) * DEG);
    ps = ps + 0.000033d * Math.cos ((  541062.000d * T + 349.000d) * DEG);
    ps = ps + 0.000031d * Math.cos ((  922466.000d * T + 253.000d) * DEG);
    ps = ps + 0.000030d * Math.cos ((   75870.000d * T + 131.000d) * DEG);
    ps = ps + 0.000029d * Math.cos ((  990397.000d * T +  87.000d) * DEG);
    ps = ps + 0.000026d * Math.cos ((  818536.000d * T + 241.000d) * DEG);
    ps = ps + 0.000023d * Math.cos ((  553069.000d * T + 266.000d) * DEG);
    ps = ps + 0.000019d * Math.cos (( 1267871.000d * T + 339.000d) * DEG);
    ps = ps + 0.000013d * Math.cos (( 1403732.000d * T + 188.000d) * DEG);
    ps = ps + 0.000013d * Math.cos ((  341337.000d * T + 106.000d) * DEG);
    ps = ps + 0.000013d * Math.cos ((  401329.000d * T +   4.000d) * DEG);
    ps = ps + 0.000012d * Math.cos (( 2258267.000d * T + 246.000d) * DEG);
    ps = ps + 0.000011d * Math.cos (( 1908795.000d * T + 180.000d) * DEG);
    ps = ps + 0.000011d * Math.cos ((  858602.000d * T + 219.000d) * DEG);
    ps = ps + 0.000010d * Math.cos (( 1745069.000d * T + 114.000d) * DEG);

    double pi;

    pi = ps;

    // Distance = 6378.14 / sin(parallax), rounded to whole km; 0.950725° gives 6378.14/0.0165925 ≈
    // 384,400 km.
    double rr = 1d / Math.sin (DEG * pi);
    double rs = 6378.14d;
    rs = Math.round (rs * rr);

    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;

  }

  /**
   * Returns the moon's horizontal parallax in degrees with the same T and series as CalcMoonPos
   * but without the distance step; page 8 uses it to lower the moon's altitude.
   */
  double CalcPi(double mjd){

    double T;
    T = (mjd - 51544.5d + 0.00074074d) / 36525d;

    double ps;

    ps = 0.950725d;
    ps = ps + 0.051820d * Math.cos ((  477198.868d * T + 134.963d) * DEG);
    ps = ps + 0.009530d * Math.cos ((  413335.350d * T + 100.740d) * DEG);
    ps = ps + 0.007842d * Math.cos ((  890534.220d * T + 235.700d) * DEG);
    ps = ps + 0.002824d * Math.cos ((  954397.740d * T + 269.930d) * DEG);
    ps = ps + 0.000858d * Math.cos (( 1367733.100d * T +  10.700d) * DEG);
    ps = ps + 0.000531d * Math.cos ((  854535.200d * T + 238.200d) * DEG);
    ps = ps + 0.000400d * Math.cos ((  377336.300d * T + 103.200d) * DEG);
    ps = ps + 0.000319d * Math.cos ((  441199.800d * T + 137.400d) * DEG);
    ps = ps + 0.000271d * Math.cos ((  445267.000d * T + 118.000d) * DEG);
    ps = ps + 0.000263d * Math.cos ((  513198.000d * T + 312.000d) * DEG);
    ps = ps + 0.000197d * Math.cos ((  489205.000d * T + 232.000d) * DEG);
    ps = ps + 0.000173d * Math.cos (( 1431597.000d * T +  45.000d) * DEG);
    ps = ps + 0.000167d * Math.cos (( 1303870.000d * T + 336.000d) * DEG);
    ps = ps + 0.000111d * Math.cos ((   35999.000d * T + 178.000d) * DEG);
    ps = ps + 0.000103d * Math.cos ((  826671.000d * T + 201.000d) * DEG);
    ps = ps + 0.000084d * Math.cos ((   63864.000d * T + 214.000d) * DEG);
    ps = ps + 0.000083d * Math.cos ((  926533.000d * T +  53.000d) * DEG);
    ps = ps + 0.000078d * Math.cos (( 1844932.000d * T + 146.000d) * DEG);
    ps = ps + 0.000078d * Math.cos (( 1781068.000d * T + 111.000d) * DEG);
    ps = ps + 0.000064d * Math.cos (( 1331734.000d * T +  13.000d) * DEG);
    ps = ps + 0.000063d * Math.cos ((  449334.000d * T + 278.000d) * DEG);
    ps = ps + 0.000041d * Math.cos ((  481266.000d * T + 295.000d) * DEG);
    ps = ps + 0.000034d * Math.cos ((  918399.000d * T + 272.000d) * DEG);
    ps = ps + 0.000033d * Math.cos ((  541062.000d * T + 349.000d) * DEG);
    ps = ps + 0.000031d * Math.cos ((  922466.000d * T + 253.000d) * DEG);
    ps = ps + 0.000030d * Math.cos ((   75870.000d * T + 131.000d) * DEG);
    ps = ps + 0.000029d * Math.cos ((  990397.000d * T +  87.000d) * DEG);
    ps = ps + 0.000026d * Math.cos ((  818536.000d * T + 241.000d) * DEG);
    ps = ps + 0.000023d * Math.cos ((  553069.000d * T + 266.000d) * DEG);
    ps = ps + 0.000019d * Math.cos (( 1267871.000d * T + 339.000d) * DEG);
    ps = ps + 0.000013d * Math.cos (( 1403732.000d * T + 188.000d) * DEG);
    ps = ps + 0.000013d * Math.cos ((  341337.000d * T + 106.000d) * DEG);
    ps = ps + 0.000013d * Math.cos ((  401329.000d * T +   4.000d) * DEG);
    ps = ps + 0.000012d * Math.cos (( 2258267.000d * T + 246.000d) * DEG);
    ps = ps + 0.000011d * Math.cos (( 1908795.000d * T + 180.000d) * DEG);
    ps = ps + 0.000011d * Math.cos ((  858602.000d * T + 219.000d) * DEG);
    ps = ps + 0.000010d * Math.cos (( 1745069.000d * T + 114.000d) * DEG);

    return ps;

  }

  /**
   * Writes the sun's geocentric ecliptic longitude (0 to 360°), a latitude fixed at 0 and the
   * distance in AU into es.
   */
  static void CalcSunPos(double mjd){

    double T, ys, rs;

    double y,b,r;

    // Here T is in Julian years of 365.25 days, not centuries, so the coefficients are per year,
    // e.g. 360.00769° per year of mean motion.
    T = (mjd - 51544.5d + 0.00074074d) / 365.25d;

    ys = 280.4603d;
    ys = ys + 360.00769d * T;
    ys = ys + (1.914600d - 0.000050d * T) * Math.sin ((359.99100d * T + 357.53800d) * DEG);
    ys = ys + 0.020000d * Math.sin ((719.98100d * T + 355.05000d) * DEG);
    ys = ys + 0.004800d * Math.sin ((19.341000d * T + 234.9500d) * DEG);
    ys = ys + 0.002000d * Math.sin ((329.64000d * T + 247.1000d) * DEG);
    ys = ys + 0.001800d * Math.sin (( 4452.67000d * T + 297.8000d) * DEG);
    ys = ys + 0.001800d * Math.sin ((    0.20000d * T + 251.3000d) * DEG);
    ys = ys + 0.001500d * Math.sin ((  450.37000d * T + 343.2000d) * DEG);
    ys = ys + 0.001300d * Math.sin ((  225.18000d * T +  81.4000d) * DEG);
    ys = ys + 0.000800d * Math.sin ((  659.29000d * T + 132.5000d) * DEG);
    ys = ys + 0.000700d * Math.sin ((   90.38000d * T + 153.3000d) * DEG);
    ys = ys + 0.000700d * Math.sin ((   30.35000d * T + 206.8000d) * DEG);
    ys = ys + 0.000600d * Math.sin ((  337.18000d * T +  29.8000d) * DEG);
    ys = ys + 0.000500d * Math.sin ((    1.50000d * T + 207.4000d) * DEG);
    ys = ys + 0.000500d * Math.sin ((   22.81000d * T + 291.2000d) * DEG);
    ys = ys + 0.000400d * Math.sin ((  315.56000d * T + 234.9000d) * DEG);
    ys = ys + 0.000400d * Math.sin ((  299.30000d * T + 157.3000d) * DEG);
    ys = ys + 0.000400d * Math.sin ((  720.02000d * T +  21.1000d) * DEG);
    ys = ys + 0.000300d * Math.sin (( 1079.97000d * T + 352.5000d) * DEG);
    ys = ys + 0.000300d * Math.sin ((   44.43000d * T + 329.7000d) * DEG);

    ys = ys % 360d;
    if (ys < 0) ys = ys + 360d;
    y = ys;
    b = 0d;

    // rs is log10 of the distance; r = 10^rs, so rs = 0.007256 gives 1.0169 AU and −0.007256 gives
    // 0.9834 AU.
    rs = 0d;
    rs = rs + (0.0072560000d - 0.0000002000d * T) * Math.sin ((359.99100d * T + 267.5400d) * DEG);
    rs = rs + 0.0000910000d * Math.sin ((719.98000d * T + 265.1000d) * DEG);
    // sin(90°) is 1, so this term is a constant 0.00003 in the logarithm.
    rs = rs + 0.0000300000d * Math.sin (90d * DEG);
    rs = rs + 0.0000130000d * Math.sin (( 4452.67000d * T +  27.8000d) * DEG);
    rs = rs + 0.0000070000d * Math.sin ((  450.40000d * T + 254.0000d) * DEG);
    rs = rs + 0.0000070000d * Math.sin ((  329.60000d * T + 156.0000d) * DEG);

    r = Math.pow (10d, rs);

    es[0] = y;
    es[1] = b;
    es[2] = r;

    return;

  }

  /**
   * Writes Mercury's heliocentric ecliptic longitude, latitude in degrees and radius in AU into
   * ec, from series in Julian centuries; the radius series gives AU directly around 0.395283.
   */
  static void CalcMerPos(double mjd){

    double y,b,r;

    double T;
    T = (mjd - 51544.5 + 0.00074074) / 36525;

    double ys;
    ys = 252.2502;
    ys = ys + (149474.0714) * T;
    ys = ys + (23.4405 + (0.0023) * T) * Math.cos ((149472.5153 * T +  84.7947) * DEG);
    ys = ys + (2.9818 + (0.0006) * T) * Math.cos ((298945.031 * T + 259.589) * DEG);
    ys = ys + (0.5258) * Math.cos ((448417.55 * T +  74.38) * DEG);
    ys = ys + (0.1796) * Math.cos ((298945.77 * T + 137.84) * DEG);
    ys = ys + (0.1061) * Math.cos ((597890.1 * T + 249.2) * DEG);
    ys = ys + (0.085) * Math.cos ((149473.3 * T + 143.0) * DEG);
    ys = ys + (0.076) * Math.cos ((448418.3 * T + 312.6) * DEG);
    ys = ys + (0.0256) * Math.cos ((597890.8 * T + 127.4) * DEG);
    ys = ys + (0.023) * Math.cos ((747362.6 * T +  64.0) * DEG);
    ys = ys + (0.0081) * Math.cos (( 747363.000d * T + 302.000d) * DEG);
    ys = ys + (0.0069) * Math.cos ((     1.000d * T + 148.000d) * DEG);
    ys = ys + (0.0052) * Math.cos (( 896835.000d * T + 239.000d) * DEG);
    ys = ys + (0.0023) * Math.cos (( 896836.000d * T + 117.000d) * DEG);
    ys = ys + (0.0019) * Math.cos ((  6356.000d * T +  85.000d) * DEG);
    ys = ys + (0.0011) * Math.cos (( 1046308.000d * T +  54.000d) * DEG);
    ys = ys + (0.0010) * Math.cos ((   32437.000d * T + 234.000d) * DEG);
    ys = ys + (0.0009) * Math.cos ((  143403.000d * T + 171.000d) * DEG);
    ys = ys + (0.0006) * Math.cos ((  155828.000d * T + 268.000d) * DEG);
    ys = ys + (0.0005) * Math.cos (( 1046308.000d * T + 292.000d) * DEG);
    ys = ys + (0.0004) * Math.cos ((  143117.000d * T +  84.000d) * DEG);
    ys = ys + (0.0003) * Math.cos ((  181909.000d * T +  63.000d) * DEG);
    ys = ys + (0.0003) * Math.cos ((  123392.000d * T + 288.000d) * DEG);
    ys = ys + (0.0003) * Math.cos ((  448419.000d * T +  11.000d) * DEG);

    ys = ys % 360d;

    if (ys < 0) ys = ys + 360d;

    y = ys;

    double bs;
    bs = 0d;
    bs = bs + (6.7057 + (0.0017) * T) * Math.cos ((149472.886 * T + 113.919) * DEG);
    bs = bs + (1.4396 + (0.0005) * T) * Math.cos (( 0.370 * T + 119.120) * DEG);
    bs = bs + (1.3643 + (0.0005) * T) * Math.cos ((298945.400 * T + 288.710) * DEG);
    bs = bs + (0.3123) * Math.cos (( 448417.920 * T + 103.510) * DEG);
    bs = bs + (0.0753) * Math.cos (( 597890.400 * T + 278.300) * DEG);
    bs = bs + (0.0367) * Math.cos (( 149472.100 * T +  55.700) * DEG);
    bs = bs + (0.0187) * Math.cos (( 747362.900 * T +  93.100) * DEG);
    bs = bs + (0.0050) * Math.cos (( 298945.000 * T + 230.000) * DEG);
    bs = bs + (0.0047) * Math.cos (( 896835.000 * T + 268.000) * DEG);
    bs = bs + (0.0028) * Math.cos (( 448419.000 * T + 342.000) * DEG);
    bs = bs + (0.0023) * Math.cos (( 298946.000 * T + 347.000) * DEG);
    bs = bs + (0.0020) * Math.cos (( 597891.000 * T + 157.000) * DEG);
    bs = bs + (0.0012) * Math.cos ((1046308.000 * T +  83.000) * DEG);
    bs = bs + (0.0009) * Math.cos (( 747364.000 * T + 331.000) * DEG);
    bs = bs + (0.0009) * Math.cos (( 448417.000 * T +  45.000) * DEG);
    bs = bs + (0.0005) * Math.cos (( 149474.000 * T + 352.000) * DEG);
    bs = bs + (0.0003) * Math.cos (( 896836.000 * T + 146.000) * DEG);

    b = bs;

    double rs;
    rs = 0.395283;
    rs = rs + (0.000002) * T;
    rs = rs + (0.078341 + (0.000008) * T) * Math.cos ((149472.515 * T + 354.795) * DEG);
    rs = rs + (0.007955 + (0.000002) * T) * Math.cos ((298945.030 * T + 169.590) * DEG);
    rs = rs + (0.001214) * Math.cos ((448417.550 * T + 344.380) * DEG);
    rs = rs + (0.000218) * Math.cos ((597890.100 * T + 159.200) * DEG);
    rs = rs + (0.000042) * Math.cos ((747363.000 * T + 334.000) * DEG);
    rs = rs + (0.000006) * Math.cos (( 896835.000 * T + 149.000) * DEG);

    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;

    return;

  }

  /**
   * Heliocentric Venus into ec, with T in Julian years from MJD 42412. Longitude is the periodic
   * part ym1 plus the mean part ym2, which itself uses 2·ym1; latitude is the asin of one sine
   * term; radius is 10^qm.
   */
  static void CalcVenPos(double mjd){

    double y,b,r;
    double T;
    T = (mjd - 42412 + 0.00074074) / 365.25;
    double ym1;
    ym1 = 0;
    ym1 = ym1 + (0.7775 - 0.00005 * T) * Math.sin ((585.178 * T + 178.954) * DEG);
    ym1 = ym1 + (0.0033) * Math.sin ((1170.35 * T + 357.9) * DEG);
    ym1 = ym1 + (0.0031) * Math.sin ((450.37 * T + 242.3) * DEG);
    ym1 = ym1 + (0.0020) * Math.sin ((675.55 * T + 273.5) * DEG);
    ym1 = ym1 + (0.0014) * Math.sin ((225.18 * T +  31.1) * DEG);
    ym1 = ym1 + (0.0010) * Math.sin ((90.38 * T + 333.1) * DEG);
    ym1 = ym1 + (0.0008) * Math.sin ((1.5 * T + 350.0) * DEG);
    ym1 = ym1 + (0.0008) * Math.sin ((554.8 * T + 136.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((540.7 * T + 295.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((-44.4 * T +  61.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((-30.3 * T +  17.0) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin ((900.7 * T + 125.0) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin (( 11.0 * T +  44.0) * DEG);

    double ym2;
    ym2 = 310.1735;
    ym2 = ym2 + (585.19212) * T;
    ym2 = ym2 - (0.0503) * Math.sin ((1170.37 * T + 2 * ym1 + 107.44) * DEG);
    ym2 = ym2 - (0.0048) * Math.sin ((-19.34 * T + 248.6) * DEG);
    ym2 = ym2 - (0.0004) * Math.sin ((720 * T + 198) * DEG);

    // ym2 % 360 may stay negative; only the final sum ys is moved into 0 to 360.
    ym2 = ym2 % 360d;

    double ys;
    ys = ym1 + ym2;
    ys = ys % 360d;

    if (ys < 0) ys = ys + 360d;

    y = ys;
    
    double sb, bs;
    sb = 0.05922 * Math.sin ((585.183 * T + ym1 + 233.72) * DEG);
    // Because |sb| ≤ 0.05922, the latitude stays within about ±3.4°.
    bs = Math.asin (sb) / DEG;

    b = bs;

    double qm, rs;
    qm = 0;
    qm = qm + (0.00000021 * T - 0.002947) * Math.cos ((585.178 * T + 178.954) * DEG);
    // qm is log10 of the radius; the constant −0.140658 alone gives 10^−0.140658 ≈ 0.7233 AU.
    qm = qm - (0.140658) - (0.000015) * Math.cos ((1170.35 * T + 357.9) * DEG);
    qm = qm + (0.00001) * Math.cos ((450.37 * T +  62.3) * DEG);
    qm = qm + (0.000008) * Math.cos ((675.6 * T + 93) * DEG);

    rs = Math.pow (10, qm);

    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;

    return;

  }

  /**
   * Heliocentric Mars into ec with the same layout and time origin as CalcVenPos.
   */
  static void CalcMarPos(double mjd){

    double y,b,r;

    double T;
    T = (mjd - 42412d + 0.00074074d) / 365.25d;

    double ym1;
    ym1 = 0d;
    ym1 = ym1 + (10.6886 - 0.0001 * T) * Math.sin ((191.399 * T + 273.768) * DEG);
    ym1 = ym1 + (0.6225) * Math.sin ((382.797 * T + 187.54) * DEG);
    ym1 = ym1 + (0.0503) * Math.sin ((574.196 * T + 101.31) * DEG);
    ym1 = ym1 + (0.0146) * Math.sin ((0.198 * T  + 62.31) * DEG);
    ym1 = ym1 + (0.0071) * Math.sin ((161.05 * T + 71.8) * DEG);
    ym1 = ym1 + (0.0061) * Math.sin ((130.71 * T + 230.2) * DEG);
    ym1 = ym1 + (0.0046) * Math.sin ((765.59 * T + 15.1) * DEG);
    ym1 = ym1 + (0.0045) * Math.sin ((322.11 * T + 147.5) * DEG);
    ym1 = ym1 + (0.0039) * Math.sin ((-22.81 * T + 279.3) * DEG);
    ym1 = ym1 + (0.0024) * Math.sin ((168.59 * T + 207.7) * DEG);
    ym1 = ym1 + (0.0020) * Math.sin ((145.78 * T + 140.1) * DEG);
    ym1 = ym1 + (0.0018) * Math.sin ((10.98 * T + 224.7) * DEG);
    ym1 = ym1 + (0.0014) * Math.sin ((-45.62 * T + 221.8) * DEG);
    ym1 = ym1 + (0.0010) * Math.sin ((-30.34 * T + 91.4) * DEG);
    ym1 = ym1 + (0.0009) * Math.sin ((100.4 * T + 268.0) * DEG);
    ym1 = ym1 + (0.0009) * Math.sin ((352.5 * T + 343.0) * DEG);
    ym1 = ym1 + (0.0007) * Math.sin ((123.0 * T + 71.0) * DEG);
    ym1 = ym1 + (0.0007) * Math.sin ((291.8 * T + 203.0) * DEG);
    ym1 = ym1 + (0.0006) * Math.sin ((513.5 * T + 62.0) * DEG);
    ym1 = ym1 + (0.0005) * Math.sin ((957.0 * T + 289.0) * DEG);
    ym1 = ym1 + (0.0005) * Math.sin ((167.0 * T + 13.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((-60.7 * T + 318.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((179.2 * T + 318.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((8.9 * T + 85.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((483.2 * T + 57.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((-214.2 * T + 7.0) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin ((100.2 * T + 1.0) * DEG);

    double ym2;
    ym2 = 249.3542;
    ym2 = ym2 + (191.41696) * T;
    ym2 = ym2 - (0.0149) * Math.sin ((382.819 * T + 2 * ym1 + 40.01) * DEG);
    ym2 = ym2 - (0.0048) * Math.sin ((-19.34 * T + 248.6) * DEG);
    ym2 = ym2 - (0.0004) * Math.sin ((720.0 * T + 198.0) * DEG);

    ym2 = ym2 % 360d;
    y = ym1 + ym2;
    y = y % 360d;

    if (y < 0d) y = y + 360d;

    double sb, bs;
    // |sb| ≤ 0.03227 keeps the latitude within about ±1.85°.
    sb = 0.03227 * Math.sin ((191.409 * T + ym1 + 200.0) * DEG);
    bs = Math.asin (sb) / DEG;

    b = bs;

    double qm, rs;

    qm = 0d;

    qm = qm - (0.040421 + 0.00000039 * T) * Math.cos ((191.399 * T + 273.768) * DEG);

    // The constant 0.183844 alone gives 10^0.183844 ≈ 1.527 AU.
    qm = qm + (0.183844) - (0.002825) * Math.cos ((382.797 * T + 187.54) * DEG);
    qm = qm - (0.000249) * Math.cos ((574.196 * T + 101.31) * DEG);
    qm = qm - (0.000024) * Math.cos ((765.59 * T + 15.1) * DEG);
    qm = qm - (0.000023) * Math.cos ((161.05 * T + 251.7) * DEG);
    qm = qm - (0.000022) * Math.cos ((322.11 * T + 327.6) * DEG);
    qm = qm - (0.000017) * Math.cos ((130.71 * T + 50.2) * DEG);

    qm = qm - (0.000007) * Math.cos ((168.6 * T + 27.0) * DEG);
    qm = qm - (0.000006) * Math.cos ((145.8 * T + 320.0) * DEG);
    rs = Math.pow (10d, qm);

    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;


  }

  //火星の中央点経度を計算
  double CalcMers(double mjd){
    // Builds geocentric Mars from scratch (sun, obliquity, heliocentric Mars, Sun2Earth,
    // Lambda2Alfa), so eq holds its RA/Dec in degrees and ec[2] its distance in AU before the
    // angle formula.
    double ysu,ey,delta,l,l1,alpha,di,mers,rsu,i,lon,mer;
    CalcSunPos(mjd);
    ysu = es[0];
    rsu = es[2];
    ey = CalcEpsilon(mjd);

    CalcMarPos(mjd);
    Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
    Lambda2Alfa(ec[0],ec[1],ey);

    l = ec[2];
    // l1 advances 350.8920367° per day from MJD 51544 and is reduced by 2.026583975801584° per AU
    // of Earth–Mars distance; for earlier dates the % leaves it negative.
    l1 = (361 + 350.8920367d * (mjd - 51544)) % 360 - 2.026583975801584d * l;

    i = 55.5d / RAD;
    lon = (317.5d - eq[0]) / RAD;
    delta = eq[1] / RAD;
    // di, alpha and lon form a sine/cosine pair between the body's RA/Dec and the fixed angles i
    // and 317.5°; dividing both by di only rescales them before atan takes their ratio.
    di = -Math.sin(i) * Math.sin(delta) - Math.cos(i) * Math.cos(delta) * Math.cos(lon);
    di = Math.sqrt(1d - di * di);
    alpha = Math.sin(i) * Math.cos(delta) * Math.cos(lon) - Math.cos(i) * Math.sin(delta);
    alpha = alpha / di;
    lon = Math.cos(delta) * Math.sin(lon) / di;
    mers = l1 - Math.atan(alpha / lon) * RAD;

    mer = mers;
    // atan returns −90° to 90°, so a negative denominator adds 180° to reach the other half; one
    // ±360 step then brings values from −360 to 720 into 0 to 360.
    if(lon < 0) mer = mer + 180d;

    if(mer > 360d) mer = mer - 360d;
    if(mer < 0 ) mer = mer + 360d;

    return mer;
  }

  /**
   * Heliocentric Jupiter into ec: ym1 is a mean angle with periodic terms, ym2 adds sine harmonics
   * of ym1, the longitude adds a constant and a slow T term, and the radius has the form
   * 5.190688/(1 + 0.048254 cos ym2) scaled by 10^qm.
   */
  static void CalcJupPos(double mjd){

    double y,b,r;

    double T;
    T = (mjd - 42412d + 0.00074074d) / 365.25d;

    double ym1;
    ym1 = 341.5208d + 30.34907d * T;
    ym1 = ym1 + (0.0350 + 0.00028 * T) * Math.sin ((-30.349 * T + 245.94) * DEG);
    ym1 = ym1 + (0.0004) - (0.0019 + 0.00002 * T) * Math.sin ((0.380 * T + 162.78) * DEG);
    ym1 = ym1 + (0.3323) * Math.sin ((0.385 * T + 162.78) * DEG);
    ym1 = ym1 + (0.0541) * Math.sin ((-36.256 * T + 38.46) * DEG);
    ym1 = ym1 + (0.0447) * Math.sin ((-29.941 * T + 293.42) * DEG);
    ym1 = ym1 + (0.0342) * Math.sin ((-5.907 * T + 44.5) * DEG);
    ym1 = ym1 + (0.0230) * Math.sin ((-24.035 * T + 201.25) * DEG);
    ym1 = ym1 + (0.0222) * Math.sin ((-18.128 * T + 109.99) * DEG);
    ym1 = ym1 + (0.0048) * Math.sin ((-19.34 * T + 248.6) * DEG);
    ym1 = ym1 + (0.0047) * Math.sin ((-11.81 * T + 184.6) * DEG);
    ym1 = ym1 + (0.0045) * Math.sin ((-54.38 * T + 150.1) * DEG);
    ym1 = ym1 + (0.0042) * Math.sin ((-42.16 * T + 130.7) * DEG);
    ym1 = ym1 + (0.0039) * Math.sin ((6.31 * T + 7.6) * DEG);
    ym1 = ym1 + (0.0031) * Math.sin ((12.22 * T + 163.2) * DEG);
    ym1 = ym1 + (0.0031) * Math.sin ((0.77 * T + 145.6) * DEG);
    ym1 = ym1 + (0.0024) * Math.sin ((-0.23 * T + 191.3) * DEG);
    ym1 = ym1 + (0.0019) * Math.sin ((24.44 * T + 148.4) * DEG);
    ym1 = ym1 + (0.0017) * Math.sin ((-29.941 * T + 197.9) * DEG);
    ym1 = ym1 + (0.0010) * Math.sin ((36.66 * T + 307.9) * DEG);
    ym1 = ym1 + (0.0010) * Math.sin ((-72.51 * T + 252.6) * DEG);
    ym1 = ym1 + (0.0010) * Math.sin ((-60.29 * T + 269.0) * DEG);
    ym1 = ym1 + (0.0010) * Math.sin ((-29.53 * T + 278.7) * DEG);
    ym1 = ym1 + (0.0008) * Math.sin ((-66.6 * T + 52.0) * DEG);
    ym1 = ym1 + (0.0008) * Math.sin ((-35.8 * T + 24.0) * DEG);
    ym1 = ym1 + (0.0005) * Math.sin ((-5.5 * T + 356.0) * DEG);
    ym1 = ym1 + (0.0005) * Math.sin ((-23.6 * T + 186.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((-5.9 * T + 344.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((-48.1 * T + 222.0) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin ((720 * T + 198) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin (( 48.5 * T + 140) * DEG);
    ym1 = ym1 + (0.0004) * Math.sin (( -24 * T + 104) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin (( -30.3 * T + 317) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin (( -17.7 * T + 280) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin (( -60.7 * T + 262) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin (( -26.1 * T + 211) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin (( 42.6 * T + 209) * DEG);
    ym1 = ym1 + (0.0003) * Math.sin (( -90.6 * T + 1.0) * DEG);

    ym1 = ym1 % 360d;
    if (ym1 < 0) ym1 = ym1 + 360d;

    double ym2;
    ym2 = ym1;
    ym2 = ym2 + 5.5280 * Math.sin (DEG * ym1) + 0.1666 * Math.sin (2 * DEG * ym1);
    ym2 = ym2 + 0.0070 * Math.sin (3 * ym1 * DEG);
    ym2 = ym2 + 0.0003 * Math.sin (4 * DEG * ym1);
    ym2 = ym2 % 360d;
    if (ym2 < 0) ym2 = ym2 + 360;

    double ys,vd;

    vd = 0.007500 * Math.sin ((2 * ym2 + 5.94) * DEG);
    ys = ym2 + vd + 13.65260 + 0.01396 * T;
    // y is not wrapped to 0 to 360; yb2xyz and Sun2Earth read it only through sin and cos.
    y = ys;
    
    double sb, bs;
    sb = 0.022889 * Math.sin ((272.975 + ym2) * DEG);
    bs = Math.asin (sb) / DEG;
    bs = bs + (0.012800 + 0.000100 * T) * Math.sin ((35.52 + ym2) * DEG);
    bs = bs + (0.001000) * Math.sin ((-29.94 * T + 291.9) * DEG);
    bs = bs + (0.000300) * Math.sin (( -24.0 * T + 196.0) * DEG);

    b = bs;

    double qm, rs;

    qm = 0.0000011 * T;
    qm = qm + (0.000132) * Math.cos ((-30.349 * T + 245.93) * DEG);
    qm = qm + (0.000230) * Math.cos ((-36.256 * T  + 38.47) * DEG);
    qm = qm + (0.000168) * Math.cos ((-29.941 * T + 293.36) * DEG);
    qm = qm + (0.000074) * Math.cos ((-24.030 * T + 200.5) * DEG);
    qm = qm + (0.000055) * Math.cos ((-18.130 * T + 110.0) * DEG);
    qm = qm + (0.000038) * Math.cos (( -5.910 * T + 39.3) * DEG);
    qm = qm + (0.000024) * Math.cos (( -54.380 * T + 150.9) * DEG);
    qm = qm + (0.000023) * Math.cos (( 0.410 * T + 336.4) * DEG);
    qm = qm + (0.000019) * Math.cos (( -42.160 * T + 131.7) * DEG);
    qm = qm + (0.000009) * Math.cos (( -11.800 * T + 180.0) * DEG);
    qm = qm + (0.000007) * Math.cos (( -60.300 * T + 277.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( 24.400 * T + 330.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( -66.600 * T + 53.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( 6.300 * T + 188.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( -72.500 * T + 251.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( -29.900 * T + 198.0) * DEG);
    qm = qm + (0.000005) * Math.cos (( 12.220 * T + 353.5) * DEG);

    rs = Math.pow (10d, qm);

    // With 10^qm near 1, ym2 = 0 gives 5.190688/1.048254 ≈ 4.952 AU and ym2 = 180 gives
    // 5.190688/0.951746 ≈ 5.454 AU.
    rs = 5.190688 * rs / (1 + 0.048254 * Math.cos (DEG * ym2));

    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;

    return;

  }

  //木星の中央点経度を計算
  double CalcJups(double mjd){
    // Same steps as CalcMers with Jupiter's values: 870.27° per day from MJD 51544.5, 5.026244385°
    // per AU of distance, fixed angles 64.49° and 268.05°.
    double ysu,ey,delta,lon,l1,alpha,di,jups,rsu,l,jup;
    CalcSunPos(mjd);
    ysu = es[0];
    rsu = es[2];
    ey = CalcEpsilon(mjd);

    CalcJupPos(mjd);
    Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]);
    Lambda2Alfa(ec[0],ec[1],ey);

    l = ec[2];
    
    l1 = (43.3 + 870.27 * (mjd - 51544.5)) % 360 - 5.026244385d * l;

    double i = 64.49 / RAD;
    lon = (268.05 - eq[0]) / RAD;
    delta = eq[1] / RAD;
    di = -Math.sin(i) * Math.sin(delta) - Math.cos(i) * Math.cos(delta) * Math.cos(lon);
    di = Math.sqrt(1d - di * di);
    alpha = Math.sin(i) * Math.cos(delta) * Math.cos(lon) - Math.cos(i) * Math.sin(delta);
    alpha = alpha / di;
    lon = Math.cos(delta) * Math.sin(lon) / di;
    jups = l1 - Math.atan(alpha / lon) * RAD;

    jup = jups;
    // Same quadrant fix and single ±360 wrap as CalcMers.
    if(lon < 0) jup = jup + 180d;

    if(jup > 360d) jup = jup - 360d;
    if(jup < 0 ) jup = jup + 360d;

    return jup;
  }

  /**
   * Heliocentric Saturn into ec, built like CalcJupPos: ym0 is the mean angle, ym1 adds its
   * harmonics, and the radius uses 9.508863/(1 + 0.056061 cos ym1).
   */
  static void CalcSatPos(double mjd){

    double y,b,r;

    double T;
    T = (mjd - 42412 + 0.00074074) / 365.25;

    double ym0;
    ym0 = 12.3042 + 12.22117 * T;
    ym0 = ym0 + (0.0934 + 0.00075 * T) * Math.sin ((12.221 * T + 250.29) * DEG);
    ym0 = ym0 + (0.0008);
    ym0 = ym0 + (0.0057 + 0.00005 * T) * Math.sin ((-11.81 * T + 265.8) * DEG);
    ym0 = ym0 + (0.0049 + 0.00004 * T) * Math.sin ((0.380 * T + 162.7) * DEG);
    ym0 = ym0 + (0.0019 + 0.00002 * T) * Math.sin ((24.44 * T + 262.0) * DEG);
    ym0 = ym0 + (0.8081) * Math.sin ((0.385 * T + 342.74) * DEG);
    ym0 = ym0 + (0.1900) * Math.sin ((-11.813 * T + 3.57) * DEG);
    ym0 = ym0 + (0.1173) * Math.sin ((-5.907 * T + 224.52) * DEG);
    ym0 = ym0 + (0.0093) * Math.sin ((6.31 * T + 176.6) * DEG);
    ym0 = ym0 + (0.0089) * Math.sin ((-36.26 * T + 218.5) * DEG);
    ym0 = ym0 + (0.0080) * Math.sin ((-0.23 * T + 10.4) * DEG);
    ym0 = ym0 + (0.0078) * Math.sin ((0.63 * T + 56.8) * DEG);
    ym0 = ym0 + (0.0074) * Math.sin ((0.77 * T + 325.4) * DEG);
    ym0 = ym0 + (0.0073) * Math.sin ((-24.03 * T + 209.4) * DEG);
    ym0 = ym0 + (0.0064) * Math.sin ((-11.59 * T + 202.0) * DEG);
    ym0 = ym0 + (0.0048) * Math.sin ((-19.34 * T + 248.6) * DEG);
    ym0 = ym0 + (0.0034) * Math.sin ((-30.35 * T + 105.2) * DEG);
    ym0 = ym0 + (0.0034) * Math.sin ((-15.87 * T + 23.6) * DEG);
    ym0 = ym0 + (0.0025) * Math.sin ((-11.41 * T + 348.4) * DEG);
    ym0 = ym0 + (0.0022) * Math.sin ((-7.94 * T + 102.5) * DEG);
    ym0 = ym0 + (0.0021) * Math.sin ((-3.65 * T + 53.5) * DEG);
    ym0 = ym0 + (0.0020) * Math.sin ((-18.13 * T + 220.4) * DEG);
    ym0 = ym0 + (0.0018) * Math.sin ((-54.38 * T + 326.7) * DEG);
    ym0 = ym0 + (0.0017) * Math.sin ((-5.5 * T + 173.0) * DEG);
    ym0 = ym0 + (0.0014) * Math.sin ((-5.91 * T + 165.5) * DEG);
    ym0 = ym0 + (0.0013) * Math.sin ((-42.16 * T + 307.9) * DEG);
    ym0 = ym0 + (0.0009) * Math.sin ((-29.9 * T + 292.0) * DEG);
    ym0 = ym0 + (0.0009) * Math.sin ((-17.7 * T + 287.0) * DEG);
    ym0 = ym0 + (0.0008) * Math.sin ((-48.5 * T + 299.0) * DEG);
    ym0 = ym0 + (0.0007) * Math.sin ((24.4 * T + 146.0) * DEG);
    ym0 = ym0 + (0.0007) * Math.sin ((12.2 * T + 155.0) * DEG);
    ym0 = ym0 + (0.0007) * Math.sin ((12.6 * T + 237.0) * DEG);
    ym0 = ym0 + (0.0005) * Math.sin ((-12.4 * T + 199.0) * DEG);
    ym0 = ym0 + (0.0005) * Math.sin ((-10.0 * T + 146.0) * DEG);
    ym0 = ym0 + (0.0005) * Math.sin ((12.6 * T + 6.0) * DEG);
    ym0 = ym0 + (0.0005) * Math.sin ((-72.5 * T + 75.0) * DEG);
    ym0 = ym0 + (0.0004) * Math.sin ((-60.3 * T + 57.0) * DEG);
    ym0 = ym0 + (0.0004) * Math.sin ((-23.8 * T + 137.0) * DEG);
    ym0 = ym0 + (0.0004) * Math.sin ((-23.6 * T + 187.0) * DEG);
    ym0 = ym0 + (0.0004) * Math.sin ((720 * T + 198) * DEG);
    ym0 = ym0 + (0.0003) * Math.sin ((-0.2 * T + 255) * DEG);
    ym0 = ym0 + (0.0003) * Math.sin ((-7.3 * T + 202) * DEG);
    ym0 = ym0 + (0.0003) * Math.sin ((4.3 * T + 182) * DEG);
    ym0 = ym0 + (0.0003) * Math.sin ((-7.9 * T + 122) * DEG);
    ym0 = ym0 + (0.0003) * Math.sin ((6.3 * T + 87) * DEG);
    ym0 = ym0 + (0.0003) * Math.sin ((-24.0 * T + 116) * DEG);
    ym0 = ym0 + (0.0003) * Math.sin ((-20.1 * T + 111) * DEG);


    ym0 = ym0 % 360d;
    if (ym0 < 0) ym0 = ym0 + 360d;

    double ym1;
    ym1 = ym0;
    ym1 = ym1 + 6.421500 * Math.sin (DEG * ym0) + 0.224800 * Math.sin (2 * DEG * ym0);
    ym1 = ym1 + 0.010900 * Math.sin (3 * ym0 * DEG);
    ym1 = ym1 + 0.000600 * Math.sin (4 * DEG * ym0);

    ym1 = ym1 % 360d;
    if (ym1 < 0) ym1 = ym1 + 360;

    double ys,vd;
    vd = 0.027200 * Math.sin ((2 * ym1 + 135.53) * DEG);
    ys = ym1 + vd + 91.85600 + 0.01396 * T;
    // As for Jupiter, the longitude is left unwrapped; its readers use only sin and cos.
    y = ys;

    double sb, bs;
    sb = 0.043519 * Math.sin ((337.763 + ym1) * DEG);
    bs = Math.asin (sb) / DEG;

    bs = bs + (0.028600 + 0.000230 * T) * Math.sin ((77.06 + ym1) * DEG);
    bs = bs + (0.002400) * Math.sin ((-11.81 * T + 3.9) * DEG);
    bs = bs + (0.000800) * Math.sin (( -5.9 * T + 269.0) * DEG);
    bs = bs + (0.000500) * Math.sin (( -30.3 * T + 135.0) * DEG);

    b = bs;

    double qm, rs;

    qm = (0.000354 + 0.0000028 * T) * Math.cos ((12.220 * T + 70.28) * DEG);
    qm = qm + 0.000183;
    qm = qm + (0.000021 + 0.0000002 * T) * Math.cos ((-11.810 * T + 265.8) * DEG);
    qm = qm + (0.000701) * Math.cos ((-11.813 * T + 3.43) * DEG);
    qm = qm + (0.000378) * Math.cos ((-18.128 * T + 110.54) * DEG);
    qm = qm + (0.000244) * Math.cos (( -5.907 * T + 219.13) * DEG);
    qm = qm + (0.000114) * Math.cos (( 0.383 * T + 158.22) * DEG);
    qm = qm + (0.000064) * Math.cos (( -36.260 * T + 218.1) * DEG);
    qm = qm + (0.000042) * Math.cos (( -24.030 * T + 215.8) * DEG);
    qm = qm + (0.000024) * Math.cos (( -11.590 * T + 201.8) * DEG);
    qm = qm + (0.000024) * Math.cos (( -6.310 * T + 1.3) * DEG);
    qm = qm + (0.000019) * Math.cos (( 12.220 * T + 307.7) * DEG);
    qm = qm + (0.000015) * Math.cos (( -54.380 * T + 326.3) * DEG);
    qm = qm + (0.000010) * Math.cos (( -42.160 * T + 311.1) * DEG);
    qm = qm + (0.000010) * Math.cos (( 24.440 * T + 83.2) * DEG);
    qm = qm + (0.000009) * Math.cos (( -11.400 * T + 348.0) * DEG);
    qm = qm + (0.000008) * Math.cos (( -30.300 * T + 129.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( -29.900 * T + 295.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( -48.500 * T + 148.0) * DEG);
    qm = qm + (0.000006) * Math.cos (( -7.900 * T + 103.0) * DEG);
    qm = qm + (0.000005) * Math.cos (( 24.400 * T + 318.0) * DEG);
    qm = qm + (0.000005) * Math.cos (( -15.900 * T + 24.0) * DEG);

    rs = Math.pow (10, qm);

    // With 10^qm near 1, ym1 = 0 gives about 9.004 AU and ym1 = 180 about 10.074 AU.
    rs = 9.508863 * rs / (1 + 0.056061 * Math.cos (DEG * ym1));

    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;

    return;

  }

  /**
   * Heliocentric Uranus into ec with T in Julian centuries from MJD 51544.5; several amplitudes
   * are multiplied by T, and the radius series gives AU directly around 19.20303.
   */
  static void CalcUraPos(double mjd){

    double y,b,r;

    double T;
    T = (mjd - 51544.5 + 0.00074074) / 36525.0;

    double ys;
    ys = 313.33676 + 428.72880 * T;

    ys = ys + 5.35857 * Math.cos ((460.61987 * T + 48.85031) * DEG);
    ys = ys + 3.20671 * T * Math.cos ((705.15539 * T + 114.02740) * DEG);
    ys = ys + 2.69325 * T * Math.cos ((597.77389 * T + 317.76510) * DEG);
    ys = ys + 0.58964 * Math.cos ((919.04290 * T + 188.32450) * DEG);
    ys = ys + 0.12397 * Math.cos (( 1065.11920 * T + 354.59350 ) * DEG);
    ys = ys + 0.01475 * Math.cos (( 2608.70200 * T + 351.02800) * DEG);
    ys = ys + 0.00090 * Math.cos (( 1968.30000 * T + 247.70000) * DEG);
    ys = ys + 0.00036 * Math.cos (( 5647.40000 * T + 10.40000) * DEG);
    ys = ys + 0.00017 * Math.cos (( 2356.60000 * T + 183.60000) * DEG);
    ys = ys + 0.00017 * Math.cos (( 2873.20000 * T + 321.90000) * DEG);
    ys = ys + 0.00015 * T * Math.cos (( 3798.60000 * T + 313.40000) * DEG);
    ys = ys + 0.00014 * Math.cos (( 3157.90000 * T + 308.10000) * DEG);

    ys = ys % 360d;
    if (ys < 0) ys = ys + 360d;

    y = ys;

    double bs;
    bs = -0.02997 + 1.78488 * T * Math.cos (( 507.52281 * T + 188.32394) * DEG);
    bs = bs + 1.15483 * Math.cos (( 419.91739 * T + 128.15303) * DEG);
    bs = bs + 0.67756 * Math.cos (( 652.95040 * T + 273.66440) * DEG);
    bs = bs + 0.56518 * T * Math.cos (( 892.28690 * T + 354.95710) * DEG);
    bs = bs + 0.13490 * Math.cos (( 998.03020 * T + 83.35170) * DEG);
    bs = bs + 0.00036 * T * Math.cos (( 1526.50000 * T + 263.00000) * DEG);
    bs = bs + 0.00025 * Math.cos (( 3030.90000 * T + 194.20000) * DEG);

    b = bs;

    double rs;
    rs = 19.20303 + 0.042617 * T;
    rs = rs + 0.90579 * Math.cos (( 408.72900 * T + 320.31300) * DEG);
    rs = rs + 0.361949 * T * Math.cos (( 440.70200 * T + 19.87900) * DEG);
    rs = rs + 0.166685 * T * Math.cos (( 702.02400 * T + 307.41900) * DEG);
    rs = rs + 0.06271 * Math.cos (( 799.95000 * T + 67.99000) * DEG);
    rs = rs + 0.004897 * Math.cos (( 2913.70000 * T + 80.40000) * DEG);
    rs = rs + 0.000656 * Math.cos (( 1527.00000 * T + 202.00000) * DEG);
    rs = rs + 0.000223 * Math.cos (( 2120.00000 * T + 321.00000) * DEG);
    rs = rs + 0.000205 * Math.cos (( 3104.00000 * T + 37.00000) * DEG);
    rs = rs + 0.00012 * Math.cos (( 5652.00000 * T + 100.00000) * DEG);

    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;

  }

  /**
   * Heliocentric Neptune into ec; the mean longitude starts at −55.13323°, so the % and +360 wrap
   * matter, and the radius series gives AU around 30.073033.
   */
  static void CalcNepPos(double mjd){

    double y,b,r;

    double T;
    T = (mjd - 51544.5 + 0.00074074) / 36525;

    double ys;
    ys = -55.13323 + 219.93503 * T;

    ys = ys + 0.97450 * Math.cos (( 221.39040 * T + 167.72690) * DEG);
    ys = ys + 0.04403 * T * Math.cos (( 684.12800 * T + 332.79700 ) * DEG);
    ys = ys + 0.02928 * T * Math.cos (( 904.37100 * T + 342.11400) * DEG);
    ys = ys + 0.01344 * Math.cos (( 986.28100 * T + 50.82600) * DEG);
    ys = ys + 0.00945 * Math.cos (( 2815.89000 * T + 0.09000) * DEG);
    ys = ys + 0.00235 * Math.cos (( 2266.50000 * T + 309.35000) * DEG);
    ys = ys + 0.00225 * Math.cos (( 2279.43000 * T + 127.61000) * DEG);
    ys = ys + 0.00023 * Math.cos (( 5851.60000 * T + 19.20000) * DEG);

    ys = ys % 360d;
    if (ys < 0) ys = ys + 360d;

    y = ys;

    double bs;
    bs = 0.017250 + 1.769580 * Math.cos (( 218.879060 * T + 83.110180 ) * DEG);
    bs = bs + 0.013660 * Math.cos (( 447.128 * T + 338.864 ) * DEG);
    bs = bs + 0.000150 * Math.cos (( 1107.100 * T + 224.700 ) * DEG);
    bs = bs + 0.000150 * Math.cos (( 2596.700 * T + 187.500 ) * DEG);
    bs = bs + 0.000120 * Math.cos (( 3035.000 * T + 243.900 ) * DEG);
    
    b = bs;

    double rs;
    rs = 30.073033 + 0.260457 * Math.cos (( 222.37100 * T + 79.99400 ) * DEG);
    rs = rs + 0.009784 * T * Math.cos (( 515.20000 * T + 195.70000) * DEG);
    rs = rs + 0.004944 * Math.cos (( 2815.40000 * T + 90.10000) * DEG);
    rs = rs + 0.003364 * Math.cos (( 524.00000 * T + 308.10000) * DEG);
    rs = rs + 0.002579 * Math.cos (( 1025.10000 * T + 104.00000) * DEG);
    rs = rs + 0.000120 * Math.cos (( 5845.00000 * T + 111.00000) * DEG);
    
    r = rs;

    ec[0] = y;
    ec[1] = b;
    ec[2] = r;

  }

  /**
   * Converts ec's longitude, latitude and radius into rectangular coordinates at index n, in the
   * unit of ec[2]; longitude 90°, latitude 0, radius 1 gives about (0, 1, 0).
   */
  static void yb2xyz(int n){
    PX[n] = ec[2] * Math.cos(ec[1] * DEG) * Math.cos(ec[0] * DEG);
    PY[n] = ec[2] * Math.cos(ec[1] * DEG) * Math.sin(ec[0] * DEG);
    PZ[n] = ec[2] * Math.sin(ec[1] * DEG);

  }
  
  /**
   * Sums the planet's heliocentric vector and the sun's geocentric vector (sun latitude taken as
   * 0) to get the planet seen from Earth, replacing ec with degrees and AU; reading ec as
   * arguments first is fine since they arrive by value.
   */
  static void Sun2Earth(double ys, double rs, double ym, double bm,double rm){
  //日心黄道座標に太陽の地心位置を加え、地心黄道座標に変換する
    double A,B,C,R;
    A = Math.cos(DEG * bm) * rm * Math.cos(DEG * ym) + Math.cos(DEG * ys) * rs;
    B = Math.cos(DEG * bm) * rm * Math.sin(DEG * ym) + Math.sin(DEG * ys) * rs;
    C = rm * Math.sin(DEG * bm);
    R = Math.sqrt(A * A + B * B + C * C);
    double b = Math.asin(C / R); //黄緯
    ec[1] = RAD * b;
    double y =  Math.atan(B / A); //黄経
    // atan gives −90° to 90°; adding π when A<0 and 2π if still negative yields 0 to 360, e.g. A =
    // −1, B = −1 gives 45° then 225°.
    if(A < 0) y = y + PI;
    if(y < 0) y = y + PI * 2; //黄経は0～360度
    ec[0] = RAD * y;
    ec[2] = R;
  }

  /**
   * Obliquity in degrees, with T in Julian centuries; at T = 0 it is 23.4393 + 0.0026·cos 235° ≈
   * 23.4378.
   */
  static double CalcEpsilon(double mjd){

    double e;
    double T;
    T = (mjd - 51544.5d + 0.00074074d) / 36525.0d;

    e = 23.4393d - 0.0130d * T;

  //章動補正
    e = e + 0.00260 * Math.cos ((1934.0 * T + 235.0) * DEG);

    return e;

  }

  /**
   * Converts ecliptic longitude y and latitude b to RA and declination using obliquity e, all in
   * degrees, into eq; λ = 90°, β = 0 gives δ = ε and α = 90°.
   */
  static void Lambda2Alfa(double y, double b, double e){

    double ry,rb,re;

    ry = y / RAD;
    rb = b / RAD;
    re = e / RAD;

    double d, a;
    d = Math.cos(rb) * Math.sin(ry) * Math.sin(re) + Math.sin(rb) * Math.cos(re);
    d = Math.asin(d);

    double s, c;
    c = Math.cos(rb) * Math.cos(ry);
    s = Math.cos(rb) * Math.sin(ry) * Math.cos(re) - Math.sin(rb) * Math.sin(re);
    // atan's −90° to 90° result is moved into the correct half by c's sign and then into 0 to 360.
    if(c < 0) {
      a = Math.atan(s / c) + PI;
    }else{
      a = Math.atan(s / c);
    }
    if(a < 0) a = a + PI * 2;

    eq[1] = RAD * d;
    eq[0] = RAD * a;
  }
  
  /**
   * Returns the MJD at 0h of a Gregorian date; January and February count as months 13 and 14 of
   * the previous year.
   */
  static double Calcmjd(int yy,int mm,int dd){

    int y,m;

    if(mm <= 2){
      y = yy - 1;
      m = mm + 12;
    }else{
      y = yy;
      m = mm;
    }

    // y/400 and y/100 are integer divisions. 2000-01-01 gives y = 1999, m = 13: 730134 + 4 − 19 +
    // 336 + 1 − 678912 = 51544. Being linear in dd, day 32 of a month equals day 1 of the next,
    // which DispRize relies on.
    double retmjd = Math.floor(365.25 * y) + Math.floor(y / 400) - Math.floor(y / 100);
    retmjd = retmjd + Math.floor(30.59 * (m - 2));
    retmjd = retmjd + dd  - 678912;

    return retmjd;

  }

  
  
  //出・正中・没の時刻(MJD)を計算し rt に格納する
  static void CalcRize(int mode,double mjd,double dt,double ido,int i){
    
    // Finds body i's RA/Dec at mjd with the same dispatch as page 8, then derives rise, transit
    // and set of the cycle chosen by mode as MJD in rt.
    CalcSunPos(mjd); //太陽の位置を計算
    double ysu = es[0];
    double rsu = es[2];
    double e = CalcEpsilon(mjd); //黄道傾斜角を計算

    if(i == 0){ //太陽位置の黄緯は常に0とする。
      Lambda2Alfa(ysu,0,e); //赤経・赤緯を計算
    
    }else if (i == 1){ //月の場合
      CalcMoonPos(mjd); 
      Lambda2Alfa(ec[0],ec[1],e);
    
    }else if (i == 2){ //水星の場合
      CalcMerPos(mjd); 
      Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]); //地球を中心として計算
      Lambda2Alfa(ec[0],ec[1],e);

    }else if (i == 3){ //金星の場合
      CalcVenPos(mjd);
      Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]); //地球を中心として計算
      Lambda2Alfa(ec[0],ec[1],e);

    }else if (i == 4){ //火星の場合
      CalcMarPos(mjd);
      Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]); //地球を中心として計算
      Lambda2Alfa(ec[0],ec[1],e);

    }else if (i == 5){ //木星の場合
      CalcJupPos(mjd);
      Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]); //地球を中心として計算
      Lambda2Alfa(ec[0],ec[1],e);
    
    }else if (i == 6){ //土星の場合
      CalcSatPos(mjd);
      Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]); //地球を中心として計算
      Lambda2Alfa(ec[0],ec[1],e);
    
    }else if (i == 7){ //天王星の場合
      CalcUraPos(mjd);
      Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]); //地球を中心として計算
      Lambda2Alfa(ec[0],ec[1],e);
    
    }else if (i == 8){ //海王星の場合
      CalcNepPos(mjd);
      Sun2Earth(ysu,rsu,ec[0],ec[1],ec[2]); //地球を中心として計算
      Lambda2Alfa(ec[0],ec[1],e);

    }
            
            
    double ri,rd,ra,ct,t;
    rd = eq[1] / RAD; //赤緯
    ra = eq[0] / RAD; //赤経
    ri = ido * DEG; //観測地の緯度

    // cos t = −tanφ tanδ + cos z0/(cosφ cosδ), with z0 the zenith distance at the event: 90.85°
    // for the sun, 89.61667° for the moon, 90.583333° for planets; cos z0 is the sine of the event
    // altitude 90° − z0.
    ct = -Math.tan(ri) * Math.tan(rd); 
    if(i == 0){ //太陽の場合
      ct = ct + Math.cos(90.850000 * DEG) / (Math.cos(ri) * Math.cos(rd)); //出没高度の補正
    }else if (i == 1){ //月の場合
      ct = ct + Math.cos(89.61667 * DEG) / (Math.cos(ri) * Math.cos(rd)); //出没高度の補正
    }else{ //惑星等の場合
      ct = ct + Math.cos(90.583333 * DEG) / (Math.cos(ri) * Math.cos(rd)); //出没高度の補正
    }
    // If |ct| > 1 the body never reaches that altitude and acos gives NaN; the NaN flows into rt,
    // DispRize's range tests fail on it, and the field prints dashes.
    t = Math.acos(ct); //出没時の時角

    // RA and hour angle in radians divided by 2π give sidereal turn fractions; lt[0] can be
    // negative and lt[2] can exceed 1.
    lt[0] = (ra - t) / (2d * PI); //出
    lt[1] = ra / (2 * PI); //正中
    lt[2] = (ra + t) / (2 * PI); //没

    // dti is the whole sidereal turn; floor(dt) is used unchanged as the start only in mode 2.
    double dti = Math.floor(dt);
    // Picks the cycle whose transit is nearest dt: dt = 15000.9, lt[1] = 0.2 gives floor(15001.2)
    // = 15001, a transit at 15001.2 rather than 15000.2.
    if (mode == 0) dti = Math.floor(dt - lt[1] + 0.5); //dt に最も近い周回をとる

    if (mode == 1){
      dti = Math.floor(dt - lt[0] + 0.5);
      // A rise before dt0 moves one turn later and one after dt0n one turn earlier; each direction
      // is allowed only while the other is unused since DispRize reset the counters, so repeated
      // calls cannot bounce.
      if(lt[0] + dti < dt0 && subcnt1 == 0){
        dti = dti + 1;
        addcnt1 = addcnt1 + 1;
      }else if(lt[0] + dti > dt0n && addcnt1 == 0){
        dti = dti - 1;
        subcnt1 = subcnt1 + 1;
      }
    }else if(mode == 2){
      // Transit is kept inside the day window with no direction lock.
      if(lt[1] + dti < dt0 ){
        dti = dti + 1;
      }else if(lt[1] + dti > dt0n){
        dti = dti - 1;
      }
    }else if(mode == 3){
      // Folds a set beyond one turn back by a turn, then aligns it like mode 1 with its own
      // counters.
      if(lt[2] > 1){
        lt[2] = lt[2] - 1;
      }
      dti = Math.floor(dt - lt[2] + 0.5);
      if(lt[2] + dti < dt0 && subcnt3 == 0){
        dti = dti + 1;
        addcnt3 = addcnt3 + 1;
      }else if(lt[2] + dti > dt0n && addcnt3 == 0){
        dti = dti - 1;
        subcnt3 = subcnt3 + 1;
      }

    }

    // Inverts dt = 0.671262 + 1.002737909·(mjd − 40000) + KEIDO/360, so rt is the UT MJD when the
    // local count reaches lt + dti; all three share the dti aligned for the mode's own event.
    rt[0] = 40000d + (lt[0] + dti - 0.671262d - KEIDO / 360d) / 1.002737909d;
    rt[1] = 40000d + (lt[1] + dti - 0.671262d - KEIDO / 360d) / 1.002737909d;
    rt[2] = 40000d + (lt[2] + dti - 0.671262d - KEIDO / 360d) / 1.002737909d;
  }

  //指定日の出・正中・没の時刻(JST)を文字列で返す
  static String DispRize(int yy,int mm,int dd,int i){
    // Builds three fields (rise, transit, set) in JST for body i on the given date, each "HH:MM"
    // or "---:---" when no event falls in that JST day; CalcRize is repeated because the body
    // moves between estimate and event.
    String s = "";
    // Calcmjd minus 0.375 is 00:00 JST as UT MJD; dt0 and dt0n are the sidereal counts at the
    // start of this and the next JST day.
    double mjd = Calcmjd(yy,mm,dd) - 0.375d;
    dt0 = 0.671262d + 1.002737909d * (mjd - 40000d) + KEIDO / 360d;
    dt0n = 0.671262d + 1.002737909d * (Calcmjd(yy,mm,dd+1) - 0.375d - 40000) + KEIDO / 360d;
    mjd = Calcmjd(yy,mm,dd) + 0.5d - 0.375d;
    dt12 = 0.671262d + 1.002737909d * (mjd - 40000) + KEIDO / 360d;

    // Must be reset before the first CalcRize so each call of this method starts with both shift
    // directions open.
    addcnt1 = 0;
    subcnt1 = 0;
    addcnt3 = 0;
    subcnt3 = 0;

    // Evaluates the position at noon JST and keeps only its transit; mode 0 then recomputes all
    // three events at that transit time as first estimates.
    CalcRize(1,mjd,dt12,IDO,i);
    dt = 0.671262 + 1.002737909 * (rt[1] - 40000) + KEIDO / 360;
    CalcRize(0,rt[1],dt,IDO,i);
    
    double mjd_out = rt[0];
    double mjd_s = rt[1];
    double mjd_in = rt[2];
    double mjd0 = Calcmjd(yy,mm,dd) - 0.375d;
    
    dt = 0.671262 + 1.002737909 * (mjd_out - 40000) + KEIDO / 360;
    // Each event is refined twice, re-evaluating the position at the previous estimate.
    CalcRize(1,mjd_out,dt,IDO,i);
    double m_out1 = rt[0];
    dt = 0.671262 + 1.002737909 * (rt[0] - 40000) + KEIDO / 360;
    CalcRize(1,rt[0],dt,IDO,i);
    double m_out2 = rt[0];
    double m_out;

    // Estimates more than 0.7 day apart mean the event jumped to another cycle, so it is marked
    // −1; otherwise the second estimate is kept.
    if(m_out1 > m_out2){
      if(m_out1 - m_out2 > 0.7){
        m_out = -1;
      }else{
        m_out = m_out2;
      }
    }else{
      if(m_out2 - m_out1 > 0.7){
        m_out = -1;
      }else{
        m_out = m_out2;
      }
    }
    
    dt = 0.671262 + 1.002737909 * (mjd_s - 40000) + KEIDO / 360;
    CalcRize(2,mjd_s,dt,IDO,i);
    double m_s1 = rt[1];
    dt = 0.671262 + 1.002737909 * (rt[1] - 40000) + KEIDO / 360;
    CalcRize(2,rt[1],dt,IDO,i);
    double m_s2 = rt[1];
    double m_s;

    if(m_s1 > m_s2){
      if(m_s1 - m_s2 > 0.7){
        m_s = -1;
      }else{
        m_s = m_s2;
      }
    }else{
      if(m_s2 - m_s1 > 0.7){
        m_s = -1;
      }else{
        m_s = m_s2;
      }
    }

    dt = 0.671262 + 1.002737909 * (mjd_in - 40000) + KEIDO / 360;
    CalcRize(3,mjd_in,dt,IDO,i);
    double m_in1 = rt[2];
    dt = 0.671262 + 1.002737909 * (rt[2] - 40000) + KEIDO / 360;
    CalcRize(3,rt[2],dt,IDO,i);
    double m_in2 = rt[2];
    double m_in;

    if(m_in1 > m_in2){
      if(m_in1 - m_in2 > 0.7){
        m_in = -1;
      }else{
        m_in = m_in2;
      }
    }else{
      if(m_in2 - m_in1 > 0.7){
        m_in = -1;
      }else{
        m_in = m_in2;
      }
    }

    // The moon moves fastest, so it gets a third refinement; events marked −1 are skipped.
    if(i == 1){ //月だけ
      if(m_out > 0){
        dt = 0.671262 + 1.002737909 * (m_out - 40000) + KEIDO / 360;
        CalcRize(1,m_out,dt,IDO,i);
        m_out = rt[0];
      }
      if(m_s > 0){
        dt = 0.671262 + 1.002737909 * (m_s - 40000) + KEIDO / 360;
        CalcRize(2,m_s,dt,IDO,i);
        m_s = rt[1];
      }
      if(m_in > 0){
        dt = 0.671262 + 1.002737909 * (m_in - 40000) + KEIDO / 360;
        CalcRize(3,m_in,dt,IDO,i);
        m_in = rt[2];
      }
    }

    // The day fraction plus 0.375 turns UT into JST: 51544.875 (21:00 UT) gives 0.875 + 0.375 =
    // 1.25, wrapped to 0.25, i.e. 06:00.
    double tout = m_out - Math.floor(m_out) + 0.375d;
    if(tout >= 1) tout = tout - 1;
    
    // Shown only inside [mjd0, mjd0 + 1); for 2000-01-02, mjd0 = 51544.625, so 51544.875
    // qualifies, while −1 never does.
    if(m_out >= mjd0 && m_out < 1 + mjd0){

      int hmo = (int) Math.floor(24 * tout);
      int mmo = (int) Math.round((24 * tout - hmo) * 60);
      // Rounding can give 60 minutes (6.9999 h would read 06:60), carried to 07:00; a carry into
      // 24 is clamped to 23:59 so the time stays in the day.
      if(mmo == 60){
        mmo = 0;
        hmo = hmo + 1;
        if(hmo == 24){
          hmo = 23;
          mmo = 59;
        }
      }

      s = s + "　" + String.format("%02d",hmo) + ":" + String.format("%02d",mmo);
      
    }else{
      // Assigns rather than appends, since s is still empty at this point.
      s = "　---:--- ";
    }
    
    double ts = m_s - Math.floor(m_s) + 0.375d;
    if(ts >= 1) ts = ts - 1;
    
    if(m_s >= mjd0 && m_s < 1 + mjd0){

      int hms = (int) Math.floor(24 * ts);
      int mms = (int) Math.round((24 * ts - hms) * 60);
      if(mms == 60){
        mms = 0;
        hms = hms + 1;
        if(hms == 24){
          hms = 23;
          mms = 59;
        }
      }

      s = s + "　　" + String.format("%02d",hms) + ":" + String.format("%02d",mms);
    }else{
      s = s + "　　---:--- ";
    }

    double tin = m_in - Math.floor(m_in) + 0.375d;
    if(tin >= 1) tin = tin - 1;
    
    if(m_in >= mjd0 && m_in < 1 + mjd0){

      int hmi = (int) Math.floor(24 * tin);
      int mmi = (int) Math.round((24 * tin - hmi) * 60);
      if(mmi == 60){
        mmi = 0;
        hmi = hmi + 1;
        if(hmi == 24){
          hmi = 23;
          mmi = 59;
        }
      }

      s = s + "　　" + String.format("%02d",hmi) + ":" + String.format("%02d",mmi);

    }else{
      s = s + "　　---:--- ";
    }
    
    // Fields are joined with full-width spaces to line up under the page-9 header.
    return s;

  }
  
}
