/*
 * Date and time helpers for the ordering screens. They read the device clock through Calendar,
 * build strings with SimpleDateFormat, and choose 24-hour or 12-hour output from
 * Config.IS_TIME_FORMAT_24. Both timeList methods build quarter-hour slots and pass each one
 * through formattedTime. dateList gives the next seven calendar days, and differenceDate gives
 * text for how long ago a time was. The offer checks parse curDateTime back to a plain day, so
 * they compare calendar dates only.
 */
package com.dalrivel.ordering.utils;

import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.models.OpenTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {
  /**
   * Indexed by Calendar.MONTH, so 0 is January; dateList corrects February's 28 for leap years.
   */
  private static int[] MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  /**
   * Uses Calendar numbering, where 1 is Sunday and 7 is Saturday.
   */
  public static int curDayOfWeek() {
    return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
  }

  public static String curDateTime(){
    return Config.IS_TIME_FORMAT_24 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime())
      : new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(Calendar.getInstance().getTime());
  }

  public static String today(){
    return new SimpleDateFormat("MMMM dd, yyyy").format(Calendar.getInstance().getTime());
  }

  public static String formattedTime(String lastTime, String curTime){
    return "";
  }

  /**
   * Parses a 24-hour "HH:mm" string and renders it by the clock setting, so "14:30" becomes
   * "02:30" plus the locale's PM marker in 12-hour mode. A string that does not parse gives an
   * empty string.
   */
  public static String formattedTime(String time) {
    String _time = "";
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    try {
      Date date = formatter.parse(time);
      if(date != null){
        _time = Config.IS_TIME_FORMAT_24  ? new SimpleDateFormat("HH:mm").format(date)
          : new SimpleDateFormat("hh:mm a").format(date);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return  _time;
  }

  /**
   * Null and empty input come back unchanged. Other input must be "yyyy-MM-dd HH:mm:ss" and is
   * re-rendered by the clock setting, or becomes empty if it does not parse.
   */
  public static String formattedDate(String date){
    if (date == null || date.equals(""))
      return date;

    String _time = "";
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date _date = formatter.parse(date);
      if(_date != null) {
        _time = Config.IS_TIME_FORMAT_24 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_date)
          : new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(_date);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return _time;
  }

  public static List<String> dateList(){
    List<String> dateList = new ArrayList<>();
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    int day = MONTH_DAYS[month];
    // For example, February 2000 gets 29 days and February 2100 gets 28.
    if (month == Calendar.FEBRUARY){
      if (year%4 == 0) day = 29;
      if (year%100 == 0) day = 28;
      if (year%400 == 0) day = 29;
    }
    int _day = cal.get(Calendar.DAY_OF_MONTH);
    // Days past the month's end roll into the next month. On day 29 of a 30-day month, i runs from
    // 29 to 35 and gives days 29 and 30, then days 1 to 5 of the next month. One rollover is
    // enough, since every month has at least 28 days.
    for (int i=_day ; i<_day+7; i++){
      int d = i;
      // Calendar.MONTH is 0-based, so +1 gives the printed month and +2 gives the month after.
      int m = month+1;
      int y = year;
      if (d > day){
        d = i - day;
        m = month+2;
        // past December the next days fall into January of the next year
        if (m==13){
          m = 1;
          y = year + 1;
        }
      }
      String dd = d < 10 ? "0" + d : "" + d;
      String dt = y + "-" + (m < 10 ? "0" + m : "" + m) + "-" + dd;
      dateList.add(dt);
    }
    return  dateList;
  }

  /**
   * Quarter-hour slots for one day. When fromNow is true they start at the current time, rounded up
   * to the next slot; otherwise they start at 00:00.
   */
  public static List<String> timeList(boolean fromNow){
    Calendar calendar = Calendar.getInstance();
    int h = calendar.get(Calendar.HOUR_OF_DAY);
    int m = calendar.get(Calendar.MINUTE);
    List<String> timeList = new ArrayList<>();
    String [] minutes = {"00", "15", "30", "45"};
    int _h = h, _m = m;
    // Minutes past :45 move the start to the next hour, so at 10:50 the list starts at 11:00. Past
    // 23:45 the start hour is 24, the loop never runs, and the list is empty.
    if (fromNow){
      if (_m > 45){
        _h = h + 1;
        _m = 0;
      }
    }else {
      _h = 0;
    }
    for (int i=_h; i<24; i++){
      int startIndex = 0;
      if (fromNow){
        // Only the first hour is trimmed, to the first slot at or after the current minute. At
        // 10:20 startIndex is 2, so 10:30 comes first; at exactly 10:15 it is 1, so 10:15 is kept.
        if (i == _h && _m != 0){
          if (_m > 0 && _m <= 15){
            startIndex = 1;
          }else if (_m > 15 && _m <= 30){
            startIndex = 2;
          }else if (_m > 30 && _m <= 45){
            startIndex = 3;
          }
        }
      }
      for (int j=startIndex; j<4; j++){
        String hh = i <10 ? "0"+i: ""+i;
        String mmi = hh+":"+minutes[j];
        String mm = formattedTime(mmi);
        timeList.add(mm);
      }
    }
    return timeList;
  }

  /**
   * Same slots, limited to the opening hours in openTime. Before opening, or when fromNow is false,
   * they start at the opening time.
   */
  public static List<String> timeList(boolean fromNow, OpenTime openTime){
    List<String> timeList = new ArrayList<>();

    Calendar calendar = Calendar.getInstance();
    int h = calendar.get(Calendar.HOUR_OF_DAY);
    int m = calendar.get(Calendar.MINUTE);

    String [] minutes = {"00", "15", "30", "45"};
    int oh = openTime.openHour();
    int om = openTime.openMinutes();

    int ch = openTime.closeHour();
    int cm = openTime.closeMinute();

    // A closing minute past :30 lets the loop run through the closing hour. Traced with lastIndex
    // below: a close at 22:00 ends at 21:45, 22:10 ends at 21:30, and 22:50 ends at 22:15.
    if (openTime.closeMinute() > 30)
      ch++;

    int _h, _m;
    // Start from now only once the current time is past the opening time.
    if (fromNow && (oh < h || (oh == h && om < m))){
      _h = h;
      _m = m;

      if (_m > 45){
        _h = h + 1;
        _m = 0;
      }
    }else {
      _h = oh;
      _m = om;
    }
    // When the start hour is not below ch, as when ordering from now after closing, nothing is
    // added.
    for (int i=_h; i<ch; i++){
      int startIndex = 0;
      if (i == _h && _m != 0){
        if (_m > 0 && _m <= 15){
          startIndex = 1;
        }else if (_m > 15 && _m <= 30){
          startIndex = 2;
        }else if (_m > 30 && _m <= 45){
          startIndex = 3;
        }else if (_m > 45){
          // An opening after :45 has no slot left in that hour.
          startIndex = 4;
        }
      }
      // lastIndex trims only the final hour. A startIndex of 4 leaves the inner loop empty,
      // because lastIndex is at most 3.
      int lastIndex = 3;
      if (i == ch-1){
        if (cm > 30 && cm <= 45){
          lastIndex = 0;
        }else if (cm > 45 && cm <=60) {
          lastIndex = 1;
        }else if (cm > 0 && cm <= 15){
          lastIndex = 2;
        }else {
          lastIndex = 3;
        }
      }

      for (int j=startIndex; j<=lastIndex; j++){
        String hh = i <10 ? "0"+i: ""+i;
        String mmi = hh+":"+minutes[j];
        String mm = formattedTime(mmi);
        timeList.add(mm);
      }
    }
    return timeList;
  }

  public static List<String> emptyTimeList(){
    List<String> list = new ArrayList<>();
    list.add("");
    list.add("");
    list.add("");
    list.add("");
    list.add("");
    return list;
  }

  /**
   * time must not be null; empty input gives an empty string.
   */
  public static String differenceDate(String time){
    if (time.equals("")){
      return "";
    }else {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyy-MM-dd HH:mm:ss");
      Date now = null;
      Date date = null;

      try {
        date = sdf.parse(time);
        // Now, as it is, whichever way the clock is shown.
        now = Calendar.getInstance().getTime();
      } catch (ParseException e) {
        e.printStackTrace();
        return "";
      }
      // Days are whole days, while hours and minutes are remainders, and the largest non-zero unit
      // wins. 26 hours 5 minutes gives "a day ago", and 90 minutes gives "a hour ago". Less than a
      // minute, or a time in the future where the parts come out zero or negative, gives "in a few
      // seconds".
      long diff = now.getTime() - date.getTime();
      long diffMinutes = diff / (60 * 1000) % 60;
      long diffHours = diff / (60 * 60 * 1000) % 24;
      long diffDays = diff / (24 * 60 * 60 * 1000);
      if (diffDays > 0){
        if (diffDays == 1) return "a day ago";
        return (diffDays)+" days ago";
      }
      if (diffHours > 0){
        if (diffHours == 1) return "a hour ago";
        return (diffHours)+" hours ago";
      }
      if (diffMinutes > 0){
        if (diffMinutes == 1) return "a minute ago";
        return (diffMinutes)+" minutes ago";
      }
    }
    return "in a few seconds";
  }

  /**
   * True when today is on or before startDate by calendar day. The "yyyy-MM-dd" pattern reads only
   * the date at the start of curDateTime. A parse failure gives false.
   */
  public static boolean inStartDate(String startDate) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date curDate = dateFormat.parse(DateUtils.curDateTime());
      Date sd = dateFormat.parse(startDate);
      if (curDate.equals(sd)){
        return true;
      }else {
        if (curDate.before(sd)){
          return true;
        }else if (curDate.after(sd)){
          return false;
        }
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Same comparison as inStartDate: true when today is on or before endDate.
   */
  public static boolean inEndDate(String endDate) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date curDate = dateFormat.parse(DateUtils.curDateTime());
      Date ed = dateFormat.parse(endDate);
      if (curDate.equals(ed)){
        return true;
      }else {
        if (curDate.before(ed)){
          return true;
        }else if (curDate.after(ed)){
          return false;
        }
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * True only when today falls from startDate through endDate inclusive. Today before the start,
   * today after the end, or any parse failure gives false.
   */
  public static boolean enableOffer(String startDate, String endDate) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date curDate = dateFormat.parse(DateUtils.curDateTime());
      Date sd = dateFormat.parse(startDate);
      Date ed = dateFormat.parse(endDate);
      if (curDate.before(sd)){
        return false;
      }else if (!curDate.after(ed)){
        return true;
      }
    } catch (ParseException e) {
      e.printStackTrace();
      return false;
    }
    return false;
  }
}
