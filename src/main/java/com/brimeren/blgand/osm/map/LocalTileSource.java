/*
 * Tile source that reads fixed 256-pixel PNG tiles from one directory, with each file named by
 * zoom, x and y.
 */
package com.brimeren.blgand.osm.map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class LocalTileSource extends BitmapTileSourceBase {

	private String filesPath;

	public LocalTileSource(final String aName, final ResourceProxy.string aResourceId, final int aZoomMinLevel,
			final int aZoomMaxLevel, final String tilesPath) {
		// 256 is the tile edge in pixels and ".png" is the ending appended to every tile name.
		super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, 256, ".png");
		this.filesPath = tilesPath;
	}

	@Override
	public String pathBase() {
		return filesPath;
	}

	@Override
	public String getTileRelativeFilenameString(final MapTile tile) {
		// The name includes the base path itself, so with base "tiles" a tile at zoom 12, x 2048,
		// y 1361 maps to "tiles/12_2048_1361.png".
		final StringBuilder localPath = new StringBuilder();
		localPath.append(this.pathBase())
			.append("/")
			.append(tile.getZoomLevel())
			.append("_")
			.append(tile.getX())
			.append("_")
			.append(tile.getY())
		.append(this.imageFilenameEnding());
		return localPath.toString();
	}
}
