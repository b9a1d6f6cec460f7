/*
 * The volume control function, holding a volume as the edit row's SeekBar progress, with a
 * snapshot in savedVolume. It has no pair, so the base null stands. initialize sets the volume to
 * 0, and saveState and restoreState carry it along with the base use flag.
 */
package com.obderia.idle.dto;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.obderia.idle.custom.PFView;
import com.obderia.idle.define.PresenceFunctionType;
import com.obderia.wecontacts.R;

public class PFVolumeControl extends PresenceFunction {
	private int volume;
	private int savedVolume;

	public PFVolumeControl(Context context) {
		super(context);
	}

	@Override
	public PresenceFunctionType getPresenceFunctionType() {
		return PresenceFunctionType.VolumeControl;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	@Override
	public void initialize() {
		super.initialize();
		volume = 0;
	}

	@Override
	public void saveState() {
		super.saveState();
		savedVolume = volume;
	}

	@Override
	public void restoreState() {
		super.restoreState();
		volume = savedVolume;
	}

	@Override
	public void updateStateFromUI() {
		// Reads the bar of the last row getView made; with no row yet, the volume is kept.
		if (view != null)
			volume = ((SeekBar) view.findViewById(R.id.presence_function_view_ringtone_volume)).getProgress();
	}

	@Override
	public PFView getView() {
		PFView v = super.getView();
		SeekBar bar = (SeekBar) v.findViewById(R.id.presence_function_view_ringtone_volume);
		bar.setVisibility(View.VISIBLE);
		bar.setProgress(volume);
		return v;
	}
}
