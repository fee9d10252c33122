/*
 * Shows the signed-in user's profile, with a slide-up edit form, and lets the user change
 * language, pick a new avatar, open saved cards or places, and sign out. onCreateView binds the
 * views, hides the fields that Config turns off, wires the language spinner, fills both panels
 * from the AppInfo user through updateUI, and then parks the edit panel off screen. Profile edits
 * go from onClickBtnUpdate's checks and confirmation to updateUser, which sends JSON through
 * UserHelper and on success writes the values back into AppInfo. A picked avatar goes through
 * onImageSelect, a camera or gallery intent, onActivityResult and showPhoto, with m_bpPhoto shared
 * by the image path and updateUser.
 */
package com.dalrivel.ordering.ui.main.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.gps.PermissionsManager;
import com.dalrivel.ordering.helper.ImageHelper;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.LangManager;
import com.dalrivel.ordering.manager.LayoutManager;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.models.User;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.account.card.CardListActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.PhoneNumberUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.UriUtil;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;
import com.dalrivel.ordering.widget.ConfirmAlert;
import com.dalrivel.ordering.widget.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick dispatches on the clicked view's id to the private
 * handlers below.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Views of the read-only profile panel; updateUILanguage switches the layout or text direction
     * of several of them.
     */
    private RelativeLayout containerAccount;
    private ActionBar actionBar;
    private RoundedImageView imgAvatar;
    private ClickImageButton imgCamera;
    private TextView lblName;
    private TextView lblEmail;
    private TextView lblPassword;
    private TextView lblPhone;
    private ClickImageButton btnEdit;
    private TextView lblAccount;
    private RelativeLayout btnSavedCards;
    private RelativeLayout btnSavedPlaces;
    private RelativeLayout btnSignOut;
    private TextView lblMySavedCards;
    private TextView lblMySavedPlaces;
    private TextView lblSignOut;
    private MaterialSpinner spinnerLang;

    /**
     * Views of the edit panel, which is shown and hidden by moving it along Y, not by changing its
     * visibility; see showContainerEdit and hideContainerEdit.
     */
    private ScrollView containerEdit;
    private RoundedImageView imgAvatarEdit;
    private EditText txtFirstName;
    private EditText txtSecondName;
    private EditText txtSurname;
    private EditText txtSecondSurname;
    private EditText txtEmail;
    private EditText txtPassword;
    private LinearLayout containerPhoneNumber;
    private CountryCodePicker ccp;
    private EditText txtPhone;
    private ClickButton btnUpdate;

    /**
     * Takes no arguments and sets no Bundle; all state comes from AppInfo when the view is
     * created.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this fragment as the current one through the BaseFragment helper before any
        // views are bound.
        setCurFragment(this);

        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        containerAccount = rootView.findViewById(R.id.container_account);
        actionBar = rootView.findViewById(R.id.action_bar);
        // The left button goes back, closing the edit panel first if it is open; the right button
        // has no action.
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBtnBack();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });

        imgAvatar = rootView.findViewById(R.id.img_avatar);
        imgCamera = rootView.findViewById(R.id.img_camera);
        lblName = rootView.findViewById(R.id.lbl_name);
        lblEmail = rootView.findViewById(R.id.lbl_email);
        lblPassword = rootView.findViewById(R.id.lbl_password);
        lblPhone = rootView.findViewById(R.id.lbl_phone);
        btnEdit = rootView.findViewById(R.id.btn_edit);
        lblAccount = rootView.findViewById(R.id.lbl_account);
        btnSavedCards = rootView.findViewById(R.id.btn_saved_cards);
        lblMySavedCards = rootView.findViewById(R.id.lbl_my_saved_cards);
        btnSavedPlaces = rootView.findViewById(R.id.btn_saved_places);
        lblMySavedPlaces = rootView.findViewById(R.id.lbl_my_saved_places);
        btnSignOut = rootView.findViewById(R.id.btn_sign_out);
        lblSignOut = rootView.findViewById(R.id.lbl_sign_out);

        containerEdit = rootView.findViewById(R.id.container_edit);
        imgAvatarEdit = rootView.findViewById(R.id.img_avatar_edit);
        txtFirstName = rootView.findViewById(R.id.txt_first_name);
        txtSecondName = rootView.findViewById(R.id.txt_second_name);
        txtSurname = rootView.findViewById(R.id.txt_surname);
        txtSecondSurname = rootView.findViewById(R.id.txt_second_surname);
        txtEmail = rootView.findViewById(R.id.txt_email);
        txtPassword = rootView.findViewById(R.id.txt_password);
        containerPhoneNumber = rootView.findViewById(R.id.container_phone_number);
        ccp = rootView.findViewById(R.id.ccp);
        txtPhone = rootView.findViewById(R.id.txt_phone);
        // Reformats the number as it is typed, by the device locale; onClickBtnUpdate sends the
        // formatted text, separators included, as cellphone.
        txtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        spinnerLang = rootView.findViewById(R.id.spinner_lang);
        btnUpdate = rootView.findViewById(R.id.btn_update);

        imgCamera.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnSavedCards.setOnClickListener(this);
        btnSavedPlaces.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        imgAvatarEdit.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        // Hidden fields are still filled by updateUI, and onClickBtnUpdate still reads and sends
        // their text.
        if (!Config.IS_ENABLE_NAME) {
            txtFirstName.setVisibility(View.GONE);
        }

        if (!Config.IS_ENABLE_MIDDLE_NAME) {
            txtSecondName.setVisibility(View.GONE);
        }

        if (!Config.IS_ENABLE_LAST_NAME) {
            txtSurname.setVisibility(View.GONE);
        }

        if (!Config.IS_ENABLE_SECOND_LAST_NAME) {
            txtSecondSurname.setVisibility(View.GONE);
        }

        if (!Config.IS_ENABLE_EMAIL) {
            txtEmail.setVisibility(View.GONE);
        }

        if(!Config.IS_ENABLE_PASSWORD) {
            txtPassword.setVisibility(View.GONE);
        }

        // Hides the whole phone row, so the country code picker goes with the number field.
        if (!Config.IS_ENABLE_MOBILE_PHONE) {
            containerPhoneNumber.setVisibility(View.GONE);
        }

        if (Config.IS_ENABLE_MULTI_LANGUAGE) {
            spinnerLang.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    // Stores the chosen spinner index as the language and applies it to the
                    // activity, then searches businesses again at the selected address.
                    LangManager.getInstance().setLang(position);
                    AppInfo.getInstance().changeLanguage(activity);
                    // Reload businesses for the selected address
                    final AddressInfo addrInfo = AddressManager.getInstance().selectedAddress();
                    BusinessManager.getInstance().searchBusiness(addrInfo.lat(), addrInfo.lng());

                    // Reloads the account page so that the freshly inflated views take their text
                    // from the new language.
                    onChangeFragment(R.id.fragment_account, Consts.Page.ACCOUNT);
                }
            });

            // Fills the spinner from the list already held; fetchLang is given no listener here.
            updateLangList();
            LangManager.getInstance().fetchLang(null);
        } else {
            spinnerLang.setVisibility(View.GONE);
        }

        // updateUI runs before the panel is hidden; a duration of 0 moves the edit panel off
        // screen at once, so it never shows on first display.
        updateUI();
        hideContainerEdit(0);

        return rootView;
    }

    /**
     * Copies the AppInfo user into both panels and snapshots the saved email and phone. updateUser
     * calls it again after a successful save, so the snapshot then holds the new values.
     */
    private void updateUI() {
        User user = AppInfo.getInstance().user();

        // The avatar is loaded only when a photo URL is set; otherwise both image views keep their
        // current image.
        if (!user.photo().equals("")) {
            ImageLoader.getInstance().displayImage(user.photo(), imgAvatar);
            ImageLoader.getInstance().displayImage(user.photo(), imgAvatarEdit);
        }

        oldEmail = user.email();
        oldPhoneNumber = user.phoneNumber();

        lblName.setText(user.userName());
        lblEmail.setText(user.email());
        lblPassword.setText(AppInfo.getInstance().password());
        lblPhone.setText(user.fullPhoneNumber());

        txtFirstName.setText(user.fName());
        txtSecondName.setText(user.mName());
        txtSurname.setText(user.lName());
        txtSecondSurname.setText(user.sLName());
        txtEmail.setText(user.email());
        txtPhone.setText(user.phoneNumber());
        txtPassword.setText(AppInfo.getInstance().password());

        // A code of 0 or less leaves the picker on its default. Code 1 is shared by several
        // countries, so the country is resolved from the number's ISO code instead. A code such as
        // 44 sets the picker directly.
        if (user.phoneCode() > 0) {
            ccp.setCountryForPhoneCode(user.phoneCode());

            if (user.phoneCode() == 1) {
                String countryIsoCode = PhoneNumberUtils.getInstance().getCountryIsoCode(user.phoneNumber());
                ccp.setCountryForNameCode(countryIsoCode);
            }
        }

        updateUILanguage();
    }

    /**
     * Applies the tab layout, mirrors directions when the layout is RTL, and then sets the static
     * labels again from resources so that they follow the current language.
     */
    private void updateUILanguage() {
        changeTabLayout();

        if (LayoutManager.layoutDirection(activity) == View.LAYOUT_DIRECTION_RTL) {
            containerAccount.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            actionBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            lblEmail.setTextDirection(View.TEXT_DIRECTION_RTL);
            // The password label is aligned by gravity, while the email and phone labels are
            // aligned by text direction.
            lblPassword.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            lblPhone.setTextDirection(View.TEXT_DIRECTION_RTL);
            btnSavedCards.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            btnSavedPlaces.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            spinnerLang.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            containerAccount.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            actionBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            lblEmail.setTextDirection(View.TEXT_DIRECTION_LTR);
            lblPassword.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            lblPhone.setTextDirection(View.TEXT_DIRECTION_LTR);
            btnSavedCards.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            btnSavedPlaces.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            spinnerLang.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        actionBar.setTitle(R.string.lbl_profile);
        lblAccount.setText(R.string.lbl_account);
        lblMySavedCards.setText(R.string.lbl_my_saved_cards);
        lblMySavedPlaces.setText(R.string.lbl_my_saved_places);
        lblSignOut.setText(R.string.lbl_sign_out);
        btnUpdate.setText(R.string.lbl_update);
    }

    @Override
    public void updateLangList() {
        spinnerLang.setItems(LangManager.getInstance().langTitleList());

        if (LangManager.getInstance().langTitleList().size() > 0) {
            // Maps AppInfo's stored language to a spinner index, the same index space that
            // setLang(position) takes on selection.
            int langId = LangManager.getInstance().getLang(AppInfo.getInstance().lang());
            spinnerLang.setSelectedIndex(langId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored as MainActivity; an Activity of any other class would throw
        // ClassCastException here.
        if (context instanceof Activity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Back closes an open edit panel with a 300 ms slide; otherwise it switches to the home page
     * and selects the home tab.
     */
    private void onClickBtnBack() {
        if (isShowedEditPan) {
            hideContainerEdit(300);
        } else {
            onChangeFragment(R.id.fragment_home, Consts.Page.HOME);
            changeTab(Tab.HOME);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_camera) {
            // The profile camera icon sets is_img_camera to true and the edit-panel avatar sets it
            // to false. showPhoto checks the flag to decide between uploading the picked image at
            // once and keeping it for Update.
            is_img_camera = true;
            onImageSelect();
        } else if (v.getId() == R.id.btn_edit) {
            onClickBtnEdit();
        } else if (v.getId() == R.id.btn_saved_cards) {
            onClickBtnSavedCards();
        } else if (v.getId() == R.id.btn_saved_places) {
            onClickBtnSavedPlaces();
        } else if (v.getId() == R.id.img_avatar_edit) {
            is_img_camera = false;
            onClickImageAvatar();
        } else if (v.getId() == R.id.btn_update) {
            onClickBtnUpdate();
        } else if (v.getId() == R.id.btn_sign_out) {
            onClickBtnSignOut();
        }
    }

    private void onClickBtnEdit() {
        showContainerEdit();
    }

    private void onClickBtnSavedCards() {
        Intent intent = new Intent(activity, CardListActivity.class);
        startActivity(intent);
    }

    private void onClickBtnSavedPlaces() {
        // Records ACCOUNT as the previous page before switching to the address fragment with Page
        // NONE.
        Session.getInstance().setPrevPage(Consts.Page.ACCOUNT);
        onChangeFragment(R.id.fragment_address, Consts.Page.NONE);
    }

    private void onClickImageAvatar() {
        onImageSelect();
    }

    /**
     * Clears the selected address, marks the user as logged out and saves AppInfo before leaving.
     * It sets the session to show the address page, then finishes the host so that Back cannot
     * return to the signed-in screen.
     */
    private void onClickBtnSignOut() {
        AddressManager.getInstance().selectAddress(AddressManager.NONE);
        AppInfo.getInstance().setLogin(false);
        AppInfo.getInstance().save();

        Session.getInstance().setShowAddressPage(true);

        Intent intent = new Intent(activity, StartActivity.class);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Saved email and phone captured by updateUI; an empty value means there is none to compare,
     * so no confirmation is asked for that field.
     */
    String oldEmail = "";
    String oldPhoneNumber = "";

    private void onClickBtnUpdate() {
        final String firstName = txtFirstName.getText().toString();
        final String secondName = txtSecondName.getText().toString();
        final String lastName = txtSurname.getText().toString();
        final String secondSurname = txtSecondSurname.getText().toString();
        final String email = txtEmail.getText().toString();
        String strPhoneCode = ccp.getSelectedCountryCode();
        final String phoneNumber = txtPhone.getText().toString();
        final String password = txtPassword.getText().toString();
        // The picker gives the code as digits, so "44" becomes 44 and is sent as
        // country_phone_code.
        final int phoneCode = Integer.parseInt(strPhoneCode);

        // Checks run in the order first name, surname, email, phone; the first empty one shows a
        // toast and stops. Middle name, second surname and password may be empty.
        if (firstName.equals("")) {
            Utils.showToast(R.string.msg_enter_first_name);
            return;
        }

        if (lastName.equals("")) {
            Utils.showToast(R.string.msg_enter_surname);
            return;
        }

        if (email.equals("")) {
            Utils.showToast(R.string.msg_enter_email);
            return;
        }

        if (phoneNumber.equals("")) {
            Utils.showToast(R.string.msg_enter_phone);
            return;
        }

        // Picks the confirmation message. If old email a@x and old phone 555 are both set and only
        // the phone changes, the first two tests fail on the email and the third shows
        // msg_exit_phone. updateUser runs only on OK; with no change it runs directly.
        if (!oldEmail.equals("") && !oldPhoneNumber.equals("") && !email.equals(oldEmail) && !phoneNumber.equals(oldPhoneNumber)) {
            ConfirmAlert alert = new ConfirmAlert(activity);
            alert.setMessage(R.string.msg_exit_email_phone);
            alert.setOnClickListener(new ConfirmAlert.ConfirmAlertListener() {
                @Override
                public void onClickBtnOk() {
                    updateUser(firstName, secondName, lastName, secondSurname, email, phoneNumber, phoneCode, password);
                }
            });
            alert.show();
        } else if (!oldEmail.equals("") && !email.equals(oldEmail)) {
            ConfirmAlert alert = new ConfirmAlert(activity);
            alert.setMessage(R.string.msg_exit_email);
            alert.setOnClickListener(new ConfirmAlert.ConfirmAlertListener() {
                @Override
                public void onClickBtnOk() {
                    updateUser(firstName, secondName, lastName, secondSurname, email, phoneNumber, phoneCode, password);
                }
            });
            alert.show();
        } else if (!oldPhoneNumber.equals("") && !phoneNumber.equals(oldPhoneNumber)) {
            ConfirmAlert alert = new ConfirmAlert(activity);
            alert.setMessage(R.string.msg_exit_phone);
            alert.setOnClickListener(new ConfirmAlert.ConfirmAlertListener() {
                @Override
                public void onClickBtnOk() {
                    updateUser(firstName, secondName, lastName, secondSurname, email, phoneNumber, phoneCode, password);
                }
            });
            alert.show();
        } else {
            updateUser(firstName, secondName, lastName, secondSurname, email, phoneNumber, phoneCode, password);
        }
    }

    /**
     * Builds the request from the given fields, adding the photo only when one has been picked. If
     * JSON or stream handling fails, the stack trace is printed and the request is still sent with
     * the fields put so far.
     */
    private void updateUser(final String firstName, final String secondName, final String lastName, final String secondSurname, final String email, final String phoneNumber, final int phoneCode, final String password) {
        JSONObject params = new JSONObject();

        try {
            params.put("name", firstName);
            params.put("middle_name", secondName);
            params.put("lastname", lastName);
            params.put("second_lastname", secondSurname);
            params.put("email", email);
            params.put("cellphone", phoneNumber);
            params.put("country_phone_code", phoneCode);
            params.put("password", password);

            if (m_bpPhoto != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes the photo as JPEG at quality 80, Base64 without the NO_WRAP flag, and
                // sends it as a data URI with the image/jpeg prefix.
                m_bpPhoto.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.close();
                String photoStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                params.put("photo", "data:image/jpeg;base64," + photoStr);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // The progress dialog shown here is dismissed in both callbacks.
        Utils.showProgress(activity);
        UserHelper.getInstance().update(AppInfo.getInstance().user().getId(), params, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();

                // Mirrors every value that was sent into AppInfo's credentials and user model and
                // saves them; the photo is not written to the model here.
                AppInfo.getInstance().setEmail(email);
                AppInfo.getInstance().setMobile(phoneNumber);
                AppInfo.getInstance().setPassword(password);
                AppInfo.getInstance().user().setFName(firstName);
                AppInfo.getInstance().user().setMName(secondName);
                AppInfo.getInstance().user().setLName(lastName);
                AppInfo.getInstance().user().setSLName(secondSurname);
                AppInfo.getInstance().user().setEmail(email);
                AppInfo.getInstance().user().setPhoneCode(phoneCode);
                AppInfo.getInstance().user().setPhoneNumber(phoneNumber);
                AppInfo.getInstance().save();

                Utils.showToast(R.string.msg_success);
                updateUI();
            }

            @Override
            public void onFailed(String message) {
                Utils.dismissProgress();
                Utils.showToast(message);
            }
        });
    }

    /**
     * Tracks whether the edit panel is on screen, so the back button knows whether to close it or
     * leave the page.
     */
    private boolean isShowedEditPan = false;

    private void showContainerEdit() {
        isShowedEditPan = true;
        // Translation 0 brings the panel back to its laid-out position over 300 ms.
        containerEdit.animate().translationY(0).setDuration(300);
    }

    private void hideContainerEdit(int aniDuration) {
        isShowedEditPan = false;
        // Moves the panel 100 px past the screen height so that it sits fully below the screen;
        // with a 1920 px screen it moves to 2020.
        containerEdit.animate().translationY(Utils.getScreenHeight() + 100).setDuration(aniDuration);
    }

    /**
     * Holds the last picked and processed image; it is shared by showPhoto, updatePhoto and
     * updateUser and stays set after an upload, so a later Update sends it again.
     */
    private Bitmap m_bpPhoto = null;
    private boolean is_img_camera = false;
    /**
     * Uri of the temporary file the camera writes into; onActivityResult reads it back for request
     * 212.
     */
    private Uri mPicPath;

    private void onImageSelect() {
        // Camera permission is required before either choice is offered, gallery included; without
        // it only the request is made, and the user must tap again.
        if (PermissionsManager.isCameraPermissionGranted(activity)) {
            final Dialog dialog = new Dialog(activity, R.style.ImagePickerDialog);
            dialog.setContentView(R.layout.dialog_select_image);
            // Back cannot close the dialog; tapping the background dismisses it instead.
            dialog.setCancelable(false);
            dialog.show();

            View background = dialog.findViewById(R.id.background);
            View layoutTakeImage = dialog.findViewById(R.id.btn_camera);
            View layoutImageLibrary = dialog.findViewById(R.id.btn_gallery);

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layoutTakeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    captureImageViaCamera();
                }
            });
            layoutImageLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    captureImageViaStorage();
                }
            });
        } else {
            PermissionsManager.requestCameraPermission(activity);
        }
    }

    public void captureImageViaStorage() {
        // Picks from the shared image collection; onActivityResult reads the chosen item's Uri
        // from the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // request code for a picture picked from the gallery
        startActivityForResult(intent, 183);
    }

    public void captureImageViaCamera() {
        try {
            // Creates a temporary file and wraps it as a Uri through UriUtil; if creation fails,
            // nothing is launched.
            mPicPath = UriUtil.fromFile(activity, UriUtil.createTmpFileForPic());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent takePicIntent = getTakePicIntent(mPicPath);
        // Ensure that there's a camera activity to handle the intent
        if (takePicIntent.resolveActivity(activity.getPackageManager()) != null) {
            // request code for a picture taken with the camera
            startActivityForResult(takePicIntent, 212);
        }
    }

    /**
     * Grants the camera app read and write access to the Uri. With EXTRA_OUTPUT the full image is
     * written there, not returned in the result data, which is why request 212 reads mPicPath.
     */
    public static Intent getTakePicIntent(Uri uri) {
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePicIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return takePicIntent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MainActivity activity = this.activity;
        // Cancelled or failed results return early and leave m_bpPhoto unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 212) {
            try {
                InputStream stream = this.activity.getContentResolver().openInputStream(mPicPath);
                // Decodes the camera file and passes the bitmap with 800 by 800 to
                // ImageHelper.getPhoto before storing it and showing it.
                Bitmap originalPhoto = BitmapFactory.decodeStream(stream);
                stream.close();
                m_bpPhoto = ImageHelper.getPhoto(originalPhoto, 800, 800);
                showPhoto();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 183) {
            // The gallery Uri is opened through getBitmapFromUri; an IOException leaves
            // originalPhoto null, which is still passed on to ImageHelper.getPhoto.
            Uri uri = data.getData();
            Bitmap originalPhoto = null;
            try {
                originalPhoto = getBitmapFromUri(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            m_bpPhoto = ImageHelper.getPhoto(originalPhoto, 800, 800);
            showPhoto();
        }
    }

    /**
     * Opens the Uri read-only through the content resolver, decodes straight from the file
     * descriptor, then closes the descriptor before returning the bitmap.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Shows the image on both avatar views. Only the profile camera icon uploads it at once; an
     * image picked from the edit panel waits until Update, where updateUser sends it.
     */
    private void showPhoto() {
        imgAvatar.setImageBitmap(m_bpPhoto);
        imgAvatarEdit.setImageBitmap(m_bpPhoto);

        if (is_img_camera) {
            updatePhoto();
        }
    }

    /**
     * Sends only the photo field, with the same JPEG and data URI encoding as updateUser and no
     * progress dialog. On success it clears the camera flag, saves AppInfo and refreshes both
     * panels.
     */
    private void updatePhoto() {
        JSONObject params = new JSONObject();
        try {
            if (m_bpPhoto != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                m_bpPhoto.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.close();

                String photoStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                params.put("photo", "data:image/jpeg;base64," + photoStr);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        UserHelper.getInstance().update(AppInfo.getInstance().user().getId(), params, new BaseListener() {
            @Override
            public void onSuccess() {
                is_img_camera = false;
                AppInfo.getInstance().save();
                updateUI();
            }

            @Override
            public void onFailed(String message) {
                Utils.showToast(message);
            }
        });
    }
}
