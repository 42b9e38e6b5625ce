/*
 * Draws the lobby map screen and its sub-menu, all driven by shared state in MC: the cursor,
 * sub-menu index, saved prefs, redraw flags and iVBL. Init_Lobby sets that state first: cursor on
 * the saved map piece, sub-menu closed, gold capped. Draw_Lobby then runs each frame. It repaints
 * the map only when a redraw flag is set, but always clears and redraws the text area below. That
 * area shows either the sub-menu list or details of the map area under the cursor.
 */
import javax.microedition.lcdui.Graphics;

class Lobby {
	
	static final int       CARIB_MAP_HEIGHT      = 30;
	
	static final short LOBBYMENU_MAP = 0;
	static final short LOBBYMENU_YOURSTATS = 1;
	static final short LOBBYMENU_GOSHOPPING = 2;
	static final short LOBBYMENU_BLACKGALLEON = 3;
	static final short LOBBYMENU_BACKTOTITLE = 4;
	
	/**
	 * Equals LOBBYMENU_BACKTOTITLE (4), so the menu loop visits entries 1 to 4. BACKTOTITLE has no
	 * text case, so only its highlight bar is drawn.
	 */
	static final short LOBBYMENU_MAX_ITEMS = LOBBYMENU_BACKTOTITLE;
	
	
	/**
	 * Indexed by iVBL & 7, so the cursor colour steps through these eight entries, black up to
	 * white and back down.
	 */
	static final int[] CursorColors = { 
		0x000000, 0x404040, 0x808080, 0xc0c0c0, 0xffffff,
		0xc0c0c0, 0x808080, 0x404040
	};

	
	
	static final MapSecData[] MapSectionData = { 
		new MapSecData(1, 20, 10, 34, 8, 	0x8000, 100, 0, 0, 0, 0, 0, 0, 0, 180, 100, 100), 
		new MapSecData(1, 25, 10, 34, 7, 	0x9999, 125, 2, 30, 10, 25, 8, 0xcccc, 50, 240, 150, 300),
		new MapSecData(6, 30, 12, 25, 6, 	0xb333, 150, 0, 0, 0, 0, 0, 0, 0, 300, 200, 500),
		new MapSecData(7, 35, 15, 22, 5, 	0xe666, 175, 5, 15, 13, 20, 6, 0x10000, 75, 300, 250, 700),
		new MapSecData(8, 40, 15, 30, 5, 	0x10000, 360, 0, 0, 0, 0, 0, 0, 0, 360, 300, 1000),
		new MapSecData(10, 30, 18, 18, 6, 	0x10000, 400, 6, 15, 16, 18, 7, 0x18000, 220, 600, 400, 1250),
		new MapSecData(10, 40, 20, 16, 6, 0x20000, 420, 0, 0, 0, 0, 0, 0, 0, 780, 450, 5000)
	};
	

