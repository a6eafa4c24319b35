package com.brimeren.blgand.osm.map;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

public class LocalTileProvider extends MapTileProviderArray {

	protected LocalTileProvider(IRegisterReceiver registerReceiver) {
		super(registerReceiver);
	}
	/**
	 * Tiles come only from the given module providers; data connection use is switched off.
	 */
	public LocalTileProvider(IRegisterReceiver pRegisterReceiver, MapTileModuleProviderBase[] pTileProviderArray) {
		super(pRegisterReceiver, pTileProviderArray);
		setUseDataConnection(false);
	}
}
