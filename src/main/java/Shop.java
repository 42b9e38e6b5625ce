/*
 * Holds the shop's menu constants, its upgrade price tables and the text of the scrolling story
 * screens, and draws two screens on a J2ME Graphics. Draw_Shop renders a two-row window onto a
 * seven-entry upgrade menu. Depending on the shared mode in MC.iFastAIMode, it shows a
 * confirmation prompt, buys the highlighted upgrade by spending MC.Prefs.gold and raising a stat
 * by 10, or leaves for the lobby. Draw_Intro draws a header image for the current game state and
 * scrolls MC.sIntroText upward one pixel per call until its last line has left the area. Both
 * methods repaint only what the bit flags in MC.iGameFlags request and clear the flags they
 * handle, so a caller raises a flag to get a part repainted.
 */
import javax.microedition.lcdui.Graphics;

class Shop
{
	
	// Shop menu entries
	static final short SHOPMENU_CANNONDAMAGE 	= 0;
	static final short SHOPMENU_FIREDISTANCE 	= 1;
	static final short SHOPMENU_RELOAD			= 2;
	static final short SHOPMENU_TURNSPEED		= 3;
	static final short SHOPMENU_SHIPSPEED		= 4;
	static final short SHOPMENU_SHIPHEALTH		= 5;
	static final short SHOPMENU_EXIT			= 6;
	/**
	 * Count of entries; Draw_Shop wraps the menu index back to 0 when it reaches this value, so
	 * the entries must stay numbered 0 to 6 with no gaps.
	 */
	static final short SHOPMENU_MAX_ITEMS		= 7;
	
	/**
	 * Rows visible at once; Draw_Shop draws this many entries starting at MC.iSubMenuIndex, and
	 * its partial clear of 24 pixels covers exactly two rows of SHOP_ITEM_HEIGHT.
	 */
	static final short SHOP_MAX_ITEM_SHOW		= 2;
	/**
	 * x where the left name box ends and the right price box begins; stat percentages are
	 * right-aligned two pixels left of it.
	 */
	static final short SHOP_XSEPARATOR			= 72;
	static final short SHOP_SCROLLWIDTH			= 0;
	/**
	 * Vertical step between rows: with the first row at y 20, the second starts at 32.
	 */
	static final short SHOP_ITEM_HEIGHT			= 12;

	//Constants
	static final short SF_INTRO_NUM_LINES_SHOWN				= 8;				
	static final short SF_ABOUT_NUM_LINES_SHOWN			= 18;
	static final short OCEAN_HEIGHT						= 26;
	static final short ABOUT_TITLE_HEIGHT				= 18;

	//Intro screen
	static final String[] Objective_IntroText = new String[] 
	{
											   "Yo, ho, yo, ho, a ", 
											   "pirate's life",
											   "for me!",
											   " ",
											   "You are Jack Sparrow,",
											   "a true pirate at heart.",
											   "Legend has it that",
											   "your old ship, the",
											   "Black Pearl, is now",
											   "run by a crew of undead",
											   "men and is carrying a",
											   "horde of cursed Aztec",
											   "treasure in its cargo",
											   "hold!",
											   " ",
											   " ",
											   "Your last encounter with",
											   "these skeletons has",
											   "taught you how to duel",
											   "against them so it's only",
											   "a matter of finding",
											   "the ship.",
											   " ",
											   " ",
											   "Alas, but this cursed",
											   "ship is not easy to",
											   "find. You must scour",
											   "the Caribbean Sea in",
											   "search of a map torn",
											   "into six pieces which",
											   "will reveal the secret",
											   "location of the Black",
											   "Pearl. Only then will",
											   "you have your chance at",
											   "riches and plunder...",
											   " ",
											   " ",
											   "After commandeering a",
											   "new ship, you set sail",
											   "for Tortuga to visit the",
											   "local armory and plan a",
											   "way to upgrade your",
											   "ship anyway you can.",
											   " ",
											   " ",
											   "Your journey awaits!",
											   "Good luck!" 												   
											   }; 

	/**
	 * Each text array holds one string per screen line; a single space gives a blank line, which
	 * still takes a 10-pixel step when scrolled through MC.sIntroText by Draw_Intro.
	 */
	static final String[] SF_IntroText = new String[] 
	{
												"While high atop the",
												"crow's nest, a faint",
												"silhouette of an",
												"approaching ship",
												"can be seen on the",
												"horizon.",
												" ",
												" ",
												"As the crew prepares",
												"for battle, everyone",
												"begins chanting the",
												"pirate's song in",
												"anticipation of war.",
												" ",
												" ",
												"Get Ready!!!"
												 };

