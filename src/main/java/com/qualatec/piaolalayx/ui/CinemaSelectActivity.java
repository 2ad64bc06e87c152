/*
 * Shows a city's cinemas grouped by area in an expandable list and, once one is tapped, prefetches
 * its data off the UI thread before opening MovieSelectActivity. init reads the city code from the
 * launching intent and fills the list through MyAdapter. A tap stores the chosen name and code in
 * static fields and posts a message to handler, which starts AsyncTasks that read those same
 * fields and post the next step back to handler. A tap in the first group, when that group carries
 * the fixed label, prefetches every cinema in the list stored by DatabaseUtil and passes them all
 * on; any other tap prefetches the one cinema. The loading frame doubles as the busy state that
 * key handling checks, and back cancels the running tasks.
 */
package com.qualatec.piaolalayx.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.ability.AppManager;
import com.qualatec.piaolalayx.ability.DatabaseUtil;
import com.qualatec.piaolalayx.ability.DialogUtil;
import com.qualatec.piaolalayx.business.BusinessHandler;
import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.business.data.CinemasArea;
import com.qualatec.piaolalayx.business.data.CinemasDetail;
import com.qualatec.piaolalayx.business.data.cache.CacheData;

import java.util.ArrayList;

public class CinemaSelectActivity extends Activity {
	
	/**
	 * Message codes for handler; the switch in handleMessage compiles only because they differ
	 * from each other and from BusinessHandler's LOAD_CITY codes, which share it.
	 */
	private static final int LOADING_STREAK = 0;
	private static final int LOAD_STREAK_SUCCESS = 2;
	private static final int LOAD_TICKET_SUCCESS = 3;
	private static final int LOAD_NEWLY_STREAK_BEGIN = 4;
	private static final int LOAD_NEWLY_STREAK_SUCCESS = 5;
	/**
	 * Kept so back can cancel whichever task is running; each field holds only the latest task of
	 * its kind.
	 */
	private LoadStreakTask loadStreakTask;
	private LoadTicketTask loadTicketTask;
	private LoadNewlyStreakTask loadNewlyStreakTask;
	private BaseExpandableListAdapter adapter;
	/**
	 * Visible while any load runs; onKeyDown reads isShown() as the busy state.
	 */
	private FrameLayout loading = null;
	private LayoutInflater inflater;

	private ArrayList<CinemasArea> cinemasAreas;

