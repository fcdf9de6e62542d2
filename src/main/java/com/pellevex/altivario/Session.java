package com.pellevex.altivario;

import java.io.Serializable;

public class Session implements Serializable
{
	private int recordingState;
	private String name;
	private String path;
	private long startTime;

	public Session(String name, String path, int recordingState, long startTime)
	{
		this.recordingState = recordingState;
		this.name = name;
		this.path = path;
		this.startTime = startTime;
	}
	
	/**
	 * Empty placeholder: not recording, with start time -1.
	 */
	static Session createEmpty()
	{
		return new Session("", "", 0, -1);	
	}
	
	void setRecordingState(int state)
	{
		recordingState = state;
	}
	
	String getName()
	{
		return name;
	}
	
	int getRecordingState()
	{
		return recordingState;
	}
	
	long getStartTime()
	{
		return startTime;
	}
	
	boolean isRecording()
	{
		// Any nonzero state counts as recording. A STOP broadcast sets it to 0.
		return recordingState != 0;
	}
}
