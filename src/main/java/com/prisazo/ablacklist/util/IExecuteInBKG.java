package com.prisazo.ablacklist.util;

/**
 * Work run by RunInBackground: ExecuteBKG runs on the background thread and its result (or the
 * message of what it threw) is handed to CompletedBKG on the UI thread.
 */
public interface IExecuteInBKG {

	public Object ExecuteBKG();

	public Object CompletedBKG(Object result);
}
