/*
 * Runs on its own thread and loops on the button's shared fields, redrawing through postInvalidate
 * because that call may come from a thread other than the UI one.
 */
package com.obderia.pad.custom;

/**
 * Blinks an AOMButton's LED: toggles blinkOn every blinkInterval ms until setStateInfo sets
 * blinkStopped (ON or OFF stops the blink).
 */
class BlinkRunnable implements Runnable {

	final AOMButton button;

	BlinkRunnable(AOMButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		while (!button.blinkStopped) {
			try {
				Thread.sleep(button.blinkInterval);
			} catch (InterruptedException e) {
				// An interrupt ends the blink at once and leaves blinkOn as it was.
				return;
			}
			// Checked again after the sleep, so a stop set during it does not flip the LED one
			// more time.
			if (!button.blinkStopped) {
				button.blinkOn = !button.blinkOn;
				button.postInvalidate();
			}
		}
	}
}
