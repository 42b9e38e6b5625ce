import javax.microedition.lcdui.Graphics;

/**
 * One record in the fixed item pool MC.Items. MC.ItemManagerList holds every record index exactly
 * once; its first MC.iNumItems entries are the live items and the rest are free.
 */
class Item {	

	static final short ITEMTYPE_CANNONSMOKE  = 1;
	static final short ITEMTYPE_CANNONBALL   = 2;
	static final short ITEMTYPE_WAVES        = 3;
	static final short ITEMTYPE2_CANNONBALL  = 4;
	
	
	// Item struct flags
	static final short ITEMFLAG_ISALIVE    = 1 << 0;
	static final short ITEMFLAG_FIRSTTIME  = 1 << 1;
	static final short ITEMFLAG_ISDEAD     = 1 << 2;
	static final short ITEMFLAG_COLLISION  = 1 << 3;
	static final short ITEMFLAG_DELETE     = 1 << 4; // kill this item now
	static final short ITEMFLAG_OFFSCREEN  = 1 << 5;
	static final short ITEMFLAG_LINKED     = 1 << 6;
	static final short ITEMFLAG_DISABLED   = 1 << 7;
	static final short ITEMFLAG_NODRAW     = 1 << 8;
	static final short ITEMFLAG_ATTACKING  = 1 << 9;
	static final short ITEMFLAG_CANDOACTION       = 1 << 10;
	
	static final short MAX_ITEMS           = 20;
	
	public int flags;     // set all above flags for itemstruct.flags here
	public int itemID;        // this is the slot in MC.ItemManagerList for this item
	public int itemtype;      // set one of these types (ITEMTYPE_ above)
	public int x;
	public int y;
	public int spr;           // animation frame to be drawn      
	public int speedx;       // for moving objects
	public int speedy;
	public int dir;          // for creatures
	public int anim_index;    // current animation index
	public int anim_timer;    // current animation timer, set to anim speed when reaches zero then display next frame in animation. Init to nonzero.
	public int oldx;          // to restore blitting area 
	public int oldy;          // to restore blitting area
	public int oldspr;        // to restore blitting area
	public int parentID;
	public int ownerID;
		public int timer;  
	public int yoff;
	public int health;
	public int damage;		public int zsort;
	public int parm0;
	
	// reset every item record and the item manager list
	static void Init_Items() {
		
		MC.iNumItems = 0;
		
		for (short i = 0; i < MAX_ITEMS; i++) {
			
			MC.Items[i].flags = 0;
			MC.Items[i].itemID = 0;
			MC.Items[i].itemtype = 0;			
			MC.Items[i].x = 0;
			MC.Items[i].y = 0;
			
			MC.Items[i].spr = 0;
			MC.Items[i].speedx = 0;
			MC.Items[i].speedy = 0;
			MC.Items[i].dir = 0;
			MC.Items[i].anim_index = 0;
			MC.Items[i].anim_timer = 0;
			
			MC.Items[i].oldx = 0;
			MC.Items[i].oldy = 0;
			MC.Items[i].oldspr = 0;
			
			MC.Items[i].parentID = 0;
			MC.Items[i].ownerID = 0;
			
			MC.Items[i].timer = 0;			
			MC.Items[i].yoff = 0;
			
			MC.Items[i].health = 0;
			MC.Items[i].damage = 0;			
			MC.Items[i].zsort = 0;
			
			MC.Items[i].parm0 = 0;
			
			// Start with the identity order, so free records are handed out in index order.
			MC.ItemManagerList[i] = i;
		}
		
		return;
	}
		
