/*
 * Maps a phone number's leading three-digit area code to the ISO code of a country or territory
 * that shares the +1 calling code, and wraps libphonenumber parsing. One lazily created instance
 * holds the area codes in public fields. getCountryIsoCode checks them in three if-else chains,
 * and each chain ends with a loop over that group's array of several codes. Any prefix not found
 * falls through to "US".
 */
package com.dalrivel.ordering.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberUtils {
  private static PhoneNumberUtils instance = null;
  private PhoneNumberUtil mPhoneUtil = PhoneNumberUtil.getInstance();

  /**
   * These fields are public and not final on the shared instance, so a caller that changes one
   * changes the lookup for every caller.
   */
  public String as_region = "684";
  public String ai_region = "264";
  public String ag_region = "268";
  public String bs_region = "242";
  public String bb_region = "246";
  public String bm_region = "441";
  public String vg_region = "284";
  public String ky_region = "345";
  public String dm_region = "767";
  public String[] do_regions = {"809", "829", "849"};
  public String gd_region = "473";
  public String gu_region = "671";
  public String jm_region = "876";
  public String ms_region = "664";
  public String mp_region = "670";
  public String[] pr_regions = {"787", "939"};
  public String kn_region = "869";
  public String lc_region = "758";
  public String vc_region = "784";
  public String sx_region = "721";
  public String tt_region = "868";
  public String tc_region = "649";
  public String vi_region = "340";
  /**
   * Some codes appear more than once; the first match returns, so the repeats change nothing.
   */
  public String[] ca_regions = {"780","825","587","403","250","604","778","236","204","431","506","709","867","782","902","867","647","905","249","343","416","519","705","365","548","613","807","226","289","437","902","782","438","418","450","873","367","579","819","514","581","639","306","867"};



  public static PhoneNumberUtils getInstance(){
    if (instance == null){
      instance = new PhoneNumberUtils();
    }
    return instance;
  }

  /**
   * With an empty default region, libphonenumber accepts only numbers in international form with a
   * leading "+" and throws NumberParseException otherwise. The raw input is kept on the result.
   */
  public Phonenumber.PhoneNumber parsePhoneNumber(String number) throws NumberParseException {
    return mPhoneUtil.parseAndKeepRawInput(number, "");
  }

  public String getCountryIsoCode(String phone){
    String ph = phone.trim();
    // After trimming, the input must hold at least three characters, or substring throws. It must
    // also start with the area code itself: a string starting with 416 yields "CA", while one
    // starting with "1" or "+1" matches nothing and gives "US".
    String prefix = ph.substring(0, 3);
    if (as_region.equals(prefix)){
      return "AS";
    }else if (ai_region.equals(prefix)){
      return "AI";
    }else if (ag_region.equals(prefix)){
      return "AG";
    } else if (bs_region.equals(prefix)){
      return "BS";
    } else if (bb_region.equals(prefix)){
      return "BB";
    } else if (bm_region.equals(prefix)){
      return "BM";
    } else if (vg_region.equals(prefix)){
      return "VG";
    } else if (ky_region.equals(prefix)){
      return "KY";
    } else if (dm_region.equals(prefix)){
      return "DM";
    } else {
      for (int i=0; i<do_regions.length; i++) {
        if (do_regions[i].equals(prefix)) {
          return "DO";
        }
      }
    }
    if (gd_region.equals(prefix)){
      return "GD";
    } else if (gu_region.equals(prefix)){
      return "GU";
    }  else if (jm_region.equals(prefix)){
      return "JM";
    } else if (ms_region.equals(prefix)){
      return "MS";
    } else if (mp_region.equals(prefix)){
      return "MP";
    } else {
      for (int i=0; i<pr_regions.length; i++) {
        if (pr_regions[i].equals(prefix)) {
          return "PR";
        }
      }
    }
    if (kn_region.equals(prefix)){
      return "KN";
    } else if (lc_region.equals(prefix)){
      return "LC";
    } else if (vc_region.equals(prefix)){
      return "VC";
    } else if (sx_region.equals(prefix)){
      return "SX";
    } else if (tt_region.equals(prefix)){
      return "TT";
    } else if (tc_region.equals(prefix)){
      return "TC";
    }else if (vi_region.equals(prefix)){
      return "VI";
    }else {
      for (int i=0; i<ca_regions.length; i++) {
        if (ca_regions[i].equals(prefix)) {
          return "CA";
        }
      }
    }
    return "US";
  }
}
