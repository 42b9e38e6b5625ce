/**
 * The enemies' helm and guns. Ship.Process_Ships calls AI_Ship for Ships[1] and AI_FastShip for
 * Ships[2] every tick and turns the ship toward the heading returned, as a keypad code ('1' up-left
 * to '9' down-right; 0 holds the course). A ship sails to a point beside the player's course, keeps
 * pace there, and fires a broadside when the player is in reach.
 */
class AI {
	// iAIMode 5 (battle won), and iFastAIMode 4 (fast ship sunk) or 11 (battle won), stop a ship
	static final int AIMODE_SAIL = 0;
	static final int AIMODE_WON = 5;
	static final int FASTAIMODE_SUNK = 4;
	static final int FASTAIMODE_WON = 11;

	static void Init_AI() {
		MC.iAIMode = AIMODE_SAIL;
		MC.iAITimer = 0;
		MC.iAIInput = 0;
		MC.iFastAIMode = AIMODE_SAIL;
		MC.iFastAITimer = 0;
		MC.iFastAIInput = 0;
	}

	static int AI_Ship(Ship ship) {
		if (MC.iAIMode == AIMODE_WON)
			return 0;
		// A level 1 ship picks a new heading every 10 ticks, a level 10 ship every tick.
		if (--MC.iAITimer <= 0) {
			MC.iAITimer = 11 - MC.iAILevel;
			MC.iAIInput = Steer(ship);
		}
		Fire(ship);
		return MC.iAIInput;
	}

	static int AI_FastShip(Ship ship) {
		if (MC.iFastAIMode == FASTAIMODE_SUNK || MC.iFastAIMode == FASTAIMODE_WON)
			return 0;
		if (--MC.iFastAITimer <= 0) {
			MC.iFastAITimer = 11 - MC.iFastAILevel;
			MC.iFastAIInput = Steer(ship);
		}
		Fire(ship);
		return MC.iFastAIInput;
	}

	/**
	 * The wanted velocity is the player's plus a pull toward the point shot_distance to the side
	 * of the player's course on which this ship is; the heading nearest to it is returned. Near that
	 * point the pull fades, so the ship turns onto the player's course and keeps pace.
	 */
	static int Steer(Ship ship) {
		Ship player = MC.Ships[Ship.PLAYER_SHIP];
		BallData hp = Ship.CannonBallData[(player.dir + 6) & 7];
		int ex = ship.x >> 16, ey = ship.y >> 16;
		int px = player.x >> 16, py = player.y >> 16;
		// (-hy, hx) points to the right of the player's heading
		int side = ((ex - px) * -hp.yspeed + (ey - py) * hp.xspeed) < 0 ? -1 : 1;
		int tx = px - side * hp.yspeed * ship.shot_distance;
		int ty = py + side * hp.xspeed * ship.shot_distance;
		// velocities in 1/256 pixel per tick; the pull is 1/16 of the distance per tick
		int wx = ((hp.xspeed * player.speed) >> 8) + ((tx - ex) << 4);
		int wy = ((hp.yspeed * player.speed) >> 8) + ((ty - ey) << 4);
		return Heading(wx, wy);
	}

	// keypad code of the heading nearest to (x, y): '5' + column - 1 + 3 * (row - 1)
	static int Heading(int x, int y) {
		int ax = Math.abs(x), ay = Math.abs(y);
		if (ax == 0 && ay == 0)
			return 0;
		// tan(22.5 degrees) is about 2 / 5
		int sx = ax * 5 < ay * 2 ? 0 : (x > 0 ? 1 : -1);
		int sy = ay * 5 < ax * 2 ? 0 : (y > 0 ? 1 : -1);
		return '5' + sx + 3 * sy;
	}

	/**
	 * Asks for a broadside when the ship is loaded and the player lies abeam within reach: a ball
	 * flies shot_distance ticks at 2 pixels a tick. The side is chosen by Ship.Player_FireShot's
	 * rule: heading left or right it looks at dy, any other heading at dx.
	 */
	static void Fire(Ship ship) {
		if (ship.curr_shot_delay > 0 || (ship.flags & (Ship.SHIPFLAG_FIRESHOTLEFT | Ship.SHIPFLAG_FIRESHOTRIGHT)) != 0)
			return;
		Ship player = MC.Ships[Ship.PLAYER_SHIP];
		BallData he = Ship.CannonBallData[(ship.dir + 6) & 7];
		int dx = (player.x - ship.x) >> 16, dy = (player.y - ship.y) >> 16;
		int ahead = dx * he.xspeed + dy * he.yspeed;
		int abeam = dx * -he.yspeed + dy * he.xspeed;
		// a diagonal heading's vector is sqrt(2) long; 181 / 256 takes that out
		if (he.xspeed != 0 && he.yspeed != 0) {
			ahead = (ahead * 181) >> 8;
			abeam = (abeam * 181) >> 8;
		}
		if (Math.abs(ahead) <= 6 && Math.abs(abeam) <= 2 * ship.shot_distance + 4) {
			int side = ship.dir == Ship.DIR_LEFT ? -dy : ship.dir == Ship.DIR_RIGHT ? dy : ship.dir < Ship.DIR_RIGHT ? dx : -dx;
			ship.flags |= side > 0 ? Ship.SHIPFLAG_FIRESHOTRIGHT : Ship.SHIPFLAG_FIRESHOTLEFT;
		}
	}
}
