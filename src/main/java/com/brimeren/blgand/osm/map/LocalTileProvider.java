/*
 * Tile provider over a fixed array of tile modules that is kept from fetching tiles over the
 * network.
 */
package com.brimeren.blgand.osm.map;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class LocalTileProvider extends MapTileProviderArray {

	protected LocalTileProvider(ITileSource tileSource, IRegisterReceiver registerReceiver) {
		super(tileSource, registerReceiver);
	}
	public LocalTileProvider(ITileSource pTileSource, IRegisterReceiver pRegisterReceiver, MapTileModuleProviderBase[] pTileProviderArray) {
		super(pTileSource, pRegisterReceiver, pTileProviderArray);
		// Only this constructor turns data access off; the protected constructor keeps the
		// superclass default.
		setUseDataConnection(false);
	}
}
