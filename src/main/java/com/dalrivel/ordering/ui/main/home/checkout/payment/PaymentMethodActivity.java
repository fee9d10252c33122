/*
 * Lists the current cart business's payment methods, marks the one matching Session, and confirms
 * the choice on Save. A tap sets Session's paymethod at once, and the adapter, which reads Session
 * when binding, moves its check mark; OpenPay and Stripe methods also open the card list. Save
 * closes the screen only once a method is chosen and, for Stripe, a card is selected, so the value
 * set by the tap is kept. Going back instead makes onBackPressed write m_paymethod back.
 */
package com.dalrivel.ordering.ui.main.home.checkout.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.PayMethods;
import com.dalrivel.ordering.ui.main.account.card.CardListActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment method picker. Tapping a row writes the method to Session straight away, and leaving
 * without Save restores the value held when the screen opened.
 */
public class PaymentMethodActivity extends AppCompatActivity implements View.OnClickListener, ItemOnClickListener {
    ActionBar actionBar;
    ClickButton btnSave;
    RecyclerView paymentMethodListView;

    List<PayMethods> m_itemList = new ArrayList<>();
    PaymentMethodAdapter m_adapter;
    /**
     * Index into m_itemList of the chosen method, or -1 while none is chosen; Save refuses to
     * close while it is -1.
     */
    int m_selectedItem = -1;
    int m_paymethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_payment_method);
        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                // onBackPressed reverts the immediate write made in onClickItem.
                onBackPressed();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });
        btnSave = findViewById(R.id.btn_save);
        paymentMethodListView = findViewById(R.id.payment_method_list_view);
        m_itemList = Session.getInstance().cart().business().payMethods();
        m_adapter = new PaymentMethodAdapter(m_itemList, this);
        paymentMethodListView.setAdapter(m_adapter);
        btnSave.setOnClickListener(this);

        // Snapshot taken before any tap, used by onBackPressed to restore Session.
        m_paymethod = Session.getInstance().paymethod();
        // Takes the first row whose id equals Session's; with no match, or an empty list, the
        // index stays -1.
        for (int i = 0; i < m_itemList.size(); i++) {
            if (m_itemList.get(i).paymethodId() == Session.getInstance().paymethod()) {
                m_selectedItem = i;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save)
            onClickBtnSave();
    }

    private void onClickBtnSave() {
        if (m_selectedItem == -1) {
            Utils.showToast(R.string.msg_you_must_select_paymethod);
            return;
        }
        if (m_itemList.get(m_selectedItem).isStripe() && Session.getInstance().selectedCard().equals("")) {
            Utils.showToast(R.string.msg_you_must_select_card);
            return;
        }
        // finish() bypasses onBackPressed, so the method set by the last tap stays in Session.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving without Save, by the action bar or the system back, undoes onClickItem's write.
        Session.getInstance().setPaymethod(m_paymethod);
        super.onBackPressed();
    }

    @Override
    public void onClickItem(View view, int position) {
        m_selectedItem = position;
        PayMethods item = m_itemList.get(position);
        Session.getInstance().setPaymethod(item.paymethodId());
        // OpenPay and Stripe both open the card list, and Session already holds the new method
        // when it starts.
        if (item.isOpenPay()) {
            startActivity(new Intent(this, CardListActivity.class));
        } else if (item.isStripe()) {
            startActivity(new Intent(this, CardListActivity.class));
        }
        // Full refresh so every visible row rebinds against the new Session value and the previous
        // radio button is cleared.
        m_adapter.notifyDataSetChanged();
    }
}
