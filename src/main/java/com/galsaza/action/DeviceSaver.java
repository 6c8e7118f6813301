package com.galsaza.action;

import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * Keeps the name given to a speaker (tb_alias_device: devname, devuuid, devssid), one row per uuid.
 */
public class DeviceSaver {
	SQLiteDatabase database;

	public DeviceSaver() {
		database = WAApplication.instance.database;
	}

	public void save(String uuid, DeviceItem item) {
		if (uuid == null || item == null || database == null)
			return;
		database.execSQL("delete from tb_alias_device where devuuid=?", new Object[] { uuid });
		database.execSQL("insert into tb_alias_device(devname, devuuid, devssid) values(?,?,?)",
				new Object[] { item.Name, uuid, item.ssidName });
	}
}
