/*
 * Sets up, moves and draws the ships of a battle of two or three ships. Init_Ships fills MC.Ships
 * from preference percentages and the chosen map section's data. Process_Ships then runs each
 * frame: it turns, fires, bounds and moves every live ship from key input or AI output, and
 * Check_Collision pushes a moved ship back against the others. Ship positions are 16.16 fixed
 * point and item positions are whole pixels. Ships and items share a z-sorted linked list in
 * MC.ZBuffer: EraseAllZBuffer paints the rectangles recorded by the last draw with the ocean
 * colour, and DrawAllZBuffer draws relative to a camera centred between player and enemy,
 * recording the old positions, sprites and directions read on the next frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One ship's state; all per-frame logic is static and reaches ships through MC.Ships by the index
 * constants below, sharing the tuning tables.
 */
class Ship {
    static final short STATUS_DISPLAY_HEIGHT = 10;
    // Different Types of Ships
    static final short PLAYER_SHIP        = 0;
    static final short ENEMY_SHIP         = 1;
    static final short ENEMY_FASTSHIP     = 2;
    /**
     * These are indices into MC.Ships. MAX_SHIPS also splits z-buffer ids: ids 0 to 2 are ships,
     * and an id of 3 or more is an item at index id minus 3.
     */
    static final short MAX_SHIPS          = 3;
    // Rotation Values
    static final short ROTATE_CLOCKWISE        = 0;
    static final short ROTATE_COUNTERCLOCKWISE = 1;
    // SHIP DIRECTIONS (Sprites that correspond to them)
    /*0 = LEFT
      1 = UPLEFT
      2 = UP
      3 = UPRIGHT
      4 = RIGHT
      5 = DOWNRIGHT
      6 = DOWN
      7 = DOWNLEFT
    */
    static final short DIR_LEFT      = 0;
    /**
     * Each step up turns one eighth clockwise on screen, so dir+1 and dir-1 masked with &7 give
     * the neighbours; DIR_DOWNLEFT (7) plus one wraps to DIR_LEFT (0).
     */
    static final short DIR_UPLEFT    = 1;
    static final short DIR_UP        = 2;
    static final short DIR_UPRIGHT   = 3;
    static final short DIR_RIGHT     = 4;
    static final  short DIR_DOWNRIGHT = 5;
    static final short DIR_DOWN      = 6;
    static final short DIR_DOWNLEFT  = 7;
    // SHIP COLLISION RECTANGLE
    static final int COLLRECT_GREATESTDIST = 10;
    /**
     * Values are pixels in 16.16 fixed point, 3<<16 being 196608. Check_Collision uses
     * SHIPCOLL_RIGHT and SHIPCOLL_DOWN as half extents, giving a box 8 pixels wide and 6 high
     * around the ship centre.
     */
    static final int SHIPCOLL_UP = ((-3)  <<16);
    static final int SHIPCOLL_DOWN = ((3)  <<16);
    static final int SHIPCOLL_LEFT = ((-4) <<16);
    static final int SHIPCOLL_RIGHT = ((4) <<16);
    // Ship Flags
    static final int SHIPFLAG_ISALIVE         =  1;
    /**
     * Bits are OR'd into flags. The two FIRESHOT bits are fire requests: Player_FireShot sets
     * them, and Process_Ships clears them after spawning the volley or when input is disabled.
     */
    static final int SHIPFLAG_FIRESHOTRIGHT   =  2;  
    static final int SHIPFLAG_FIRESHOTLEFT    =  4;
    static final int SHIPFLAG_ISDEAD          =  8;
    static final int SHIPFLAG_CANFIRE         = 16;
    static final int SHIPFLAG_TRYAVOID        = 32;
    static final int SHIPFLAG_ISHURT          = 64;
    /**
     * Set on both ships by Check_Collision and cleared per ship by EraseAllZBuffer, so it lasts
     * from a collision until the next erase pass.
     */
    static final int SHIPFLAG_COLLISION       = 128;
    /**
     * Selects the player's flag frames in DrawAllZBuffer; Init_Ships gives it only to the player
     * ship.
     */
    static final int SHIPFLAG_JACK            = 256;
    static final int SHIPFLAG_ENEMY           = 512;
    /**
     * Read only from the player ship, yet while it is set Process_Ships gives no input to any
     * ship.
     */
    static final int SHIPFLAG_NOINPUT         = 1024;   
    static final short FIRE_MAX_WIDTH         = 40;
    static final short FIRE_MAX_HEIGHT        = 13;
    
    static final short FRONTOFSHIP_HEIGHT = 20;
    /**
     * Each DEFAULT/BEST pair is a range; Init_Ships maps a 0..100 preference into it as DEFAULT +
     * (BEST - DEFAULT) * pref / 100, so 0 gives DEFAULT and 100 gives BEST.
     */
    static final short DEFAULT_SHOOTDISTANCE = 10;
    static final short BEST_SHOOTDISTANCE = 20;
    /**
     * Frames between volleys; here the best value is the smaller one, so the interpolation term is
     * negative.
     */
    static final short DEFAULT_SHIP_SHOT_DELAY = 34;
    static final short BEST_SHIP_SHOT_DELAY = 8;
    /**
     * 16.16 fixed point pixels per frame: 32768 is half a pixel and 98304 one and a half.
     */
    static final int DEFAULT_SHIP_SPEED = 32768;
    static final int BEST_SHIP_SPEED = 98304;
    static final short DEFAULT_SHIP_HEALTH = 50;
    static final short BEST_SHIP_HEALTH = 300;
    /**
     * Frames between single eighth-turns; a lower value turns faster.
     */
    static final short DEFAULT_SHIP_DIR_WAIT = 8;
    static final short BEST_SHIP_DIR_WAIT = 2;
    static final short DEFAULT_SHIP_DAMAGE = 25;
    static final short BEST_SHIP_DAMAGE = 75;
    // Flag Offset Values for each direction
    static final short MyShipFlagOffsets[] = {
	10, 7, 4, 5, 6, 5, 4, 7
    };
    /**
     * Per-direction x offsets from the hull sprite's left edge to its flag; DrawAllZBuffer uses
     * EnemyShipFlagOffsets only for non-player ships on map piece 6 and MyShipFlagOffsets for all
     * other ships.
     */
    static final short EnemyShipFlagOffsets[] = {
	10, 8, 3, 5, 7, 6, 3, 7
    };
    
    // Cannon Ball Positions and Speeds
    static final BallData CannonBallData[] = {
	new BallData((short) 0, (short) -3, (short) -2, (short) 0, (short) -1),
	new BallData((short) 7, (short) -7, (short) -2, (short) 1, (short) -1),
	new BallData((short) 6,  (short) 0, (short) -2, (short) 1,  (short) 0),
	new BallData((short) 6,  (short) -1, (short) 2, (short) 1,  (short) 1),
	new BallData((short) 0, (short) 3, (short) 2, (short) 0,  (short) 1),
	new BallData((short) -8, (short) 4, (short) 2, (short) -1,  (short) 1),
	new BallData((short) -5, (short) 2, (short) -2, (short) -1,  (short) 0),
	new BallData((short) -6, (short) -2, (short) -2, (short) -1,  (short) -1)
    };
    static final SmokeData CannonSmokeData[] = {
	new SmokeData(MC.SPR_CANNONSMOKE, (short) 0, (short) -8, (short) -1,
		      (short) 4),
        new SmokeData(MC.SPR_CANNONSMOKE, (short) 1, (short) -8, (short) -1,
		      (short) 4),
        new SmokeData(MC.SPR_CANNONSMOKE, (short) 4, (short) -4, (short) -1,
		      (short) 4),
        new SmokeData(MC.SPR_CANNONSMOKE, (short) 4, (short) -4, (short) 1, 
		      (short) 4),
        new SmokeData(MC.SPR_CANNONSMOKE, (short) 0, (short) -5, (short) 1,
		      (short) 4),
	new SmokeData(MC.SPR_CANNONSMOKE, (short) -4, (short) -4, (short) 1,
		      (short) 4),
	new SmokeData(MC.SPR_CANNONSMOKE, (short) -3, (short) -2, (short) -1,
		      (short) 4),
        new SmokeData(MC.SPR_CANNONSMOKE, (short) -4, (short) -4, (short) -1, 
		      (short) 4)
    };
    
