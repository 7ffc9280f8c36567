/*
 * Runs an IExecuteInBKG's ExecuteBKG on AsyncTask's worker thread and hands the return value to
 * CompletedBKG on the UI thread, with an optional ProgressDialog. Each Execute builds a new task
 * and records it as executedTask. A single progress dialog serves all tasks: it is built once, its
 * message is updated by each new task, and only the latest task closes it. Cancelling that dialog
 * finishes the context when it is an Activity.
 */
package com.prisazo.ablacklist.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class RunInBackground {
	
	/**
	 * Shared by every task of this instance; it is null until a task with a message starts, and
	 * again after the latest task closes it.
	 */
	public ProgressDialog waitProgress;
	private Context context;
	private String result;
	
	private IExecuteInBKG executeBkg;
	
	private ExecuteInBKG executedTask;
	
	 public void finalizeDialog() {
	    	if(waitProgress != null) {
	    		waitProgress.dismiss();
	    	}
    	}
	
	 public RunInBackground(Context context) {
		 this.context = context;
	 }
	 
	 public void Execute(String message, IExecuteInBKG executeBkg) {
		 this.executeBkg = executeBkg;
		 executedTask = new ExecuteInBKG(message);
		 executedTask.execute();
	 }
	 
	 public void Execute(int resId, IExecuteInBKG executeBkg) {
		 this.executeBkg = executeBkg;
		 // The resource text is resolved here, so resId must name a string resource.
		 executedTask = new ExecuteInBKG(context.getText(resId).toString());
		 executedTask.execute();
	 }
	 
	 public void Execute(IExecuteInBKG executeBkg) {
		 this.executeBkg = executeBkg;
		 // A null message means no progress dialog for this task.
		 executedTask = new ExecuteInBKG(null);
		 executedTask.execute();
	 }
	 
	 public void Abort() {
		 // Requires a previous Execute and cancels only the latest task. A cancelled AsyncTask
		 // gets onCancelled instead of onPostExecute, so its CompletedBKG is not called.
		 executedTask.cancel(true);
	 }
	 
	 public String GetResult() {
		 return result;
	 }
	 
	private class ExecuteInBKG extends AsyncTask<Object, Object, Object> 
	implements DialogInterface.OnCancelListener {
		private String pgrMessage = null;
		// The callback of the Execute that made this task, kept when a later Execute replaces it.
		private IExecuteInBKG executeBkg = RunInBackground.this.executeBkg;
		
		public ExecuteInBKG(String msg) {
			this.pgrMessage = msg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pgrMessage != null) {
				if(waitProgress == null) {
					waitProgress = new ProgressDialog(context);
					// The cancel listener is attached only when the dialog is created, so it stays
					// bound to the task that created it.
					waitProgress.setOnCancelListener(this);
				}
				waitProgress.setMessage(pgrMessage);
				if(!waitProgress.isShowing()) {
					waitProgress.show();
				}
			}
		}
		
		protected Object doInBackground(Object... statuses) {
			Object o = null;
			try {
				o = executeBkg.ExecuteBKG();
			} catch(Exception e) {
				// A thrown exception becomes its message, so CompletedBKG receives a String,
				// possibly null, in place of a normal result.
				o = e.getMessage();
			}
			return o;
		}

		protected void onPostExecute(Object result) {

			// The callback runs before the dialog closes, so the dialog is still showing while it
			// works.
			executeBkg.CompletedBKG(result);
			
			try {
				// Only the last task started closes the shared dialog, so it stays up while one still runs.
				if(waitProgress != null && executedTask == this) {
	                if(waitProgress.isShowing()) {
	                	waitProgress.dismiss();
	                	waitProgress = null;
	                }
	            } 
			} catch(Exception ignore) {
				
			}
		}
		
		public void onCancel(DialogInterface dialog) {
			// Cancelling the wait dialog leaves the screen when the context is an Activity.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}
	
	public enum OperationType {
		LoadList,
		Save, 
		Process1, 
		Process2, 
		Process3, 
		NotDefined,
		Sync,
		Process4,
		Process5;
	}
}
