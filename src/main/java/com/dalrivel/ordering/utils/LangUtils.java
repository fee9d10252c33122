/*
 * A lazily created shared instance that looks up string resources through an Activity. It formats
 * fee and discount titles as a label followed by a percentage, so a tax of 8.5 gives "<tax label>
 * (8.5%)".
 */
package com.dalrivel.ordering.utils;

import android.app.Activity;

import com.dalrivel.ordering.R;

public class LangUtils {
  private Activity m_activity;
  private static LangUtils instance = null;

  public static LangUtils getInstance(){
    if (instance == null){
      instance = new LangUtils();
    }
    return instance;
  }

  public void setActivity(Activity activity){ m_activity = activity;}

  /**
   * setActivity must run first; until then m_activity is null and this call throws.
   */
  public String getString(int resourceId){
    return m_activity.getResources().getString(resourceId);
  }

  public String titleTaxString(double tax){
    return getString(R.string.lbl_tax) + " (" + tax + "%)";
  }

  public String titleServiceFeeString(double fee){
    return getString(R.string.lbl_service_fee) + " (" + fee + "%)";
  }

  public String titleDriverTipString(double fee){
    return getString(R.string.lbl_driver_tip) + " (" + fee + "%)";
  }

  public String titleDiscountString(double discount){
    return getString(R.string.lbl_discount) + " (" + discount + "%)";
  }

}