    // HP Positions (for meter)
    static final short ShipHPOffset[] = {
	15, 23,
	8,  21,
	7,  22,
	10, 21,	
	11, 23,
	6,  20,
	6,  19,
	10, 20
    };
    
    static final short CannonCollRects[] = {
	-10, -5, 10, 0,
	-6, -5, 6, 2,
	-7, -5, 7, 5,
	-6, -5, 6, 2,
	-10, -5, 10, 0,
	-6, -5, 6, 2,
	-7, -5, 7, 5,
	-6, -5, 6, 2
    };
    
    
    /**
     * x and y are 16.16 pixel positions; spr is the current sprite, spr_offset + dir; speed is a
     * 16.16 magnitude and speedx, speedy the per-frame velocity Process_Ships derives from dir.
     */
    public int flags,x,y,spr,dir,speed,speedx,speedy;
    /**
     * spr_offset is the DIR_LEFT sprite, first of eight direction sprites; dir_wait counts frames
     * until the ship may turn again.
     */
    public int anim_index,spr_offset,dir_wait,timer;
    /**
     * oldx, oldy and oldspr describe the clipped hull rectangle last drawn, which EraseAllZBuffer
     * paints over, with oldspr -1 meaning never drawn; olddir is the direction at the last draw,
     * compared by Process_Ships to decide when to recompute velocity.
     */
    public int oldx,oldy,oldspr,olddir,health,maxhealth,damage;
    /**
     * curr_shot_delay counts down to 0 before another volley may spawn; shot_delay is the value it
     * restarts from.
     */
    public int curr_shot_delay,shot_delay,num_cannons,shot_distance;
    public int turn_speed;
    /**
     * Damage fire animation: fire_maxtimer above 0 turns it on, fire_timer counts draws per frame
     * and fire_frame cycles 0 to 3.
     */
    public int fire_frame,fire_timer,fire_maxtimer;
    /**
     * Screen position of the flag last drawn, read by EraseAllZBuffer.
     */
    public int flag_oldx,flag_oldy;
    

    /**
     * Resets the player, enemy and fast-ship slots for a battle and adds three wave items for the
     * player ship. Player stats come from preference percentages; enemy stats come unscaled from
     * Lobby.MapSectionData for the chosen map piece, and the fast ship is set up only when that
     * data gives it positive health.
     */
    static void Init_Ships() {
    
    
	MC.iTargetShipIndex = ENEMY_SHIP;
	// Counted back up as each live ship is set up, ending at 2 or 3.
	MC.iNumShips = 0;
	
	MapSecData PrefMapData = 
	    Lobby.MapSectionData[MC.Prefs.iMapPiece];
	
	
	// Initialize our ship
	Ship PlayerShip = MC.Ships[PLAYER_SHIP];
	// Common Initializations
	PlayerShip.flags = SHIPFLAG_ISALIVE | SHIPFLAG_JACK;
	// Positions are shifted into 16.16; the player starts at pixel (5, 28) and the enemy at (81,
	// 28), 76 pixels apart.
	PlayerShip.x = 5 << 16;
	PlayerShip.y = 28 << 16;
	PlayerShip.dir = DIR_RIGHT;
    PlayerShip.timer = 0;
	PlayerShip.oldx = 0;
	PlayerShip.oldy = 0;
	// -1 matches no direction, so the first Process_Ships pass computes speedx and speedy.
	PlayerShip.olddir = -1;
	// -1 tells EraseAllZBuffer there is no previous hull to erase.
	PlayerShip.oldspr = -1;
	// Initialize Speed    
	PlayerShip.speed = DEFAULT_SHIP_SPEED + (BEST_SHIP_SPEED - DEFAULT_SHIP_SPEED) *
	    MC.Prefs.ShipSpeed/100;
	// Zero Speed
	PlayerShip.speedx = 0;
    // With ShipSpeed 50 the speed above is 32768 + 65536 * 50 / 100 = 65536, one pixel per frame;
    // multiplying before dividing matters, since 50 / 100 alone is 0 in integer arithmetic.
    PlayerShip.speedy = 0;
	// Initialize Max Health
	PlayerShip.maxhealth = DEFAULT_SHIP_HEALTH + (BEST_SHIP_HEALTH - DEFAULT_SHIP_HEALTH) * 
	    MC.Prefs.ShipHealth/100;
	// Set every Health to MaxHealth
	PlayerShip.health = PlayerShip.maxhealth;
	// Initialize Damage
	PlayerShip.damage = DEFAULT_SHIP_DAMAGE + (BEST_SHIP_DAMAGE - DEFAULT_SHIP_DAMAGE) * 
	    MC.Prefs.ShipCannonDmg/100;
	// Initialize Shot Delay
	PlayerShip.shot_delay = DEFAULT_SHIP_SHOT_DELAY + (BEST_SHIP_SHOT_DELAY - DEFAULT_SHIP_SHOT_DELAY) 
	    * MC.Prefs.ShipReload/100;
	// Starting at 0 lets the first requested volley fire at once. With ShipReload 50 the
	// shot_delay above is 34 + (-26 * 50) / 100 = 34 - 13 = 21 frames, Java division truncating
	// toward zero.
	PlayerShip.curr_shot_delay = 0;
	
	// 2 Cannons
	PlayerShip.num_cannons = 2;
    
    // Initialize Turn Speed
    PlayerShip.turn_speed = DEFAULT_SHIP_DIR_WAIT + (BEST_SHIP_DIR_WAIT - DEFAULT_SHIP_DIR_WAIT) *
       MC.Prefs.ShipTurnSpeed/100;
    // With ShipTurnSpeed 50, turn_speed is 8 + (-6 * 50) / 100 = 5; starting dir_wait there keeps
    // the player from turning during the first five frames.
    PlayerShip.dir_wait = PlayerShip.turn_speed;
    
	// Initialize the shooting Distance
	PlayerShip.shot_distance = DEFAULT_SHOOTDISTANCE + (BEST_SHOOTDISTANCE - DEFAULT_SHOOTDISTANCE) *
	    MC.Prefs.ShipShootDistance/100;
	
	// fire_maxtimer 0 keeps the damage fire from being drawn.
	PlayerShip.fire_frame = 0;
	PlayerShip.fire_timer = 0;
	PlayerShip.fire_maxtimer = 0;
	PlayerShip.flag_oldx = 0;
	PlayerShip.flag_oldy = 0;
	// spr is base plus direction, so DIR_RIGHT selects the fifth sprite of the set.
	PlayerShip.spr_offset = MC.SPR_SHIP_LEFT;
	PlayerShip.spr = PlayerShip.spr_offset+ PlayerShip.dir;
	PlayerShip.anim_index = 0;
	
    MC.iNumShips++;

	// Initialize our Enemy Ship that will AI
	Ship EnemyShip = MC.Ships[ENEMY_SHIP];

	// Common Initializations
	MC.iTargetShipIndex = ENEMY_SHIP;
    MC.iAILevel = PrefMapData.ShipAILevel;

	EnemyShip.flags = SHIPFLAG_ISALIVE | SHIPFLAG_ENEMY;
	EnemyShip.x = 81 << 16;
	EnemyShip.y = 28 << 16;
	EnemyShip.dir = DIR_LEFT; //pointing left
    EnemyShip.timer = 0;
	EnemyShip.oldx = 0;
	EnemyShip.oldy = 0;
	EnemyShip.olddir = -1;
	EnemyShip.oldspr = -1;
	
	// Enemy values are used as the map data gives them, not passed through the preference ranges.
	EnemyShip.speed = PrefMapData.ShipSpeed;
	EnemyShip.speedx = 0;
    EnemyShip.speedy = 0;
    
    EnemyShip.turn_speed = PrefMapData.ShipTurnSpeed;
    // Zero lets the enemy turn on its very first frame.
    EnemyShip.dir_wait = 0; // Initialize Direction wait to 0
	EnemyShip.health = PrefMapData.ShipHealth;
	EnemyShip.maxhealth = PrefMapData.ShipHealth;
	EnemyShip.damage = PrefMapData.ShipCannonDmg;
	EnemyShip.shot_delay = PrefMapData.ShipReload;
	EnemyShip.curr_shot_delay = 0;
	EnemyShip.num_cannons = 2;
	EnemyShip.shot_distance = PrefMapData.ShipShootDistance;
	EnemyShip.fire_frame = 0;
	EnemyShip.fire_timer = 0;
	EnemyShip.fire_maxtimer = 0;
	EnemyShip.flag_oldx = 0;
	EnemyShip.flag_oldy = 0;
    
    // Map piece 6 uses the other set of ship sprites
    if (MC.Prefs.iMapPiece != 6)
        EnemyShip.spr_offset = MC.SPR_SHIP_LEFT;
    else
        EnemyShip.spr_offset = MC.SPR_BPSHIP_LEFT;

        
	EnemyShip.spr = EnemyShip.spr_offset + EnemyShip.dir;
	EnemyShip.anim_index = 0;

    MC.iNumShips++;

    // Check to see if we need to create the FastShip
    if ( PrefMapData.FastShipHealth > 0 ) {

        // The fast ship fills slot 2 and counts as a third live ship.
        Ship FastShip = MC.Ships[ENEMY_FASTSHIP];
        
        MC.iFastAILevel = PrefMapData.FastShipAILevel;
        
        // Common Initializations
        FastShip.flags = SHIPFLAG_ISALIVE | SHIPFLAG_ENEMY;
        FastShip.x = 81 << 16;
        // With a fast ship present, the regular enemy starts at row 40 and the fast ship takes
        // row 28, clear of the enemy's 6-row collision box.
        MC.Ships[ENEMY_SHIP].y = 40 << 16;
        FastShip.y = 28 << 16;
        FastShip.dir = DIR_LEFT; //pointing left
        FastShip.timer = 0;
        FastShip.oldx = 0;
        FastShip.oldy = 0;
        FastShip.olddir = -1;
        FastShip.oldspr = -1;
        
        FastShip.speed = PrefMapData.FastShipSpeed;
        FastShip.speedx = 0;
        FastShip.speedy = 0;
        
        FastShip.turn_speed = PrefMapData.FastShipTurnSpeed;
        FastShip.dir_wait = 0; // Initialize Direction wait to 0
        FastShip.health = PrefMapData.FastShipHealth;
        FastShip.maxhealth = PrefMapData.FastShipHealth;
        FastShip.damage = PrefMapData.FastShipCannonDmg;
        FastShip.shot_delay = PrefMapData.FastShipReload;
        FastShip.curr_shot_delay = 0;
        FastShip.num_cannons = 2;
        FastShip.shot_distance = PrefMapData.FastShipShootDistance;
        FastShip.fire_frame = 0;
        FastShip.fire_timer = 0;
        FastShip.fire_maxtimer = 0;
        FastShip.flag_oldx = 0;
        FastShip.flag_oldy = 0;	

        // Unlike the enemy, the fast ship keeps the regular sprite set on every map piece.
        FastShip.spr_offset = MC.SPR_SHIP_LEFT;
        FastShip.spr = FastShip.spr_offset+ FastShip.dir;
        FastShip.anim_index = 0;
        
           MC.iNumShips++;

    } else {
        
            // flags 0 leaves SHIPFLAG_ISALIVE clear, so every loop that tests it skips this slot;
            // iNumShips stays at 2.
            Ship FastShip = MC.Ships[ENEMY_FASTSHIP];
            //open up the ship so that it's ready to be used
            MC.iFastAILevel = 0;
            FastShip.flags = 0;
            FastShip.x = 0;
            FastShip.y = 0;
            FastShip.dir = 0; //pointing left
            FastShip.timer = 0;
            FastShip.oldx = 0;
            FastShip.oldy = 0;
            FastShip.olddir = 0;
            FastShip.oldspr = 0;
            
            FastShip.speed = 0;
            FastShip.speedx = 0;
            FastShip.speedy = 0;
            
            FastShip.turn_speed = 0;
            FastShip.dir_wait = 0; // Initialize Direction wait to 0
            FastShip.health = 0;
            FastShip.maxhealth = 0;
            FastShip.damage = 0;
            FastShip.shot_delay = 0;
            FastShip.curr_shot_delay = 0;
            FastShip.num_cannons = 0;
            FastShip.shot_distance = 0;
            FastShip.fire_frame = 0;
            FastShip.fire_timer = 0;
            FastShip.fire_maxtimer = 0;
            FastShip.flag_oldx = 0;
            FastShip.flag_oldy = 0;
            FastShip.spr_offset = 0;
            FastShip.spr = FastShip.spr_offset+ FastShip.dir;
            FastShip.anim_index = 0;


    }
	
		
   // Init 3 wave items
   Item.Add_Item(Item.ITEMTYPE_WAVES, PLAYER_SHIP, 0);
   Item.Add_Item(Item.ITEMTYPE_WAVES, PLAYER_SHIP, 0);
   Item.Add_Item(Item.ITEMTYPE_WAVES, PLAYER_SHIP, 0);
    
    // Process_Ships uses iOldMidPtY as the z origin before the first draw sets it.
    MC.iOldMidPtX = 0;
    MC.iOldMidPtY = 0;

 
    } // End of Init Ships

