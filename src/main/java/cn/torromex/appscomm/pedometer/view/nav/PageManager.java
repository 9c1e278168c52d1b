/*
 * Shows one page at a time in a shared content container and keeps each page object for reuse.
 * init must run before showPage or getContext, since both use the container it finds. showPage
 * reuses the cached page for a class or builds one through its Context constructor, pauses the
 * outgoing page, swaps views and records the previous and active pages in AppConfig. It then
 * notifies observers with the new page's id and resumes the page. The other public methods run
 * lifecycle calls over every cached page or remove entries from the cache.
 */
package cn.torromex.appscomm.pedometer.view.nav;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Set;

/**
 * Page controller
 */
public class PageManager extends Observable {

    private static PageManager instance = new PageManager();

    public static PageManager getInstance() {
        return instance;
    }

    /**
     * Keyed by simple class name, so one cached instance per name.
     */
    private Map<String, BaseUI> pages = new HashMap<String, BaseUI>();

    private RelativeLayout contentLayout;

    /**
     * hide the constructor method to prevent create class by default
     */
    private PageManager() {
    }

    /**
     * find the content container view
     *
     * @param activity
     */
    public void init(Activity activity) {
        contentLayout = (RelativeLayout) activity.findViewById(R.id.rl_middle);
    }

    public Context getContext() {
        return contentLayout.getContext();
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    public void clearPages() {
        try {
            Set<Entry<String, BaseUI>> set = pages.entrySet();
            // If an onDestroy throws, the catch ends the loop quietly: later pages are not
            // destroyed and the map is not cleared.
            for (Entry<String, BaseUI> entry : set) {
                entry.getValue().onDestroy();
            }
            pages.clear();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Only drops the cache entry without calling onDestroy, so the next showPage for that class
     * builds a new instance. A null class gives an empty name and changes nothing.
     */
    public void removePage(Class<?> cls) {
        try {
            String className = "";
            if (null != cls) {
                className = cls.getSimpleName();
            }
            if (null != pages && !TextUtils.isEmpty(className) && pages.containsKey(className)) {
                pages.remove(className);
            }
        } catch (Exception e) {
        }
    }

    public void startAll() {
        Set<Entry<String, BaseUI>> set = pages.entrySet();
        for (Entry<String, BaseUI> entry : set) {
            entry.getValue().onStart();
        }
    }

    public void stopAll() {
        Set<Entry<String, BaseUI>> set = pages.entrySet();
        for (Entry<String, BaseUI> entry : set) {
            entry.getValue().onStop();
        }
    }

    public void destroyPages() {
        try {
            // Iterates over a copy of the entries so that the map can change during the callbacks
            // without disturbing the loop; the map itself is left unchanged.
            Set<Entry<String, BaseUI>> set = new HashSet<Entry<String, BaseUI>>(pages.entrySet());
            for (Entry<String, BaseUI> entry : set) {
                entry.getValue().onDestroy();
            }
        } catch (Exception e) {
        }
    }

    public void showPage(Class<? extends BaseUI> cls, Bundle bundle) {
        // Asking for the page already shown does nothing: no pause, resume or notification.
        if (null == cls || (null != AppConfig.activeUI && AppConfig.activeUI.getClass() == cls)) {
            return;
        }

        String className = cls.getSimpleName();
        BaseUI page = null;
        if (pages.containsKey(className)) {
            page = pages.get(className);
        } else {
            try {
                // If the class has no public constructor taking a Context, or the constructor
                // throws, the method returns before any page or view has changed.
                page = cls.getConstructor(Context.class).newInstance(getContext());
                pages.put(className, page);
            } catch (Exception e) {
                return;
            }
        }
        if (null != page) {
            page.setBundle(bundle);
        }
        if (null != AppConfig.activeUI) {
            AppConfig.activeUI.onPause();
        }

        AppConfig.previousUI = AppConfig.activeUI;

        // The outgoing page's view is removed here, but the page object stays in the cache.
        contentLayout.removeAllViews();

        View v = page.getView();
        // A ViewGroup refuses to add a child that still has a parent, so the view is first
        // detached from wherever it sits.
        if (null != v.getParent()) {
            ((ViewGroup) v.getParent()).removeAllViews();
        }

        contentLayout.addView(v);
        AppConfig.activeUI = page;

        // Observers are notified before onResume, so the bottom bar already matches the new page
        // when it resumes.
        notifyChanged();

        AppConfig.activeUI.onResume();
    }

    public void openPage(Class<? extends BaseUI> cls) {
        showPage(cls, null);
    }

    /**
     * Tells observers the id of the page now shown.
     */
    private void notifyChanged() {
        // notifyObservers sends nothing unless the changed flag is set, and it clears the flag
        // again, so each switch needs this call.
        setChanged();
        notifyObservers(AppConfig.activeUI.getID());
    }
}
