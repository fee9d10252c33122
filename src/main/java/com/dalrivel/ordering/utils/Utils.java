/*
 * Collects static helpers used across screens: toasts, a single shared loading indicator, price
 * formatting driven by Config settings, checks of which payment methods and message types are
 * accepted, vibration, screen measurements and soft-keyboard control. Only the progress indicator
 * keeps state. It lives in a static field that showProgress writes and dismissProgress reads, so
 * the two are meant to be called in pairs. Toasts, vibration and showKeyboard reach system
 * services through App.context(), while the progress, visible-height and keyboard-hiding helpers
 * need the caller's Activity.
 */
package com.dalrivel.ordering.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.MessageType;

public class Utils {

    final static int sdk = Build.VERSION.SDK_INT;
    /**
     * Holds the indicator from the latest showProgress call. Only one is tracked, so showing a
     * second before dismissing the first leaves the first with no reference that dismissProgress
     * can reach.
     */
    private static KProgressHUD hud = null;
    /*****************************************************************
     * Toast Message
     *****************************************************************/
    public static void showToast(String msg) {
        // Uses the application context, so a toast can be shown without an Activity. Both
        // overloads show it for the long duration.
        Toast.makeText(App.context(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Integer id) {
        // Resolves the text through LangUtils rather than Android resources, so the toast follows
        // whatever language LangUtils provides.
        String msg = LangUtils.getInstance().getString(id);
        Toast.makeText(App.context(), msg, Toast.LENGTH_LONG).show();
    }

    /*****************************************************************
     * Progress View
     *****************************************************************/
    public static void showProgress(Activity activity) {
        // A new indicator is built on each call, using the primary color and a localized loading
        // label. It is stored in hud so that dismissProgress can close it.
        hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(LangUtils.getInstance().getString(R.string.lbl_loading))
                .setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary))
                .setAnimationSpeed(1);
        hud.show();
    }

    public static void dismissProgress() {
        // Guards the case where showProgress was never called. hud is not cleared afterwards, so a
        // later call dismisses the same indicator again.
        if (hud != null) {
            hud.dismiss();
        }
    }

    /*************************************************************************************
     * Number Format
     *************************************************************************************/
    public static String formatDiscountPrice(double price) {
        // Puts a minus sign in front of the whole formatted price, so when the currency sits on
        // the left the sign comes before the symbol.
        return "-" + formatPrice(price);
    }

    public static String formatPrice(double price) {
        // scale is 10 raised to the number of decimal places, and rounding price times scale gives
        // a whole count of the smallest unit. For example, with two places, 7.25 gives scale 100
        // and units 725, which splits into integer part 7 and fraction part 25.
        long scale = (long)Math.pow(10, Config.NUMBER_FORMAT_DECIMAL_PLACE);
        long units = Math.round(price * scale);
        int integer_part = (int)(units / scale);
        // With two decimal places, 3.0625 gives integer_part 3 and fraction_part 6, padded below
        // to "06", so the result is "3" + separator + "06".
        int fraction_part = (int)(units % scale);
        String number;
        number = String.valueOf(integer_part) + Config.NUMBER_FORMAT_SEPARATOR;
        String str_fraction_part = "" + fraction_part;
        for (int i=0; i< Config.NUMBER_FORMAT_DECIMAL_PLACE - str_fraction_part.length(); i++) {
            str_fraction_part = "0" + str_fraction_part;
        }
        number += str_fraction_part;
        // Any value of CURRENCY_POSITION other than "left" puts the currency symbol after the
        // number.
        if (Config.CURRENCY_POSITION.equals("left"))
            number = Currency.currency(Config.CURRENCY) + number;
        else
            number += Currency.currency(Config.CURRENCY);
        return number;
    }

    /*******************************************************
     * Check null string
     *******************************************************/
    public static String checkNullString(String string) {
        // The argument must not be null, because equals is called on it. Only the exact text
        // "null" becomes an empty string, and every other value is returned unchanged.
        if (string.equals("null")) {
            return "";
        }
        return string;
    }

    /*******************************************************
     * Check Paymethod is available or not
     *******************************************************/
    public static boolean isAvailablePaymethod(String payMethod) {
        // Development builds accept five method codes and other builds accept three. Matching is
        // exact and case-sensitive, so anything else, including an empty string, returns false,
        // and a null argument throws.
        if (Config.IS_DEVELOPMENT) {
            if (payMethod.equals("cash") ||
                    payMethod.equals("card_delivery") ||
                    payMethod.equals("stripe") ||
                    payMethod.equals("paypal_express") ||
                    payMethod.equals("openpay")) {
                return true;
            }
        } else {
            if (payMethod.equals("cash") ||
                    payMethod.equals("card_delivery") ||
                    payMethod.equals("stripe")) {
                return true;
            }
        }
        return false;
    }

    /*******************************************************
     * Tap Effect
     *******************************************************/
    public static void tapEffect() {
        ((Vibrator) App.context().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    /**
     *******************************************************
     * Get Screen Width, Height
     *******************************************************/
    public static int getScreenWidth() {
        // Reads system-wide display metrics, so no Activity or context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int visibleHeight(Activity activity) {
        int metricHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        Rect r = new Rect();
        View contentViewTop = activity.getWindow().getDecorView();
        contentViewTop.getWindowVisibleDisplayFrame(r);
        // Subtracts only the top edge of the visible frame from the full height; the bottom edge
        // is ignored, so an open keyboard does not reduce the result. For example, a height of
        // 1920 with r.top at 63 gives 1857.
        return metricHeight - r.top;
    }

    public static void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) App.context().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, so calling this while the keyboard is
        // already showing hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view has focus, a new unattached View stands in so that getWindowToken can still
        // be called on a non-null view.
        if (view == null) {
            view = new View(activity);
        }
        ((InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*******************************************************
     * Message Type is Available or not
     *******************************************************/
    public static boolean isAvailableMessageType(int messageType) {
        // Returns true only for these five MessageType constants, and false for every other value,
        // including unknown ones.
        if (messageType == MessageType.ORDER_STATUS_CHANGE ||
                messageType == MessageType.COMMENTS ||
                messageType == MessageType.IMAGES ||
                messageType == MessageType.SIGNATURE_1 ||
                messageType == MessageType.SIGNATURE_2) {
            return true;
        }
        return false;
    }
}
