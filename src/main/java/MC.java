/*
 * Runs a small ship-battle game on a 96×56 MIDP canvas as a stage machine, with all shared state
 * in static fields; the helpers Ship, Item, Lobby, Shop, AI and Draw are called from here. run()
 * ticks every 60 ms, applies timed or requested stage changes and forces a repaint. paint() draws
 * whichever stage iGameState names, and during a battle it also steps ship and item logic.
 * keyReleased() and commandAction() turn input into stage changes through ExecScene, which resets
 * per-scene state before publishing the new iGameState. Progress lives in Prefs: the constructor
 * loads it from record 1 of a record store or sets defaults, and SaveGame writes it back after the
 * loop ends.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Game state is static and reachable as MC.x from anywhere. The instance owns only the SELECT/BACK
 * commands, the record store handle and iRSID.
 */
final class MC extends Canvas implements CommandListener {
	private Command cmdSelect,cmdBack;
	/**
	 * Polled once per tick by run(); setting it ends the loop, which then saves progress and
	 * closes the store. It is set by CLR or Quit on the title menu and by BACK on the title
	 * screen.
	 */
	static boolean bQuitGame;

	/**
	 * Logical screen size in pixels; paint() uses it for full-screen fills and clips, and the
	 * constructor passes it to Draw.init.
	 */
	static final short DEV_WIDTH = 96;
	static final short DEV_HEIGHT = 56;

	// OFFY is the Y offset for the my menus to center in the screen
	static final short OFFY = 10;
	static final short GAMESTART_HEIGHT_Y = 30;

	/**
	 * Milliseconds slept per tick in run(). With GAMETICKS_PER_SECOND = 17 this gives 17 × 60 =
	 * 1020 ms, about one second of sleep, not counting update and paint time.
	 */
	static final short GAMELOOP_TIME = 60;
    static final short GAMELOOP_WAIT = 1000;
    static final short DEMO_WAIT   = 10000; 
    static final short GAMEOVER_WAIT   = 4000; 
    static final short STAGECLEAR_WAIT  = 3000; 
    static final short CRASH_MSG_WAIT  = 5000; 

	/**
	 * Ticks treated as one second. Process_GameStart waits 17 × 5 = 85 ticks of iVBL before
	 * leaving the start or retreat screen, and Init_Game seeds iGameTicks with this value.
	 */
	static final short GAMETICKS_PER_SECOND = 17;

	// keystrokes
	static final int UP = -1;
	/**
	 * Negative values are raw key codes compared directly against keyCode for arrows and fire. The
	 * character constants below equal the Canvas KEY_NUMn codes, so keypad 2/8/4/6/5 act as the
	 * same directions and fire.
	 */
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE1 = -5;
	static final int UP2 = '2';
	static final int DOWN2 = '8';
	static final int LEFT2 = '4';
	static final int RIGHT2 = '6';
	static final int FIRE2 = '5';
	/**
	 * On the title screen, releasing this key quits the game.
	 */
	static final int CLR = -8;
	static final int POUND = '#';

	// colors
	static final int BLACK		= 0x00000000;
	/**
	 * Colours are 0x00RRGGBB, the form Graphics.setColor takes.
	 */
	static final int WHITE		= 0x00FFFFFF;
	static final int DARKCYAN	= 0x00008080;
	static final int CYAN		= 0x0000FFFF;
	static final int YELLOW 	= 0x00FFFF00;
	static final int LIGHTGRAY	= 0x00C0C0C0;
	static final int DARKGRAY	= 0x00808080;
	static final int MAGENTA	= 0x00FF00FF;
	static final int BLUE		= 0x000000FF;
	static final int RED		= 0x00FF0000;
	static final int GREEN		= 0x0000FF00;
	static final int LTBLUE 	= 0x0000C0F0;
	/**
	 * Same value as BLUE; fills the battle background on a full redraw.
	 */
	static final int OCEAN 		= 0x000000FF;

	// images
	static final short SPR_TITLE = 0;
	/**
	 * Indexes into img[]. run() loads index i from "/0i.png" below 10 and from "/i.png" at 10 and
	 * above, so each index must keep matching its file name.
	 */
	static final short SPR_CARIB_MAP = 1;
	static final short SPR_SHOP_LOGO = 2; 
	static final short SPR_ALPHABET	= 3;
	static final short SPR_MAPSCROLL = 4;
	static final short SPR_GOLDICON = 5;
	static final short SPR_X_SPOT = 6;
	static final short SPR_SHIP_LEFT = 7;
	static final short SPR_SHIP_UP_LEFT = 8;
	static final short SPR_SHIP_UP = 9;
	static final short SPR_SHIP_UP_RIGHT = 10;
	static final short SPR_SHIP_RIGHT = 11;
	static final short SPR_SHIP_DOWN_RIGHT = 12;
	static final short SPR_SHIP_DOWN = 13;
	static final short SPR_SHIP_DOWN_LEFT = 14;
	static final short SPR_BPSHIP_LEFT = 15;
	static final short SPR_BPSHIP_UP_LEFT = 16;
	static final short SPR_BPSHIP_UP = 17;
	static final short SPR_BPSHIP_UP_RIGHT = 18;
	static final short SPR_BPSHIP_RIGHT = 19;
	static final short SPR_BPSHIP_DOWN_RIGHT = 20;
	static final short SPR_BPSHIP_DOWN = 21;
	static final short SPR_BPSHIP_DOWN_LEFT = 22;
	static final short SPR_WAVES = 23;
	static final short SPR_SHARK = 24;
	static final short SPR_SHIP_FIREANIM = 25;
	static final short SPR_SHIP_FLAGS = 26;
	static final short SPR_BPPIRATE_ICON = 27;
	static final short SPR_MYPIRATE_ICON = 28;
	static final short SPR_ENEMYPIRATE_ICON = 29;
	static final short SPR_CANNONBALL = 30;
	static final short SPR_CANNONSMOKE = 31;
	static final short SPR_CANNONSPLASH = 32;
	static final short SPR_CANNON_SHADOW = 33;
	/**
	 * 34 images, indices 0 through 33; sizes img[] and bounds the loading loop.
	 */
	static final int IMG_NUM = (SPR_CANNON_SHADOW + 1);

	// game states constants
	static final int STAGE_WELCOME = 0;
	/**
	 * Values stored in iGameState; run(), paint(), keyReleased() and commandAction() each switch
	 * on it.
	 */
	static final int STAGE_PRETITLE = 1;
	static final int STAGE_TITLE = 2;
	static final int STAGE_PAUSE = 3;

	static final int STAGE_HELP = 4;
	static final int STAGE_ABOUT = 5;
	static final int STAGE_OBJECTIVE = 6;
	static final int STAGE_CONTROLS = 7;
	
	static final int STAGE_YOURSTATS = 8;
	static final int STAGE_LOBBY = 9;
	static final int STAGE_SHOP = 10;
	
	static final int STAGE_NEWGAME = 11;
	static final int STAGE_OVERWRITESAVEDGAME = 12;
	
	static final int STAGE_LOADING = 13;
	/**
	 * ExecScene(iGameState + 1) steps from SHIPFIGHT_INTRO (14) to SHIPFIGHT_START (15) to
	 * SHIPFIGHT_SCENE (16), so these three numbers must stay consecutive.
	 */
	static final int STAGE_SHIPFIGHT_INTRO = 14;
	static final int STAGE_SHIPFIGHT_START = 15;
	static final int STAGE_SHIPFIGHT_SCENE = 16;
	
	static final int STAGE_SHIPBATTLELOST = 17;
	static final int STAGE_SHIPBATTLEWON = 18;
	static final int STAGE_REWARD = 19;
	static final int STAGE_FOUNDLASTMAP_SCENE = 20;
	static final int STAGE_FINAL_ENDING = 21;
	
	// game logic constants
	static final int GAMEFLAG_PAUSED			= (1 << 2);
	/**
	 * Bits of iGameFlags. Each is a separate power of two, so it can be set with |=, cleared with
	 * &= ~ and tested with & without touching the others.
	 */
	static final int GAMEFLAG_PLAYINGGAME 		= (1 << 3);

	/**
	 * Set by ExecScene and by handlers that change a page. The current stage's paint code clears
	 * it after repainting the whole screen, and later frames redraw only what changed.
	 */
	static final int GAMEFLAG_REDRAWALL 		= (1 << 4);
	static final int GAMEFLAG_REDRAWSCORE 		= (1 << 5);
	static final int GAMEFLAG_COPYRIGHTENDED	= (1 << 8);
	static final int GAMEFLAG_FIRE_SHOT			= (1 << 16);
	static final int GAMEFLAG_REDRAWCLOCK 		= (1 << 17);
	static final int GAMEFLAG_REDRAWITEMS 		= (1 << 18);
	static final int GAMEFLAG_SCROLLED 			= (1 << 19);

	/**
	 * Set on entering STAGE_WELCOME in a real game and when the title cheat sequence completes;
	 * '#' on the title screen flips it.
	 */
	static final int GAMEFLAG_SHIPSCENE_CHEAT 	= (1 << 20);

	/**
	 * ExecScene clears SCENE_END on each scene change, and entering the title also clears RESTART
	 * and REDRAWINTROTEXT.
	 */
	static final int GAMEFLAG_SCENE_END			= (1 << 23);
	static final int GAMEFLAG_SCENE_RESTART		= (1 << 24);
	static final int GAMEFLAG_SCENE_REDRAWINTROTEXT = (1 << 25);

	/**
	 * Title menu entries in display order. The menu shows NUM_MENU_ITEMS of them at a time and
	 * slides a three-row window over the list.
	 */
	static final short MAINMENU_CONTGAME = 0;
	static final short MAINMENU_NEWGAME = (MAINMENU_CONTGAME + 1);
	static final short MAINMENU_HELP = (MAINMENU_CONTGAME + 2);
	static final short MAINMENU_CONTROLS = (MAINMENU_CONTGAME + 3);
	static final short MAINMENU_OBJECTIVE = (MAINMENU_CONTGAME + 4);
	static final short MAINMENU_ABOUT = (MAINMENU_CONTGAME + 5);
	static final short MAINMENU_QUIT = (MAINMENU_CONTGAME + 6);
	/**
	 * Seven entries; Down stops at index 6 (Quit).
	 */
	static final short MAX_MAINMENUS = (MAINMENU_QUIT + 1);
	
