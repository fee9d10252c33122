/*
 * Hosts the tabbed main screen: the tab bar drives a navigation controller, and app-wide
 * broadcasts are forwarded to whichever fragment registered itself as current. onCreate wires the
 * tab bar, registers the receivers, starts the payment, order and socket loading, checks location
 * permission and sends the push player id to the server. onResume reads Session flags set
 * elsewhere to open My Orders after an order is placed or an order-update notification arrives.
 * Fragments must call setCurFragment before any list broadcast arrives, because the receiver calls
 * straight into curFragment.
 */
package com.dalrivel.ordering.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.loopj.android.http.RequestParams;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.gps.LocationInfo;
import com.dalrivel.ordering.gps.LocationInfoListener;
import com.dalrivel.ordering.gps.PermissionsManager;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.listener.NetworkStateReceiver;
import com.dalrivel.ordering.manager.LayoutManager;
import com.dalrivel.ordering.manager.OrderManager;
import com.dalrivel.ordering.manager.PaymentManager;
import com.dalrivel.ordering.manager.SocketManager;
import com.dalrivel.ordering.models.User;
import com.dalrivel.ordering.ui.internet.InternetConnectionActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.TabBar;

public class MainActivity extends AppCompatActivity implements LocationInfoListener, OSSubscriptionObserver, TabBar.TabItemClickListener, NetworkStateReceiver.NetworkStateReceiverListener {

