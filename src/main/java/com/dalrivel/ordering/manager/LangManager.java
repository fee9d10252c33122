/*
 * Holds the enabled languages and their names in two lists that share indexes, loaded through
 * LangHelper. onSuccess keeps enabled languages only and applies the default one to AppInfo while
 * no Session has started. It then calls the optional listener and broadcasts LANG_LIST. An index
 * picked from langTitleList() therefore selects the same language in setLang and getLang(int).
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.LangHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Lang;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.Session;

import java.util.ArrayList;
import java.util.List;

public class LangManager implements LangHelper.LangListListener {
    private static LangManager instance;
    private List<Lang> m_langList = new ArrayList<>();

    /**
     * Filled alongside m_langList in onSuccess, so position i names the language at position i
     * there.
     */
    private List<String> m_langTitleList = new ArrayList<>();
    private BaseListener m_listener = null;

    public static LangManager getInstance() {
        if (instance == null) {
            instance = new LangManager();
        }
        return instance;
    }

    public List<String> langTitleList() {
        return m_langTitleList;
    }
    /**
     * index must be a valid position in langTitleList(); List.get throws otherwise.
     */
    public void setLang(int index) {
        Lang lang = m_langList.get(index);
        AppInfo.getInstance().setLang(lang.langCode());
    }

    /**
     * Returns 0 when no language has this code, so an unknown code maps to the first language and
     * cannot be told apart from a match at 0.
     */
    public int getLang(String langCode) {
        for (int i = 0; i < m_langList.size(); i ++) {
            Lang lang = m_langList.get(i);
            if (lang.langCode().equals(langCode))
                return i;
        }
        return 0;
    }
    public Lang getLang(int index) {
        return m_langList.get(index);
    }

    public void fetchLang(BaseListener listener) {
        m_listener = listener;
        LangHelper.getInstance().getLanguages(this);
    }

    @Override
    public void onSuccess(List<Lang> langList) {
        m_langList.clear();
        m_langTitleList.clear();

        for (int index = 0; index < langList.size(); index ++) {
            Lang lang = langList.get(index);

            if (lang.isEnable()) {
                m_langList.add(lang);
                m_langTitleList.add(lang.getName());
                // Each enabled default language sets the code in turn, so with several defaults
                // the last one is applied.
                if (!Session.getInstance().isStarted() && lang.isDefault()) {
                    AppInfo.getInstance().setLang(lang.langCode());
                }
            }
        }

        if (m_listener != null) {
            m_listener.onSuccess();
        }
        Intent intent = new Intent(Consts.LANG_LIST);
        App.context().sendBroadcast(intent);
    }

    @Override
    public void onFailed(String msg) {
        // Failure leaves both lists unchanged and sends no broadcast.
        if (m_listener != null) {
            m_listener.onFailed(msg);
        }
    }
}