	// add a new item; for smoke and cannon balls x is the parent ship and y the relative dir
	static short Add_Item(short item_type, int x, int y) {
		
		short itemindex = 0;	// item index		
		
		// is there room?
		if (MC.bREALGAME && MC.iNumItems >= MAX_ITEMS) {
			System.out.println("Increment MAX_ITEMS value");
			return -1;
		}

		// The entry just past the live ones is always a free record index.
		itemindex = MC.ItemManagerList[MC.iNumItems];
		Item item = MC.Items[itemindex];

		// itemID is this item's position in ItemManagerList, not its record index. Process_Items
		// relies on it to swap the item out on delete.
		item.itemID = MC.iNumItems;
		
		// make sure the record we're adding goes into an unused record
		if (MC.bREALGAME && (item.flags & Item.ITEMFLAG_ISALIVE) != 0) {
			System.out.println("Can't add this record. It's already in use!");
			return -1;
		}
				
		// add item to local list
		item.itemtype = item_type;
		item.flags = (Item.ITEMFLAG_FIRSTTIME | Item.ITEMFLAG_ISALIVE);
		item.oldspr = -1; // force old area restore this first pass
		
		switch (item_type) {
		
		case ITEMTYPE_CANNONSMOKE:
			
			item.parm0 = y;   // dir rel			
			item.parentID = x;
			item.ownerID = x;		
			
			break;
			
		case ITEMTYPE_CANNONBALL:

			item.parm0 = y;   // 0-7, dir rel only!
			// + binds tighter than &, so this is (ship dir + 2 + parm0) & 7. For example, ship dir
			// 6 and parm0 1 give 9 & 7 = 1.
			item.dir = MC.Ships[x].dir + 2 + item.parm0 & 7; // relative to the firing ship's dir
			item.parentID = x;
			item.ownerID = x;
			
			break;
					
		default: // for any items with x, y set.
			
			item.x = x;
			item.y = y;
			
			break;
		}
				
		
		// this increment must happen after any 'return' statements
		MC.iNumItems++;		
		// Returns the record index, the same value as itemindex, or -1 above when nothing was
		// added.
		return (MC.ItemManagerList[MC.iNumItems - 1]);
	}

