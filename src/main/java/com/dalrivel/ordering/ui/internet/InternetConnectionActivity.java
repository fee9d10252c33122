/*
 * Holds the user on a no-connection screen until a network is available. The back and retry
 * buttons run the same check. They close the activity only when the system reports an active
 * network that is connected or connecting; otherwise the tap does nothing and the screen stays.
 */
package com.dalrivel.ordering.ui.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

public class InternetConnectionActivity extends AppCompatActivity implements View.OnClickListener {

    ClickImageButton btnBack;
    ClickButton btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_internet_connection);
        LangUtils.getInstance().setActivity(this);
        btnBack = findViewById(R.id.btn_back);
        btnRetry= findViewById(R.id.btn_retry);
        btnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back){
            onClickBtnBack();
        }else if (v.getId() == R.id.btn_retry){
            onClickBtnRetry();
        }
    }

    /**
     * Back does not leave while offline; it behaves exactly like retry.
     */
    private void onClickBtnBack() {
        if (isAvailableNetwork()){
            finish();
        }
    }
    private void onClickBtnRetry() {
        if (isAvailableNetwork()){
            finish();
        }
    }
    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable; a network that is still connecting already counts as available.
     */
    private boolean isAvailableNetwork(){
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
