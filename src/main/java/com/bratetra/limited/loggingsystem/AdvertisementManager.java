package com.bratetra.limited.loggingsystem;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.goodex.lib.AppConnect;

/**
 * A banner ad and an icon ad, each a view from the ad SDK in the game's FrameLayout. showAds,
 * showIconAds and hideIconAds act at once; the set* calls take effect at the next process or
 * processIcon, which also put a fresh ad in place every 30 seconds. disableAds is for good.
 */
public class AdvertisementManager
{
	private static final float REFRESH_MS = 30000.f;
	private FrameLayout m_layout;
	private Activity m_activity;
	private View m_banner;
	private View m_icon;
	private FrameLayout.LayoutParams m_bannerParams;
	private FrameLayout.LayoutParams m_iconParams;
	private boolean m_showAds = false;
	private boolean m_showIconAds = false;
	private boolean m_disabled = false;
	private float m_bannerTime = 0;
	private float m_iconTime = 0;

	public AdvertisementManager(FrameLayout layout, Activity activity)
	{
		m_layout = layout;
		m_activity = activity;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		m_bannerParams = new FrameLayout.LayoutParams(dm.widthPixels, (int)(50 * dm.density), Gravity.BOTTOM);
		int iconSize = (int)(50 * dm.density);
		m_iconParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.TOP | Gravity.LEFT);
		m_banner = newAd(null, m_bannerParams);
		m_icon = newAd(null, m_iconParams);
	}

	// A fresh ad from the SDK, put where old was (or on top), keeping old's visibility.
	private View newAd(View old, FrameLayout.LayoutParams params)
	{
		View ad = AppConnect.getInstance(m_activity).getPopAdView(m_activity, params.width, params.height);
		int index = -1;
		ad.setVisibility(View.GONE);
		if (old != null)
		{
			index = m_layout.indexOfChild(old);
			ad.setVisibility(old.getVisibility());
			m_layout.removeView(old);
		}
		m_layout.addView(ad, index, params);
		return ad;
	}

	private void apply()
	{
		if (m_disabled)
			return;
		m_banner.setVisibility(m_showAds ? View.VISIBLE : View.GONE);
		m_icon.setVisibility(m_showIconAds ? View.VISIBLE : View.GONE);
	}

	public void setGravity(int gravity)
	{
		m_bannerParams.gravity = gravity;
		m_banner.setLayoutParams(m_bannerParams);
	}

	public void setIconAdsPositionTo(int x, int y)
	{
		m_iconParams.leftMargin = x;
		m_iconParams.topMargin = y;
		m_icon.setLayoutParams(m_iconParams);
	}

	public void showAds()
	{
		m_showAds = true;
		apply();
	}

	public void showIconAds()
	{
		m_showIconAds = true;
		apply();
	}

	public void hideIconAds()
	{
		m_showIconAds = false;
		apply();
	}

	public void setShowAds()
	{
		m_showAds = true;
	}

	public void setHideAds()
	{
		m_showAds = false;
	}

	public void setShowIconAds()
	{
		m_showIconAds = true;
	}

	public void setHideIconAds()
	{
		m_showIconAds = false;
	}

	public void process(float ms)
	{
		if (m_disabled)
			return;
		m_bannerTime += ms;
		if (m_bannerTime >= REFRESH_MS)
		{
			m_bannerTime = 0;
			m_banner = newAd(m_banner, m_bannerParams);
		}
		m_banner.setVisibility(m_showAds ? View.VISIBLE : View.GONE);
	}

	public void processIcon(float ms)
	{
		if (m_disabled)
			return;
		m_iconTime += ms;
		if (m_iconTime >= REFRESH_MS)
		{
			m_iconTime = 0;
			m_icon = newAd(m_icon, m_iconParams);
		}
		m_icon.setVisibility(m_showIconAds ? View.VISIBLE : View.GONE);
	}

	public void disableAds()
	{
		if (m_disabled)
			return;
		m_disabled = true;
		m_layout.removeView(m_banner);
		m_layout.removeView(m_icon);
	}
}