	static final String[] SF_BarbossaIntroText = new String[] 
	{
													"A dark, ominous ship",
													"sails in the distance.",
													"Its speed is faster",
													"than any ship you've",
													"seen so far.",
													" ",
													"It is the Black",
													"Pearl, led by the",
													"cunning Capt. Barbossa...",
													" ",
													"Get Ready!"
												 };

	static final String[] SF_Victory = new String[] 
	{
												"You are victorious",
												"in battle! The enemy",
												"ship burns and is",
												"left defenseless as its",
												"crew quickly abandons",
												"the vessel.",
												" ",
												" ",
												"With little time to",
												"spare, you order your",
												"men to quickly board",
												"the ship and salvage",
												"the treasure that",
												"was left behind."
												 };
												 
	static final String[] LastMap_IntroText = new String[] 
	{
													"With the final map",
													"piece, you draw an",
													"'X' where the Black",
													"Galleon lies.",
													" ",
													" ",
													"You travel back to",
													"Tortuga to make",
													"final preparations",
													"before the epic battle..."
												 };

	static final String[] About_Text = new String[] 
	{
												"(c) Example Corp 2003",
												"All Rights Reserved.",
												" ",
												"Version 1.0.0",
												" ",
												"For support information",
												"please email",
												"mobile.help@",
												"examplecorp.example",
												" ",
												"Designed and Developed",
												"by",
												"Sample Softworks"
											};

	static final String[] FinalEnding_IntroText = new String[] 
	{
													"Having defeated",
													"Barbossa in a fierce",
													"battle, you place the",
													"captain's hat back on",
													"your head. It fits",
													"nicely.",
													" ",
													" ",
													"You climb aboard the",
													"Black Pearl, pause,",
													"look around, and begin",
													"to take the scenery",
													"all in.",
													" ",
													" ",
													"Your crew cheers you",
													"on as you take your",
													"place, as the Captain",
													"of the Black Pearl.",
													" ",
													" ",
													"You run a hand lovingly",
													"along the rail, then",
													"take the wheel.",
													"It feels good, 'right'",
													"in your hands.",
													" ",
													" ",
													"You open the compass,",
													"take a reading, and",
													"adjust the course.",
													" ",
													" ",
													"You then open up a",
													"bottle, take a swig,",
													"and begin to hum to",
													"yourself.. Drink up me",
													"hearties, yo ho...",
													" ",
													" ",
													"You shout, 'Friends!",
													"This is the day you",
													"will always remember",
													"as the day they",
													"almost got Captain Jack",
													"Sparrow!'",
													" ",
													" ",
													"Yo, ho, yo, ho a",
													"pirate's life for me...",
													" ",
													" ",
													"....and the Black Pearl",
													"sails away, into the",
													"sun....",
													" ",
													"Congratulations!"
							};
													
	// SHOP UPGRADE PRICES, 10 ITEMS, EACH WILL GRAB THEIR APPROPRIATE PRICE, BY KEYING OF THE CURRENT STAT INCREASE. 
	static final short[] CannonDamagePrices 	= {100,300,450,650,800,900,1000,1100,1200,1300};
	static final short[] ShootDistancePrices 	= {100,300,450,600,700,800,900,1000,1100,1200};
	static final short[] ReloadPrices 			= {100,300,550,650,750,850,950,1050,1150,1250};
	/**
	 * Worked example: a turn speed of 40 gives index 4 and a price of 300. A stat of 100 is never
	 * looked up, since Draw_Shop treats it as maxed, so ten entries cover stats 0 to 90.
	 */
	static final short[] TurnSpeedPrices 		= {100,150,200,250,300,350,400,450,500,550};
	static final short[] SpeedPrices 			= {100,300,500,675,775,875,975,1075,1175,1275};
	static final short[] ShipHealthPrices		= {100,300,500,600,700,800,900,1000,1100,1200};

	
	/**
	 * Puts the shop back to its first state: the window starts at the first menu entry, the cursor
	 * is on the top row, and mode 0 means plain browsing with no prompt; Draw_Shop reads all three
	 * values.
	 */
	static void Init_Shop()
	{
		MC.iSubMenuIndex	= 0;
		MC.iCursorIndex = 0;
		MC.iFastAIMode = 0;
	}
	
