/*
 * Shows the newcomer guide as a swipeable Gallery of three images, and tapping the last image
 * closes the screen. On creation it registers with AppManager and sets
 * CitySelectionActivity.isGuided, so the flag is set as soon as the guide opens, even if the user
 * leaves early.
 */
package com.qualatec.piaolalayx.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.ability.AppManager;

/** 新手引导 */
public class HelpActivity extends Activity {

	private static final int[] GUIDES = { R.drawable.rookie_guide1,
			R.drawable.rookie_guide2, R.drawable.rookie_guide3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		AppManager.getInstance().addActivity(this);
		CitySelectionActivity.isGuided = true;
		Gallery gallery = (Gallery) findViewById(R.id.help_gallery);
		gallery.setAdapter(new GuideAdapter());
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击最后一张图片时返回城市列表
				if (position == GUIDES.length - 1) {
					finish();
				}
			}
		});
	}

	private class GuideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return GUIDES.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable resource id at that position, boxed as an Integer.
			return GUIDES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call makes a fresh ImageView; FIT_CENTER scales the guide image to fit the
			// full-size cell without cropping.
			ImageView image = new ImageView(HelpActivity.this);
			image.setImageResource(GUIDES[position]);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}
	}
}
