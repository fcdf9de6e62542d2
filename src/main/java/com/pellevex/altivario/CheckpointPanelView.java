/*
 * Labels a value with one checkpoint or a start/end pair, fixed at construction. onResume sets the
 * end (and single) checkpoint to a live snapshot; onPause and onStop swap it for the session's
 * stored end checkpoint, and refresh re-reads the start checkpoint. Elevation samples reach
 * onSample only while a shown checkpoint is live. setCheckpointAt sets a label, stores the
 * checkpoint in the field matching the view id and calls that id's hook.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Panel that shows a value together with either one checkpoint or a start/end checkpoint pair */
public class CheckpointPanelView extends com.pellevex.altivario.BasePanel
{
	private Checkpoint startCheckpoint;
	private Checkpoint endCheckpoint;
	private Checkpoint checkpoint;
	private boolean dualCheckpoint;

	public CheckpointPanelView (Context context, com.pellevex.altivario.Session session)
	{	super (context, session);
		this.context = context;
		this.dualCheckpoint = false;
	}

	public CheckpointPanelView (Context context, boolean dualCheckpoint, com.pellevex.altivario.Session session)
	{	super (context, session);
		this.context = context;
		this.dualCheckpoint = dualCheckpoint;

		LayoutInflater inflator = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

		// setCheckpointAt later looks up text_panel_checkpoint in single mode and the start and
		// end ids in dual mode, so the chosen layout must supply those ids.
		if (this.dualCheckpoint)
			inflator.inflate (R.layout.text_panel_view_dual_chk, this);
		else
			inflator.inflate (R.layout.text_panel_view_single_chk, this);
	}

	@Override protected void refresh ()
	{
		// Re-read on every refresh, in both modes, whereas the end and single checkpoints keep
		// what onResume, onPause or onStop last stored.
		startCheckpoint = database.startCheckpoint (session.getId());

		if (dualCheckpoint)
		{
			setCheckpointAt (R.id.text_panel_checkpoint_start, startCheckpoint);
			setCheckpointAt (R.id.text_panel_checkpoint_end, endCheckpoint);
		}
		else
		setCheckpointAt (R.id.text_panel_checkpoint, checkpoint);
	}

	void setCheckpointAt (int id, Checkpoint checkpoint)
	{
		((TextView) findViewById(id)).setText (checkpoint.getLabel());

		// The view id selects both the field that takes the checkpoint and the hook that runs; any
		// other id only gets its text set.
		switch (id)
		{
			case R.id.text_panel_checkpoint: //Currently showing
				this.checkpoint = checkpoint;

					onReadingUpdated (checkpoint, database);
					break;

			case R.id.text_panel_checkpoint_start://Switch the checkpoint start time
				this.startCheckpoint = checkpoint;

				onReadingLoaded (checkpoint, database);
				break;

			case R.id.text_panel_checkpoint_end: //Switch the checkpoint end time
				this.endCheckpoint = checkpoint;

					onReadingInserted(checkpoint, database);
					break;

			default: break;
		}
	}

	 void bindCheckpointView (View v, Checkpoint checkpoint)
	 {	 ((TextView)v).setText (checkpoint.getLabel());
		 setCheckpointAt (v.getId(), checkpoint);
	 }

	 void setPanelValue (String s)
	 {	 final AdjustableTextView textView = (AdjustableTextView) findViewById (R.id.text_panel_value);
		 textView.updateFit (s);
	 }

	 void setValue (String s)
	 {
		 ((TextView)findViewById(R.id.text_panel_value)).setText (s);
	 }

	 void setWorstCaseValue (String s)
	 {	((AdjustableTextView)findViewById (R.id.text_panel_value)).setWorstCaseValue (s);
	 }

	@Override protected void onResume()
	{
		// The one-argument Checkpoint constructor sets start and end to Long.MAX_VALUE and marks
		// it live, so isLive is true until onPause or onStop swaps it.
		endCheckpoint = new Checkpoint (context);
		checkpoint = endCheckpoint;
	}

	@Override protected void onStop()
	{
		// Only a checkpoint that is still live is replaced and shown again; a non-live one is kept
		// as is.
		if ((checkpoint.isLive() && !dualCheckpoint) || (dualCheckpoint && endCheckpoint.isLive()))
		{	endCheckpoint = database.endCheckpoint (session.getId());
			checkpoint = endCheckpoint;

			if (dualCheckpoint)
				setCheckpointAt (R.id.text_panel_checkpoint_end, endCheckpoint);
			else
				setCheckpointAt (R.id.text_panel_checkpoint, checkpoint);
		}
	}

	@Override protected void onPause()
	{	endCheckpoint = database.endCheckpoint (session.getId());
		checkpoint = endCheckpoint;
	}

	Checkpoint getCheckpoint() { return checkpoint; }
	Checkpoint getEndCheckpoint() { return endCheckpoint; }
	Checkpoint getStartCheckpoint() { return startCheckpoint; }

	@Override
	protected void onElevation (ElevationSample elevationSample)
	{
		// In dual mode either a live start or a live end checkpoint lets the sample through.
		if ((checkpoint.isLive() && !dualCheckpoint) || (dualCheckpoint && ( startCheckpoint.isLive() || endCheckpoint.isLive() )))
		{	onSample (elevationSample);
		}
	}

	@Override
	protected void onUnitChanged (String key, int value)
	{	onPreferenceChanged (key, value);

		if (dualCheckpoint)
		{	setCheckpointAt (R.id.text_panel_checkpoint_start, startCheckpoint);
			setCheckpointAt (R.id.text_panel_checkpoint_end, endCheckpoint);
		}
		else
			setCheckpointAt (R.id.text_panel_checkpoint, checkpoint);
	}

	/**
	 * The three reading hooks are empty here, so setCheckpointAt only stores the checkpoint and
	 * sets its label.
	 */
	@Override
	protected void onReadingInserted (Checkpoint checkpoint, SessionManager database)
	{
	}

	@Override
	protected void onReadingUpdated (Checkpoint checkpoint, SessionManager database)
	{
	}

	@Override
	protected void onReadingLoaded (Checkpoint checkpoint, SessionManager database)
	{

	}
}