	/**
	 * Paints the shop according to MC.iGameFlags and acts on MC.iFastAIMode for the entry under
	 * the cursor: mode 1 shows a prompt, mode 2 buys, and mode 3 drops back to mode 0 with a full
	 * redraw.
	 */
	static void Draw_Shop(Graphics g)
	{
		short price = 0;
		String word = "";
		int upgradeValue = 0;
	    String upgradeField;

		
		// Top of the first item row; each later row adds SHOP_ITEM_HEIGHT.
		int y = 20;
		
		// GAMEFLAG_REDRAWALL asks for a full redraw: it clears the screen, draws the background,
		// then sets REDRAWITEMS and REDRAWSCORE so the item rows and the gold box are redrawn below
		// in the same call.
		if ((MC.iGameFlags & MC.GAMEFLAG_REDRAWALL) != 0)
		{	
			MC.iGameFlags &= ~MC.GAMEFLAG_REDRAWALL;

		  	g.setColor(MC.BLACK);
		  	g.fillRect(0,0,MC.DEV_WIDTH,MC.DEV_HEIGHT);
 			
			
			// The logo is drawn only in mode 0, so a full redraw while a prompt is up leaves the
			// top of the screen black under the prompt text drawn at y 1 and 11.
			if (MC.iFastAIMode == 0)
			    g.drawImage(MC.img[MC.SPR_SHOP_LOGO], 0, 0, 0);
		
			MC.iGameFlags |= MC.GAMEFLAG_REDRAWITEMS | MC.GAMEFLAG_REDRAWSCORE;
		}

	 	else if ((MC.iGameFlags & MC.GAMEFLAG_REDRAWITEMS) != 0)
	  	{
			g.setColor(MC.BLACK);
		 	// Only the two item rows are cleared here, 24 pixels from y 20, so the logo and the
		 	// gold box stay on screen.
		 	g.fillRect(0,y,MC.DEV_WIDTH-SHOP_SCROLLWIDTH,24);
	  	}

	 	if ((MC.iGameFlags & MC.GAMEFLAG_REDRAWITEMS) != 0)
	  	{
		 	MC.iGameFlags &= ~MC.GAMEFLAG_REDRAWITEMS;
		 	upgradeField = "";
	
		 	int index = 0;
		 	// menuIndex walks on from the first visible entry and wraps past SHOPMENU_EXIT to
		 	// entry 0, so the window can show exit followed by cannon damage.
		 	int menuIndex = MC.iSubMenuIndex;		

		  	while (index < SHOP_MAX_ITEM_SHOW)
	 		{
			 	// A stat of 100 is maxed and shown as -1
			 	switch(menuIndex)
			 	{
				 	case SHOPMENU_CANNONDAMAGE:
						Draw.String(g, 		   "Shot Damage", 2, y+2, 0);
				   		upgradeValue = MC.Prefs.ShipCannonDmg;
					 	if (upgradeValue == 100)
					 		upgradeValue = -1;
					 	else
					   		price = CannonDamagePrices[upgradeValue/10];
				    	word = "Cannon's";
				    	upgradeField = "Damage";
					 	break;
					case SHOPMENU_FIREDISTANCE:
					 	Draw.String(g,"Shot Distance", 2, y+2, 0);					
					   	upgradeValue = MC.Prefs.ShipShootDistance;
					 	if (upgradeValue == 100)
					 		upgradeValue = -1;
					 	else
						   	price = ShootDistancePrices[upgradeValue/10];
					   	word = "Shot";
					   	upgradeField = "Distance";
					 	break;
					case SHOPMENU_RELOAD:
						Draw.String(g, 		   "Reload Time", 2, y+2, 0);						
					    upgradeValue = MC.Prefs.ShipReload;
					 	if (upgradeValue == 100)
					 		upgradeValue = -1;
					 	else
						    price = ReloadPrices[upgradeValue/10];
					    word = "Reload";
					    upgradeField = "Time";
						break;
					case SHOPMENU_TURNSPEED:
						Draw.String(g, 		   "Turn Speed", 2, y+2, 0);						
					    upgradeValue = MC.Prefs.ShipTurnSpeed;
					 	if (upgradeValue == 100)
					 		upgradeValue = -1;
					 	else
						    price = TurnSpeedPrices[upgradeValue/10];
					    word = "Turn";
					    upgradeField = "Speed";
						break;
					case SHOPMENU_SHIPSPEED:
					 	Draw.String(g,	       	   "Ship Speed", 2, y+2, 0);
				   	 	upgradeValue = MC.Prefs.ShipSpeed;
					 	if (upgradeValue == 100)
					 		upgradeValue = -1;
					 	else
					    	price = SpeedPrices[upgradeValue/10];
				    	word = "Ship's";
				    	upgradeField = "Speed";
						break;
					case SHOPMENU_SHIPHEALTH:
					 	Draw.String(g,	          "Ship Health", 2, y+2, 0);					 	
					    upgradeValue = MC.Prefs.ShipHealth;
					 	if (upgradeValue == 100)
					 		upgradeValue = -1;
					 	else
						    price = ShipHealthPrices[upgradeValue/10];
					    word = "Ship's";
					    upgradeField = "Health";
						break;
					case SHOPMENU_EXIT:
					 	Draw.String(g,	    	     "Exit Me Store.", 2, y+2, 0);
						price = 0;
						upgradeValue = 0;
						upgradeField = "";
						break;
				 	default:
						upgradeValue = 0;
						System.out.println("ERROR in DrawShop");
						upgradeField = "";
						break;
	   		  	}	 

				// Only the row under the cursor reacts to the mode; the other row is just drawn.
				if (index == MC.iCursorIndex)
			 	{
					if (MC.iFastAIMode == 1)
					{
						// Exit the shop
						if( menuIndex	== SHOPMENU_EXIT)
						{
							// Leaving the shop raises GAMEFLAG_SCENE_END and requests the lobby.
							// Modes 1 and 2 both exit this way.
							MC.iGameFlags |= MC.GAMEFLAG_SCENE_END;
							MC.iNewGameState = MC.STAGE_LOBBY;
						}

						// You already maxed this stat
						else if( upgradeValue == -1)
						{
							Draw.String(g,word, 					  48, 1, 1);	
							Draw.String(g,"is already maxed.", 		  48, 11, 1);	
						}

						// Not enough gold
						else if( MC.Prefs.gold < price)
						{
							Draw.String(g,"You don't have", 		  48, 1, 1);	
							Draw.String(g,"enough gold.", 		  	  48, 11, 1);	
						}

						else
						{
							Draw.String(g,"Upgrade "+word, 		48, 1, 1);	
					 		// Example: a reload of 20 offers "Time to 30% for 550?", the price
					 		// being read from ReloadPrices[2].
					 		Draw.String(g,upgradeField+" to "+(upgradeValue+10)+"% for "+price+"?",48, 11, 1);	
						}

					}
				
					// Purchasing the selected upgrade
					else if (MC.iFastAIMode == 2)
					{
						// Exit the shop
						if( menuIndex	== SHOPMENU_EXIT)
						{
							MC.iGameFlags |= MC.GAMEFLAG_SCENE_END;
							MC.iNewGameState = MC.STAGE_LOBBY;
						}

						// Item is already maxed or you don't have the money, you can't buy
						else if( upgradeValue == -1 || MC.Prefs.gold < price)
						{
							// A refused purchase draws nothing; the mode returns to 0, and the
							// full redraw happens on the next call because REDRAWALL is only
							// checked at the top of this method.
							MC.iFastAIMode = 0;
							MC.iGameFlags |= MC.GAMEFLAG_REDRAWALL;
						}

						else
						{
							Draw.String(g,word+" "+upgradeField, 	48, 1, 1);	
						 	Draw.String(g,"upgraded to "+(upgradeValue+10)+"%!!!", 48, 11, 1);	

							// Gold is spent before the stat rises by 10, and the percentage and
							// price drawn in this pass still come from the stat as it was before
							// the purchase.
							MC.Prefs.gold -= price;
							
							switch(menuIndex)
						 	{
							 	case SHOPMENU_CANNONDAMAGE:
								 	MC.Prefs.ShipCannonDmg += 10;
				 					break;
								case SHOPMENU_FIREDISTANCE:
								 	MC.Prefs.ShipShootDistance += 10;
								 	break;
								case SHOPMENU_RELOAD:
								 	MC.Prefs.ShipReload += 10;
								 	break;
								case SHOPMENU_TURNSPEED:
								 	MC.Prefs.ShipTurnSpeed += 10;
								 	break;
								case SHOPMENU_SHIPSPEED:
								 	MC.Prefs.ShipSpeed += 10;
								 	break;
								case SHOPMENU_SHIPHEALTH:
								 	MC.Prefs.ShipHealth += 10;
								 	break;
								default:
									break;	
							}	
						}	
					}
		 			else if (MC.iFastAIMode == 3)
		 			{
		 				// Mode 3 only resets the mode and asks for a full redraw on the next call.
		 				MC.iFastAIMode = 0;
						MC.iGameFlags |= MC.GAMEFLAG_REDRAWALL;
		 			}

	  			}
	
	 			// Exit Box doesn't need the little text you see in the box
				if (menuIndex != SHOPMENU_EXIT)
				{
					String text;

					// -1 marks a maxed stat, which shows as N/A in the left box and as -- in the
					// price column.
					if (upgradeValue == -1)
						text = "N/A";
					else
						text = ""+upgradeValue + "%";

					int length = Draw.StringLength(text);
					// Right-aligns the percentage two pixels left of SHOP_XSEPARATOR; a
					// 7-pixel-high strip is blacked out first so that a shorter new value leaves
					// no digits of the old one.
					int textX = SHOP_XSEPARATOR - length - 2;
					int textY = y + 2;

					// Erase the previous value
					g.setColor(MC.BLACK);
		  			g.fillRect(textX,textY,length+2,7);	 
				
					Draw.String(g,text, textX+1, textY, 0);	
				}

				if (upgradeValue == -1)
					word = "--";
				else if (menuIndex == SHOPMENU_EXIT)
					word = "";
		 		else
					word = ""+price;

				int length = Draw.StringLength(word);
				// Prices and the gold amount both end at x 94, so they line up in one
				// right-aligned column.
				Draw.String(g, word, 94 - length , y+2, 0);		
			
				// Draw a white box around the item that's active
			 	if (index == MC.iCursorIndex)
			 	{
			  	  	g.setColor(MC.WHITE);
				    // drawRect spans width+1 pixels, so the left box covers x 0 to 71 and the
				    // right one runs from 73 to the screen's right edge, leaving column 72 as the
				    // gap; both boxes are 11 pixels tall inside a 12-pixel row.
				    g.drawRect(0, y, SHOP_XSEPARATOR-1, 11-1);
				  	g.drawRect(SHOP_XSEPARATOR+1, y, (MC.DEV_WIDTH - (SHOP_XSEPARATOR+1)) - 1, 11-1);
			  	}
			 
	 			if((++menuIndex) >= SHOPMENU_MAX_ITEMS)
					menuIndex = 0;
				
		 	 	index++;
		 	 	y+= SHOP_ITEM_HEIGHT;
	  		}
	  	}
		
		
		// The gold box is drawn only after a full redraw or when a caller sets REDRAWSCORE, at y
		// 45, below the second row, which starts at 32.
		if ((MC.iGameFlags & MC.GAMEFLAG_REDRAWSCORE) != 0)
	  	{
			MC.iGameFlags &= ~MC.GAMEFLAG_REDRAWSCORE;
			String goldAsStr;
					
			// Draw the you have gold at the bottom of the screen
			y = 45;
		 	g.setColor(MC.WHITE);
		 	g.drawRect(0,y,MC.DEV_WIDTH-1,10-1);
		 	Draw.String(g,     "Your Gold:",2,y+2, 0);

			goldAsStr = "" + MC.Prefs.gold;
			int textX = 94 - Draw.StringLength(goldAsStr);
		 	Draw.String(g,goldAsStr,textX , y+2, 0);	
  		}
	
	}
    
  
	
