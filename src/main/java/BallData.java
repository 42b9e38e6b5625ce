/**
 * Per-direction cannonball start offset from the ship, z-sort offset and step (-1, 0 or 1 on
 * each axis). Ship also reads the steps as the eight headings' unit vectors.
 */
class BallData {
	short xoff, yoff, zsort, xspeed, yspeed;

	BallData(short xoff, short yoff, short zsort, short xspeed, short yspeed) {
		this.xoff = xoff;
		this.yoff = yoff;
		this.zsort = zsort;
		this.xspeed = xspeed;
		this.yspeed = yspeed;
	}
}
