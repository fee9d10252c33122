/*
 * Lets the user choose between delivery as soon as possible and a scheduled date and time, and
 * writes the choice to Session when Done is tapped. The schedule type is read from Session once,
 * switched locally by the two option buttons, and shown by updateUI through the tick icons and the
 * schedule container. The date spinner drives the time spinner: each date selection rebuilds
 * m_timeList from that weekday's opening hours. Done reads both lists at the spinners' selected
 * indices, so each list must stay in step with the items its spinner shows.
 */
package com.dalrivel.ordering.ui.main.home.checkout.deliverytime;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.models.OpenTime;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.List;

public class DeliveryTimeActivity extends AppCompatActivity implements View.OnClickListener {
    ActionBar actionBar;
    
    ClickButton btnASAP;
    ImageView icASAPTick;
    ClickButton btnSchedule;
    ImageView icScheduleTick;
    LinearLayout containerSchedule;
    MaterialSpinner spinnerDate;
    MaterialSpinner spinnerTime;
    ClickButton btnDone;
    
    /**
     * Field initialisers run when the activity object is built, before onCreate; initUI replaces
     * this m_timeList before any spinner uses it.
     */
    List<String> m_dayList = DateUtils.dateList();
    List<String> m_timeList = DateUtils.timeList(true);
    /**
     * Local working copy of the schedule type: Session is only updated in onClickBtnDone, so
     * leaving through the action bar's left button discards a switch.
     */
    Consts.ScheduleType m_scheduleType = Session.getInstance().scheduleType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_delivery_time);

        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                finish();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });
        btnASAP = findViewById(R.id.btn_asap);
        icASAPTick = findViewById(R.id.ic_asap_tick);
        btnSchedule = findViewById(R.id.btn_schedule);
        icScheduleTick = findViewById(R.id.ic_schedule_tick);
        containerSchedule = findViewById(R.id.container_schedule);

        spinnerDate = findViewById(R.id.spinner_date);
        spinnerTime = findViewById(R.id.spinner_time);
        btnDone = findViewById(R.id.btn_done);

        btnASAP.setOnClickListener(this);
        btnSchedule.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        spinnerDate.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is today and each later position is one day further on; the schedule
                // starts at Sunday (index 0), as in Business.openTime(). For example, Thursday (5)
                // at position 3 gives (5 - 1 + 3) % 7 = 0, Sunday.
                int dayOfWeek = (DateUtils.curDayOfWeek() - 1 + position) % 7;
                OpenTime openTime = Session.getInstance().business().openTime(dayOfWeek);
                if (position == 0)
                    m_timeList = DateUtils.timeList(true, openTime);
                else
                    m_timeList = DateUtils.timeList(false, openTime);
                // An empty list is swapped for DateUtils.emptyTimeList() so the spinner is not
                // given an empty list; m_timeList and the spinner items are set together so Done's
                // index lookup reads the entry shown.
                if (m_timeList.size() == 0)
                    m_timeList = DateUtils.emptyTimeList();
                spinnerTime.setItems(m_timeList);
            }
        });

        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateUI();
    }

    private void initUI() {
        // Same weekday formula as the date listener at position 0, giving today's index in the
        // Sunday-first schedule.
        int dayOfWeek = DateUtils.curDayOfWeek() - 1;
        OpenTime openTime = Session.getInstance().business().openTime(dayOfWeek);
        m_timeList = DateUtils.timeList(true, openTime);

        spinnerDate.setItems(m_dayList);
        if (m_timeList.size() == 0)
            m_timeList = DateUtils.emptyTimeList();
        spinnerTime.setItems(m_timeList);
    }

    private void updateUI() {
        // ASAP shows only its own tick; any other type shows the schedule tick together with the
        // date and time pickers.
        if (m_scheduleType == Consts.ScheduleType.ASAP) {
            icASAPTick.setVisibility(View.VISIBLE);
            icScheduleTick.setVisibility(View.GONE);
            containerSchedule.setVisibility(View.GONE);
        } else {
            icASAPTick.setVisibility(View.GONE);
            icScheduleTick.setVisibility(View.VISIBLE);
            containerSchedule.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both option buttons and Done share this listener; the view id picks the handler, and any
        // other id is ignored.
        if (v.getId() == R.id.btn_asap)
            onClickBtnASAP();
        else if (v.getId() == R.id.btn_schedule)
            onClickBtnSchedule();
        else if (v.getId() == R.id.btn_done)
            onClickBtnDone();
    }

    private void onClickBtnASAP() {
        m_scheduleType = Consts.ScheduleType.ASAP;
        updateUI();
    }

    private void onClickBtnSchedule() {
        m_scheduleType = Consts.ScheduleType.SCHEDULE;
        updateUI();
    }

    private void onClickBtnDone() {
        // Date and time are written to Session even when ASAP is the selected type.
        String date = m_dayList.get(spinnerDate.getSelectedIndex());
        String time = m_timeList.get(spinnerTime.getSelectedIndex());
        Session.getInstance().setDeliveryDate(date);
        Session.getInstance().setDeliveryTime(time);
        Session.getInstance().setScheduleType(m_scheduleType);
        finish();
    }
}
