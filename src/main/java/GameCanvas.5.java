import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable {
	// --- paint routine and per-frame state logic ---

	private static short[][] teamFlags;
	private static String[] teamNames;
	private static String[] teamLabels;
	private static byte[][] teamColors;
	private static int[] teamIds;
	private static byte[] extraBytes;
	private static int spacingX = 3;
	private static int spacingY = 3;
	public static int ballX;
	public static int ballY;
	public static int ballZ;
	private static int ballCell;
	public static int nextX;
	public static int nextY;
	public static int nextZ;
	private static int[] ballTrail;
	public static int ballVelX;
	public static int ballVelY;
	public static int ballVelZ;
	public static Sprite ballCarrier;
	private static int ballEvents;
	private static boolean ballStopped;
	private static short[][] ballFrames;
	public static byte[][][][] animations;
	private static int scratchX;
	private static int scratchY;
	private static int[] scores = new int[6];
	private static final int[][] angleOffsets = { { 64, 96, 128 }, { 0, 32, 64 }, { -32, 0, 32 } };
	private static final int[][] unitRadii = { { 227 }, { 200 }, { 181 } };
	private static int[][] pairGrid = new int[2][2];
	private static final int scaleFactor = Sprite.cos(12);
	private static final int[] deltaPairsA = { 4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4 };
	private static final int[] deltaPairsB = { -2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5 };
	public static final int[] projectionWeights = { 0x00000002, 0x00000001, 0x00000000, 0x00000001, -2, 0x00000001 };
	public static final int[] keyStates = new int[4];
	public static final int[] laneIndices = new int[2];
	private static short[] extraShorts;
	public static boolean paused;
	private static boolean hudDirty = true;
	private static boolean clockRunning;
	private static int matchTime;
	private static int periodEnd;
	private static int timeScale;
	public static int period;
	public static boolean mirrored;
	private static String goalMessage;
	private static int matchFlags;
	public static int screenX;
	public static int screenY;
	private static int[] hudLayout;
	private static int cameraTargetX;
	private static int cameraTargetY;
	private static int viewX;
	private static int viewY;
	private static int horizonX;
	private static int horizonY;
	private static boolean cameraLocked;
	private static int anchorX;
	private static int anchorY;
	private static Sprite cameraFollow;
	private static int[] cameraPoint;
	private static int followSpeed;
	private static int pointSpeed;
	private static int cameraSide;
	private static int kickoffFlags;
	public static int extraTime;
	public static int attackingTeam;
	private static int defendingTeam;
	public static Sprite[] players;
	public static Sprite ballOwner;
	public static Sprite lastTouch;
	public static Sprite controlled;
	public static int playCounter;
	public static int skillLevel;
	public static int[][] teamSkills = new int[2][];
	public static int[] controlRadius;
	private static int[][] teamAngles = new int[2][];
	private static int wallSize;
	private static int penaltyRound;
	public static byte[][] byteRows;
	public static byte[][][] byteLayers;
	private static int[][] drawList;
	private static int drawCount;
	public static boolean showControlled;
	public static boolean showTarget;
	private static short[] flagImage;
	private static short[] smallGoalImage;
	private static short[] largeGoalImage;
	private static short[] penaltyIcons;
	private static short[] penaltyBar;
	private static short[] suddenDeathBar;
	public static short[] arrowIcons;
	private static int drawIndex;
	private static boolean timerDirty;
	private static boolean scoreDirty;
	private static boolean nameDirty;
	public static boolean powerDirty;
	private static boolean periodDirty;
	private static boolean indicatorDirty;
	private static boolean periodShown;
	public static int[][] colorTable;
	public static Sprite[] debris;
	public static byte[][] chunkData;
	public static short[] chunkIndex;
	public static byte[] cellOccupancy;
	public static int cursorScreenX;
	public static int cursorScreenY;
	private static boolean introDone;
	public static Sprite leftBarrier;
	public static Sprite rightBarrier;
	private static int bulletTimer;
	public static Sprite[] bullets;
	public static Sprite enemyBody;
	public static int[] enemyScores;
	public static Sprite[] enemies;
	public static int[][] enemyPaths;
	public static int mode3;
	public static int frame;
	private static int cooldownA;
	private static int cooldownB;
	public static int lastAngle;
	private static int ammoA;
	private static int ammoB;
	public static int energy;
	private static Sprite pendingBody;
	private static Sprite mainActor;
	private static final int[] formationTable;
	private static final int[] creditOrder;
	private static int[][] menuTable;
	public static final int[][] settings;
	private static final int[] aboutTable;
	private static final int aboutCount;
	private static final String[] languageNames;
	public static int heldInput;
	public static int keyCode;
	private static int pressedInput;
	public static int keys;
	public static int heldKeys;
	public static int repeatKey;
	public static int repeatDelay;
	public static int repeatTimer;
	private static MIDlet midlet;
	private static Graphics graphics;
	private static DirectGraphics directGraphics;
	public static int ticks;
	private static int pauseDelay;
	private static String[] texts;
	private static String[] matchTexts;
	private static String[] creditTexts;
	private static String[] aboutTexts;
	private static short[] logoImage;
	private static short[] titleImage;
	private static short[] cursorImage;
	private static short[] menuImage;
	private static short[] trophyImage;
	private static short[] cupImages;
	private static short[] worldCupImage;
	private static Font[] fonts;
	private static int fontIndex;
	private static int lineHeight;
	public static byte[] resourceData;
	private static byte languageChosen;
	private static short savedCounter;
	private static byte savedModes;
	private static int cupSaveSize;
	private static int leagueSaveSize;
	private static int seasonSaveSize;
	private static int[] groupOffsets;
	private static int competition;
	private static String messageText;
	private static boolean showExtras;
	private static byte languageIndex;
	private static int round;
	private static int roundCount;
	private static int savedSkill;
	private static int savedCompetition;
	private static int savedTitle;
	private static int[] entrants;
	private static int entrantCount;
	private static short[] numberTable;
	private static byte[] byteDataA;
	private static byte[] byteDataB;
	private static int flickerTimer;
	private static boolean resumeSaved;
	private static short[] counterImage;
	private static int imageWidth;

	/**
	 * Runs one whole frame: input, screen changes, per-screen logic and drawing. It ends by
	 * queuing itself again through callSerially, so the frame rate depends on how long each paint
	 * takes.
	 */
	public final void paint(Graphics g) {
		if (Sound.enabled) {
			Sound.play(0, 1);
		}
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
		// ticks counts frames. Several match jobs run only every 8 or 16 frames by masking ticks.
		ticks++;
		pollKeys();
		// Any "break done" skips the rest of the frame, including copying the polled input into
		// keys and heldKeys at the end.
		done: {
			// screen change: leave the old screen, then set up the new one
			if (nextScreen != screen) {
				lastScreen = screen;
				// Before the menus and loading screens (0 and 5 to 44) take effect, the hourglass
				// is drawn for one frame. busyIconShown is then set, so the next paint goes on
				// with the real screen change.
				if ((nextScreen == 0 || nextScreen >= 5 && nextScreen <= 44) && !busyIconShown) {
					// hourglass shown for one frame while the next screen loads
					busyIconShown = true;
					graphics.setColor(2368548);
					graphics.drawLine(121, 0, 128, 0);
					graphics.drawLine(121, 1, 128, 1);
					graphics.drawLine(122, 2, 127, 2);
					graphics.drawLine(123, 3, 126, 3);
					graphics.drawLine(124, 4, 125, 4);
					graphics.drawLine(124, 5, 125, 5);
					graphics.drawLine(123, 6, 126, 6);
					graphics.drawLine(122, 7, 127, 7);
					graphics.drawLine(121, 8, 128, 8);
					graphics.drawLine(121, 9, 128, 9);
					graphics.setColor(8750469);
					graphics.drawLine(122, 0, 126, 0);
					graphics.drawLine(124, 3, 125, 3);
					graphics.drawLine(124, 6, 125, 6);
					graphics.drawLine(123, 7, 126, 7);
					graphics.drawLine(122, 9, 126, 9);
					graphics.setColor(16777215);
					graphics.drawLine(123, 0, 124, 0);
					graphics.drawLine(123, 2, 126, 2);
					graphics.drawLine(124, 6, 123, 7);
					graphics.drawLine(123, 9, 124, 9);
					break done;
				}
				busyIconShown = false;
				// Going from the match (45) back to the main menu (5) stops the match before
				// anything else is released.
				if (lastScreen == 45 && nextScreen == 5) {
					stopMatch();
				}
				// Leaving the language screen stores the chosen language at once, so the language
				// prompt is not shown again on the next start.
				if (lastScreen == 0) {
					languageChosen = 1;
					saveSettings();
				}
				if (lastScreen == 1 && settings[2][0] != 1) {
					Sound.load();
				}
				// After the logo screen the logo is dropped and the arrow icons are loaded in its
				// place. The memory is trimmed before the menus load.
				if (lastScreen == 3) {
					logoImage = null;
					openResources();
					arrowIcons = loadImage(3113, 57, 6, 12);
					closeResources();
					trimMemory();
					System.gc();
				}
				if (lastScreen == 4) {
					texts[130] = null;
				}
				if (lastScreen == 5) {
					// On the mode menu the chosen item's screen number doubles as the game mode,
					// and 8, 9 and 10 are the competition modes. A mode whose bit is clear in
					// savedModes (1, 2 or 4) has nothing to resume, so it goes straight to screen
					// 17. Otherwise it goes to the resume screen 18.
					if ((gameMode = nextScreen) > 7 && gameMode < 11) {
						if (gameMode == 8 && (savedModes & 1) == 0 || gameMode == 9 && (savedModes & 2) == 0
								|| gameMode == 10 && (savedModes & 4) == 0) {
							nextScreen = 17;
						} else {
							nextScreen = 18;
						}
						competition = 0;
					}
					if (gameMode == 7) {
						nextScreen = 17;
					}
				}
				if (lastScreen == 6) {
					titleImage = null;
					System.gc();
				}
				if (lastScreen == 17) {
					saveSettings();
				}
				if (lastScreen == 19 && gameMode != 9) {
					if (nextScreen == 21) {
						competition = 7;
						nextScreen = 30;
						groupIndex = 0;
						loadGroups();
					} else if (nextScreen == 22) {
						competition = 5;
						nextScreen = 29;
					}
					round = 0;
				}
				// Same mode dispatch as from screen 5, for entries made from menu 48.
				if (lastScreen == 48) {
					if ((gameMode = nextScreen) > 7 && gameMode < 11) {
						if (gameMode == 8 && (savedModes & 1) == 0 || gameMode == 9 && (savedModes & 2) == 0
								|| gameMode == 10 && (savedModes & 4) == 0) {
							nextScreen = 17;
						} else {
							nextScreen = 18;
						}
						competition = 0;
					}
					if (gameMode == 7) {
						nextScreen = 17;
					}
				}
				if (lastScreen == 23) {
					trophyImage = null;
					System.gc();
				}
				if (lastScreen == 27) {
					teamNames = null;
				}
				if (lastScreen == 18) {
					// Unless a saved competition is resumed (screens 24, 25 and 38), the saved
					// progress is discarded. Returning to the main menu keeps it.
					if (nextScreen != 25 && nextScreen != 38 && nextScreen != 24) {
						if (nextScreen != 5) {
							resetProgress(false);
						}
					} else {
						// resume a saved competition
						int pos = 0;
						byte[] record;
						if (gameMode == 9) {
							record = loadRecord("cup");
						} else if (gameMode == 8) {
							record = loadRecord("lg");
						} else {
							record = loadRecord("sc");
						}
						// Record layout: byte 0 holds the competition in its high nibble and the
						// skill in its low nibble, and byte 1 holds the round. Two big-endian
						// bytes per entrant id follow. The same layout is written when screen 40
						// is entered.
						competition = (record[0] & 0xf0) >> 4;
						int[] skill = settings[1];
						pos++;
						skill[0] = record[0] & 0xf;
						pos++;
						round = record[1] & 0xff;
						allocateEntrants();
						teamNames = new String[entrantCount];
						openResources();
						// The team table must be unpacked into resourceData before the ids below
						// index into it.
						readResource(65410, 12876);
						unpackResource();
						for (int idx = 0; entrantCount != idx; idx++) {
							int id = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
							entrants[idx * 3] = id;
							entrants[idx * 3 + 1] = resourceData[id] & 0xff;
							// Each entrant takes three ints: the id, the byte at the id, and a
							// 24-bit colour from the three bytes at id + 24.
							entrants[idx * 3 + 2] = (resourceData[id + 24] & 0xff) << 16 | (resourceData[id + 24 + 1] & 0xff) << 8
									| resourceData[id + 24 + 2] & 0xff;
						}
						closeResources();
						if (gameMode == 9) {
							// A 15 after the ids marks the group stage. Otherwise one win count
							// per entrant follows, the knockout state.
							if (record[pos++] == 15) {
								groupStage = true;
								readResults(record, pos);
							} else {
								groupStage = false;
								for (int idx = 0; entrantCount != idx; idx++) {
									numberTable[idx << 1] = (short) (record[pos++] & 0xff);
								}
							}
						} else if (gameMode == 8) {
							readResults(record, pos);
							resumeSaved = false;
						} else {
							for (int idx = 0; entrantCount != idx; idx++) {
								opponents[idx] = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
							}
							// For a season, the opponent ids come before a flag byte. A 15 in that
							// flag means the second division.
							if (record[pos++] == 15) {
								secondDivision = true;
							}
							readResults(record, pos);
							resumeSaved = false;
						}
						if (gameMode == 9 && groupStage) {
							// Groups hold four teams each, so 16 entrants give 4 groups sorted
							// separately: entries 0 to 3, then 4 to 7, and so on.
							int groups = entrantCount >> 2;
							for (int group = 0; groups != group; group++) {
								int first;
								sortStandings(first = group << 2, first + 4);
							}
						} else if (gameMode == 8 || gameMode == 10) {
							sortStandings(0, entrantCount);
						}
						// A resumed cup in the group stage shows the group tables (26) rather than
						// the bracket (24).
						if (nextScreen == 24 && groupStage) {
							nextScreen = 26;
						}
					}
				}
				if (lastScreen == 36) {
					Sound.stop();
					// Leaving the trophy screen resets progress unless the season ended with a
					// promotion or relegation message. That flag is cleared only after it has been
					// checked.
					if (nextScreen == 5 && !seasonOver) {
						resetProgress(false);
					}
					if (seasonOver) {
						seasonOver = false;
					}
					trophyImage = null;
					messageText = null;
					System.gc();
				}
				if (lastScreen == 38) {
					if (nextScreen == 5) {
						// On the result screen, going back to the menu resets progress except for
						// a season that is not finished yet, as b_5 decides.
						if (gameMode != 10 || b_5()) {
							resetProgress(false);
						}
					} else if (nextScreen == 39 && !b_5()) {
						nextScreen = 25;
					}
				}
				if (lastScreen == 24) {
					cupImages = null;
					System.gc();
				}
				if (lastScreen == 37) {
					messageText = null;
					System.gc();
				}
				if (lastScreen == 34 && nextScreen == 5) {
					stopMatch();
					trimMemory();
				}
				if (lastScreen == 11 && nextScreen != 0 && nextScreen != 42) {
					saveSettings();
				}
				if (lastScreen == 32) {
					setScrollRange(0, 128);
				}
				if (lastScreen == 12 && nextScreen == 45) {
					resetView();
				}
				if (lastScreen == 13) {
					setScrollRange(0, 128);
				}
				if (lastScreen == 15) {
					creditTexts = null;
					aboutTexts = null;
				}
				if (lastScreen == 30) {
					cursorImage = null;
					if (nextScreen != 17) {
						teamFlags = null;
						teamNames = null;
						teamLabels = null;
						teamColors = null;
						System.gc();
					}
				}
				if (lastScreen == 31) {
					// The chosen kits are copied into fresh arrays before the kit tables are
					// dropped. Bit 1 of kitChoice picks the home kit and bit 0 picks the away kit.
					homeKit = new short[12];
					awayKit = new short[12];
					System.arraycopy(homeKitColors[(kitChoice & 2) >> 1], 0, homeKit, 0, 12);
					System.arraycopy(awayKitColors[kitChoice & 1], 0, awayKit, 0, 12);
					homeKitImages = null;
					awayKitImages = null;
					homeKitColors = null;
					awayKitColors = null;
					System.gc();
				}
				// After a competition match the played result is stored. Then every other fixture
				// of the round (fixture 0 is the player's) is simulated with playFixture.
				// flickerTimer holds the fixture count.
				if (lastScreen == 35 && nextScreen != 5 && gameMode > 7 && gameMode < 11) {
					// store the played match and simulate the other fixtures of the round
					if (gameMode == 9 && !groupStage) {
						// Knockout cup: numberTable keeps two shorts per team, the win count at 2
						// * team and the goals at 2 * team + 1. Bit 0 of matchFlags set means the
						// player lost.
						numberTable[1] = (short) scores[0];
						numberTable[(byteDataB[1] << 1) + 1] = (short) scores[1];
						if ((matchFlags & 1) == 0) {
							numberTable[0]++;
							eliminated = false;
						} else {
							numberTable[byteDataB[1] << 1]++;
							eliminated = true;
						}
						for (int fixture = 1; flickerTimer != fixture; fixture++) {
							byte home = byteDataB[fixture << 1];
							byte away = byteDataB[(fixture << 1) + 1];
							int[] result = playFixture(home, away);
							numberTable[(home << 1) + 1] = (short) result[0];
							numberTable[(away << 1) + 1] = (short) result[1];
							// A simulated knockout tie with equal goals goes to the away side,
							// because only home > away counts as a home win.
							if (result[0] > result[1]) {
								numberTable[home << 1]++;
							} else {
								numberTable[away << 1]++;
							}
						}
						if (!eliminated) {
							round++;
						}
					} else {
						int played = 0;
						// League, season and cup groups store results in 16-short blocks per team,
						// so a team index is shifted by 4.
						storeResult(0, byteDataB[1] << 4, (short) scores[0], (short) scores[1]);
						for (int fixture = 1; flickerTimer != fixture; fixture++) {
							byte home = byteDataB[fixture << 1];
							byte away = byteDataB[(fixture << 1) + 1];
							int[] result = playFixture(home, away);
							storeResult(home << 4, away << 4, (short) result[0], (short) result[1]);
						}
						if (!groupStage) {
							sortStandings(0, entrantCount);
						} else {
							int groups = entrantCount >> 2;
							for (int group = 0; groups != group; group++) {
								int first;
								sortStandings(first = group << 2, first + 4);
							}
							// After round 2 of the groups, the player is out if neither
							// byteDataA[0] nor byteDataA[1] is 0. Those entries are read as the
							// player's table places.
							if (round == 2 && byteDataA[0] != 0 && byteDataA[1] != 0) {
								eliminated = true;
							}
						}
						if (!eliminated) {
							round++;
						}
					}
					if (eliminated) {
						nextScreen = 38;
					} else if (round == roundCount && gameMode == 10 && (!secondDivision || byteDataA[0] != 0)) {
						if (!secondDivision && (byteDataA[0] == 0 || byteDataA[1] == 0)) {
							seasonOver = true;
							titleIndex = 31;
							nextScreen = 36;
						} else if (secondDivision && (byteDataA[9] == 0 || byteDataA[8] == 0)) {
							seasonOver = true;
							titleIndex = 155;
							nextScreen = 36;
						}
					} else if (round < roundCount) {
						nextScreen = 40;
					} else {
						int won;
						if (gameMode != 9) {
							won = byteDataA[0] == 0 ? 1 : 0;
						} else if (competition > 5) {
							won = numberTable[0] == roundCount - 3 ? 1 : 0;
						} else {
							won = numberTable[0] == roundCount ? 1 : 0;
						}
						if (won != 0) {
							titleIndex = 31;
							nextScreen = 36;
						} else {
							titleIndex = 155;
							nextScreen = 38;
						}
					}
					updateTable();
				}
				if (lastScreen == 42 && nextScreen == 43) {
					savedCounter = 0;
				}
				if (screen == 47) {
					setScrollRange(0, 128);
				}
				// The new screen is committed here. Everything above reacted to the old screen,
				// everything below sets up the new one.
				if ((screen = nextScreen) == 45) {
					selection = 0;
					pauseTitle = 125;
					buildPauseMenu();
					selectLabel = 118;
					backLabel = 1;
					pauseDelay = 11;
					if (paused) {
						clearKeys();
					}
				}
				if (screen == 0) {
					optionItems = settings[3];
					itemCount = 6;
					selection = 0;
					selectLabel = 118;
					if (lastScreen == 3) {
						backLabel = -1;
					} else {
						backLabel = 1;
					}
				}
				if (screen == 1) {
					itemCount = (optionItems = settings[2]).length - 1;
					selection = 0;
					selectLabel = 118;
					backLabel = -1;
				}
				if (screen == 3) {
					openResources();
					logoImage = loadImage(11, 593, 72, 16);
					closeResources();
					(fonts = new Font[3])[0] = Font.getFont(0, 0, 8);
					fonts[1] = Font.getFont(0, 0, 0);
					fontIndex = 0;
					setFont(0);
					barHeight = 11;
					lineHeight = 13;
					openResources();
					Sound.init();
					closeResources();
					fonts[fontIndex].getSize();
					midlet.getAppProperty("MIDlet-Version").hashCode();
					byte[] config;
					// Config record "cnf": byte 4 holds the language-chosen flag and byte 5 the
					// language. Byte 6 packs the skill in bits 3-4 and the match length in bits
					// 5-6, each stored minus one. Byte 7 holds the saved-mode bits. Bytes 8 to 15
					// hold three big-endian save sizes and a counter.
					languageChosen = (config = loadRecord("cnf"))[4];
					languageIndex = config[5];
					settings[1][0] = (config[6] >> 3 & 3) + 1;
					settings[0][0] = (config[6] >> 5 & 3) + 1;
					savedModes = config[7];
					cupSaveSize = ((config[8] & 0xff) << 8) + (config[9] & 0xff);
					leagueSaveSize = ((config[10] & 0xff) << 8) + (config[11] & 0xff);
					seasonSaveSize = ((config[12] & 0xff) << 8) + (config[13] & 0xff);
					savedCounter = (short) (((config[14] & 0xff) << 8) + (config[15] & 0xff));
					System.gc();
					delayTicks = 0;
				}
				if (screen == 4) {
					Sound.play(0, 1);
				}
				if (screen == 5) {
					// Without extras the menu drops three ints, one item of three values, starting
					// at the entry whose first value is 72.
					int length = menuTable[0].length;
					if (!showExtras) {
						length -= 3;
					}
					menuItems = new int[length];
					int from = 0;
					for (int to = 0; to < length; to++) {
						if (!showExtras && menuTable[0][from] == 72) {
							from += 3;
						}
						menuItems[to] = menuTable[0][from++];
					}
					layoutMenu(40);
					selectLabel = 118;
					backLabel = -1;
					settings[10][0] = 1;
					gameMode = -1;
					competition = -1;
					homeTeam = -1;
					awayTeam = -1;
					kitChoice = 1;
					groupIndex = -1;
					secondGroup = -1;
					players = null;
					System.gc();
				}
				if (screen == 6) {
					loadStep = -1;
					releaseMatch();
				}
				if (screen == 17) {
					if (competition >= 0) {
						menuItems = menuTable[15];
					} else {
						menuItems = menuTable[1];
					}
					layoutMenu(28);
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 19) {
					loadCompetition();
					groupIndex = -1;
					menuItems = menuTable[14];
					layoutMenu(28);
					selectLabel = 118;
					backLabel = 1;
					drawScreenTitle(titleIndex);
				}
				if (screen == 21 || screen == 22) {
					groupIndex = -1;
					if (screen == 22) {
						menuItems = menuTable[17];
						openResources();
						worldCupImage = loadImage(22798, 755, 38, 38);
						closeResources();
					} else {
						menuItems = menuTable[16];
					}
					layoutMenu(28);
					selectLabel = 118;
					backLabel = 1;
					loadGroups();
				}
				if (screen == 48) {
					menuItems = menuTable[3];
					layoutMenu(28);
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 25) {
					scrollTop = 0;
					backLabel = 1;
					if (gameMode == 10 && round == 15 && flickerTimer == 0) {
						selectLabel = -1;
					} else {
						selectLabel = 118;
					}
					if (gameMode != 9 && round != 0 && resumeSaved) {
						resumeSaved = false;
					}
					loadFlagSheet();
				}
				if (screen == 37) {
					Sound.play(3, 1);
					selectLabel = 118;
					backLabel = -1;
					page = 0;
					drawScreenTitle(-1);
				}
				// Saving the competition state. The size must match exactly what is written below.
				// With 16 entrants the header is 2 + 32 = 34 bytes, and a league adds 16 * 6 = 96,
				// for 130.
				if (screen == 40) {
					// save the competition state
					delayTicks = 16;
					int header = 2 + (entrantCount << 1);
					int size;
					int modeBit;
					String recordName;
					if (gameMode == 9) {
						if (groupStage) {
							// Cup group stage: one flag byte plus six result bytes per entrant.
							// Cup knockout: one flag byte plus one win-count byte per entrant.
							size = header + (1 + entrantCount * 6);
						} else {
							size = header + (1 + entrantCount);
						}
						modeBit = 2;
						recordName = "cup";
					} else if (gameMode == 8) {
						size = header + entrantCount * 6;
						modeBit = 1;
						recordName = "lg";
					} else {
						// Season: two bytes per opponent, one division flag, and six result bytes
						// per entrant, which gives 8 * entrantCount + 1.
						size = header + ((entrantCount << 3) + 1);
						modeBit = 4;
						recordName = "sc";
					}
					byte[] record = new byte[size];
					int pos = 0;
					pos++;
					// The competition is kept in 4 bits and the skill in the low 4 bits. Neither
					// may exceed 15.
					record[0] = (byte) (((competition & 0xf) << 4) + settings[1][0]);
					pos++;
					record[1] = (byte) round;
					for (int idx = 0; entrantCount != idx; idx++) {
						record[pos++] = (byte) (entrants[idx * 3] >> 8 & 0xff);
						record[pos++] = (byte) entrants[idx * 3];
					}
					if (gameMode == 9) {
						int at = pos;
						byte[] out = record;
						if (groupStage) {
							out[at++] = 15;
							writeResults(out, at);
						} else {
							out[at++] = 0;
							for (int idx = 0; entrantCount != idx; idx++) {
								out[at++] = (byte) numberTable[idx << 1];
							}
							int end = at;
						}
						cupSaveSize = size;
					} else if (gameMode == 8) {
						writeResults(record, pos);
						leagueSaveSize = size;
					} else {
						int at = pos;
						byte[] out = record;
						for (int idx = 0; entrantCount != idx; idx++) {
							out[at++] = (byte) (opponents[idx] >> 8);
							out[at++] = (byte) opponents[idx];
						}
						if (secondDivision) {
							out[at++] = 15;
						} else {
							out[at++] = 0;
						}
						writeResults(out, at);
						seasonSaveSize = size;
					}
					// The mode bit marks the saved record as resumable. Screens 5 and 17 check the
					// same bits.
					savedModes |= modeBit;
					saveRecord(recordName, record, size);
					saveSettings();
				}
				if (screen == 23) {
					// pick the entrants of a new competition
					selectLabel = 140;
					backLabel = 1;
					loadTrophy(false);
					showMessage(texts[titleIndex], 2);
					allocateEntrants();
					// Entrant slot 0 is always the player's team. The remaining slots are drawn at
					// random below.
					entrants[0] = homeTeamId;
					entrants[1] = teamIds[homeTeam << 1];
					teamNames = new String[entrantCount];
					openResources();
					readResource(24299, 691);
					unpackResource();
					int poolSize;
					int[] pool;
					if (settings[11][0] == 1) {
						if (competition != 6 && competition != 5) {
							// In resourceData, each group starts with a count byte followed by
							// that many two-byte team ids. Competitions 5 and 6 pool groups 1 to 5
							// together.
							pool = new int[poolSize = resourceData[groupOffsets[groupIndex]]];
							int pos = groupOffsets[groupIndex] + 1;
							for (int idx = 0; idx < poolSize; idx++) {
								pool[idx] = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff;
							}
						} else {
							pool = new int[poolSize = resourceData[groupOffsets[2]] + resourceData[groupOffsets[1]]
									+ resourceData[groupOffsets[3]] + resourceData[groupOffsets[4]] + resourceData[groupOffsets[5]]];
							int group = 1;
							int pos = 0;
							int end = 0;
							for (int idx = 0; idx < poolSize; idx++) {
								if (idx >= end) {
									pos = groupOffsets[group] + 1;
									end += resourceData[groupOffsets[group++]];
								}
								pool[idx] = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff;
							}
						}
						if (gameMode == 10) {
							int remaining = entrantCount;
							// For a season, entrantCount opponents are drawn without repeats.
							// Taken pool slots are marked -1, and the player's own id is skipped.
							while (remaining-- > 0) {
								int pick;
								int id;
								do {
									pick = Sprite.random(poolSize);
								} while ((id = pool[pick]) == -1 || id == entrants[0]);
								opponents[remaining] = id;
								pool[pick] = -1;
							}
						}
					} else {
						int pos = 0;
						int group = 1;
						int left = 0;
						pool = new int[poolSize = entrantCount];
						if (gameMode != 10) {
							if (competition != 6 && competition != 5) {
								byte size = resourceData[groupOffsets[groupIndex]];
								pos = groupOffsets[groupIndex] + 1;
								// When the group holds more teams than the competition needs,
								// reading starts after the first block of size ids.
								if (size > entrantCount) {
									pos += size << 1;
								}
							}
							for (int idx = 0; idx < entrantCount; idx++) {
								if (competition == 6 || competition == 5) {
									if (left <= 0) {
										pos = groupOffsets[group] + 1 + (resourceData[groupOffsets[group++]] << 1);
										// For competitions 5 and 6, a quarter of the entrants is
										// taken from each successive group.
										left = entrantCount >> 2;
									}
									left--;
								}
								pool[idx] = (resourceData[pos++] & 0xff) << 8 | resourceData[pos++] & 0xff;
							}
						} else {
							pool[0] = entrants[0];
							for (int idx = 0; idx < (entrantCount << 1) - 1; idx++) {
								int at;
								int id;
								do {
									if (competition == 5) {
										at = groupOffsets[group] + 1 + (resourceData[groupOffsets[group]] << 1) + (left << 1);
										if (++group >= 4) {
											group = 1;
											left++;
										}
									} else {
										at = (left << 1) + 1;
										left++;
									}
								} while ((id = (resourceData[at++] & 0xff) << 8 | resourceData[at] & 0xff) == entrants[0]);
								if (idx < entrantCount) {
									opponents[idx] = id;
								} else {
									pool[idx - (entrantCount - 1)] = id;
								}
							}
						}
					}
					closeResources();
					openResources();
					readResource(65410, 12876);
					unpackResource();
					int remaining = entrantCount;
					// Slots 1 and up are filled from the pool. The loop stops at 1, so slot 0
					// keeps the player's team.
					while (remaining-- > 1) {
						int pick;
						int id;
						do {
							pick = Sprite.random(poolSize);
						} while ((id = pool[pick]) == -1 || id == entrants[0]);
						entrants[remaining * 3] = id;
						entrants[remaining * 3 + 1] = resourceData[id] & 0xff;
						entrants[remaining * 3 + 2] = (resourceData[id + 24] & 0xff) << 16 | (resourceData[id + 24 + 1] & 0xff) << 8
								| resourceData[id + 24 + 2] & 0xff;
						pool[pick] = -1;
					}
					closeResources();
					homeChosen = false;
				}
				if (screen == 27) {
					// build the fixtures of the current round
					if (round != roundCount && !eliminated) {
						selectLabel = 118;
					} else {
						selectLabel = -1;
					}
					// Coming back from the save screen (40) the fixtures already exist. They are
					// shown as results and cannot be left with Back.
					if (lastScreen != 40) {
						if (round != roundCount) {
							if (gameMode == 9) {
								int perBlock;
								if (groupStage) {
									flickerTimer = entrantCount >> 1;
									perBlock = -1;
								} else {
									int left = roundCount - round - 1;
									int block;
									if (competition < 6) {
										// Knockout fixtures are built from blocks of teams. Round
										// 0 of a direct cup uses blocks of 2, round 1 blocks of 4,
										// and so on. Competitions above 5 count from round 3,
										// after the groups.
										block = 1 << round + 1;
									} else {
										block = 1 << round - 3 + 1;
									}
									// The number of fixtures halves each round: 2^(roundCount -
									// round - 1).
									flickerTimer = (byte) (1 << left);
									perBlock = block;
								}
								int blockSize = perBlock;
								byteDataB = new byte[flickerTimer << 1];
								if (!groupStage) {
									int span = blockSize;
									int total;
									byte[] pairs = new byte[total = flickerTimer << 1];
									int wins;
									if (competition > 5) {
										wins = round - 3;
									} else {
										wins = round;
									}
									int base = 0;
									int filled = 0;
									while (total != filled) {
										for (int off = 0; span != off; off++) {
											int team = base + off;
											// Teams still in the cup have exactly as many wins as
											// rounds played. Once the player is eliminated, teams
											// with at least that many are listed.
											if (!eliminated && numberTable[team << 1] == wins || eliminated && numberTable[team << 1] >= wins) {
												pairs[filled] = (byte) team;
												filled++;
											}
										}
										base += span;
									}
									byteDataB = pairs;
								} else {
									int count;
									int half = (count = flickerTimer) >> 1;
									byte[] pairs = new byte[count << 1];
									Object none = null;
									byte[] draw;
									// Group rounds reuse one lot of two fixtures for every group,
									// shifted by 4 team slots per group.
									System.arraycopy(draw = drawLots(2), 0, pairs, 0, 4);
									for (int group = 1; half != group; group++) {
										for (int slot = 0; 4 != slot; slot++) {
											pairs[(group << 2) + slot] = (byte) (pairs[slot] + (group << 2));
										}
									}
									byteDataB = pairs;
								}
							} else {
								if (gameMode == 8) {
									flickerTimer = 16;
								} else {
									flickerTimer = 8;
								}
								byteDataB = new byte[flickerTimer << 1];
								byteDataB = drawLots(flickerTimer);
							}
						}
						backLabel = 1;
					} else {
						backLabel = -1;
					}
					updateTable();
					scrollTop = 0;
				}
				if (screen == 18) {
					loadCompetition();
					menuItems = menuTable[13];
					byte[] record;
					if (gameMode == 9) {
						record = loadRecord("cup");
					} else if (gameMode == 8) {
						record = loadRecord("lg");
					} else {
						record = loadRecord("sc");
					}
					// Only the header is read here, to describe the saved competition on the
					// resume screen. The full load happens when screen 18 is left.
					savedCompetition = (byte) ((record[0] & 0xf0) >> 4);
					savedSkill = record[0] & 0xf;
					round = record[1] & 0xff;
					if (gameMode == 9) {
						if (savedCompetition == 1) {
							savedTitle = 44;
						}
						if (savedCompetition == 2) {
							savedTitle = 47;
						}
						if (savedCompetition == 3) {
							savedTitle = 48;
						}
						if (savedCompetition == 4) {
							savedTitle = 49;
						}
						if (savedCompetition == 5) {
							savedTitle = 46;
						}
						if (savedCompetition == 6) {
							savedTitle = 45;
						}
						if (savedCompetition == 7) {
							savedTitle = 54;
						}
						if (savedCompetition == 8) {
							savedTitle = 53;
						}
					} else if (gameMode == 8) {
						if (savedCompetition == 5) {
							savedTitle = 10;
						} else {
							savedTitle = 150;
						}
					} else if (savedCompetition == 7) {
						savedTitle = 150;
					} else {
						savedTitle = 147;
					}
					if (gameMode == 9) {
						menuItems[0] = 116;
						menuItems[5] = 24;
					} else {
						menuItems[0] = 117;
						if (gameMode == 10 && round == 15) {
							menuItems[5] = 38;
						} else {
							menuItems[5] = 25;
						}
					}
					layoutMenu(28);
					selection = 1;
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 36) {
					Sound.play(3, 1);
					selectLabel = 118;
					backLabel = -1;
					page = 0;
					showMessage(texts[titleIndex], 2);
					loadTrophy(true);
				}
				if (screen == 38) {
					if (gameMode == 9) {
						titleIndex = 55;
					} else {
						titleIndex = 95;
					}
					if (gameMode == 10 && (!secondDivision || byteDataA[0] != 0)) {
						menuItems = menuTable[18];
					} else {
						int[] source;
						int length;
						// The result menu drops one three-int item when it is not the season's
						// "next season" entry. Items leading to screen 39, or to no screen (-1),
						// are filtered out.
						menuItems = new int[(length = (source = menuTable[18]).length) - 3];
						int to = 0;
						for (int from = 0; from < length; from += 3) {
							if (source[from + 2] != 39 && source[from + 2] != -1) {
								menuItems[to] = source[from];
								menuItems[to + 1] = source[from + 1];
								menuItems[to + 2] = source[from + 2];
								to += 3;
							}
						}
						if (gameMode == 9) {
							if (!groupStage) {
								menuItems[2] = 24;
							} else {
								menuItems[2] = 26;
							}
							menuItems[0] = 50;
						}
					}
					layoutMenu(28);
					selectLabel = 118;
					backLabel = -1;
				}
				if (screen == 24) {
					selectLabel = 118;
					backLabel = 1;
					loadFlagSheet();
					openResources();
					cupImages = loadImage(4999, 2267, 28, 160);
					closeResources();
					System.gc();
				}
				if (screen == 26) {
					selection = 0;
					scrollTop = 0;
					selectLabel = 118;
					backLabel = 1;
					loadFlagSheet();
				}
				if (screen == 16) {
					menuItems = menuTable[12];
					if (lastScreen == 33) {
						menuItems[2] = 33;
					} else {
						menuItems[2] = 5;
					}
					textHeight = measureText(texts[64], '|') + 4;
					layoutMenu(28 + textHeight);
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 34) {
					menuItems = menuTable[11];
					if (lastScreen == 33) {
						menuItems[2] = 33;
					} else {
						menuItems[2] = 45;
					}
					setFont(1);
					textHeight = measureText(texts[134], '|') + 4;
					layoutMenu(28 + textHeight);
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 11) {
					menuItems = menuTable[2];
					layoutMenu(28);
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 32) {
					applySetting(5, settings[4][0]);
					selectLabel = -1;
					backLabel = 1;
					setScrollRange(44, 63);
				}
				if (screen == 12) {
					menuItems = menuTable[4];
					layoutMenu(28);
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 13) {
					applySetting(7, settings[7][0]);
					selectLabel = -1;
					backLabel = 1;
					setScrollRange(44, 63);
				}
				if (screen == 14) {
					helpIndex = settings[9][settings[9][0]];
					textHeight = measureText(texts[helpIndex], '|') + 4;
					selection = 0;
					selectLabel = -1;
					backLabel = 1;
				}
				if (screen == 15) {
					creditTexts = loadTexts(15, 2);
					aboutTexts = loadTexts(22, 3);
					page = 0;
					selection = 0;
					selectLabel = -1;
					backLabel = 1;
					pageForward(0);
				}
				if (screen == 29) {
					int columns;
					int entries;
					if (gameMode != 8 && competition != 6 && competition != 5) {
						columns = 3;
						entries = 6;
						formationPage = 0;
					} else {
						columns = 4;
						entries = 5;
						formationPage = 1;
					}
					// Integer ceiling: 6 entries in 3 columns give 2 pages, and 5 in 4 give 2.
					pageCount = entries / columns;
					if (entries % columns != 0) {
						pageCount++;
					}
					selectLabel = 118;
					backLabel = 1;
					selection = 0;
					if (lastScreen == 35) {
						secondGroup = -1;
						groupIndex = -1;
						homeTeam = -1;
						awayTeam = -1;
						System.gc();
					} else if (groupIndex != -1) {
						int unused = 0;
						if (secondGroup != -1) {
							secondGroup = -1;
						}
					}
					if (groupIndex != -1 && homeChosen) {
						if (secondGroup == -1) {
							titleIndex = 137;
						}
					} else if (gameMode == 8) {
						titleIndex = 136;
					} else {
						titleIndex = 138;
					}
					loadGroups();
				}
				if (screen == 30) {
					selectLabel = 118;
					backLabel = 1;
					selection = 0;
					if (lastScreen != 29 && lastScreen != 31) {
						homeChosen = false;
					}
					if (!homeChosen) {
						homeTeamId = -1;
					}
					if (homeTeamId == -1) {
						titleIndex = 138;
					} else if (awayTeamId == -1) {
						titleIndex = 137;
					}
					loadTeams();
					openResources();
					readResource(44312, 21098);
					int count;
					teamFlags = new short[count = teamCount][77];
					for (int team = 0; team < count; team++) {
						for (int pixel = 0; pixel < 77; pixel++) {
							// Each flag is 77 shorts, that is 11 by 7 pixels, of two bytes. The
							// shift applies to the whole sum. For team id 2, pixel 0 reads bytes
							// 308 and 309.
							int at = pixel + 77 * teamIds[team << 1] << 1;
							teamFlags[team][pixel] = (short) (((resourceData[at] & 0xff) << 8) + (resourceData[at + 1] & 0xff));
						}
					}
					closeResources();
					pageCount = teamCount / 8;
					if (teamCount % 8 != 0) {
						pageCount++;
					}
					// The list scrolls by pages of 8 and keeps up to 16 rows loaded around the
					// selection. Near the end, the window is moved back one page.
					if ((scrollTop = selection - (selection & 7)) + 8 < teamCount) {
						if ((scrollEnd = scrollTop + 16) > teamCount) {
							scrollEnd = teamCount;
						}
					} else {
						scrollTop -= 8;
						scrollEnd = teamCount;
					}
					openResources();
					cursorImage = loadImage(2292, 176, 19, 18);
					closeResources();
				}
				if (screen == 31) {
					openResources();
					loadKits();
					closeResources();
					homeKitImages = new short[2][];
					awayKitImages = new short[2][];
					for (int kit = 0; kit < 2; kit++) {
						openResources();
						homeKitImages[kit] = loadTintedImage(4906, 93, 8, 17, homeKitColors[kit]);
						closeResources();
					}
					for (int kit = 0; kit < 2; kit++) {
						openResources();
						awayKitImages[kit] = loadTintedImage(4906, 93, 8, 17, awayKitColors[kit]);
						closeResources();
					}
					System.gc();
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 33) {
					clearKeys();
					(menuItems = menuTable[7])[0] = resultText;
					layoutMenu(28);
					selectLabel = 118;
					backLabel = -1;
				}
				if (screen == 35) {
					if (lastScreen == 45) {
						stopMatch();
						clearKeys();
						trimMemory();
					}
					// Bit 1 of matchFlags marks a draw, and bit 0 a defeat. Only a real decision
					// plays the win or loss jingle.
					if (gameMode != 28 && (matchFlags & 2) == 0 && lastScreen == 45) {
						if ((matchFlags & 3) == 0) {
							Sound.play(1, 1);
						} else {
							Sound.play(2, 1);
						}
					}
					if (gameMode == 7) {
						menuItems = menuTable[9];
					} else {
						menuItems = menuTable[8];
						if (gameMode > 7 && gameMode < 11) {
							if (gameMode == 9) {
								menuItems[0] = 73;
							} else {
								menuItems[0] = 74;
							}
							if (round < roundCount - 1) {
								menuItems[2] = 40;
							} else {
								menuItems[2] = 38;
							}
							menuItems[5] = 40;
						} else {
							menuItems[0] = 129;
							menuItems[2] = 6;
						}
					}
					if (period > 3) {
						layoutMenu(42);
					} else {
						layoutMenu(28);
					}
					selectLabel = 118;
					backLabel = -1;
				}
				if (screen == 42) {
					menuItems = menuTable[10];
					textHeight = measureText(texts[132], '|') + 4;
					layoutMenu(28 + textHeight);
					selectLabel = 118;
					backLabel = 1;
				}
				if (screen == 43) {
					delayTicks = 16;
					resetProgress(true);
					drawScreenTitle(-1);
				}
				if (screen == 46) {
					saveSettings();
				}
				if (screen == 47) {
					itemCount = 0;
					int firstLine = 37;
					int firstText = 71;
					helpIndex = 71;
					textHeight = measureText(texts[helpIndex], '|');
					helpLine = 37;
					delayTicks = 24;
					selectLabel = -1;
					backLabel = 1;
					setScrollRange(36, 70);
				}
			}
			if (screen == 45) {
				// the match itself
				if (!paused) {
					if (clockRunning) {
						matchTime++;
					}
					if (ballCarrier != null) {
						// While a player carries the ball, its position comes from carryBall, not
						// from physics.
						ballEvents = carryBall(ballX, ballY, ballZ, false);
					} else {
						nextX = ballX + ballVelX;
						nextY = ballY + ballVelY;
						nextZ = ballZ + ballVelZ;
						// ballEvents bit 0 means the ball crossed y = -8704, and bit 1 that it
						// crossed +8704. These are the side lines.
						ballEvents = nextY <= 8704 && ballY <= 8704 ? nextY >= -8704 && ballY >= -8704 ? 0 : 1 : 2;
						if (nextX <= 13404 && ballX <= 13404) {
							if (nextX < -13404 || ballX < -13404) {
								// The left goal is handled by mirroring x, so bounceOffGoal(true)
								// can use the right-goal code. The mirror is undone right after.
								ballX = -ballX;
								nextX = -nextX;
								ballVelX = -ballVelX;
								ballEvents |= bounceOffGoal(true);
								ballX = -ballX;
								nextX = -nextX;
								ballVelX = -ballVelX;
							}
						} else {
							ballEvents |= bounceOffGoal(false);
						}
						// collisions of the low ball with the players
						if (ballZ <= 499 || nextZ <= 499) {
							int idx = players.length;
							while (idx-- > 0) {
								Sprite player = players[idx];
								// The owner who also touched it last keeps the ball without being
								// tested again.
								if (ballOwner == player && lastTouch == player) {
									continue;
								}
								int dx = ballX - (player.posX - player.velX);
								int dy = ballY - (player.posY - player.velY);
								int dvx = ballVelX - player.velX;
								int dvy = ballVelY - player.velY;
								long along;
								// along is the dot product of relative position and relative
								// velocity. Only a ball closing in, with along <= 0, can hit.
								if ((along = dx * dvx + dy * dvy >> 8) <= 0L) {
									long distSq;
									int step;
									int hitZ;
									// 25600 is 160 squared, so the contact radius is 160. Already
									// inside it means the contact happens this step.
									if ((distSq = dx * dx + dy * dy - 25600 >> 8) <= 0L) {
										step = 0;
										hitZ = nextZ;
									} else {
										long speedSq;
										long disc;
										long root;
										if ((speedSq = dvx * dvx + dvy * dvy >> 8) == 0L || (disc = along * along - speedSq * distSq) < 0L
												|| (root = -along - Sprite.sqrt(disc)) > speedSq) {
											continue;
										}
										step = (int) ((root << 8) / speedSq);
										hitZ = ballZ + (step * ballVelZ >> 8);
									}
									if (hitZ <= 499) {
										Sprite candidate = player;
										if (pendingBody == null && (candidate.marks & 2) != 0) {
											pendingBody = candidate;
										}
										// Only contacts between heights 157 and 499 deflect the
										// ball, and not for players with status bit 3.
										if (hitZ > 156 && (player.status & 8) == 0) {
											int facing;
											int damping;
											if ((facing = dx * Sprite.cos(player.heading) + dy * Sprite.sin(player.heading)) >= 0) {
												// A ball in front of the player is nearly stopped
												// (factor 5/256). From behind it bounces back at
												// 40/256. A keeper in his box, near his own goal
												// line, with the ball not held by his side, lets it
												// through to be handled elsewhere.
												if (hitZ > 437 || (player.kind & 1) != 0 && (ballOwner == null || ballOwner.team != player.team)
														&& player.posY < 3753 && player.posY > -3753
														&& (player.posX > 10624 || player.posX < -10624)) {
													continue;
												}
												damping = 5;
											} else {
												damping = 40;
											}
											if (distSq <= 0L) {
												int len;
												if ((len = Sprite.distance(dx, dy)) != 0) {
													// This pushes the ball out to radius 160: dx *
													// (40960 / len) >> 8 equals dx * 160 / len. With len
													// 0 it goes 160 units along the heading instead.
													int scale = 40960 / len;
													nextX = player.posX + (dx * scale >> 8);
													nextY = player.posY + (dy * scale >> 8);
												} else {
													nextX = player.posX + (160 * Sprite.cos(player.heading) >> 8);
													nextY = player.posY + (160 * Sprite.sin(player.heading) >> 8);
												}
											} else {
												nextX = ballX + (step * ballVelX >> 8);
												nextY = ballY + (step * ballVelY >> 8);
												nextZ = hitZ;
											}
											ballVelX = -(ballVelX * damping) >> 8;
											ballVelY = -(ballVelY * damping) >> 8;
											lastTouch = player;
											if ((player.kind & 1) == 0) {
												ballOwner = null;
											}
										}
									}
								}
							}
						}
						// gravity and friction
						if (nextZ > 36) {
							// In the air: gravity of 21 per frame and drag of 14 along the
							// velocity. Below speed 14 the ball stops outright, so a velocity
							// never overshoots to the opposite sign.
							ballVelZ -= 21;
							int speed;
							if ((speed = Sprite.length3(ballVelX, ballVelY, ballVelZ)) > 14) {
								ballVelX -= ballVelX * 14 / speed;
								ballVelY -= ballVelY * 14 / speed;
								ballVelZ -= ballVelZ * 14 / speed;
							} else {
								ballVelX = 0;
								ballVelY = 0;
								ballVelZ = 0;
							}
						} else {
							nextZ = 36;
							// On the ground the bounce keeps 135/256 of the vertical speed, and
							// bounces under 21 are dropped. Rolling friction is 23 per frame.
							if ((ballVelZ = -(ballVelZ * 135) >> 8) < 21) {
								ballVelZ = 0;
							}
							int speed;
							if ((speed = Sprite.magnitude(ballVelX, ballVelY)) > 23) {
								ballVelX -= ballVelX * 23 / speed;
								ballVelY -= ballVelY * 23 / speed;
							} else {
								ballVelX = 0;
								ballVelY = 0;
							}
						}
						ballX = nextX;
						ballY = nextY;
						ballZ = nextZ;
					}
					// defensive lines and zones of both teams
					if (lastTouch != null && (frame != 0 && frame != 11 && frame != 3 && frame != 6)) {
						int side = lastTouch.team;
						int other = 1 - side;
						int[] lines = enemyPaths[side];
						int[] otherLines = enemyPaths[other];
						int lineX;
						if (side == 0) {
							lineX = ballX + 6826;
						} else {
							lineX = ballX - 6826;
						}
						// The attacking front line sits 6826 ahead of the ball, with the other
						// lines 5120 apart behind it. The defending lines are spaced 3840 from the
						// clamped back line.
						int front = clampLine(side, lineFor(side, lineX, 9344), 3520);
						lines[2] = front;
						if (side == 0) {
							lines[1] = front - 5120;
							lines[0] = front - 10240;
						} else {
							lines[1] = front + 5120;
							lines[0] = front + 10240;
						}
						int back = clampLine(other, lineFor(other, lines[2], teamSkills[other][5]), -9344);
						otherLines[0] = back;
						if (other == 0) {
							otherLines[1] = back + 3840;
							otherLines[2] = back + 7680;
						} else {
							otherLines[1] = back - 3840;
							otherLines[2] = back - 7680;
						}
						int halfWidth;
						// The zone half-width narrows as the ball goes wide or deep, but never
						// below 5802. The zone is then slid to stay inside y = ±6656.
						if ((halfWidth = -(Sprite.teamParams[side][3] << 8) - Sprite.abs(ballY >> 1) - Sprite.abs(ballX >> 3)) < 5802) {
							halfWidth = 5802;
						}
						int top;
						int bottom;
						if (ballY + halfWidth >= 6656) {
							top = 6656;
							bottom = 6656 - (halfWidth << 1);
						} else if (ballY - halfWidth <= -6656) {
							bottom = -6656;
							top = -6656 + (halfWidth << 1);
						} else {
							bottom = ballY - halfWidth;
							top = ballY + halfWidth;
						}
						if (side == 0) {
							Sprite.setZone(side, lines[0], lines[2], bottom, top);
							Sprite.setZone(other, otherLines[2], otherLines[0], bottom, top);
						} else {
							Sprite.setZone(side, lines[2], lines[0], bottom, top);
							Sprite.setZone(other, otherLines[0], otherLines[2], bottom, top);
						}
					}
					// every 16 frames: update the cells occupied by the players and the ball
					if ((ticks & 0xf) == 0) {
						int idx = players.length;
						while (idx-- > 0) {
							Sprite player;
							int cell;
							if ((cell = cellAt((player = players[idx]).posX, player.posY)) != player.cell) {
								if (player.team == 0) {
									if ((player.kind & 1) != 0) {
										// Keepers, with kind bit 0 set, weigh 16 and outfield
										// players 3, with opposite signs for the two teams.
										addPressure(player.cell, (short) -16);
										addPressure(cell, (short) 16);
									} else {
										addPressure(player.cell, (short) -3);
										addPressure(cell, (short) 3);
									}
								} else if ((player.kind & 1) != 0) {
									addPressure(player.cell, (short) 16);
									addPressure(cell, (short) -16);
								} else {
									addPressure(player.cell, (short) 3);
									addPressure(cell, (short) -3);
								}
								if (player.cell != -1) {
									cellOccupancy[player.cell]--;
								}
								if (cell != -1) {
									cellOccupancy[cell]++;
								}
								player.cell = cell;
							}
						}
						int cell;
						if ((cell = cellAt(ballX, ballY)) != ballCell) {
							addBallWeight(ballCell, (short) -32);
							addBallWeight(cell, (short) 32);
							ballCell = cell;
						}
						// order both teams by the value of their cells
						int taken = 0;
						short[] best = new short[2];
						int[] picks = new int[2];
						for (int rank = 0; rank < 11; rank++) {
							picks[0] = -1;
							picks[1] = -1;
							int candidate = players.length;
							while (candidate-- > 0) {
								if ((taken & 1 << candidate) == 0) {
									int side = players[candidate].team;
									int playerCell;
									short value;
									if ((playerCell = players[candidate].cell) != -1) {
										value = chunkIndex[playerCell];
									} else if (side == 0) {
										value = -32767;
									} else {
										value = 32767;
									}
									// The XOR flips the comparison for team 1, so one loop finds
									// both the maximum and the minimum.
									if (picks[side] != -1 && ((value > best[side] ? 1 : 0) ^ (side == 1 ? 1 : 0)) == 0) {
										continue;
									}
									best[side] = value;
									picks[side] = candidate;
								}
							}
							chunkData[0][rank] = (byte) picks[0];
							chunkData[1][rank] = (byte) picks[1];
							taken |= 1 << picks[0] | 1 << picks[1];
						}
					}
					// every 8 frames: find the first player of each team able to reach the ball
					if ((ticks & 7) == 0) {
						debris[0] = null;
						debris[1] = null;
						if (frame == 1 || frame == 3) {
							int[] homeInfo = colorTable[0];
							int[] awayInfo = colorTable[1];
							// 8388607 serves as "not reached" for the frame and distance fields.
							homeInfo[3] = 8388607;
							awayInfo[3] = 8388607;
							homeInfo[4] = 8388607;
							awayInfo[4] = 8388607;
							int steps = 0;
							int reach = 240;
							int keeperReach = 240;
							int keeperStep = teamSkills[0][14] * 3;
							int finished = 0;
							// The ball is predicted ahead 3 frames at a time, up to 15 frames.
							// Outfield reach grows by 408 per step. The keeper reach grows by his
							// skill times 3.
							while (debris[0] == null || debris[1] == null) {
								steps += 3;
								if (predictBall(steps) != 0) {
									break;
								}
								reach += 408;
								keeperReach += keeperStep;
								int px = nextX;
								int py = nextY;
								int pz = nextZ;
								int idx = players.length;
								while (idx-- > 0) {
									if ((finished & 1 << idx) != 0) {
										continue;
									}
									Sprite player;
									int range;
									if (((player = players[idx]).kind & 1) == 0) {
										if (pz <= 499) {
											range = reach;
										} else {
											// A ball above 561 is out of outfield reach, and above
											// 749 out of keeper reach. Between 500 and those
											// heights the reach shrinks by 136 or 816.
											if (pz > 561) {
												continue;
											}
											range = reach - 136;
										}
									} else if (pz <= 499) {
										range = keeperReach;
									} else {
										if (pz > 749) {
											continue;
										}
										range = keeperReach - 816;
									}
									int side = player.team;
									int[] info = colorTable[side];
									int dist;
									if ((dist = Sprite.distance(player.posX - px, player.posY - py)) > range) {
										// Nobody within range at 15 frames: the closest player is
										// kept as a fallback.
										if (steps >= 15 && dist < info[4]) {
											debris[side] = player;
											info[3] = steps;
											info[4] = dist;
											info[0] = px;
											info[1] = py;
											info[2] = pz;
										}
										continue;
									}
									// A player whose distance stops improving is done, so he is
									// skipped on later steps.
									if (dist >= info[4]) {
										if (debris[side] == player) {
											finished |= 1 << idx;
										}
										continue;
									}
									debris[side] = player;
									info[3] = steps;
									info[4] = dist;
									info[0] = px;
									info[1] = py;
									info[2] = pz;
									if (debris[1 - side] != null) {
										break;
									}
								}
								if (steps >= 15) {
									break;
								}
							}
							int side;
							int[] own;
							int[] other;
							if (lastTouch != null) {
								side = lastTouch.team;
								own = colorTable[side];
								other = colorTable[1 - lastTouch.team];
							} else {
								side = attackingTeam;
								own = colorTable[side];
								other = colorTable[defendingTeam];
							}
							// The side that touched last keeps the attacking flag (entry 5) only
							// if it reaches the ball no later than the other side.
							if (own[3] <= other[3]) {
								own[5] = 1;
								setAttacking(side, false);
							} else {
								own[5] = 0;
							}
							other[5] = 0;
						} else {
							colorTable[attackingTeam][5] = 1;
							colorTable[defendingTeam][5] = 0;
						}
					}
					// pass targets of the team in possession
					if (lastTouch != null && colorTable[lastTouch.team][5] != 0) {
						if (controlled != null && lastTouch.team == 0) {
							int check;
							// The pass target is reused for up to 11 frames while the pass to it
							// stays possible (checkPass 0 or 3). Otherwise a new one is searched.
							if (bulletTimer != 0 && leftBarrier != null && leftBarrier != controlled
									&& ((check = controlled.checkPass(leftBarrier.aimX, leftBarrier.aimY, 0, 0, 512, true)) == 0 || check == 3)) {
								bulletTimer--;
							} else {
								leftBarrier = controlled.findTeammate(0, 512, false, true);
								bulletTimer = 11;
							}
						} else if (bulletTimer != 0 && rightBarrier != null && rightBarrier != lastTouch) {
							bulletTimer--;
						} else {
							rightBarrier = lastTouch.findTeammate(1100, 512, true, false);
							bulletTimer = 11;
						}
					} else {
						leftBarrier = null;
						rightBarrier = null;
						bulletTimer = 0;
					}
					updateSupport(0);
					updateSupport(1);
					// every 16 frames: send two team mates into free cells ahead of the ball carrier
					if ((ticks & 0xf) == 0) {
						int prevSide;
						if (enemyBody != null) {
							prevSide = enemyBody.team;
						} else {
							prevSide = -1;
						}
						if (colorTable[0][5] == 1) {
							enemyBody = debris[0];
						} else if (colorTable[1][5] == 1) {
							enemyBody = debris[1];
						} else {
							enemyBody = lastTouch;
						}
						if (enemyBody != null && frame != 0 && (enemyBody.kind & 1) == 0) {
							if (enemyBody != null && prevSide != enemyBody.team) {
								enemyScores[0] = -1;
								enemyScores[1] = -1;
							}
							bullets = pickPlayers(enemyBody.team, 2, 163, true, true);
							// Orders the two runners so that bullets[0] has the larger roster
							// value.
							if (Sprite.rosterData[(enemyBody.rosterBase + bullets[0].slot << 1) + 1] < Sprite.rosterData[(enemyBody.rosterBase
									+ bullets[1].slot << 1) + 1]) {
								Sprite swap = bullets[0];
								bullets[0] = bullets[1];
								bullets[1] = swap;
							}
							int corner;
							// Near the opponent's corner (|y| > 5161 and 3072 past halfway) the
							// free-cell search is skipped, and the fixed box cells below are used.
							if (enemyBody.posY > 5161
									&& (enemyBody.team == 0 && enemyBody.posX > 3072 || enemyBody.team == 1 && enemyBody.posX < -3072)) {
								corner = 0;
							} else if (enemyBody.posY < -5161
									&& (enemyBody.team == 0 && enemyBody.posX > 3072 || enemyBody.team == 1 && enemyBody.posX < -3072)) {
								corner = 1;
							} else {
								corner = -1;
							}
							int helper = 2;
							while (helper-- > 0) {
								chosen: {
									if (enemyBody.team == 0 && bullets[helper] != leftBarrier
											|| enemyBody.team == 1 && bullets[helper] != rightBarrier) {
										if (corner == -1) {
											int which = helper;
											int side = enemyBody.team;
											int cell;
											int column = (cell = enemyBody.cell) & 0x1f;
											int row = cell >> 5;
											int dirX;
											if (side == 0) {
												dirX = 1;
											} else {
												dirX = -1;
											}
											int dirY;
											if (which == 0) {
												dirY = 1;
											} else {
												dirY = -1;
											}
											int lane = laneIndices[side];
											// Offsets are read backwards in pairs, so each pair is
											// stored as column then row. The last pair of
											// deltaPairsA means 3 columns forward and 4 rows
											// toward dirY. Near the lane, or for kind bit 4,
											// deltaPairsB is measured from the lane column
											// instead.
											int idx = deltaPairsA.length;
											while (true) {
												if (idx < 2) {
													break chosen;
												}
												int dRow;
												int dColumn;
												int base;
												if (column + 3 > lane && side == 0 || column - 3 < lane && side == 1
														|| (bullets[which].kind & 0x10) != 0) {
													dRow = dirY * deltaPairsB[--idx];
													dColumn = dirX * deltaPairsB[--idx];
													base = (cell & ~0x1f) + lane;
												} else {
													dRow = dirY * deltaPairsA[--idx];
													dColumn = dirX * deltaPairsA[--idx];
													base = cell;
												}
												int target;
												// Cells below 32 or above 479 skip the edge rows.
												// The row check rejects offsets that wrapped into a
												// neighbouring row.
												if ((target = base + dColumn + (dRow << 5)) >= 32 && target <= 479
														&& target >> 5 == row + dRow
														&& ((cellOccupancy[target] == 0 ? 1 : 0) ^ (target == bullets[which].cell ? 1 : 0)) != 0) {
													int targetColumn = target & 0x1f;
													claimCell(target);
													// The cell must lie past the lane toward the
													// opponent, reachable by a clear pass and by the
													// carrier within 1024.
													if (targetColumn != lane && ((targetColumn < lane ? 1 : 0) ^ (side != 0 ? 1 : 0)) != 0
															&& enemyBody.checkPass(cursorScreenX, cursorScreenY, 0, 0, 512, false) == 0
															&& enemyBody.canReach(1024)) {
														enemyScores[which] = target;
														break chosen;
													}
												}
											}
										}
										int which = helper;
										int start;
										if (enemyBody.team == 0) {
											start = 185;
										} else {
											start = 163;
										}
										if (which != 0) {
											start += 96;
										}
										// Fallback: the first free cell of a 3 by 4 block,
										// preferring a cell value better for the team than the
										// current target.
										for (int row = 0; 3 != row; row++) {
											for (int column = 0; 4 != column; column++) {
												int cell = start + column + (row << 5);
												int current = enemyScores[which];
												if (cellOccupancy[cell] == 0 && (current == -1 || chunkIndex[cell] != chunkIndex[current]
														&& ((chunkIndex[cell] > chunkIndex[current] ? 1 : 0) ^ (enemyBody.team != 0 ? 1 : 0)) != 0)) {
													enemyScores[which] = cell;
													break;
												}
											}
										}
									}
								}
								if (enemyScores[helper] == -1) {
									bullets[helper] = null;
								}
							}
						} else {
							bullets[0] = null;
							bullets[1] = null;
							enemyScores[0] = -1;
							enemyScores[1] = -1;
						}
					}
					updateOffside(false);
					stateDone: {
						// cooldownA holds the requested match state and frame the current one. The
						// old state is left first, then the new one is set up once.
						if (cooldownA != frame) {
							// leave the old match state
							if ((mode3 = frame) == 0) {
								playCounter = 0;
							}
							if (mode3 == 2) {
								cameraSide = attackingTeam;
								Sprite.resetAll();
								resetKickoff();
								matchFlags |= 8;
								System.gc();
								periodShown = false;
							}
							if (mode3 == 6) {
								introDone = false;
							}
							if (mode3 == 10) {
								cameraSide = attackingTeam;
							}
							if (mode3 == 11) {
								cameraPoint = null;
								followSpeed = 66;
							}
							// enter the new match state
							if ((frame = cooldownA) == 0) {
								// kick-off
								openResources();
								smallGoalImage = loadImage(3222, 369, 25, 28);
								largeGoalImage = loadImage(3591, 755, 40, 37);
								closeResources();
								cameraFollow = null;
								cameraPoint = new int[2];
								matchFlags |= 8;
								placeBall(0, 0, 36, true);
								cameraFollow = null;
								cameraPoint = null;
								cameraTargetX = 0;
								cameraTargetY = 0;
								// Bit 1 of kickoffFlags asks for a change of ends. XOR with 3
								// flips the kicking side (bit 0) and clears the request.
								if ((kickoffFlags & 2) != 0) {
									setAttacking(kickoffFlags ^= 3, false);
									setMirrored(!mirrored);
								}
								Sprite.setAttackLine(0, -8704, 0, 8704, 0);
								Sprite.setAttackLine(0, 8704, 0, -8704, 1);
								Sprite.setMarkDistance(2342, defendingTeam);
								Sprite.setTeamMode(82, attackingTeam);
								Sprite.setTeamMode(114, defendingTeam);
								Sprite.setReaction(136);
								Sprite.setZone(0, -6720, 0, Sprite.teamParams[0][3] << 8, -Sprite.teamParams[0][3] << 8);
								Sprite.setZone(1, 0, 6720, Sprite.teamParams[1][3] << 8, -Sprite.teamParams[1][3] << 8);
								int idx = players.length;
								while (idx-- > 0) {
									players[idx].setAction(19, true);
								}
								Sprite[] strikers;
								if ((strikers = pickPlayers(attackingTeam, 2, 31, false, true))[0].homeY > strikers[1].homeY) {
									Sprite swap = strikers[0];
									strikers[0] = strikers[1];
									strikers[1] = swap;
								}
								if (0 == attackingTeam) {
									selectPlayer(strikers[0]);
									controlled.setAction(4, true);
								} else {
									selectPlayer(pickPlayers(defendingTeam, 1, 1, false, true)[0]);
									strikers[0].setAction(17, true);
								}
								strikers[1].setAction(18, true);
								Sprite[] defenders;
								if ((defenders = pickPlayers(defendingTeam, 2, 31, false, true))[0] != null && defenders[1] != null
										&& ((defenders[0].kind | defenders[1].kind) & 1) == 0) {
									if (defenders[0].homeY > defenders[1].homeY) {
										Sprite swap = defenders[0];
										defenders[0] = defenders[1];
										defenders[1] = swap;
									}
									if (defendingTeam == 0) {
										defenders[0].homeX = -768;
										defenders[1].homeX = -512;
									} else {
										defenders[0].homeX = 768;
										defenders[1].homeX = 512;
									}
									defenders[0].homeY = -2854;
									defenders[1].homeY = 2854;
								}
								if (period == 2 && matchTime == 0) {
									showMessage(matchTexts[2], 0);
								} else {
									showMessage(matchTexts[7], 0);
								}
								Sound.play(4, 1);
								showControlled = true;
								showTarget = true;
							}
							if (frame == 1) {
								energy = 0;
								mainActor = null;
								Sprite.setTeamMode(66, 0);
								Sprite.setTeamMode(66, 1);
								Sprite.setReaction(controlRadius[0]);
								clockRunning = true;
								showControlled = true;
								showTarget = true;
							}
							if (frame == 2) {
								// play stopped: goal, foul, out or end of a period
								clockRunning = false;
								if (0 != (energy & 0xc)) {
									scored: {
										int scoringSide;
										if ((energy & 4) != 0) {
											scoringSide = 1;
										} else {
											if ((energy & 8) == 0) {
												break scored;
											}
											scoringSide = 0;
										}
										Sprite scorer;
										if (ballOwner != null) {
											scorer = ballOwner;
										} else {
											scorer = lastTouch;
										}
										int shown;
										if (matchTime < periodEnd) {
											shown = matchTime;
										} else {
											shown = periodEnd;
										}
										// matchTime counts 11 ticks per game second after scaling,
										// so dividing by 660 gives game minutes. Extra time starts
										// at 90. Bit 7 marks a goal after the period's end, which
										// is shown with " +".
										int minute = shown * timeScale / 660;
										if (period > 1) {
											minute += 90;
										}
										if (matchTime < periodEnd) {
											minute++;
										} else {
											minute |= 0x80;
										}
										goalMessage = new StringBuffer().append(scorer.name).append(' ')
												.append(String.valueOf(minute & 0x7f)).append(" '").toString();
										if ((minute & 0x80) != 0) {
											goalMessage = new StringBuffer().append(goalMessage).append(" +").toString();
										}
										scores[scoringSide]++;
										setAttacking(scoringSide, true);
										if (scorer.team == 0) {
											controlled = scorer;
										}
									}
									cooldownB = 55;
									scoreDirty = true;
								} else {
									if (0 != (energy & 0x600)) {
										Sound.play(5, 1);
										showMessage(matchTexts[4], 0);
										cooldownB = 44;
									} else if (matchTime >= periodEnd) {
										// The end of the second half (1) or of extra time (3)
										// shows the full-time message. Other periods show half
										// time.
										if (period != 3 && period != 1) {
											Sound.play(6, 1);
											showMessage(matchTexts[6], 0);
										} else {
											Sound.play(7, 1);
											showMessage(matchTexts[1], 2);
										}
										cooldownB = 49;
									} else if (0 != (energy & 0x100)) {
										Sound.play(5, 1);
										showMessage(matchTexts[10], 0);
										cooldownB = 44;
									} else if (0 != (energy & 3)) {
										mainActor = lastTouch;
										cooldownB = 44;
										Sound.play(5, 1);
										showMessage(matchTexts[12], 0);
									} else if (0 != (energy & 0x30)) {
										mainActor = lastTouch;
										cooldownB = 44;
										Sound.play(5, 1);
										if (((0 != (energy & 0x10) ? 1 : 0) ^ (0 != mainActor.team ? 1 : 0)) != 0) {
											showMessage(matchTexts[0], 0);
										} else {
											showMessage(matchTexts[5], 0);
										}
									}
									Sprite.setReaction(54);
								}
							}
							if (frame == 3) {
								// corner kick
								int startX;
								if ((energy & 0x10) != 0) {
									startX = -13259;
									cameraTargetX = -12416;
								} else {
									startX = 13259;
									cameraTargetX = 12416;
								}
								int startY;
								if ((energy & 0x40) != 0) {
									startY = 8523;
									cameraTargetY = 8192;
								} else {
									startY = -8523;
									cameraTargetY = -7680;
								}
								placeBall(startX, startY, 36, true);
								pairGrid[1][0] = cameraTargetX;
								pairGrid[1][1] = cameraTargetY;
								if (attackingTeam == 0) {
									pairGrid[0][0] = 12160;
								} else {
									pairGrid[0][0] = -12160;
								}
								pairGrid[0][1] = 0;
								Sprite.setMarkDistance(1536, attackingTeam);
								Sprite.setMarkDistance(2342, defendingTeam);
								Sprite.setTeamMode(98, 0);
								Sprite.setTeamMode(98, 1);
								Sprite.setReaction(95);
								if (attackingTeam == 0) {
									Sprite.setZone(0, 1920, 12032, -2581, 2580);
									Sprite.setZone(1, 9216, 12032, -2581, 2580);
								} else {
									Sprite.setZone(0, -12032, -9216, -2581, 2580);
									Sprite.setZone(1, -12032, -1920, -2581, 2580);
								}
								Sprite.applyZones();
								Sprite[] group;
								Sprite taker;
								int best = (taker = (group = pickPlayers(attackingTeam, 4, 33, false, true))[0]).stats[3] + taker.stats[1];
								for (int idx = 1; idx < group.length; idx++) {
									Sprite mate;
									int value = (mate = group[idx]).stats[3] + mate.stats[1];
									if (best < value) {
										taker = mate;
										best = value;
									}
								}
								if (attackingTeam == 0) {
									selectPlayer(taker);
									controlled.setAction(3, true);
									lastAngle = 0;
								} else {
									taker.setAction(15, true);
									lastAngle = 3;
								}
								cooldownB = 16;
								Sprite[] box = pickPlayers(attackingTeam, 3, 7, false, true);
								for (int idx = 0; idx < box.length; idx++) {
									Sprite mate;
									if ((mate = box[idx]) != taker) {
										int depth = 0;
										switch (idx) {
											case 0:
												depth = 10624;
												mate.posY = -1280;
												break;
											case 1:
												depth = 10624;
												mate.posY = 1280;
												break;
											case 2:
												depth = 11264;
												mate.posY = 0;
												break;
											case 3:
												depth = 11392;
												mate.posY = -1280;
												break;
											case 4:
												depth = 11392;
												mate.posY = 1280;
												break;
											default:
												break;
										}
										if (attackingTeam == 0) {
											mate.posX = depth;
										} else {
											mate.posX = -depth;
										}
										mate.setAction(24, true);
									}
								}
								Sprite postGuard;
								if ((postGuard = pickPlayers(defendingTeam, 1, 57, false, true)[0]) != null) {
									if ((energy & 0x10) != 0) {
										postGuard.posX = -13184;
									} else {
										postGuard.posX = 13184;
									}
									if ((energy & 0x40) != 0) {
										postGuard.posY = 1093;
									} else {
										postGuard.posY = -1093;
									}
									postGuard.setAction(23, true);
								}
								if (attackingTeam == 0) {
									players[11].posX = 13184;
									players[11].posY = 0;
									players[11].setAction(23, true);
								} else {
									players[0].posX = -13184;
									players[0].posY = 0;
									players[0].setAction(23, true);
								}
								updateOffside(true);
								Sound.play(5, 1);
								showControlled = true;
								showTarget = true;
							}
							if (frame == 4) {
								// goal kick
								int startX;
								if ((energy & 0x10) != 0) {
									startX = -12032;
								} else {
									startX = 12032;
								}
								int startY;
								if ((energy & 0x40) != 0) {
									startY = 2345;
								} else {
									startY = -2345;
								}
								placeBall(startX, startY, 36, true);
								cameraTargetX = ballX;
								cameraTargetY = ballY;
								Sprite.setReaction(181);
								Sprite keeper = pickPlayers(attackingTeam, 1, -2, false, true)[0];
								int idx = players.length;
								while (idx-- > 0) {
									if (players[idx] != keeper) {
										players[idx].setAction(16, true);
										continue;
									}
									if (attackingTeam == 0) {
										players[idx].setAction(7, true);
										selectPlayer(players[idx]);
										continue;
									}
									players[idx].setAction(27, true);
								}
								Sprite.setZone(0, -4480, 2240, Sprite.teamParams[0][3] << 8, -Sprite.teamParams[0][3] << 8);
								Sprite.setZone(1, -2240, 4480, Sprite.teamParams[1][3] << 8, -Sprite.teamParams[1][3] << 8);
								Sprite.applyZones();
								Sprite defender;
								if ((defender = pickPlayers(attackingTeam, 1, 59, false, true)[0]) != keeper) {
									if (attackingTeam == 0) {
										defender.posX = -8064;
									} else {
										defender.posX = 8064;
									}
									if (defender.posY > 0) {
										defender.posY = 4352;
									} else {
										defender.posY = -4352;
									}
								}
								Sound.play(5, 1);
								showControlled = true;
								showTarget = true;
							}
							if (frame == 5) {
								cameraSide = attackingTeam;
								int lineX = enemyPaths[attackingTeam][0];
								if (attackingTeam == 0) {
									Sprite.setAttackLine(lineX, 8704, lineX, -8704, 0);
									Sprite.setAttackLine(lineX, 8704, lineX, -8704, 1);
								} else {
									Sprite.setAttackLine(lineX, -8704, lineX, 8704, 0);
									Sprite.setAttackLine(lineX, -8704, lineX, 8704, 1);
								}
								Sprite.setTeamMode(82, 0);
								Sprite.setTeamMode(82, 1);
								showControlled = true;
								showTarget = true;
							}
							if (frame == 6) {
								// throw-in
								if ((energy & 1) != 0) {
									placeBall(ammoA, -8904, 512, true);
									Sprite.setAttackLine(-13440, -8448, 13440, -8448, attackingTeam);
									setBounds(ammoA - 3360, -4352, 6720, 4352, true);
								} else {
									placeBall(ammoA, 9304, 512, true);
									Sprite.setAttackLine(13440, 7936, -13440, 7936, attackingTeam);
									setBounds(ammoA - 3360, 8704, 6720, 4352, true);
								}
								Sprite.setMarkDistance(2048, defendingTeam);
								Sprite.setTeamMode(98, defendingTeam);
								Sprite.setMarkDistance(1792, attackingTeam);
								Sprite.setTeamMode(114, attackingTeam);
								Sprite.setReaction(95);
								if (attackingTeam == 0) {
									Sprite[] throwers;
									(throwers = pickPlayers(attackingTeam, 3, 33, false, true))[0].setAction(5, true);
									selectPlayer(throwers[1]);
									controlled.setOffset(768, 1280);
									controlled.setAction(6, true);
									throwers[2].setOffset(-768, 3840);
									throwers[2].setAction(21, true);
									Sprite[] markers;
									if ((markers = pickPlayers(defendingTeam, 2, 33, false, false))[0] != null) {
										markers[0].setOffset(768, 1281);
									}
									if (markers[1] != null) {
										markers[1].setOffset(-768, 3841);
									}
								} else {
									Sprite[] throwers;
									(throwers = pickPlayers(attackingTeam, 3, 33, false, true))[0].setAction(20, true);
									throwers[1].setOffset(768, 1280);
									throwers[1].setAction(22, true);
									throwers[2].setOffset(-768, 3840);
									throwers[2].setAction(21, true);
									selectPlayer(pickPlayers(defendingTeam, 1, 33, false, true)[0]);
									controlled.setOffset(0, 2048);
									controlled.setAction(6, true);
								}
								Sound.play(5, 1);
								showControlled = true;
								showTarget = false;
							}
							if (frame == 10) {
								// a penalty of the shoot-out was taken
								cooldownB = 33;
								if (period == 4) {
									// Shoot-out: scores[4/5] hold the kicks left, starting at 5.
									// The low byte of scores[2/3] holds the goals, and bits 8+2k
									// hold kick k's mark (1 scored, 2 missed). The first clause
									// adds both the goal and its mark.
									scores[4 + attackingTeam]--;
									if ((energy & 0xc) != 0) {
										scores[2 + attackingTeam]++;
										scores[2 + attackingTeam] += 1 << 8 + (penaltyRound << 1);
									} else {
										scores[2 + attackingTeam] += 2 << 8 + (penaltyRound << 1);
									}
									int decided;
									// Decided once one side cannot be caught. Home 3 against away
									// 1 with 1 kick left: 3 > 1 + 1. matchFlags bit 0 set means
									// the player's side lost.
									if ((scores[2] & 0xff) > (scores[3] & 0xff) + scores[5]) {
										decided = 1;
										matchFlags &= 0xc;
									} else if ((scores[2] & 0xff) + scores[4] < (scores[3] & 0xff)) {
										decided = 1;
										matchFlags = matchFlags & 0xc | 1;
									} else {
										decided = 0;
									}
									if (decided != 0) {
										int target = 35;
										nextScreen = 35;
										break stateDone;
									}
								} else {
									// Sudden death: scores[4/5] now count goals, and bits 18-19
									// hold this round's mark. It is decided only after team 1 has
									// kicked.
									if ((energy & 0xc) != 0) {
										scores[4 + attackingTeam]++;
										scores[2 + attackingTeam] |= 0x40000;
									} else {
										scores[2 + attackingTeam] |= 0x80000;
									}
									if (attackingTeam == 1 && scores[4] != scores[5]) {
										if (scores[4] > scores[5]) {
											matchFlags &= 0xc;
										} else {
											matchFlags = matchFlags & 0xc | 1;
										}
										int target = 35;
										nextScreen = 35;
										break stateDone;
									}
								}
								pickTaker().setAction(29, true);
								showControlled = true;
								showTarget = false;
							}
							if (frame == 11) {
								// free kick or penalty
								int kickX = ammoA;
								int kickY = ammoB;
								Sprite[] takers;
								// Outside the penalty area the kick is a free kick taken by an
								// outfield player, with the spot clamped inside the pitch. Inside
								// it the keeper is chosen, and a spot in the goal area is moved to
								// its corner.
								if (kickX <= 9216 && kickX >= -9216 || kickY >= 5161 || kickY <= -5161) {
									takers = pickPlayers(attackingTeam, 1, 7, false, true);
									if (kickX < -13440) {
										kickX = -13440;
									} else if (kickX > 13440) {
										kickX = 13440;
									}
									if (kickY < -8704) {
										kickY = -7680;
									} else if (kickY > 8704) {
										kickY = 7680;
									}
								} else {
									takers = pickPlayers(attackingTeam, 1, -2, false, true);
									if ((kickX > 12032 || kickX < -12032) && kickY < 2345 && kickY > -2345) {
										if (kickX > 0) {
											kickX = 12032;
										} else {
											kickX = -12032;
										}
										if (kickY > 0) {
											kickY = 2345;
										} else {
											kickY = -2345;
										}
									}
								}
								placeBall(kickX, kickY, 36, true);
								int toGoalX;
								if (attackingTeam == 0) {
									toGoalX = 13440 - kickX;
								} else {
									toGoalX = -13440 - kickX;
								}
								int toGoalY = -kickY;
								if (attackingTeam == 0 && kickX > 3200) {
									pairGrid[0][1] = 0;
									if (kickX > 9216) {
										wallSize = 2;
										pairGrid[0][0] = 10880;
									} else if (kickY <= 5161 && kickY >= -5161) {
										wallSize = 4;
										pairGrid[0][0] = 12160;
										if (kickY < 0) {
											toGoalY -= 1093;
										} else {
											toGoalY += 1093;
										}
									} else {
										wallSize = 3;
										pairGrid[0][0] = 12160;
									}
								} else if (attackingTeam == 1 && kickX < -3200) {
									pairGrid[0][1] = 0;
									if (kickX < -9216) {
										wallSize = 2;
										pairGrid[0][0] = -10880;
									} else if (kickY <= 5161 && kickY >= -5161) {
										wallSize = 4;
										pairGrid[0][0] = -12160;
										if (kickY < 0) {
											toGoalY -= 1093;
										} else {
											toGoalY += 1093;
										}
									} else {
										wallSize = 3;
										pairGrid[0][0] = -12160;
									}
								} else {
									wallSize = 0;
								}
								int dist = Sprite.max(Sprite.distance(toGoalX, toGoalY), 1);
								// These scales turn dist into fixed lengths along the line to
								// goal. 131072/dist gives 512 units, 599552/dist gives 2342 (the
								// wall distance), 65536/dist gives 256 units between wall men, and
								// 262144/dist gives 1024 units of run-up.
								int scale = 131072 / dist;
								(cameraPoint = new int[2])[0] = kickX + (toGoalX * scale >> 8);
								cameraPoint[1] = kickY + (toGoalY * scale >> 8);
								cameraTargetX = cameraPoint[0];
								cameraTargetY = cameraPoint[1];
								if (wallSize == 0) {
									if (attackingTeam == 0) {
										Sprite.setZone(0, kickX + 1280, 9216, -5161, 5161);
										Sprite.setZone(1, kickX + 2560, 9216, -5161, 5161);
									} else {
										Sprite.setZone(0, -9216, kickX - 2560, -5161, 5161);
										Sprite.setZone(1, -9216, kickX - 1280, -5161, 5161);
									}
									Sprite.applyZones();
									lastAngle = 3;
								} else {
									int zoneBottom;
									int zoneTop;
									if (kickY >= -5161 && kickY <= 5161) {
										if (kickY < 0) {
											zoneBottom = -2345;
											zoneTop = 5161;
										} else {
											zoneBottom = -5161;
											zoneTop = 2345;
										}
									} else {
										zoneBottom = -3753;
										zoneTop = 3753;
									}
									if (attackingTeam == 0) {
										Sprite.setZone(0, 0, 13440, zoneBottom, zoneTop);
										Sprite.setZone(1, 10624, 12032, zoneBottom, zoneTop);
									} else {
										Sprite.setZone(0, -12032, -10624, zoneBottom, zoneTop);
										Sprite.setZone(1, -13440, 0, zoneBottom, zoneTop);
									}
									Sprite.applyZones();
									// line up the defensive wall
									int wallScale = 599552 / dist;
									int wallX = kickX + (toGoalX * wallScale >> 8);
									int wallY = kickY + (toGoalY * wallScale >> 8);
									int gap = 65536 / dist;
									// The first wall man is offset by (wallSize - 1) * 128 across
									// the line, so the wall is centred on it.
									int posX = wallX + (toGoalY * gap * (wallSize - 1) >> 9);
									int posY = wallY - (toGoalX * gap * (wallSize - 1) >> 9);
									Sprite[] wall;
									int idx = (wall = pickPlayers(defendingTeam, wallSize, 7, false, true)).length;
									while (idx-- > 0) {
										if (wall[idx] != null && (wall[idx].kind & 1) == 0) {
											wall[idx].posX = posX;
											wall[idx].posY = posY;
											wall[idx].setAction(23, true);
											posX -= toGoalY * gap >> 8;
											posY += toGoalX * gap >> 8;
										}
									}
									if (takers[0].team == 0) {
										lastAngle = 0;
									} else {
										lastAngle = 3;
									}
									cooldownB = 16;
									pointSpeed = 440;
									pairGrid[1][0] = cameraPoint[0];
									pairGrid[1][1] = cameraPoint[1];
								}
								Sprite.setMarkDistance(1536, attackingTeam);
								Sprite.setMarkDistance(2342, defendingTeam);
								Sprite.setTeamMode(98, attackingTeam);
								Sprite.setTeamMode(98, defendingTeam);
								Sprite.setReaction(136);
								takers[0].heading = Sprite.angleTo(toGoalX, toGoalY);
								int backScale = 262144 / dist;
								takers[0].posX = ballX - (toGoalX * backScale >> 8);
								takers[0].posY = ballY - (toGoalY * backScale >> 8);
								takers[0].velX = 0;
								takers[0].velY = 0;
								if (takers[0].team == 0) {
									takers[0].setAction(32, true);
									selectPlayer(takers[0]);
								} else {
									takers[0].setAction(36, true);
								}
								if (wallSize != 0) {
									Sprite[] attackers;
									int idx = (attackers = pickPlayers(attackingTeam, 5, 7, false, true)).length;
									while (idx-- > 0) {
										Sprite mate;
										if ((mate = attackers[idx]) != takers[0]) {
											if (attackingTeam == 0) {
												mate.posX = 9600 + Sprite.random(2048);
											} else {
												mate.posX = -11648 + Sprite.random(2048);
											}
											if (kickY <= 5161 && kickY >= -5161) {
												if (kickY < 0) {
													mate.posY = Sprite.random(5161);
												} else {
													mate.posY = -5161 + Sprite.random(5161);
												}
											} else {
												mate.posY = -5161 + (Sprite.random(5161) << 1);
											}
											mate.setAction(24, true);
										}
									}
									Sprite[] helpers;
									if (wallSize == 3 && (helpers = pickPlayers(attackingTeam, 1, 57, false, true))[0] != takers[0]) {
										int angle;
										if (((kickY < 0 ? 1 : 0) ^ (attackingTeam == 1 ? 1 : 0)) != 0) {
											angle = takers[0].heading + 21;
										} else {
											angle = takers[0].heading - 21;
										}
										helpers[0].posX = kickX + (2342 * Sprite.cos(angle) >> 8);
										helpers[0].posY = kickY + (2342 * Sprite.sin(angle) >> 8);
										helpers[0].setAction(24, true);
									}
								}
								showMessage(matchTexts[3], 0);
								Sound.play(5, 1);
								showControlled = true;
								showTarget = true;
							}
							if (frame == 12) {
								cameraSide = attackingTeam;
								int idx = players.length;
								while (idx-- > 0) {
									Sprite player = players[idx];
									if (attackingTeam == 0) {
										if (player.posX > 9216) {
											player.posX = 9216;
										}
									} else if (player.posX < -9216) {
										player.posX = -9216;
									}
									player.setAction(23, true);
								}
								setKicker(pickPlayers(attackingTeam, 1, -57, false, true)[0]);
								showMessage(matchTexts[17], 0);
								Sound.play(5, 1);
								showControlled = true;
								showTarget = false;
							}
							if (frame == 13) {
								// next penalty of the shoot-out
								cameraSide = attackingTeam;
								energy = 0;
								mainActor = null;
								setMirrored(attackingTeam == 1);
								int idx = players.length;
								while (idx-- > 0) {
									Sprite player;
									(player = players[idx]).posX = (player.slot << 8) - 1536 + Sprite.random(256);
									if (player.team == 0) {
										player.posY = 256 + Sprite.random(1024);
									} else {
										player.posY = -256 - Sprite.random(1024);
									}
									player.setAction(23, true);
								}
								setKicker(pickTaker());
								if (period == 4 && attackingTeam == 0 && penaltyRound == 0) {
									showMessage(matchTexts[11], 0);
								}
								Sound.play(5, 1);
								showControlled = true;
								showTarget = false;
							}
						}
						states: switch (frame) {
							case 1:
								runPlay();
								break;
							case 2:
								{
									if (cooldownB != 0) {
										cooldownB--;
										if ((energy & 0xc) != 0) {
											// Goal celebration: it starts at countdown 44, and at
											// 33 the message is cleared and bit 2 of matchFlags is
											// set.
											if (cooldownB == 44) {
												Sprite.setReaction(181);
												startCelebration();
												break;
											}
											if (cooldownB == 33) {
												showMessage((String) null, 1);
												matchFlags = matchFlags & 3 | 4;
												showControlled = false;
												showTarget = false;
											}
											break;
										}
										// At countdown 38, after the final whistle of a deciding
										// period, the match ends. Bit 0 is set for a loss and bit
										// 1 for a draw. A draw in period 1 under setting 10 = 2
										// also ends it.
										if ((energy & 0x600) == 0 && matchTime >= periodEnd && (period == 3 && scores[0] != scores[1]
												|| period == 1 && (scores[0] != scores[1] || settings[10][0] == 2)) && cooldownB == 38) {
											if (scores[0] > scores[1]) {
												matchFlags &= 0xc;
												int target = 35;
												nextScreen = 35;
												break;
											}
											if (scores[0] < scores[1]) {
												matchFlags = matchFlags & 0xc | 1;
												int target = 35;
												nextScreen = 35;
												break;
											}
											matchFlags |= 2;
											int target = 35;
											nextScreen = 35;
										}
										break;
									}
									if ((energy & 0xc) != 0) {
										Sound.stop();
										int target = 0;
										cooldownA = 0;
										break;
									}
									if ((energy & 0x200) != 0) {
										setAttacking(mainActor.team, true);
										int target = 12;
										cooldownA = 12;
										break;
									}
									if ((energy & 0x400) != 0) {
										setAttacking(mainActor.team, true);
										int target = 11;
										cooldownA = 11;
										break;
									}
									if (matchTime >= periodEnd) {
										// Period lengths use timeScale = 90 / length. With length
										// 10, timeScale is 9, the first half ends at 3300 ticks,
										// the second at 59400/9 = 6600, and extra time runs to
										// 1100 and then 2200. After period 3 the penalties start
										// (state 13).
										switch (period) {
											case 0:
												matchTime = periodEnd;
												periodEnd = 59400 / timeScale;
												resultTitle = 76;
												resultText = 145;
												break;
											case 1:
												matchTime = 0;
												periodEnd = 9900 / timeScale;
												resultTitle = 109;
												resultText = 143;
												break;
											case 2:
												matchTime = periodEnd;
												periodEnd = 19800 / timeScale;
												resultTitle = 76;
												resultText = 145;
												break;
											case 3:
												{
													period++;
													periodDirty = true;
													setAttacking(0, false);
													int target = 13;
													cooldownA = 13;
													resultTitle = 109;
													resultText = 144;
													int screenTarget = 33;
													nextScreen = 33;
													break states;
												}
											default:
												break;
										}
										period++;
										periodDirty = true;
										kickoffFlags |= 2;
										int target = 0;
										cooldownA = 0;
										int screenTarget = 33;
										nextScreen = 33;
										break;
									}
									if ((energy & 0x100) != 0) {
										setAttacking(pendingBody.team, true);
										int target = 11;
										cooldownA = 11;
										pendingBody.marks = 0;
										pendingBody = null;
										break;
									}
									if ((energy & 3) != 0) {
										setAttacking(mainActor.team, true);
										int target = 6;
										cooldownA = 6;
										break;
									}
									if ((energy & 0x10) != 0) {
										if (mainActor.team != 0) {
											setAttacking(0, false);
											int target = 4;
											cooldownA = 4;
											break;
										}
										setAttacking(1, false);
										int target = 3;
										cooldownA = 3;
										break;
									}
									if ((energy & 0x20) != 0) {
										if (mainActor.team == 0) {
											setAttacking(1, false);
											int target = 4;
											cooldownA = 4;
											break;
										}
										setAttacking(0, false);
										int target = 3;
										cooldownA = 3;
										break;
									}
									int target = 1;
									cooldownA = 1;
									break;
								}
							case 3:
								// Set-piece camera: it shows the target spot first, waits for a
								// key, pans back, and then waits until someone has the ball.
								switch (lastAngle) {
									case 0:
										if (cooldownB != 0) {
											cooldownB--;
											break states;
										}
										(cameraPoint = new int[2])[0] = pairGrid[0][0];
										cameraPoint[1] = pairGrid[0][1];
										pointSpeed = 440;
										lastAngle++;
										break states;
									case 1:
										if (keys != 0) {
											cameraPoint[0] = pairGrid[1][0];
											cameraPoint[1] = pairGrid[1][1];
											lastAngle++;
										}
										break states;
									case 2:
										if (Sprite.abs(cameraPoint[0] - cameraTargetX) < 66 && Sprite.abs(cameraPoint[1] - cameraTargetY) < 66) {
											lastAngle++;
										}
										break states;
									case 3:
										if (ballOwner != null) {
											cameraPoint = null;
											pointSpeed = 66;
											Sprite.setTeamMode(66, 0);
											Sprite.setTeamMode(66, 1);
											energy = 0;
											mainActor = null;
											clockRunning = true;
											lastAngle++;
										}
										break states;
									default:
										runPlay();
										// The corner phase ends once the ball leaves the attacking
										// third, or returns toward the kicking side's own half.
										if (ballX < 10624 && ballX > -10624 || ballX > 0 && attackingTeam == 1 || ballX < 0 && attackingTeam == 0) {
											int target = 1;
											cooldownA = 1;
										}
										break states;
								}
							case 4:
								if (ballX < 9216 && ballX > -9216) {
									int target = 1;
									cooldownA = 1;
								}
								break;
							case 5:
								runKickoff();
								break;
							case 6:
								if (ballY < 8704 && ballY > -8704 || ballZ <= 36) {
									int target = 1;
									cooldownA = 1;
								}
								break;
							case 10:
								{
									if (cooldownB != 0) {
										cooldownB--;
										break;
									}
									setAttacking(attackingTeam, true);
									if (attackingTeam == 0) {
										penaltyRound++;
										// After five rounds the shoot-out turns into sudden death
										// (period 5). There the marks are cleared after each
										// round.
										if (period == 5) {
											scores[2] &= ~0xc0000;
											scores[3] &= ~0xc0000;
										} else if (penaltyRound == 5) {
											period++;
											periodDirty = true;
										}
									}
									int target = 13;
									cooldownA = 13;
									break;
								}
							case 11:
								switch (lastAngle) {
									case 0:
										if (cooldownB != 0) {
											cooldownB--;
											break states;
										}
										cameraPoint[0] = pairGrid[0][0];
										cameraPoint[1] = pairGrid[0][1];
										lastAngle++;
										break states;
									case 1:
										if (keys != 0) {
											cameraPoint[0] = pairGrid[1][0];
											cameraPoint[1] = pairGrid[1][1];
											lastAngle++;
										}
										break states;
									case 2:
										if (Sprite.abs(cameraPoint[0] - cameraTargetX) < 66 && Sprite.abs(cameraPoint[1] - cameraTargetY) < 66) {
											Sound.stop();
											lastAngle++;
										}
										break states;
									default:
										if (ballOwner != null) {
											int target = 1;
											cooldownA = 1;
											break states;
										}
										holdTeam(0);
										holdTeam(1);
										alignTeam(0);
										alignTeam(1);
										break states;
								}
							case 12:
								if (ballVelX != 0) {
									cameraPoint = null;
									int target = 1;
									cooldownA = 1;
									break;
								}
								holdTeam(0);
								holdTeam(1);
								alignTeam(0);
								alignTeam(1);
								break;
							case 13:
								{
									if (ballVelX != 0) {
										cameraPoint[1] = 0;
										if (attackingTeam == 0) {
											cameraPoint[0] = 12416;
										} else {
											cameraPoint[0] = -12416;
										}
									}
									// The penalty is over once the ball produced an event, or the
									// ball was touched and slowed below 46.
									if (ballEvents == 0 && (lastTouch == null || Sprite.distance(ballVelX, ballVelY) >= 46)) {
										break;
									}
									energy |= ballEvents;
									int target = 10;
									cooldownA = 10;
									break;
								}
							default:
								break;
						}
					}
					Sprite.updateTeam(0);
					Sprite.updateTeam(1);
					Sprite.updateAll();
					int idx = players.length;
					while (idx-- > 0) {
						players[idx].update();
					}
				}
				// camera
				if (!paused) {
					if (cameraFollow != null) {
						moveCamera(cameraFollow.posX, cameraFollow.posY, followSpeed, 8388607, false, false);
					} else if (cameraPoint != null) {
						moveCamera(cameraPoint[0], cameraPoint[1], pointSpeed, 8388607, false, false);
					} else if (frame != 0 && frame != 6 && lastTouch != null && ((lastTouch.kind & 1) == 0 && (lastTouch.status & 2) != 0
							&& (lastTouch.action != 30 || (3L & 1L << lastTouch.actionFrame) == 0L) || (lastTouch.kind & 1) != 0 && ballCarrier != null)) {
						int cos = Sprite.cos(lastTouch.heading);
						int sin = Sprite.sin(lastTouch.heading);
						int forward = lastTouch.velX * cos + lastTouch.velY * sin;
						int speed = Sprite.magnitude(lastTouch.velX, lastTouch.velY);
						int driftX = lastTouch.posX - anchorX;
						int driftY = lastTouch.posY - anchorY;
						project(lastTouch.posX, lastTouch.posY, 0, mirrored);
						if ((lastTouch.kind & 1) == 0 && forward < speed * scaleFactor
								|| (lastTouch.kind & 1) != 0 && lastTouch.action == 30 && (0x1e0L & 1L << lastTouch.actionFrame) != 0L) {
							cameraLocked = true;
						}
						// The lock is lost once the player leaves the middle square (45 to 83) or
						// moves more than 512 units (262144 = 512 squared) from the anchor.
						if (screenX < 45 || screenX > 83 || screenY < 45 || screenY > 83 || driftX * driftX + driftY * driftY > 262144) {
							cameraLocked = false;
						}
						if (!cameraLocked) {
							anchorX = lastTouch.posX;
							anchorY = lastTouch.posY;
							screenY = 0;
							if (lastTouch.team == 0) {
								screenX = 12;
							} else {
								screenX = -12;
							}
							int speedLimit;
							int range;
							if ((lastTouch.kind & 1) != 0 && ballCarrier != null && lastTouch.keeperMode == 3) {
								speedLimit = 46;
								range = 8388607;
							} else {
								speedLimit = 232;
								range = 123;
							}
							cameraSide = lastTouch.team;
							moveCamera(lastTouch.posX, lastTouch.posY, speedLimit, range, true, true);
						}
					} else if (frame != 0 && frame != 6) {
						if (cameraSide == 0) {
							screenX = 12;
						} else {
							screenX = -12;
						}
						screenY = 0;
						moveCamera(ballX, ballY, 465, 206, true, true);
					} else {
						moveCamera(ballX, ballY, 581, 256, false, true);
					}
					int viewOffset;
					if (!mirrored) {
						viewOffset = cameraTargetX;
					} else {
						viewOffset = -cameraTargetX;
					}
					int depth = cameraTargetY * 211 >> 8;
					int lift = cameraTargetY * 144 >> 8;
					// Perspective: the scale shrinks with depth. When the camera is centred, the
					// scale is 69694208 / 39673, about 1756, that is 6.86 in 8.8 fixed point.
					int scale = 69694208 / (depth - -39673);
					horizonX = 64 - (scale * viewOffset >> 16);
					horizonY = 64 + (scale * lift >> 16);
				}
				// pitch and its markings
				graphics.setColor(6723891);
				graphics.fillRect(0, barHeight, 128, 128 - (barHeight << 1));
				graphics.setClip(0, barHeight, 128, 128 - (barHeight << 1));
				graphics.setColor(16777215);
				int segmentStart = 0;
				int mirrorPass = 0;
				int lastX = 0;
				int lastY = 0;
				for (int idx = 0; idx < pitchLines.length; idx++) {
					// Code bits: the low 6 bits index an x,y pair in pitchPoints, and 0x40 negates
					// x. 0x100 redraws the segment mirrored, and 0x180 ends a segment.
					int code = pitchLines[idx] << 1;
					int base = horizonX;
					int px;
					if ((((code & 0x40) == 0 ? 1 : 0) ^ mirrorPass) != 0) {
						px = base + pitchPoints[code & 0x3f];
					} else {
						px = base - pitchPoints[code & 0x3f];
					}
					int py = horizonY - pitchPoints[(code & 0x3f) + 1];
					if (idx != segmentStart) {
						int toY = py;
						int toX = px;
						int fromY = lastY;
						int fromX = lastX;
						int visible = 0;
						int bottom = 128 - barHeight;
						if (fromX >= 0 && fromX <= 128 && fromY >= barHeight && fromY <= 128 - barHeight
								|| toX >= 0 && toX <= 128 && toY >= barHeight && toY <= 128 - barHeight) {
							visible = 1;
						} else if (Sprite.linesCross(fromX, fromY, toX, toY, barHeight, 0, 128, barHeight)) {
							visible = 1;
						} else if (Sprite.linesCross(fromX, fromY, toX, toY, 0, barHeight, 0, bottom)) {
							visible = 1;
						} else if (Sprite.linesCross(fromX, fromY, toX, toY, 128, barHeight, 128, bottom)) {
							visible = 1;
						} else if (Sprite.linesCross(fromX, fromY, toX, toY, 0, bottom, 128, bottom)) {
							visible = 1;
						}
						if (visible != 0) {
							graphics.drawLine(fromX, fromY, toX, toY);
						}
						if (mirrorPass == 0 && (code & 0x100) != 0) {
							idx = segmentStart - 1;
							mirrorPass = 1;
							continue;
						}
						if ((code & 0x180) != 0) {
							segmentStart = idx + 1;
							mirrorPass = 0;
							continue;
						}
					}
					lastX = px;
					lastY = py;
				}
				// Spot 0 and the centre circle are drawn only when the centre is near the screen.
				// The other two spots are drawn only when far enough to the side.
				int centerHidden = horizonX >= -64 && horizonX <= 192 && horizonY >= -38 && horizonY <= 166 ? 0 : 1;
				int rightHidden = horizonX < 273 ? 1 : 0;
				int leftHidden = horizonX > -130 ? 1 : 0;
				int spot = pitchSpots.length;
				while (spot-- > 0) {
					if (spot == 0 && centerHidden != 0 || spot == 1 && leftHidden != 0 || spot == 2 && rightHidden != 0) {
						continue;
					}
					int code = pitchSpots[spot] << 1;
					int base = horizonX;
					int sx;
					if ((code & 0x40) == 0) {
						sx = base + pitchPoints[code];
					} else {
						code &= 0x3f;
						sx = base - pitchPoints[code];
					}
					graphics.fillRect(sx - 1, horizonY - pitchPoints[code + 1] - 1, 3, 3);
				}
				if (centerHidden == 0) {
					graphics.drawArc(horizonX - 62, horizonY - 33, 124, 70, 0, 360);
					graphics.setClip(0, 0, 128, 128);
				}
				graphics.setClip(0, barHeight, 128, 128 - (barHeight << 1));
				// collect the visible scenery, players and ball
				drawCount = 0;
				int itemIdx = sceneryItems.length;
				while (itemIdx-- > 0) {
					short[] item;
					project((item = sceneryItems[itemIdx])[1], item[2], item[3], false);
					short anchor = item[4];
					int left = screenX;
					if ((anchor & 8) != 0) {
						left -= item[5];
					} else if ((anchor & 1) != 0) {
						left -= item[5] >> 1;
					}
					if (left < 128 && left + item[5] >= 0) {
						int top = screenY;
						if ((anchor & 0x20) != 0) {
							top -= item[6];
						} else if ((anchor & 2) != 0) {
							top -= item[6] >> 1;
						}
						if (top < 128 && top + item[6] >= 0) {
							int[] entry;
							(entry = drawList[drawCount])[0] = item[0];
							entry[1] = item[1];
							entry[2] = item[2];
							entry[3] = item[3];
							entry[4] = screenX;
							entry[5] = screenY;
							entry[6] = anchor;
							drawCount++;
						}
					}
				}
				int playerIdx = players.length;
				while (playerIdx-- > 0) {
					Sprite player = players[playerIdx];
					// Visible players get a shadow under their feet. Off-screen players only get
					// an edge marker, and only when they are the controlled player or the pass
					// target.
					if (addDrawItem(0x20 | playerIdx, player.posX, player.posY, 0, 33, 32, 17)) {
						player.prepareFrame();
						graphics.setColor(5596723);
						graphics.fillRect(drawList[drawCount - 1][4] - 3, drawList[drawCount - 1][5] - 1, 6, 3);
						continue;
					}
					player.markOffscreen();
					boolean ownMarker;
					boolean passMarker;
					if (showControlled && player == controlled) {
						ownMarker = true;
						passMarker = false;
					} else {
						if (!showTarget || player != leftBarrier) {
							continue;
						}
						ownMarker = false;
						if ((player.marks & 1) != 0) {
							passMarker = true;
						} else {
							passMarker = false;
						}
					}
					drawMarker(ownMarker, passMarker);
				}
				if (ballCarrier == null) {
					addDrawItem(3, ballX, ballY, ballZ, 3, 0, 0);
					project(ballX, ballY, 0, mirrored);
					graphics.setColor(5596723);
					graphics.drawLine(screenX - 1, screenY, screenX + 1, screenY);
				}
				if (drawCount > 0) {
					int goalItem = -1;
					int ballItem = -1;
					int remaining;
					int idx = remaining = drawCount;
					while (idx-- > 0) {
						int type;
						if ((type = drawList[idx][0]) == 1) {
							goalItem = idx;
							continue;
						}
						if (type == 3) {
							ballItem = idx;
						}
					}
					// the far goal and a ball behind it are drawn last
					if (goalItem != -1) {
						if (ballItem != -1 && drawList[ballItem][3] >= drawList[goalItem][3]) {
							int[] swap = drawList[--remaining];
							drawList[remaining] = drawList[ballItem];
							drawList[ballItem] = swap;
						}
						int[] swap = drawList[--remaining];
						drawList[remaining] = drawList[goalItem];
						drawList[goalItem] = swap;
					}
					// sort the rest by depth
					while (remaining-- > 1) {
						int other = remaining;
						while (other-- > 0) {
							if (drawList[other][2] < drawList[remaining][2]) {
								int[] swap = drawList[other];
								drawList[other] = drawList[remaining];
								drawList[remaining] = swap;
							}
						}
					}
					for (int item = 0; item < drawCount; item++) {
						int type;
						switch (type = drawList[item][0]) {
							case 0:
								{
									int transform;
									if (drawList[item][1] <= 0) {
										transform = 0;
									} else {
										transform = 8192;
									}
									drawRegion(smallGoalImage, 25, 0, 0, 25, 28, transform, drawList[item][4], drawList[item][5] + 3,
											drawList[item][6]);
									break;
								}
							case 1:
								{
									int transform;
									if (drawList[item][1] <= 0) {
										transform = 0;
									} else {
										transform = 8192;
									}
									drawRegion(largeGoalImage, 40, 0, 0, 40, 37, transform, drawList[item][4], drawList[item][5] - 4,
											drawList[item][6]);
									break;
								}
							case 2:
								drawImage(flagImage, drawList[item][4], drawList[item][5], 6, 13, 36);
								break;
							case 3:
								drawBall(drawList[item][4], drawList[item][5]);
								break;
							default:
								{
									int playerIndex = drawList[item][0] & 0x1f;
									Sprite player;
									(player = players[playerIndex]).drawAt(drawList[item][4], drawList[item][5]);
									break;
								}
						}
					}
				}
				graphics.setClip(0, 0, 128, 128);
				// top bar: period, clock and score
				if (((matchFlags & 8) != 0 || paused || hudDirty) && screen == 45) {
					if (!paused && period != 4 && period != 5) {
						if (matchTime > periodEnd && !periodShown) {
							periodShown = true;
							periodDirty = true;
							timerDirty = true;
						}
						if (periodDirty) {
							setFont(1);
							graphics.setColor(0);
							graphics.fillRect(0, 0, hudLayout[2] + 20, barHeight);
							if (matchTime < periodEnd) {
								int textIndex;
								switch (period) {
									case 0:
										textIndex = 15;
										break;
									case 1:
										textIndex = 16;
										break;
									case 2:
										textIndex = 13;
										break;
									default:
										textIndex = 14;
										break;
								}
								drawString(matchTexts[textIndex], hudLayout[0], hudLayout[1], 20);
							}
							periodDirty = false;
						}
						if ((ticks & 0x1f) == 0 || timerDirty) {
							setFont(1);
							graphics.setColor(0);
							graphics.fillRect(hudLayout[2], 0, hudLayout[4] - hudLayout[2], barHeight);
							if (matchTime < periodEnd) {
								int seconds;
								// 11 ticks make one displayed second after timeScale. For example
								// matchTime 110 at timeScale 9 gives 90 seconds, shown as 01:30.
								int minutes = (seconds = matchTime * timeScale / 11) / 60;
								int secs = seconds % 60;
								String minuteText;
								if (minutes < 10) {
									minuteText = new StringBuffer().append('0').append(String.valueOf(minutes)).toString();
								} else {
									minuteText = String.valueOf(minutes);
								}
								String secondText;
								if (secs < 10) {
									secondText = new StringBuffer().append('0').append(String.valueOf(secs)).toString();
								} else {
									secondText = String.valueOf(secs);
								}
								drawString(new StringBuffer().append(minuteText).append(":").append(secondText).toString(), hudLayout[2],
										hudLayout[3], 20);
							} else {
								drawString(matchTexts[9], hudLayout[0], hudLayout[1], 20);
							}
							timerDirty = false;
						}
						if (scoreDirty) {
							setFont(1);
							graphics.setColor(0);
							graphics.fillRect(hudLayout[4] - 1, 0, 128 - (hudLayout[4] - 1), barHeight);
							int rowY = hudLayout[5];
							drawString(String.valueOf(scores[0]), hudLayout[4] + 1 + 13 + 1 + 2, rowY, 20);
							drawString("-", hudLayout[4] + 1 + 128 >> 1, rowY, 17);
							drawString(String.valueOf(scores[1]), 112, rowY, 24);
							graphics.setColor(11316396);
							graphics.fillRect(hudLayout[4] + 1, hudLayout[5], 13, 9);
							graphics.fillRect(114, hudLayout[5], 13, 9);
							drawImage(homeFlag, hudLayout[4] + 2, hudLayout[5] + 1, 11, 7, 20);
							drawImage(awayFlag, 115, hudLayout[5] + 1, 11, 7, 20);
							scoreDirty = false;
						}
					} else {
						graphics.setColor(0);
						graphics.fillRect(0, 0, 128, barHeight);
					}
				}
				// bottom bar: controlled player, shot power and shoot-out
				if (((matchFlags & 8) != 0 || paused || hudDirty) && screen == 45) {
					if (paused) {
						graphics.setColor(0);
						graphics.fillRect(0, 128 - barHeight, 128, barHeight);
					} else {
						if (showControlled && controlled != null) {
							if (nameDirty) {
								hudDirty = false;
								graphics.setColor(0);
								graphics.fillRect(0, 128 - barHeight, hudLayout[6], barHeight);
								setFont(1);
								if (controlled.name != null) {
									drawString(controlled.name, hudLayout[11], hudLayout[12], 36);
								}
								nameDirty = false;
							}
							if (powerDirty) {
								graphics.setColor(0);
								graphics.fillRect(hudLayout[6], 128 - barHeight, 36, barHeight);
								if (Sprite.shotPower > 0) {
									int barX = hudLayout[6];
									int barY = hudLayout[7] - (barHeight >> 1) - 2;
									graphics.setColor(16777215);
									graphics.drawRect(barX, barY, 35, 4);
									graphics.setColor(16711680);
									graphics.fillRect(barX + 1, barY + 1, (35 * Sprite.shotPower >> 8) - 1, 3);
								}
								powerDirty = false;
							}
						}
						if (period == 4 && penaltyIcons != null) {
							drawRegion(penaltyBar, 76, 0, 0, 76, 13, 16384, hudLayout[15], hudLayout[17], 40);
							drawRegion(penaltyBar, 76, 0, 0, 76, 13, 0, hudLayout[15], hudLayout[18], 40);
							int markX = hudLayout[16] + 8;
							drawImage(homeFlag, markX, hudLayout[20], 11, 7, 3);
							drawImage(awayFlag, markX, hudLayout[19], 11, 7, 3);
							markX += 10;
							for (int kick = 0; kick < 5; kick++) {
								// Two bits per kick, starting at bit 8: 1 draws the scored icon
								// (top half) and 2 the missed icon (bottom half).
								int homeMark = scores[2] >> 8 + (kick << 1) & 3;
								int awayMark = scores[3] >> 8 + (kick << 1) & 3;
								if (homeMark == 1) {
									drawRegion(penaltyIcons, 7, 0, 0, 7, 7, 0, markX, hudLayout[20], 6);
								} else if (homeMark == 2) {
									drawRegion(penaltyIcons, 7, 0, 7, 7, 7, 0, markX, hudLayout[20], 6);
								}
								if (awayMark == 1) {
									drawRegion(penaltyIcons, 7, 0, 0, 7, 7, 0, markX, hudLayout[19], 6);
								} else if (awayMark == 2) {
									drawRegion(penaltyIcons, 7, 0, 7, 7, 7, 0, markX, hudLayout[19], 6);
								}
								markX += 12;
							}
						} else if (period == 5 && penaltyIcons != null) {
							drawRegion(suddenDeathBar, 28, 0, 0, 28, 13, 16384, hudLayout[21], hudLayout[23], 40);
							drawRegion(suddenDeathBar, 28, 0, 0, 28, 13, 0, hudLayout[21], hudLayout[24], 40);
							int markX = hudLayout[22] + 8;
							drawImage(homeFlag, markX, hudLayout[26], 11, 7, 3);
							drawImage(awayFlag, markX, hudLayout[25], 11, 7, 3);
							markX += 10;
							int homeMark = scores[2] >> 18 & 3;
							int awayMark = scores[3] >> 18 & 3;
							if (homeMark == 1) {
								drawRegion(penaltyIcons, 7, 0, 0, 7, 7, 0, markX, hudLayout[26], 6);
							} else if (homeMark == 2) {
								drawRegion(penaltyIcons, 7, 0, 7, 7, 7, 0, markX, hudLayout[26], 6);
							}
							if (awayMark == 1) {
								drawRegion(penaltyIcons, 7, 0, 0, 7, 7, 0, markX, hudLayout[25], 6);
							} else if (awayMark == 2) {
								drawRegion(penaltyIcons, 7, 0, 7, 7, 7, 0, markX, hudLayout[25], 6);
							}
						}
					}
				}
				drawMessage(64);
				if (!paused && indicatorDirty) {
					graphics.setColor(0);
					int left = hudLayout[6] + 35 + 1;
					graphics.fillRect(left, 128 - barHeight, 128 - left, barHeight);
					graphics.setColor(16776960);
					graphics.fillRect(124, 126, 1, 1);
					graphics.fillRect(123, 125, 3, 1);
					graphics.fillRect(122, 124, 5, 1);
					graphics.fillRect(121, 123, 7, 1);
					indicatorDirty = false;
				}
				// Key bit 8 opens the pause menu. It is cleared at once so the same press does not
				// select an item.
				if (!paused && (keys & 0x100) != 0) {
					paused = true;
					clearKeys();
					Sound.stop();
					selectLabel = 118;
					backLabel = 1;
					int pauseKey = 256;
					keys &= ~0x100;
				}
				// pause menu
				if (paused) {
					selectLabel = 118;
					backLabel = 1;
					setFont(3);
					int titleY;
					if (gameMode > 7 && gameMode < 11 && (pauseTitle == 65 || pauseTitle == 105)) {
						titleY = 4;
					} else {
						titleY = 20;
					}
					drawTitleBar(titleY);
					drawString(texts[pauseTitle], 64, titleY + 6, 3);
					int bodyTop = menuBottom - 13 - 4;
					if (pauseTitle == 65 || pauseTitle == 105) {
						bodyTop -= textHeight;
					}
					setFont(1);
					drawMenu();
					drawSoftKeys(true);
					if (pauseTitle == 125) {
						if (softKey == 2 || softKey == 1 && selection == 0) {
							selection = 0;
							paused = false;
							resetView();
							hudDirty = true;
							releaseMatch();
							System.gc();
							if ((matchFlags & 8) == 0) {
								selectLabel = -1;
								backLabel = 1;
							}
							softKey = 0;
							break done;
						}
						if (softKey == 1) {
							if (selection == 1) {
								int target = 12;
								nextScreen = 12;
								break done;
							}
							// The last two items (sizes counted in three-int entries) ask to quit
							// to the menu or to restart.
							if (selection == (menuItems.length - 3) / 3 - 1) {
								String text = texts[134];
								if (gameMode > 7 && gameMode < 11) {
									text = new StringBuffer().append(text).append('|').append(texts[66]).toString();
								}
								pauseTitle = 105;
								menuItems = menuTable[11];
								textHeight = measureText(text, '|') + 4;
								layoutMenu((128 - textHeight - 6 * (menuItems.length / 3) >> 1) + textHeight);
								break done;
							}
							if (selection == menuItems.length / 3 - 1) {
								String text = texts[64];
								if (gameMode > 7 && gameMode < 11) {
									text = new StringBuffer().append(text).append('|').append(texts[66]).toString();
								}
								pauseTitle = 65;
								menuItems = menuTable[12];
								textHeight = measureText(text, '|') + 4;
								layoutMenu((128 - textHeight - 6 * (menuItems.length / 3) >> 1) + textHeight);
								break done;
							}
						}
					} else if (pauseTitle == 124) {
						if (softKey == 2) {
							pauseTitle = 125;
							menuItems = menuTable[6];
							layoutMenu(-1);
							saveSettings();
							break done;
						}
					} else if (pauseTitle == 105) {
						drawDivider(bodyTop + 13, true);
						String text = texts[134];
						if (gameMode > 7 && gameMode < 11) {
							text = new StringBuffer().append(text).append('|').append(texts[66]).toString();
						}
						drawParagraph(text, bodyTop + 13 + 3);
						if (softKey == 2 || softKey == 1 && selection == 0) {
							pauseTitle = 125;
							buildPauseMenu();
							saveSettings();
							break done;
						}
					} else if (pauseTitle == 65) {
						drawDivider(bodyTop + 13, true);
						String text = texts[64];
						if (gameMode > 7 && gameMode < 11) {
							text = new StringBuffer().append(text).append('|').append(texts[66]).toString();
						}
						drawParagraph(text, bodyTop + 13 + 3);
						if (softKey == 2 || softKey == 1 && selection == 0) {
							pauseTitle = 125;
							buildPauseMenu();
							saveSettings();
							break done;
						}
					}
					handleMenu();
				}
			} else if (screen == 0) {
				// language selection
				int fromLogo = lastScreen == 3 ? 1 : 0;
				int rowY = menuBottom - 4;
				if (fromLogo != 0) {
					drawBackground(true, -1);
					rowY = 45;
					drawTitleBar(29);
					setFont(3);
					drawString(languageNames[selection], 64, 35, 3);
				} else {
					if (lastScreen == 11) {
						drawLanguages(false, selection, languageNames);
					} else {
						drawTitleBar(20);
						setFont(3);
						drawString(languageNames[selection], 64, 26, 3);
						drawDivider(rowY, false);
					}
					rowY += 4;
				}
				setFont(1);
				int visible;
				int highlighted;
				int wraps;
				if (itemCount <= 4) {
					visible = itemCount;
					highlighted = selection;
					wraps = 0;
				} else {
					visible = 4;
					highlighted = 2;
					wraps = 1;
				}
				for (int row = 0; row < visible; row++) {
					int item = row;
					if (wraps != 0) {
						// With more than four languages the list wraps both ways, and the middle
						// row is the selected one.
						for (item = selection - (visible >> 1) + row; item < 0; item += itemCount) {}
						for (; item > itemCount - 1; item -= itemCount) {}
					}
					if (row == highlighted) {
						drawMenuItem(false, true, rowY, optionItems[item + 1]);
					} else {
						drawMenuItem(false, false, rowY, optionItems[item + 1]);
					}
					rowY += lineHeight + 1;
				}
				if (itemCount > 4) {
					drawRegion(arrowIcons, 6, 0, 4, 6, 4, 24576, 64, (fromLogo != 0 ? 29 : menuBottom) - 3, 33);
					drawRegion(arrowIcons, 6, 0, 4, 6, 4, 0, 64, rowY - 1 + 3, 17);
				}
				drawSoftKeys(false);
				if ((keys & 0x10) != 0) {
					if (--selection < 0) {
						selection = itemCount - 1;
					}
				} else if ((keys & 0x20) != 0) {
					selection = ++selection % itemCount;
				} else if (softKey == 1) {
					optionItems[0] = selection + 1;
					languageIndex = (byte) selection;
					clearKeys();
					if (lastScreen != 3) {
						int previous;
						nextScreen = previous = lastScreen;
					} else {
						int target = 1;
						nextScreen = 1;
					}
				} else if (softKey == 2) {
					int previous;
					nextScreen = previous = lastScreen;
				}
			} else if (screen == 1) {
				drawBackground(true, -1);
				drawTitleBar(44);
				setFont(3);
				drawString(texts[141], 64, 49, 3);
				setFont(1);
				int rowY = 60;
				for (int row = 0; row < itemCount; row++) {
					if (row == selection) {
						drawMenuItem(false, true, rowY, optionItems[row + 1]);
					} else {
						drawMenuItem(false, false, rowY, optionItems[row + 1]);
					}
					rowY += lineHeight + 1;
				}
				drawSoftKeys(false);
				if ((keys & 0x10) != 0) {
					if (--selection < 0) {
						selection = itemCount - 1;
					}
				} else if ((keys & 0x20) != 0) {
					selection = ++selection % itemCount;
				} else if (softKey == 1) {
					optionItems[0] = selection + 1;
					int target = 4;
					nextScreen = 4;
				}
			} else if (screen == 3) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 128, 128);
				drawImage(logoImage, 28, 64, 72, 16, 6);
				if (delayTicks < 24) {
					delayTicks++;
				} else {
					clearKeys();
					if (languageChosen == 0) {
						int target = 0;
						nextScreen = 0;
					} else {
						int target = 1;
						nextScreen = 1;
					}
				}
			} else if (screen == 4) {
				drawBackground(true, -1);
				drawImage(titleImage, 64, 31, 101, 33, 17);
				setFont(0);
				pollKeys();
				if (keys != 0) {
					int target = 5;
					nextScreen = 5;
				} else if (ticks % 11 < 5) {
					drawText(texts[130], '|', 64, 79, 3);
				}
			} else if (screen == 5) {
				drawScreenTitle(105);
				drawMenu();
				drawSoftKeys(false);
				handleMenu();
			} else if (screen == 6) {
				// match loading, one step per frame
				if (loadStep == 0) {
					backLabel = -1;
					selectLabel = -1;
					drawSoftKeys(false);
					Sound.stop();
					menuImage = null;
					trophyImage = null;
					menuItems = null;
					optionItems = null;
					System.gc();
					periodShown = false;
				}
				if (loadStep == 1) {
					players = new Sprite[22];
					for (int idx = 0; idx < 22; idx++) {
						players[idx] = new Sprite();
					}
					Sprite.rosterData = new byte[44];
					openResources();
					loadSprites();
					closeResources();
					Sound.load();
				}
				if (loadStep == 2) {
					loadAnimations();
				}
				if (loadStep == 3) {
					loadTeamData();
				}
				if (loadStep == 4) {
					loadPitch();
				}
				if (loadStep == 5) {
					loadFormations();
				}
				if (loadStep == 6) {
					loadTactics();
				}
				if (loadStep == 7) {
					loadPlayerNames();
					for (int idx = 0; idx < 22; idx++) {
						if (idx < playerNames.length) {
							players[idx].name = playerNames[idx];
						}
					}
					playerNames = null;
				} else if (loadStep == 8) {
					colorTable = new int[2][6];
					debris = new Sprite[2];
					chunkData = new byte[2][11];
					chunkIndex = new short[512];
					cellOccupancy = new byte[512];
					introDone = false;
					enemyPaths = new int[2][3];
					bullets = new Sprite[2];
					(enemyScores = new int[2])[0] = -1;
					enemyScores[1] = -1;
					enemies = new Sprite[2];
				} else if (loadStep == 9) {
					ballX = 0;
					ballY = 0;
					ballZ = 36;
					ballEvents = 0;
					ballVelX = 0;
					ballVelY = 0;
					ballVelZ = 0;
					ballCarrier = null;
					ballTrail = new int[60];
					addBallWeight(ballCell = cellAt(ballX, ballY), (short) 32);
					openResources();
					(ballFrames = new short[5][])[0] = loadImage(2957, 12, 3, 3);
					ballFrames[1] = loadImage(2969, 12, 3, 3);
					ballFrames[2] = loadImage(2981, 12, 3, 3);
					ballFrames[3] = loadImage(2993, 12, 3, 3);
					ballFrames[4] = loadImage(3005, 12, 3, 3);
					readResource(3017, 96);
					animations = new byte[15][][][];
					int pos = 0;
					byte count = resourceData[0];
					pos++;
					for (int anim = 0; anim < count; anim++) {
						byte id = resourceData[pos];
						pos++;
						byte frames = resourceData[pos];
						pos++;
						byte parts = resourceData[pos];
						pos++;
						// Animation record: id, frame count, part count, then two bytes per part
						// per frame.
						animations[id] = new byte[frames][parts][2];
						for (int f = 0; f < frames; f++) {
							for (int part = 0; part < parts; part++) {
								animations[id][f][part][0] = resourceData[pos];
								pos++;
								animations[id][f][part][1] = resourceData[pos];
								pos++;
							}
						}
					}
					closeResources();
				} else if (loadStep == 10) {
					drawList = new int[27][7];
					drawIndex = 0;
				} else if (loadStep == 11) {
					openResources();
					flagImage = loadImage(3170, 52, 6, 13);
					closeResources();
				} else if (loadStep == 12) {
					(hudLayout = new int[29])[0] = 3;
					hudLayout[1] = 1;
					hudLayout[2] = 35;
					hudLayout[3] = 1;
					hudLayout[4] = 70;
					hudLayout[5] = 1;
					hudLayout[6] = 80;
					hudLayout[7] = 128;
					hudLayout[8] = 35;
					hudLayout[11] = 3;
					hudLayout[12] = 127;
					hudLayout[15] = 118;
					hudLayout[16] = 42;
					hudLayout[17] = 115;
					hudLayout[18] = 102;
					hudLayout[19] = 108;
					hudLayout[20] = 95;
					hudLayout[21] = 118;
					hudLayout[22] = 90;
					hudLayout[23] = 115;
					hudLayout[24] = 102;
					hudLayout[25] = 108;
					hudLayout[26] = 95;
				} else if (loadStep == 13) {
					loadHud();
					System.gc();
				} else if (loadStep == 14) {
					loadMatchTexts();
					System.gc();
				} else if (loadStep == 15) {
					loadScenery();
				} else if (loadStep == 16) {
					viewX = 0;
					viewY = 0;
					cameraLocked = false;
					anchorX = 0;
					anchorY = 0;
					followSpeed = 232;
					pointSpeed = 66;
					cameraSide = 0;
				} else if (loadStep == 17) {
					releaseMatch();
					clockRunning = false;
					matchTime = 0;
					period = 0;
					resetView();
					matchFlags = 10;
					int length = settings[0][settings[0][0]];
					// Match length in minutes. 90 / length converts ticks to displayed time, and
					// each half lasts length * 330 ticks.
					timeScale = 90 / length;
					periodEnd = length * 330;
					extraTime = 0;
				} else if (loadStep == 18) {
					skillLevel = settings[1][0] - 1;
					teamSkills[0] = a_5[1];
					teamSkills[1] = a_5[skillLevel];
					controlRadius = unitRadii[skillLevel];
					teamAngles[0] = angleOffsets[skillLevel];
					teamAngles[1] = angleOffsets[1];
				} else if (loadStep == 19) {
					unpackResource();
					Sprite.initTeam(0);
					Sprite.initTeam(1);
				} else if (loadStep == 20) {
					int unused = 1;
					bulletTimer = 0;
					playCounter = 0;
					mode3 = -1;
					frame = -1;
					cooldownA = -1;
					messageTimer = 0;
					penaltyRound = 0;
					scores[0] = 0;
					scores[1] = 0;
					scores[2] = 0;
					scores[3] = 0;
					// Both teams start the shoot-out with five kicks left.
					scores[4] = 5;
					scores[5] = 5;
					Sprite.resetAll();
					kickoffFlags = 0;
					setAttacking(0, false);
					// Step 21 does nothing. At step 22 the match starts with random ends.
					resetKickoff();
				} else if (loadStep != 21 && loadStep == 22) {
					setMirrored(Sprite.random(2) == 0);
					int target = 0;
					cooldownA = 0;
					int screenTarget = 45;
					nextScreen = 45;
					break done;
				}
				loadStep++;
				drawScreenTitle(-1);
				setFont(1);
				drawString(matchTexts[8], 64, 54, 65);
				graphics.setColor(15658734);
				graphics.fillRect(30, 69, 68, 12);
				int unused = 0;
				graphics.setColor(13369361);
				graphics.fillRect(31, 70, 66, 10);
				graphics.setColor(2236962);
				graphics.fillRect(33, 72, 61, 6);
				graphics.setColor(13421772);
				// 23 steps fill the 60-pixel bar.
				int barWidth = 60 * loadStep / 23;
				graphics.fillRect(34, 73, barWidth, 4);
				if (texts != null) {
					setFont(1);
					drawString(new StringBuffer().append(texts[68]).append(" ").append(settings[0][settings[0][0]]).append(" ")
							.append(texts[111]).toString(), 64, 86, 65);
					setFont(1);
					drawString(new StringBuffer().append(texts[59]).append(" ").append(texts[settings[1][settings[1][0]]]).toString(), 64,
							96, 65);
				}
			} else if (screen == 17) {
				drawScreenTitle(70);
				drawMenu();
				drawSoftKeys(false);
				if (softKey == 1) {
					if (competition >= 0) {
						int target = 19;
						nextScreen = 19;
						break done;
					}
					int target = 29;
					nextScreen = 29;
					break done;
				}
				if (softKey == 2) {
					if (competition >= 0
							&& (gameMode == 9 && (savedModes & 2) != 0 || gameMode == 8 && (savedModes & 1) != 0 || gameMode == 10 && (savedModes & 4) != 0)) {
						int target = 18;
						nextScreen = 18;
						break done;
					}
					if (gameMode != 9 && gameMode != 8 && gameMode != 10) {
						int target = 5;
						nextScreen = 5;
						break done;
					}
					int target = 48;
					nextScreen = 48;
					break done;
				}
				handleMenu();
			} else if (screen == 19) {
				drawScreenTitle(titleIndex);
				drawMenu();
				drawSoftKeys(false);
				if (softKey == 2) {
					int target = 17;
					nextScreen = 17;
					break done;
				}
				handleMenu();
			} else if (screen != 21 && screen != 22) {
				if (screen == 48) {
					drawScreenTitle(12);
					drawMenu();
					drawSoftKeys(false);
					if (softKey == 2) {
						int target = 5;
						nextScreen = 5;
						break done;
					}
					handleMenu();
				} else if (screen == 25) {
					// league table
					int rows;
					if (gameMode == 8) {
						rows = 4;
					} else {
						rows = 3;
					}
					drawScreenTitle(96);
					if (scrollTop > 0) {
						drawRegion(arrowIcons, 6, 0, 4, 6, 4, 24576, 64, 14, 17);
					}
					if (scrollTop + rows < entrantCount) {
						drawRegion(arrowIcons, 6, 0, 4, 6, 4, 0, 64, 103, 17);
					}
					int listTop = 19;
					if (gameMode == 10) {
						String label = new StringBuffer().append(texts[60]).append(' ').toString();
						String division;
						if (secondDivision) {
							division = new StringBuffer().append(label).append(String.valueOf(1)).toString();
						} else {
							division = new StringBuffer().append(label).append(String.valueOf(2)).toString();
						}
						listTop += 5;
						drawTitleBar(24);
						listTop += 6;
						setFont(1);
						drawString(division, 64, 30, 3);
						listTop += 6;
					}
					drawEntrants(rows, listTop);
					drawSoftKeys(false);
					if (softKey == 2) {
						if (round == roundCount) {
							int target = 38;
							nextScreen = 38;
						} else if (resumeSaved) {
							int target = 30;
							nextScreen = 30;
						} else {
							int target = 5;
							nextScreen = 5;
						}
						awayTeam = -1;
					} else if (softKey == 1) {
						if (round < roundCount) {
							int target = 27;
							nextScreen = 27;
						} else if (gameMode != 10 || round != 15 || flickerTimer != 0) {
							int target = 27;
							nextScreen = 27;
						}
					} else if ((keys & 0x10) != 0) {
						if (scrollTop > 0) {
							scrollTop--;
						}
					} else if ((keys & 0x20) != 0 && scrollTop + rows < entrantCount) {
						scrollTop++;
					}
				} else if (screen == 19) {
					drawScreenTitle(-1);
					drawBackdrop(0, 64, 6);
					setFont(4);
					setFont(1);
					drawText(null, '|', 64, 46, 17);
					drawSoftKeys(false);
					if (softKey == 1) {
						int target = 0;
						nextScreen = 0;
						break done;
					}
				} else if (screen == 40) {
					drawScreenTitle(-1);
					drawBackdrop(0, 64, 6);
					drawString(texts[57], 64, 64, 3);
					if (delayTicks != 0) {
						delayTicks--;
					} else if (selection == 1) {
						int target = 5;
						nextScreen = 5;
					} else {
						int target = 27;
						nextScreen = 27;
					}
				} else if (screen == 23) {
					drawScreenTitle(-1);
					drawBackdrop(0, 64, 6);
					drawImage(trophyImage, 64, 64, imageWidth, imageHeight, 3);
					setFont(4);
					if (messageTimer > 0) {
						drawMessage(64);
					} else {
						messageTimer--;
					}
					setFont(0);
					drawSoftKeys(false);
					if (softKey == 2) {
						int target = 30;
						nextScreen = 30;
					} else if (softKey == 1 || messageTimer < 0) {
						if (gameMode != 9) {
							int target = 25;
							nextScreen = 25;
							resumeSaved = true;
						} else if (groupStage) {
							int target = 26;
							nextScreen = 26;
						} else {
							int target = 24;
							nextScreen = 24;
						}
					}
				}
			} else {
				drawScreenTitle(135);
				drawMenu();
				if (screen == 22) {
					drawImage(worldCupImage, 64, 106, 38, 38, 33);
				}
				drawSoftKeys(false);
				if (softKey == 2) {
					int target = 19;
					nextScreen = 19;
					break done;
				}
				if (softKey == 1) {
					competition = (byte) menuItems[selection * 3 + 2];
					titleIndex = menuItems[selection * 3];
					int group;
					switch (competition) {
						case 1:
							group = 1;
							break;
						case 2:
							group = 2;
							break;
						case 3:
							group = 3;
							break;
						case 4:
							group = 4;
							break;
						case 7:
							group = 0;
							break;
						case 8:
							group = 8;
							break;
						default:
							group = -1;
							break;
					}
					groupIndex = group;
					round = 0;
					if (competition != 6 && competition != 5) {
						int target = 30;
						nextScreen = 30;
						break done;
					}
					int target = 29;
					nextScreen = 29;
					break done;
				}
				handleMenu();
			}
			if (screen == 27) {
				// fixtures of the round
				drawScreenTitle(106);
				if (scrollTop > 0) {
					drawRegion(arrowIcons, 6, 0, 4, 6, 4, 24576, 64, 17, 33);
				}
				// Five fixtures are shown at a time, and flickerTimer holds the fixture count.
				if (scrollTop + 5 < flickerTimer) {
					drawRegion(arrowIcons, 6, 0, 4, 6, 4, 0, 64, 109, 17);
				}
				int rows;
				if (flickerTimer > 5) {
					rows = 5;
				} else {
					rows = flickerTimer;
				}
				int rowY = 23;
				drawDivider(20, true);
				for (int row = 0; row < rows; row++) {
					int fixture = row + scrollTop;
					byte home = byteDataB[fixture << 1];
					byte away = byteDataB[(fixture << 1) + 1];
					if ((fixture & 1) != 0) {
						graphics.setColor(10725237);
					} else if (fixture == 0) {
						graphics.setColor(8766418);
					} else {
						graphics.setColor(13421772);
					}
					graphics.fillRect(0, rowY, 128, 16);
					setFont(0);
					graphics.setColor(0);
					graphics.drawRect(12, rowY + 4, 12, 8);
					drawRegion(counterImage, 11, 0, home * 7, 11, 7, 0, 13, rowY + 4 + 1, 20);
					drawString(teamNames[home], 28, rowY + 8, 6);
					graphics.setColor(0);
					graphics.drawRect(104, rowY + 4, 12, 8);
					drawRegion(counterImage, 11, 0, away * 7, 11, 7, 0, 105, rowY + 4 + 1, 20);
					drawString(teamNames[away], 100, rowY + 8, 10);
					drawString("-", 64, rowY + 8, 3);
					if (lastScreen == 40 || round == roundCount || eliminated) {
						int homeGoals;
						int awayGoals;
						if (gameMode == 9 && !groupStage) {
							homeGoals = (home << 1) + 1;
							awayGoals = (away << 1) + 1;
						} else {
							// Goals are at offset 7 of a team's 16-short result block, or right
							// after the win count in a knockout cup.
							homeGoals = (home << 4) + 7;
							awayGoals = (away << 4) + 7;
						}
						drawString(String.valueOf(numberTable[homeGoals]), 57, rowY + 8, 10);
						drawString(String.valueOf(numberTable[awayGoals]), 71, rowY + 8, 6);
					}
					rowY += 16;
				}
				drawDivider(rowY, false);
				drawSoftKeys(false);
				if (softKey == 2 && round < roundCount && !eliminated) {
					if (gameMode == 9) {
						if (groupStage) {
							int target = 26;
							nextScreen = 26;
						} else {
							int target = 24;
							nextScreen = 24;
						}
					} else {
						int target = 25;
						nextScreen = 25;
					}
				} else if (softKey == 1 && lastScreen == 40 || softKey == 2) {
					if (gameMode != 9) {
						int target = 25;
						nextScreen = 25;
					} else if (groupStage) {
						int target = 26;
						nextScreen = 26;
					} else {
						int target = 24;
						nextScreen = 24;
					}
				} else if (softKey == 1) {
					if (!eliminated) {
						homeTeamId = entrants[0];
						awayTeamId = entrants[byteDataB[1] * 3];
						if (matchTeamNames == null) {
							matchTeamNames = new String[2];
						}
						// Away team indices above 16 are folded to 0.
						if ((awayTeam = byteDataB[1]) > 16) {
							awayTeam = 0;
						}
						homeFlag = new short[77];
						awayFlag = new short[77];
						// Flags come from the 11 by 7 counter sheet, 77 shorts per team.
						System.arraycopy(counterImage, byteDataB[0] * 11 * 7, homeFlag, 0, 77);
						System.arraycopy(counterImage, byteDataB[1] * 11 * 7, awayFlag, 0, 77);
						openResources();
						readResource(65410, 12876);
						unpackResource();
						matchTeamNames[0] = readTeamName(entrants[byteDataB[0] * 3]);
						matchTeamNames[1] = readTeamName(entrants[byteDataB[1] * 3]);
						closeResources();
						int target = 31;
						nextScreen = 31;
					}
				} else if ((keys & 0x10) != 0) {
					if (scrollTop > 0) {
						scrollTop--;
					}
				} else if ((keys & 0x20) != 0 && scrollTop + 5 < flickerTimer) {
					scrollTop++;
				}
			} else if (screen == 18) {
				drawScreenTitle(titleIndex);
				String text;
				if (selection == 1) {
					int skill = settings[1][savedSkill];
					text = new StringBuffer().append(texts[savedTitle]).append('|').append(texts[58]).append(' ')
							.append(String.valueOf(round + 1)).append('|').append(texts[59]).append(": ").append(texts[skill])
							.toString();
				} else {
					text = texts[115];
				}
				textHeight = measureText(text, '|') + 4;
				graphics.setColor(10725237);
				graphics.fillRect(0, 62, 128, textHeight);
				setFont(0);
				drawText(text, '|', 64, 64, 17);
				drawDivider(59, true);
				drawDivider(62 + textHeight, false);
				drawMenu();
				drawSoftKeys(false);
				if (softKey == 2) {
					int target = 5;
					nextScreen = 5;
					break done;
				}
				handleMenu();
			} else if (screen == 36) {
				drawScreenTitle(-1);
				drawBackdrop(0, 64, 6);
				if (trophyImage != null) {
					drawImage(trophyImage, 64, 64, imageWidth, imageHeight, 3);
				}
				if (messageTimer > 0) {
					setFont(4);
					drawMessage(64);
					setFont(1);
				} else {
					String text;
					if (!seasonOver) {
						text = new StringBuffer().append(texts[30]).append('|').append(texts[titleIndex]).toString();
					} else if (!secondDivision) {
						text = texts[29];
					} else {
						text = texts[28];
					}
					drawText(text, '|', 64, 64, 3);
				}
				drawSoftKeys(false);
				if (softKey == 1) {
					if (messageTimer > 0) {
						messageTimer = 0;
					} else {
						int target = 38;
						nextScreen = 38;
					}
				}
			} else if (screen == 38) {
				drawScreenTitle(titleIndex);
				drawDivider(24, true);
				drawMenu();
				drawSoftKeys(false);
				handleMenu();
			} else if (screen == 24) {
				// cup bracket
				drawScreenTitle(50);
				// Each bracket level widens the box by 8 and adds 48 >> level to its height, for
				// example 48 + 24 + 12 for three levels.
				int boxWidth = (cupLevel << 3) + 66;
				int boxHeight = 16;
				for (int level = 0; level < cupLevel; level++) {
					boxHeight += 48 >> level;
				}
				int boxLeft = 128 - boxWidth >> 1;
				graphics.setColor(7042411);
				graphics.fillRect(boxLeft, 14, boxWidth, boxHeight);
				graphics.setColor(13421772);
				graphics.fillRect(boxLeft + 2, 16, boxWidth - 4, boxHeight - 4);
				int middle = 14 + (boxHeight >> 1);
				graphics.setColor(4868927);
				graphics.fillRect(48, middle, 32, 1);
				drawBracket(48, middle, 0, 0, cupLevel, false);
				drawBracket(80, middle, 0, 0, cupLevel, true);
				int cupTop = 14 + (boxHeight - 32 >> 1);
				short[] sheet = cupImages;
				int cup;
				switch (competition) {
					case 5:
						cup = 1;
						break;
					case 6:
						cup = 0;
						break;
					case 7:
						cup = 2;
						break;
					case 8:
						cup = 3;
						break;
					default:
						cup = 4;
						break;
				}
				drawRegion(sheet, 28, 0, cup << 5, 28, 32, 0, 64, cupTop, 17);
				drawSoftKeys(false);
				if (softKey == 2) {
					if (round != roundCount && !eliminated) {
						if (round != 0) {
							int target = 5;
							nextScreen = 5;
						} else {
							int target = 30;
							nextScreen = 30;
						}
					} else {
						int target = 38;
						nextScreen = 38;
					}
				} else if (softKey == 1) {
					int target = 27;
					nextScreen = 27;
				}
			} else if (screen == 26) {
				// group tables
				int groups = entrantCount >> 2;
				drawScreenTitle(50);
				int unused = 0;
				// Four rows per group, so scrollTop 4 shows group B.
				char groupLetter = (char) (65 + (scrollTop >> 2));
				setFont(1);
				drawString(new StringBuffer().append(texts[75]).append(' ').append(groupLetter).toString(), 64, 20, 3);
				drawArrows(28, 94, 20);
				drawEntrants(4, 29);
				drawSoftKeys(false);
				if (softKey == 2) {
					if (round == 0) {
						int target = 30;
						nextScreen = 30;
					} else if (lastScreen != 38 && !eliminated) {
						int target = 5;
						nextScreen = 5;
					} else {
						int target = 38;
						nextScreen = 38;
					}
				} else if (softKey == 1) {
					if (round != 3) {
						int target = 27;
						nextScreen = 27;
					} else if (eliminated) {
						int target = 27;
						nextScreen = 27;
					} else {
						startKnockout();
						int target = 24;
						nextScreen = 24;
					}
				} else if ((keys & 4) != 0) {
					// Left and right move a whole group and wrap around at both ends.
					if ((scrollTop -= 4) < 0) {
						scrollTop = 4 * (groups - 1);
					}
				} else if ((keys & 8) != 0 && (scrollTop += 4) > 4 * (groups - 1)) {
					scrollTop = 0;
				}
			} else if (screen == 16) {
				drawScreenTitle(63);
				drawDivider(25, true);
				drawParagraph(texts[64], 28);
				drawMenu();
				drawSoftKeys(false);
				handleMenu();
			} else if (screen == 34) {
				drawScreenTitle(105);
				drawDivider(25, true);
				drawParagraph(texts[134], 28);
				drawMenu();
				drawSoftKeys(false);
				handleMenu();
			} else if (screen == 11) {
				drawScreenTitle(124);
				setFont(1);
				drawMenu();
				drawSoftKeys(true);
				if (softKey == 2) {
					int target = 5;
					nextScreen = 5;
					break done;
				}
				handleMenu();
			} else if (screen == 32) {
				int choice = settings[4][0];
				drawScreenTitle(36);
				drawTitleBar(27);
				drawArrows(9, 119, 31);
				setFont(3);
				drawString(texts[settings[4][choice]], 64, 33, 3);
				setFont(1);
				drawSettingBar(43, 65);
				drawSoftKeys(false);
				if (softKey == 2) {
					int previous;
					nextScreen = previous = lastScreen;
				} else if ((keys & 0xc) != 0) {
					if ((keys & 4) != 0) {
						if (--choice == 0) {
							choice = settings[4].length - 1;
						}
						settings[4][0] = choice;
					} else if ((keys & 8) != 0) {
						choice++;
						if (choice > settings[4].length - 1) {
							choice = 1;
						}
						settings[4][0] = choice;
					}
					applySetting(5, choice);
					delayTicks = 24;
				} else {
					tickSetting();
				}
			} else if (screen == 12) {
				drawScreenTitle(78);
				drawMenu();
				drawSoftKeys(false);
				if (softKey == 2) {
					if (paused) {
						int target = 45;
						nextScreen = 45;
						break done;
					}
					int target = 5;
					nextScreen = 5;
					break done;
				}
				handleMenu();
			} else if (screen == 13) {
				int choice = settings[6][0];
				drawScreenTitle(69);
				drawTitleBar(27);
				setFont(3);
				drawString(texts[settings[6][choice]], 64, 33, 3);
				drawArrows(9, 119, 31);
				setFont(1);
				drawSettingBar(43, 65);
				drawSoftKeys(false);
				if (softKey == 2) {
					int previous;
					nextScreen = previous = lastScreen;
				} else if ((keys & 0xc) != 0) {
					if ((keys & 4) != 0) {
						if (--choice == 0) {
							choice = settings[6].length - 1;
						}
					} else if ((keys & 8) != 0) {
						choice++;
						if (choice > settings[6].length - 1) {
							choice = 1;
						}
					}
					settings[6][0] = choice;
					settings[7][0] = choice;
					applySetting(7, choice);
					helpIndex = settings[7][choice];
					textHeight = measureText(texts[helpIndex], '|') + 4;
					delayTicks = 24;
				} else {
					tickSetting();
				}
			} else if (screen == 14) {
				// help pages
				int choice = settings[8][0];
				drawScreenTitle(83);
				drawTitleBar(27);
				setFont(3);
				drawString(texts[settings[8][choice]], 64, 33, 3);
				drawArrows(9, 119, 31);
				graphics.setColor(13421772);
				graphics.fillRect(0, 43, 128, textHeight);
				setFont(1);
				switch (helpIndex) {
					case 81:
						drawRegion(arrowIcons, 6, 0, 0, 6, 4, 0, 10, 50, 20);
						drawRegion(arrowIcons, 6, 0, 4, 6, 4, 0, 10, 72, 20);
						drawRegion(arrowIcons, 6, 0, 8, 6, 4, 0, 10, 94, 20);
						drawText(texts[81], '|', 25, 45, 20);
						break;
					default:
						drawText(texts[helpIndex], '|', 64, 43 + (textHeight >> 1), 3);
						break;
				}
				drawDivider(43 + textHeight, false);
				drawSoftKeys(false);
				if (softKey == 2) {
					int previous;
					nextScreen = previous = lastScreen;
				} else if ((keys & 0xc) != 0) {
					if ((keys & 4) != 0) {
						if (--choice == 0) {
							choice = settings[8].length - 1;
						}
					} else if ((keys & 8) != 0) {
						choice++;
						if (choice > settings[8].length - 1) {
							choice = 1;
						}
					}
					settings[8][0] = choice;
					settings[9][0] = choice;
					helpIndex = settings[9][choice];
					textHeight = measureText(texts[helpIndex], '|') + 4;
				}
			} else if (screen == 15) {
				// about and credits
				drawScreenTitle(0);
				drawTitleBar(27);
				drawArrows(9, 119, 31);
				int rowY = 43;
				setFont(3);
				if (page == 0) {
					drawString(texts[83], 64, 33, 3);
					setFont(1);
					for (int entry = scrollTop; entry < scrollEnd; entry++) {
						String prefix = "";
						String line;
						if (entry == 0) {
							line = midlet.getAppProperty("MIDlet-Name");
						} else {
							int textIdx;
							if ((textIdx = aboutTable[entry << 1]) == 157) {
								line = new StringBuffer().append(prefix).append(texts[textIdx]).append(' ')
										.append(midlet.getAppProperty("MIDlet-Version")).toString();
								String build;
								if ((build = midlet.getAppProperty("MIDlet-Build")) != null) {
									line = new StringBuffer().append(line).append("|Build ")
											.append(build).toString();
								}
							} else {
								line = aboutTexts[textIdx];
							}
						}
						setFont(1);
						textHeight = measureText(line, '|') + 4;
						graphics.setColor(13421772);
						graphics.fillRect(0, rowY, 128, textHeight);
						drawText(line, '|', 5, rowY + (textHeight >> 1), 6);
						rowY += textHeight;
					}
				} else {
					int headings = 1;
					drawString(texts[43], 64, 33, 3);
					for (int entry = scrollTop << 1; entry < 30; entry++) {
						graphics.setColor(13421772);
						String line;
						if ((entry & 1) != 0) {
							line = creditTexts[entry >> 1];
						} else {
							if (headings-- <= 0) {
								break;
							}
							line = texts[7 + creditOrder[entry >> 1]];
						}
						setFont(1);
						textHeight = measureText(line, '|') + 4;
						graphics.fillRect(0, rowY, 128, textHeight);
						drawText(line, '|', 64, rowY + (textHeight >> 1), 3);
						rowY += textHeight;
					}
				}
				drawDivider(rowY, false);
				drawSoftKeys(false);
				if (softKey == 2) {
					int previous;
					nextScreen = previous = lastScreen;
				} else if ((keys & 4) != 0) {
					if (page == 0) {
						if (scrollTop == 0) {
							page = 1;
							scrollTop = 14;
							int previousTop = scrollTop;
							scrollTop = 14 - 0;
						} else {
							pageBack(scrollTop);
						}
					} else if (scrollTop == 0) {
						page = 0;
						pageBack(aboutCount);
					} else {
						scrollTop--;
					}
				} else if ((keys & 8) != 0) {
					if (page == 0) {
						if (scrollTop >= aboutCount - 1) {
							page = 1;
							scrollTop = 0;
						} else {
							pageForward(scrollEnd);
						}
					} else if (scrollTop >= 14) {
						page = 0;
						pageForward(0);
					} else {
						scrollTop++;
					}
				} else if (softKey == 2) {
					int previous;
					nextScreen = previous = lastScreen;
				}
			} else if (screen == 29) {
				// group selection
				drawScreenTitle(titleIndex);
				drawTeamPanel(28);
				if (gameMode != 8 && competition != 6 && competition != 5) {
					drawFormations(6, 16, 3, 0);
					drawPageDots(6, 3, pageCount);
				} else {
					drawFormations(5, 2, 4, 1);
					drawPageDots(5, 4, pageCount);
				}
				int textIdx = formationTable[(formationPage + selection << 1) + 1];
				if (competition != -1) {
					if (textIdx == 87) {
						textIdx = 88;
					} else if (textIdx == 90) {
						textIdx = 91;
					}
				}
				setFont(1);
				drawString(texts[textIdx], 64, 30, 17);
				drawSoftKeys(false);
				if (softKey == 2) {
					if (!homeChosen) {
						if (gameMode != 8 && gameMode != 10) {
							if (competition != 6 && competition != 5) {
								int target = 17;
								nextScreen = 17;
							} else {
								int target = 22;
								nextScreen = 22;
							}
						} else {
							int target = 19;
							nextScreen = 19;
						}
					} else {
						homeChosen = false;
						int target = 30;
						nextScreen = 30;
					}
				} else if (softKey == 1) {
					if (!homeChosen) {
						groupIndex = formationTable[formationPage + selection << 1];
						if (gameMode == 8 && competition >= 0) {
							competition = 5;
						}
					} else {
						secondGroup = formationTable[formationPage + selection << 1];
					}
					int target = 30;
					nextScreen = 30;
				}
			} else if (screen == 30) {
				// team selection
				drawScreenTitle(titleIndex);
				drawTeamPanel(15);
				int panelHeight = 32;
				int panelWidth = 55;
				int panelTop = 30;
				int panelLeft = 36;
				graphics.setColor(3226161);
				graphics.fillRect(36, 30, 55, 32);
				graphics.setColor(7042411);
				graphics.drawRect(36, 30, 54, 31);
				drawImage(cursorImage, 64, 49, 19, 18, 3);
				setFont(1);
				drawString(texts[3], 64, 39, 33);
				drawString(texts[8], 79, 46, 33);
				drawString(texts[4], 79, 60, 33);
				drawString(texts[6], 49, 60, 33);
				drawString(texts[7], 49, 46, 33);
				if (!homeChosen) {
					drawTeamCard(0, 16, true, true, false);
				} else {
					drawTeamCard(0, 16, true, false, false);
					drawTeamCard(1, 16, true, true, false);
				}
				drawDivider(69, true);
				drawHint(2);
				drawSoftKeys(false);
				if (softKey == 2) {
					if (gameMode != 10 && gameMode != 8) {
						if (gameMode == 9) {
							if (competition >= 7) {
								int target = 21;
								nextScreen = 21;
							} else if (competition >= 5) {
								int target = 29;
								nextScreen = 29;
							} else {
								int target = 22;
								nextScreen = 22;
							}
						} else {
							int target = 29;
							nextScreen = 29;
						}
					} else if (competition != 7) {
						int target = 29;
						nextScreen = 29;
					} else {
						int target = 19;
						nextScreen = 19;
					}
				} else if (softKey == 1) {
					if (!homeChosen) {
						homeTeam = selection;
						homeTeamId = teamIds[(selection << 1) + 1];
						homeColor = (teamColors[homeTeam][0] << 16) + (teamColors[homeTeam][1] << 8) + teamColors[homeTeam][2];
						homeFlag = teamFlags[homeTeam];
						(matchTeamNames = new String[2])[0] = teamLabels[homeTeam];
						homeChosen = true;
						titleIndex = 137;
						if (competition >= 0) {
							int target = 23;
							nextScreen = 23;
						} else {
							int target = 29;
							nextScreen = 29;
						}
					} else {
						awayTeam = selection;
						awayFlag = teamFlags[awayTeam];
						matchTeamNames[1] = teamLabels[awayTeam];
						awayTeamId = teamIds[(selection << 1) + 1];
						int target = 31;
						nextScreen = 31;
					}
				} else {
					drawPageDots(teamCount, 8, pageCount);
				}
			} else if (screen == 31) {
				// kit selection
				drawScreenTitle(139);
				drawTeamPanel(20);
				drawTeamCard(0, 21, false, false, true);
				drawTeamCard(1, 21, false, false, true);
				drawDivider(59, true);
				drawTitleBar(46);
				drawString(texts[156], 64, 51, 3);
				graphics.setColor(13421772);
				graphics.fillRect(0, 62, 128, 41);
				drawDivider(103, false);
				graphics.setColor(12297313);
				graphics.fillRect(0, 72, 39, 13);
				graphics.fillRect(89, 72, 39, 13);
				int homeKitIndex = (kitChoice & 2) >> 1;
				drawString(texts[152 - homeKitIndex], 1, 78, 6);
				drawString(texts[152 - (kitChoice & 1)], 127, 78, 10);
				graphics.setColor(15980275);
				graphics.fillRect(0, 85, 38, 1);
				graphics.fillRect(90, 85, 39, 1);
				graphics.setColor(10725237);
				graphics.fillRect(40, 69, 16, 27);
				graphics.fillRect(72, 69, 16, 27);
				drawArrows(63, 66, 81);
				drawRegion(homeKitImages[homeKitIndex], 8, 0, 0, 8, 17, 0, 52, 74, 24);
				drawRegion(awayKitImages[kitChoice & 1], 8, 0, 0, 8, 17, 0, 76, 74, 20);
				drawSoftKeys(false);
				if (softKey == 2) {
					players = null;
					System.gc();
					if (competition >= 0) {
						awayTeam = -1;
						int target = 27;
						nextScreen = 27;
					} else {
						int target = 30;
						nextScreen = 30;
					}
				} else if (softKey == 1) {
					homeChosen = false;
					int target = 6;
					nextScreen = 6;
				} else if ((keys & 0xc) != 0) {
					if ((keys & 8) != 0) {
						// Four kit combinations wrap around: bit 1 is the home kit and bit 0 the
						// away kit.
						kitChoice = ++kitChoice % 4;
					} else if ((keys & 4) != 0 && --kitChoice < 0) {
						kitChoice = 3;
					}
				}
			} else if (screen == 33) {
				drawScreenTitle(resultTitle);
				drawScoreboard();
				drawDivider(25, true);
				drawMenu();
				drawSoftKeys(false);
				if (softKey == 1 && selection == 0) {
					releaseMatch();
					System.gc();
					if (resultText == 144) {
						openResources();
						penaltyIcons = loadImage(23553, 56, 7, 14);
						penaltyBar = loadImage(23609, 501, 76, 13);
						suddenDeathBar = loadImage(24110, 189, 28, 13);
						closeResources();
					}
					resetView();
					int target = 45;
					nextScreen = 45;
					break done;
				}
				handleMenu();
			} else if (screen == 35) {
				// final result
				drawScreenTitle(109);
				drawScoreboard();
				drawDivider(25, true);
				if (period > 3) {
					graphics.setColor(10529952);
					graphics.fillRect(0, 30, 128, 12);
					int homePenalties = scores[2] & 0xff;
					int awayPenalties = scores[3] & 0xff;
					if (period == 5) {
						homePenalties += scores[4];
						awayPenalties += scores[5];
					}
					String homeText = String.valueOf(homePenalties);
					String awayText = String.valueOf(awayPenalties);
					drawString("-", 64, 31, 17);
					drawString(homeText, 44, 31, 24);
					drawString(awayText, 84, 31, 20);
					drawString("( ", 44 - textWidth(homeText), 31, 24);
					drawString(new StringBuffer().append(" ) ").append(texts[127]).toString(), 84 + textWidth(awayText), 31, 20);
				}
				drawMenu();
				drawSoftKeys(false);
				handleMenu();
			} else if (screen == 42) {
				drawScreenTitle(62);
				drawDivider(25, true);
				drawParagraph(texts[132], 28);
				drawMenu();
				drawSoftKeys(false);
				handleMenu();
			}
			if (screen == 43) {
				drawBackdrop(0, 64, 6);
				setFont(1);
				drawText(texts[56], '|', 64, 64, 3);
				if (delayTicks != 0) {
					delayTicks--;
				} else {
					int target = 11;
					nextScreen = 11;
				}
			} else if (screen == 46) {
				midlet.notifyDestroyed();
			} else if (screen == 47 && screen == 47) {
				drawScreenTitle(72);
				drawDivider(32, true);
				setFont(1);
				drawSettingBar(35, 72);
				drawSoftKeys(false);
				if (softKey == 2) {
					int previous;
					nextScreen = previous = lastScreen;
				}
			}
			// Input is latched here only when the frame was not left early, so a screen change
			// never sees the keys of the frame that caused it.
			keys = pressedInput;
			heldKeys = heldInput;
		}
		// Queues the next frame on the display thread.
		Sound.display.callSerially(this);
	}
}
