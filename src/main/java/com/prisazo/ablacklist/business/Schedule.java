package com.prisazo.ablacklist.business;

import android.content.Context;
import android.text.format.DateFormat;

import com.prisazo.ablacklist.collections.Scheduled;
import com.prisazo.ablacklist.db.KeyValueConfig;
import com.prisazo.ablacklist.db.ScheduleDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.service.ScheduleService;
import com.prisazo.ablacklist.util.TextUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class that handles the access to the Schedule Feature
 * that allow the user to set custom hours and periodicities
 * to run the app
 */
public class Schedule {

	/**
	 * Class that handles the schedule logic of the app
	 *
	 */
	private class ScheduledTask extends TimerTask{

		private boolean turnOn;
			
		public ScheduledTask(boolean turnOn){						
			this.turnOn=turnOn;
		}

		@Override
		public void run() {
			RunTask(turnOn,false);			
		}		
	}
		
	public enum ScheduleStatus{
		Working,
		Stopped
	}
	
	/**
	 * The number that represents the value of a day in milliseconds
	 * the usage of milliseconds as the base for all the calculations
	 * is the base of all the calculations done when calculating schedule
	 *  */
	public static final long oneDayMilisec=1000*60*60*24;
	private static Schedule instance;
	private Timer timer;
	private ABlackListApplication app;
	
	private Timer GetTimer(){
		
		// A cancelled java.util.Timer rejects new tasks, so Release drops it and a fresh one is
		// created here.
		if(timer==null){
			timer=new Timer();
		}
		return timer;
	}
	
	private Schedule(){
		app=ABlackListApplication.getInstance();
	}
	
	public static Schedule GetInstance(){
		
		if(instance==null){
			instance=new Schedule();
		}
		
		return instance;
	}
	
	public void Refresh(){
		
		// Cancelling first keeps repeated refreshes from stacking duplicate daily tasks.
		Release();//Cancels all the scheduled tasks before scheduling them again
		Init();
	}
	
	public void Release(){
		
		if(timer!=null){			
			timer.cancel();			
			timer=null;
		}
	}
	