    /**
     * Draws one frame of a scrolling text screen. MC.iIntroIndex is the index of the top line
     * still drawn and MC.iSubMenuIndex is its y position, which drops by one per call. Both are
     * read here, not reset, so the caller sets them and MC.sIntroText before the first call and
     * watches MC.bIntroDone to learn when the text has run out.
     */
    static void Draw_Intro(Graphics g)
    {
    	
	  	if((MC.iGameFlags & MC.GAMEFLAG_REDRAWALL) != 0)
	  	{	
		  	MC.iGameFlags &= ~MC.GAMEFLAG_REDRAWALL;

		  	g.setColor(MC.BLACK);
		  	g.fillRect(0, 0, MC.DEV_WIDTH,MC.DEV_HEIGHT);	
		  			  	
		  	switch(MC.iGameState)
		  	{
			  	case MC.STAGE_ABOUT:
			  		// Each header is clipped to its band before drawing: About shows the top 18
			  		// rows of the title image, while the story states shift the image up 18 so
			  		// that its rows 18 to 55 fill a 38-pixel band.
			  		g.setClip(0,0,MC.DEV_WIDTH,18);	
				    g.drawImage(MC.img[MC.SPR_TITLE], 0, 0, 0);
		  			break;
				case MC.STAGE_OBJECTIVE:
				case MC.STAGE_SHIPFIGHT_INTRO:
				case MC.STAGE_SHIPBATTLEWON:
				case MC.STAGE_FINAL_ENDING:
				   	g.setClip(0,0,MC.DEV_WIDTH,38);	
				 	g.drawImage(MC.img[MC.SPR_TITLE], 0, -18, 0);			
				 	break;
				case MC.STAGE_FOUNDLASTMAP_SCENE:
				   	g.setClip(0,0,MC.DEV_WIDTH,70);	
					g.drawImage(MC.img[MC.SPR_CARIB_MAP], 0, 0, 0);
					// The clip is widened again before the X marker, so the marker is not cut off
					// by the 70-pixel map band.
					g.setClip(0,0,MC.DEV_WIDTH,MC.DEV_HEIGHT);	
					g.drawImage(MC.img[MC.SPR_X_SPOT], 87, 9, 0);
		  			break;
			    default:
					break;
			}
 			
	  	}

	  	int startY;

	  	// About keeps an 18-pixel header and shows 18 lines. Other states keep a 38-pixel header
	  	// and show 8 lines.
	  	startY = ((MC.iGameState == MC.STAGE_ABOUT) ? 18 : 38);

	 	// The clip stops text that scrolls upward from painting over the header, and the area
	 	// below it is blacked out on every call because the lines move each frame.
	 	MC.iIntroClipY = startY;
	 	g.setColor(MC.BLACK);
	 	g.setClip(0, MC.iIntroClipY, MC.DEV_WIDTH, MC.DEV_HEIGHT - MC.iIntroClipY);	
	 	g.fillRect(0,startY,MC.DEV_WIDTH,MC.DEV_HEIGHT-startY);	
		
	  	int linesLeft;
 		linesLeft = ((MC.iGameState != MC.STAGE_ABOUT) ? SF_INTRO_NUM_LINES_SHOWN : SF_ABOUT_NUM_LINES_SHOWN);
		
	  	int lineY = MC.iSubMenuIndex;
	  	int line = MC.iIntroIndex;
	  	
	  	// Once every line has scrolled away, the method returns before drawing or moving anything.
	  	if (line == MC.sIntroText.length)
	 		return;

	  	String info = MC.sIntroText[MC.iIntroIndex];
	  
	  	while(linesLeft > 0)
	 	{
	 		Draw.String(g,info,48,lineY, 5);
			
			// A line that scrolled above the clip area is dropped for good
			if((lineY+10) < (MC.iIntroClipY))
			{
				// Example with a 38-pixel header: a top line at y 27 ends at 37, above 38, so the
				// index advances and the stored y becomes 37, the y the next line had; the
				// decrement after the loop then leaves 36 for the next call.
				MC.iIntroIndex++;
				MC.iSubMenuIndex += 10;

			 	if( MC.iIntroIndex >= MC.sIntroText.length)
			 	{
					System.out.println("DRAW INTRO BREAK... Done????");
					// Reaching the end sets bIntroDone, and any later call returns early at the
					// length check above.
					MC.bIntroDone = true;
			 		break;
				}
			}
			lineY += 10;
			line++;
			linesLeft--;

	 		// Stops at the end of the text or once a line starts below the screen, so lines past
	 		// the bottom are not drawn.
	 		if ((line == MC.sIntroText.length) || lineY > MC.DEV_HEIGHT)
	 			break;

	 		info = MC.sIntroText[line];
		}

 		// Moves the whole block of lines up one pixel for the next call, which is what makes the
 		// text scroll.
 		MC.iSubMenuIndex--;
  	}
 
  	
}
