/*
 * Renders chat messages in a RecyclerView. It inflates item_message_right for messages whose
 * author id equals the logged-in user's id, and item_message_left for all others. It holds its own
 * copy of the list, which update replaces as a whole before redrawing every row. Each row shows a
 * status-change sentence, a text comment or an image loaded by ImageLoader, along with the
 * relative time.
 */
package com.dalrivel.ordering.ui.main.myorders.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Level;
import com.dalrivel.ordering.constants.MessageType;
import com.dalrivel.ordering.models.Message;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.helper.ImageOption;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ItemView> {
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static int CURRENT_USER = 0;
    private static int OTHER = 1;

    /**
     * Own copy, so later changes to the caller's list do not show until update is called.
     */
    private List<Message> m_itemList = new ArrayList<>();

    public ChatMessageAdapter(List<Message> itemList){
        m_itemList.clear();
        m_itemList.addAll(itemList);
    }

    public class ItemView extends RecyclerView.ViewHolder{
        TextView lblName;
        TextView lblMessage;
        ImageView imgView;
        TextView lblDate;

        public ItemView(View itemView) {
            super(itemView);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblMessage = itemView.findViewById(R.id.lbl_message);
            imgView = itemView.findViewById(R.id.img_view);
            lblDate = itemView.findViewById(R.id.lbl_date);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message message = m_itemList.get(position);
        // Status-change messages are also sorted by author id, so they use the left or right
        // layout like any other message.
        if(message.authorId() == AppInfo.getInstance().user().getId()){
            return CURRENT_USER;
        }
        return OTHER;
    }

    @Override
    public ItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == CURRENT_USER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left, parent, false);
        }

        ItemView itemView = new ItemView(view);
        return itemView;
    }

    @Override
    public void onBindViewHolder(ItemView holder, int position) {
        Message message = m_itemList.get(position);
        int curUserId = AppInfo.getInstance().user().getId();
        // Each branch sets the visibility of the name, message and image views, because holders
        // are recycled and a row bound as an image can be reused for text.
        if(message.getType() == MessageType.ORDER_STATUS_CHANGE) {
            holder.lblMessage.setVisibility(View.VISIBLE);
            holder.imgView.setVisibility(View.GONE);
            String strMsg = "";
            // For driver_id a fixed sentence is shown. For other values, orderStatus "status" with
            // old value 1 and new value 2 reads "Order status changed from 1 to 2."
            if (message.orderStatus().equals("driver_id")) {
                strMsg = "Driver was assigned as driver.";
            } else {
                strMsg = "Order " + message.orderStatus() + " changed from "
                        + message.oldStatus() + " to "
                        + message.newStatus() + ".";
            }

            holder.lblName.setVisibility(View.GONE);
            holder.lblMessage.setText(strMsg);
            holder.lblDate.setText(DateUtils.differenceDate(message.createdAt()));
        }else{
            if(message.getType() == MessageType.COMMENTS) {
                holder.lblName.setVisibility(View.VISIBLE);
                holder.lblMessage.setVisibility(View.VISIBLE);
                holder.imgView.setVisibility(View.GONE);
                String strName;
                // Other authors' names have Level.levelString of their level appended; the current
                // user's own name is shown without it.
                if (curUserId == message.authorId()) {
                    strName = message.authorName();
                }else{
                    strName = message.authorName() + Level.levelString(message.authorLevel());
                }

                holder.lblName.setText(strName);
                holder.lblMessage.setText(message.comment());
                holder.lblDate.setText(DateUtils.differenceDate(message.createdAt()));
            }else if(message.getType() == MessageType.IMAGES){
                holder.lblName.setVisibility(View.VISIBLE);
                holder.lblMessage.setVisibility(View.GONE);
                holder.imgView.setVisibility(View.VISIBLE);

                String strName;
                if (curUserId == message.authorId()) {
                    strName = message.authorName();
                }else{
                    strName = message.authorName() + Level.levelString(message.authorLevel());
                }

                holder.lblName.setText(strName);
                holder.lblDate.setText(DateUtils.differenceDate(message.createdAt()));
                // For messages sent from ChatActivity, source is the JPEG data URI built in
                // onSend.
                ImageLoader.getInstance().displayImage(message.source(), holder.imgView, ImageOption.option());
            }
        }
    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    /**
     * Because m_itemList is a separate list, clearing it here does not empty the list ChatActivity
     * passes in; it is then refilled and every row is redrawn.
     */
    public void update(List<Message> itemList){
        m_itemList.clear();
        m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }
}
