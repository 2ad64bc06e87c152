/*
 * Shows a city list with a hot-city group and pinyin letter groups, a letter index bar beside it,
 * and a floating overlay that shows the touched letter. init builds rows from CacheData.cityInfo
 * through getData. CityAdapter's constructor then derives the sections array and alphaIndexer,
 * which the index bar, selectSection and the adapter all share. Three background tasks locate the
 * current city, load one city's cinemas, and refresh the city list. Each task posts to the
 * handler, which updates the loading view and the current-city label, or opens
 * CinemaSelectActivity, or restarts this screen.
 */
package com.qualatec.piaolalayx.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.ability.AppManager;
import com.qualatec.piaolalayx.ability.DialogUtil;
import com.qualatec.piaolalayx.ability.LocationUtil;
import com.qualatec.piaolalayx.business.BusinessManager;
import com.qualatec.piaolalayx.business.data.CityInfo;
import com.qualatec.piaolalayx.business.data.CityInfoDetail;
import com.qualatec.piaolalayx.business.data.cache.CacheData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 城市列表查询 */
public class CitySelectionActivity extends Activity implements OnTouchListener,
		OnGestureListener {

	private FrameLayout connError;// 网络连接错误提示框
	/**
	 * Static, so it is shared by every instance. onCreate opens HelpActivity only while this is
	 * false and LogoActivity.isFirstLogin is true.
	 */
	public static boolean isGuided = false;// 是否已进入过引导页
	public ListView listView;
	TextView overlay;
	LinearLayout view;
	private CityInfo cityList;
	List<CityInfoDetail> cityData;
	public HashMap<String, String> cityIdMap;
	CityAdapter myAdapter;
	GestureDetector mygesture;
	/**
	 * Sorted section labels built by initSections. The array is 0-based, but selectSection and
	 * getPositionForSection pass 1-based section numbers, so section n reads sections[n - 1].
	 */
	public String[] sections;
	private TextView nowCity;
	private ImageView nowCityButton;
	private Button nullButton;// 无影院提示框的关闭按钮
	private Dialog nullDialog;
	private RelativeLayout nullDialogContent;
	private FrameLayout loading;// 数据加载显示框
	private FrameLayout locationCity;
	private UpdateTask updateTask;
	
	/**
	 * Must run after setContentView because it looks up views. When getData yields no rows, it
	 * shows the connection-error frame and hides the current-city frame instead of wiring the
	 * list, so view, mygesture, myAdapter and nowCity stay null on that path.
	 */
	private void init(){
		listView = (ListView) findViewById(R.id.lv_select_city);
		loading = (FrameLayout) findViewById(R.id.loading);
		connError = (FrameLayout) findViewById(R.id.layout_conn_error);
		locationCity = (FrameLayout) findViewById(R.id.now_city_layout);
		nullDialogContent = (RelativeLayout) View.inflate(this,
				R.layout.null_city_content, null);
		nullButton = (Button) nullDialogContent.findViewById(R.id.btn_city_null);
		nullButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nullDialog != null && nullDialog.isShowing())
					nullDialog.dismiss();
			}
		});
		// Built once here and shown again by LOAD_SUCCESS whenever a chosen city has no usable
		// cinema data.
		nullDialog = new Dialog(this, R.style.dialog_fullscreen);
		nullDialog.setContentView(nullDialogContent);
		nullDialog.setCanceledOnTouchOutside(true);// 设置dialog在触摸以外的地方被取消。
		loading.setVisibility(View.INVISIBLE);
		cityList = CacheData.cityInfo;
		if(cityList == null)
			Toast.makeText(getApplicationContext(), "城市列表获取失败", Toast.LENGTH_LONG).show();
		// Must exist before getData, which fills it with every header label; CityAdapter later
		// uses it to tell header rows from city rows.
		listTag = new ArrayList<String>();
		overlay = (TextView) View.inflate(this, R.layout.city_overlay, null);
		// The letter overlay is added straight to the window manager, not focusable and not
		// touchable, so it floats over the list without taking input. It stays attached until
		// removed by hand, which UPDATE_SUCCESS does before restarting and onDestroy otherwise.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		wm.addView(overlay, lp);
		cityData = getData();
		if(cityData != null && cityData.size() > 0){
			myAdapter = new CityAdapter(this, android.R.layout.simple_list_item_1, cityData);
			
			listView.setAdapter(myAdapter);
			
			view = (LinearLayout) findViewById(R.id.scoll_code_layout);
			initScrollCodeView(view);
			
			// 右侧字母索引栏的手势监听
			mygesture = new GestureDetector(this);
			view.setOnTouchListener(this);
			view.setLongClickable(true);
			
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The overlay is hidden only once scrolling stops; selectSection makes it
					// visible again.
					if (scrollState == SCROLL_STATE_IDLE) {
						overlay.setVisibility(View.INVISIBLE);
					}					
				}
			});
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Letter headers carry an empty cityCode, so this check also stops taps on
					// header rows.
					if (cityData.get(position) != null && cityData.get(position).cityCode != null && !"".equals(cityData.get(position).cityCode)) {
						
						// Locating is stopped before a load starts; loadCinemaInfo's LOAD_BEGIN
						// cancels it again.
						if(locateCityTask != null){
							locateCityTask.cancel(true);
						}
						loadCinemaInfo(cityData.get(position).cityCode);
					}
				}
			});
			nowCity = (TextView) findViewById(R.id.now_city);
			nowCity.setText("正在定位");
			nowCityButton = (ImageView) findViewById(R.id.iv_now_city);
			nowCityButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The label holds either a placeholder or the located name. A located name
					// loads only if it exactly equals a cityName in cityData; otherwise the
					// unsupported-city toast appears.
					String name = nowCity.getText().toString();
					if (name.equals("正在定位") || name.equals("无法定位")) {
						return;
					} else {
						for (CityInfoDetail info : cityData) {
							if (info.cityName.equals(name)) {
								loadCinemaInfo(info.cityCode);
								return;
							}
						}
						Toast.makeText(getApplicationContext(), "当前城市暂不支持", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			
		}else{
			connError.setVisibility(View.VISIBLE);
			locationCity.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);
		if (LogoActivity.isFirstLogin && !isGuided) {
			// A negative request code means no result comes back, so onActivityResult is not
			// called for the help screen.
			startActivityForResult(new Intent(this, HelpActivity.class), -1);
		}
		AppManager.getInstance().addActivity(this);
		init();
		
	}
	
	private LoadCinemaTask loadCinemaTask;
	private void loadCinemaInfo(String cityCode){
		
		// LOAD_BEGIN is posted first, so the loading view shows and locating is cancelled before
		// the fetch starts.
		handler.sendEmptyMessage(LOAD_BEGIN);
		loadCinemaTask = new LoadCinemaTask();
		loadCinemaTask.execute(cityCode);
	}
	
	private class LoadCinemaTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// 更新该城市的影院缓存
			BusinessManager.getCinemasInfo(params[0], true, false);
			// The city code is passed through so LOAD_SUCCESS can look up that city in
			// CacheData.cinemasAreaInfo.
			return params[0];
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.what = LOAD_SUCCESS;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Locating runs on every onStart, but only when the list was built; its result arrives
		// through the LOCATION message.
		if(cityData != null && cityData.size() > 0){
			locateCityTask = new LocateCityTask();
			locateCityTask.execute();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only wired when the list was built, which is also the only path that creates mygesture.
		return mygesture.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Selecting on down highlights a letter as soon as the bar is touched, not only on drag.
		selectSection(e);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		loosen(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Uses e2, the current finger position, so dragging along the bar keeps changing the
		// letter.
		selectSection(e2);
		return false;
	}

	public void selectSection(MotionEvent v) {
		// The slot is the raw Y, less the bar's top and 120 px, divided by the slot height (bar
		// height / codeNum). Example: with height 600 and codeNum 20, each slot is 30 px; a rawY
		// of 300 with top 0 gives (300 - 0 - 120) / 30 = 6, so item 6.
		int item = (int) ((v.getRawY() - view.getTop() - 1 * 120) / ((float) view
				.getHeight() / codeNum));
		// Values of zero or below, and values past the last section, are ignored, so nothing
		// changes for touches in that zone.
		if (item > sections.length || item <= 0) {
			return;
		}
		// Takes a 1-based section, matching selectSection.
		int position = myAdapter.getPositionForSection(item);
		// Highlights child item - 1 in dark yellow and resets all others to white, matching the
		// 0-based order initScrollCodeView added them in.
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView textView = (TextView) view.getChildAt(i);
			if (i == item - 1) {
				textView.setTextColor(getResources().getColor(R.color.dark_yellow));
			} else {
				textView.setTextColor(Color.WHITE);
			}
		}
		listView.setSelectionFromTop(position, 0);
		overlay.setText(sections[item - 1]);
		overlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		loosen(e);
		return false;
	}

	private void loosen(MotionEvent arg) {
		int item = (int) ((arg.getRawY() - view.getTop() - 1 * 150) / ((float) view
				.getHeight() / codeNum));
		if (item > sections.length) {
			return;
		}
	}

	// 给List对象填充数据
	private int codeNum = 1;

	public List<String> listTag;

	private List<CityInfoDetail> getData() {

		List<CityInfoDetail> result = null;
		// Returns null when there is no cache, when desc is set, or when there are no usual
		// cities; init then shows the error frame.
		if(cityList == null || cityList.desc != null || cityList.usualCitys.size() <= 0)
			return result;
		ArrayList<CityInfoDetail> hotCitys = cityList.hotCitys;
		ArrayList<CityInfoDetail> usualCitys = cityList.usualCitys;
		result = new ArrayList<CityInfoDetail>();

		// 热门城市 tag
		CityInfoDetail cityHot = new CityInfoDetail();
		cityHot.cityName = "热门城市";
		result.add(cityHot);
		listTag.add("热门城市");
		// 热门城市内容
		if (hotCitys != null) {
			for (CityInfoDetail hot : hotCitys) {
				result.add(hot);
			}
		}
		// 普通城市
		String tag = "";
		if (usualCitys != null) {
			for (int i = 0; i < usualCitys.size(); i++) {
				CityInfoDetail info = usualCitys.get(i);
				// A header is added whenever pingCode differs from the previous city's. Example:
				// pingCodes A, A, B give hot header, hot cities, A, city, city, B, city, and
				// codeNum ends at 3. A pingCode that reappears after a different one gets a second
				// header.
				if (i == 0 || !tag.equals(info.pingCode)) {
					tag = info.pingCode;
					CityInfoDetail cityTag = new CityInfoDetail();
					cityTag.cityName = tag;
					cityTag.cityCode = "";
					cityTag.pingCode = tag;
					result.add(cityTag);
					listTag.add(tag);
					// codeNum starts at 1 for the hot-city group and counts one more per letter
					// header; selectSection and loosen divide the index bar height by it.
					codeNum++;
				}
				result.add(info);
			}
		}
		return result;
	}

	// 用来存储某一种类型的item的排好序的号码和该号码所处的位置
	public HashMap<String, Integer> alphaIndexer; // 就是一个标题和它的位置

	// 生成A ~ Z的一般字母表
	private void initSections(List<CityInfoDetail> targetList) {
		// Keys are upper-cased first characters of cityName. Because the scan runs bottom-up, each
		// key ends on its smallest row index.
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = targetList.size() - 1; i >= 0; i--) {
			// 从下往上遍历，使每个首字母最终记录的是它第一次出现的位置

			// 遍历得到每一个起始字符
			String currentStr = targetList.get(i).cityName.substring(0, 1)
					.toUpperCase();
			// Any first character outside A–Z maps to "#". This includes Chinese city names and
			// the hot-city header, and the hot-city header at row 0 gives "#" the value 0.
			if (currentStr.charAt(0) > 'Z' || currentStr.charAt(0) < 'A') {
				currentStr = "#";
			}
			// 投机的方法：将公用的字符放在一起，然后遍历一遍就可以了。
			alphaIndexer.put(currentStr, i);
		}
		Set<String> sectionLetters = alphaIndexer.keySet();
		Iterator<String> iterator = sectionLetters.iterator();
		ArrayList<String> sectionList = new ArrayList<String>();
		while (iterator.hasNext()) {
			sectionList.add(iterator.next());
		}
		// "#" sorts before the letters, so sections[0] is normally "#". It is relabelled "热" for
		// display, and getPositionForSection maps "热" back to "#".
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		sections[0] = "热";
	}

	class CityAdapter extends ArrayAdapter<CityInfoDetail> implements SectionIndexer {
		public CityAdapter(Context context, int textViewResourceId,
				List<CityInfoDetail> objects) {
			super(context, textViewResourceId, objects);
			initSections(objects);
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Header rows are matched by cityName against listTag and reported as disabled, so the
		 * list does not treat them as selectable.
		 */
		public boolean isEnabled(int position) {
			return !listTag.contains(getItem(position).cityName);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A new view is inflated on every call instead of reusing convertView, choosing the
			// tag layout for header rows.
			if (listTag.contains(this.getItem(position).cityName)) {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.city_group_list_item_tag, null);
			} else {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.city_group_list_item, null);
			}
			TextView textView = (TextView) v
					.findViewById(R.id.group_list_item_text);
			textView.setText(this.getItem(position).cityName);
			if(this.getItem(position).cityName.equals("热门城市")){
				textView.setTextColor(getResources().getColor(R.color.dark_yellow));
			}
			return v;
		}

		public int getPositionForSection(int section) {
			String letter = "";
			System.out.println("section is " + section + " sections len is "
					+ sections.length);
			// Section is 1-based. Example: with sections "热", "A", "B", section 2 reads "A" and
			// returns alphaIndexer's row for "A".
			letter = sections[section - 1];

			if (letter.equals("热")) {
				letter = "#";
			}
			return alphaIndexer.get(letter);
		}

		// 这个函数根据某个position的值来返回sections数组有关的index值。
		public int getSectionForPosition(int position) {
			// 按住A~Z快速滚动，会有很多无关紧要的position值
			int prevSection = 0;
			// Walks the sections until one starts after the position. Example: with section starts
			// 0, 5, 9 and position 6, i = 2 breaks with 9 > 6, so 2 is returned, which as a
			// 1-based number is "A".
			for (int i = 0; i < sections.length; i++) {
				int pos = getPositionForSection(i + 1);
				// 对拼音取首字母的时候，只能简单的遍历取出现这个首字母的第一个position位置
				if (pos > position && prevSection <= position) {
					prevSection = i;
					break;
				} else {
					prevSection = i;
				}
			}
			return prevSection;
		}

		public Object[] getSections() {
			return sections; // 注意，我定义的sections是String[]，这里就转成Object[]
		}

	}

	public void initScrollCodeView(LinearLayout view) {
		Display display = getWindowManager().getDefaultDisplay();
		view.removeAllViews();
		for (int i = 0; i < sections.length; i++) {
			TextView textView = new TextView(this);
			// Each letter is 40 px wide and shares the screen height minus 180 px. Example: a 1280
			// px display with 23 sections gives (1280 - 180) / 23 = 47 px per letter.
			textView.setLayoutParams(new LayoutParams(40, (display.getHeight() - 3 * 60)
					/ sections.length));
			textView.setTextSize(13);
			textView.setText(sections[i]);
			textView.setTextColor(Color.WHITE);
			view.addView(textView);
		}
	}
	/** 定位到城市 */
	private LocateCityTask locateCityTask;
	/**
	 * Posts the LOCATION message directly from the background thread. The handler was created with
	 * the activity on the main thread, so the message is handled on the UI thread.
	 */
	private class LocateCityTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			//调用模块进行定位
			String address = LocationUtil.getInstance().getCity(CitySelectionActivity.this);
			Message message = new Message();
			message.what = LOCATION;
			Bundle bundle = new Bundle();
			bundle.putString("address", address);
			message.setData(bundle);
			handler.sendMessage(message);
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	private static final int LOCATION = 0;//定位.
	private static final int LOAD_BEGIN = 1;//开始加载
	private static final int LOAD_SUCCESS = 2; //加载成功
	private static final int UPDATE_BEGIN = 3; //开始更新
	private static final int UPDATE_SUCCESS = 4;//更新完毕
	
	/**
	 * Receives every task's progress and result; the message numbers are the constants above.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case LOCATION:
				String address = msg.getData().getString("address");
				
				// An empty address is treated as a failure, and the label is set to the
				// placeholder that the current-city button ignores.
				if(address.equals("")){
					Toast.makeText(CitySelectionActivity.this, "定位失败,请手动选择城市", Toast.LENGTH_SHORT).show();
					nowCity.setText("无法定位");
					break;
				}
				
				boolean isContains = false; 
				for(CityInfoDetail vo:cityData){
					if (vo.cityName.equals(address)){
						isContains = true;
					}
				}
				if(!isContains){
					Toast.makeText(CitySelectionActivity.this, "暂不支持该城市~", Toast.LENGTH_SHORT).show();
				}
				// The label shows the address even when the city is unsupported; tapping the
				// button then gives the unsupported-city toast.
				nowCity.setText(address);
				break;
			case LOAD_SUCCESS:
				// The cache entry is keyed by the city code string. A missing entry, an absent or
				// empty area list, or a set desc all count as "no cinemas" and open the dialog.
				if(CacheData.cinemasAreaInfo.get("" + msg.obj) == null || 
					CacheData.cinemasAreaInfo.get("" + msg.obj).areaList == null || 
					CacheData.cinemasAreaInfo.get("" + msg.obj).areaList.size() <= 0 || 
					CacheData.cinemasAreaInfo.get("" + msg.obj).desc != null){
					
					//该城市暂无改电影
					loading.setVisibility(View.GONE);
					
					if (nullDialog != null) {
						nullDialog.show();
					}
					
				}else {
					
					if(overlay != null){
						
						overlay.setVisibility(View.GONE);
					}
					
					if(locateCityTask != null){
						locateCityTask.cancel(true);
					}
					// The city code is passed as the "city" extra; the loading view is hidden
					// after the new activity is started.
					Intent intent = new Intent(CitySelectionActivity.this, CinemaSelectActivity.class);
					intent.putExtra("city", "" + msg.obj);
					startActivity(intent);
					loading.setVisibility(View.GONE);
				}
				break;
			case LOAD_BEGIN:
				loading.setVisibility(View.VISIBLE);
				overlay.setVisibility(View.INVISIBLE);
				
				if(locateCityTask != null){
					locateCityTask.cancel(true);					
				}
				
				break;
				
			case UPDATE_BEGIN:
				loading.setVisibility(View.VISIBLE);
				break;
				
			case UPDATE_SUCCESS:
				// The overlay was added through the window manager, so it is removed before this
				// screen is restarted. The new instance's init then reads CacheData.cityInfo
				// afresh.
				loading.setVisibility(View.GONE);
				if(overlay != null){
					getWindowManager().removeView(overlay);
				}
				startActivity(new Intent(CitySelectionActivity.this, CitySelectionActivity.class));				
				finish();
				break;
			}
		}
	};

	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up, but acts only on up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// While loading is visible, back only hides it and cancels the running tasks
				// instead of leaving the screen.
				if (loading.isShown()) {
					loading.setVisibility(View.GONE);
					if(overlay != null){
						overlay.setVisibility(View.GONE);
					}
					
					if(loadCinemaTask != null){
						loadCinemaTask.cancel(true);
					}
					
					if(locateCityTask != null){
						locateCityTask.cancel(true);
					}
					
					if(updateTask != null){
						updateTask.cancel(true);
					}
				} else {					
					if(locateCityTask != null){
						locateCityTask.cancel(true);
					}
					
					// On a first login, back asks through the exit dialog; otherwise this screen
					// just finishes.
					if (LogoActivity.isFirstLogin == true) {
						DialogUtil.showExitDialog(CitySelectionActivity.this);
					} else {
						CitySelectionActivity.this.finish();
					}
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal is skipped when the overlay has no parent, such as after UPDATE_SUCCESS has
		// already removed it.
		if (overlay != null && overlay.getParent() != null) {
			getWindowManager().removeView(overlay);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void update(View view){
		// UPDATE_BEGIN shows the loading view; UpdateTask then refreshes the city data in the
		// background.
		handler.sendEmptyMessage(UPDATE_BEGIN);
		updateTask = new UpdateTask();
		updateTask.execute("");		
	}
	private class UpdateTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			BusinessManager.getCityInfo(true, false);
			return "";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {	
			// UPDATE_SUCCESS is sent whatever getCityInfo did, so the screen always restarts after
			// an update.
			handler.sendEmptyMessage(UPDATE_SUCCESS);
			super.onPostExecute(result);
		}
	}
}
