/*
 * Collects a four-part star rating and a written comment for the order held in Session, then
 * submits them and returns to the order list. onCreateView gathers five star views per category
 * and tags each with its zero-based index. It routes every click to onClick, which picks the
 * category by view id and recolours that row. The chosen scores live in four int fields, which
 * onClickBtnContinue posts through BusinessHelper.addReview together with the comment text. On
 * success it refreshes the orders and navigates back. The header shows the logo and name of the
 * order's business.
 */
package com.dalrivel.ordering.ui.main.myorders.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.BusinessHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.OrderManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends BaseFragment implements View.OnClickListener {
    ActionBar actionBar;
    ClickButton btnContinue;
    EditText txtComments;
    ImageView imgBusinessLogo;
    TextView lblBusinessName;

    /**
     * Each list holds the five star views of one category in order 0 to 4, so a list index equals
     * the tag and the star number minus one.
     */
    List<ImageView> imgQualityStarList = new ArrayList<>();
    List<ImageView> imgPunctualityStarList = new ArrayList<>();
    List<ImageView> imgServiceStarList = new ArrayList<>();
    List<ImageView> imgPackagingStarList = new ArrayList<>();
    /**
     * Scores range from 1 to 5 and start at 1, so a category the user never taps is submitted as
     * 1.
     */
    int quality = 1;
    int punctuality = 1;
    int service = 1;
    int packaging = 1;

    public static ReviewFragment newInstance() {
        ReviewFragment fragment = new ReviewFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCurFragment(this);
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        actionBar = view.findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onBack();

            }
            @Override
            public void onClickedButtonRight() {

            }
        });

        imgBusinessLogo = view.findViewById(R.id.img_business_logo);
        lblBusinessName = view.findViewById(R.id.lbl_business_name);

        imgQualityStarList.add(view.findViewById(R.id.img_q_0));
        imgQualityStarList.add(view.findViewById(R.id.img_q_1));
        imgQualityStarList.add(view.findViewById(R.id.img_q_2));
        imgQualityStarList.add(view.findViewById(R.id.img_q_3));
        imgQualityStarList.add(view.findViewById(R.id.img_q_4));

        imgPunctualityStarList.add(view.findViewById(R.id.img_p_0));
        imgPunctualityStarList.add(view.findViewById(R.id.img_p_1));
        imgPunctualityStarList.add(view.findViewById(R.id.img_p_2));
        imgPunctualityStarList.add(view.findViewById(R.id.img_p_3));
        imgPunctualityStarList.add(view.findViewById(R.id.img_p_4));

        imgServiceStarList.add(view.findViewById(R.id.img_s_0));
        imgServiceStarList.add(view.findViewById(R.id.img_s_1));
        imgServiceStarList.add(view.findViewById(R.id.img_s_2));
        imgServiceStarList.add(view.findViewById(R.id.img_s_3));
        imgServiceStarList.add(view.findViewById(R.id.img_s_4));

        imgPackagingStarList.add(view.findViewById(R.id.img_pq_0));
        imgPackagingStarList.add(view.findViewById(R.id.img_pq_1));
        imgPackagingStarList.add(view.findViewById(R.id.img_pq_2));
        imgPackagingStarList.add(view.findViewById(R.id.img_pq_3));
        imgPackagingStarList.add(view.findViewById(R.id.img_pq_4));

        txtComments = view.findViewById(R.id.txt_comments);

        btnContinue = view.findViewById(R.id.btn_continue);

        // Every star is tagged with its index because onClick reads the tag as the position. The
        // loop relies on each list holding exactly the five views added above.
        for (int i = 0; i < 5; i++) {
            imgQualityStarList.get(i).setTag(i);
            imgQualityStarList.get(i).setOnClickListener(this);
            imgPunctualityStarList.get(i).setTag(i);
            imgPunctualityStarList.get(i).setOnClickListener(this);
            imgServiceStarList.get(i).setTag(i);
            imgServiceStarList.get(i).setOnClickListener(this);
            imgPackagingStarList.get(i).setTag(i);
            imgPackagingStarList.get(i).setOnClickListener(this);
        }

        // onClick casts every view's tag to int before it checks the id, so the button also needs
        // an int tag; a null tag would throw a NullPointerException on unboxing.
        btnContinue.setTag(0);
        btnContinue.setOnClickListener(this);
        updateUI();
        return view;
    }

    /**
     * Fills the header from the session order. It prefers the business that BusinessManager holds
     * for the order's businessId and falls back to the copy carried by the order when the manager
     * returns null.
     */
    private void updateUI() {
        Order order = Session.getInstance().order();
        Business business = BusinessManager.getInstance().businessById(order.businessId());
        if (business == null)
            business = order.business();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(business.logo(), imgBusinessLogo, ImageOption.option());
        String lblBusinessNameText = LangUtils.getInstance().getString(R.string.lbl_rating_to) + " " + business.getName();
        lblBusinessName.setText(lblBusinessNameText);
    }

    private void onBack() {
        // Leaving the review always swaps back to the My Orders page, both from the action bar and
        // after a successful submit.
        onChangeFragment(R.id.fragment_my_orders, Consts.Page.MY_ORDERS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for the colour lookups and the progress dialog used later. The cast
        // assumes the host is a MainActivity.
        if (context instanceof Activity){
            this.activity =(MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Star views and the continue button all share this handler. The id decides which category
        // the click belongs to, and the tag gives the star index within that category.
        int id = view.getId();
        int position = (int)view.getTag();

        if (id == R.id.img_q_0  ||
                id == R.id.img_q_1  ||
                id == R.id.img_q_2  ||
                id == R.id.img_q_3  ||
                id == R.id.img_q_4  ) {
            onClickImgQuality(position);
        } else if (id == R.id.img_p_0  ||
                id == R.id.img_p_1  ||
                id == R.id.img_p_2  ||
                id == R.id.img_p_3  ||
                id == R.id.img_p_4  ) {
            // The punctuality row goes through onClickImgDelivery and is later sent under the
            // "delivery" key.
            onClickImgDelivery(position);
        }  else if (id == R.id.img_s_0  ||
                id == R.id.img_s_1  ||
                id == R.id.img_s_2  ||
                id == R.id.img_s_3  ||
                id == R.id.img_s_4  ) {
            onClickImgService(position);
        } else if (id == R.id.img_pq_0  ||
                id == R.id.img_pq_1  ||
                id == R.id.img_pq_2  ||
                id == R.id.img_pq_3  ||
                id == R.id.img_pq_4  ) {
            onClickImgPackaging(position);
        } else if (id == R.id.btn_continue) {
            onClickBtnContinue();
        }
    }

    /**
     * Sets the score and repaints the row so stars up to the tapped one use the primary colour and
     * the rest use the hint colour. For example, tapping img_q_2 (tag 2) sets quality to 3, tints
     * stars 0 to 2 primary and tints stars 3 and 4 hint.
     */
    private void onClickImgQuality(int position) {
        quality = position + 1;
        for (int i= 0; i < quality; i++) {
            imgQualityStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        for (int i= quality; i < 5; i++) {
            imgQualityStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.hint));
        }
    }

    /**
     * Same fill-up-to-the-tapped-star scheme as quality, applied to the punctuality row.
     */
    private void onClickImgDelivery(int position) {
        punctuality = position + 1;
        for (int i= 0; i < punctuality; i++) {
            imgPunctualityStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        for (int i= punctuality; i < 5; i++) {
            imgPunctualityStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.hint));
        }
    }

    /**
     * Same scheme for the service row.
     */
    private void onClickImgService(int position) {
        service = position + 1;
        for (int i= 0; i < service; i++) {
            imgServiceStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        for (int i= service; i < 5; i++) {
            imgServiceStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.hint));
        }
    }

    /**
     * Same scheme for the packaging row.
     */
    private void onClickImgPackaging(int position) {
        packaging = position + 1;
        for (int i= 0; i < packaging; i++) {
            imgPackagingStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        for (int i= packaging; i < 5; i++) {
            imgPackagingStarList.get(i).setColorFilter(ContextCompat.getColor(activity, R.color.hint));
        }

    }

    private void onClickBtnContinue() {
        String comments = txtComments.getText().toString();
        // An empty comment blocks submission with a toast. There is no trim, so a comment made
        // only of spaces passes this check.
        if (comments.equals("")) {
            Utils.showToast(R.string.msg_enter_comment);
            return;
        }
        Order order = Session.getInstance().order();
        RequestParams params = new RequestParams();
        // The server keys differ from the field names: punctuality is sent as "delivery" and
        // packaging as "package".
        params.put("user_id", AppInfo.getInstance().user().getId());
        params.put("order_id", order.getId());
        params.put("quality", quality);
        params.put("delivery", punctuality);
        params.put("service", service);
        params.put("package", packaging);
        params.put("comment", comments);

        // The progress dialog is shown before the request, and both callbacks dismiss it before
        // showing their toast.
        Utils.showProgress(activity);
        BusinessHelper.getInstance().addReview(order.businessId(), params, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                Utils.showToast(R.string.msg_success);
                // The order list is refetched before navigating back, so the My Orders page can
                // reflect the new review.
                OrderManager.getInstance().fetchOrderList();
                onBack();
            }

            @Override
            public void onFailed(String message) {
                Utils.dismissProgress();
                Utils.showToast(message);
            }
        });
    }
}
