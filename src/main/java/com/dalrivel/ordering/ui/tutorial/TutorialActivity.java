/*
 * Runs the first-launch tutorial: a ViewPager shows the pages from TutorialPagerAdapter while a
 * row of dot views marks the current page. Pressing the skip button marks the app as installed,
 * which SplashActivity checks to bypass the tutorial on later launches, then opens the start
 * screen.
 */
package com.dalrivel.ordering.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity implements View.OnClickListener {
    ClickButton btnSkipNow;

    /**
     * One dot per tutorial page, in page order; setDot indexes this list by pager position, so it
     * needs at least as many entries as the adapter has pages or get throws.
     */
    List<View> m_dotList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInfo.getInstance().changeLanguage(this);

        setContentView(R.layout.activity_tutorial);

        LangUtils.getInstance().setActivity(this);

        final ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new TutorialPagerAdapter(this));

        // Seven dots to match the adapter's seven pages.
        m_dotList.add(findViewById(R.id.dot_1));
        m_dotList.add(findViewById(R.id.dot_2));
        m_dotList.add(findViewById(R.id.dot_3));
        m_dotList.add(findViewById(R.id.dot_4));
        m_dotList.add(findViewById(R.id.dot_5));
        m_dotList.add(findViewById(R.id.dot_6));
        m_dotList.add(findViewById(R.id.dot_7));

        btnSkipNow = findViewById(R.id.btn_skip_now);
        btnSkipNow.setOnClickListener(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Clears every dot and then fills only the selected one; moving to position 2 leaves dot_3
     * filled and the rest blank. The look before any page change comes from the layout, since
     * nothing calls this at startup.
     */
    private void setDot(int position) {
        for(int i=0; i<m_dotList.size(); i++) {
            m_dotList.get(i).setBackgroundResource(R.drawable.dot_blank);
        }

        m_dotList.get(position).setBackgroundResource(R.drawable.dot_fill);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip_now:
                onClickBtnSkipNow();
                break;
        }
    }

    private void onClickBtnSkipNow() {
        // The installed flag is written to preferences here, so the tutorial is skipped on the
        // next launch even if the app is closed right after.
        AppInfo.getInstance().setInstalled();

        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
