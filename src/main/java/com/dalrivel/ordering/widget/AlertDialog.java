/*
 * Single-button dialog that shows a title and message from R.layout.view_alert_dialog, and OK
 * dismisses it. The setters may be called before the dialog is shown. They store the value and
 * write to the views only once onCreate has found them, and onCreate then applies whatever was
 * stored.
 */
package com.dalrivel.ordering.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrivel.ordering.R;

public class AlertDialog extends Dialog implements View.OnClickListener {

    TextView lblTitle;
    TextView lblMessage;
    Button btnOk;

    String strTitle = "";
    String strMessage = "";
    /**
     * -1 marks that no resource id has been given.
     */
    int titleId = -1;
    int messageId = -1;

    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.view_alert_dialog);

        lblTitle = findViewById(R.id.lbl_title);
        lblMessage = findViewById(R.id.lbl_message);
        btnOk = findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(this);

        if (strTitle != null && !strTitle.equals("")) {
            lblTitle.setText(strTitle);
        }

        // Applied after the string, so if both a string and a resource id were set, the resource
        // id wins. The message follows the same order.
        if (titleId != -1) {
            lblTitle.setText(titleId);
        }

        if (strMessage != null && !strMessage.equals("")) {
            lblMessage.setText(strMessage);
        }

        if (messageId != -1) {
            lblMessage.setText(messageId);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                this.dismiss();
                break;
        }
    }

    @Override
    public void setTitle(int resourceId) {
        titleId = resourceId;

        // lblTitle is null before onCreate, so the id kept in titleId is applied there instead.
        // Dialog's own setTitle is not called.
        if (lblTitle != null) {
            lblTitle.setText(resourceId);
        }
    }

    public void setTitle(String title) {
        strTitle = title;

        if (lblTitle != null) {
            lblTitle.setText(strTitle);
        }
    }

    public void setMessage(String message) {
        strMessage = message;

        if (lblMessage != null) {
            lblMessage.setText(message);
        }
    }

    public void setMessage(int resourceId) {
        messageId = resourceId;

        if (lblMessage != null) {
            lblMessage.setText(resourceId);
        }
    }
}
