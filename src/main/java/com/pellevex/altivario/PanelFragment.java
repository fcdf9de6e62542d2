/*
 * Hosts one PanelLayout, built in onCreate from the "panelId" and "session" arguments, and hands
 * that same view back from onCreateView. Once the activity exists, the layout is rebound to the
 * SessionActivity's current session. Both values are written to instance state on save. onDestroy
 * unregisters the layout's panels.
 */
package com.pellevex.altivario;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment for displaying panel data. It is aware of its session.
 * 
 */
public class PanelFragment extends Fragment {

	/**
	 * Panel's view.
	 */
	private View panelView;
	/**
	 * Panel's identifier, passed in the fragment arguments.
	 */
	int panelId;
	/**
	 * Panel's bound session.
	 */
	private Session session;

	/**
	 * The field is always stored. The layout only receives the session once it has been built in
	 * onCreate.
	 */
	void setSession(Session session) {
		this.session = session;
		if (panelView != null)
			((PanelLayout) panelView).setSession(session);
	}

	/**
	 * Returns false until the layout exists.
	 */
	boolean isZoomEnabled() {
		return panelView!=null?((PanelLayout)panelView).getZoomMode():false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is a SessionActivity. The current session replaces the one
		// taken from the arguments.
		setSession(((SessionActivity) getActivity()).currentSession());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// The fragment must be given arguments before it is created, because getArguments returns
		// null otherwise.
		panelId = arguments.getInt("panelId");
		session = (Session) arguments.getSerializable("session");
		panelView = new PanelLayout(getActivity(), panelId, session);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
		// The same prebuilt view is returned on every call; the inflater and container are not
		// used.
		return panelView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((PanelLayout)panelView).unregisterPanels();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("panelId", panelId);
		outState.putSerializable("session", session);

	}
}
