/*
 * Holds one scheduled weekday together with the start and end times of its window.
 */
package com.prisazo.ablacklist.collections;

/**
 * Class that represents an Scheduled element in the Schedule feature in the app
 */
public class Scheduled {

	/**
	 * Ordinals run from Monday (0) to Sunday (6). Schedule turns one into Calendar.DAY_OF_WEEK
	 * with (ordinal+1)%7+1, so Monday 0 gives 2 and Sunday 6 gives 1.
	 */
	public enum Periodicity{
		Monday,
		Tuesday,
		Wednesday,
		Thursday,
		Friday,
		Saturday,
		Sunday
	}
	
	private long id;
	/**
	 * Milliseconds after local midnight, which Schedule adds to the day's midnight. A finalTime of
	 * one day or more marks a window that ends the next morning.
	 */
	private long initialTime;
	private long finalTime;
	private Periodicity periodicityDay;
		
	public Scheduled(long id, long initialTime, long finalTime,
			Periodicity periodicityDay) {
		super();
		this.id = id;
		this.initialTime = initialTime;
		this.finalTime = finalTime;
		this.periodicityDay = periodicityDay;
	}
	
	public Scheduled(long id, long initialTime, long finalTime,
			int periodicityDay) {
		// The int must be 0 to 6, or Periodicity.values() throws ArrayIndexOutOfBoundsException.
		this(id,initialTime,finalTime,Periodicity.values()[periodicityDay]);
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public long getInitialTime() {
		return initialTime;
	}
	public void setInitialTime(long initialTime) {
		this.initialTime = initialTime;
	}
	
	public long getFinalTime() {
		return finalTime;
	}
	public void setFinalTime(long finalTime) {
		this.finalTime = finalTime;
	}
	
	public Periodicity getPeriodicityDay() {
		return periodicityDay;
	}
	public int getPeriodicityDayInteger() {
		return periodicityDay.ordinal();
	}
	public void setPeriodicityDay(Periodicity periodicityDay) {
		this.periodicityDay = periodicityDay;
	}
	public void setPeriodicityDayInteger(int periodicityDay) {
		this.periodicityDay = Periodicity.values()[periodicityDay];
	}
									
}
