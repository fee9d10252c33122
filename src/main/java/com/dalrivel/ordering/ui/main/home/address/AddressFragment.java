/*
 * Shows the user's saved addresses, lets them switch the order type between delivery and pickup,
 * add, edit, remove or pick the default address, then go on to the home page. onCreateView draws
 * whatever list AddressManager already holds, then fetches it from the server and redraws. Row
 * actions come back from AddressAdapter through onClickedItem. The list and the current selection
 * live in the AddressManager singleton. Order type, page flags and the cart live in the Session
 * singleton. Picking a different address may first ask to clear a non-empty cart, then marks it
 * default on the server, and only on success selects it locally and empties the cart.
 */
package com.dalrivel.ordering.ui.main.home.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.OrderType;
import com.dalrivel.ordering.helper.AddressHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.listener.ItemActionClickListener;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.manager.LayoutManager;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.ui.address.AddressActivity;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import stream.customalert.CustomAlertDialogue;

/**
 * Acts as the click listener for the delivery, pickup and continue buttons, and as the
 * ItemActionClickListener the adapter calls for row actions.
 */
public class AddressFragment extends BaseFragment implements View.OnClickListener, ItemActionClickListener {
    private ActionBar actionBar;
    private ClickButton btnDelivery, btnPickup, btnContinue;
    private RecyclerView addressListView;

    /**
     * Holds the list reference last read from AddressManager; updateUI and updateAddressList
     * refresh it, and selectAddress indexes it with m_selAddress.
     */
    List<AddressInfo> m_addressList = new ArrayList<>();
    AddressAdapter m_adapter;
    /**
     * Row the user picked, kept across the confirmation dialog and the server round trip so the
     * success callback selects that same row.
     */
    int m_selAddress = 0;

    public static AddressFragment newInstance() {
        return new AddressFragment();
    }

    public AddressFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCurFragment(this);

        View v = inflater.inflate(R.layout.fragment_address, container, false);
        actionBar = v.findViewById(R.id.action_bar);
        btnDelivery = v.findViewById(R.id.btn_delivery);
        btnPickup = v.findViewById(R.id.btn_pickup);

        // Read before the adapter is built, so the first draw shows the cached list before the
        // fetch below returns.
        m_addressList = AddressManager.getInstance().addressList();

        addressListView = v.findViewById(R.id.address_list_view);
        addressListView.setLayoutManager(new LinearLayoutManager(activity));
        m_adapter = new AddressAdapter(m_addressList, this);
        addressListView.setAdapter(m_adapter);

