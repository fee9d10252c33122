/*
 * Keeps one shared list of addresses and the index of the selected one. A fetch hands the request
 * to AddressHelper with this object as the callback. onSuccess refills the list in place, picks a
 * selection, calls the optional BaseListener and then broadcasts ADDRESS_LIST. The listener lives
 * in a single field that each fetch overwrites, so when fetches overlap, every result goes to
 * whichever listener was set last.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.AddressHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressManager implements AddressHelper.AddressListListener {
    /**
     * Index value meaning no address is selected; selectedAddress() returns null for it.
     */
    public static int NONE = -1;
    private static AddressManager instance;
    private List<AddressInfo> m_addressList = new ArrayList<>();
    private int m_selectedAddress = NONE;
    private BaseListener m_listener = null;

    public  static AddressManager getInstance() {
        if (instance == null) {
            instance = new AddressManager();
        }
        return instance;
    }

    /**
     * The index is stored unchecked, so it must be NONE or a valid position in addressList(),
     * because selectedAddress() passes it straight to List.get.
     */
    public void selectAddress(int index) {
        m_selectedAddress = index;
    }
    public int getSelectedAddress() {
        return m_selectedAddress;
    }

    public AddressInfo selectedAddress() {
        if (m_selectedAddress == NONE) return null;
        return m_addressList.get(m_selectedAddress);
    }

    /**
     * Returns the stored list itself; onSuccess clears and refills this same object, so a held
     * reference sees each new result.
     */
    public List<AddressInfo> addressList() {
        return m_addressList;
    }

    /**
     * Clearing the field keeps a listener from an earlier call from being told about this fetch.
     */
    public void fetchAddressList() {
        m_listener = null;
        AddressHelper.getInstance().fetchAddressList(this);
    }

    public void fetchAddressList(BaseListener listener) {
        m_listener = listener;
        AddressHelper.getInstance().fetchAddressList(this);
    }
    @Override
    public void onSuccess(List<AddressInfo> addressInfos) {
        m_addressList.clear();
        m_addressList.addAll(addressInfos);
        // The first default address becomes the selection; with no default, the previous index is
        // kept while the list still reaches it.
        if (m_selectedAddress >= m_addressList.size()) m_selectedAddress = NONE;
        // Example: a stale index 3 against a new list of two is reset to NONE, then a default at
        // position 1 makes it 1; without a default it stays NONE.
        for (int i = 0; i < m_addressList.size(); i ++) {
            AddressInfo info = m_addressList.get(i);
            if (info.isDefault()) {
                m_selectedAddress = i;
                break;
            }
        }
        // The listener is called before the ADDRESS_LIST broadcast goes out.
        if (m_listener != null) {
            m_listener.onSuccess();
        }

        Intent intent = new Intent(Consts.ADDRESS_LIST);
        App.context().sendBroadcast(intent);
    }

    @Override
    public void onFailed(String msg) {
        // Failure leaves the list and selection as they were and sends no broadcast.
        if (m_listener != null) {

            m_listener.onFailed(msg);
        }
    }
}
