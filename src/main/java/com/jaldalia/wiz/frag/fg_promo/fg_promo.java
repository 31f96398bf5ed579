/*
 * Fragment with a promo list under a themed title: onCreateView inflates the layout, binds a
 * PromoAdapter to the list, styles the subtitle from ThemeManager and posts GONE for the
 * ad-visibility key. onDestroy posts VISIBLE for that key.
 */
package com.jaldalia.wiz.frag.fg_promo;

import com.jaldalia.mulang.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import r4.PromoAdapter;

import s4.EventKeys;

import app.util.EventDispatcher;
import app.util.ThemeManager;

public class fg_promo extends Fragment {

    ListView listView;
    TextView titleView;
    TextView subtitleView;
    private View rootView;
    public PromoAdapter promoAds;
    boolean adsVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.promoFragment, container, false);

        listView = rootView.findViewById(R.id.list);
        titleView = rootView.findViewById(R.id.title);
        subtitleView = rootView.findViewById(R.id.subtitle);

        // Reset on each view creation, since the fragment instance can outlive its view and get a
        // new one.
        adsVisible = true;

        promoAds = new PromoAdapter();
        promoAds.attach(this, listView);
        setupAds();
        // applyTitleStyle reads subtitleView, so it must run after the findViewById calls above.
        applyTitleStyle();

        // GONE is posted when the view is created; onDestroy later posts VISIBLE for the same key.
        EventDispatcher.postEvent(EventKeys.ad_visi__set, View.GONE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Released with the view so a fragment kept on the back stack holds no old list or
        // adapter.
        listView = null;
        promoAds = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.postEvent(EventKeys.ad_visi__set, View.VISIBLE);
    }

    public void applyTitleStyle() {
        subtitleView.setBackground(ThemeManager.getBgDrawable());
        subtitleView.setTextColor(ThemeManager.primaryTextColor);
    }

    public void setupAds() {}
}