    TabBar tabBar;
    NavController navController;
    /**
     * Last tab handled by onClickedTab, used to ignore a repeat selection; it starts at NONE.
     */
    int m_curTab = Tab.NONE;
    /**
     * Page recorded with the last navigation; the home and address destinations record NONE.
     */
    Consts.Page m_curPage = Consts.Page.NONE;
    /**
     * Set by fragments through setCurFragment; every broadcast handler except the order-status one
     * calls into it.
     */
    BaseFragment curFragment;
    private BroadcastReceiver receiver;
    private NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_main);
        LangUtils.getInstance().setActivity(this);
        tabBar = findViewById(R.id.tab_bar);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        tabBar.setTabItemClickListener(this);
        tabBar.selectedTab(Tab.HOME);

        registerBroadcast();
        PaymentManager.getInstance().getCredentials();
        PaymentManager.getInstance().fetchCards();
        enablePermissions();

        OneSignal.addSubscriptionObserver(this);
        // Sends a non-empty push player id to the server. Success does nothing, and a failure
        // shows the server message as a toast.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                if(!playerId.equals("")) {
                    UserHelper.getInstance().updatePushToken(playerId, new BaseListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(String resp) {
                            Utils.showToast(resp);
                        }
                    });
                }
            }
        });

        // The order list and the socket are started once each time this activity is created.
        OrderManager.getInstance().fetchOrderList();
        SocketManager.getInstance().initSocket();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers so they do not outlive the activity.
        removeBroadcast();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session flags decide the landing tab. After an order is placed, the flag is cleared and
        // My Orders opens. An order-update notification is reset to NONE and also opens My Orders.
        // Any other resume clears the business info and list finish flags.
        if(!Session.getInstance().isFinishedPlaceOrder()) {
            if(Session.getInstance().notifyType() == Consts.NotifyType.OrderUpdate) {
                Session.getInstance().setNotifyType(Consts.NotifyType.NONE);
                changeTab(Tab.MY_ORDER);
            }
            else {
                Session.getInstance().setFinishBusinessInfo(false);
                Session.getInstance().setFinishBusinessList(false);
            }
        }
        else {
            Session.getInstance().setFinishedPlaceOrder(false);
            changeTab(Tab.MY_ORDER);
        }
    }

    public void changeTabLayout() {
        // Mirrors the tab bar when LayoutManager reports right-to-left.
        if(LayoutManager.layoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
            tabBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else
        {
            tabBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
    }

    public void hideTabBar() {
        tabBar.setVisibility(View.GONE);
    }

    public void registerBroadcast() {
        // One receiver serves all the app actions and dispatches on the action string. Each action
        // gets its own filter, and the single unregisterReceiver in removeBroadcast removes all
        // seven registrations.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(Consts.BUSINESS_LIST))
                    updateBusinessList();
                else if(action.equals(Consts.CATEGORY_LIST))
                    updateCategoryList();
                else if(action.equals(Consts.ORDER_LIST))
                    updateOrderList();
                else if(action.equals(Consts.LANG_LIST))
                    updateLangList();
                else if(action.equals(Consts.UPDATED_ORDER))
                    updatedOrderStatus();
                else if(action.equals(Consts.ADDRESS_LIST))
                    updateAddressList();
                else if(action.equals(Consts.UPDATED_DRIVER))
                    updateDriver();
            }
        };
        registerReceiver(receiver, new IntentFilter(Consts.BUSINESS_LIST));
        registerReceiver(receiver, new IntentFilter(Consts.CATEGORY_LIST));
        registerReceiver(receiver, new IntentFilter(Consts.ORDER_LIST));
        registerReceiver(receiver, new IntentFilter(Consts.LANG_LIST));
        registerReceiver(receiver, new IntentFilter(Consts.UPDATED_ORDER));
        registerReceiver(receiver, new IntentFilter(Consts.ADDRESS_LIST));
        registerReceiver(receiver, new IntentFilter(Consts.UPDATED_DRIVER));

        // A separate receiver watches connectivity changes and reports them back through
        // networkAvailable and networkUnavailable.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    public void removeBroadcast() {
        if(receiver != null)
            unregisterReceiver(receiver);

        // networkStateReceiver is used here without a null check, so this relies on
        // registerBroadcast having run in onCreate.
        networkStateReceiver.removeListener(this);
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClickedTab(int index) {
        // Selecting the current tab again does nothing, so its fragment is not navigated to a
        // second time.
        if(m_curTab == index) {
            return;
        }

        m_curTab = index;

        if(index == Tab.HOME) {
            // Home opens the address page instead when Session asks for it, recording HOME as the
            // previous page.
            if(Session.getInstance().isShowAddressPage()) {
                Session.getInstance().setPrevPage(Consts.Page.HOME);
                onChangeFragment(R.id.fragment_address, Consts.Page.NONE);
            }
            else
                onChangeFragment(R.id.fragment_home, Consts.Page.NONE);
        }
        else if(index == Tab.SEARCH) {
            // Option A wins when both flags are set; with neither set, the same search fragment as
            // option A is used.
            if(Config.IS_SEARCH_OPTION_A) {
                onChangeFragment(R.id.fragment_search, Consts.Page.SEARCH);
            }
            else if(Config.IS_SEARCH_OPTION_B)
                onChangeFragment(R.id.fragment_search_b, Consts.Page.SEARCH);
            else
                onChangeFragment(R.id.fragment_search, Consts.Page.SEARCH);
        }
        else if(index == Tab.PROMOTION)
            onChangeFragment(R.id.fragment_promotions, Consts.Page.PROMOTIONS);
        else if(index == Tab.MY_ORDER)
            onChangeFragment(R.id.fragment_my_orders, Consts.Page.MY_ORDERS);
        else if(index == Tab.ACCOUNT)
            onChangeFragment(R.id.fragment_account, Consts.Page.ACCOUNT);
    }

    public void changeTab(int index) {
        // Changes tabs through the tab bar's selection rather than navigating directly.
        tabBar.selectedTab(index);
    }

    public void onChangeFragment(int resID, Consts.Page page) {
        // Navigates first, then records the page that belongs to the new destination.
        navController.navigate(resID);
        m_curPage = page;
    }

    public void setCurFragment(BaseFragment fragment) {
        curFragment = fragment;
    }

    /**
     * These handlers need curFragment to be set; an updated order status instead reloads the order
     * list through OrderManager.
     */
    private void updateBusinessList() {
        curFragment.updateBusinessList();
    }
    private void updateCategoryList() {
        curFragment.updateCategoryList();
    }
    private void updateOrderList() {
        curFragment.updateOrderList();
    }
    private void updateLangList() { curFragment.updateLangList(); }
    private void updatedOrderStatus() {
        OrderManager.getInstance().fetchOrderList();
    }
    private void updateAddressList() { curFragment.updateAddressList(); }
    private void updateDriver() { curFragment.updateDriver(); }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {

    }

    private void initializeLocationEngine() {
        // The isInited guard stops the listener from being added twice when enablePermissions runs
        // again after a grant.
        if(!LocationInfo.getInstance().isInited()) {
            LocationInfo.getInstance().setup(this);
            LocationInfo.getInstance().addListener(this);
        }
    }

    private void enablePermissions() {
        // If permission is already granted, the location engine starts. Otherwise a request is
        // made, and a granted result comes back through onRequestPermissionsResult into this
        // method, which then starts the engine.
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            initializeLocationEngine();
        }
        if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            PermissionsManager.requestLocationPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsToExplain, int[] grantResults) {
        // Only a granted location request re-runs enablePermissions; a denial leaves location off
        // and makes no further request.
        if(PermissionsManager.isGranted(grantResults)) {
            if (requestCode == PermissionsManager.REQUEST_LOCATION_PERMISSIONS_CODE) {
                enablePermissions();
            }
        }
    }

    @Override
    public void updateLocation(Location location) {
        // Location updates are only logged here.
        Log.i("Location: ", location.getLatitude() + ", " + location.getLongitude());
    }

    @Override
    public void networkAvailable() {
        Log.e("Network Status", "Network Available");
        // The offline screen may show again the next time the network goes away.
        Session.getInstance().setShowInternetConnection(false);
    }

    @Override
    public void networkUnavailable() {
        Log.e("Network Status", "Network Unavailable");
        // Losing the network opens the offline screen, subject to the once-per-outage flag.
        showInternetConnection();
    }

    private void showInternetConnection() {
        // The Session flag starts the offline activity only once per outage; networkAvailable
        // clears the flag.
        if(Session.getInstance().isShowedInternetConnection())
            return;

        Session.getInstance().setShowInternetConnection(true);
        this.startActivity(new Intent(this, InternetConnectionActivity.class));
    }

    private void login() {
        User user = AppInfo.getInstance().user();
        RequestParams params = new RequestParams();
        params.put("email", user.email());
        params.put("password", AppInfo.getInstance().password());

        Utils.showProgress(this);
        UserHelper.getInstance().login(params, new BaseListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String resp) {
                Utils.showToast(resp);
            }
        });
    }
}