        btnContinue = v.findViewById(R.id.btn_continue);

        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBtnClose();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });

        btnDelivery.setOnClickListener(this);
        btnPickup.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        hideTabBar();
        // Styles the buttons from cached data now; the fetch callback runs updateUI again.
        updateUI();

        // Both callbacks dismiss the progress. The deep-link check runs only after a successful
        // load, because continuing needs a selected address. On failure the cached list stays on
        // screen.
        Utils.showProgress(activity);
        AddressManager.getInstance().fetchAddressList(new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                updateUI();
                goDeeplink();
            }

            @Override
            public void onFailed(String description) {
                Utils.dismissProgress();
                Utils.showToast(description);
            }
        });
        return v;
    }

    /**
     * With no addresses, the left action bar button is hidden and continue is disabled, so the
     * screen cannot be left until one is added. The selected order type gets white text on the
     * main background, and the other gets border-colored text on the light hint background.
     */
    private void updateUI() {
        m_addressList = AddressManager.getInstance().addressList();
        m_adapter.update(m_addressList);

        if (AddressManager.getInstance().addressList().size() == 0) {
            actionBar.hideLeftButton();

            btnContinue.setEnabled(false);
        } else {
            actionBar.showLeftButton();

            btnContinue.setEnabled(true);
        }

        // The rounded side flips with layout direction. In left-to-right, delivery is left-rounded
        // and pickup right-rounded; in right-to-left it is the reverse, so the pair keeps its
        // outer corners round.
        if(LayoutManager.layoutDirection(activity) == View.LAYOUT_DIRECTION_RTL) {
            if(Session.getInstance().orderType() == OrderType.DELIVERY) {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnDelivery.setBackgroundResource(R.drawable.btn_main_right_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnPickup.setBackgroundResource(R.drawable.btn_light_hint_left_round_s);
            } else {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnDelivery.setBackgroundResource(R.drawable.btn_light_hint_right_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnPickup.setBackgroundResource(R.drawable.btn_main_left_round_s);
            }
        } else {
            if(Session.getInstance().orderType() == OrderType.DELIVERY) {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnDelivery.setBackgroundResource(R.drawable.btn_main_left_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnPickup.setBackgroundResource(R.drawable.btn_light_hint_right_round_s);
            } else {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnDelivery.setBackgroundResource(R.drawable.btn_light_hint_left_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnPickup.setBackgroundResource(R.drawable.btn_main_right_round_s);
            }
        }
    }

    /**
     * A deep-link business id above 0 presses continue for the user; the usual guard still shows a
     * toast if no address is selected.
     */
    private void goDeeplink() {
        if(Session.getInstance().deepBusinessId() > 0) {
            onClickBtnContinue();
        }
    }

    /**
     * Refreshes the rows only, leaving button states and toggle styling as they are.
     */
    @Override
    public void updateAddressList() {
        m_addressList = AddressManager.getInstance().addressList();
        m_adapter.update(m_addressList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity; any other Activity fails this cast with
        // ClassCastException.
        if (context instanceof Activity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_delivery) {
            onClickBtnDelivery();
        } else if(v.getId() == R.id.btn_pickup) {
            onClickBtnPickup();
        } else if(v.getId() == R.id.btn_continue) {
            onClickBtnContinue();
        }
    }

    /**
     * Blocks leaving while the selection is AddressManager.NONE. Otherwise it clears the
     * show-address flag and sets start-home. It then opens Page.HOME in the home container if
     * prevPage was HOME, or in the account container for any other page.
     */
    private void onClickBtnClose() {
        if(AddressManager.getInstance().getSelectedAddress() == AddressManager.NONE) {
            Utils.showToast(R.string.msg_select_your_address);
            return;
        }

        Session.getInstance().setShowAddressPage(false);
        Session.getInstance().setStartHome(true);

        if(Session.getInstance().prevPage() == Consts.Page.HOME) {
            onChangeFragment(R.id.fragment_home, Consts.Page.HOME);
        } else {
            onChangeFragment(R.id.fragment_account, Consts.Page.HOME);
        }
    }

    private void onClickBtnDelivery() {
        // Delivery is always allowed; updateUI only restyles the toggle.
        Session.getInstance().setOrderType(OrderType.DELIVERY);

        updateUI();
    }

    private void onClickBtnPickup() {
        // When Config.IS_PICKUP is false the tap is ignored, leaving order type and styling
        // unchanged.
        if(!Config.IS_PICKUP) return;

        Session.getInstance().setOrderType(OrderType.PICKUP);

        updateUI();
    }

    /**
     * Same guard and navigation as the close button.
     */
    private void onClickBtnContinue() {
        if(AddressManager.getInstance().getSelectedAddress() == AddressManager.NONE) {
            Utils.showToast(R.string.msg_select_your_address);
            return;
        }

        Session.getInstance().setShowAddressPage(false);
        Session.getInstance().setStartHome(true);

        if(Session.getInstance().prevPage() == Consts.Page.HOME) {
            onChangeFragment(R.id.fragment_home, Consts.Page.HOME);
        } else {
            onChangeFragment(R.id.fragment_account, Consts.Page.HOME);
        }
    }

    /**
     * ADD and EDIT set up Session for AddressActivity and finish the host activity, so this screen
     * is replaced rather than kept underneath.
     */
    @Override
    public void onClickedItem(int idx, Consts.ActionType actionType) {
        if(actionType == Consts.ActionType.ADD) {
            Session.getInstance().setActionType(Consts.ActionType.ADD);
            // Notes and internal number are blanked so the form starts empty for a new address.
            Session.getInstance().settedAddress(false);
            Session.getInstance().setAddressNotes("");
            Session.getInstance().setInternalNumber("");

            Intent intent = new Intent(activity, AddressActivity.class);
            startActivity(intent);
            activity.finish();
        } else if(actionType == Consts.ActionType.EDIT) {
            // The row is selected first so selectedAddress() returns the row being edited when it
            // is copied into Session.
            AddressManager.getInstance().selectAddress(idx);
            Session.getInstance().setAddress(AddressManager.getInstance().selectedAddress());
            Session.getInstance().setActionType(Consts.ActionType.EDIT);
            Session.getInstance().settedAddress(false);

            Intent intent = new Intent(activity, AddressActivity.class);
            startActivity(intent);
            activity.finish();
        } else if(actionType == Consts.ActionType.REMOVE) {
            removeAddress(idx);
        } else if(actionType == Consts.ActionType.SELECT) {
            // Tapping the row that is already selected does nothing. Any other row is remembered
            // and goes through the cart check in showAlert.
            if(AddressManager.getInstance().getSelectedAddress() != idx) {
                m_selAddress = idx;

                showAlert();
            }
        }
        // Runs after every action, including right after an asynchronous remove or select starts,
        // so it shows the state from before the server replies.
        updateUI();
    }

    /**
     * Finds the row by idx in the manager's current list and deletes it by id on the server. On
     * success the selection is reset to NONE, so the user must pick an address again before
     * continuing. On failure the list is left as it was.
     */
    private void removeAddress(int idx) {
        final AddressInfo addressInfo = AddressManager.getInstance().addressList().get(idx);
        Utils.showProgress(activity);
        AddressHelper.getInstance().deleteAddress(addressInfo.getId(), new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                AddressManager.getInstance().selectAddress(AddressManager.NONE);
                fetchAddressList();
            }

            @Override
            public void onFailed(String description) {
                Utils.dismissProgress();
                Utils.showToast(description);
            }
        });
    }

    private void fetchAddressList() {
        // runOnUiThread runs the fetch at once when already on the UI thread and posts it
        // otherwise. This fetch is given no listener, so no progress is shown around it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AddressManager.getInstance().fetchAddressList();
            }
        });
    }

    /**
     * Sends {"default": true} for the address at m_selAddress. On failure the server message is
     * shown, and the local selection and cart stay as they were.
     */
    private void selectAddress() {
        AddressInfo addressInfo =  m_addressList.get(m_selAddress);

        JSONObject params = new JSONObject();
        // JSONObject.put throws only for a null name, which cannot happen with this constant key.
        try {
            params.put("default", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.showProgress(activity);
        AddressHelper.getInstance().updateAddress(addressInfo.getId(), params, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                AddressManager.getInstance().selectAddress(m_selAddress);
                // The previous address's cart goes only once the new one is in use.
                Session.getInstance().cart().removeBusiness();
                Session.getInstance().cart().removeProductList();
                // The no-argument update redraws the existing rows so the new selection shows.
                m_adapter.update();
            }

            @Override
            public void onFailed(String description) {
                Utils.dismissProgress();
                Utils.showToast(description);
            }
        });
    }

    /**
     * With an empty cart (productCount 0) there is nothing to lose, so the address is selected
     * with no dialog. Otherwise Yes runs selectAddress and Cancel only closes the dialog, keeping
     * the old selection. Texts come from LangUtils so they follow the app's language.
     */
    private void showAlert() {
        if(Session.getInstance().cart().productCount() == 0) {
            selectAddress();
            return;
        }

        LangUtils langUtils = LangUtils.getInstance();

        String title = langUtils.getString(R.string.app_name);
        String description = langUtils.getString(R.string.lbl_your_previous_cart_will_be_cleaned);
        String confirm = langUtils.getString(R.string.lbl_yes);
        String cancel = langUtils.getString(R.string.lbl_cancel);

        // Not cancelable, so the dialog closes only through Yes or Cancel.
        CustomAlertDialogue alertDialogue = new CustomAlertDialogue.Builder(activity)
                .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(description)
                .setPositiveText(confirm)
                .setPositiveColor(R.color.colorPrimary)
                .setPositiveTypeface(Typeface.DEFAULT_BOLD)
                .setOnPositiveClicked(new CustomAlertDialogue.OnPositiveClicked() {
                    @Override
                    public void OnClick(View view, Dialog dialog) {
                        dialog.dismiss();

                        // The cart is emptied once the server has taken the new address.
                        selectAddress();
                    }
                })
                .setNegativeText(cancel)
                .setNegativeColor(R.color.text)
                .setOnNegativeClicked(new CustomAlertDialogue.OnNegativeClicked() {
                    @Override
                    public void OnClick(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setDecorView(activity.getWindow().getDecorView())
                .build();

        alertDialogue.show();
    }
}
