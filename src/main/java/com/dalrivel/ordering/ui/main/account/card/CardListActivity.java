/*
 * Shows the user's saved cards, lets them pick one as the default, remove one or open
 * AddCardActivity, and returns the chosen card id through Session. The list starts from
 * PaymentManager's cached cards. A fetch then refreshes it, and its completion arrives as a
 * Consts.CARD_LIST broadcast handled by updateCardList. The selected row is an index into
 * m_cardList derived from the card id in AppInfo, so it is recomputed after each reload. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.dalrivel.ordering.ui.main.account.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.PaymentHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.listener.ItemActionClickListener;
import com.dalrivel.ordering.manager.PaymentManager;
import com.dalrivel.ordering.models.Card;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

public class CardListActivity extends AppCompatActivity implements View.OnClickListener, ItemActionClickListener {

    RecyclerView         recyclerView;
    CardListAdapter      m_adapter;
    ActionBar            actionBar;
    ClickButton          btnAccept;

    List<Card>          m_cardList =    new ArrayList<>();
    /**
     * Index of the selected card in m_cardList, or -1 when none is known.
     */
    int                 m_selectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_card_list);
        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onBackPressed();
            }
            @Override
            public void onClickedButtonRight() { }
        });
        btnAccept = findViewById(R.id.btn_accept);
        m_cardList = PaymentManager.getInstance().cardList();
        recyclerView = findViewById(R.id.recycler_view);
        m_adapter = new CardListAdapter(m_cardList, this);
        recyclerView.setAdapter(m_adapter);
        btnAccept.setOnClickListener(this);

        // With no cached cards the add screen opens straight away, and the fetch below still runs
        // behind it.
        if (m_cardList.size() == 0){

            startActivity(new Intent(this, AddCardActivity.class));
        }

        registerBroadcast();
        PaymentManager.getInstance().fetchCards();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeBroadcast();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws on each return to this screen so the radio buttons follow AppInfo's current
        // card.
        m_adapter.notifyDataSetChanged();
        // Set by AddCardActivity after a card was saved. It is cleared here before refetching, so
        // one addition triggers one reload.
        if (Session.getInstance().addedCard()){
            Session.getInstance().setAddedCard(false);
            Utils.showProgress(this);
            PaymentManager.getInstance().fetchCards();
        }
        getSelectedCard();
    }

    public void registerBroadcast() {
        // The receiver is held in a field so onDestroy can unregister the same instance.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Receive the message and tell it apart by its action
                String action = intent.getAction();
                if (action.equals(Consts.CARD_LIST)){
                    updateCardList();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(Consts.CARD_LIST));
    }

    public void removeBroadcast() {
        // Null when registerBroadcast never ran.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void updateCardList(){
        // Replaces the list with PaymentManager's list and hands it to the adapter. It then closes
        // any progress dialog opened for the fetch and re-derives the selected index.
        m_cardList = PaymentManager.getInstance().cardList();
        m_adapter.update(m_cardList);
        Utils.dismissProgress();
        getSelectedCard();
    }

    private void getSelectedCard(){

        String selectedCard = AppInfo.getInstance().card();
        // An empty id means no default card, and the previous index is kept. If no card in the
        // list matches, the index is likewise left as it was.
        if (selectedCard.equals("")){
            return;
        }

        for (int i = 0; i < m_cardList.size(); i ++){
            Card card = m_cardList.get(i);
            if (!card.cardId().equals(AppInfo.getInstance().card())){
                continue;
            }
            m_selectedItem = i;
            break;
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_accept){
            onClickBtnAccept();
        }
    }

    private void onClickBtnAdd(){
        startActivity(new Intent(this, AddCardActivity.class));
    }

    private void onClickBtnAccept(){
        // Without a selection the screen just closes and Session is not changed.
        if (m_selectedItem >= 0) {
            Card card = m_cardList.get(m_selectedItem);
            Session.getInstance().setSelectedCard(card.cardId());
        }
        onBackPressed();
    }

    @Override
    public void onClickedItem(int position, Consts.ActionType action) {
        // Positions come from the adapter's view tags. REMOVE and SELECT index into m_cardList,
        // while ADD comes from the extra last row.
        if (action == Consts.ActionType.REMOVE){

            Card card = m_cardList.get(position);
            Utils.showProgress(this);
            PaymentHelper.getInstance().deleteCard(card.cardId(), new BaseListener() {
                @Override
                public void onSuccess() {
                    Utils.dismissProgress();
                    // Clearing the index keeps it from pointing at the card that slides into the
                    // removed slot. updateCardList then reloads the list from PaymentManager and
                    // re-derives the index.
                    if (position == m_selectedItem){
                        m_selectedItem = -1;
                    }
                    m_cardList.remove(position);
                    updateCardList();
                }

                @Override
                public void onFailed(String message) {
                    Utils.dismissProgress();
                    Utils.showToast(message);
                }
            });

        }else if (action == Consts.ActionType.ADD){
            onClickBtnAdd();
        }else {
            // Tapping the card that is already selected sends no request.
            if (m_selectedItem == position){
                return;
            }

            Card card = m_cardList.get(position);
            Utils.showProgress(this);
            // Local state changes only after the server accepts the new default. AppInfo drives
            // the adapter's radio buttons, and Session holds the choice for the caller.
            PaymentHelper.getInstance().setDefaultCard(card.cardId(), new BaseListener() {
                @Override
                public void onSuccess() {
                    Utils.dismissProgress();
                    m_selectedItem = position;
                    AppInfo.getInstance().setCard(card.cardId());
                    Session.getInstance().setSelectedCard(card.cardId());
                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(String message) {
                    Utils.dismissProgress();
                    Utils.showToast(message);
                }
            });
        }
    }
    private BroadcastReceiver receiver;
}