    /**
     * Runs one frame for the ships: counts down to a won state once the enemy is sunk, shifts the
     * world when the player drifts far out, then for each live ship gets input, turns, fires,
     * applies the bounds, moves, resolves collisions and queues it in the z-buffer. Ships are
     * handled in index order, so a later ship sees the updated positions of earlier ones.
     */
    static void Process_Ships() {
	// Enemy ship sunk: stop input and count down to the next game state
	if (MC.Ships[ENEMY_SHIP].health <= 0) {
	    // Once the enemy's health is 0 or less, player keys are ignored and iGameTicks falls by
	    // one each frame; the state change is requested when it reaches 0 or below.
	    MC.key_input = 0;
	    MC.iGameTicks--;
	    if (MC.iGameTicks <= 0) {
	        MC.iNewGameState = MC.STAGE_SHIPBATTLEWON;
	        MC.iGameFlags |= MC.GAMEFLAG_SCENE_END;
	    }
	}
        
	// Shift everything back when the player ship drifts too far from the origin
	int newmidptx = MC.Ships[0].x >> 16;	// Get PlayerShip MidPtX
	int newmidpty = MC.Ships[0].y >> 16;	// Get PlayerShip MidPtY
		
	// A shift of 10000 pixels on an axis starts once a coordinate passes that far out; 10000
	// pixels is 655,360,000 in 16.16, well inside the 32767-pixel limit of an int.
	if(newmidptx < -10000 || newmidptx > 10000 || newmidpty < 
	    -10000 || newmidpty > 10000) {
		int offsetx, offsety;

    	// Example: a player x of 10005 pixels gives offsetx 10000 and puts the player at 5, with
    	// the same shift applied to every other object so relative positions hold.
    	if(newmidptx < -10000) {
		    offsetx = -10000;
    	} else if(newmidptx > 10000) { 
			offsetx = 10000;
		} else { 
			offsetx = 0;
		}
		
    	if(newmidpty < -10000) {
		    offsety = -10000;
    	} else if(newmidpty > 10000) { 
			offsety = 10000;
		} else { 
			offsety = 0;
		}
				
		// Ships store 16.16, so the pixel offset is shifted up before subtracting.
		for(int a = 0; a < MAX_SHIPS; a++) {
			Ship CurrentShip = MC.Ships[a];
			if((CurrentShip.flags & SHIPFLAG_ISALIVE) != 0) {
				CurrentShip.x -= offsetx << 16;
				CurrentShip.y -= offsety << 16;
			}
		}
        
        // Items store whole pixels and take the offset as is; only the iNumItems entries listed in
        // ItemManagerList are moved.
        for(int a = 0; a < MC.iNumItems; a++) {
            Item CurrentItem = MC.Items[MC.ItemManagerList[a]];
            CurrentItem.x -= offsetx;
            CurrentItem.y -= offsety;
        }
	} // End If for MOving Ships
      

	for(int i = 0; i < MAX_SHIPS; i++) {
        
		Ship ship = MC.Ships[i];
	
		if ((ship.flags & SHIPFLAG_ISALIVE) != 0) {
        
			int keyhit = 0;

            if ( (MC.Ships[0].flags & SHIPFLAG_NOINPUT) ==0 ) {
                // Jack Input or AI
                switch(i) {
                // The player uses raw key codes; the AI functions return a key code naming the
                // heading they want.
                case PLAYER_SHIP:
                    keyhit = MC.key_input;
                    break;
                case ENEMY_SHIP:
                    keyhit = AI.AI_Ship(ship);
                    break;
                case ENEMY_FASTSHIP:
                    keyhit = AI.AI_FastShip(ship);
                    break;
                }
            } else {
                keyhit = 0;
    			ship.speedy = 0;
    			ship.speedx = 0;
                ship.flags &= ~(Ship.SHIPFLAG_FIRESHOTLEFT | Ship.SHIPFLAG_FIRESHOTRIGHT);
            }
            
            
			// Animate Ship Directions if Direction Wait has passed
			if (ship.dir_wait <= 0) { //if the rudder is in the original position
				if(i == 0) { //if the ship is the player's ship
					//-3 is left and 52 is '4'
					if((keyhit == MC.LEFT) || (keyhit == MC.LEFT2)) {
						// Example: pressing left at DIR_LEFT (0) gives -1, wrapped to DIR_DOWNLEFT
						// (7).
						if (--ship.dir <  DIR_LEFT) //if you're pushing left, decrement the ship's dir value
                            ship.dir = DIR_DOWNLEFT; // if you're left of DIR_Left, you must be at DIR_DOWNLEFT
                    }
					
					//-4 is right and 54 is '6'
                    if((keyhit == MC.RIGHT) || (keyhit == MC.RIGHT2)) {
						if (++ship.dir > DIR_DOWNLEFT) // if pushing right, increment the ship's dir
                            ship.dir = DIR_LEFT; // if the dir is greater than DownLeft, it must be DIR_LEFT
					}
                    
				} //end if the ship is the player
				
				else {
					// keyhit contains the NEW direction that the ship must face
					switch ( keyhit ) {
						// Each case turns one eighth toward the target heading per allowed turn,
						// the shorter way round, with a fixed choice when the target is opposite;
						// values pushed to -1 or 8 are wrapped by the &7 below.
						case Canvas.KEY_NUM1:
							if (ship.dir != DIR_UPLEFT) { //if the ship isn't facing UpLeft
								if (ship.dir < DIR_DOWNRIGHT && ship.dir >= DIR_UPLEFT)   //if ship is facing any direction from UpLeft up to DownRight, ship needs to turn counter clockwise
									ship.dir--;
								else
									ship.dir++;
							}
							break;
                        // Example: from DIR_DOWNLEFT (7) the ship steps to 8 (wrapped to 0), 1, 2,
                        // reaching DIR_UP in three turns; from DIR_DOWN (6), the opposite, it goes
                        // 7, 0, 1, 2.
                        case MC.UP:
                        case MC.UP2: //'2' pushed up
                            if ( ship.dir != DIR_UP ) {
                                if ( ship.dir < DIR_DOWN && ship.dir >= DIR_UP ) {
                                    ship.dir--;
                                } else {
                                    ship.dir++;
                                }
                            }                                    
                            break;
						case Canvas.KEY_NUM3:
							if (ship.dir != DIR_UPRIGHT) {//if ship isn't UpRight
								if (ship.dir < DIR_DOWNLEFT && ship.dir >= DIR_UPRIGHT) // if the ship is facing any direction from UpRight up to DownLeft, it needs to turn counter clockwise
									ship.dir--;
								else
									ship.dir++;
							}
							break;
						// Here the wrap goes upward: from DIR_DOWNRIGHT (5) the steps are 6, 7, 8,
						// and 8 & 7 is DIR_LEFT.
						case MC.LEFT:
						case MC.LEFT2:		//'4' or "left" on joypad
							if (ship.dir != DIR_LEFT) {//if ship isn't Left
								if (ship.dir >= DIR_RIGHT && ship.dir < (DIR_LEFT + 8))
									ship.dir++;
								else
									ship.dir--;
							}
							break;
						case MC.RIGHT:
						case MC.RIGHT2:     //'6' or "right" on joypad
							if (ship.dir != DIR_RIGHT) {//if ship isn't Right
								if (ship.dir >= DIR_LEFT && ship.dir < DIR_RIGHT)
									ship.dir++;
								else
									ship.dir--;
							}
							break;
						// From DIR_LEFT (0) the decrement gives -1, which &7 turns into
						// DIR_DOWNLEFT (7) in one turn.
						case Canvas.KEY_NUM7:
							if (ship.dir != DIR_DOWNLEFT) {//if ship isn't DownLeft
								if (ship.dir >= DIR_UPRIGHT && ship.dir < DIR_DOWNLEFT)
									ship.dir++;
								else
									ship.dir--;
							}
							break;
						case MC.DOWN:
						case MC.DOWN2: //'8'
							if (ship.dir != DIR_DOWN) {//if ship isn't Down
								if (ship.dir >= DIR_UP && ship.dir < DIR_DOWN)
									ship.dir++;
								else
									ship.dir--;
							}							
							break;
						case Canvas.KEY_NUM9:
							if (ship.dir != DIR_DOWNRIGHT) {//if ship isn't DownRight
								if (ship.dir >= DIR_UPLEFT && ship.dir < DIR_DOWNRIGHT)
									ship.dir++;
								else
									ship.dir--;
							}														
							break;
                        default:
                            keyhit = 0; // Unknown input - stop turning
                            break;
                            
					} // End of Switch Statement
				} //End of checking if Enemy Input

                
			// Finally, Update the Sprite and reset the dir_wait for turning 
			if (keyhit != 0) {
				// need &7 to keep dir within 0..7
				ship.dir = (ship.dir & 7); 
				// The wait restarts at turn_speed and is decremented once this same frame, so with
				// turn_speed 5 the next turn comes five frames later. Any nonzero keyhit restarts
				// it, even one that turned nothing, such as another player key or an AI request
				// for the heading already held.
				ship.spr = ship.spr_offset + ship.dir;
				// Reset the Direction Wait
				ship.dir_wait = ship.turn_speed;
				//wait turn_speed vbls until the ship can turn again
			} else { 
                // Nothing requested: 0 becomes -1 after the decrement below, so a turn is allowed
                // on the next frame.
                ship.dir_wait = 0;
            }
		} //end if the rudder was centered and the ship didn't start turning
		//If the ship is waiting for its direction to change,
        --ship.dir_wait;	
		
		// Process any Shots that might have been shot
        if (ship.curr_shot_delay > 0) {
            // Fire requests are kept while reloading and spawn once the counter is 0. With
            // shot_delay 21 the counter runs 21 frames down to 0 and a held request fires on the
            // next, so volleys are at least 22 frames apart.
            --ship.curr_shot_delay;
        } else if ((ship.flags & (Ship.SHIPFLAG_FIRESHOTLEFT | Ship.SHIPFLAG_FIRESHOTRIGHT)) != 0 ) {
		    //if the ship is allowed to fire and wants to 
            if ( (ship.flags & Ship.SHIPFLAG_FIRESHOTRIGHT) != 0) {
                // The third argument is 0 for the right side and 4 for the left. Each side adds
                // one smoke and one cannonball item, so a two-sided volley adds four items.
                Item.Add_Item(Item.ITEMTYPE_CANNONSMOKE, i, 0);
                Item.Add_Item(Item.ITEMTYPE_CANNONBALL, i, 0);
            }
            

            if ( (ship.flags & Ship.SHIPFLAG_FIRESHOTLEFT) != 0) {
                Item.Add_Item(Item.ITEMTYPE_CANNONSMOKE, i, 4);
                Item.Add_Item(Item.ITEMTYPE_CANNONBALL, i, 4);
            }
            
	    	ship.curr_shot_delay = ship.shot_delay;
		    
            // Clearing the requests makes each request produce a single volley.
            ship.flags &= ~(Ship.SHIPFLAG_FIRESHOTLEFT | Ship.SHIPFLAG_FIRESHOTRIGHT);
		}

        // boundries are only applied to the first 2 ships
        if ( i <= ENEMY_SHIP  ) {
        
        
		// Only the player and enemy are held together: a ship at least boundrysizex pixels from
		// the other on x is pulled back by the excess.
		int boundrysizex = MC.DEV_WIDTH-10;
		int boundrysizey = MC.DEV_HEIGHT-20;
		
		int xval1 = (ship.x >> 16), dx = -1;
		int ydiff = -1, dy = -1;

            switch( i ) {
            case PLAYER_SHIP:
            // dx is this ship's x distance in pixels from the other main ship.
            dx = xval1 - (MC.Ships[ENEMY_SHIP].x >> 16);
                break;
            case ENEMY_SHIP:
            dx = xval1 - (MC.Ships[PLAYER_SHIP].x >> 16);
                break;
            default:
                System.out.println("Process_Ships, x = -1");
                break;
            }

		// Relatively basic boundry check, holds both ships only
		if (dx <= -boundrysizex)
                dx += boundrysizex;  
            else if (dx >= boundrysizex) 
                dx -= boundrysizex;
            else
                dx = 0;

            // Example for x: with the player boundrysizex + 3 pixels right of the enemy, dx
            // becomes 3 and the player moves 3 pixels left. On y both ships are measured against
            // the enemy, so ydiff is 0 for the enemy and only the player is held vertically.
            ydiff = (ship.y - MC.Ships[ENEMY_SHIP].y) >> 16;
		if (ydiff < -boundrysizey)
                dy = (ydiff) + boundrysizey;  
            else if (ydiff > boundrysizey) 
                dy = (ydiff) - boundrysizey;
            else
                dy = 0;

            // The offsets are pixels and are shifted into 16.16 before being applied.
            ship.x -= dx << 16;	
            ship.y -= dy << 16;
		
        } // End if( i <= ENEMY_SHIP)

         // setup speedx and speedy based on its dir
		if (ship.dir != ship.olddir) {
            // (dir + 6) & 7 is dir - 2 wrapped, so DIR_RIGHT (4) reads entry 2 and DIR_LEFT (0)
            // entry 6; the entry's xspeed and yspeed scale the 16.16 speed. Velocity is recomputed
            // only when dir differs from olddir, which DrawAllZBuffer records, so a zeroed
            // velocity stays zero until the next turn.
            ship.speedx = CannonBallData[(ship.dir + 6) & 7].xspeed * ship.speed;
            ship.speedy = CannonBallData[(ship.dir + 6) & 7].yspeed * ship.speed;
		}

		// Check to see if the ship can move
		ship.x += ship.speedx;
		ship.y += ship.speedy;

		// Collision runs after the move so the overlap test uses the new position. The ship is
		// then queued with z equal to its pixel y minus last frame's camera y, so ships lower on
		// screen sort later and are drawn over higher ones.
		Check_Collision((short) i);
		
		// Add Ship to Zbuffer (base it on distance from middle of screen
		AddZBuffer(i, (ship.y>>16) - MC.iOldMidPtY);
            
		}
	} // To process ships
        
    } // End of Process_Ships


        
    /**
     * Sets fire requests on the player ship for each live enemy, choosing the side that faces it
     * given the player's heading; with two live enemies on different sides both bits can be set.
     * Process_Ships spawns the volley later.
     */
    static void Player_FireShot() {
        int i;
        Ship Player=MC.Ships[PLAYER_SHIP];
		Ship Enemy;
        for(i=PLAYER_SHIP+1; i<MAX_SHIPS; i++){
            Enemy=MC.Ships[i];

            // The mask picks ships with ISALIVE set and ISDEAD clear.
            if ((Enemy.flags & (SHIPFLAG_ISDEAD | SHIPFLAG_ISALIVE))==SHIPFLAG_ISALIVE) {
                // find distance between player and ship
                int xposdif,yposdif,dir=Player.dir;
                xposdif=Enemy.x-Player.x;
                yposdif=Enemy.y-Player.y;
                // Only the signs of the 16.16 differences matter. Example: facing DIR_LEFT with
                // the enemy above (yposdif below 0) the right side fires; facing DIR_RIGHT the
                // right side fires at an enemy below.
                switch(dir) {
                case DIR_LEFT:
                    if (yposdif<0) Player.flags|=Ship.SHIPFLAG_FIRESHOTRIGHT;
                    else Player.flags|=Ship.SHIPFLAG_FIRESHOTLEFT;
                    break;
                case DIR_RIGHT:
                    if (yposdif>0) Player.flags|=Ship.SHIPFLAG_FIRESHOTRIGHT;
                    else Player.flags|=Ship.SHIPFLAG_FIRESHOTLEFT;
                    break;
                case DIR_UP: 
                case DIR_UPRIGHT: 
                case DIR_UPLEFT:
                    if (xposdif>0) Player.flags|=Ship.SHIPFLAG_FIRESHOTRIGHT;
                    else Player.flags|=Ship.SHIPFLAG_FIRESHOTLEFT;
                    break;

                case DIR_DOWN: 
                case DIR_DOWNRIGHT: 
                case DIR_DOWNLEFT:
                    if (xposdif<0) Player.flags|=Ship.SHIPFLAG_FIRESHOTRIGHT;
                    else Player.flags|=Ship.SHIPFLAG_FIRESHOTLEFT;
                    break;
                }

            }
        }
    } 

    
    // Check for ship-ship collisions here
    static int Check_Collision(short ShipIndex) {
        // Tests the ship at ShipIndex, after its move, against every other live ship using 8 by 6
        // pixel boxes. On overlap it snaps the mover to touch the other ship on x if they were a
        // full box width apart on x before the move, otherwise on y if they were a full height
        // apart, and flags both ships. Returns the index of the last ship snapped against, or -1.
        int i;
        
        Ship MovingShip=MC.Ships[ShipIndex];
        int MovX1,MovY1,MovX2,MovY2;
        MovX1=MovingShip.x-SHIPCOLL_RIGHT; // Collision Rect for Regular Ship
        MovY1=MovingShip.y-SHIPCOLL_DOWN;
        MovX2=MovingShip.x+SHIPCOLL_RIGHT;
        MovY2=MovingShip.y+SHIPCOLL_DOWN;
        

        int ShipCollID=-1;
        
        Ship AShip;
        for(i = 0; i < MAX_SHIPS; i++ ) {
            AShip=MC.Ships[i];
            if (i!=ShipIndex) {
                if ((AShip.flags & (SHIPFLAG_ISDEAD | SHIPFLAG_ISALIVE))==SHIPFLAG_ISALIVE) {
                    int CollX1,CollY1,CollX2,CollY2;
                    CollX1=AShip.x-SHIPCOLL_RIGHT;
                    CollY1=AShip.y-SHIPCOLL_DOWN;
                    CollX2=AShip.x+SHIPCOLL_RIGHT;
                    CollY2=AShip.y+SHIPCOLL_DOWN;
                    // Edges count as overlapping, so ships exactly 8 pixels apart on x still test
                    // as touching.
                    if ((MovX2>=CollX1) && (MovX1<=CollX2) && (MovY2 >=CollY1) &&(MovY1<=CollY2)) {
                        int MoveDiffX,MoveDiffY;
                        if (MovingShip.speedx!=0) {
                            // MoveDiffX is the other ship's x minus the mover's x before this
                            // frame's move.
                            MoveDiffX=AShip.x-(MovingShip.x-MovingShip.speedx);
                            if (MoveDiffX>=0) {
                                if (MoveDiffX>=(SHIPCOLL_RIGHT<<1)) {
                                    MoveDiffX-=(SHIPCOLL_RIGHT<<1);
                                    MoveDiffX-=MovingShip.speedx;
                                    // Example in pixels: the other ship at 20 and the mover moving
                                    // 2 from 11 to 13; MoveDiffX is 9, minus 8 and 2 gives -1, and
                                    // the mover ends at 12, exactly 8 left of the other ship.
                                    MovingShip.x+=MoveDiffX;
                                    MovX1+=MoveDiffX;MovX2+=MoveDiffX;
                                    ShipCollID=i;
                                    AShip.flags|=Ship.SHIPFLAG_COLLISION;
                                    MovingShip.flags|=Ship.SHIPFLAG_COLLISION;
                                    // Resolved on x, so the y check is skipped and the next ship
                                    // is tested.
                                    continue;
                                }
                            } else {
                                if (MoveDiffX<=-(SHIPCOLL_RIGHT<<1)) {
                                    MoveDiffX-=-(SHIPCOLL_RIGHT<<1);
                                    MoveDiffX-=MovingShip.speedx;
                                    MovingShip.x+=MoveDiffX;
                                    MovX1+=MoveDiffX;MovX2+=MoveDiffX;
                                    ShipCollID=i;
                                    AShip.flags|=Ship.SHIPFLAG_COLLISION;
                                    MovingShip.flags|=Ship.SHIPFLAG_COLLISION;
                                    continue;
                                }
                            }
                        }
                        // The same snap on y with the 6-pixel height places the mover 6 pixels
                        // above or below the other ship.
                        if (MovingShip.speedy!=0) {
                            MoveDiffY=AShip.y-(MovingShip.y-MovingShip.speedy);
                            if (MoveDiffY>=0) {
                                if (MoveDiffY>=(SHIPCOLL_DOWN<<1)) {
                                    MoveDiffY-=(SHIPCOLL_DOWN<<1);
                                    MoveDiffY-=MovingShip.speedy;
                                    MovingShip.y+=MoveDiffY;
                                    MovY1+=MoveDiffY;MovY2+=MoveDiffY;
                                    ShipCollID=i;
                                    AShip.flags|=Ship.SHIPFLAG_COLLISION;
                                    MovingShip.flags|=Ship.SHIPFLAG_COLLISION;
                                }
                            } else {
                                if (MoveDiffY<=-(SHIPCOLL_DOWN<<1)) {
                                    MoveDiffY-=-(SHIPCOLL_DOWN<<1);
                                    MoveDiffY-=MovingShip.speedy;
                                    MovingShip.y+=MoveDiffY;
                                    MovY1+=MoveDiffY;MovY2+=MoveDiffY;
                                    ShipCollID=i;
                                    AShip.flags|=Ship.SHIPFLAG_COLLISION;
                                    MovingShip.flags|=Ship.SHIPFLAG_COLLISION;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Process_Ships does not read this return value.
        return ShipCollID;       
    }

    // Here is where we'll keep our ZBuffer for ordering displaying items
    static void ResetZBuffer() {
        // Empties the z list and zeroes the player and enemy position sums; without this,
        // iFreeZIndex keeps growing across frames and the sums keep adding up.
        MC.iFirstZItem = -1;
        MC.iFreeZIndex = 0;
        MC.ZBuffer[0].nextz = -1;
        MC.iAvgX = 0;
        MC.iAvgY = 0;
    }
    
    
    // Insert an item into the z-sorted list
    static void AddZBuffer(int itemid, int z)  {
        // Only ships 0 and 1 feed the sums, so iAvgX / 2 in DrawAllZBuffer is the midpoint of
        // player and enemy.
        if (itemid<2) {
            MC.iAvgX+=MC.Ships[itemid].x;
            MC.iAvgY+=MC.Ships[itemid].y;
        }
        // Entries are slots of MC.ZBuffer taken in order at iFreeZIndex and linked by nextz into a
        // list sorted by ascending z.
        int prevz=-1,nextz=-1;
        if (MC.iFirstZItem!=-1) {
            nextz=MC.iFirstZItem;
            while (true) {
                // A new entry goes before the first one with equal or greater z, so among equal z
                // values the one added last is drawn first. Example: with z 5 then 9 listed,
                // adding 7 walks past 5 and is linked between them.
                if (z <= MC.ZBuffer[nextz].z) {
                    MC.ZBuffer[MC.iFreeZIndex].itemID=itemid;
                    MC.ZBuffer[MC.iFreeZIndex].z=z;
                    MC.ZBuffer[MC.iFreeZIndex].nextz=nextz;
                    if (prevz!=-1) MC.ZBuffer[prevz].nextz=MC.iFreeZIndex;
                    // Inserting before the first entry makes the new slot the head.
                    if (nextz==MC.iFirstZItem) MC.iFirstZItem=MC.iFreeZIndex;
                    MC.iFreeZIndex++;
                    return;
                }
                // Reached the tail with every z smaller: append.
                if (MC.ZBuffer[nextz].nextz==-1) {
                    MC.ZBuffer[MC.iFreeZIndex].itemID=itemid;
                    MC.ZBuffer[MC.iFreeZIndex].z=z;
                    MC.ZBuffer[MC.iFreeZIndex].nextz=-1;
                    MC.ZBuffer[nextz].nextz=MC.iFreeZIndex;
                    MC.iFreeZIndex++;
                    return;
                }
                prevz=nextz;
               nextz=MC.ZBuffer[nextz].nextz;
            }
        } else {
            // Empty list: slot 0 becomes the head and the next free slot is 1.
            MC.ZBuffer[0].itemID=itemid;
            MC.ZBuffer[0].z=z;
            MC.ZBuffer[0].nextz=-1;
            MC.iFirstZItem=0;
            MC.iFreeZIndex=1;
        }
    }
    
    /**
     * Paints the ocean colour over the rectangles the last DrawAllZBuffer recorded for each entry
     * in the current z list, clipped to the screen and to rows from 11 down, which leaves the top
     * status area alone. Ship entries also lose SHIPFLAG_COLLISION here.
     */
    static void EraseAllZBuffer(Graphics g) {
    	g.setClip(0,0,MC.DEV_WIDTH,MC.DEV_HEIGHT);

        Ship ShipPtr;Item ItemPtr;
        int index=MC.iFirstZItem;
        int itemx,itemy,itemw,itemh;
        itemx=itemy=itemw=itemh=0;
        int extrax,extray,extrah;
        extrax=extray=extrah=0;
        
        while (index!=-1) {
            int itemindex=MC.ZBuffer[index].itemID;
            // Resetting the width means an entry whose oldspr is -1, never drawn, erases nothing.
            itemw=0;
            if (itemindex<MAX_SHIPS) {
                ShipPtr=MC.Ships[itemindex];
                if (ShipPtr.oldspr!=-1) {
                    // Erase the shipflag if need be
                    itemw=9;itemh=6;itemx=ShipPtr.flag_oldx;itemy=ShipPtr.flag_oldy;
                    if (itemx<0) {itemw-=itemx;itemx=0;}
                    else if (itemx+itemw>MC.DEV_WIDTH)itemw=MC.DEV_WIDTH-itemx;
                    if (itemy< 11) {itemh+=itemy-11;itemy=11;}
                    else if (itemy+itemh>MC.DEV_HEIGHT)itemh=MC.DEV_HEIGHT-itemy;
                    if (itemw>0 && itemh>0) {
                 	g.setColor(MC.OCEAN);            
				g.fillRect(itemx, itemy,itemw, itemh);
                    }   
                    
                    // oldx and oldy are already the clipped top-left from the draw, so only the
                    // size is looked up; Sprite.Offsets holds four values per sprite: x offset, y
                    // offset, width, height.
                    itemx=ShipPtr.oldx;
                    itemy=ShipPtr.oldy;
                    itemw=Sprite.Offsets[(ShipPtr.oldspr<<2)+2];
                    itemh=Sprite.Offsets[(ShipPtr.oldspr<<2)+3];
                }
                ShipPtr.flags&=(~SHIPFLAG_COLLISION);
            } else {
                // Item ids follow the ships, so subtracting MAX_SHIPS gives the MC.Items index.
                itemindex-=MAX_SHIPS;
                ItemPtr=MC.Items[itemindex];
		if (ItemPtr.oldspr!=-1) {
                    int extraw=0;
                    // Item oldx and oldy are the screen anchor, so the sprite offsets are
                    // subtracted to get the top-left.
                    itemx=ItemPtr.oldx-Sprite.Offsets[(ItemPtr.oldspr<<2)+0];
                    itemy=ItemPtr.oldy-Sprite.Offsets[(ItemPtr.oldspr<<2)+1];
                    itemw=Sprite.Offsets[(ItemPtr.oldspr<<2)+2];
                    itemh=Sprite.Offsets[(ItemPtr.oldspr<<2)+3];
                    switch(ItemPtr.itemtype) {
                    // as drawn: shifted by yoff, and a 6 x 6 frame once timer is 2 or less
                    case Item.ITEMTYPE_CANNONSMOKE:
                        itemy+=ItemPtr.yoff;
                        if (ItemPtr.timer<=2) {
                            itemx--;itemy--;itemh=itemw=6;
                        }
                        break;
                    case Item.ITEMTYPE_CANNONBALL:
                        // A cannonball showing the fire sprite covers 9 by 8, the shadow sprite
                        // also covers the ball above it with a 13-pixel tall strip, and a late
                        // animation frame is 7 wide.
                        if (ItemPtr.spr==MC.SPR_SHIP_FIREANIM) {
                            itemx-=4;itemy-=4;itemw=9;itemh=8;
                        } else {
                            if (ItemPtr.spr==MC.SPR_CANNON_SHADOW) {
                                itemx-=2;itemw=8;itemy=ItemPtr.oldy+ItemPtr.yoff-4;itemh=13;
                            } else {
                                if (ItemPtr.anim_timer<=1) {
                                    itemx--;itemw=7;
                                }
                            }
                        }
                        break;
                    // Wave items reuse fields for geometry: dir is width, health is height, damage
                    // and speedy shift x and y, matching the draw.
                    case Item.ITEMTYPE_WAVES:
                        itemw=ItemPtr.dir;
                        itemh=ItemPtr.health;
                        itemx+=ItemPtr.damage;
                         itemy+=ItemPtr.speedy;
                        break;
                    }
                    // Erase an extra area if one was set
                    if (extraw>0 && extrah>0) {
                    	if (extrax<0) {extraw-=extrax;extrax=0;}
                        else if (extrax+extraw>MC.DEV_WIDTH)extraw=MC.DEV_WIDTH-extrax;
                        if (extray<11) {extrah+=extray-11;extray=11;}
                        else if (extray+extrah>MC.DEV_HEIGHT)extrah=MC.DEV_HEIGHT-extray;
                        if (extraw>0 && extrah>0) {
                            g.setColor(MC.OCEAN);              
                            g.fillRect(extrax, extray,extraw, extrah);
                        }
                    }
		}
            }
            // Erase the regular item
            
            if (itemx<0) {itemw-=itemx;itemx=0;}
            else if (itemx+itemw>MC.DEV_WIDTH)itemw=MC.DEV_WIDTH-itemx;
            if (itemy< 11) {itemh+=itemy- 11;itemy= 11;}
            else if (itemy+itemh>MC.DEV_HEIGHT)itemh=MC.DEV_HEIGHT-itemy;
                    
            if (itemw>0 && itemh>0) {
                g.setColor(MC.OCEAN);                              
                g.fillRect(itemx, itemy,itemw, itemh);
            }
            index=MC.ZBuffer[index].nextz;
        }                                
    }
        	 

        
    /**
     * Draws ships and items in z order, with later entries overlapping earlier ones. Only game
     * state STAGE_SHIPFIGHT_SCENE has a camera; other states draw with no offset.
     */
    static void DrawAllZBuffer(Graphics g) { 
    	g.setClip(0,0,MC.DEV_WIDTH,MC.DEV_HEIGHT);

        int mx,my;
        switch(MC.iGameState) {
            case MC.STAGE_SHIPFIGHT_SCENE:
            // The camera puts the player-enemy midpoint at screen (48, 33): iAvgX / 2 is the
            // midpoint in 16.16, and 48 << 16 is subtracted from it.
            mx=MC.iAvgX/2-(48<<16);
            my=MC.iAvgY/2-(33<<16);
  
            // Stored in pixels; Process_Ships uses iOldMidPtY as the z origin next frame.
            MC.iOldMidPtX=mx>>16;MC.iOldMidPtY=my>>16;	
            break;
            default:
                mx=0;
                my=0;
                System.out.println("ERROR in DrawAllZBuffer");
                break;
        }
        boolean NoRender=false;
        Ship ShipPtr;Item ItemPtr;

                
        int itemindex,itemx,itemy,itemw,itemh,itemtype,itemfx;
        int index=MC.iFirstZItem;
        
        itemindex=itemx=itemy=itemw=itemh=itemtype=itemfx=0;
        Image SpriteImage=null;
        boolean drawextra=false;	

        while (index!=-1) {
            itemindex=MC.ZBuffer[index].itemID;
            itemfx=0;
            if (itemindex < MAX_SHIPS) {
                ShipPtr=MC.Ships[itemindex];
                
                SpriteImage=MC.img[ShipPtr.spr];
                
                
                // Ship positions stay 16.16 until the camera offset has been subtracted.
                itemx=((ShipPtr.x-mx)>>16);itemy=((ShipPtr.y-my)>>16); // Convert from 16.16 fp
                
                // spr info - 7=ship
                itemx-=Sprite.Offsets[(ShipPtr.spr<<2)+0];
                itemy-=Sprite.Offsets[(ShipPtr.spr<<2)+1];
                itemw=Sprite.Offsets[(ShipPtr.spr<<2)+2];
                itemh=Sprite.Offsets[(ShipPtr.spr<<2)+3];
                int itemclipy=0,itemclipx=0;

                // Only the left and top are clipped here; itemclipx and itemclipy shift the image
                // so its visible part lines up with the clip rectangle. Example: a hull at x -3
                // draws its clip at 0, 3 narrower, with the image still placed at -3.
                if (itemx<0) {itemclipx=-itemx;itemw+=itemx;itemx=0;}
                if (itemy< 11) {itemclipy=11-itemy;itemh-= 11-itemy;itemy= 11;}
                // These recorded values drive the next erase pass and the velocity check in
                // Process_Ships.
                ShipPtr.oldx=itemx;
                ShipPtr.oldy=itemy;
                ShipPtr.oldspr=ShipPtr.spr;
                ShipPtr.olddir=ShipPtr.dir;
                if (itemw>0 && itemh>0) {
		    g.setClip(itemx,itemy, itemw, itemh);
                    g.drawImage(SpriteImage,itemx-itemclipx, itemy-itemclipy, 0);

                    // Draw the flag
                    if (itemclipy==0) {
                        // The flag is drawn only when the hull is not cut by the top edge. Flag
                        // frames are 4 by 3 pixels in one strip, and itemfx is the chosen frame's
                        // x within it.
                        SpriteImage=MC.img[MC.SPR_SHIP_FLAGS];
                        itemw=4;itemh=3;itemfx=0;itemclipy=0;itemclipx=0;
                        if ((ShipPtr.flags & Ship.SHIPFLAG_JACK)!=0) {
                            // ((iVBL >> 1) & 1) << 2 is 0 for two frames then 4 for two, so the
                            // player's flag alternates between frames at 0 and 4.
                            itemfx+=((MC.iVBL>>1)&1)<<2;
                            itemx=( (ShipPtr.x-mx)>>16)-Sprite.Offsets[(ShipPtr.spr<<2)+0]+MyShipFlagOffsets[ShipPtr.dir];
                            itemy-=2;
                        } else {
                            // Other ships use frames at 9 and 13, or at 18 and 22 on map piece 6,
                            // where the flag also stays on the hull's top row instead of 2 above
                            // it.
                            if (MC.Prefs.iMapPiece != 6) {
                                itemfx+=9+(((MC.iVBL>>1)&1)<<2);
                                itemx=( (ShipPtr.x-mx)>>16)-Sprite.Offsets[(ShipPtr.spr<<2)+0]+MyShipFlagOffsets[ShipPtr.dir];
                                itemy-=2;
                            } else {
                                itemfx+=18+(((MC.iVBL>>1)&1)<<2);
                                itemx=( (ShipPtr.x-mx)>>16)-Sprite.Offsets[(ShipPtr.spr<<2)+0]+EnemyShipFlagOffsets[ShipPtr.dir];
                            }
                        }
                        ShipPtr.flag_oldx=itemx;ShipPtr.flag_oldy=itemy;
                        if (itemx<0) {itemclipx=-itemx;itemw+=itemx;itemx=0;}
                        if (itemy<11) {itemclipy=11-itemy;itemh-= 11-itemy;itemy= 11;}
			g.setClip(itemx,itemy, itemw, itemh);
                        // Drawing the strip at x minus itemfx puts the chosen frame at the clip
                        // rectangle.
                        g.drawImage(SpriteImage,itemx-(itemfx+itemclipx), itemy-itemclipy, 0);
                    } else {
                        // With no flag drawn, the recorded flag x is set to -100.
                        ShipPtr.flag_oldx=-100;
                    }
                }
                // Finally, draw the fire for a damaged ship
                if (ShipPtr.fire_maxtimer>0) {
                    // The fire advances once fire_timer drops below 0 and restarts at
                    // fire_maxtimer, so with fire_maxtimer 2 each frame shows for 3 draws; frames
                    // cycle 0 to 3.
                    if ( (--ShipPtr.fire_timer)<0 ) {
                        ShipPtr.fire_timer=ShipPtr.fire_maxtimer;
                        ++ShipPtr.fire_frame;
                        if (ShipPtr.fire_frame>3)ShipPtr.fire_frame=0;
                    }
                    itemclipy=itemclipx=0;
                    itemw=6;itemh=6;
                    // The 6 by 6 fire is placed 3 pixels left of and 7 above the ship's position.
                    itemx=( (ShipPtr.x-mx)>>16)-3;
                    itemy=( (ShipPtr.y-my)>>16)-7;
                    if (itemx<0) {itemclipx=-itemx;itemw+=itemx;itemx=0;}
                    if (itemy<11) {itemclipy=11-itemy;itemh-=11-itemy;itemy=11;}
                    if (itemw>0 && itemh>0) {
			SpriteImage=MC.img[MC.SPR_SHIP_FIREANIM];
			g.setClip(itemx,itemy, itemw, itemh);
			// Fire frames sit 6 pixels apart in the SPR_SHIP_FIREANIM image.
			g.drawImage(SpriteImage,itemx-(itemclipx+ShipPtr.fire_frame*6), itemy-itemclipy, 0);
                    }  
                }
            } else {
                itemindex-=MAX_SHIPS;
                ItemPtr=MC.Items[itemindex];
                SpriteImage=MC.img[ItemPtr.spr];
                // Item positions are whole pixels, shifted into 16.16 to subtract the camera, then
                // back.
                ItemPtr.oldx=((ItemPtr.x<<16)-mx)>>16;
                ItemPtr.oldy=((ItemPtr.y<<16)-my)>>16;
                ItemPtr.oldspr=ItemPtr.spr;
                itemtype=ItemPtr.itemtype;

		boolean skiprender=NoRender;

                // The loop runs a second pass only for a cannonball showing its shadow: the first
                // pass draws the shadow, the second the ball sprite, 4 by 4, yoff below the
                // shadow's anchor.
                do {
                    drawextra=false;
                    itemx=ItemPtr.oldx-Sprite.Offsets[(ItemPtr.oldspr<<2)+0];
                    itemy=ItemPtr.oldy-Sprite.Offsets[(ItemPtr.oldspr<<2)+1];
                    itemw=Sprite.Offsets[(ItemPtr.oldspr<<2)+2];
                    itemh=Sprite.Offsets[(ItemPtr.oldspr<<2)+3];
                    int itemclipy=0,itemclipx=0;
                    switch(itemtype) {
                    case Item.ITEMTYPE_CANNONSMOKE:
                        itemy+=ItemPtr.yoff;
                        if (ItemPtr.timer<=2) {
                            // At timer 2 or less the smoke uses a 6 by 6 frame at x 4 in its
                            // image, one pixel up and left.
                            itemx--;itemy--;itemh=itemw=6;itemfx=4;
                        }
                        break;
                    case Item.ITEMTYPE_CANNONBALL:
                        if (ItemPtr.spr==MC.SPR_CANNON_SHADOW) {
                            drawextra=true;itemtype=Item.ITEMTYPE2_CANNONBALL;
                        } else {
                            if (ItemPtr.spr==MC.SPR_SHIP_FIREANIM) {
                                SpriteImage=MC.img[MC.SPR_SHIP_FIREANIM];
                                // Impact uses the fire image's frames at x 40 while anim_timer is
                                // above 1, and at x 49 after.
                                itemx-=4;itemy-=4;itemw=9;itemh=8;if (ItemPtr.anim_timer>1) {itemfx=40;} else itemfx=49;
                            } else {
                                itemfx=0;
                                if (ItemPtr.anim_timer<=1) {
                                    // Late frame: 7 wide from one pixel left, reading the image
                                    // from x 5.
                                    itemx--;itemw=7;itemclipx=5;
                                }
                            }
                        }
                        break;
                    case Item.ITEMTYPE_WAVES:	
                        // speedx selects the wave's source x within its image.
                        itemfx=ItemPtr.speedx;
                        itemw=ItemPtr.dir;
                        itemh=ItemPtr.health;
                        itemx+=ItemPtr.damage;
                        itemy+=ItemPtr.speedy;
                        break;
                    // Second pass: itemx and itemy start again from the shadow sprite's anchor,
                    // then shift by yoff.
                    case Item.ITEMTYPE2_CANNONBALL:
                        itemy+=ItemPtr.yoff;
                        itemh=itemw=4;
                        break;
                    }
                    if (!skiprender || !NoRender) {
                        // Items are clipped on all four sides, unlike ships, with the top edge at
                        // row 11.
                        if (itemx<0) {itemclipx=-itemx;itemw+=itemx;itemx=0;}
                        else if (itemx+itemw>MC.DEV_WIDTH)itemw=MC.DEV_WIDTH-itemx;
                        if (itemy<11) {itemclipy=11-itemy;itemh-= 11-itemy;itemy= 11;}
                        else if (itemy+itemh>MC.DEV_HEIGHT)itemh=MC.DEV_HEIGHT-itemy;
                        if (itemw>0 && itemh>0) {
			    g.setClip(itemx,itemy, itemw, itemh);
                            g.drawImage(SpriteImage,itemx-(itemfx+itemclipx), itemy-itemclipy, 0);                                             
                        }
                    } else {
                        skiprender=false;NoRender=false;
                    }
                    // The image switches to SPR_CANNONBALL for the second pass; drawextra is reset
                    // at the start of that pass, so the loop ends after it.
                    if (drawextra) {
                        switch(itemtype) {
                        case Item.ITEMTYPE2_CANNONBALL:
                            SpriteImage=MC.img[MC.SPR_CANNONBALL];
                            break;
                        }
                    }
                } while (drawextra);
            }
            index=MC.ZBuffer[index].nextz;
        }
    }
}