	// run the AI of every active item, remove deleted ones and queue the rest for drawing
	static void Process_Items(Graphics g) {	
		if (MC.iNumItems <= 0) {
			return;
		}
		
		for (int i = 0; i < MC.iNumItems; i++) {	
			short item_index = MC.ItemManagerList[i];			
			Item item = MC.Items[item_index];
			
			if (MC.bREALGAME && (item.flags & Item.ITEMFLAG_ISALIVE) == 0) {
				System.out.println("Processing illegal item!");
				continue;
			}					

			if ((item.flags & Item.ITEMFLAG_DISABLED) != 0) {
				continue;
			}
			
			switch (item.itemtype) {
			
			case ITEMTYPE_CANNONSMOKE:
				Item_CannonSmoke_AI(item);
				break;
			
			case ITEMTYPE_CANNONBALL:
				Item_CannonBall_AI(item);
				break;
				
			case ITEMTYPE_WAVES:
				Item_Waves_AI(item);
				break;
			}
				
						
			// Add or Delete the item if need be
			if ((item.flags & Item.ITEMFLAG_DELETE) != 0) {
				// Clearing flags first lets Add_Item reuse this record without tripping its
				// ISALIVE check.
				item.flags = 0;								
				
				// move this last item to this erased location				
				short temp = MC.ItemManagerList[MC.iNumItems - 1];
				MC.ItemManagerList[MC.iNumItems - 1] = MC.ItemManagerList[item.itemID];
				MC.ItemManagerList[item.itemID] = temp;
				MC.Items[temp].itemID = item.itemID;

				// make the num items one less
				MC.iNumItems--;
				i--; // you got to redo the index because you just changed the object at that index
				continue;					
			}
			else {
				if ((item.flags & Item.ITEMFLAG_NODRAW) != 0) {
					continue;
				}
			}
			
			Ship.AddZBuffer(item_index + Ship.MAX_SHIPS, item.zsort);
	
		} // next item		
	}
	
	
	static void Item_Waves_AI(Item item) {
		
		if ((item.flags & ITEMFLAG_FIRSTTIME) != 0) {
			item.flags &= ~ITEMFLAG_FIRSTTIME;
			item.zsort = 0;
			// The fields speedx, dir, damage, health and speedy hold per-step values for waves.
			// This method never adds speedx or speedy to x and y.
			item.spr = MC.SPR_WAVES;
			item.timer = MC.Rand(10) + 5;
			item.flags |= ITEMFLAG_NODRAW;
		}
				
		if (item.timer <= 0) {
			
			if ((item.flags & ITEMFLAG_NODRAW) != 0) {
				item.flags &= ~ITEMFLAG_NODRAW;

				// set x, y pos
				int cx = MC.iAvgX / 2;
				int cy = MC.iAvgY / 2;

				// The wave is placed in a 96 by 46 area around the halved average position.
				item.x = (cx >> 16) - 48 + MC.Rand(96);
				item.y = (cy >> 16) - 23 + MC.Rand(46);

				item.anim_timer = 2;				
				
				// see what kind of wave we're gonna do. 90% they are small ripples
				if (MC.Rand(100) < 90) {
					item.spr = MC.SPR_WAVES;
					item.yoff = 0;					
					item.speedx = 0;
					item.dir = 7;					
					item.health = 4;
					item.damage = 0;			
					item.speedy = 0;
				}
				else {
					item.spr = 24;
					item.yoff = 5;
					item.speedx = 0;
					item.dir = 4;
					item.health = 4;
					item.damage = 1;
					item.speedy = 7;						
				}				
			}
			
			// While visible, yoff steps once every 3 calls, since anim_timer counts 2, 1, 0. A
			// ripple starts at yoff 0 and runs steps 1 to 4. The larger wave starts at 5 and runs
			// steps 6 to 10. Step 5 or 11 hides the wave again until timer runs out and a new wave
			// is rolled.
			if (item.anim_timer == 0) {
				item.anim_timer = 2;
				item.yoff++;
				
				switch (item.yoff) {
				case 1:
					item.speedx = 7; item.dir = 7; item.damage = 1;
					break;
				case 2:
					item.speedx = 14; item.dir = 6; item.damage = 3;
					break;
				case 3:
					item.speedx = 20; item.dir = 7; item.damage = 3;
					break;
				case 4:
					item.speedx = 26; item.dir = 6; item.damage = 4;
					break;
				case 5:
					item.timer = MC.Rand(40) + 25;
					item.flags |= ITEMFLAG_NODRAW;
					break;
					
				case 6:
					item.speedx = 9; item.dir = 6; item.health = 4; item.damage = 0; item.speedy = 7;
					break;
				case 7:
					item.speedx = 21; item.dir = 5; item.health = 7; item.damage = 2; item.speedy = 2;
					break;
				case 8:
					item.speedx = 32; item.dir = 8; item.health = 8; item.damage = 3; item.speedy = 1;
					break;
				case 9:
					item.speedx = 49; item.dir = 5; item.health = 9; item.damage = 8; item.speedy = 0;
					break;
				case 10:
					item.speedx = 60; item.dir = 6; item.health = 5; item.damage = 7; item.speedy = 6;
					break;
				case 11:
					item.timer = MC.Rand(40) + 25;
					item.flags |= ITEMFLAG_NODRAW;
					break;						
				}			
				
			}
			else {
				item.anim_timer--;
			}
		}
		else {			
			item.timer--;			
		}
	}
	
	
	static void Item_CannonSmoke_AI(Item item) {
		Ship parent = MC.Ships[item.parentID];

		if ((item.flags & Item.ITEMFLAG_FIRSTTIME) != 0) {
			// The smoke is deleted on its fifth call. Process_Items removes it in that same call,
			// so it is drawn for 4 frames.
			item.timer = 4;
			item.flags &= ~Item.ITEMFLAG_FIRSTTIME;
		}

		// get the dir type
		int dir = parent.dir + item.parm0 & 7;
		item.spr = Ship.CannonSmokeData[dir].spr;
		item.x = (parent.x >> 16) + Ship.CannonSmokeData[dir].xoff;
		item.y = (parent.y >> 16);
		item.yoff = Ship.CannonSmokeData[dir].yoff;
		item.zsort = (parent.y >> 16) + Ship.CannonSmokeData[dir].zsort;				
		
		if (item.timer <= 0) {
			item.flags |= Item.ITEMFLAG_DELETE;
		}
		else {
			item.timer--;			
		}
	}
	
	
	static void Item_CannonBall_AI(Item item) {		
		int dx;
		int dy, rx, ry;
		
		if ((item.flags & Item.ITEMFLAG_FIRSTTIME) != 0) {
			Ship parent = MC.Ships[item.parentID];
			// The first frame only places the ball. It starts moving on the next call.
			int x = (parent.x >> 16);
			int y = (parent.y >> 16);

			// start the cannon ball on it's course of destruction
			int dir = parent.dir + item.parm0 & 7;
			item.spr = MC.SPR_CANNON_SHADOW;
			item.yoff = -4;
			item.x = x + Ship.CannonBallData[dir].xoff;
			item.y = y + Ship.CannonBallData[dir].yoff;
			item.speedx = Ship.CannonBallData[dir].xspeed * 2;
			item.speedy = Ship.CannonBallData[dir].yspeed * 2;
			item.timer = parent.shot_distance; 
			item.flags &= ~Item.ITEMFLAG_FIRSTTIME;
		}
		else {
			// adjust cannon ball
			item.x += item.speedx;
			item.y += item.speedy;
			
			// detach from the firing ship once the ball is in flight
			if (item.parentID == item.ownerID) {
				item.parentID = -1;
			}
		}
		
		// Keeps the owner's curr_shot_delay at 2 or more for as long as this ball exists.
		if (MC.Ships[item.ownerID].curr_shot_delay < 2) {
			MC.Ships[item.ownerID].curr_shot_delay = 2;
		}
		
		if (item.timer > 0) {
			// check for collision with other ships						
			for (int i = 0; i < Ship.MAX_SHIPS; i++) {
				Ship ship = MC.Ships[i];
				
				// don't collide with yourself
				if (i == item.ownerID) {
					continue;
				}
					
				// only ships that are alive and not already sinking
				if ((ship.flags & (Ship.SHIPFLAG_ISDEAD | Ship.SHIPFLAG_ISALIVE)) != Ship.SHIPFLAG_ISALIVE) {
					continue;
				}
				
				dx = item.x - (ship.x >> 16);
				dy = item.y - (ship.y >> 16);
				
				// collision code for all shots right here
				if (dx >= -25 && dx <= 25 && dy >= -25 && dy <= 25) {
					// a nearby ship becomes the parent for z-sorting
					item.parentID = i;
				}
				
				// The inner ±10 box is a cheap test first. Then the offset is rotated into the
				// ship's own frame and checked against its collision rectangle.
				if (dx >= -10 && dx <= 10 && dy >= -10 && dy <= 10) {
					// check for collision code
					item.parm0 = 0;
					
					// handle ship rotation (181 / 256 ~ sqrt(2) / 2)
					switch (ship.dir) {
					case 0:
					case 4:  // W, E
						rx = dx;
						ry = dy;
						break;
					case 1:
					case 5:  // NW, SE
						// >> binds looser than + and -, so the whole sum is shifted. For dx 10, dy
						// 0: rx = 1810 >> 8 = 7, and ry = -1810 >> 8 = -8 (the shift rounds down).
						rx = (dx * 181) + (dy * 181) >> 8;
						ry = (dy * 181) - (dx * 181) >> 8;
						break;
					case 2:
					case 6:  // N, S
						rx = dy;
						ry = -dx;
						break;
					case 3:
					case 7:  // SW, NE
						rx = (dx * 181) + (dy * -181) >> 8;
						ry = (dy * 181) + (dx * 181) >> 8;
						break;
					default:
						rx = 0;	ry = 0;
						System.out.println("ERROR in Item.java Cannonball_AI");
						break;
					}

					// CannonCollRects holds x1, y1, x2, y2 for each direction, so ship.dir must be
					// 0 to 7.
					short x1 = Ship.CannonCollRects[ship.dir * 4 + 0];
					short y1 = Ship.CannonCollRects[ship.dir * 4 + 1];
					short x2 = Ship.CannonCollRects[ship.dir * 4 + 2];
					short y2 = Ship.CannonCollRects[ship.dir * 4 + 3];
					
					if (rx >= x1 && rx <= x2 && ry >= y1 && ry <= y2) { // we can do damage here!
						
						// the player takes no damage while this game flag is set
						if (i == 0 && (MC.iGameFlags & MC.GAMEFLAG_SHIPSCENE_CHEAT) != 0) {  
							//do nothing
						}
						else {
							// The damage comes from the firing ship, not from the ball.
							ship.health -= MC.Ships[item.ownerID].damage;						
						}
						
						if (ship.health <= 0) {
							ship.health = 0;							
							ship.flags |= Ship.SHIPFLAG_ISDEAD;																
							
							// player died, bring up death message					
							if (i == 0) {
								MC.iGameFlags |= MC.GAMEFLAG_SCENE_RESTART;									
								
								MC.iNewGameState = MC.STAGE_SHIPBATTLELOST;	// set state to load new location
								MC.Prefs.iMapPiece = -1; // mark map piece as busted								
								ship.flags |= Ship.SHIPFLAG_NOINPUT;
								MC.Ships[0].flags |= Ship.SHIPFLAG_NOINPUT;
							}
							else if (i == 1) {				
								ship.flags |= Ship.SHIPFLAG_NOINPUT;
								MC.Ships[0].flags |= Ship.SHIPFLAG_NOINPUT;
								
								MC.iGameTicks = MC.GAMETICKS_PER_SECOND;
								MC.iAIMode = AI.AIMODE_WON;
								MC.iFastAIMode = AI.FASTAIMODE_WON;
								MC.Ships[1].flags &= ~Ship.SHIPFLAG_COLLISION;
								MC.Ships[2].flags &= ~Ship.SHIPFLAG_COLLISION;
								MC.Ships[0].flags &= ~Ship.SHIPFLAG_COLLISION;
								MC.iGameTicks = MC.GAMETICKS_PER_SECOND * 2;
							}
							else {
								MC.iFastAITimer = 10000;
								MC.iFastAIMode = AI.FASTAIMODE_SUNK;							
							}		
						}
											
						MC.iGameFlags |= MC.GAMEFLAG_REDRAWSCORE;
						ship.flags |= Ship.SHIPFLAG_ISHURT;								
																							
						// modify fire based on new health
						int percent = ship.health * 100 / ship.maxhealth;
						
						if (percent <= 10) {
							ship.fire_maxtimer = 1;
						} 
						else if (percent <= 25) {
							ship.fire_maxtimer = 2;
						}
						else if (percent <= 50) {
							ship.fire_maxtimer = 4;
						}
						
						// do explosion
						item.flags |= Item.ITEMFLAG_COLLISION;
						// With timer at 0, the next call takes the explosion branch. The return
						// makes one ball hit at most one ship and skips the zsort update this
						// frame.
						item.timer = 0;
						
						item.anim_timer = 2; // ONLY use this instead of a timer to shorten the item's life!
						item.spr = MC.SPR_SHIP_FIREANIM;
						item.parentID = i;						
						MC.iAIHealTimer = 85;						
						return;
					}
				}									
			}
			
			// yoff starts at -4, so in the last 4 frames of flight it climbs one per frame. It
			// reaches 0 just as timer reaches 0. For example, at timer 4 yoff goes from -4 to -3.
			if (item.timer <= -item.yoff) {
				item.yoff++;
			}
			
			item.timer--;
		}
		else {
						
			if ((item.flags & ITEMFLAG_COLLISION) != 0) {			
				
				item.speedx = 0;
				item.speedy = 0;
				
				if (item.parentID < 0) { // a hit ship should always be set as parent
					System.out.println("ERROR");					
					return;
				}

				Ship ship = MC.Ships[item.parentID];
				item.zsort = (ship.y >> 16) - MC.iOldMidPtY + 1; // add 1 so doesn't get drawn on top of sprite
				
				// anim_timer 2 means the explosion is deleted on the second call after the hit.
				item.anim_timer--;
				if (item.anim_timer <= 0) {
					item.flags |= Item.ITEMFLAG_DELETE;
				}	
				
				return;
			}
			else {
				if ((item.flags & ITEMFLAG_ISDEAD) != 0) {
					item.anim_timer--;
					if (item.anim_timer <= 0) {
						item.flags |= Item.ITEMFLAG_DELETE;
					}														
				}
				else {					
					// A miss first switches to sprite 32 for two more calls before it is deleted.
					item.spr = MC.SPR_CANNONSPLASH;
					item.anim_timer = 2;
					item.flags |= ITEMFLAG_ISDEAD;
					item.speedx = 0;
					item.speedy = 0;
				}
			}												
		}
			
		if (item.parentID >= 0) {
			Ship parent = MC.Ships[item.parentID];			
			item.zsort = (parent.y >> 16) + Ship.CannonBallData[parent.dir + item.parm0 & 7].zsort - MC.iOldMidPtY;
		}
		else {
			// A detached ball sorts by its own y.
			item.zsort = item.y;
		}
		
		return;
	}
		
}