	/**
	 * Configures the schedule task to launch the application automatically
	 * from the service of schedule.
	 * */
	public void Init(){
		
		// Nothing is scheduled unless the schedule service is running.
		if(ScheduleService.RUNNING){
			
			//Get the scheduled list from the database
			ScheduleDB schP=new ScheduleDB(app);
			List<Scheduled> lstSchedules=schP.selectSchedules();
		
			// An empty list schedules nothing and leaves the enable state untouched.
			if(lstSchedules.size()!=0){
		
				//Get the hours of the first schedule and prepare the rest of the stuff
				long initTime=lstSchedules.get(0).getInitialTime();
				// The times of the first entry apply to every scheduled day. Each entry only
				// selects a weekday.
				long finalTime=lstSchedules.get(0).getFinalTime();

				Calendar cal=Calendar.getInstance();
				Date whenInit,whenFinal;
				long currentTime=System.currentTimeMillis();
				cal.setTimeInMillis(currentTime);
								
				cal.set(Calendar.HOUR_OF_DAY,0);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);											
				int dayW=cal.get(Calendar.DAY_OF_WEEK);
								
				//Get the values of the timestamps.
				long initExec=cal.getTimeInMillis()+initTime;
				// Times are millisecond offsets from midnight. For example, 08:30 is 30,600,000,
				// so it fires at today's midnight plus that.
				long finalExec=cal.getTimeInMillis()+finalTime;
						
				//Yesterday's window that runs past midnight counts on yesterday until it ends this morning
				if(finalExec-oneDayMilisec>currentTime){
					initExec-=oneDayMilisec;
					finalExec-=oneDayMilisec;
					dayW=(dayW+5)%7+1;
				}
				
				boolean hasScheduleNow=false;
				
				/*A schedule can be fired right now only when the current time is between
				 * the initial time and the final time of that window.*/				
				if(initExec<=currentTime && currentTime<=finalExec){
					
					//Now get the day.
					Iterator<Scheduled> iterator=lstSchedules.iterator();
					
					while(iterator.hasNext()){
					
						// Monday (0) maps to (0+1)%7+1 = 2, which is Calendar.MONDAY. Sunday (6)
						// maps to 7%7+1 = 1, which is Calendar.SUNDAY.
						Scheduled sch=iterator.next();
						//The periodicity counts from Monday (0), the calendar from Sunday (1)
						if(((sch.getPeriodicityDayInteger()+1)%7+1)==dayW){	
							// The weekday has already been matched, so the state is forced on at
							// once.
							RunTask(true,true);
							hasScheduleNow=true;
							break;
						}
					}
				}
							
				//Change the schedules to the next day schedule
				if(initExec<=currentTime)
					initExec+=oneDayMilisec;
				// Timer.schedule runs a task immediately if its first time is already past. Both
				// times that have passed today therefore move to tomorrow.
				if(finalExec<=currentTime)
					finalExec+=oneDayMilisec;
				
				cal.setTimeInMillis(initExec);
				whenInit=cal.getTime();
				cal.setTimeInMillis(finalExec);
				whenFinal=cal.getTime();
				
				//The period in milliseconds of 24 hours
				GetTimer().schedule(new ScheduledTask(true),whenInit, oneDayMilisec);				
				// Both tasks repeat every 24 hours. Whether a given day counts is decided in
				// RunTask when each one fires.
				GetTimer().schedule(new ScheduledTask(false),whenFinal, oneDayMilisec);
								
				// If the current time is outside today's window, or today is not scheduled, the
				// app is forced off now.
				if(!hasScheduleNow)
					RunTask(false, true);									
			}
		}
	}
	
	/**
	 * Gives the <i>status</i> of the Scheduler.
	 *  
	 * @return	<br>
	 * 			- <i>ScheduleStatus.Working</i> if the schedule is working, or 
	 * 			<br> 
	 * 			- <i>ScheduleStatus.Stopped</i> if otherwise.
	 * */
	public static ScheduleStatus GetStatus(){
		
		ABlackListApplication app=ABlackListApplication.getInstance();
		// The status reflects only the preference checkbox, not whether timer tasks exist.
		return (app.GetPreference().isEnableScheduleChk()?ScheduleStatus.Working:ScheduleStatus.Stopped);
	}
	
	/**
	 * Executes the task for the schedule feature
	 *  
	 * @param turnOn
	 * 		<code>true</code> if the task must be fired and turn on
	 * 		the app. <code>false</code> otherwise.
	 * @param force
	 * 		<code>true</code> to apply the state without checking the day of the week.
	 * */
	private static void RunTask(boolean turnOn,boolean force){

		ABlackListApplication app=ABlackListApplication.getInstance();
		
		// Unforced runs change the enable state only on a listed weekday, but the interception
		// rules are reapplied on every run.
		if(!force){
			//1.-Check the database of days to know if today is scheduled
			ScheduleDB schP=new ScheduleDB(app);
			List<Scheduled> lstSchedules=schP.selectSchedules();
			
			//Get the current day of the week
			Calendar cal=Calendar.getInstance();		
			long currentTime=System.currentTimeMillis();
			//The end of a window that runs past midnight belongs to the day before
			if(!turnOn && lstSchedules.size()!=0 && lstSchedules.get(0).getFinalTime()>=oneDayMilisec)
				currentTime-=oneDayMilisec;
			cal.setTimeInMillis(currentTime);
			int dayW=cal.get(Calendar.DAY_OF_WEEK);
						
			//dayW is 1 for Sunday and 2 for Monday, so an offset is needed.
			Iterator<Scheduled> iterator=lstSchedules.iterator();
			
			while(iterator.hasNext()){
				
				Scheduled sch=iterator.next();
				//The periodicity counts from Monday (0), the calendar from Sunday (1)
				if(((sch.getPeriodicityDayInteger()+1)%7+1)==dayW){					

					if(turnOn)app.GetPreference().setEnableAblacklist(true);
					else app.GetPreference().setEnableAblacklist(false);						
					
					//Once hit trig the operation we don't need anymore iterations 
					break;					
				}				
			}	
			//Apply the rules for the current state
			Interception.getInstance().setRedirectToVoiceMailRulesInBackground();		
		}
		else{
		
			if(turnOn)app.GetPreference().setEnableAblacklist(true);
			else app.GetPreference().setEnableAblacklist(false);			
			//Apply the rules for the current state
			Interception.getInstance().setRedirectToVoiceMailRulesInBackground();
		}					
	}

	/**
	 * Gives the hour and minutes in the schedule entry, 
	 * which is saved in the database in the form of timeStamps
	 * @param	context
	 * 		Context of the application from which the value is gather.
	 * @return 
	 * 		An array of objects formated: 
	 * 		<br> - initial time formated to the shape of hh:mm am/pm
	 * 		<br> - final time formated to the shape of hh:mm am/pm
	 * 		<br> - initial timestamp
	 * 		<br> - final timestamp
	 */
	public static Object[] getTimeStampsFromDB(Context context){

		//Get from database
		KeyValueConfig kv=new KeyValueConfig(context);
		// The stored value holds two millisecond offsets separated by ';'. If it is null or empty,
		// both stay 0 and show as midnight.
		String val=kv.getValue(KeyValueConfig.SCHEDULE_TIMES);

		//Get the system configuration
		boolean is24hourSystem=DateFormat.is24HourFormat(context);

		Long initTS=0L,finalTS=0L;
		if(val!=null && !val.equals("")){
			String[] arrTimes=val.split(";");
			initTS=Long.parseLong(arrTimes[0]);
			finalTS=Long.parseLong(arrTimes[1]);
		}				
		//Get hour and minute to show from the timestamps
		Integer hour,min;
		boolean isPM;
		Float remainder;
		String txtTimeIni,txtTimeEnd;
		
		// Offsets within a day fit in an int. For example, 30,600,000 ms gives 510 min and hour 8.
		// Then remainder = (8-8.5)*60 = -30, so min = 30.
		min=initTS.intValue()/(1000*60);
		hour=min/60;
		remainder=(hour-(min/60f))*60f;
		min=Math.abs(Math.round(remainder));//If it is negative turn it to positive
		isPM=hour>=12;
		// In 12-hour format, 13 becomes 1, 0 becomes 12, and 12 stays 12. isPM was taken from the
		// 24-hour value before this conversion.
		hour=(is24hourSystem?hour:(hour>12?hour-12:(hour==0?12:hour)));
		txtTimeIni=(TextUtil.padSch(hour)+":"+TextUtil.padSch(min)+(is24hourSystem?"":(isPM?" PM":" AM")));
		
		min=finalTS.intValue()/(1000*60);
		hour=min/60;
		remainder=(hour-(min/60f))*60f;
		min=Math.abs(Math.round(remainder));//If it is negative turn it to positive
		isPM=hour>=12;
		hour=(is24hourSystem?hour:(hour>12?hour-12:(hour==0?12:hour)));
		txtTimeEnd=(TextUtil.padSch(hour)+":"+TextUtil.padSch(min)+(is24hourSystem?"":(isPM?" PM":" AM")));
		
		//Return the array of objects.
		return new Object[]{txtTimeIni,txtTimeEnd,initTS,finalTS};
	}
	
}
