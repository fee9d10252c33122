/*
 * Holds the user's saved payment cards in one shared list and starts the credential and card
 * requests through PaymentHelper. fetchCards passes this object as the callback. On success the
 * list is refilled in place, and a Consts.CARD_LIST broadcast tells screens to read cardList()
 * again.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.PaymentHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the Stripe key and the saved cards.
 */
public class PaymentManager implements PaymentHelper.PaymentListener {
    private static PaymentManager instance;
    private List<Card> m_cardList = new ArrayList<>();

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so holders of it see each successful fetch.
     */
    public List<Card> cardList() {
        return m_cardList;
    }

    /**
     * PaymentHelper keeps the publishable key in Session.
     */
    public void getCredentials() {
        // Both outcomes are ignored here.
        PaymentHelper.getInstance().getCredential(new BaseListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    public void fetchCards() {
        PaymentHelper.getInstance().getCards(this);
    }

    @Override
    public void onSuccess(List<Card> cardList) {
        // Cleared and refilled rather than replaced, so lists taken earlier from cardList() stay
        // current.
        m_cardList.clear();
        m_cardList.addAll(cardList);

        Intent intent = new Intent(Consts.CARD_LIST);
        // Sent after the list is updated, so receivers read the new cards.
        App.context().sendBroadcast(intent);
    }

    /**
     * On failure the previous cards stay and no broadcast is sent.
     */
    @Override
    public void onFailed(String msg) {

    }
}