	/**
	 * Static, so the selection outlives this instance and is seen by the tasks, which read
	 * cinemaCode and cityCode directly when they run.
	 */
	private static String cinemaName = "";
	private static String cinemaCode = "";
	private static String cityCode = "";
	/**
	 * Filled in LOAD_NEWLY_STREAK_BEGIN from the stored list, index for index, then used both as
	 * the task's codes and as MovieSelectActivity's extras.
	 */
	private static String[] cinemasCodeList = null;
	private static String[] cinemasNameList = null;
	/**
	 * Child position tapped in group 0, sent as the "current" extra; it indexes the arrays above,
	 * so the stored list and the shown group must share order.
	 */
	private static int currentNewlySelect = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_select);
		AppManager.getInstance().addActivity(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen re-reads the city code and rebuilds the
		// list and adapter.
		init();
	}

	private void init() {
		Intent intent = getIntent();
		cityCode = intent.getStringExtra("city");
		// A null or empty result skips the adapter and listener and only shows the toast below.
		cinemasAreas = BusinessHandler.getCinemasAreaList(this, cityCode);
		loading = (FrameLayout) findViewById(R.id.loading);
		// The spinner stays hidden until a load starts.
		loading.setVisibility(View.INVISIBLE);
		if (cinemasAreas != null && cinemasAreas.size() > 0) {
			adapter = new MyAdapter();
			Holder.eListView = (ExpandableListView) findViewById(R.id.cinema_list);
			Holder.eListView.setAdapter(adapter);
			// Group 0 opens by default only when it carries this label; the same test in the click
			// listener picks the multi-cinema path.
			if(cinemasAreas.get(0).areaName.equals("常去影院")) {
				Holder.eListView.expandGroup(0);
			}
			Holder.eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Name and code go into static fields before the message is sent, because the
					// tasks read cinemaCode from the field, not from msg.obj.
					cinemaName = cinemasAreas.get(groupPosition).cinemasList.get(childPosition).cinemasName;
					cinemaCode = cinemasAreas.get(groupPosition).cinemasList.get(childPosition).cinemasCode;
					
					if(groupPosition == 0 && cinemasAreas.get(groupPosition).areaName.equals("常去影院")) {
						currentNewlySelect = childPosition;
						Message msg1 = handler.obtainMessage();
						msg1.what = LOAD_NEWLY_STREAK_BEGIN;
						msg1.obj = cinemasAreas.get(groupPosition).cinemasList.get(childPosition);
						handler.sendMessage(msg1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = LOADING_STREAK;
						msg.obj = cinemasAreas.get(groupPosition).cinemasList.get(childPosition);
						handler.sendMessage(msg);
					}
					// handler runs on this same thread after onChildClick returns, so the report
					// is made before any loading starts; returning true marks the click handled.
					BusinessHandler.reportUseClicked(CinemaSelectActivity.this, BusinessManager.REPORT_CLICKTYPE_CINEMA, cinemaCode);
					return true;
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "当前城市影院信息为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handler built on the main thread, so every case runs on the UI thread. Single cinema:
	 * LOADING_STREAK, then LOAD_STREAK_SUCCESS, then LOAD_TICKET_SUCCESS. Group 0 with that label:
	 * LOAD_NEWLY_STREAK_BEGIN, then LOAD_NEWLY_STREAK_SUCCESS.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the spinner, starts the streak fetch, then saves the tapped cinema through
			// DatabaseUtil on the UI thread while the task works.
			case LOADING_STREAK:
				loading.setVisibility(View.VISIBLE);
				loadStreakTask = new LoadStreakTask();
				loadStreakTask.execute("");
				CinemasDetail cinemasDetail = (CinemasDetail)msg.obj;
				DatabaseUtil.getInstance(CinemaSelectActivity.this).saveNewlyCinemasArea(cinemasDetail, cityCode);
				break;
			// The ticket fetch starts only after the streak fetch finishes, so the two steps never
			// overlap.
			case LOAD_STREAK_SUCCESS:
				loadTicketTask = new LoadTicketTask();
				loadTicketTask.execute("");
				break;
			case LOAD_TICKET_SUCCESS:
				Intent intent = new Intent(CinemaSelectActivity.this, MovieSelectActivity.class);
				// Single-element arrays with current 0 give MovieSelectActivity the same extras
				// shape as the group-0 path; the key "cinameCode" must match what the receiver
				// reads.
				intent.putExtra("name", new String[]{cinemaName});
				intent.putExtra("cinameCode", new String[]{cinemaCode});
				intent.putExtra("city", cityCode);
				intent.putExtra("current", 0);
				startActivity(intent);
				loading.setVisibility(View.INVISIBLE);
				break;
			case LOAD_NEWLY_STREAK_BEGIN:
				loading.setVisibility(View.VISIBLE);
				loadNewlyStreakTask = new LoadNewlyStreakTask();
				// The list is read before the tapped cinema is saved below, so the arrays hold the
				// stored entries as they were before this tap. If area is null, the arrays keep
				// whatever the static fields last held.
				CinemasArea area = DatabaseUtil.getInstance(CinemaSelectActivity.this).getNewlyCinemasArea(cityCode);
				if(area != null) {
					cinemasCodeList = new String[area.cinemasList.size()];
					cinemasNameList = new String[area.cinemasList.size()];
					for(int i = 0; i < area.cinemasList.size(); i++) {
						cinemasCodeList[i] = area.cinemasList.get(i).cinemasCode;
						cinemasNameList[i] = area.cinemasList.get(i).cinemasName;
					}
				}
				// For a stored list of 3 cinemas, one task makes 3 streak calls and 3 ticket calls
				// in turn before posting success.
				loadNewlyStreakTask.execute(cinemasCodeList);
				CinemasDetail cinemasDetail2 = (CinemasDetail)msg.obj;
				DatabaseUtil.getInstance(CinemaSelectActivity.this).saveNewlyCinemasArea(cinemasDetail2, cityCode);
				break;
			case LOAD_NEWLY_STREAK_SUCCESS:
				loading.setVisibility(View.GONE);
				Intent newlyIntent = new Intent(CinemaSelectActivity.this, MovieSelectActivity.class);
				newlyIntent.putExtra("name", cinemasNameList);
				newlyIntent.putExtra("city", cityCode);
				newlyIntent.putExtra("cinameCode", cinemasCodeList);
				newlyIntent.putExtra("current", currentNewlySelect);
				startActivity(newlyIntent);
				loading.setVisibility(View.INVISIBLE);
				break;
			// BusinessHandler's codes: this handler is passed to
			// BusinessHandler.loadCityList in onActivityResult.
			case BusinessHandler.LOAD_CITY_BEGIN:
				loading.setVisibility(View.VISIBLE);
				break;
			case BusinessHandler.LOAD_CITY_SUCCESS:
				loading.setVisibility(View.GONE);
				startActivity(new Intent(CinemaSelectActivity.this, CitySelectionActivity.class));
				break;
			}
		}

		
	};

	/**
	 * Prefetches today's streak and the tickets for each code in turn on a background thread; a
	 * null params array does nothing and still posts success.
	 */
	private class LoadNewlyStreakTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			if (params != null) {
				for(String code : params) {
					BusinessManager.getStreakInfo(cityCode, code, BusinessManager.STREAK_TIMEFLAG_TODAY, true, false);
					BusinessManager.getTicket(cityCode, code, true, false);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Not called after cancel(true) from onKeyDown, so a cancelled load sends no success
			// message and opens nothing.
			handler.sendEmptyMessage(LOAD_NEWLY_STREAK_SUCCESS);
			super.onPostExecute(result);
		}
	}

	/**
	 * Second step of the single-cinema path; it reads cityCode and cinemaCode when it runs, not
	 * when it is created.
	 */
	private class LoadTicketTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			BusinessManager.getTicket(cityCode, cinemaCode,
					true, false);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			handler.sendEmptyMessage(LOAD_TICKET_SUCCESS);
			super.onPostExecute(result);
		}
	}

	/**
	 * First step of the single-cinema path; its onPostExecute starts LoadTicketTask through
	 * LOAD_STREAK_SUCCESS.
	 */
	private class LoadStreakTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			BusinessManager.getStreakInfo(cityCode, cinemaCode, BusinessManager.STREAK_TIMEFLAG_TODAY,
					true, false);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			handler.sendEmptyMessage(LOAD_STREAK_SUCCESS);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Holder.eListView is static, so clearing it here drops the reference to this activity's
		// list view.
		Holder.eListView = null;
	}

	/**
	 * One holder type serves both row layouts: group rows fill areaName and mark, child rows fill
	 * cinemaName, cinemaAddress and integrate.
	 */
	static class Holder {
		public TextView areaName;
		public TextView cinemaName, cinemaAddress;
		public ImageView mark, integrate;
		public static ExpandableListView eListView;
	}

	class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cinemasAreas.get(groupPosition).cinemasList
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions and repeat across groups, consistent with hasStableIds returning
			// false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row already carries its Holder as tag, so inflation and view lookups
			// happen only for new rows.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.cinema_child_item, null);
				holder.cinemaName = (TextView) convertView
						.findViewById(R.id.tv_cinema_select);
				holder.cinemaAddress = (TextView) convertView
						.findViewById(R.id.tv_cinema_address);
				holder.integrate = (ImageView) convertView.findViewById(R.id.iv_integral);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.cinemaAddress
					.setText(cinemasAreas.get(groupPosition).cinemasList
							.get(childPosition).cinemasAdd);
			// Names longer than 10 characters are cut to the first 10: a 12-character name shows
			// its first 10 characters, a 10-character name shows whole.
			holder.cinemaName
					.setText(cinemasAreas.get(groupPosition).cinemasList
							.get(childPosition).cinemasName.length() > 10 ? cinemasAreas
							.get(groupPosition).cinemasList.get(childPosition).cinemasName
							.substring(0, 10)
							: cinemasAreas.get(groupPosition).cinemasList.get(
									childPosition).cinemasName);
			// A set changeFlag hides the integrate icon; INVISIBLE keeps its space so row layouts
			// stay aligned.
			if(cinemasAreas.get(groupPosition).cinemasList.get(childPosition).changeFlag) {
				holder.integrate.setVisibility(View.INVISIBLE);
			} else {
				holder.integrate.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return cinemasAreas.get(groupPosition).cinemasList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cinemasAreas.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return cinemasAreas.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.cinema_group_item, null);
				holder.areaName = (TextView) convertView
						.findViewById(R.id.tv_area_select);
				holder.mark = (ImageView) convertView.findViewById(R.id.iv_mark);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.areaName
					.setText(cinemasAreas.get(groupPosition).areaName);
			// The arrow follows the expanded state passed in for each redraw of the group row.
			if (isExpanded) {
				holder.mark.setImageResource(R.drawable.arrow_down);
			} else {
				holder.mark.setImageResource(R.drawable.arrow_right);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the OnChildClickListener set in init to fire.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is ignored while loading. Request code 11 opens TranslucentButton; its ResultCode is
		// handled in onActivityResult.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(loading.isShown()) {
				return true;
			}
			startActivityForResult(new Intent(this, TranslucentButton.class),
					11);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading hides the spinner and cancels every task started so far, and also
			// stops the city list load, since LOAD_CITY_BEGIN shows the same spinner.
			if(loading.isShown()) {
				loading.setVisibility(View.GONE);
				if (loadStreakTask != null) {
					loadStreakTask.cancel(true);
				}
				if (loadTicketTask != null) {
					loadTicketTask.cancel(true);
				}
				if (loadNewlyStreakTask != null) {
					loadNewlyStreakTask.cancel(true);
				}
				BusinessHandler.stopLoadCityList();
				return true;
			} else {
				// When LogoActivity.isFirstLogin is set, back closes this screen directly instead
				// of asking through the exit dialog.
				if(LogoActivity.isFirstLogin) {
					finish();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					return true;
				}
				DialogUtil.showExitDialog(this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		onMenuResult(this, resultCode, handler);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * TranslucentButton's answer, here and in MovieSelectActivity. requestCode is not checked, so
	 * any ResultCode starts the city flow. With no cached city info, the list is loaded first.
	 */
	static void onMenuResult(Activity activity, int resultCode, Handler handler) {
		// Any other result code does nothing.
		if(resultCode == TranslucentButton.ResultCode) {
			// The Handler passed in must handle BusinessHandler's LOAD_CITY codes, as this
			// activity's does, since that is where the city picker opens after loading.
			if(CacheData.cityInfo == null) {
				BusinessHandler.loadCityList(handler);
			} else {
				activity.startActivity(new Intent(activity, CitySelectionActivity.class));
			}
		}
	}
}
