/**
 * The saved progress: MC.SaveGame writes these ten values in this order and MC.LoadSaved reads
 * them back. The six Ship values are upgrade percentages, 0 to 100 in steps of 10.
 */
class PiratePrefs {
	int gold, flags, maps_attained, iMapPiece;
	int ShipCannonDmg, ShipShootDistance, ShipReload, ShipTurnSpeed, ShipSpeed, ShipHealth;
}