	static void Init_Lobby() {
		
		MC.iSubMenuIndex = 0;
		
		// based on prefs, put the cursor on the current map piece
		if (MC.Prefs.iMapPiece > 0 && MC.Prefs.iMapPiece < 6) {
			MC.iCursorIndex = (short) MC.Prefs.iMapPiece;
		}
		else {
			MC.iCursorIndex = 0;										
		}
		
		// cap the player's gold
		if (MC.Prefs.gold > 100000) {
			MC.Prefs.gold = 100000;
		}
	}	
	
		
	//   Draws:  Lobby top banner, sailing map screen
	static void Draw_Lobby(Graphics g) {
		int x = MC.DEV_WIDTH;
		int y = MC.DEV_HEIGHT;	
		int top = 32;

		// restore cleared banner region
		if ((MC.iGameFlags & MC.GAMEFLAG_REDRAWALL) != 0) {
			// GAMEFLAG_REDRAWALL is consumed once. It also sets GAMEFLAG_REDRAWITEMS so the map
			// redraw below runs in the same frame.
			MC.iGameFlags &= ~MC.GAMEFLAG_REDRAWALL;			
			g.setColor(MC.BLACK);
			g.fillRect(0, 0, x, y);					
			g.drawImage(MC.img[MC.SPR_CARIB_MAP], 0, 0, 0);
			
			MC.iGameFlags |= MC.GAMEFLAG_REDRAWITEMS;
		}

		// redraw the map image
		if ((MC.iGameFlags & MC.GAMEFLAG_REDRAWITEMS) != 0) {			
			g.drawImage(MC.img[MC.SPR_CARIB_MAP], 0, 0, 0);
			
			// maps_attained has one bit per area (1 << area). ALL_MAP_PIECES means all six bits are
			// set.
			if (MC.Prefs.maps_attained == MC.ALL_MAP_PIECES) {
				g.drawImage(MC.img[MC.SPR_X_SPOT], 63, 9, 0);
			}
		}
	
		// clear lower portion of screen
		int x1 = 0;
		// Clearing starts two pixels above the text area (y = 30), so the map rows above are kept.
		int y1 = top - 2;
		int width = x - x1;
		int height = y - y1;	
		
		g.setColor(MC.BLACK);
		g.fillRect(x1, y1, width, height);

		// do menus
		if (MC.iSubMenuIndex != 0) {
			int i;
			int shift_adjust = 0;
			
			// With every map piece, rows are packed 8 pixels apart and start 2 higher, which makes
			// room for the extra galleon line.
			if (MC.Prefs.maps_attained == MC.ALL_MAP_PIECES) {
				shift_adjust = 2;
			}
			
			y1 = top - shift_adjust;
			
			for (i = 1; i <= LOBBYMENU_MAX_ITEMS; i++) {
				if (i == MC.iSubMenuIndex) {				
					x1 = 0;
					width = x;
					height = 8;
					g.setColor(CursorColors[MC.iVBL & 7]);
					g.fillRect(x1, y1, width, height);
				}
	
				switch (i) {						
				case LOBBYMENU_YOURSTATS:
					Draw.String(g, "Your Stats", 48, y1 + 1, 1);
					break;
					
				case LOBBYMENU_GOSHOPPING:
					Draw.String(g, "Go Shopping", 48, y1, 1);
					break;

				case LOBBYMENU_BLACKGALLEON:
					if (MC.Prefs.maps_attained == MC.ALL_MAP_PIECES) {
						Draw.String(g, "Sail to Black Pearl!", 48, y1 + 1, 1);
					}
					else {
						// Without all pieces the galleon row is skipped. Subtracting 10 here
						// cancels the 10 added below, so the next row takes its place.
						y1 -= 10;
					}
					break;
				}	

				if (MC.Prefs.maps_attained == MC.ALL_MAP_PIECES) {
					y1 += 8;
				}
				else {
					y1 += 10;
				}
			}

			return;						
		}
		
		x1 = 0;
		y1 = 0;
		width = x / 3;
		height = 15;
		// The map areas form a grid three cells wide with 15-pixel rows. For example, index 4
		// gives column 1 and row 1, so the box is drawn at (x/3, 15).
		x1 += (MC.iCursorIndex % 3) * width;
		y1 += (MC.iCursorIndex / 3) * height;
		g.setColor(CursorColors[MC.iVBL & 7]);
		g.drawRect(x1, y1, width - 1, height - 1);
									
		y1 = top;
		
		String buffer;
		if (MC.Prefs.iMapPiece == MC.iCursorIndex) {
			buffer = "Continue in Map Area " + (MC.iCursorIndex + 1);				
		}
		else {
			buffer = "Sail to Map Area " + (MC.iCursorIndex + 1);
		}
		Draw.String(g, buffer, 48, y1 + 2, 1);						
				
		Draw.String(g, "Have Map:", 21, y1 + 12, 0);
		
		if (((MC.Prefs.maps_attained) & (1 << MC.iCursorIndex)) != 0) {
			g.drawImage(MC.img[MC.SPR_MAPSCROLL], 65, y1 + 12, 0);
		}
		else {
			Draw.String(g, "No", 65, y1 + 12, 0);						
		}	
	}
}
