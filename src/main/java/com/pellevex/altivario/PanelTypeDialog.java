package com.pellevex.altivario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.pellevex.util.DialogCallbackFragment;

/**
 * Panel picker that lists panel types with icons. It chooses the full or the reduced entry array
 * from the pro_version preference and gives row clicks to PanelTypeClickListener.
 */
public class PanelTypeDialog extends DialogCallbackFragment
{
	boolean proVersion;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AppPreferences pref = new AppPreferences(getActivity());
	    
		// Kept in a field so that PanelTypeClickListener applies the same pro check on click. It
		// is read only when the dialog is created.
		proVersion = pref.getBoolean("pro_version", false);
		
		int panelEntriesId;
		
		if (proVersion)
		{
			panelEntriesId = R.array.panel_type_entries_pro;
		}
		else
		{
			panelEntriesId = R.array.panel_type_entries;
		}
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_panel_type)
		.setNegativeButton(R.string.cancel, new PanelTypeCancelListener(this))
		.setAdapter(
		new PanelListAdapter<CharSequence>(
		getActivity(), R.layout.panel_list_row, 
		getResources().getStringArray(panelEntriesId),
		R.array.panel_type_icons), 
		new PanelTypeClickListener(this));
	
		return builder.create();
	}
	
}
