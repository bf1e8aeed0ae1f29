/*
 * Shows two slide switches for the voice and vibration prompts, each seeded from App settings, and
 * pushes every toggle to the server through its own AsyncTask. When there is no network, the
 * listener flips the switch back and sends nothing. Both tasks read the settings object from App,
 * change one flag, send the whole object with updateSettings, and keep it in the shared settings
 * field.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalnotix.commons.MySlipSwitch;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;
import cn.zalnotix.yxon.teacher.Settings;

public class MeSettingsActivity extends BaseActivity {

	
	private MySlipSwitch sv;  
	private MySlipSwitch sv_down;  
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_settings);
		((TextView)findViewById(R.id.head_title)).setText("提醒设置");
		((TextView)findViewById(R.id.head_back)).setText("我");

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);  
        LinearLayout layout_down = (LinearLayout) findViewById(R.id.layout_down);  
        // The switches are built in code rather than in the layout, and they are added to the two
        // placeholder layouts at the end of onCreate.
        sv = new MySlipSwitch(this);  
        sv_down = new MySlipSwitch(this);
        sv_down.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch, R.drawable.btn_slip);
        // The starting positions come from the stored flags, so the screen opens showing the last
        // saved values.
        sv.updateSwitchState(App.get().getSettings().isPromptVoice);
        sv_down.updateSwitchState(App.get().getSettings().isPromptVibrate);
        sv.setImageResource(R.drawable.setting_kaiguan_kai, R.drawable.setting_kaiguan_guan, R.drawable.setting_yuandian);
        sv_down.setImageResource(R.drawable.setting_kaiguan_kai, R.drawable.setting_kaiguan_guan, R.drawable.setting_yuandian);
        getIntent().getBundleExtra("isPromptVoice");
		
        sv.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {  
            @Override  
            public void onSwitched(boolean isSwitchOn) {  
            	// Offline, passing !isSwitchOn reverts the switch so it still matches the stored
            	// value.
            	if(Util.isOpenNetwork(MeSettingsActivity.this)){
            		SettingsAsyncSound settingsAsyncSound = new SettingsAsyncSound();
    				settingsAsyncSound.execute(isSwitchOn);
            	} else {
            		sv.updateSwitchState(!isSwitchOn);
            	}
            }  
        });
        sv_down.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {  
            @Override  
            public void onSwitched(boolean isSwitchOn) {  
            	if(Util.isOpenNetwork(MeSettingsActivity.this)){
            		SettingsAsyncVibrate settingsAsyncVibrate = new SettingsAsyncVibrate();
            		settingsAsyncVibrate.execute(isSwitchOn);
            	} else {
            		sv_down.updateSwitchState(!isSwitchOn);
            	}
            }  
        });
        
        layout.addView(sv);  
        layout_down.addView(sv_down);  

       
	}
	public class  SettingsAsyncSound extends AsyncTask<Boolean, Void, Boolean>{

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// The object from getSettings is changed in place and then sent, so the other flag is
			// sent with the value it already had.
			settings = App.get().getSettings();
			settings.isPromptVoice = params[0];
		
			App.get().updateSettings(settings);		
			return App.get().updateSettings(settings);
		}


		/**
		 * The returned Boolean is ignored, so a failed update leaves the switch in its new
		 * position with no message.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		
	}
	public class  SettingsAsyncVibrate extends AsyncTask<Boolean, Void, Boolean>{

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Mirrors the sound task but changes only isPromptVibrate.
			settings = App.get().getSettings();
			settings.isPromptVibrate = params[0];		
			App.get().updateSettings(settings);	 
			return App.get().updateSettings(settings);
		}




		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	/** 返回键 **/
	public void back(View view) 
	{
		finish();
	}
}
