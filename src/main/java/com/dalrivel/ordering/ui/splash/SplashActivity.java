/*
 * Shows the splash layout, stores any business and product ids from the launch link in Session,
 * applies the stored language, and after a fixed delay asks LangManager for the language data.
 * Whether that request succeeds or fails, goHome picks the tutorial, start, main or chat screen
 * from the flags AppInfo loaded, and the splash screen then finishes itself.
 */
package com.dalrivel.ordering.ui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.manager.LangManager;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.myorders.chat.ChatActivity;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.ui.tutorial.TutorialActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;

public class SplashActivity extends AppCompatActivity {
    /**
     * Milliseconds the handler waits before the language fetch starts, here two seconds.
     */
    private static long m_lDelayTime = 2000;
    /**
     * Message code used both to post the delayed start and to remove it in onDestroy, so both
     * places must use this same value.
     */
    private static int m_nWhatHandler = 1;

    /**
     * Created on the main thread, so handleMessage and the fetch it starts run there; any message
     * code reaching it triggers the fetch.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            fetchLanguage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        LangUtils.getInstance().setActivity(this);

        // Both ids are zeroed first so values from an earlier launch don't carry over into a
        // launch without a link.
        Session.getInstance().setDeepBusinessId(0);
        Session.getInstance().setDeepProductId(0);

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String businessId = data.getQueryParameter("business_id");
                String productId = data.getQueryParameter("product_id");
                // Both parses share one try, so a bad business_id also skips product_id: with
                // ?business_id=x&product_id=5 both stay 0, while ?business_id=12&product_id=abc
                // leaves business 12 and product 0.
                try {
                    if (businessId != null) {
                        Session.getInstance().setDeepBusinessId(Integer.parseInt(businessId));
                    }
                    if (productId != null) {
                        Session.getInstance().setDeepProductId(Integer.parseInt(productId));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stored settings must be loaded before changeLanguage, which reads the loaded language,
        // and before goHome reads the installed and login flags.
        AppInfo.getInstance().load();
        AppInfo.getInstance().changeLanguage(this);

        mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends drops the pending start.
        mHandler.removeMessages(m_nWhatHandler);
        super.onDestroy();
    }

    private void fetchLanguage() {
        LangManager.getInstance().fetchLang(new BaseListener() {
            @Override
            public void onSuccess() {
                Session.getInstance().setStarted(true);
                // With multi-language off, the configured language replaces whatever was stored,
                // and setLang saves it at once.
                if(!Config.IS_ENABLE_MULTI_LANGUAGE) {
                    AppInfo.getInstance().setLang(Config.LANGUAGE);
                }

                AppInfo.getInstance().changeLanguage(SplashActivity.this);
                goHome();
            }

            @Override
            public void onFailed(String message) {
                // On failure the started flag stays unset and the language applied in onCreate is
                // kept, but navigation still goes ahead.
                Utils.showToast(message);
                goHome();
            }
        });
    }

    /**
     * Not installed leads to the tutorial, installed but not logged in leads to the start screen,
     * and installed and logged in leads to goMain; every branch finishes the splash screen so Back
     * does not return to it.
     */
    private void goHome() {
        if(AppInfo.getInstance().isInstalled()) {
            if(AppInfo.getInstance().isLogined()) {
                goMain();
            } else {
                goStart();
            }
        } else {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        }
    }

    private void goStart() {
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    private void goMain() {
        int orderId = Session.getInstance().orderId();
        // A pending order-message notification opens chat only when the order id is positive; the
        // type is reset to NONE first so a later launch goes to the main screen instead.
        if(Session.getInstance().notifyType() == Consts.NotifyType.OrderMessage && orderId > 0) {
            Session.getInstance().setNotifyType(Consts.NotifyType.NONE);
            startActivity(new Intent(this, ChatActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
