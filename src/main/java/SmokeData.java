/**
 * Per-direction cannon smoke sprite, offset from the ship and z-sort offset. The table's fifth
 * value is not read.
 */
class SmokeData {
	short spr, xoff, yoff, zsort;

	SmokeData(short spr, short xoff, short yoff, short zsort, short unread) {
		this.spr = spr;
		this.xoff = xoff;
		this.yoff = yoff;
		this.zsort = zsort;
	}
}
