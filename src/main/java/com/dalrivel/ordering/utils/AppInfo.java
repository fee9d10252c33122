/*
 * Holds the app's session and settings in one lazily created instance: language, contact and card
 * details, install and login flags, the user record and the access token. load fills the fields
 * from default SharedPreferences and save writes them back. Only setLang, setCard and setInstalled
 * save on their own, so values from the other setters reach storage only when one of these or save
 * runs later. changeLanguage turns the language code into a Locale and applies it to the process
 * default and an activity's resources.
 */
package com.dalrivel.ordering.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.models.User;

import java.util.Locale;

import org.json.JSONException;

public class AppInfo {
    /**
     * Created on the first call and shared after that, so every screen reads and writes the same
     * fields.
     */
    public static AppInfo getInstance() {
        if(instance == null) {
            instance = new AppInfo();
        }

        return instance;
    }

    private static AppInfo instance;
    /**
     * Starts at the configured language until load replaces it with the stored choice.
     */
    private String m_lang = Config.LANGUAGE;

    private String m_mobile = "";
    private String m_email = "";
    private String m_password = "";
    private String m_address = "";
    private String m_card = "";

    private String m_token = "";
    private String m_tokenType = "";

    private boolean m_isInstalled = false;
    private boolean m_isLogined = false;

    private User m_user = new User();

    public void setLang(String lang) {
        m_lang = lang;
        save();
    }

    public String lang() {
        return m_lang;
    }

    /**
     * Codes map to locales as follows: es to Spain, es-419-1 to Mexico, es-419-2 to Guatemala and
     * zh-CN to China; any other code, including another one containing es, goes straight into new
     * Locale(code).
     */
    public void changeLanguage(Activity activity) {
        Locale myLocale = new Locale(m_lang);
        if(m_lang.contains("es")) {
            if(m_lang.equals("es")) {
                myLocale = new Locale("es", "ES");
            } else if(m_lang.equals("es-419-1")) {
                myLocale = new Locale("es", "MX");
            } else if(m_lang.equals("es-419-2")) {
                myLocale = new Locale("es", "GT");
            }
        } else if(m_lang.equals("zh-CN")) {
            myLocale = new Locale("zh", "CN");
        }

        // Both the default Locale and the activity's resources are updated, so callers run this
        // before setContentView for the new language to reach that screen's inflated text.
        Locale.setDefault(myLocale);

        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        conf.setLayoutDirection(myLocale);
        res.updateConfiguration(conf, dm);
        conf.setLocale(myLocale);
        activity.createConfigurationContext(conf);
    }

    public void setMobile(String mobile) {
        m_mobile = mobile;
    }

    public String mobile() {
        return m_mobile;
    }

    public void setEmail(String email) {
        m_email = email;
    }

    public String email() {
        return m_email;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    public String password() {
        return m_password;
    }

    public void setAddress(String address) {
        m_address = address;
    }

    public String address() {
        return m_address;
    }

    public void setCard(String card) {
        m_card = card;
        save();
    }

    public String card() {
        return m_card;
    }

    public void setInstalled() {
        m_isInstalled = true;
        save();
    }

    public boolean isInstalled() {
        return m_isInstalled;
    }

    /**
     * Not saved here; the flag reaches storage only when save runs afterwards.
     */
    public void setLogin(boolean isLogined) {
        m_isLogined = isLogined;
    }

    public boolean isLogined() {
        return m_isLogined;
    }

    public void setUser(User user) {
        m_user = user;
    }

    public User user() {
        return m_user;
    }

    /**
     * Header value for authenticated requests: token abc123 gives Bearer abc123.
     */
    public String fullToken() {
        return "Bearer " + m_token;
    }

    public void setToken(String token) {
        m_token = token;
    }

    public String token() {
        return m_token;
    }

    public void setTokenType(String tokenType) {
        m_tokenType = tokenType;
    }

    public void load() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.context());
        // Missing keys fall back to defaults: the configured language, empty strings and false.
        m_lang = pref.getString("language", Config.LANGUAGE);
        m_email = pref.getString("email", "");
        m_password = pref.getString("password", "");
        m_card = pref.getString("card", "");
        m_isInstalled = pref.getBoolean("isInstalled", false);
        m_isLogined = pref.getBoolean("isLogined", false);

        // A missing user entry reads as an empty object; if the parsed user has no entries a fresh
        // User replaces it, and on a parse error the previous m_user is kept.
        String userData = pref.getString("user", "{}");
        try {
            m_user = new User(userData);
            if(m_user.length() == 0) {
                m_user = new User();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        m_token = pref.getString("token", "");
        m_tokenType = pref.getString("tokenType", "");
    }

    public void save() {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(App.context()).edit();
        prefEditor.putString("language", m_lang);
        prefEditor.putString("email", m_email);
        // The password is kept in memory only; a copy saved by an earlier version is wiped.
        prefEditor.remove("password");
        prefEditor.putString("card", m_card);
        prefEditor.putBoolean("isInstalled", m_isInstalled);
        prefEditor.putBoolean("isLogined", m_isLogined);

        // The user record is stored in its toString form, which load parses back with new
        // User(String).
        prefEditor.putString("user", m_user.toString());
        prefEditor.putString("token", m_token);
        prefEditor.putString("tokenType", m_tokenType);

        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        prefEditor.apply();
    }
}
