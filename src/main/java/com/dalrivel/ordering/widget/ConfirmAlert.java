/*
 * OK/cancel dialog that shows a message from R.layout.view_confirm_alert. OK notifies the
 * ConfirmAlertListener, if one is set, and then dismisses, while cancel only dismisses. Messages
 * set before the dialog is shown are stored and applied in onCreate.
 */
package com.dalrivel.ordering.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrivel.ordering.R;

public class ConfirmAlert extends Dialog implements View.OnClickListener {

    TextView lblMessage;
    ClickButton btnCancel, btnOk;

    String strMessage = "";
    /**
     * 0 means no resource id, and onCreate uses the id only when it is positive.
     */
    int messageId = 0;

    ConfirmAlertListener m_listener;

    public ConfirmAlert(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.view_confirm_alert);

        lblMessage = findViewById(R.id.lbl_message);
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        if (!strMessage.equals("")) {
            lblMessage.setText(strMessage);
        }

        // Checked after the string, so a resource id set alongside a string replaces it.
        if (messageId > 0) {
            lblMessage.setText(messageId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            if (m_listener != null) {
                // Called before dismiss, so the listener runs while the dialog is still showing.
                m_listener.onClickBtnOk();
            }

            this.dismiss();

        } else if (v.getId() == R.id.btn_cancel) {
            this.dismiss();
        }
    }

    public void setMessage(String strMessage) {
        this.strMessage = strMessage;

        // lblMessage is null until onCreate, which then applies the stored string.
        if (lblMessage != null) {
            lblMessage.setText(strMessage);
        }
    }

    public void setMessage(int resourceId) {
        this.messageId = resourceId;

        if (lblMessage != null) {
            lblMessage.setText(resourceId);
        }
    }

    public interface ConfirmAlertListener {
        void onClickBtnOk();
    }

    /**
     * Only the OK button reaches this listener, and if none is set OK simply dismisses.
     */
    public void setOnClickListener(ConfirmAlertListener listener) {
        m_listener = listener;
    }
}
