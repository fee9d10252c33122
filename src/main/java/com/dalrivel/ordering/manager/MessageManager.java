/*
 * Loads the messages of one order through MessageHelper, keeps them in one list and broadcasts
 * MESSAGE_LIST; failures are ignored.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.MessageHelper;
import com.dalrivel.ordering.models.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageManager implements MessageHelper.MessageListener {
    private static MessageManager instance;
    private List<Message> m_messageList = new ArrayList<>();

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void fetchMessages(int orderId) {

        MessageHelper.getInstance().fetchMessages(orderId, this);
    }

    public List<Message> messageList() {
        return  m_messageList;
    }

    @Override
    public void onSuccess(List<Message> messageList) {
        // Refilled in place, so the list holds only the last fetched order's messages and held
        // references see them.
        m_messageList.clear();
        m_messageList.addAll(messageList);

        Intent intent = new Intent(Consts.MESSAGE_LIST);
        App.context().sendBroadcast(intent);
    }

    @Override
    public void onFailed(String msg) {

    }
}
