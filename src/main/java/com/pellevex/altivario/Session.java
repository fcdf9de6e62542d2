/*
 * Serializable value that holds a session's name, date, id and recording state. Only the recording
 * state can change after construction.
 */
package com.pellevex.altivario;

import java.io.Serializable;

public class Session implements Serializable
{
	private int recordingState;
	private String name;
	private String date;
	private long id;

	public Session(String name, String date, int recordingState, long id)
	{
		this.recordingState = recordingState;
		this.name = name;
		this.date = date;
		this.id = id;
	}
	
	/**
	 * Empty placeholder: not recording, with id -1.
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
	
	long getId()
	{
		return id;
	}
	
	boolean isRecording()
	{
		// Any nonzero state counts as recording; state 0, as PanelReceiver sets on stop, reads as
		// not recording.
		return recordingState != 0;
	}
}
