/*
 * Shows payment methods as rows with a name and a radio button, and forwards taps to an
 * ItemOnClickListener along with the row's position. The adapter keeps its own copy of the list
 * and holds no selection state: a row is checked when its method id equals Session's paymethod at
 * bind time. To move the check, the owner changes Session and calls notifyDataSetChanged.
 */
package com.dalrivel.ordering.ui.main.home.checkout.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.PayMethods;
import com.dalrivel.ordering.utils.Session;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ItemView> implements View.OnClickListener {
    private List<PayMethods> m_itemList = new ArrayList<>();
    private ItemOnClickListener m_listener;

    /**
     * Copies the entries, so later changes to the caller's list are not seen until update is
     * called.
     */
    public PaymentMethodAdapter(List<PayMethods> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        m_listener = listener;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false);
        ItemView iv = new ItemView(itemView);
        return iv;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        PayMethods item = m_itemList.get(position);
        holder.lblName.setText(item.name());
        if (item.paymethodId() == Session.getInstance().paymethod()) {
            holder.icCheck.setChecked(true);
        } else {
            holder.icCheck.setChecked(false);
        }
        // Both the radio button and the whole row carry the position as a tag, so a tap on either
        // reaches onClick; the tag is reset on every bind because holders are reused.
        holder.icCheck.setTag(position);
        holder.icCheck.setOnClickListener(this);
        holder.itemPaymethod.setTag(position);
        holder.itemPaymethod.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    public void update(List<PayMethods> itemList) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer boxed in onBindViewHolder; views without that tag are never given
        // this listener.
        int position = (Integer) view.getTag();
        m_listener.onClickItem(view, position);
    }

    public class ItemView extends RecyclerView.ViewHolder {
        RelativeLayout itemPaymethod;
        TextView lblName;
        RadioButton icCheck;

        public ItemView(@NonNull View itemView) {
            super(itemView);
            itemPaymethod = itemView.findViewById(R.id.item_paymethod);
            lblName = itemView.findViewById(R.id.lbl_name);
            icCheck = itemView.findViewById(R.id.ic_check);
        }
    }
}