	/**
	 * Entries of the alternate title menu used when bREALGAME is false. They reuse the numbers
	 * 0–5, so handlers may name either set for the same value; MAINMENU_SHIPINTRO and
	 * MAINMENU_CONTROLS are both 3.
	 */
	static final short MAINMENU_SHIPSCENE = 0;
	static final short MAINMENU_SHOP = (MAINMENU_SHIPSCENE + 1);
	static final short MAINMENU_LOBBY = (MAINMENU_SHIPSCENE + 2);
	static final short MAINMENU_SHIPINTRO = (MAINMENU_SHIPSCENE + 3);
	static final short MAINMENU_LASTMAPSCENE = (MAINMENU_SHIPSCENE + 4);
	static final short MAINMENU_FINALENDING = (MAINMENU_SHIPSCENE + 5);
	
	/**
	 * Top of the highlight bar for the first visible row. Rows are 10 px apart, and
	 * DISPLAY_START_MENU_Y puts the text 2 px lower, inside the bar.
	 */
	static final short START_MENU_Y = 21;
	static final short NUM_MENU_ITEMS = 3;
	static final short DISPLAY_START_MENU_Y = 23;
	
	/**
	 * Starting gold assigned by Init_Game.
	 */
	static final short DEFAULT_GOLD = 100;
	/**
	 * Health-bar width in pixels; Draw_Score scales each ship's health into 0..30.
	 */
	static final short HEALTHBAR_LEN = 30;
	
	/**
	 * Created in the constructor, so Rand must not be called before an MC exists.
	 */
	static Random rand;	
	static final void OUT(String T) {System.out.println(T);}	
	/**
	 * The unsigned shift clears the sign bit, so the remainder is never negative; the result lies
	 * in 0..mod-1, and mod must be positive.
	 */
	static final int Rand(int mod) { return (rand.nextInt() >>> 1) % mod; }

	// cheat key sequences entered on the title screen, terminated by -1
	static final int[] Invulnerability_Cheat_Ship = {
		KEY_NUM8, KEY_NUM9, KEY_NUM2, KEY_NUM0, KEY_NUM8, KEY_NUM6, KEY_NUM6, KEY_STAR, -1 
	};
	
	/**
	 * Another title-screen sequence; completing it sets Prefs.gold to 5000.
	 */
	static final int[] Cheat_5000Gold = {
		KEY_NUM1, KEY_NUM4, KEY_NUM4, KEY_NUM0, KEY_NUM0, KEY_NUM0, KEY_NUM8, KEY_STAR, -1 
	};
	
	/**
	 * Completing this sequence sets maps_attained to ALL_MAP_PIECES.
	 */
	static final int[] Cheat_All_Maps = {
		KEY_NUM0, KEY_NUM7, KEY_NUM0, KEY_NUM9, KEY_NUM2, KEY_NUM0, KEY_NUM0, KEY_NUM3, KEY_STAR, -1 
	};
	
	/**
	 * Text for the start and retreat screens that Process_GameStart draws.
	 */
	static final String ShipStageTitle = "Somewhere";
	static final String ShipStageTitle1 = "in the";
	static final String ShipStageTitle2 = "Caribbean...";
	static final String ShipBattleLostTitle1 = "Before your ship";
	static final String ShipBattleLostTitle2 = "sinks, you manage";
	static final String ShipBattleLostTitle3 = "to escape and sail";
	static final String ShipBattleLostTitle4 = "back to Tortuga...";
	
	/**
	 * Help pages 0 and 1, one screen line per entry; DisplayHelp draws them 8 px apart.
	 */
	static final String[] HelpText1 = { "When fighting two ships,","you only need to cripple","the slower one to win."};
	static final String[] HelpText2 = { "Replay completed areas","several times in order","to earn sufficient gold","to upgrade your ship."};

	/**
	 * Controls pages 0 to 3 for DisplayHelp; single-space entries act as blank spacer lines.
	 */
	static final String[] ControlsText1 = { "4 - Steers ship", "counterclockwise.", "6 - Steers ship", "clockwise.", " " };
	static final String[] ControlsText2 = { "5 - Fire cannonball.", " ", "Select - Pause/Resume." };
	static final String[] ControlsText3 = { "Up,2 - Move menu up.", "Down,8 - Move menu", "down.", "Select,5 - Select map", "area or menu option."};
	static final String[] ControlsText4 = { "Move cursor below", "Caribbean map for", "more menu choices." };

	/**
	 * Six map pieces, one bit each (1 << piece), so holding all of them is 0b111111 = 63. Reward,
	 * lobby and cheat code compare maps_attained with this value.
	 */
	static final int ALL_MAP_PIECES = 63;
	
	/**
	 * Filled during STAGE_LOADING; an image that fails to load leaves its slot null.
	 */
	static Image[] img;		
	static Image imgIntroText;

	//----------------------------------------------------------------------------
	static int iVBL;			// vertical blank ( time )
	
	/**
	 * Campaign progress and ship upgrades. SaveGame and LoadSaved move ten of its fields through
	 * the record store in one fixed order.
	 */
	static PiratePrefs Prefs = new PiratePrefs();
	/**
	 * Pools allocated once in the constructor: 23 draw-order entries, 3 ships and 20 items.
	 * Ships[0] is the ship the fire key controls, and Draw_Score shows a bar for each of the
	 * three.
	 */
	static ZBuff[] ZBuffer = new ZBuff[23];
	static Ship[] Ships = new Ship[3];
	static Item[] Items = new Item[20];
	static short[] ItemManagerList = new short[20];
	static int iTargetShipIndex;
	static int iNumItems;
	
	static int iNumShips;	
	static int iFirstZItem;
	static int iAvgX,iAvgY;
	static int iFreeZIndex;
	
	// AI state
	static int iAIMode, iAITimer, iAIRotate, iAILevel, iAIIdleTimer, iAIInput;
	static int iAIHealTimer;
	/**
	 * Outside the AI, the key handlers use iFastAIMode as the shop's purchase-dialog step: 0
	 * browsing, 1 confirmation window open, 2 Yes highlighted, 3 once Yes is chosen.
	 */
	static int iFastAIMode, iFastAITimer, iFastAIRotate, iFastAILevel, iFastAIIdleTimer, iFastAIInput;
	static int iGameTicks;
	static int iOldMidPtX, iOldMidPtY;
	static int iIntroTextY;
	static int iIntroClipY;
	static boolean bIntroDone;
	static String[] sIntroText;
	static int iIntroIndex;
	static String ScriptText1, ScriptText2;
	/**
	 * Position reached in each title cheat sequence. Each one goes back to 0 on a mismatching
	 * digit or star key, or when the sequence completes.
	 */
	static int cheat_invul_ship, cheat_5000gold, cheat_all_maps;
	/**
	 * Bit set made of the GAMEFLAG_* values.
	 */
	static int iGameFlags;
	/**
	 * Stage being run and drawn. It is -1 while ExecScene prepares the next stage and in the
	 * reward handlers; no switch has a case for -1, so nothing is advanced or drawn then.
	 */
	static int iGameState = STAGE_LOADING;
	/**
	 * Pending stage requested by the lobby, shop, battle or reward code; -1 means none, and
	 * ExecScene clears it.
	 */
	static int iNewGameState;

	/**
	 * Title-menu selection, 0 to 6.
	 */
	static short iMenuIndex;
	/**
	 * Meaning depends on the stage: lobby row (0 map grid, 1 stats, 2 shop, 3 last map piece),
	 * stats page (0 or 1), or shop scroll offset (0 to 5). ExecScene sets it to 54 for the
	 * intro-text stages.
	 */
	static short iSubMenuIndex;
	/**
	 * Meaning depends on the stage: lobby map piece 0–5 in a grid three wide and two high, help or
	 * controls page, or shop row 0 or 1.
	 */
	static short iCursorIndex;
	
	static int iTest1 = 0;
	static String sTest1 = "";	
	
	static boolean bMusicOn;
	static boolean bMusicPlaying;
	/**
	 * Stays null when openRecordStore throws; run() then skips saving and closing.
	 */
	RecordStore rs=null;
	int iRSID;	
	//----------------------------------------------------------------------------
	
	static int key_input;
	
	/**
	 * Loading percentage: 100 × i / 34 for image i, so it ends at 97 on the last image, just
	 * before the stage changes.
	 */
	static int load_prog;

	/**
	 * Decremented once per tick by run(); while it is positive, keyPressed and keyReleased drop
	 * input.
	 */
	static int iResumeTimer = 0;
	/**
	 * True when no saved record exists or after the overwrite prompt is confirmed. It hides
	 * "Continue Game" on the title menu and sends the first Objective screen on to the lobby.
	 */
	static boolean bNEWGAME;
	/**
	 * Chooses between the normal title menu and the alternate one that jumps straight to a battle,
	 * the shop, the lobby or a scene; the constructor sets it true.
	 */
	static boolean bREALGAME;

	/**
	 * Allocates the pools and the generator, then opens the store. If getNextRecordID() returns 1,
	 * no record has ever been added, so defaults are used; otherwise record 1 is loaded. If the
	 * store cannot be opened, defaults are used and rs stays null.
	 */
	MC() {
		System.gc();
		rand = new Random();
		Draw.init(DEV_WIDTH, DEV_HEIGHT);

		iVBL = 0;
		for (int i = 0; i < ZBuffer.length; i++) {
			ZBuffer[i] = new ZBuff();
		}
		for (int i = 0; i < Ships.length; i++) {
			Ships[i] = new Ship();
		}
		for (int i = 0; i < Items.length; i++) {
			Items[i] = new Item();
		}

		iGameFlags = 0;
		iGameState = STAGE_LOADING;
		iNewGameState = -1;
		bMusicOn = true;
		bMusicPlaying = false;
		iMenuIndex = 0;
		bQuitGame = false;
		bREALGAME=true;
		// Created here but added to the canvas only after STAGE_LOADING finishes, so SELECT and
		// BACK cannot act before img[] is filled.
		cmdSelect = new Command("SELECT", Command.SCREEN, 2);
		cmdBack = new Command("BACK",Command.BACK, 2);
		
		this.setCommandListener(this);

		try {		
			rs=RecordStore.openRecordStore("Pirates_1", true);
			if ( rs.getNextRecordID()==1 ) {
				System.out.println("New Game");
				bNEWGAME = true;
				// Haven't saved before, initialize game stats to defaults
				Init_Game();
			} else {
				LoadSaved();
				// We have saved before, load data and ignore program-set values
				bNEWGAME = false;
				iGameTicks = GAMETICKS_PER_SECOND;
			}
		}
		catch(RecordStoreException r) {
			System.out.println("ERROR, couldn't open record store!!!");
			// nothing to load: play with a fresh campaign, which is not saved
			Init_Game();
		}
		
	}

