/**
 * One map area's battle: the enemy ship's stats, the fast ship's (health 0 means there is none)
 * and the gold it pays. Two table values between them are not read.
 */
class MapSecData {
	int ShipAILevel, ShipCannonDmg, ShipShootDistance, ShipReload, ShipTurnSpeed, ShipSpeed, ShipHealth;
	int FastShipAILevel, FastShipCannonDmg, FastShipShootDistance, FastShipReload, FastShipTurnSpeed, FastShipSpeed, FastShipHealth;
	int gold;

	MapSecData(int ShipAILevel, int ShipCannonDmg, int ShipShootDistance, int ShipReload, int ShipTurnSpeed, int ShipSpeed, int ShipHealth,
			int FastShipAILevel, int FastShipCannonDmg, int FastShipShootDistance, int FastShipReload, int FastShipTurnSpeed, int FastShipSpeed, int FastShipHealth,
			int unread1, int unread2, int gold) {
		this.ShipAILevel = ShipAILevel;
		this.ShipCannonDmg = ShipCannonDmg;
		this.ShipShootDistance = ShipShootDistance;
		this.ShipReload = ShipReload;
		this.ShipTurnSpeed = ShipTurnSpeed;
		this.ShipSpeed = ShipSpeed;
		this.ShipHealth = ShipHealth;
		this.FastShipAILevel = FastShipAILevel;
		this.FastShipCannonDmg = FastShipCannonDmg;
		this.FastShipShootDistance = FastShipShootDistance;
		this.FastShipReload = FastShipReload;
		this.FastShipTurnSpeed = FastShipTurnSpeed;
		this.FastShipSpeed = FastShipSpeed;
		this.FastShipHealth = FastShipHealth;
		this.gold = gold;
	}
}
