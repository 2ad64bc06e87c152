/*
 * Shows one ViewPager page per cinema, listing today's films as groups and their showings as
 * children, read only from the schedule cache, with an empty-state view when nothing usable is
 * cached. Each page that becomes current shows its date and is saved as the last cinema. A film's
 * ticket button opens a full-screen exchange dialog built from the ticket cache. The menu key
 * opens a menu whose result goes to CinemaSelectActivity.onMenuResult with this activity's
 * handler.
 */
package com.qualatec.piaolalayx.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.ability.AppManager;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.ability.SettingUtil;
import com.qualatec.piaolalayx.business.BusinessHandler;
import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.business.data.FilmInfo;
import com.qualatec.piaolalayx.business.data.LastInfo;
import com.qualatec.piaolalayx.business.data.StreakDetail;
import com.qualatec.piaolalayx.business.data.StreakInfo;
import com.qualatec.piaolalayx.business.data.TicketInfo;
import com.qualatec.piaolalayx.business.data.cache.CacheData;

import java.util.ArrayList;

/** 影院排期及积分兑换，每个影院一页 */
public class MovieSelectActivity extends Activity {

	/**
	 * Parallel arrays from the intent: index i of both is one cinema, and the page position
	 * indexes them. Both must be non-null, and names must be at least as long as codes.
	 */
	private String[] cinemaNames;
	private String[] cinemaCodes;
	/**
	 * Prefix of every cache key read here, e.g. "0731" before a cinema code.
	 */
	private String cityCode;
	/**
	 * Loading overlay: hidden at start, shown while a city load runs, and its visibility decides
	 * whether the menu key opens the menu.
	 */
	private FrameLayout loading;
	private TextView date;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_grid);
		AppManager.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		cinemaNames = intent.getStringArrayExtra("name");
		// The extra key is spelled "cinameCode", so the sender must use the same spelling.
		cinemaCodes = intent.getStringArrayExtra("cinameCode");
		cityCode = intent.getStringExtra("city");
		// Page to open first, 0 when absent; it must be a valid index, since showCinema indexes
		// the arrays with it.
		int current = intent.getIntExtra("current", 0);
		loading = (FrameLayout) findViewById(R.id.loading);
		loading.setVisibility(View.INVISIBLE);
		date = (TextView) findViewById(R.id.tv_date);
		ViewPager pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(new CinemaPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCinema(position);
			}
		});
		pager.setCurrentItem(current);
		// onPageSelected fires only when the page changes, and page 0 is already current, so
		// calling showCinema directly covers the first page.
		showCinema(current);
	}

	/** 显示当前影院的日期，并记住该影院供下次启动使用 */
	private void showCinema(int position) {
		StreakInfo streak = streak(position);
		// Falls back to an empty date when the cinema has no cached schedule or the schedule has
		// no date.
		date.setText(streak != null && streak.currentDate != null ? streak.currentDate : "");
		// Every page shown overwrites the stored last cinema, so the one current when the user
		// leaves is the one kept.
		DatabaseUtil.getInstance(this).saveLastInfo(
				new LastInfo(cityCode, cinemaCodes[position], cinemaNames[position]));
		SettingUtil.saveFirstLogin(this);
	}

	/** 该影院今日场次的缓存 */
	private StreakInfo streak(int position) {
		// Same key as the schedule cache, e.g. city "0731", cinema "C01" and flag "1" give
		// "0731C011". Returns null when nothing is cached; this activity makes no request.
		return CacheData.streakInfo.get(cityCode + cinemaCodes[position]
				+ BusinessManager.STREAK_TIMEFLAG_TODAY);
	}

	/**
	 * Inflates each cinema page when the ViewPager asks for it and removes it when the page is
	 * discarded; the page view itself is the key object, matched by identity.
	 */
	private class CinemaPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return cinemaCodes.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = inflater.inflate(R.layout.movie_select, null);
			((TextView) page.findViewById(R.id.tv_cinima_name)).setText(cinemaNames[position]);
			StreakInfo streak = streak(position);
			ExpandableListView list = (ExpandableListView) page.findViewById(R.id.movie_list);
			// A cached reply with desc set counts as a failure, as does a missing or empty film
			// list; in those cases the list is hidden and the empty-state view is shown.
			if (streak == null || streak.desc != null || streak.filmList == null
					|| streak.filmList.size() <= 0) {
				list.setVisibility(View.GONE);
				page.findViewById(R.id.streak_null).setVisibility(View.VISIBLE);
			} else {
				// The page position goes with the adapter so the ticket buttons know which cinema
				// they exchange for.
				list.setAdapter(new FilmAdapter(streak.filmList, position));
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** 影片为组，今日场次为子项 */
	private class FilmAdapter extends BaseExpandableListAdapter {
		private ArrayList<FilmInfo> films;
		private int cinema;

		FilmAdapter(ArrayList<FilmInfo> films, int cinema) {
			this.films = films;
			this.cinema = cinema;
		}

		@Override
		public int getGroupCount() {
			return films.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<StreakDetail> streaks = films.get(groupPosition).todayStreakList;
			// A film with no list for today shows no children instead of failing.
			return streaks == null ? 0 : streaks.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return films.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return films.get(groupPosition).todayStreakList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so the text, the arrow and the click listener
			// are set again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.movie_group_item, null);
			}
			((TextView) convertView.findViewById(R.id.tv_movie_name))
					.setText(films.get(groupPosition).filmName);
			((ImageView) convertView.findViewById(R.id.iv_mark_movie)).setImageResource(
					isExpanded ? R.drawable.arrow_down : R.drawable.arrow_right);
			// The listener uses only the adapter's cinema, so every film on a page opens the same
			// cinema's dialog.
			convertView.findViewById(R.id.ticket).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTicketDialog(cinema);
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.movie_child_item, null);
			}
			StreakDetail streak = films.get(groupPosition).todayStreakList.get(childPosition);
			((TextView) convertView.findViewById(R.id.tv_mivie_time)).setText(streak.playTime);
			((TextView) convertView.findViewById(R.id.tv_movie_language)).setText(streak.language);
			((TextView) convertView.findViewById(R.id.tv_movie_type)).setText(streak.type);
			((TextView) convertView.findViewById(R.id.tv_movie_price)).setText(streak.salePrice);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Showing rows are for display only, so tapping them does nothing.
			return false;
		}
	}

	/** 积分兑换面板 */
	private void showTicketDialog(final int cinema) {
		final Dialog dialog = new Dialog(this, R.style.dialog_fullscreen);
		View content = View.inflate(this, R.layout.ticket_content, null);
		((TextView) content.findViewById(R.id.tv_cinemas_name)).setText(cinemaNames[cinema]);
		// The ticket cache is keyed by city and cinema code with no day flag. A null entry hides
		// both exchange buttons.
		TicketInfo ticket = CacheData.ticketInfo.get(cityCode + cinemaCodes[cinema]);
		bindExchange(content.findViewById(R.id.btn_common),
				BusinessHandler.EXCHANGE_TYPE_COMMON, ticket, cinema, dialog);
		bindExchange(content.findViewById(R.id.btn_mobile),
				BusinessHandler.EXCHANGE_TYPE_MOBILE, ticket, cinema, dialog);
		content.findViewById(R.id.btn_download).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessHandler.startPiaolala(MovieSelectActivity.this);
			}
		});
		dialog.setContentView(content);
		dialog.show();
	}

	/** COMMON兑换第一种票，MOBILE兑换第二种票；没有该票种时隐藏按钮 */
	private void bindExchange(View button, final int type, final TicketInfo ticket,
			final int cinema, final Dialog dialog) {
		// The type doubles as the list index, so a button shows only when the list holds more than
		// type entries; with one ticket, type 1 is hidden.
		if (ticket == null || ticket.desc != null || ticket.ticketList == null
				|| ticket.ticketList.size() <= type) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exchange and a usage report naming the cinema and the chosen ticket's
				// commodity id both run before the dialog closes.
				BusinessHandler.exchangeTicket(MovieSelectActivity.this, type, ticket);
				BusinessHandler.reportUseSelected(MovieSelectActivity.this,
						cinemaCodes[cinema], ticket.ticketList.get(type).commodityID);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Receives city-load progress via onMenuResult: BEGIN shows the overlay, SUCCESS hides it and
	 * opens the city list, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BusinessHandler.LOAD_CITY_BEGIN:
				loading.setVisibility(View.VISIBLE);
				break;
			case BusinessHandler.LOAD_CITY_SUCCESS:
				loading.setVisibility(View.GONE);
				startActivity(new Intent(MovieSelectActivity.this, CitySelectionActivity.class));
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 加载中不响应菜单键；菜单返回ResultCode时打开城市列表
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!loading.isShown()) {
				// Request code 11 is not checked on return, since every result goes to
				// onMenuResult.
				startActivityForResult(new Intent(this, TranslucentButton.class), 11);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			// The menu key is consumed even while loading, so it never reaches the default
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, a cancel included, is handed over together with the handler;
		// onMenuResult decides what follows.
		CinemaSelectActivity.onMenuResult(this, resultCode, handler);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