	/**
	 * Resets Prefs to a fresh campaign: 100 gold, no map pieces, no upgrades, and iMapPiece -1 for
	 * no area chosen. Called for a new save, when the store fails to open, when a new game starts,
	 * and by the alternate menu's lobby entry.
	 */
	static void Init_Game() {
		Prefs.gold = DEFAULT_GOLD;
		Prefs.flags = 1;
		Prefs.maps_attained = 0;
		Prefs.iMapPiece = -1;
		Prefs.ShipCannonDmg = 0;
		Prefs.ShipShootDistance = 0;
		Prefs.ShipReload = 0;
		Prefs.ShipTurnSpeed = 0;
		Prefs.ShipSpeed = 0;
		Prefs.ShipHealth = 0;
		iGameTicks = GAMETICKS_PER_SECOND;
	}

	/**
	 * Switches to sceneState. It first sets iGameState to -1, so paint() and run() have no stage
	 * to act on while scene fields are reset. It then forces a full redraw, clears intro and
	 * script state and runs the scene's setup. STAGE_NEWGAME is redirected, so the stage finally
	 * stored can differ from the argument.
	 */
	void ExecScene(int sceneState)
	{
		iGameState = -1;
		iNewGameState = -1;		
		iGameFlags |= GAMEFLAG_REDRAWALL;			
		bIntroDone = false;
		iIntroIndex = 0;
		ScriptText1 = "";
		ScriptText2 = "";
		
		switch (sceneState) {
		case STAGE_WELCOME:
			// Entering the welcome stage in a real game arms the ship-scene cheat flag.
			if (bREALGAME)
				iGameFlags |= GAMEFLAG_SHIPSCENE_CHEAT;
			break;
		case STAGE_CONTROLS:
		case STAGE_HELP:
			iCursorIndex = 0;
			break;
		case STAGE_TITLE:
			// Returning to the title drops the scene end, restart, intro-redraw and pause bits
			// left by the previous stage.
			iGameFlags &= ~(GAMEFLAG_SCENE_END | GAMEFLAG_SCENE_RESTART | GAMEFLAG_SCENE_REDRAWINTROTEXT | GAMEFLAG_PAUSED);
			if (bREALGAME)
			{
				// With no saved game, "Continue Game" is hidden, so the highlight starts on "New
				// Game".
				if (bNEWGAME)
					iMenuIndex = MAINMENU_NEWGAME;
				else
					iMenuIndex = MAINMENU_CONTGAME;
			}
			else
				iMenuIndex = MAINMENU_CONTGAME;
			break;
		case STAGE_ABOUT:
			iSubMenuIndex = 54;
			sIntroText = Shop.About_Text;
			break;
		case STAGE_OBJECTIVE:
			iSubMenuIndex = 54;
			sIntroText = Shop.Objective_IntroText;
			break;
		case STAGE_NEWGAME:
			// A fresh campaign resets Prefs and shows the Objective text first; when that ends,
			// run() or SELECT clears bNEWGAME and opens the lobby. With a save on record the
			// player must confirm overwriting it, and iAvgX = 0 restarts the 1-2-3 confirmation
			// count.
			if (bNEWGAME) {
				Init_Game();
				
				sceneState = STAGE_OBJECTIVE;
				iSubMenuIndex = 54;
				sIntroText = Shop.Objective_IntroText;
			} else {
				sceneState = STAGE_OVERWRITESAVEDGAME;
				iAvgX = 0;
			}
			break;		
		case STAGE_YOURSTATS:
			iSubMenuIndex = 0;
			break;
		case STAGE_LOBBY:
			Lobby.Init_Lobby();
			iGameFlags &= ~(GAMEFLAG_SCENE_REDRAWINTROTEXT | GAMEFLAG_PAUSED);
			break;
		case STAGE_SHOP:
			Shop.Init_Shop();
			break;
		case STAGE_SHIPFIGHT_SCENE:
			iGameFlags &= ~GAMEFLAG_PAUSED;
			// Battle setup order: clear the draw-order buffer, then set up AI, items and ships.
			Ship.ResetZBuffer();
			AI.Init_AI();
			Item.Init_Items();
			Ship.Init_Ships();
			break;
		case STAGE_SHIPFIGHT_INTRO:
			iSubMenuIndex = 54;
			// Map piece 6 is the final battle, chosen from lobby row 3. It gets its own intro
			// text, and paint() shows a different enemy portrait for it.
			if (Prefs.iMapPiece != 6)
				sIntroText = Shop.SF_IntroText;
			else
				sIntroText = Shop.SF_BarbossaIntroText;
			break;
		case STAGE_SHIPFIGHT_START:
		case STAGE_SHIPBATTLELOST:
			// iVBL restarts so that Process_GameStart's 85-tick wait is measured from entering the
			// stage.
			iVBL  = 0;
			break;
		case STAGE_SHIPBATTLEWON:
			iSubMenuIndex = 54;
			sIntroText = Shop.SF_Victory;
			break;
		case STAGE_FOUNDLASTMAP_SCENE:
			iSubMenuIndex = 54;
			sIntroText = Shop.LastMap_IntroText;
			break;
		case STAGE_FINAL_ENDING:
			iSubMenuIndex = 54;
			sIntroText = Shop.FinalEnding_IntroText;
			iAvgX = -33;
			break;
		}
		// SCENE_END is cleared and iGameState is published last, so the new stage begins only
		// after its setup is complete.
		iGameFlags &= ~(GAMEFLAG_SCENE_END);			
		iGameState = sceneState;
		iNewGameState = -1;	
	}
	
	/**
	 * Game loop. Each pass is one tick: count it, advance stage logic, force a repaint, and sleep
	 * GAMELOOP_TIME ms. It exits only through bQuitGame, then saves and closes the store.
	 */
	void run()
	{	
		System.gc();
		repaint();
		while (!bQuitGame)
		{
			// iVBL also paces the timed start and retreat screens and cycles the title cursor
			// colour.
			iVBL++; //this is a tick

			// Counts down the input lock that keyPressed and keyReleased check.
			if ( iResumeTimer > 0 ) iResumeTimer--;
			
			switch(iGameState)
			{
				case STAGE_WELCOME:
					break;				
				case STAGE_PRETITLE:
					break;
				case STAGE_TITLE:
					break;
				case STAGE_HELP:
				case STAGE_CONTROLS:
					break;
				case STAGE_ABOUT:
				case STAGE_OBJECTIVE:
				case STAGE_FINAL_ENDING:
					// Once bIntroDone is true the text screen ends; ExecScene resets it to false
					// for the next scene.
					if ( bIntroDone ) {
						if (bNEWGAME && iGameState == STAGE_OBJECTIVE)
						{
							// Clearing bNEWGAME here means the objective-to-lobby path happens
							// once per new game. Later visits, and About, return to the title.
							bNEWGAME = false;
							ExecScene(STAGE_LOBBY);							
						}
						else ExecScene(STAGE_TITLE);
					}
					break;
				case STAGE_YOURSTATS:
					break;
				case STAGE_LOBBY:
					// Keeps lobby indices in range each tick: cursor 0–5 for the six map pieces
					// and row 0–3. Any value outside falls back to 0.
					if (iCursorIndex < 0 || iCursorIndex >= 6) iCursorIndex = 0;
					if (iSubMenuIndex < 0 || iSubMenuIndex >= 4) iSubMenuIndex = 0;
					break;
				case STAGE_SHOP:
					// The shop asks to leave by setting iNewGameState, and the switch happens here
					// on the next tick.
					if ( iNewGameState == STAGE_LOBBY ) ExecScene(STAGE_LOBBY);
					break;
				case STAGE_NEWGAME:
					break;
				case STAGE_OVERWRITESAVEDGAME:
					break;
				case STAGE_LOADING:
					// Images load synchronously within a single tick, repainting after each so the
					// percentage advances. Index 7 gives "/07.png" and index 23 gives "/23.png". A
					// failed load prints the index and exception, and loading goes on with that
					// slot null.
					img = new Image[IMG_NUM];

					for (int i = 0 ; i < IMG_NUM ; i++) {

						String fileName = ""; 

						if ( i < 10 ) {
							fileName = fileName + "/0" + i + ".png";	
						}
						else {
							fileName = fileName + "/" + i + ".png";		
						}

						try {
							img[i] = Image.createImage(fileName);					
							Runtime.getRuntime().gc();
						} catch (IOException e) {
							System.out.println(i);
							System.out.println(e);
						}

						load_prog = (100 * i) / IMG_NUM;

						repaint();
						// serviceRepaints waits for paint() to run, so each progress step actually
						// reaches the screen before the next image loads.
						serviceRepaints();

						try {
							Thread.sleep(5); // Sleep for 5 milliseconds.
						} catch (Exception e) {

						}
					}
					// Commands become available once all images are loaded
					this.addCommand(cmdSelect);
					this.addCommand(cmdBack);
					ExecScene(STAGE_PRETITLE);
					
					break;
				case STAGE_SHIPFIGHT_INTRO:
					if ( bIntroDone ) {
						// Intro to start screen, relying on the consecutive stage numbers.
						ExecScene(iGameState + 1);
					}
					break;
				case STAGE_SHIPFIGHT_START:
					break;
				case STAGE_SHIPFIGHT_SCENE:
					// The battle outcome arrives through iNewGameState, and the stage switch
					// happens here.
					if (iNewGameState == STAGE_SHIPBATTLELOST) {
						ExecScene(STAGE_SHIPBATTLELOST);
					} else if (iNewGameState == STAGE_SHIPBATTLEWON) {
						ExecScene(STAGE_SHIPBATTLEWON);
					}
					break;
				case STAGE_SHIPBATTLELOST:
					break;
				case STAGE_SHIPBATTLEWON:
					if ( bIntroDone )
					ExecScene(STAGE_REWARD);
					break;
				case STAGE_REWARD:
					break;
				case STAGE_FOUNDLASTMAP_SCENE:
					if ( bIntroDone ) {
						ExecScene(STAGE_LOBBY);
					}
					break;
			}			
			// A repaint is forced each tick. The battle stage advances ships and items inside
			// paint(), so battle speed follows this loop's rate.
			repaint();
			serviceRepaints();

			try {
				Thread.sleep(GAMELOOP_TIME); // Sleep for one tick.
			} catch (Exception e) {
			}

		}
		// Clean up before exiting; without a store there is nothing to save to
		if (rs != null) SaveGame();
		try {
			if (rs != null) rs.closeRecordStore();
		} catch (RecordStoreNotOpenException ex) {
		} catch (RecordStoreException ex) {
		}

	}

