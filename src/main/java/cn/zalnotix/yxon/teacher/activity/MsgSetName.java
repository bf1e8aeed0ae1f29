/*
 * Edits a teacher name for a message: the field starts from the teacher_name extra, editok returns
 * its text under setname with result code SendMsgActivity.setname, and back closes without setting
 * a result.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zalnotix.yxon.teacher.R;

public class MsgSetName extends BaseActivity {

	private EditText setname_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgsetname);
		setname_name=(EditText)findViewById(R.id.setname_name);
		String name=getIntent().getStringExtra("teacher_name");
		setname_name.setText(name);
	}
    
    public void back(View view){
    	finish();
    }
    
    public void editok(View v){
		Intent intent = new Intent(); 
	    intent.putExtra("setname", setname_name.getText().toString());
	    setResult(SendMsgActivity.setname, intent); 
	    finish();
	
    }	
}
