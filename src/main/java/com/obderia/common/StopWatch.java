/*
 * Times intervals with System.nanoTime: start stamps the start time, stop stamps the end, and each
 * getter returns the difference, measured to now while still running.
 */
package com.obderia.common;

public class StopWatch
{
	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;
	private long elapsedTime = 0;

	public long getElapsedTimeMicro()
	{
		if (running)
		{
			// Integer division truncates; for example, 2,500,999 ns elapsed gives 2500 µs.
			elapsedTime = (System.nanoTime() - startTime) / 1000;
		}
		else
		{
			elapsedTime = (stopTime - startTime) / 1000;
		}

		return elapsedTime;
	}

	public long getElapsedTimeMilli()
	{
		if (running)
		{
			elapsedTime = (System.nanoTime() - startTime) / 1000000;
		}
		else
		{
			elapsedTime = (stopTime - startTime) / 1000000;
		}

		return elapsedTime;
	}

	public void reset()
	{
		startTime = 0;
		stopTime = 0;
		running = false;
	}

	public void start()
	{
		startTime = System.nanoTime();
		running = true;
	}

	public void stop()
	{
		stopTime = System.nanoTime();
		running = false;
	}
}
