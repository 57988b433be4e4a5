/*
 * Create it with the number of jobs and call dec once for each finished job.
 */
package com.sollario.android.reader.framework.core;

/**
 * Counts down from a number of pending jobs and tells the listener once all of them are done.
 */
public class PS_Counter {

	private int count;
	private PS_Sollario.GenericListener listener;

	public PS_Counter(int count, PS_Sollario.GenericListener listener){
		this.count = count;
		this.listener = listener;
		// Zero or fewer jobs fire finished at once, inside the constructor.
		if(count <= 0){
			listener.finished();
		}
	}

	public synchronized void dec(){
		// Only the step that reaches exactly 0 fires finished; further calls go negative without
		// firing again.
		count--;
		if(count == 0){
			listener.finished();
		}
	}
}
