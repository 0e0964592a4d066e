/*
 * Hosts two attendance fragments switched by a radio group, with a title that opens class
 * selection and a button that opens a date picker. initViews creates both fragments and hands
 * them, with the container id and the radio group, to FragmentTabAdapter. It also wires the back,
 * date and title clicks. The confirmed date is never handed to the fragments directly; it is only
 * posted on the bus, so any subscriber registered at that moment receives it.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.event.date.DateChangedEvent;
import cn.teltaren.xxt.ui.fragment.GDTeacherAtSchoolFragment;
import cn.teltaren.xxt.ui.fragment.GDTeacherAttendanceFragment;
import cn.teltaren.xxt.widget.DatePickerDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two tabbed fragments. A confirmed date is broadcast as a DateChangedEvent, and the class
 * chosen in SelectClassActivity updates the title through a ClassItem event.
 */
public class GDTeacherAttendanceActivity extends XXTBaseFragmentActivity
		implements OnClickListener ,DatePickerDialog.OnDatePickerOperationListener{	
	
	private ImageView backButton,dateSelectButton;
	private RadioButton uncheckRadio;
	private TextView titleView;
	/**
	 * initViews fills this list in a fixed order, the attendance fragment first and then the
	 * at-school fragment, and hands it to FragmentTabAdapter.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private DatePickerDialog datePicker;
	/**
	 * It holds -1 until the picker's right button is pressed. After that it holds the value
	 * returned by getDatePickTime, which is also the payload of the posted event.
	 */
	private long pickedDate = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_teacher_attendance_info_activity);
		EventBus.getDefault().register(this);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.gd_teacher_attendance_info_title_back);
		uncheckRadio = (RadioButton) findViewById(R.id.uncheck_rb);
		titleView = (TextView) findViewById(R.id.gd_attendance_title);
		titleView.setOnClickListener(this);
		dateSelectButton = (ImageView) findViewById(R.id.gd_teacher_attendance_info_date_select_btn);
		
		fragments.add(new GDTeacherAttendanceFragment());
		fragments.add(new GDTeacherAtSchoolFragment());
		
		// The adapter is not kept in a field. It is only constructed here with the activity, the
		// fragment list, the container id and the radio group.
		new FragmentTabAdapter(this, fragments, R.id.gd_teacher_attendance_info_fl, (RadioGroup)findViewById(R.id.gd_teacher_attendance_info_radiogroup));
		backButton.setOnClickListener(this);
		dateSelectButton.setOnClickListener(this);
		// One dialog is created here, and every click on the date button shows that same instance.
		datePicker = new DatePickerDialog(this);
		datePicker.setOperationListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.gd_teacher_attendance_info_title_back){
			this.finish();
		}else if (id==R.id.gd_teacher_attendance_info_date_select_btn) {
			datePicker.show();
		}else if(id==R.id.gd_attendance_title){
			// An empty bundle goes along, and the chosen class comes back as a ClassItem on the
			// EventBus, not as an activity result.
			Intent intent = new Intent(this,SelectClassActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onDatePickerLeftClick() {
		// The left button only closes the picker and leaves pickedDate unchanged.
		datePicker.dismiss();
	}

	@Override
	public void onDatePickerRightClick() {
		datePicker.dismiss();
		// The date is read after dismiss and posted from the click handler. EventBus then delivers
		// it to each subscriber on the thread its handler method name selects.
		pickedDate = datePicker.getDatePickTime();
		EventBus.getDefault().post(new DateChangedEvent(pickedDate));
	}
	
	public void onEvent(ClassItem item){
		
	}
	
	public void onEventMainThread(ClassItem item){
		if(item!=null){
			// Only the title changes here, and no data is reloaded.
			titleView.setText(item.getName());
		}
	}
	
	public void onEventBackgroundThread(DateChangedEvent event){
		
	}
}
