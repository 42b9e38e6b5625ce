/**
 * One node of the z-sorted draw list in MC.ZBuffer. itemID is a ship index, or an item record
 * index plus Ship.MAX_SHIPS; nextz is the next node, -1 at the end.
 */
class ZBuff {
	int itemID, z, nextz;
}
