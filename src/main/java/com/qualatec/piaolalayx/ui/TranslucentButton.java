/*
 * Semi-transparent menu overlay with two buttons. Select city returns result code 10 to the caller
 * and closes; exit asks AppManager to shut the app down. The overlay also closes on a touch above
 * the band at the bottom of the screen that is as tall as the exit button, or on a second MENU key
 * release.
 */
package com.qualatec.piaolalayx.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.ability.AppManager;

/**
 * 提供菜单按钮列表
 * 
 * */

public class TranslucentButton extends Activity{

	private Button menuExit,menuSelectCity;
	/**
	 * Full display height in pixels, read once in onCreate and used by onTouchEvent.
	 */
	private int screenHeight = 0;
	
	/**
	 * Set by the first MENU key release; only a later release closes the overlay.
	 */
	private boolean isEnable = false;
	
	public static final int ResultCode = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translucent_button);
		//加入到管理器集中管理
		AppManager.getInstance().addActivity(this);
		
		menuExit = (Button)findViewById(R.id.menu_exit);
		menuSelectCity = (Button)findViewById(R.id.menu_select_city);
		
		// An alpha of 200 out of 255 leaves the button backgrounds partly see-through.
		menuExit.getBackground().setAlpha(200);
		menuSelectCity.getBackground().setAlpha(200);
		
		menuExit.setOnClickListener(menuClickListener);
		menuSelectCity.setOnClickListener(menuClickListener);
		
		// 获取屏幕属性
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		
	}
	
	private View.OnClickListener menuClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			switch (id) {
			case R.id.menu_select_city:
				// The calling activity receives 10 as the resultCode.
				TranslucentButton.this.setResult(ResultCode);
				TranslucentButton.this.finish();
				break;

			case R.id.menu_exit:
				
				AppManager.getInstance().exit();
				break;
			default:
				break;
			} 
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_MENU){
			if(isEnable){
				finish();
			}
			isEnable = true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击菜单按钮上方区域时关闭菜单
		if(event.getY()<screenHeight - menuExit.getHeight()){
			// onTouchEvent only gets touches that no view consumed. With an 800 px screen and a 60
			// px button, any touch with y below 740 closes the menu.
			finish();
		}
		
		return false;
	}
}
