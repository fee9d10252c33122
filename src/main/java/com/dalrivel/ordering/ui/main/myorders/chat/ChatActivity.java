/*
 * Shows the chat thread for the session's current order and lets the customer send text or a photo
 * into it. The local list is first filled from MessageManager's shared list. It is rebuilt from
 * that list each time a MESSAGE_LIST or UPDATE_MESSAGE broadcast arrives, while UPDATED_ORDER
 * starts a new fetch for the session order id. Sending builds a Message, appends it locally at
 * once, and replaces it with the server's copy when MessageHelper reports success. Photos come
 * from the camera or the gallery through onActivityResult, pass through ImageHelper.getPhoto into
 * m_bpPhoto, and go out through the same onSend path as a JPEG data URI.
 */
package com.dalrivel.ordering.ui.main.myorders.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.Level;
import com.dalrivel.ordering.constants.MessageType;
import com.dalrivel.ordering.helper.ImageHelper;
import com.dalrivel.ordering.helper.MessageHelper;
import com.dalrivel.ordering.manager.MessageManager;
import com.dalrivel.ordering.models.Message;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.SystemPermissionHelper;
import com.dalrivel.ordering.utils.UriUtil;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    ActionBar actionBar;

    TextView lblDate;
    RecyclerView messageListView;
    EditText txtMessage;
    ClickImageButton btnPhoto;
    ClickImageButton btnSend;

    ChatMessageAdapter m_adapter;

    /**
     * Backing list that this activity changes; the adapter keeps its own copy, so changes here
     * show only after updateUI passes the list to ChatMessageAdapter.update.
     */
    List<Message> m_messageList = new ArrayList<>();

    private BroadcastReceiver receiver;
    /**
     * Last captured or picked photo after ImageHelper.getPhoto; onSend refuses an image message
     * while this is null.
     */
    private Bitmap m_bpPhoto = null;
    /**
     * Uri of the temp file handed to the camera; onActivityResult reads request 212 back from it,
     * so it must be set before the camera starts.
     */
    private Uri mPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, so the layout is inflated after the language change.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_chat);

        LangUtils.getInstance().setActivity(this);

        // loading header
        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(
                new ActionBar.OnClickListener() {
                    @Override
                    public void onClickedButtonLeft() {
                        finish();
                    }

                    @Override
                    public void onClickedButtonRight() { }
                });

        lblDate = findViewById(R.id.lbl_date);

        // Shows what the manager already holds right away; the list is refreshed from the manager
        // later, when a MESSAGE_LIST or UPDATE_MESSAGE broadcast arrives.
        m_messageList.addAll(MessageManager.getInstance().messageList());

        messageListView = findViewById(R.id.message_list_view);
        messageListView.setLayoutManager(new LinearLayoutManager(this));
        m_adapter = new ChatMessageAdapter(m_messageList);
        messageListView.setAdapter(m_adapter);

        txtMessage = findViewById(R.id.txt_message);

        btnPhoto = findViewById(R.id.btn_photo);
        btnSend = findViewById(R.id.btn_send);

        btnPhoto.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        fetchMessages();

        registerBroadcast();

        // The listener stays attached and runs on every layout pass, so each relayout, including
        // ones caused by new rows, scrolls to the newest message.
        messageListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                goBottom();
            }
        });

        initUI();
    }

    /**
     * Titles the bar with the business name for a business chat and with the driver name for any
     * other chat type, then shows the word for today with today's date.
     */
    private void initUI(){
        Order order = Session.getInstance().order();
        if(Session.getInstance().chatType() == Consts.ChatType.BUSINESS){
            actionBar.setTitle(order.business().getName());
        }else{
            actionBar.setTitle(order.driver().getName());
        }

        String strDate = LangUtils.getInstance().getString(R.string.lbl_today) + ", " + DateUtils.today();
        lblDate.setText(strDate);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it no longer fires for this activity
        // after it is destroyed.
        removeBroadcast();
    }

    /**
     * One receiver handles three actions. The two message actions both copy the manager's current
     * list into m_messageList and refresh the adapter. UPDATED_ORDER only asks the manager to
     * fetch again, and the refreshed list then comes back through the message actions.
     */
    public void registerBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String receiveString = intent.getAction();
                if (receiveString.equals(Consts.MESSAGE_LIST)) {
                    m_messageList.clear();
                    m_messageList.addAll(MessageManager.getInstance().messageList());
                    updateUI();
                } else if (receiveString.equals(Consts.UPDATE_MESSAGE)) {
                    m_messageList.clear();
                    m_messageList.addAll(MessageManager.getInstance().messageList());
                    updateUI();
                } else if(receiveString.equals(Consts.UPDATED_ORDER)){
                    fetchMessages();
                }
            }
        };

        registerReceiver(receiver, new IntentFilter(Consts.MESSAGE_LIST));
        registerReceiver(receiver, new IntentFilter(Consts.UPDATE_MESSAGE));
        registerReceiver(receiver, new IntentFilter(Consts.UPDATED_ORDER));
    }

    public void removeBroadcast() {
        // The guard covers the case where registerBroadcast never ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * The adapter copies the list it is given and redraws every row.
     */
    public void updateUI() {
        m_adapter.update(m_messageList);
    }

    private void fetchMessages(){
        MessageManager.getInstance().fetchMessages(Session.getInstance().orderId());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            onSend(MessageType.COMMENTS);
        } else  if (view.getId() == R.id.btn_photo) {
            onClickBtnPhoto();
        }
    }

    /**
     * runOnUiThread runs the append at once when already on the UI thread, as it is for onSend's
     * callers, and posts it otherwise.
     */
    private void updateMessageList(final Message message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_messageList.add(message);
                updateUI();
            }
        });
    }

    /**
     * Checks the input, builds the outgoing Message, starts the send, and then appends the unsaved
     * message so it shows before the server replies. For example, an empty text field with
     * COMMENTS shows a toast and returns, with nothing sent and the field left as it was.
     */
    private void onSend(int messageType){
        String strMessage = txtMessage.getText().toString();
        if(messageType == MessageType.COMMENTS && strMessage.equals("")) {
            Utils.showToast(R.string.msg_enter_message);
            return;
        }
        // A picture that could not be opened or decoded is not sent.
        if(messageType == MessageType.IMAGES && m_bpPhoto == null) {
            Utils.showToast(R.string.msg_failed);
            return;
        }

        // Cleared for both types, so a photo send also wipes any draft text.
        txtMessage.setText("");

        // which user levels may see the message
        String canSee = "";
        // BUSINESS and DRIVER chats each get their own list of level numbers; any other chat type
        // gets the union of the two lists.
        if(Session.getInstance().chatType() == Consts.ChatType.BUSINESS){
            canSee = "0,2,3";
        }else if(Session.getInstance().chatType() == Consts.ChatType.DRIVER){
            canSee = "0,3,4";
        }else{
            canSee = "0,2,3,4";
        }

        JSONObject objAuthor = new JSONObject();

        // If a put throws, objAuthor keeps only the keys added before it, and the message is still
        // built and sent.
        try {
            objAuthor.put("name", AppInfo.getInstance().user().fName());
            objAuthor.put("lastname", AppInfo.getInstance().user().lName());
            objAuthor.put("level", Level.CUSTOMER);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // make message
        final Message message = new Message();
        message.setAuthorId(AppInfo.getInstance().user().getId());
        message.setOrderId(Session.getInstance().orderId());
        message.setType(messageType);
        message.setCanSee(canSee);
        message.setAuthor(objAuthor);

        // set body according message type
        if(messageType == MessageType.COMMENTS) {
            message.setComment(strMessage);
        }else if(messageType == MessageType.IMAGES){
            // Encodes the photo as JPEG at quality 80, then as Base64 inside a data:image/jpeg URI
            // that becomes the message source; if an IOException is thrown, the source stays an
            // empty string.
            String strImage = "";
            ByteArrayOutputStream out;
            try {
                out = new ByteArrayOutputStream();
                m_bpPhoto.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                byte[] bytes = out.toByteArray();
                strImage = "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            message.setSource(strImage);
        }

        // The driver id is attached only when the order has a driver; otherwise it stays unset.
        if(Session.getInstance().order().driver() != null) {
            message.setDriverId(Session.getInstance().order().driver().getId());
        }

        // The callback holds the local message object so that its pending entry can be found by
        // indexOf on success.
        MessageHelper.getInstance().sendMessage(Session.getInstance().orderId(), message, new MessageHelper.MessageSendListener() {
            @Override
            public void onSuccess(Message messageSaved) {
                // The pending entry is replaced by the saved copy. If the local list was rebuilt
                // from the manager meanwhile, the pending entry is gone and the copy is added.
                MessageManager.getInstance().messageList().add(messageSaved);

                int index = m_messageList.indexOf(message);
                if (index >= 0) m_messageList.set(index, messageSaved);
                else m_messageList.add(messageSaved);
                updateUI();
            }

            @Override
            public void onFailed(String error) {
                Utils.showToast(error);
            }
        });

        // The pending message shows at once, before the server answers.
        updateMessageList(message);
    }

    /**
     * Posted so the scroll runs after the current layout; an empty list is skipped, because the
     * last index would be -1. With 5 items it scrolls to position 4.
     */
    private void goBottom(){
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                if (m_adapter.getItemCount() > 0) {
                    messageListView.smoothScrollToPosition(m_adapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * Returns true only when both storage and camera permissions are held. Otherwise it requests
     * one missing permission, storage first, and returns false, and onClickBtnPhoto then stops
     * without opening the picker.
     */
    private boolean isPermissionGranted(){
        SystemPermissionHelper permissionHelper = new SystemPermissionHelper(this);
        if(permissionHelper.isSaveImagePermissionGranted() && permissionHelper.isCameraPermissionGranted()) {
            return true;
        }

        if(permissionHelper.isSaveImagePermissionGranted() == false){
            permissionHelper.requestPermissionsForSaveFileImage();
        }else if(permissionHelper.isCameraPermissionGranted() == false){
            permissionHelper.requestPermissionsTakePhoto();
        }
        return false;
    }

    private void onClickBtnPhoto(){
        if(isPermissionGranted() == false)
            return;

        onImageSelect();
    }

    /**
     * The dialog is not cancelable, so the back key does not close it; tapping the background
     * dismisses it without a choice, and the camera and gallery buttons dismiss it before starting
     * their capture.
     */
    private void onImageSelect(){
        final Dialog dialog = new Dialog(this, R.style.ImagePickerDialog);
        dialog.setContentView(R.layout.dialog_select_image);
        dialog.setCancelable(false);
        dialog.show();

        //--------- click listeners  -------------  btn_camera, btn_gallery
        View background = dialog.findViewById(R.id.background);
        View btn_camera = dialog.findViewById(R.id.btn_camera);
        View btn_gallery = dialog.findViewById(R.id.btn_gallery);

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                captureImageViaCamera();
            }
        });

        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                captureImageViaStorage();
            }
        });
    }

    /**
     * Request code 183 marks gallery picks in onActivityResult.
     */
    public void captureImageViaStorage(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 183);
    }

    /**
     * The camera writes the image to the file at mPicPath rather than returning it in the result,
     * and onActivityResult reads it back under request code 212. If no app can handle the capture
     * intent, nothing is started.
     */
    public void captureImageViaCamera(){
        Uri picPath;
        try {
            // If creating the temp file fails, the camera is not started.
            picPath = UriUtil.fromFile(this, UriUtil.createTmpFileForPic());
            this.mPicPath = picPath;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent takePicIntent = getTakePicIntent(mPicPath);

        if (takePicIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePicIntent, 212);
        }
    }

    /**
     * Grants the camera app read and write access to photoUri and names it as EXTRA_OUTPUT, so the
     * full image is written to that file.
     */
    public static Intent getTakePicIntent(Uri photoUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        return intent;
    }

    /**
     * Only RESULT_OK is handled; a cancelled capture or pick leaves m_bpPhoto and the chat
     * unchanged. Both branches pass the decoded bitmap through ImageHelper.getPhoto with 800 by
     * 800, then send it at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 212) {
                try {
                    // Reads the file the camera wrote through mPicPath; if opening or closing
                    // throws, the exception is printed and nothing is sent.
                    InputStream stream = getContentResolver().openInputStream(mPicPath);
                    Bitmap bp = BitmapFactory.decodeStream(stream);
                    stream.close();
                    m_bpPhoto = ImageHelper.getPhoto(bp, 800, 800);
                    onSend(MessageType.IMAGES);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            } else if (requestCode == 183) {
                // The gallery result carries the chosen image's Uri in data; if reading throws, bp
                // stays null and is still passed on to getPhoto.
                final Uri selectedImage =  data.getData();
                Bitmap bp = null;
                try {
                    bp = getBitmapFromUri(selectedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                m_bpPhoto = ImageHelper.getPhoto(bp, 800, 800);
                onSend(MessageType.IMAGES);
            }
        }
    }

    /**
     * Opens the content Uri read-only as a file descriptor, decodes it, and closes the descriptor
     * once decoding returns.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return image;
    }
}
