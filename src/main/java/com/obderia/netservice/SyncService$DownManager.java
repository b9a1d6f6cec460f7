/*
 * Worker thread that fetches one contact picture by handing the stored id and picture value to
 * downloadDeskPhoto.
 */
package com.obderia.netservice;

public class SyncService$DownManager extends Thread {

	private String pictureData;

	private long pictureId;
	final SyncService service;

	SyncService$DownManager(SyncService service, long pictureId, String pictureData) {
		this.service = service;
		this.pictureId = pictureId;
		this.pictureData = pictureData;
	}

	@Override
	public void run() {
		service.downloadDeskPhoto(this.pictureId, this.pictureData);
	}
}
