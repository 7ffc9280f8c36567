/*
 * Edits a recurring schedule: the weekdays it repeats on, a start time, an end time, and a check
 * box that turns it on. Weekdays and times are loaded from KeyValueConfig and Schedule when the
 * screen is created and kept in fields while the user edits them. Each interaction sets the
 * preference's mustSync flag, so onPause then runs a background Save. That save writes the times
 * and rebuilds the ScheduleDB rows, with one Scheduled entry per chosen weekday.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.Schedule;
import com.prisazo.ablacklist.collections.Scheduled;
import com.prisazo.ablacklist.db.KeyValueConfig;
import com.prisazo.ablacklist.db.ScheduleDB;
import com.prisazo.ablacklist.ui.service.ScheduleService;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAct extends ParentActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	/**
	 * Read once in onCreate; decides both the picker's clock mode and whether updateDisplay
	 * appends AM/PM.
	 */
	private boolean is24hourSystem = false;

	private LinearLayout lnInitialTime;
	private LinearLayout lnFinalTime;
	private CheckBox chkEnableList;

	private int mHour;
	private int mMinute;

	/**
	 * Which row the time picker edits: 1 for the start, any other value for the end.
	 */
	private int selectedTime = 0;

	private TextView tvAbvWkDays;
	private TextView txtIniDayOfWeek;
	private TextView txtFinDayOfWeek;
	private LinearLayout lnRepeatWkDays;

	/**
	 * Weekday indices into array_weekdays, kept in ascending order by the dialog's insert.
	 */
	private List<Integer> lstSelectWeekDays;

	/**
	 * Milliseconds since midnight, for example 8:30 is 30,600,000.
	 */
	private Long initTS = 0L; 
	private Long finalTS = 0L;

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = view.getCurrentHour();
			mMinute = view.getCurrentMinute();
			updateDisplay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);

		is24hourSystem = DateFormat.is24HourFormat(this);
		
		chkEnableList = (CheckBox) findViewById(R.id.chkEnableList);
		chkEnableList.setChecked(getApp().GetPreference().isEnableScheduleChk());
		chkEnableList.setOnCheckedChangeListener(this);

		lnRepeatWkDays = (LinearLayout) findViewById(R.id.lnRepeatWkDays);
		lnRepeatWkDays.setOnClickListener(this);

		lnInitialTime = (LinearLayout) findViewById(R.id.lnInitialTime);
		lnInitialTime.setOnClickListener(this);

		lnFinalTime = (LinearLayout) findViewById(R.id.lnFinalTime);
		lnFinalTime.setOnClickListener(this);

		

		tvAbvWkDays = (TextView) findViewById(R.id.tvAbvWkDays);
		txtIniDayOfWeek = (TextView) findViewById(R.id.txtIniDayOfWeek);
		txtFinDayOfWeek = (TextView) findViewById(R.id.txtFinDayOfWeek);

		lstSelectWeekDays = new ArrayList<Integer>();

		// Weekdays are loaded before the summary is drawn, since loadAbvWkDays reads the list.
		loadWKDFromDB();
		loadAbvWkDays();
		loadTimeStampsFromDB();
	}

	private void MultiWeekDaysSelection() {
		CharSequence[] items = getResources().getStringArray(
				R.array.array_weekdays);
		boolean[] boolSeq = new boolean[7];
		for (int i = 0; i < boolSeq.length; i++) {
			if (lstSelectWeekDays.contains(i)) {
				boolSeq[i] = true;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleAct.this);
		builder.setTitle(getText(R.string.textChooseWkDay));
		builder.setMultiChoiceItems(items, boolSeq,
				new DialogInterface.OnMultiChoiceClickListener() {

					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						getApp().GetPreference().setMustSync(true);
						if (isChecked) {
							// If the user checked the item, add it to the
							// selected items						
							int pos = 0;
							// Insert before the first larger index to keep the list sorted, for
							// example adding 2 to [1,4] stops at pos 1 and gives [1,2,4].
							int size = lstSelectWeekDays.size();
							if (size > 0) {
								while (pos < size
										&& lstSelectWeekDays.get(pos) < which)
									pos++;
							}
							lstSelectWeekDays.add(pos, which);
						} else {
							// Else, if the item is already in the array,
							// remove it
							lstSelectWeekDays.remove((Integer) which);
						}

						if (lstSelectWeekDays.size() > 0) {
							chkEnableList.setEnabled(true);
						} else {
							// Unchecking a checked box also fires onCheckedChanged, which turns
							// the schedule and its service off.
							chkEnableList.setEnabled(false);
							chkEnableList.setChecked(false);
						}
					}
				});

		// The choices are saved to the database and the summary redrawn only when the dialog is
		// cancelled.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loadAbvWkDays();
				setWKDToDB();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Runs on the background path from ExecuteBKG. Times are saved first, then all schedule rows
	 * are deleted and replaced, so an empty weekday list leaves none.
	 */
	private void PauseBkg() {
		setTimeStampsToDB();

		ScheduleDB schProf = new ScheduleDB(this);
		schProf.deleteSchedules();
		List<Scheduled> lstSch = ConsolidateList();
		if (lstSch.size() > 0) {
			schProf.insertSchedules(lstSch);
		}

		if (getApp().GetPreference().isEnableScheduleChk()) {
			Schedule.GetInstance().Refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing is written unless an interaction on this screen set mustSync.
		if (getApp().GetPreference().mustSync()) {
			currentOp = RunInBackground.OperationType.Save;
			bkgProcess.Execute(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		getApp().GetPreference().setMustSync(true);
		switch (buttonView.getId()) {
		case R.id.chkEnableList:
			getApp().GetPreference().setEnableScheduleChk(
					isChecked);
			// The box both stores the preference and starts or stops ScheduleService; enabling it
			// also shows an alert.
			ScheduleService.SetServiceState(isChecked);
			if ( isChecked ) {
				Dialogs.AlertDialog(R.string.textScheduleAlert, this);
			}
			break;
		}
		;
	}

	private void loadTimeStampsFromDB() {
		// The array holds the start text, the end text, the start milliseconds and the end
		// milliseconds, in that order.
		Object[] objSchTimes = Schedule.getTimeStampsFromDB(this);
		
		initTS = (Long)objSchTimes[2]; 
		finalTS = (Long)objSchTimes[3];

		txtIniDayOfWeek.setText((String)objSchTimes[0]);
		txtFinDayOfWeek.setText((String)objSchTimes[1]);
	}
	
	private void setTimeStampsToDB() {
		KeyValueConfig kvDB = new KeyValueConfig(this);
		// Stored under SCHEDULE_TIMES as "start;end", for example "30600000;64800000".
		String tms = initTS.toString() + ";" + finalTS.toString();
		kvDB.setKeyValue(KeyValueConfig.SCHEDULE_TIMES, tms);
	}	

	private void loadWKDFromDB() {
		KeyValueConfig kvDB = new KeyValueConfig(this);
		String val = kvDB.getValue(KeyValueConfig.REPEAT_SCHEDULE_WKD);
		if ( val == null || val.equals("") ) return;
		// Stored as indices joined by ";", for example "1;2;4".
		String[] arrDays = val.split(";");

		for (String v : arrDays) {
			lstSelectWeekDays.add(Integer.parseInt(v));
		}
		
		chkEnableList.setEnabled(arrDays.length > 0);
	}

	private void setWKDToDB() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lstSelectWeekDays.size(); i++) {
			sb.append(lstSelectWeekDays.get(i));
			if (i < lstSelectWeekDays.size() - 1)
				sb.append(";");
		}

		KeyValueConfig kvDB = new KeyValueConfig(this);
		kvDB.setKeyValue(KeyValueConfig.REPEAT_SCHEDULE_WKD, sb.toString());
	}

	private void loadAbvWkDays() {
		if (lstSelectWeekDays.size() != 0) {
			CharSequence[] items = getResources().getStringArray(
					R.array.array_abv_weekdays);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lstSelectWeekDays.size(); i++) {
				// Each index picks its short name from array_abv_weekdays, joined with commas.
				sb.append(items[lstSelectWeekDays.get(i)]);
				if (i < lstSelectWeekDays.size() - 1)
					sb.append(",");
			}
			tvAbvWkDays.setText(sb.toString());
		} else {
			tvAbvWkDays.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		getApp().GetPreference().setMustSync(true);
		switch (v.getId()) {
		case R.id.lnInitialTime:
			// split the stored milliseconds into hour and minute
			mMinute = initTS.intValue() / 60000;
			mHour = mMinute / 60;
			Float iniRemainder = (mHour - (((float) mMinute) / 60)) * 60;
			mMinute = Math.abs(Math.round(iniRemainder));
			selectedTime = 1;

			try {
				updateDisplay();
				Dialog dlgIni = new TimePickerDialog(v.getContext(),
						mTimeSetListener, mHour, mMinute, is24hourSystem);
				dlgIni.show();

			} catch (Exception e) {
				// If the picker cannot be built or shown, it is opened again at 1:00.
				mHour = 1;
				mMinute = 0;
				updateDisplay();
				Dialog dlgIni = new TimePickerDialog(v.getContext(),
						mTimeSetListener, mHour, mMinute, is24hourSystem);
				dlgIni.show();
			}
			break;
		case R.id.lnFinalTime:

			mMinute = finalTS.intValue() / 60000;
			mHour = mMinute / 60;
			Float finRemainder = (mHour - (((float) mMinute) / 60)) * 60;
			mMinute = Math.abs(Math.round(finRemainder));
			selectedTime = 2;

			try {
				updateDisplay();
				Dialog dlgFin = new TimePickerDialog(v.getContext(),
						mTimeSetListener, mHour, mMinute, is24hourSystem);
				dlgFin.show();

			} catch (Exception e) {
				mHour = 1;
				mMinute = 0;
				updateDisplay();
				Dialog dlgFin = new TimePickerDialog(v.getContext(),
						mTimeSetListener, mHour, mMinute, is24hourSystem);
				dlgFin.show();
			}
			break;
		case R.id.lnRepeatWkDays:
			MultiWeekDaysSelection();
			break;
		}
		;
	}

	private TextView getSelectedTexView() {
		return (selectedTime == 1) ? txtIniDayOfWeek : txtFinDayOfWeek;
	}

	private void updateDisplay() {
		int displHour = 12;
		long tmStamp = mHour * 3600000L + mMinute * 60000L;

		boolean isPM = (mHour >= 12);		
		if ( is24hourSystem ){
			displHour = mHour;			
		} else {
			// On a 12-hour clock, 13 shows as 1 PM, 0 as 12 AM and 12 as 12 PM.
			if (mHour > 12) {
				displHour = mHour - 12;		
			} else if (mHour == 0) {
				displHour = 12;
			}
			else
				displHour = mHour;
		}

		String sTm = TextUtil.padSch(displHour) + ":"
				+ TextUtil.padSch(mMinute)
				+ (is24hourSystem ? "" : isPM ? (" PM") : (" AM"));
		getSelectedTexView().setText(sTm);

		// The same value goes to the start or end field, matching the text view chosen by
		// getSelectedTexView.
		if (selectedTime == 1)
			initTS = tmStamp;
		else
			finalTS = tmStamp;
	}

	public List<Scheduled> ConsolidateList() {
		List<Scheduled> lstSchProf = new ArrayList<Scheduled>();
		
		// One entry per chosen weekday, each with id 0 and the same times.
		for (Integer periodicityDay : lstSelectWeekDays) {
			long initialTime = initTS;
			long finalTime = finalTS;
			
			// An overnight span ends on the next day: 22:00 to 06:00 becomes 79,200,000 to
			// 108,000,000. Equal times mean a full day, so 0 to 0 becomes 0 to 86,400,000. Only the
			// stored entries change, not the fields that the screen and the next save read.
			if ( initialTime >= finalTime )
				finalTime += Schedule.oneDayMilisec;			
			
			
			Scheduled schObj = new Scheduled(0L, initialTime, finalTime, periodicityDay);
			lstSchProf.add(schObj);
		}
		return lstSchProf;
	}

	@Override
	public Object ExecuteBKG() {
		super.ExecuteBKG();
		// Save is the only operation handled here; it is set by onPause.
		switch (currentOp) {
		case Save:
			PauseBkg();
			break;
		}
		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		super.CompletedBKG(result);
		switch (currentOp) {
		}
		return null;
	}
}
