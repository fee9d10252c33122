/*
 * Lists saved addresses followed by one "add address" row, using a separate holder class for each
 * view type. The row whose position equals AddressManager's selected index is highlighted, so the
 * adapter and the manager agree on selection by list index. Taps on the address text, edit, remove
 * and add views send the position and an ActionType to ItemActionClickListener, which decides what
 * happens next. The update methods redraw all rows, one keeping the current list and one replacing
 * it with a copy.
 */
package com.dalrivel.ordering.ui.main.home.address;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.ItemActionClickListener;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * VIEW_ADDRESS marks list entries and VIEW_BUTTON the trailing add row at index equal to the
     * list size.
     */
    public static int VIEW_ADDRESS = 1;
    public static int VIEW_BUTTON = 2;

    private List<AddressInfo> m_addressList = new ArrayList<>();
    private ItemActionClickListener m_listener;

    public AddressAdapter(List<AddressInfo> addressList, ItemActionClickListener listener) {
        m_addressList.clear();
        m_addressList.addAll(addressList);

        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == m_addressList.size()) return VIEW_BUTTON;
        else return VIEW_ADDRESS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder class follows the view type, and onBindViewHolder casts on the same position
        // test, so the two must stay in step.
        if(viewType == VIEW_ADDRESS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
            return new AddressAdapter.ItemAddress(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_address, parent, false);
            return new AddressAdapter.ItemAddAddress(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(position < m_addressList.size()) {
            AddressInfo addressInfo = m_addressList.get(position);

            // The cast holds because positions below the list size always get VIEW_ADDRESS from
            // getItemViewType.
            ItemAddress itemAddress = (ItemAddress) holder;

            // Each branch sets both background and text color, so a recycled holder never keeps
            // the highlight of the row it showed before; with selected index 1, only position 1
            // gets the hint background.
            if(AddressManager.getInstance().getSelectedAddress() == position) {
                itemAddress.itemAddress.setBackgroundResource(R.color.hint);
                itemAddress.lblAddress.setTextColor(ContextCompat.getColor(App.context(), R.color.text));
            } else {
                itemAddress.itemAddress.setBackgroundResource(R.color.white);
                itemAddress.lblAddress.setTextColor(ContextCompat.getColor(App.context(), R.color.dark_grey));
            }

            itemAddress.lblAddress.setText(addressInfo.fullAddress());

            itemAddress.lblAddress.setTag(position);
            itemAddress.btnEdit.setTag(position);
            itemAddress.btnRemove.setTag(position);

            itemAddress.lblAddress.setOnClickListener(this);
            itemAddress.btnEdit.setOnClickListener(this);
            itemAddress.btnRemove.setOnClickListener(this);
        } else {
            ItemAddAddress itemAddAddress = (ItemAddAddress)holder;

            itemAddAddress.btnAddNewAddress.setTag(position);
            itemAddAddress.btnAddNewAddress.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // Two addresses give three rows, with position 2 as the add button; an empty list shows
        // only the button.
        return m_addressList.size() + 1;
    }

    /**
     * Redraws without touching the list, for when only state read during binding, such as the
     * selected index, has changed.
     */
    public void update() {
        notifyDataSetChanged();
    }

    public void update(List<AddressInfo> addresses) {
        m_addressList.clear();
        m_addressList.addAll(addresses);

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int pos = (int)view.getTag();

        int id = view.getId();
        // Maps the tapped view's id to an action; the add row reports the list size as its
        // position, and an unknown id does nothing.
        if(id == R.id.lbl_address) {
            m_listener.onClickedItem(pos, Consts.ActionType.SELECT);
        } else if(id == R.id.btn_edit) {
            m_listener.onClickedItem(pos, Consts.ActionType.EDIT);
        } else if(id == R.id.btn_remove) {
            m_listener.onClickedItem(pos, Consts.ActionType.REMOVE);
        } else if(id == R.id.btn_add_new_address) {
            m_listener.onClickedItem(pos, Consts.ActionType.ADD);
        }
    }

    public class ItemAddress extends RecyclerView.ViewHolder {
        RelativeLayout itemAddress;
        TextView lblAddress;
        ClickImageButton btnEdit;
        ClickImageButton btnRemove;

        public ItemAddress(@NonNull View itemView) {
            super(itemView);

            itemAddress = itemView.findViewById(R.id.item_address);
            lblAddress = itemView.findViewById(R.id.lbl_address);
            btnEdit = itemView.findViewById(R.id.btn_edit);
            btnRemove = itemView.findViewById(R.id.btn_remove);
        }
    }

    public class ItemAddAddress extends RecyclerView.ViewHolder {
        ClickButton btnAddNewAddress;

        public ItemAddAddress(@NonNull View itemView) {
            super(itemView);

            btnAddNewAddress = itemView.findViewById(R.id.btn_add_new_address);
        }
    }
}