	/**
	 * Dispatches on iGameState; nothing is drawn for -1 or for stages with empty cases. Several
	 * cases clear GAMEFLAG_REDRAWALL after a full redraw and otherwise draw only the parts that
	 * change from frame to frame.
	 */
	public synchronized void paint(Graphics g)
	{
		switch(iGameState)
		{
		case STAGE_PRETITLE:
			g.setColor( BLACK );
			g.fillRect( 0, 0, DEV_WIDTH, DEV_HEIGHT);
			g.drawImage(img[SPR_TITLE], 0, 0, 0);
			break;
		case STAGE_WELCOME:
			break;
		case STAGE_TITLE:
			// The title artwork is drawn only on a full redraw, clipped to the top 18 rows. The
			// menu below is redrawn every frame so the cursor colour can cycle.
			if ( (iGameFlags & GAMEFLAG_REDRAWALL) != 0 )
			{
				iGameFlags &= ~GAMEFLAG_REDRAWALL;
				g.setColor(BLACK);
				g.fillRect(0,0, DEV_WIDTH, DEV_HEIGHT);		
				g.setClip(0,0,DEV_WIDTH, 18);
				g.drawImage(img[SPR_TITLE], 0, 0, 0);
			}
			
			g.setClip(0,0,DEV_WIDTH, DEV_HEIGHT);
			int menuindex_draw;			
			int iCurX, iCurY;

			iCurX = 8;
			iCurY = DISPLAY_START_MENU_Y - 2;

			g.setColor(BLACK);
			// Clears the menu box: x 8, width 96 − 16 = 80, from y 21, for 3 rows × 10 = 30 px.
			g.fillRect(iCurX, iCurY, (DEV_WIDTH-iCurX*2), NUM_MENU_ITEMS*10);
			
			if ( bREALGAME )
			{
				// menuindex_draw is the first entry shown in the three-row window. In a real game
				// with a save, index 0 shows entries 0–2, index 3 shows 2–4 with the cursor on the
				// middle row, and Quit (6) shows 4–6. Without a save, Continue is skipped, so
				// index 1 or 2 both show entries 1–3.
				if (iMenuIndex == MAINMENU_QUIT)
					menuindex_draw = MAINMENU_QUIT - NUM_MENU_ITEMS + 1;
				else if ( bNEWGAME )
				{
					if ( iMenuIndex > MAINMENU_CONTGAME+1 ) menuindex_draw = iMenuIndex-1;
					else menuindex_draw = iMenuIndex;
				}
				else if (iMenuIndex == MAINMENU_CONTGAME)
					menuindex_draw = iMenuIndex;
				else
					menuindex_draw = iMenuIndex-1;
			}
			else
			{
				if (iMenuIndex == MAINMENU_QUIT)
					menuindex_draw = MAINMENU_QUIT - NUM_MENU_ITEMS + 1;
				else if (iMenuIndex == MAINMENU_CONTGAME)
					menuindex_draw = iMenuIndex;
				else
					menuindex_draw = iMenuIndex-1;
			}
			// iCurY becomes the highlight row. For Quit it is 21 + (6 − 4) × 10 = 41, the third
			// row. Otherwise it is 21 when the selection is the first entry in the window and 31
			// for any other.
			iCurX = 8;
			iCurY = START_MENU_Y;
			if ( bREALGAME )
			{
				if (iMenuIndex >= MAINMENU_QUIT)
					iCurY += (iMenuIndex - (MAINMENU_QUIT  - NUM_MENU_ITEMS + 1)) * 10;
				else if ( bNEWGAME )
				{					
					// Without a save, an index left on Continue is moved to New Game here, so the
					// cursor never rests on the hidden entry.
					if (iMenuIndex == MAINMENU_CONTGAME) iMenuIndex = MAINMENU_NEWGAME;					
					else if (iMenuIndex != MAINMENU_NEWGAME) iCurY += 10;
				}
				else if (iMenuIndex != MAINMENU_CONTGAME)	iCurY += 10;
			}
			else
			{
				if (iMenuIndex >= MAINMENU_QUIT)
					iCurY += (iMenuIndex - (MAINMENU_QUIT  - NUM_MENU_ITEMS + 1)) * 10;
				else if (iMenuIndex != MAINMENU_CONTGAME)	iCurY += 10;
			}
			
			//draw highlighted current menu move!
			g.setColor(Lobby.CursorColors[iVBL & 7]);
			// The highlight colour, set just above, is chosen by iVBL & 7, so the bar cycles
			// through eight colours every eight ticks.
			g.fillRect((iCurX), iCurY , (DEV_WIDTH-iCurX*2), 10);

			
			iCurY = DISPLAY_START_MENU_Y;			
			// Three centred text rows at y 23, 33 and 43, with menuindex_draw advancing one entry
			// per row.
			for (; iCurY < 51; iCurY+=10) {
				if ( bREALGAME )
				{
					switch(menuindex_draw)
					{
					case MAINMENU_CONTGAME:
						Draw.String(g, "Continue Game", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_NEWGAME:
						Draw.String(g, "New Game", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_HELP:
						Draw.String(g, "Help", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_CONTROLS:
						Draw.String(g, "Controls", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_OBJECTIVE:
						Draw.String(g, "Objective", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_ABOUT:
						Draw.String(g, "About", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_QUIT:
						Draw.String(g, "Quit", DEV_WIDTH/2, iCurY, 1);
						break;
					}
				}
				else
				{
					// Labels for the alternate menu; an index with no case here leaves its row
					// blank.
					switch(menuindex_draw)
					{
					case MAINMENU_CONTGAME:
						Draw.String(g, "Ship Battle", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_NEWGAME:
						Draw.String(g, "Shop", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_HELP:
						Draw.String(g, "Lobby", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_CONTROLS:
						Draw.String(g, "ShipIntro", DEV_WIDTH/2, iCurY, 1);
						break;
					case MAINMENU_OBJECTIVE:
						Draw.String(g, "Found LastMap Piece", DEV_WIDTH/2, iCurY, 1);
						break;
					}
				}
				menuindex_draw++;
			}
			break;

		case STAGE_CONTROLS:
		case STAGE_HELP:
			DisplayHelp(g);
			break;
		case STAGE_ABOUT:
		case STAGE_OBJECTIVE:
		case STAGE_SHIPFIGHT_INTRO:			
		case STAGE_FINAL_ENDING:
		case STAGE_FOUNDLASTMAP_SCENE:
		case STAGE_SHIPBATTLEWON:
			Shop.Draw_Intro(g);
			break;
		case STAGE_YOURSTATS:
			Draw_YourStats(g);
			break;
		case STAGE_LOBBY:
			Lobby.Draw_Lobby(g);
			break;
		case STAGE_SHOP:
			Shop.Draw_Shop(g);			
			break;
		case STAGE_NEWGAME:
			break;
		case STAGE_OVERWRITESAVEDGAME:
			// The prompt is drawn once per full redraw; keyReleased handles the 1-2-3 sequence.
			if ( (iGameFlags & GAMEFLAG_REDRAWALL) != 0 )
			{	
				iGameFlags &= ~GAMEFLAG_REDRAWALL;
				g.setColor(BLACK);
				g.fillRect(0,0, DEV_WIDTH, DEV_HEIGHT);
				
				Draw.String(g, "Starting a new game will", DEV_WIDTH/2, 2, 1);
				Draw.String(g, "overwrite your saved", DEV_WIDTH/2, 10, 1);
				Draw.String(g, "game.", DEV_WIDTH/2, 18, 1);
				
				Draw.String(g, "Press '123' to erase your",DEV_WIDTH/2, 30, 1);
				Draw.String(g, "old game or BACK key",DEV_WIDTH/2, 38, 1);
				Draw.String(g, "to return to title screen.",DEV_WIDTH/2, 46, 1);
			}
			break;
		case STAGE_LOADING:			
			g.setColor( BLACK );
			g.fillRect( 0, 0, DEV_WIDTH, DEV_HEIGHT );
			
			g.setColor( WHITE );		
			// The progress text uses the built-in font through Graphics.drawString.
			g.drawString ( "LOADING ... " + Integer.toString(load_prog) + "%",
					DEV_WIDTH/2, 28, Graphics.HCENTER | Graphics.TOP);	
			break;
		case STAGE_SHIPFIGHT_START:
		case STAGE_SHIPBATTLELOST:
			Process_GameStart(g);
			break;
		case STAGE_SHIPFIGHT_SCENE:
			// While paused, only the pause band is drawn and no logic runs. Otherwise last frame's
			// sprites are erased and the draw-order buffer emptied before ships and items are
			// processed. DrawAllZBuffer then draws the result over the background.
			if ( (iGameFlags & GAMEFLAG_PAUSED) != 0 ) Draw_Pause(g);
			else {
				Ship.EraseAllZBuffer(g);
				Ship.ResetZBuffer();
				
				Ship.Process_Ships();
				Item.Process_Items(g);			
				
				// After a full redraw every health bar is stale, so each gets SHIPFLAG_ISHURT.
				// The third ship's bar is marked only while it is alive.
				if ( (iGameFlags & GAMEFLAG_REDRAWALL) != 0 ) {				
					iGameFlags &= ~GAMEFLAG_REDRAWALL;
					iGameFlags |= GAMEFLAG_REDRAWSCORE;
					// SHIPFLAG_ISHURT marks a ship's health bar for redraw
					Ships[0].flags |= Ship.SHIPFLAG_ISHURT;
					Ships[1].flags |= Ship.SHIPFLAG_ISHURT;
					if ( (Ships[2].flags & Ship.SHIPFLAG_ISALIVE) != 0 )
						Ships[2].flags |= Ship.SHIPFLAG_ISHURT;
					
					g.setClip(0, 0, DEV_WIDTH, DEV_HEIGHT);
					g.setColor(OCEAN);
					g.fillRect(0, 0, DEV_WIDTH, DEV_HEIGHT);
					g.setColor(BLACK);
					g.fillRect(0, 0, DEV_WIDTH, 10);
					g.setColor(WHITE);
					g.drawRect(0, 0, DEV_WIDTH-1, 10);	
					g.drawImage(img[SPR_MYPIRATE_ICON], 1, 1, 0);
					
					// Enemy portrait in the header's right corner; the final battle (piece 6) uses
					// a different one.
					if (Prefs.iMapPiece != 6)
						g.drawImage(img[SPR_ENEMYPIRATE_ICON], 85, 1, 0);
					else
						g.drawImage(img[SPR_BPPIRATE_ICON], 85, 1, 0);
						
				}				
				
				Ship.DrawAllZBuffer(g);
			
				// Health bars repaint only when REDRAWSCORE is set, which the full-redraw branch
				// above does.
				if ( (iGameFlags & GAMEFLAG_REDRAWSCORE) != 0 ) {
					iGameFlags &= ~GAMEFLAG_REDRAWSCORE;
					Draw_Score(g);
				}
			}
			break;				
		case STAGE_REWARD:				
			Draw_Reward(g);
			break;
		}
	}
	
	/**
	 * Draws the start or retreat screen once per full redraw. It moves on after 85 ticks of iVBL,
	 * which ExecScene reset on entry; fire or SELECT moves on sooner.
	 */
	void Process_GameStart(Graphics g) {
		if ( (iGameFlags & GAMEFLAG_REDRAWALL) != 0 ) {
			iGameFlags &= ~GAMEFLAG_REDRAWALL;
			
			g.setColor(BLACK);
			g.fillRect(0, 0, DEV_WIDTH, DEV_HEIGHT);
			g.setColor( WHITE );
			if ( iGameState == STAGE_SHIPFIGHT_START ) {
				g.drawString(ShipStageTitle, DEV_WIDTH/2, 10, Graphics.HCENTER | Graphics.TOP);	
				g.drawString(ShipStageTitle1, DEV_WIDTH/2, 25, Graphics.HCENTER | Graphics.TOP);
				g.drawString(ShipStageTitle2, DEV_WIDTH/2, 40, Graphics.HCENTER | Graphics.TOP);
			} else if ( iGameState == STAGE_SHIPBATTLELOST ) {
				g.drawString("Retreat!", DEV_WIDTH/2, 0, Graphics.HCENTER | Graphics.TOP);
				Draw.String(g, ShipBattleLostTitle1, DEV_WIDTH/2, 15, 1);
				Draw.String(g, ShipBattleLostTitle2, DEV_WIDTH/2, 23, 1);
				Draw.String(g, ShipBattleLostTitle3, DEV_WIDTH/2, 31, 1);
				Draw.String(g, ShipBattleLostTitle4, DEV_WIDTH/2, 39, 1);
				// Losing clears the chosen area, so no reward or map piece stays pending after a
				// retreat.
				Prefs.iMapPiece = -1;
			}
			if ( iGameState == STAGE_SHIPFIGHT_START )
			{
				// The quest line appears only for an area other than the final battle whose piece
				// is not yet held. For piece 2 with maps_attained 0b000011, the test bit is 1 << 2
				// = 4; it is clear, so "piece 3 begins" is printed.
				if ( Prefs.iMapPiece != 6 && (Prefs.maps_attained & ( 1 << Prefs.iMapPiece)) == 0 ) {
					g.drawString("Your quest for map", DEV_WIDTH/2, 60, Graphics.HCENTER | Graphics.TOP);
					
					String Text;
					
					if ( iGameState == STAGE_SHIPFIGHT_START ) {
						Text = "piece " + (Prefs.iMapPiece+1) + " begins";
					}
					else {									
						Text = "piece " + (Prefs.iMapPiece+1) + " continues";
					}
					
					g.drawString(Text, DEV_WIDTH/2, 75, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		
		// At 85 ticks the start screen opens the battle and the retreat screen returns to the
		// lobby.
		if ( iVBL >= GAMETICKS_PER_SECOND * 5 ) {
			switch(iGameState) {
			case STAGE_SHIPFIGHT_START:
				ExecScene(STAGE_SHIPFIGHT_SCENE);
				break;
			case STAGE_SHIPBATTLELOST:
				ExecScene(STAGE_LOBBY);				
				break;
			}
		}
	}

	/**
	 * Covers a 20-px band from y 18 over the battle scene; on resume, commandAction sets REDRAWALL
	 * so the scene is repainted under it.
	 */
	static void Draw_Pause(Graphics g) {
		int y = 18;
		
		g.setColor( BLACK );
		g.fillRect( 0, y, DEV_WIDTH, 20);
		
		Draw.String(g, "PAUSED", DEV_WIDTH/2, y + 7, 1 );
	}
	
	/**
	 * Repaints the whole reward screen on every frame, and nothing past "you find:" is drawn when
	 * iMapPiece is -1. A newly won piece (not 6, bit clear) shows a map scroll plus the area's
	 * gold; a piece already held, or the final battle, shows only gold. The gold is credited when
	 * fire or SELECT is released.
	 */
	static void Draw_Reward(Graphics g) {
		// Base background onscreen pieces
		g.setColor( BLACK );
		g.fillRect( 0, 0, DEV_WIDTH, DEV_HEIGHT);
		g.setClip(0,0,DEV_WIDTH, 18);
		g.drawImage(img[SPR_TITLE], 0, 0, 0);
		g.setClip(0,0,DEV_WIDTH, DEV_HEIGHT);
	
		Draw.String(g, "Among the treasure,", DEV_WIDTH/2, 20, 1);
		Draw.String(g, "you find:", DEV_WIDTH/2, 28, 1);
		
		if ( Prefs.iMapPiece != -1 ) {						
			if (Prefs.iMapPiece != 6 && (Prefs.maps_attained & ( 1 << Prefs.iMapPiece)) == 0) {				
				g.drawImage(img[SPR_MAPSCROLL], 12, 42, 0);
				Draw.String(g, "and " + Lobby.MapSectionData[Prefs.iMapPiece].gold, 35, 43, 0);
				g.drawImage(img[SPR_GOLDICON], 70, 42, 0);
			}
			else {				
				Draw.String(g, "" + Lobby.MapSectionData[Prefs.iMapPiece].gold, 30, 43, 0);
				g.drawImage(img[SPR_GOLDICON], 52, 42, 0);				
			}
		}
	}

	/**
	 * Redraws only the health bars whose ship has SHIPFLAG_ISHURT, then clears that bit. Once
	 * Ships[1] has no health, a win banner replaces the top bar instead.
	 */
	static void Draw_Score(Graphics g) {
		
		g.setClip(0, 0, DEV_WIDTH, DEV_HEIGHT);
		
		if ( Ships[1].health <= 0 ) {
			int x = 1;
			int y = 1;		
			int w = DEV_WIDTH - 2;
			int h =  10 - 2;
			g.setColor(BLACK);
			g.fillRect(x, y, w, h);
			
			Draw.String(g, "You win the battle!", DEV_WIDTH/2, 2, 1);
			return;
		}
		
		if (  (Ships[0].flags & Ship.SHIPFLAG_ISHURT) != 0 )
		{
			Ships[0].flags &= ~Ship.SHIPFLAG_ISHURT;
	
			// Health is scaled to 0..30 pixels; health 40 of maxhealth 100 gives 40 × 30 / 100 =
			// 12. Above 15 is green, above 7 (30 / 4) yellow, otherwise red, so 12 is yellow.
			// maxhealth must not be zero.
			int healthlen = (Ships[0].health * HEALTHBAR_LEN) / Ships[0].maxhealth;
			int iGreenRed;
			if ( healthlen > (HEALTHBAR_LEN / 2) )
				iGreenRed = GREEN;
			else if ( healthlen > (HEALTHBAR_LEN / 4)  )
				iGreenRed = YELLOW;
			else
				iGreenRed = RED;
			// The player's bar sits at x 13, right of the left portrait, inside the 10-px header.
			int x = 13;
			int y = 6;
			int w = HEALTHBAR_LEN;
			int h = 2;
			
			// clear the health bar
			g.setColor(BLACK);
			// The bar is cleared and outlined first, then the coloured fill starts one pixel
			// inside the outline.
			g.fillRect( x, y, w, h );		
			// draw outline of the health bar
			g.setColor(WHITE);
			g.drawRect( x, y, w, h );
			
			x++;
			y++;
			
			g.setColor(iGreenRed);		
			g.fillRect( x, y, healthlen - 1, h - 1);
		}
		
		if (  (Ships[1].flags & Ship.SHIPFLAG_ISHURT) != 0 )
		{						
			Ships[1].flags &= ~Ship.SHIPFLAG_ISHURT;
	
			int healthlen = (Ships[1].health * HEALTHBAR_LEN) / Ships[1].maxhealth;
			int iGreenRed;
			if ( healthlen > (HEALTHBAR_LEN / 2) )
				iGreenRed = GREEN;
			else if ( healthlen > (HEALTHBAR_LEN / 4)  )
				iGreenRed = YELLOW;
			else
				iGreenRed = RED;			
			
			// Ships[1]'s bar starts at x 53, on the right half of the header.
			int x = 13 * 4 + 1;
			int y = 6;
			int w = HEALTHBAR_LEN;
			int h = 2;
			
			// clear the health bar
			g.setColor(BLACK);
			g.fillRect( x, y, w, h );		
			// draw outline of the health bar
			g.setColor(WHITE);
			g.drawRect( x, y, w, h );
			
			x++;
			y++;
			
			g.setColor(iGreenRed);		
			g.fillRect( x, y, healthlen + 1, h - 1);			
		}
		if (  (Ships[2].flags & Ship.SHIPFLAG_ISHURT) != 0 )
		{
			Ships[2].flags &= ~Ship.SHIPFLAG_ISHURT;
	
			int healthlen = (Ships[2].health * HEALTHBAR_LEN) / Ships[2].maxhealth;
			int iGreenRed;
			if ( healthlen > (HEALTHBAR_LEN / 2) )
				iGreenRed = GREEN;
			else if ( healthlen > (HEALTHBAR_LEN / 4)  )
				iGreenRed = YELLOW;
			else
				iGreenRed = RED;			
			
			int x = 13 * 4 + 1;
			// Ships[2]'s bar shares x 53 but sits 4 px higher, above Ships[1]'s bar.
			int y = 2;
			int w = HEALTHBAR_LEN;
			int h = 2;
			
			// clear the health bar
			g.setColor(BLACK);
			g.fillRect( x, y, w, h );		
			// draw outline of the health bar
			g.setColor(WHITE);
			g.drawRect( x, y, w, h );
			
			x++;
			y++;
			
			g.setColor(iGreenRed);		
			g.fillRect( x, y, healthlen + 1, h - 1);			
		}
	}	

	/**
	 * Draws a window over the top 26 rows and the two script lines at y 5 and 14 when they hold
	 * text.
	 */
	static void DisplayIntroText(Graphics g) {		
		g.setClip(0, 0, DEV_WIDTH, DEV_HEIGHT);
		Draw.Window( g, 0, 0, DEV_WIDTH-1, 25, 0);
		if ( ScriptText1 != "" )
			Draw.String(g, ScriptText1, 4, 5, 0);
		if ( ScriptText2 != "" )
			Draw.String(g, ScriptText2, 4, 14, 0);
	}

	/**
	 * Page 0 lists collected map pieces and gold, and page 1 lists upgrade levels. Both are drawn
	 * only on a full redraw, while the footer prompt is redrawn on every call.
	 */
	static void Draw_YourStats(Graphics g) {
		if ( (iGameFlags & GAMEFLAG_REDRAWALL) != 0 ) {
			iGameFlags &= ~GAMEFLAG_REDRAWALL;
			// Base background onscreen pieces
			g.setColor( BLACK );
			g.fillRect( 0, 0, DEV_WIDTH, DEV_HEIGHT);
			
			if ( iSubMenuIndex == 0 ) {
				Draw.String(g, "Jack's Current Horde", DEV_WIDTH/2, 2, 1);
				int iMapPieceAttained = 0;
				// Counts the set bits 0–5 of maps_attained and draws a scroll for each in a 3 × 2
				// grid, 38 px across and 20 px down. Piece 4 lands at x 4 + 1 × 38 = 42, y 22 + 1
				// × 20 = 42.
				for ( short i = 0; i < 6; i++ ) {
					if ( (Prefs.maps_attained & ( 1 << i)) != 0 ) {
						g.drawImage(img[SPR_MAPSCROLL], 4 + ((i % 3) * 38), 22 + ((i / 3) * 20), 0);
						iMapPieceAttained++;
					}
				}
				Draw.String(g, "" + iMapPieceAttained + "/6 map pieces", DEV_WIDTH/2, 12, 1);
				g.drawImage(img[SPR_GOLDICON], 10, 65, 0);
				Draw.String(g, "" +  Prefs.gold + " in gold", DEV_WIDTH/2 - 1, 69, 0);
			}
			else {
				Draw.String(g, "Upgrades", DEV_WIDTH/2, 2, 1);				
				Draw.String(g, "Cannon dmg:", 20, 15, 0);
				Draw.String(g, "Cannon dist:", 22, 25, 0);
				Draw.String(g, "Ship Reload:", 21, 35, 0);
				Draw.String(g, "Ship TurnSpd:", 16, 45, 0);
				Draw.String(g, "Ship Speed:", 25, 55, 0);
				Draw.String(g, "Ship Health:", 25, 65, 0);
			
				Draw.String(g, " " + Prefs.ShipCannonDmg, 73, 15, 0);
				Draw.String(g, " " + Prefs.ShipShootDistance, 73, 25, 0);
				Draw.String(g, " " + Prefs.ShipReload, 73, 35, 0);
				Draw.String(g, " " + Prefs.ShipTurnSpeed, 73, 45, 0);
				Draw.String(g, " " + Prefs.ShipSpeed, 73, 55, 0);
				Draw.String(g, " " + Prefs.ShipHealth, 73, 65, 0);
			}
		}
		Draw.String(g, "Press SELECT to cont", DEV_WIDTH / 2, 48, 1);		
	}
	
	/**
	 * Draws page iCursorIndex of the help text (pages 0–1) or controls text (pages 0–3).
	 * commandAction changes pages and sets REDRAWALL, so each page is drawn once.
	 */
	static void DisplayHelp(Graphics g) {
		// Redraw the current help or controls page
		if ((iGameFlags & GAMEFLAG_REDRAWALL) != 0) {
			iGameFlags &= ~GAMEFLAG_REDRAWALL;

			// Base background onscreen pieces
			g.setColor(BLACK);
			g.fillRect(0, 0, DEV_WIDTH, DEV_HEIGHT);

			Draw.String(g, "Press SELECT to cont.", DEV_WIDTH / 2, 48, 1);
			
			String sHeaderText;
			String sDisplayText[];
			int iTextY = 12;
			
			// The header follows the page: pages 0–1 cover ship battles and pages 2–3 the town
			// menus.
			switch (iCursorIndex) {
			case 0:
			case 1:
				sHeaderText = "- Ship Battles -";
				break;
			case 2:
			case 3:
				sHeaderText = "- Tortuga -";
				break;
			default:
				sHeaderText = "FUCK";
				break;
			}		
			
			Draw.String(g, sHeaderText, DEV_WIDTH/2, 0, 1);
			
			// Help has two pages: page 0 uses HelpText1 and any other page HelpText2.
			if ( iGameState == STAGE_HELP ) {

				switch (iCursorIndex) {
				case 0:					
					sDisplayText = HelpText1;
					break;
				default:
					sDisplayText = HelpText2;
					break;					
				}
			}
			else {
				switch (iCursorIndex) {
				case 0:					
					sDisplayText = ControlsText1;
					iTextY = 12;
					break;
				case 1:
					sDisplayText = ControlsText2;					
					iTextY = 12;
					break;
				case 2:
					sDisplayText = ControlsText3;
					// This page has five lines; starting 4 px higher puts the last one at 8 + 4 ×
					// 8 = 40, above the footer at 48.
					iTextY = 12 - 4;
					break;
				case 3:
					sDisplayText = ControlsText4;
					iTextY = 12;
					break;
				default:
					sDisplayText = ControlsText4;
					iTextY = 12;
					break;					
				}
			}
			
			// Lines stack 8 px apart from iTextY.
			for (int i = 0; i < sDisplayText.length; i++) {
				Draw.String(g, sDisplayText[i], 2, iTextY, 0);					
				iTextY += 8;
			}
		}
		return;
	}
	
	/**
	 * Only records the held key in key_input, because stage actions happen on release. Input is
	 * dropped while iResumeTimer is positive.
	 */
	protected void keyPressed(int keyCode) {
		if ( iResumeTimer > 0 ) return;
		key_input = keyCode;
	}
	
	/**
	 * Performs each stage's key actions on release. It clears key_input first, so once a key is
	 * up, code reading key_input sees no key held.
	 */
	protected void keyReleased(int keyCode) {
		if ( iResumeTimer > 0 ) return;
		key_input = 0;
		switch(iGameState)
		{
		case STAGE_PRETITLE:
			// Any released key leaves the title picture.
			ExecScene(STAGE_TITLE);
			break;
		case STAGE_TITLE:
			// Digits and star feed three independent sequence matchers. A key equal to the next
			// expected code advances that matcher. Reaching the -1 terminator applies the cheat
			// and restarts at 0, and any other digit or star resets it. Other keys leave the
			// matchers where they are.
			if ( keyCode == KEY_STAR || (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) ) {
				
				if ( Invulnerability_Cheat_Ship[cheat_invul_ship] == keyCode ) {
					cheat_invul_ship++;
					if ( Invulnerability_Cheat_Ship[cheat_invul_ship] == -1 ) {
						cheat_invul_ship = 0;
						iGameFlags |= GAMEFLAG_SHIPSCENE_CHEAT;
					}
				} else {
					cheat_invul_ship = 0;
				}
				
				if ( Cheat_5000Gold[cheat_5000gold] == keyCode ) {
					cheat_5000gold++;
					if ( Cheat_5000Gold[cheat_5000gold] == -1 ) {
						Prefs.gold = 5000;
						cheat_5000gold = 0;
					}
				} else {
					cheat_5000gold = 0;
				}
				
				if ( Cheat_All_Maps[cheat_all_maps] == keyCode ) {
					cheat_all_maps++;
					if ( Cheat_All_Maps[cheat_all_maps] == -1 ) {
						cheat_all_maps = 0;
						Prefs.maps_attained = ALL_MAP_PIECES;
					}
				} else {
					cheat_all_maps = 0;
				}
			}
			
			switch(keyCode)
			{
				case CLR:
					bQuitGame = true;
					break;
				// The toggle acts only in a real game, flipping the flag with XOR on each release.
				case POUND:					
					// Toggle the ship scene cheat
					if (bREALGAME)
						iGameFlags ^= GAMEFLAG_SHIPSCENE_CHEAT;
					break;
				case UP:
				case UP2:
					// Up stops at the top instead of wrapping: at index 1 without a save, since
					// Continue is hidden, and at index 0 with one.
					iMenuIndex --;
					if ( bNEWGAME )
					{
						if ( iMenuIndex < 1 ) iMenuIndex = MAINMENU_CONTGAME+1;						
					}
					else
					{
						if ( iMenuIndex < 0 ) iMenuIndex = MAINMENU_CONTGAME;
					}
					break;
				case DOWN:
				case DOWN2:
					// Down stops at Quit, index 6.
					iMenuIndex ++;
					if ( iMenuIndex >= MAX_MAINMENUS ) iMenuIndex = MAX_MAINMENUS-1;
					break;
				case LEFT:
				case RIGHT:
					break;
				case FIRE1:
				case FIRE2:					
						// Same actions as SELECT on the title in commandAction, so a change to one
						// needs the same change in the other.
						if (bREALGAME) {
						switch (iMenuIndex) {
						case MAINMENU_CONTGAME:
							ExecScene(STAGE_LOBBY);
							break;
						case MAINMENU_NEWGAME:							
							ExecScene(STAGE_NEWGAME);
							break;
						case MAINMENU_HELP:
							ExecScene(STAGE_HELP);
							break;
						case MAINMENU_CONTROLS:
							ExecScene(STAGE_CONTROLS);							
							break;
						case MAINMENU_OBJECTIVE:
							ExecScene(STAGE_OBJECTIVE);
							break;
						case MAINMENU_ABOUT:
							ExecScene(STAGE_ABOUT);
							break;
						case MAINMENU_QUIT:
							bQuitGame = true;
							break;
						}
						
					}
					else {						
						// In the alternate menu each entry opens a stage directly. The battle and
						// intro entries set area 0 first because those stages read
						// Prefs.iMapPiece, and the lobby entry resets Prefs first.
						switch (iMenuIndex) {
						case MAINMENU_CONTGAME:																	
							Prefs.iMapPiece = 0;
							
							ExecScene(STAGE_SHIPFIGHT_SCENE);
							break;
						case MAINMENU_NEWGAME:
							ExecScene(STAGE_SHOP);
							break;
						case MAINMENU_HELP:
							Init_Game();
							ExecScene(STAGE_LOBBY);
							break;
						case MAINMENU_SHIPINTRO:
							Prefs.iMapPiece = 0;
							ExecScene(STAGE_SHIPFIGHT_INTRO);
							break;
						case MAINMENU_LASTMAPSCENE:
							ExecScene(STAGE_FOUNDLASTMAP_SCENE);
							break;
						case MAINMENU_FINALENDING:
							ExecScene(STAGE_FINAL_ENDING);
							break;
						}
					}
					break;
				default:
					break;
			}
			break;
		case STAGE_YOURSTATS:
			// Fire moves from page 0 to page 1, then from page 1 back to the lobby.
			if (keyCode == FIRE1 || keyCode == FIRE2)
			{
				if (iSubMenuIndex == 0)
				{
					iSubMenuIndex = 1;
					iGameFlags |= GAMEFLAG_REDRAWALL;
				}
				else
					ExecScene(STAGE_LOBBY);
			}
			break;
		case STAGE_LOBBY:
			switch(keyCode) {
				case FIRE1:
				case FIRE2:
					// Lobby rows: 0 is the map grid, where the cursor picks the area to fight for;
					// 1 is stats, 2 the shop and 3 the final battle (area 6). The chosen stage is
					// entered straight away, in the same way as SELECT in commandAction.
					switch(iSubMenuIndex) {
					case 0:	// map section
						Prefs.iMapPiece = iCursorIndex;						
						iNewGameState = STAGE_SHIPFIGHT_INTRO;						
						break;
					case 1:	// your stats
						iNewGameState = STAGE_YOURSTATS;						
						break;					
					case 2:	// shop
						iNewGameState = STAGE_SHOP;
						break;
					case 3:	// last map piece
						Prefs.iMapPiece = 6;
						iNewGameState = STAGE_SHIPFIGHT_INTRO;
						break;
					case 4:	// title menu
						iNewGameState = STAGE_TITLE;						
						break;
					}
										
					ExecScene(iNewGameState);					
					break;
				case RIGHT:
				case RIGHT2:
					if (iSubMenuIndex == 0) {
						// Right moves only within the same row of three. From 1 to 2 is allowed,
						// but from 2, (2 + 1) / 3 = 1 differs from 2 / 3 = 0, so the cursor stays.
						if ((iCursorIndex + 1) / 3 == iCursorIndex / 3) {
							iCursorIndex++;
							iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
					}
					break;
				case LEFT:
				case LEFT2:
					if (iSubMenuIndex == 0) {
						// Left likewise: from 3, (3 − 1) / 3 = 0 differs from 3 / 3 = 1, so the
						// cursor stays at the start of the second row.
						if (iCursorIndex > 0 && (iCursorIndex - 1) / 3 == iCursorIndex / 3) {
							iCursorIndex--;
							iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
					}
					break;
				case UP:
				case UP2:
					if (iSubMenuIndex == 0) {
						// In the grid, Up moves from the second row to the first. In the menu rows
						// it steps up one row, skipping row 3 unless all six pieces are held, and
						// going from row 1 to row 0 returns to the map grid.
						if (iCursorIndex >= 3) {
							iCursorIndex -= 3;
							iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
					} else {
						iSubMenuIndex--;
						if (Prefs.maps_attained != ALL_MAP_PIECES)
							if(iSubMenuIndex == 3)
								iSubMenuIndex--;
						
						if (iSubMenuIndex < 0) {
							iSubMenuIndex = 0;
						} else {
							iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
					}
					break;
				case DOWN:
				case DOWN2:
					if (iSubMenuIndex == 0)
					{
						// Down from the first grid row moves to the second, and from the second
						// row it leaves the grid for the menu rows. Row 3 is reachable only when
						// all maps are held; otherwise Down from row 2 gives 3, is bumped to 4,
						// and is pulled back to 2 without a redraw.
						if (iCursorIndex < 3)
						{
							iCursorIndex += 3;
							iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
						else
						{
							iSubMenuIndex++;
							if (Prefs.maps_attained != ALL_MAP_PIECES)
								if(iSubMenuIndex == 3)
									iSubMenuIndex++;
							if (iSubMenuIndex >= 4)
							{
								if (Prefs.maps_attained == ALL_MAP_PIECES)
									iSubMenuIndex = 3;
								else
									iSubMenuIndex = 2;
							}
							else 
								iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
					}
					else {
						// Same stepping and clamping as above, once the selection is already in
						// the menu rows.
						iSubMenuIndex++;
						if (Prefs.maps_attained != ALL_MAP_PIECES)
							if(iSubMenuIndex == 3)
								iSubMenuIndex++;
						
						if (iSubMenuIndex >= 4) {
							if (Prefs.maps_attained == ALL_MAP_PIECES)
								iSubMenuIndex = 3;
							else
								iSubMenuIndex = 2;
						} else {
							iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
					}
					break;
			}
			break;
		case STAGE_SHOP:
			switch(keyCode) {		
				// The Yes check runs before the confirmation check, so one press advances exactly
				// one step: 0 → 1, 1 → 2 or 2 → 3. Tested the other way round, a press at step 1
				// would carry straight through to 3.
				case FIRE1:
				case FIRE2:
					// Press 5 to buy the selected item if possible
					if (iFastAIMode == 2) // "Yes" highlighted
					{
						iFastAIMode = 3;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}

					if (iFastAIMode == 1) // confirmation window
					{
						// Begin buying new upgrade
						iFastAIMode = 2;	// Yes highlighted
						iGameFlags |= GAMEFLAG_REDRAWALL;
					} else if (iFastAIMode == 0) // normal shop mode
					{
						iFastAIMode = 1; // confirmation window appears
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					
					break;
				case DOWN:
				case DOWN2:
					// Browsing only. iCursorIndex is the row within a two-row window, and moving
					// past its edge scrolls iSubMenuIndex instead, within 0 to 5. Down at row 1
					// with offset 5 stays put and skips the redraw.
					if (iFastAIMode == 0) {
						iCursorIndex++;
						if (iCursorIndex >= 2) {
							iCursorIndex = 1;
							iSubMenuIndex++;
							if (iSubMenuIndex >= 6)
								iSubMenuIndex = 5;
							else
								iGameFlags |= GAMEFLAG_REDRAWITEMS;
						} else {
							iGameFlags |= GAMEFLAG_REDRAWITEMS;							
						}
					}
					break;
				case UP:
				case UP2:
					if (iFastAIMode == 0) {
						iCursorIndex--;
						if (iCursorIndex < 0) {
							iCursorIndex = 0;
							iSubMenuIndex--;
							if (iSubMenuIndex < 0)
								iSubMenuIndex = 0;
							else
								iGameFlags |= GAMEFLAG_REDRAWITEMS;
						} else {
							iGameFlags |= GAMEFLAG_REDRAWITEMS;
						}
					}
					break;
			}
			
			break;
		case STAGE_SHIPFIGHT_INTRO:
		case STAGE_SHIPFIGHT_START:
			// Fire advances from intro to start screen to battle through the consecutive stage
			// numbers.
			if ( keyCode == FIRE1 || keyCode == FIRE2 ) {
				ExecScene(iGameState + 1);
			}
			break;
			
		case STAGE_FINAL_ENDING:
			if ( keyCode == FIRE1 || keyCode == FIRE2 ) {
				ExecScene(STAGE_TITLE);
			}
			break;
		case STAGE_OVERWRITESAVEDGAME:			
			// Erasing needs 1, 2, 3 in order, with iAvgX counting progress. Any non-digit key
			// resets it, while a digit out of turn leaves it unchanged, so 1, 1, 2, 3 still
			// confirms. On 3 the stage becomes a new game, which resets Prefs and opens the
			// Objective text.
			switch(keyCode)
			{
				// '1', '2', '3' in sequence confirms erasing the saved game
				case KEY_NUM1:
					if  (iAvgX == 0) iAvgX++;
					break;
				case KEY_NUM2:
					if  (iAvgX == 1) iAvgX++;
					break;
				case KEY_NUM3:
					if (iAvgX == 2) {
						Prefs.flags = 0;
						bNEWGAME = true;	
						ExecScene(STAGE_NEWGAME);
					}
					break;						
				default:					
					iAvgX = 0;
					break;
			}
			break;			

		case STAGE_SHIPFIGHT_SCENE:
			// A shot fires only when the reload delay has run out and no left or right shot is
			// already flagged.
			if ( keyCode == FIRE1 || keyCode == FIRE2 ) {	
				// Only fire a shot if not recharging from a previous one
				if ( Ships[0].curr_shot_delay <= 0 && (Ships[0].flags & (Ship.SHIPFLAG_FIRESHOTLEFT | Ship.SHIPFLAG_FIRESHOTRIGHT)) == 0  )
				{					
					Ship.Player_FireShot();
				}
			} 

			break;
		case STAGE_SHIPBATTLELOST:
			if ( keyCode == FIRE1 || keyCode == FIRE2 ) {
				ExecScene(STAGE_LOBBY);
			}
			break;
		case STAGE_REWARD:
			if ( keyCode == FIRE1 || keyCode == FIRE2 ) {
				// The area's gold is credited on every win, but the map bit is set only the first
				// time an area other than 6 is won. With pieces 0–4 held (31), winning area 5
				// gives 31 | 32 = 63, equal to ALL_MAP_PIECES, so the last-map scene plays instead
				// of the lobby. Area 6 leads to the final ending.
				Prefs.gold += Lobby.MapSectionData[Prefs.iMapPiece].gold;
								
				if ( Prefs.iMapPiece == 6 ) {
					iNewGameState = STAGE_FINAL_ENDING;
				}
				else {
					iNewGameState = STAGE_LOBBY;
				}
				
				if ( Prefs.iMapPiece != 6 && (Prefs.maps_attained & ( 1 << Prefs.iMapPiece)) == 0 ) {
					Prefs.maps_attained |= ( 1 << Prefs.iMapPiece);
					
					if ( Prefs.maps_attained == ALL_MAP_PIECES ) iNewGameState = STAGE_FOUNDLASTMAP_SCENE;
				}
				
				// iMapPiece is cleared only after it has served for gold and the map bit. Setting
				// iGameState to -1 stops the reward stage from handling more input while ExecScene
				// runs.
				iGameState = -1;
				Prefs.iMapPiece = -1;
				ExecScene(iNewGameState);
			}
			break;			
		}
	}
	  
	  /**
	   * Reads record 1 into a 40-byte buffer and unpacks ten 4-byte values in the order SaveGame
	   * writes them. If reading throws, a message is printed and the buffer stays zeroed, so every
	   * field decodes to 0.
	   */
	  public void LoadSaved() {
		  // Check for old player info
			byte[] data = new byte[40];
			int recNum;
			OUT("Loading");
			try {

				recNum = rs.getRecord(1, data, 0);
				System.out.println("bytes returned = "+recNum);
				OUT("TEST 11");
			}
			catch (ArrayIndexOutOfBoundsException r) {
				OUT("TEST 22");
			} catch (InvalidRecordIDException r) {
				OUT("TEST 33");
			} catch (RecordStoreNotOpenException r) {
				OUT("TEST 44");
			} catch (RecordStoreException r) {
				OUT("TEST 55");
			}

			// unpack the preferences, four big-endian bytes per value
			int i = 0;
			
			// Each byte is shifted into place and masked, which discards the sign extension Java
			// applies to bytes. For bytes 00 00 01 F4, F4 is the byte −12, but (−12 << 0) & 0xFF =
			// 244, and 256 + 244 = 500.
			Prefs.gold  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.flags  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.maps_attained  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.iMapPiece  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.ShipCannonDmg  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.ShipShootDistance  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.ShipReload  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.ShipTurnSpeed  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.ShipSpeed  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
			i += 4;
			Prefs.ShipHealth  = ((data[i] << 24) & 0xFF000000) + ((data[i + 1] << 16) & 0x00FF0000)
					 + ((data[i + 2] << 8) & 0x0000FF00) + ((data[i + 3] << 0) & 0x000000FF);
	  }

	/**
	 * Packs ten Prefs values big-endian into 40 bytes, in the same order LoadSaved reads them, so
	 * any change to the field order or count must be made in both methods. iMapPiece −1 is written
	 * as FF FF FF FF and reads back as −1.
	 */
	public void SaveGame()
	{

		// Pack the current preferences into a record
		byte[] data = new byte[40];

		int i = 0;

		data[i] = (byte) (Prefs.gold >> 24);
		data[i + 1] = (byte) ((Prefs.gold >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.gold >> 8 ) & 0xFF);
		data[i + 3] = (byte) (Prefs.gold & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.flags >> 24);
		data[i + 1] = (byte) ((Prefs.flags >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.flags >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.flags & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.maps_attained >> 24);
		data[i + 1] = (byte) ((Prefs.maps_attained >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.maps_attained >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.maps_attained & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.iMapPiece >> 24);
		data[i + 1] = (byte) ((Prefs.iMapPiece >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.iMapPiece >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.iMapPiece & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.ShipCannonDmg >> 24);
		data[i + 1] = (byte) ((Prefs.ShipCannonDmg >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.ShipCannonDmg >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.ShipCannonDmg & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.ShipShootDistance  >> 24);
		data[i + 1] = (byte) ((	Prefs.ShipShootDistance  >> 16) & 0xFF);
		data[i + 2] = (byte) ((	Prefs.ShipShootDistance  >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (	Prefs.ShipShootDistance  & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.ShipReload >> 24);
		data[i + 1] = (byte) ((Prefs.ShipReload >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.ShipReload >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.ShipReload & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.ShipTurnSpeed >> 24);
		data[i + 1] = (byte) ((Prefs.ShipTurnSpeed >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.ShipTurnSpeed >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.ShipTurnSpeed & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.ShipSpeed >> 24);
		data[i + 1] = (byte) ((Prefs.ShipSpeed >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.ShipSpeed >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.ShipSpeed & 0xFF);
		i += 4;
		data[i] = (byte)  (Prefs.ShipHealth >> 24);
		data[i + 1] = (byte) ((Prefs.ShipHealth >> 16) & 0xFF);
		data[i + 2] = (byte) ((Prefs.ShipHealth >> 8 ) & 0xFF);
		data[i + 3] = (byte)  (Prefs.ShipHealth & 0xFF);


		try {
			// The first save adds a record, which becomes ID 1 in a store with no earlier records;
			// later saves overwrite record 1. Failures are printed and otherwise ignored.
			if ( rs.getNextRecordID()==1 ) {
				rs.addRecord(data, 0, data.length);
				OUT("TEST1");
			} else {
				rs.setRecord(1, data, 0, data.length);
				OUT("TEST2");
			} 
		} 
		catch (RecordStoreFullException r) {
			OUT("TEST3");
		} catch (RecordStoreNotOpenException r) {
			OUT("TEST4");
		} catch (RecordStoreException ex) {
			OUT("TEST5");
		}
	}
	/**
	 * Handles the SELECT and BACK soft keys for each stage. BACK steps back: text screens return
	 * to the title, battle stages retreat to the lobby, help and controls go back a page, stats
	 * return to page 0, and the shop closes its confirmation window. SELECT largely matches the
	 * fire key in keyReleased.
	 */
	public void commandAction(Command c, Displayable s) {
		if (c == cmdBack)
		{
			switch (iGameState) {
				case STAGE_PRETITLE:
				case STAGE_ABOUT:
				case STAGE_OBJECTIVE:
				case STAGE_NEWGAME:
				case STAGE_OVERWRITESAVEDGAME:
					ExecScene(STAGE_TITLE);				
					break;
				case STAGE_LOBBY:
					ExecScene(STAGE_TITLE);
					break;
				// BACK on the title ends the game loop.
				case STAGE_TITLE:
					bQuitGame = true;
					break;
				case STAGE_PAUSE:
				// Leaving a battle stage this way skips the reward and leaves Prefs.iMapPiece as
				// it was chosen.
				case STAGE_SHIPFIGHT_INTRO:
				case STAGE_SHIPFIGHT_START:
				case STAGE_SHIPFIGHT_SCENE:
				case STAGE_SHIPBATTLELOST:
					ExecScene(STAGE_LOBBY);				
					break;
				case STAGE_HELP:
					if (iCursorIndex <= 0) ExecScene(STAGE_TITLE);
					else
					{
						iCursorIndex--;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;
				case STAGE_CONTROLS:
					if (iCursorIndex <= 0) ExecScene(STAGE_TITLE);
					else
					{
						iCursorIndex--;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;
				case STAGE_YOURSTATS:
					if (iSubMenuIndex == 0) ExecScene(STAGE_LOBBY);
					else
					{
						iSubMenuIndex = 0;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;
				case STAGE_SHOP:
					// BACK leaves the shop only while browsing, and closes the window at step 1;
					// at steps 2 and 3 it does nothing here.
					if (iFastAIMode == 0) ExecScene(STAGE_LOBBY);
					else if (iFastAIMode == 1)
					{
						iFastAIMode = 0;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;			
			}
		}
		if (c == cmdSelect)
		{
			switch (iGameState) {
				case STAGE_PRETITLE:
					ExecScene(STAGE_TITLE);
					break;
				case STAGE_ABOUT:
					ExecScene(STAGE_TITLE);
					break;
				case STAGE_OBJECTIVE:
					// The first Objective view of a new campaign leads into the lobby; later views
					// return to the title.
					if (bNEWGAME) {
						bNEWGAME = false;
						ExecScene(STAGE_LOBBY);						
					} else
						ExecScene(STAGE_TITLE);				
					break;
				case STAGE_TITLE:
					if (bREALGAME) {
						switch (iMenuIndex) {
						case MAINMENU_CONTGAME:
							ExecScene(STAGE_LOBBY);
							break;
						case MAINMENU_NEWGAME:
							ExecScene(STAGE_NEWGAME);
							break;
						case MAINMENU_HELP:
							ExecScene(STAGE_HELP);
							break;
						case MAINMENU_CONTROLS:
							ExecScene(STAGE_CONTROLS);
							break;
						case MAINMENU_OBJECTIVE:
							ExecScene(STAGE_OBJECTIVE);
							break;
						case MAINMENU_ABOUT:
							ExecScene(STAGE_ABOUT);
							break;
						case MAINMENU_QUIT:
							bQuitGame = true;
							break;
						}
					} else {
						switch (iMenuIndex) {
						case MAINMENU_CONTGAME:
							Prefs.iMapPiece = 0;
							
							ExecScene(STAGE_SHIPFIGHT_SCENE);
							break;
						case MAINMENU_NEWGAME:
							ExecScene(STAGE_SHOP);
							break;
						case MAINMENU_HELP:
							Init_Game();
							ExecScene(STAGE_LOBBY);
							break;
						case MAINMENU_LASTMAPSCENE:
							ExecScene(STAGE_FOUNDLASTMAP_SCENE);
							break;
						case MAINMENU_FINALENDING:
							ExecScene(STAGE_FINAL_ENDING);
							break;						
						}
						
					}
					break;
				case STAGE_HELP:
					// Help has pages 0 and 1 and controls pages 0 to 3; SELECT on the last page
					// returns to the title.
					if (iCursorIndex >= 1) ExecScene(STAGE_TITLE);
					else
					{
						iCursorIndex++;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;
				case STAGE_CONTROLS:
					if (iCursorIndex >= 3) ExecScene(STAGE_TITLE);
					else
					{
						iCursorIndex++;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;					
				case STAGE_SHIPFIGHT_INTRO:
				case STAGE_SHIPFIGHT_START:
					ExecScene(iGameState + 1);
					break;				
				case STAGE_SHIPFIGHT_SCENE:
					// SELECT toggles pause. Resuming forces a full redraw because the pause band
					// was drawn over the scene.
					if (  (iGameFlags & GAMEFLAG_PAUSED) == 0 ) {
						iGameFlags |= GAMEFLAG_PAUSED;
					} else {
						iGameFlags &= ~GAMEFLAG_PAUSED;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;
				case STAGE_YOURSTATS:
					if (iSubMenuIndex == 0)
					{
						iSubMenuIndex = 1;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					else
					{
						ExecScene(STAGE_LOBBY);
					}
					break;
				case STAGE_LOBBY:
					// Same row actions as the fire key in keyReleased, so the two handlers must
					// stay in step.
					switch(iSubMenuIndex) {					
					case 0:	// map section
						Prefs.iMapPiece = iCursorIndex;						
						iNewGameState = STAGE_SHIPFIGHT_INTRO;						
						break;
					case 1:	// your stats
						iNewGameState = STAGE_YOURSTATS;						
						break;					
					case 2:	// shop
						iNewGameState = STAGE_SHOP;
						break;
					case 3:	// last map piece
						Prefs.iMapPiece = 6;
						iNewGameState = STAGE_SHIPFIGHT_INTRO;
						break;
					case 4:	// title menu
						iNewGameState = STAGE_TITLE;						
						break;
					}
										
					ExecScene(iNewGameState);					
					break;	
				
				case STAGE_SHOP:					
					// Press 5 to buy the selected item if possible
					if (iFastAIMode == 2) // "Yes" highlighted
					{
						iFastAIMode = 3;
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}

					if (iFastAIMode == 1) // confirmation window
					{
						// Begin buying new upgrade
						iFastAIMode = 2;	// Yes highlighted
						iGameFlags |= GAMEFLAG_REDRAWALL;
					} else if (iFastAIMode == 0) // normal shop mode
					{
						iFastAIMode = 1; // confirmation window appears
						iGameFlags |= GAMEFLAG_REDRAWALL;
					}
					break;
				case STAGE_SHIPBATTLEWON:					
					ExecScene(STAGE_REWARD);					
					break;
				case STAGE_REWARD:
					// Same reward settlement as the fire key in keyReleased: gold on every win,
					// the map bit only on a first win of areas 0–5, and the last-map scene once
					// all six are held.
					Prefs.gold += Lobby.MapSectionData[Prefs.iMapPiece].gold;
									
					if ( Prefs.iMapPiece == 6 ) {
						iNewGameState = STAGE_FINAL_ENDING;
					}
					else {
						iNewGameState = STAGE_LOBBY;
					}
					
					if ( Prefs.iMapPiece != 6 && (Prefs.maps_attained & ( 1 << Prefs.iMapPiece)) == 0 ) {
						Prefs.maps_attained |= ( 1 << Prefs.iMapPiece);
						
						if ( Prefs.maps_attained == ALL_MAP_PIECES ) iNewGameState = STAGE_FOUNDLASTMAP_SCENE;
					}					
					
					iGameState = -1;
					Prefs.iMapPiece = -1;
					ExecScene(iNewGameState);
					break;			
			}
		}	
	}
}
