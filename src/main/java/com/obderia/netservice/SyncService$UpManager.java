/*
 * Worker thread that uploads one contact photo by passing its lookup id, the picture id and the
 * lookup-table flag to uploadDeskPhoto.
 */
package com.obderia.netservice;

public class SyncService$UpManager extends Thread {

	private long pictureId;

	private long rawContactId;

	private boolean useContactsData;
	final SyncService service;

	SyncService$UpManager(SyncService service, long rawContactId, long pictureId, boolean useContactsData) {
		this.service = service;
		this.rawContactId = rawContactId;
		this.pictureId = pictureId;
		this.useContactsData = useContactsData;
	}

	@Override
	public void run() {
		service.uploadDeskPhoto(this.rawContactId, this.pictureId, this.useContactsData);
	}
}
