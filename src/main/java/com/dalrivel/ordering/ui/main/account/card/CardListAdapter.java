/*
 * Lists the cards, then one extra row holding an add-card button. Each card row shows a masked
 * number, a brand icon, a radio button and a remove button. Each clickable view carries its
 * adapter position as a tag, and one click handler maps the view id to REMOVE, ADD or SELECT for
 * the ItemActionClickListener. The checked card is read from AppInfo's card id at bind time, so
 * callers redraw with notifyDataSetChanged after changing it.
 */
package com.dalrivel.ordering.ui.main.account.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.ItemActionClickListener;
import com.dalrivel.ordering.models.Card;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ItemView> implements View.OnClickListener {

    /**
     * View type codes: a card row, and the trailing add-button row.
     */
    public static int     CARD = 1;
    public static int     ADD_BUTTON = 2;

    private List<Card> m_itemList = new ArrayList<>();
    private ItemActionClickListener m_listener;

    /**
     * Copies the given cards into its own list, so later changes to the caller's list show only
     * after update.
     */
    public CardListAdapter(List<Card> itemList, ItemActionClickListener listener){
        m_itemList.clear();
        m_itemList.addAll(itemList);
        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // The position one past the last card is the add row. With no cards that is position 0.
        if (position == m_itemList.size())
            return ADD_BUTTON;

        return CARD;
    }

    @Override
    public ItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == ADD_BUTTON){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_card, parent, false);

        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        }
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(ItemView holder, int position) {

        if (position == m_itemList.size()){
            holder.btnAddCard.setTag(position);
            holder.btnAddCard.setOnClickListener(this);
        }else {
            Card card = m_itemList.get(position);
            // Shows, for example, "xxxx-xxxx-xxxx-1234" when last() returns "1234".
            String number = "xxxx-xxxx-xxxx-" + card.last();
            holder.lblCardNumber.setText(number);

            if (card.brand().equals(Card.VISA)){
                holder.icCardType.setImageResource(R.drawable.ic_visa);
            }else {
                holder.icCardType.setImageResource(R.drawable.ic_credit_card);
            }

            // The empty-id check keeps a card with an empty id from showing as checked when no
            // card is selected.
            if (!AppInfo.getInstance().card().equals("") && card.cardId().equals(AppInfo.getInstance().card())){
                holder.icCheck.setChecked(true);
            }else {
                holder.icCheck.setChecked(false);
            }

            // Tags are rewritten on each bind, since recycled holders still carry the position of
            // their previous row.
            holder.itemCard.setTag(position);
            holder.itemCard.setOnClickListener(this);

            holder.btnRemove.setTag(position);
            holder.btnRemove.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the card count, for the add row.
        return m_itemList.size() + 1;
    }

    public void update(List<Card> itemList){
        m_itemList.clear();
        m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the remove or add button is the card row itself, reported as SELECT.
        int position = (int)v.getTag();
        if (v.getId() == R.id.btn_remove){
            m_listener.onClickedItem(position, Consts.ActionType.REMOVE);
        }else if (v.getId() == R.id.btn_add_card){
            m_listener.onClickedItem(position, Consts.ActionType.ADD);
        }else {
            m_listener.onClickedItem(position, Consts.ActionType.SELECT);
        }
    }

    public class ItemView extends RecyclerView.ViewHolder {

        LinearLayout itemCard;
        RadioButton    icCheck;
        ImageView    icCardType;
        TextView     lblCardNumber;
        ClickImageButton btnRemove;
        ClickButton btnAddCard;

        /**
         * Looks up the views of both layouts. Those missing from the inflated layout stay null,
         * and onBindViewHolder touches only the views of its row type.
         */
        public ItemView(View view) {
            super(view);
            itemCard = view.findViewById(R.id.item_card);
            icCheck = view.findViewById(R.id.ic_check);
            icCardType = view.findViewById(R.id.ic_card_type);
            lblCardNumber = view.findViewById(R.id.lbl_card_number);
            btnRemove = view.findViewById(R.id.btn_remove);
            btnAddCard = view.findViewById(R.id.btn_add_card);
        }
    }

}
