/*
 * Runs an 8×8 match-three board for quest levels: it holds the gems, the tiles under them and
 * short-lived effect sprites, and advances them all on each call to tick. tick counts down the
 * refill delay, drops gems down each column and spawns new ones above the top, advances each gem's
 * own timer, commits or reverts finished swaps, then scans for vertical and horizontal runs to
 * combine. Combined gems mark the tiles beneath them, hit neighbouring tiles through killBlock2,
 * feed the counters that turn later spawns into heart or king gems, and report counts and score to
 * the MyGameLayer. initGameBoard must run before reset and tick, since isGrid, the tile grid and
 * every sprite call go through the layer it stores.
 */
package com.bratetra.limited.game;

import com.bratetra.limited.Global;
import com.bratetra.limited.PuyoponyoQuest;
import com.bratetra.limited.QuestLevel;
import com.bratetra.limited.Util;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;

public class GemManager {
    /**
     * Seconds with no gem in normal animation that tick waits before one random colour plays its
     * idle animation; the wait then starts again from zero.
     */
    private static final float ANIMATION_BUFFER = 0.5f;
    private static final String BubblePath = "3.game/Gem/Bubble/";
    private static final int ENDY = 780;
    private static final int HEART_COUNT = 80;
    private static final int KING_COUNT = 17;
    /**
     * Pixel origin of cell (0,0); fillGem places cell (i,j) at START_X + 80*i, START_Y + 80*j, so
     * cell (2,3) lands at (200, 380).
     */
    public static final int START_X = 40;
    public static final int START_Y = 140;
    /**
     * Idle time gathered by tick while isAllNoAnimation holds; it is left as it is while gems
     * animate and set to zero only when the idle animation fires.
     */
    private float animationBuffer;
    /**
     * Gems combined since the last heart spawn; raised by ordinary and king runs, row and column
     * clears, king deaths and randomKillAType, but not by bomb or same, and lowered by HEART_COUNT
     * in fillGem.
     */
    private int combineCount;
    private int currentLevel;
    /**
     * While false, tick returns at once and the board is frozen; reset sets it to false.
     */
    public boolean enable;
    /**
     * Recomputed each tick: true unless some gem reports inNormalAnimate.
     */
    private boolean isAllNoAnimation;
    /**
     * Counter behind king spawns; it grows by one per gem in runs, row and column clears and
     * randomKillAType, plus one more per run, and fillGem takes KING_COUNT off when it spawns a
     * king.
     */
    private int kingCombineCount;
    private int kingType;
    /**
     * Set when the board is emptied; the next refill then redraws each new gem's type until it
     * completes no run, and fillGem clears it as soon as any gem is spawned.
     */
    private boolean myClearAllGem;
    /**
     * Countdown in seconds that holds back fillGem; tick lowers it by dt and clamps it at zero.
     */
    public float myFillGemDelayTime;
    public MyGameLayer myGameLayer;
    /**
     * Once set, processFallAllGem drops all gems off the bottom after the board settles, and
     * isALLGemFall reports when they are gone.
     */
    public boolean myGameOverFlag;
    /**
     * Pool of candidate types used only while randomizeGemTypeArray draws the level's colours;
     * each drawn entry is removed from it.
     */
    private ArrayList<Integer> typeList;


    /**
     * Gems by column then row, [x][y]; null marks an empty cell. Gems fall toward row 0, and new
     * ones start at rows 8 and above.
     */
    private Gem myGemArray[][] = new Gem[8][8];
    /**
     * Tile grid the gems sit on; only initGameBoard in quest mode fills it, and several methods
     * read its cells without a null check.
     */
    private Board myBoardArray[][] = new Board[8][8];
    /**
     * Background tiles built by initBoardBG, one per cell, with a sprite chosen by the same cell
     * flag.
     */
    private Board myBoardBGArray[][] = new Board[8][8];

    /**
     * Cell flags for the current level in [x][y] form, as returned by isGrid; callers treat 0 as a
     * cell that takes no gem, and other values pick the tile sprite in initGameBoard.
     */
    private int[][] QUEST_LEVEL = new int[8][8];
    /**
     * The level's gem colours, QUEST_MODE_GEM_COUNT distinct values; randomizeType and the idle
     * animation draw uniformly from it.
     */
    private int[] myRandomGemTypeArray;


    private Random m_random;
    /**
     * Live GemEffect sprites; tick and EffectTick drop those no longer alive.
     */
    private ArrayList<GemEffect> effectList;
    /**
     * Gems whose finish should leave an apple behind, namely the third gem of a run of five or
     * more; tick matches them by reference when they finish.
     */
    private ArrayList<Gem> appleList;

    /**
     * The level is 1-based, since QuestBoard reads entry level-1 of QuestLevel.QUESTLEVEL; the
     * random source is seeded from the clock, so spawns differ from run to run.
     */
    public GemManager(final int level) {
        myRandomGemTypeArray = new int[Global.QUEST_MODE_GEM_COUNT];
        QuestBoard(level);
        this.m_random = new Random(System.currentTimeMillis());
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                myGemArray[i][j] = null;
                myBoardArray[i][j] = null;
            }
        }
        this.effectList = new ArrayList<>();
        this.appleList = new ArrayList<>();
    }

    private void QuestBoard(final int player_level) {
        int Y_pointer = 0;
        int X_pointer = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Level data is stored row by row as [y][x]; writing to column X_pointer and row 7
                // - Y_pointer turns it into [x][y] form and flips it, so data row 0 becomes board
                // row 7 and data row 7 becomes board row 0.
                QUEST_LEVEL[X_pointer][7 - Y_pointer] = QuestLevel.QUESTLEVEL[player_level - 1][y][x];
                X_pointer++;
            }
            Y_pointer++;
            X_pointer = 0;
        }
    }

    /**
     * Heart effect: extends the timer through the layer, shows a type-10 effect on the cell and
     * starts combining the heart if it is not combining yet. inCombine is passed through to both
     * layer calls.
     */
    private void addTime(final int chosenX, final int chosenY, final boolean inCombine) {
        myGameLayer.extendTime(inCombine);
        createEffectOn(10, chosenX, chosenY);
        final Gem g = myGemArray[chosenX][chosenY];
        myGameLayer.addTimeEffect(g.myX, g.myY, inCombine);
        if (g != null && g.myCombineTime <= 0.0f) {
            g.combine();
        }
    }

    /**
     * Combines every gem in the 3×3 block around the chosen cell that is not already combining,
     * clipped at the edges: at (0,0) only the four cells (0..1, 0..1) are visited. Only the count
     * goes to doCombineCalculation; tiles are not marked and the counters are not raised.
     */
    private void bomb(final int chosenX, final int chosenY) {
        int bombCount = 0;
        for (int x = chosenX - 1; x <= chosenX + 1 && x < 8; x++) {
            if (x >= 0) {
                for (int y = chosenY - 1; y <= chosenY + 1 && y < 8; y++) {
                    if (y >= 0) {
                        Gem g = myGemArray[x][y];
                        if (g != null && g.myCombineTime <= 0.0f) {
                            g.combine();
                            g.myStartCombine = false;
                            bombCount++;
                        }
                    }
                }
            }
        }
        myGameLayer.doCombineCalculation(bombCount, true,0);
    }

    /**
     * A swap needs two gems of different types, both selectable and exactly one step apart
     * orthogonally: (2,3) and (3,3) give 1 + 0 = 1 and pass, the diagonal (2,3) and (3,4) gives 2
     * and fails.
     */
    private boolean canSwapGem(final Gem gem1, final Gem gem2) {
        return gem1 != null && gem2 != null && gem1.myType != gem2.myType && gem1.canSelect() && gem2.canSelect()
                && Math.abs(gem1.myI - gem2.myI) + Math.abs(gem1.myJ - gem2.myJ) == 1;
    }

    /**
     * Row and column blocker tiles: type 15 clears the tile's row through horizontal, type 14 its
     * column through vertical, each only on a call where runCounter returns true. runCounter is
     * called for these two types only, because && stops before it for any other type. Returns
     * whether a clear ran.
     */
    private boolean checkHVBlock(final Board b) {
        if (b.myType == 15) {
            if (b.runCounter()) {
                horizontal(b.myI, b.myJ);
                return true;
            }
        } else if (b.myType == 14 && b.runCounter()) {
            vertical(b.myI, b.myJ);
            return true;
        }
        return false;
    }

    /**
     * Called after each ordinary run: every king (type 37) still owing combos loses one through
     * reduceRequest, and a king whose count reaches zero is combined in place, hitting
     * neighbouring tiles, raising combineCount and marking its tile.
     */
    private void checkKingsDie() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (myGemArray[x][y]!=null) {
                    if ((myGemArray[x][y].myType == 37) && myGemArray[x][y].comboRequest > 0) {
                        myGemArray[x][y].reduceRequest();
                        if (myGemArray[x][y].comboRequest <= 0) {
                            killBlock2(x, y);
                            myGemArray[x][y].combine();
                            combineCount++;
                            createEffectOn(myGemArray[x][y].myType, myGemArray[x][y].myI, myGemArray[x][y].myJ);
                            startClearBoard(x, y);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on tiles marked with myFlag 1 by startClearBoard. Flags run 0 untouched, 1 marked,
     * 2 cleared, and isAllClear wants 2 on every counted cell.
     */
    private void clearBoard(final int x, final int y) {
        final Board b = myBoardArray[x][y];
        if (b != null && b.myFlag == 1) {
            // Type 10 swaps to a type-9 sprite that fades out and ends cleared at flag 2.
            if (b.myType == 10) {
                b.removeSprite();
                b.createSpriteWithType(9);
                b.addSpriteIn(myGameLayer, 1);
                b.setPosByIJ(START_X, START_Y);
                b.fadeOut(0.3f);
                b.myFlag = 2;
            } else if (b.myType == 12) {
                b.fadeOutSpecial(0.3f);
                b.createSpriteWithType(10);
                b.addSpriteIn(myGameLayer, 1);
                b.setPosByIJ(START_X, START_Y);
                b.fadeIn(0.3f);
            } else if (b.myType == 13) {
                b.fadeOutSpecial(0.3f);
                b.createSpriteWithType(12);
                b.addSpriteIn(myGameLayer, 1);
                b.setPosByIJ(START_X, START_Y);
                b.fadeIn(0.3f);
                b.myFlag = 0;
            }
            // The layer is told for every marked tile, whatever its type.
            myGameLayer.handleClearBoard();
        }
    }

    /**
     * Puts an apple (type 11) straight into the cell with its special animation and no fall; tick
     * calls it when a gem from appleList finishes.
     */
    private void createApple(final int x, final int y) {
        (myGemArray[x][y] = new Gem()).reset();
        myGemArray[x][y].createSpriteWithType(11);
        myGemArray[x][y].addSpriteIn(myGameLayer, 2);
        myGemArray[x][y].setIJ(x, y);
        myGemArray[x][y].setPosByIJ(START_X, START_Y);
        myGemArray[x][y].runSpecialAnimation();
    }


    /**
     * Fills column x from row 0 upward: each empty counted cell takes the nearest gem above it in
     * another counted cell, and once none is left new gems are created above the board and slide
     * down. moveIndex is the row where the search for the next gem, or the next spawn slot,
     * begins, so gems keep their order.
     */
    private void fillGem(final int x, final boolean isInShuffle) {
        int moveIndex = -1;
        for (int y = 0; y < 8; y++) {
            if (myGemArray[x][y] == null) {
                final int flag = isGrid(x, y);
                Board b = myBoardArray[x][y];
                // Only cells with a nonzero flag, a counted tile and a tile type other than 13
                // receive gems; gems above pass over the others.
                if (b != null && flag != 0 && b.myType != 13 && b.isCount) {
                    if (moveIndex == -1) {
                        moveIndex = y + 1;
                    }
                    int yy = moveIndex;
                    while (yy < 8) {
                        if (myGemArray[x][yy] != null) {
                            // A gem above that is still moving or combining stops the whole column
                            // for this tick, leaving later rows empty until it settles.
                            if (!myGemArray[x][yy].canSelect()) {
                                return;
                            }
                            int flag2 = isGrid(x, yy);
                            b = myBoardArray[x][yy];
                            if (flag2 != 0 && b.myType != 13 && b.isCount) {
                                break;
                            }
                        }
                        ++yy;
                    }
                    // yy below 8 means a gem was found: it moves into row y, slides there, and the
                    // search resumes just above its old cell.
                    if (yy < 8) {
                        (myGemArray[x][y] = myGemArray[x][yy]).myJ = y;
                        myGemArray[x][y].moveTo(myGemArray[x][y].myX,  START_Y + y * 80);
                        myGemArray[x][yy] = null;
                        moveIndex = yy + 1;
                    }
                    if (myGemArray[x][y] == null) {
                        // From here spawns start at row 8, just above the board, or higher when
                        // earlier spawns in this column took that row.
                        if(moveIndex < 8){
                            moveIndex = 8;
                        }

                        int newType = 0;
                        final Gem gem = new Gem();
                        gem.reset();
                        myGemArray[x][y] = gem;
                        if (isInShuffle) {
                            // During a refill after clearing, the type is redrawn until it would
                            // not complete a run with gems already in place; returnTrue lets
                            // neighbours that are not selectable count.
                            do {
                                newType = randomizeType(true);
                            } while (hasCombination(x, y, newType, -1, -1, true));
                        } else {
                            newType = randomizeType(true);
                        }
                        // Every HEART_COUNT (80) combined gems turn the next new gem into type 10
                        // and take HEART_COUNT off the counter. On levels above 100, more than
                        // KING_COUNT (17) in kingCombineCount turns it into type 37 and takes
                        // KING_COUNT off.
                        if (combineCount < HEART_COUNT) {
                            // The king rule is only reached when no heart is due, so a heart wins
                            // when both counters are full.
                            if (currentLevel > 100) {
                                if (kingCombineCount > KING_COUNT) {
                                    newType = 37;
                                    kingCombineCount-=KING_COUNT;
                                }
                            }
                            myGemArray[x][y].createSpriteWithType(newType);
                        } else {
                            // newType keeps its random value here, so the check below takes the
                            // plain branch for a heart.
                            myGemArray[x][y].createSpriteWithType(10);
                            myGemArray[x][y].runSpecialAnimation();
                            combineCount -= HEART_COUNT;
                        }
                        if (newType != 37) {
                            myGemArray[x][y].addSpriteIn(myGameLayer, 2);
                        } else {
                            myGemArray[x][y].runKingAnimation();
                            myGemArray[x][y].addSpriteIn(myGameLayer, 2);

                        }
                        // The sprite is first placed at its spawn row (moveIndex, 8 or more) and
                        // only then given its real cell, so it slides down from above: with rows
                        // 5, 6 and 7 empty and nothing above, the three new gems start at rows 8,
                        // 9 and 10 and arrive in that order.
                        myGemArray[x][y].setIJ(x, moveIndex);
                        myGemArray[x][y].setPosByIJ(START_X, START_Y);
                        myGemArray[x][y].setIJ(x, y);
                        myGemArray[x][y].moveTo( START_X +x * 80,  START_Y + y * 80);
                        moveIndex++;
                        // tick reads myClearAllGem once per tick, so the rest of this tick's
                        // refill stays free of runs even after it is cleared here.
                        myClearAllGem = false;
                    }
                }
            }
        }
    }

    /**
     * Returns true while the board is still settling (a counted cell empty or holding a busy gem)
     * or when some selectable gem could form a run by moving one step.
     */
    private boolean findFirstCombination() {
        int i = 0;
        while (i < 8) {
            int j = 0;
            while (true) {
                if (j >= 8) {
                    i++;
                    break;
                }
                final int grid = isGrid(i, j);
                final Board b = myBoardArray[i][j];
                if (b != null && grid != 0 && b.myType != 13 && b.isCount) {
                    final Gem g = myGemArray[i][j];
                    // a playable cell that is still empty or moving means the board is not settled yet
                    if (g == null || !g.canSelect()) {
                        return true;
                    }
                }
                j++;
            }
        }
        // Each selectable gem is tried at each of its four neighbours with its own cell excluded
        // from the count. Example: in a row A B A A starting at x = 0, moving the A at x = 0 into
        // x = 1 finds A at x = 2 and x = 3, a count of 3.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                Gem g = myGemArray[x][y];
                if (g != null && g.canSelect()) {
                    // isGrid returns -1 off the board, which is not 0, so the explicit x and y
                    // bounds tests are what keep these lookups inside the grid.
                    int flag = isGrid(x - 1, y);
                    if (x > 0 && flag != 0 && hasCombination(x - 1, y, g.myType, x, y, false)) {
                        return true;
                    }
                    flag = isGrid(x + 1, y);
                    if (x + 1 < 8 && flag != 0 && hasCombination(x + 1, y, g.myType, x, y, false)) {
                        return true;
                    }
                    flag = isGrid(x, y - 1);
                    if (y > 0 && flag != 0 && hasCombination(x, y - 1, g.myType, x, y, false)) {
                        return true;
                    }
                    flag = isGrid(x, y + 1);
                    if (y + 1 < 8 && flag != 0 && hasCombination(x, y + 1, g.myType, x, y, false)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts gems of type 10 or above, which includes hearts, apples and kings; any such gem keeps
     * processCheckCombination from calling doNoMore.
     */
    private int getSpecialTypeCount() {
        int count = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (myGemArray[x][y] != null && myGemArray[x][y].myType >= 10) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Asks whether a gem of the given type placed at (x,y) would be part of a run in either
     * direction. changeI/changeJ name one cell that must not count, and returnTrue lets gems that
     * are not selectable count too.
     */
    private boolean hasCombination(final int x, final int y, final int type, final int changeI, final int changeJ, final boolean returnTrue) {
        return hasHorizontalCombination(x, y, type, changeI, changeJ, returnTrue) || hasVerticalCombination(x, y, type, changeI, changeJ, returnTrue);
    }

    /**
     * Counts same-type gems up to two to the right, then up to two to the left, starting from 1
     * for the cell itself. Each side stops at the edge, the excluded cell, an empty cell, another
     * type or, unless returnTrue, a busy gem. Kings need 5 and others 3; since each side adds at
     * most 2, a king reaches 5 only with two matching kings on each side.
     */
    private boolean hasHorizontalCombination(final int x, final int y, final int type, final int changeI, final int changeJ, final boolean returnTrue) {
        if (y < 0 || y >= 8) {
            return false;
        }
        int count = 1;
        for (int t1 = 1; t1 <= 2; t1++) {
            if (x + t1 >= 8) {
                break;
            }
            if (x + t1 < 0) {
                continue;
            }
            if (x + t1 == changeI && y == changeJ) {
                break;
            }
            final Gem g = myGemArray[x + t1][y];
            if (g == null || g.myType != type) {
                break;
            }
            if (!returnTrue && !g.canSelect()) {
                break;
            }
            count++;
        }
        // The right-hand total is tested first, so a run found on that side returns before the
        // left scan.
        if (type == 37) {
            if (count >= 5) {
                return true;
            }
        } else if (count >= 3) {
            return true;
        }
        for (int t2 = -1; t2 >= -2; t2--) {
            if (x + t2 < 0) {
                break;
            }
            if (x + t2 >= 8) {
                continue;
            }
            if (x + t2 == changeI && y == changeJ) {
                break;
            }
            final Gem g2 = myGemArray[x + t2][y];
            if (g2 == null || g2.myType != type) {
                break;
            }
            if (!returnTrue && !g2.canSelect()) {
                break;
            }
            count++;
        }
        if (type == 37) {
            if (count >= 5) {
                return true;
            }
        } else if (count >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as hasHorizontalCombination along column x: up to two gems at y+1 and y+2, then
     * two at y-1 and y-2, kings needing 5 and others 3.
     */
    private boolean hasVerticalCombination(final int x, final int y, final int type, final int changeI, final int changeJ, final boolean returnTrue) {
        if (x < 0 || x >= 8) {
            return false;
        }
        int count = 1;
        for (int t1 = 1; t1 <= 2; t1++) {
            if (y + t1 >= 8) {
                break;
            }
            if (y + t1 < 0) {
                continue;
            }
            if (x == changeI && y + t1 == changeJ) {
                break;
            }
            final Gem g = myGemArray[x][y + t1];
            if (g == null || g.myType != type) {
                break;
            }
            if (!returnTrue && !g.canSelect()) {
                break;
            }
            count++;
        }
        if (type == 37) {
            if (count >= 5) {
                return true;
            }
        } else if (count >= 3) {
            return true;
        }
        for (int t2 = -1; t2 >= -2; t2--) {
            if (y + t2 < 0) {
                break;
            }
            if (y + t2 >= 8) {
                continue;
            }
            if (x == changeI && y + t2 == changeJ) {
                break;
            }
            final Gem g2 = myGemArray[x][y + t2];
            if (g2 == null || g2.myType != type) {
                break;
            }
            if (!returnTrue && !g2.canSelect()) {
                break;
            }
            count++;
        }
        if (type == 37) {
            if (count >= 5) {
                return true;
            }
        } else if (count >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Combines every gem in the row given by the second argument that is not yet combining, with
     * the full per-gem work: neighbour tile hits, effect, tile marking, both counters and 1.5 ×
     * COMBINE_SCORE_BONUS score each. The neighbour hits go through checkHVBlock, so one clear can
     * set off further row or column clears.
     */
    private void horizontal(final int chosenX, final int ignoreI) {
        int beCombineCount = 0;
        for (int i = 0; i < 8; i++) {
            final Gem g = myGemArray[i][ignoreI];
            if (g != null && g.myCombineTime <= 0.0f) {
                killBlock2(i, ignoreI);
                g.combine();
                createEffectOn(g.myType, g.myI, g.myJ);
                startClearBoard(i, ignoreI);
                g.myStartCombine = false;
                combineCount++;
                kingCombineCount++;
                beCombineCount++;
                myGameLayer.incScore((int) (1.5f * Global.COMBINE_SCORE_BONUS));
            }
        }
        myGameLayer.doCombineCalculation(beCombineCount, true,0);
    }

    /**
     * Adds one of eight preloaded gem nodes held by the PuyoponyoQuest instance to the layer,
     * picked by type 1 to 8; any other type, or a null node, adds nothing.
     */
    private void inResGem(final int type) {
        if (type == 1) {
            if (PuyoponyoQuest.getInstance().gem_b != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_b);
            }
        } else if (type == 2) {
            if (PuyoponyoQuest.getInstance().gem_bl != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_bl);
            }
        } else if (type == 3) {
            if (PuyoponyoQuest.getInstance().gem_g != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_g);
            }
        } else if (type == 4) {
            if (PuyoponyoQuest.getInstance().gem_lb != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_lb);
            }
        } else if (type == 5) {
            if (PuyoponyoQuest.getInstance().gem_o != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_o);
            }
        } else if (type == 6) {
            if (PuyoponyoQuest.getInstance().gem_p != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_p);
            }
        } else if (type == 7) {
            if (PuyoponyoQuest.getInstance().gem_r != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_r);
            }
        } else if (type == 8) {
            if (PuyoponyoQuest.getInstance().gem_v != null) {
                myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_v);
            }
        }
    }

    /**
     * Hits the four orthogonal neighbours of (x,y): a type-13 tile is marked and cleared at once,
     * any other tile goes to checkHVBlock. Returns true if a type-13 tile was hit. Every neighbour
     * tile is dereferenced, so myBoardArray has to be built first.
     */
    private boolean killBlock2(int x, int y) {
        boolean clear = false;
        if (x + 1 < 8) {
            Board b = myBoardArray[x + 1][y];
            if (b.myType == 13 && x + 1 < 8) {
                b.myFlag = 1;
                clearBoard(x + 1, y);
                clear = true;
            } else {
                checkHVBlock(b);
            }
        }
        if (x - 1 >= 0) {
            Board b = myBoardArray[x - 1][y];
            if (b.myType == 13 && x - 1 >= 0) {
                b.myFlag = 1;
                clearBoard(x - 1, y);
                clear = true;
            } else {
                checkHVBlock(b);
            }
        }
        if (y + 1 < 8) {
            Board b = myBoardArray[x][y + 1];
            if (b.myType == 13 && y + 1 < 8) {
                b.myFlag = 1;
                clearBoard(x, y + 1);
                clear = true;
            } else {
                checkHVBlock(b);
            }
        }
        if (y - 1 >= 0) {
            Board b = myBoardArray[x][y - 1];
            if (b.myType == 13 && y - 1 >= 0) {
                b.myFlag = 1;
                clearBoard(x, y - 1);
                clear=true;
            } else {
                checkHVBlock(b);
            }
        }
        return clear;
    }

    /**
     * True when some selectable gem still has myNeedCheckCombinationFlag set; without one,
     * processCheckCombination skips the scan and looks for a stuck board instead.
     */
    private boolean needCheckCombination() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (myGemArray[x][y] != null && myGemArray[x][y].canSelect() && myGemArray[x][y].myNeedCheckCombinationFlag) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans columns for vertical runs, then rows for horizontal runs, of gems that canCombine and
     * share a type. From each start cell k advances to the last matching gem and the scan jumps
     * past it, so each run is handled once per pass. appearCount counts the runs found so far in
     * this tick across both passes and goes to doCombineCalculation.
     */
    private void processCheckCombination() {
        int i;
        int j;
        int k;
        if (needCheckCombination()) {
            int appearCount = 0;
            boolean playSound = false;
            for (i = 0; i < 8; i++) {
                for (j = 0; j < 8; ) {
                    k = j;
                    final Gem g;
                    if (((g = myGemArray[i][j]) != null) && g.canCombine()) {
                        g.myNeedCheckCombinationFlag = false;
                        final int startY = j;
                        k = j;
                        final int type = g.myType;
                        int y = j + 1;
                        while (y < 8) {
                            final Gem g2 = myGemArray[i][y];
                            if (g2 != null && g2.canCombine() && g2.myType == type) {
                                k = y;
                                y++;
                            } else {
                                break;
                            }
                        }
                        // A king run needs at least five kings (k - j of 4 or more); shorter ones
                        // are left alone by setting k back to j.
                        if (myGemArray[i][j].myType == 37) {
                            if (k - j < 4) {
                                k = j;
                            } else {
                                for (y = j; y <= k; y++) {
                                    if (myGemArray[i][y]!=null) {
                                        killBlock2(i, y);
                                        myGemArray[i][y].combine();
                                        combineCount++;
                                        kingCombineCount++;
                                        createEffectOn(myGemArray[i][y].myType, myGemArray[i][y].myI, myGemArray[i][y].myJ);
                                        startClearBoard(i, y);
                                    }
                                }
                                appearCount++;
                                kingCombineCount++;
                                myGameLayer.doCombineCalculation(k - j + 1, true, appearCount);
                            }
                        } else if (k - j < 2) {
                            k = j;
                        } else {
                            // A run of five or more leaves an apple at its third gem once that gem
                            // finishes: a run on rows 1 to 5 gives k - j = 4, and the gem at row 3
                            // goes into appleList.
                            final boolean appearApple = k - j >= 4;
                            // If the run starts with an apple, the apple's effect replaces the run
                            // and the scan ends for this tick; with inCombine true it clears every
                            // gem whose myCombineTime is not positive.
                            if (myGemArray[i][j].mySpecialType == 11) {
                                useSpecialGem(i, j, true);
                                return;
                            }
                            for (y = j; y <= k; y++) {
                                if (myGemArray[i][y]!=null) {
                                    killBlock2(i, y);
                                    myGemArray[i][y].combine();
                                    combineCount++;
                                    kingCombineCount++;
                                    createEffectOn(myGemArray[i][y].myType, myGemArray[i][y].myI, myGemArray[i][y].myJ);
                                    startClearBoard(i, y);
                                    // Hearts, column clears and same-type clears inside the run
                                    // fire right after their own gem is combined; apples (11) fire
                                    // only from the run's first cell, above.
                                    if (myGemArray[i][y].mySpecialType >= 10 && myGemArray[i][y].mySpecialType != 11) {
                                        useSpecialGem(i, y, true);
                                    }
                                    if (appearApple && y == startY + 2) {
                                        appleList.add(myGemArray[i][y]);
                                    }
                                }
                            }
                            appearCount++;
                            kingCombineCount++;
                            myGameLayer.doCombineCalculation(k - j + 1, true, appearCount);
                            // Each ordinary run counts every king down once; king runs neither
                            // call checkKingsDie nor set playSound.
                            checkKingsDie();
                            playSound = true;
                        }
                    }
                    j = k + 1;
                }
            }
            // Same handling as the column pass, along row j with x running from i to k.
            for (j = 0; j < 8; j++) {
                for (i = 0; i < 8; ) {
                    k = i;
                    final Gem g;
                    if (((g = myGemArray[i][j]) != null) && g.canCombine()) {
                        g.myNeedCheckCombinationFlag = false;
                        final int startX = i;
                        k = i;
                        final int type = g.myType;
                        int x = i + 1;
                        while (x < 8) {
                            final Gem g2 = myGemArray[x][j];
                            if (g2 != null && g2.canCombine() && g2.myType == type) {
                                k = x;
                                x++;
                            } else {
                                break;
                            }
                        }
                        if (myGemArray[i][j].myType == 37) {
                            if (k - i < 4) {
                                k = i;
                            } else {
                                for (x = i; x <= k; x++) {
                                    if (myGemArray[x][j]!=null) {
                                        killBlock2(x, j);
                                        myGemArray[x][j].combine();
                                        combineCount++;
                                        kingCombineCount++;
                                        createEffectOn(myGemArray[x][j].myType, myGemArray[x][j].myI, myGemArray[x][j].myJ);
                                        startClearBoard(x, j);
                                    }
                                }
                                appearCount++;
                                kingCombineCount++;
                                myGameLayer.doCombineCalculation(k - i + 1, true, appearCount);
                            }
                        } else if (k - i < 2) {
                            k = i;
                        } else {
                            final boolean appearApple = k - i >= 4;
                            if (myGemArray[i][j].mySpecialType == 11) {
                                useSpecialGem(i, j, true);
                                return;
                            }
                            for (x = i; x <= k; x++) {
                                if (myGemArray[x][j]!=null) {
                                    killBlock2(x, j);
                                    myGemArray[x][j].combine();
                                    combineCount++;
                                    kingCombineCount++;
                                    createEffectOn(myGemArray[x][j].myType, myGemArray[x][j].myI, myGemArray[x][j].myJ);
                                    startClearBoard(x, j);
                                    if (myGemArray[x][j].mySpecialType >= 10 && myGemArray[x][j].mySpecialType != 11) {
                                        useSpecialGem(x, j, true);
                                    }
                                    if (appearApple && x == startX + 2) {
                                        appleList.add(myGemArray[x][j]);
                                    }
                                }
                            }
                            appearCount++;
                            kingCombineCount++;
                            myGameLayer.doCombineCalculation(k - i + 1, true, appearCount);
                            checkKingsDie();
                            playSound = true;
                        }
                    }
                    i = k + 1;
                }
            }
            // The sound plays once per tick however many ordinary runs were found.
            if (playSound) {
                Global.playCombineSound();
            }
            return;
        }
        // Reached only when no gem asks for a check: with no possible move and no special gem
        // left, the layer is told the board is stuck.
        if (!findFirstCombination() && getSpecialTypeCount() == 0) {
            myGameLayer.doNoMore();
        }
    }

    /**
     * After game over, waits until every counted cell holds a selectable gem, then sends every gem
     * to y = -960, below the board; isALLGemFall tests for that same height.
     */
    private void processFallAllGem() {
        if (myGameOverFlag) {
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    final Gem g = myGemArray[x][y];
                    final int flag = isGrid(x, y);
                    final Board b = myBoardArray[x][y];
                    if (flag != 0 && b.myType != 13 && b.isCount && (g == null || !g.canSelect())) {
                        return;
                    }
                }
            }
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    final Gem g = myGemArray[x][y];
                    if (g != null) {
                        g.moveTo(g.myX, -960.0f);
                    }
                }
            }
        }
    }

    /**
     * Finishes swaps whose animation is done. If either gem would form a run at its destination,
     * the two change cells in the grid, take their new indices, drop their swap targets to -1 and
     * are set to mySwapX/mySwapY. Otherwise both are set to those positions and swapped back
     * toward each other, with their swap targets set to their own cells.
     */
    private void processSwapGem() {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (myGemArray[i][j] != null) {
                    final Gem g = myGemArray[i][j];
                    if (g.isSwapFinished()) {
                        final Gem g2 = myGemArray[g.mySwapI][g.mySwapJ];
                        // No cell is excluded here: both gems are still stored at their old
                        // cells, and canSelect refuses a gem mid-swap, so neither can extend the
                        // run being counted.
                        if (hasCombination(g.mySwapI, g.mySwapJ, g.myType, -1, -1, false) || hasCombination(g2.mySwapI, g2.mySwapJ, g2.myType, -1, -1, false)) {
                            myGemArray[i][j] = g2;
                            myGemArray[g.mySwapI][g.mySwapJ] = g;
                            g.myI = g.mySwapI;
                            g.myJ = g.mySwapJ;
                            g.mySwapJ = -1;
                            g.mySwapI = -1;
                            g.setPosX(g.mySwapX, g.mySwapY);
                            g2.myI = g2.mySwapI;
                            g2.myJ = g2.mySwapJ;
                            g2.mySwapJ = -1;
                            g2.mySwapI = -1;
                            g2.setPosX(g2.mySwapX, g2.mySwapY);
                        } else {
                            g.setPosX(g.mySwapX, g.mySwapY);
                            g2.setPosX(g2.mySwapX, g2.mySwapY);
                            g.swapTo(g2);
                            g2.swapTo(g);
                            g.mySwapI = g.myI;
                            g.mySwapJ = g.myJ;
                            g2.mySwapI = g2.myI;
                            g2.mySwapJ = g2.myJ;
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the level's colours: QUEST_MODE_GEM_COUNT distinct types drawn without replacement
     * from 1 to 8, so the count must not exceed the pool, as nextInt throws once the list is
     * empty. Twenty random pair swaps then reorder them.
     */
    private void randomizeGemTypeArray() {
        if (typeList!=null) {
            typeList.clear();
        }
        typeList=new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            typeList.add(Integer.valueOf(i));
        }
        // Above level 100 type 7 (held at index 6) is taken out of the pool and kingType becomes
        // 37. Example: level 120 draws from 1, 2, 3, 4, 5, 6 and 8.
        if (currentLevel > 100) {
            kingType = 7;
            typeList.remove(kingType - 1);
            kingType += 30;
        }
        for (int j = 0; j < Global.QUEST_MODE_GEM_COUNT; j++) {
            int a;
            Integer integer;
            a = m_random.nextInt(typeList.size());
            System.out.println("randomQ: " + a);
            integer = typeList.get(a);
            typeList.remove(a);
            myRandomGemTypeArray[j] = integer;
        }
        for (int i = 0; i < 20; i++) {
            int pos1 = m_random.nextInt(Global.QUEST_MODE_GEM_COUNT);
            int pos2 = m_random.nextInt(Global.QUEST_MODE_GEM_COUNT);
            int t = myRandomGemTypeArray[pos1];
            myRandomGemTypeArray[pos1] = myRandomGemTypeArray[pos2];
            myRandomGemTypeArray[pos2] = t;
        }
    }




    /**
     * Combines every gem of the chosen gem's type, itself included, that is not yet combining,
     * hitting neighbour tiles and showing effects. It neither marks the tiles under them nor
     * raises the heart and king counters; only the count goes to the layer.
     */
    private void same(final int chosenX, final int chosenY) {
        final Gem g = myGemArray[chosenX][chosenY];
        Global.playCombineSound();
        int count = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Gem gg = myGemArray[x][y];
                if (gg != null && gg.myCombineTime <= 0.0f && gg.myType == g.myType) {
                    killBlock2(x, y);
                    gg.combine();
                    createEffectOn(gg.myType, gg.myI, gg.myJ);
                    gg.myStartCombine = false;
                    count++;
                }
            }
        }
        myGameLayer.doCombineCalculation(count, true,0);
    }

    /**
     * Marks an untouched tile (flag 0) under a combining gem; clearBoard acts on it once that gem
     * finishes in tick. Tiles at 1 or 2 are left as they are.
     */
    private void startClearBoard(final int x, final int y) {
        final Board b = myBoardArray[x][y];
        if (b != null && b.myFlag == 0) {
            b.myFlag = 1;
        }
    }

    /**
     * Only starts the swap animation on both gems; the grid changes later in processSwapGem.
     * Returns true in every case.
     */
    private boolean swapGem(final Gem gem1, final Gem gem2) {
        gem1.swapTo(gem2);
        gem2.swapTo(gem1);
        return true;
    }

    /**
     * Column counterpart of horizontal: clears column ignoreI with the same per-gem work and
     * score.
     */
    private void vertical(final int ignoreI, final int chosenY) {
        int count = 0;
        for (int j = 0; j < 8; j++) {
            if (j >= 0) {
                final Gem g = myGemArray[ignoreI][j];
                if (g != null && g.myCombineTime <= 0.0f) {
                    killBlock2(ignoreI, j);
                    g.combine();
                    createEffectOn(g.myType, g.myI, g.myJ);
                    startClearBoard(ignoreI, j);
                    g.myStartCombine = false;
                    combineCount++;
                    kingCombineCount++;
                    count++;
                    myGameLayer.incScore((int) (1.5f * Global.COMBINE_SCORE_BONUS));
                }
            }
        }
        myGameLayer.doCombineCalculation(count, true,0);
    }

    /**
     * Removes effects that are no longer alive from the list and the layer and calls onExit on
     * each.
     */
    public void EffectTick(final float dt) {

        for (int i = 0; i < effectList.size(); i++) {
            final GemEffect ef = effectList.get(i);
            if (ef.isAlive) {
                continue;
            }
            effectList.remove(i);
            myGameLayer.removeChild(ef.mySprite, true);
            ef.onExit();
        }
    }

    /**
     * Detaches every effect sprite from the layer; the list keeps its entries until reset replaces
     * it.
     */
    public void clearALLEffect() {
        if (effectList != null) {
            for (int i = 0; i < effectList.size(); i++) {
                final GemEffect ef = effectList.get(i);
                myGameLayer.removeChild(ef.mySprite, true);
            }
        }
    }

    /**
     * Starts combining every gem and sets myClearAllGem, so the refill that follows is redrawn
     * until it holds no run.
     */
    public void clearAllGems() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Gem g = myGemArray[x][y];
                if (g != null)
                {
                    g.combine();
                    g.myStartCombine = false;
                }
            }
        }
        myClearAllGem = true;
    }

    /**
     * Effects sit at z-order 2050, above tiles (1) and gems (2), and are placed on cell (i,j) the
     * way a gem is.
     */
    public void createEffectOn(final int type, final int i, final int j) {
        final GemEffect ef = new GemEffect();
        ef.createSpriteWithType(type);
        ef.addSpriteIn(myGameLayer, 2050);
        ef.setIJ(i, j);
        ef.setPosByIJ(START_X, START_Y);
        ef.runAnimation();
        effectList.add(ef);
    }

    /**
     * Validates with canSwapGem; on success plays the exchange sound, starts the swap and resets
     * the layer's chain count, otherwise returns false without side effects.
     */
    public boolean doSwapGem(final Gem gem1, final Gem gem2) {
        if (canSwapGem(gem1, gem2)) {
            Global.playEff(Global.EFF_EXCHANGE);
            swapGem(gem1, gem2);
            myGameLayer.resetChainCount();
            return true;
        }
        return false;
    }

    /**
     * Returns the first selectable gem, scanning column by column, whose sprite contains the
     * point, or null.
     */
    public Gem getOBjectByTouchSprite(final CGPoint point) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                final Gem g = myGemArray[i][j];
                if (g != null && g.canSelect() && Util.onTouchSprite(g.mySprite, point)) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Hit test on an 80×80 square around each selectable gem's position from Util.pos: a gem
     * centred at (200, 300) takes inputs with x from 160 to 240 and y from 260 to 340.
     */
    public Gem getOBjectByXY(final int inputX, final int inputY) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                final Gem g = myGemArray[i][j];
                if (g != null && g.canSelect()) {
                    final CGPoint p = Util.pos(g.myX, g.myY);
                    if (p.x - 40.0f <= inputX && inputX <= p.x + 40.0f && p.y - 40.0f <= inputY && inputY <= p.y + 40.0f) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Bounds-checked lookup: null outside the 8×8 grid as well as for an empty cell.
     */
    public Gem getObject(final int i, final int j) {
        if (i < 0 || j < 0 || i >= 8 || j >= 8) {
            return null;
        }
        return myGemArray[i][j];
    }

    /**
     * Builds one background tile per cell, sprite by cell flag: 1, 2 and 3 give types 10, 12 and
     * 13, anything else 11.
     */
    public void initBoardBG() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Board b = new Board();
                b.reset();
                myBoardBGArray[x][y] = b;
                final int flag = isGrid(x, y);
                if (flag == 1) {
                    b.createSpriteWithType(10);
                } else if (flag == 2) {
                    b.createSpriteWithType(12);
                } else if (flag == 3) {
                    b.createSpriteWithType(13);
                } else {
                    b.createSpriteWithType(11);
                }
                b.addSpriteIn(myGameLayer);
                b.setIJ(x, y);
                b.setPosByIJ(START_X, START_Y);
            }
        }
    }

    /**
     * Binds the layer, loads the two panel sprite sheets once per layer and, in quest mode, builds
     * the tile grid. The layer is assigned first because isGrid reads its game mode.
     */
    public void initGameBoard(final MyGameLayer myGameLayer) {
        this.myGameLayer = myGameLayer;
        if (this.myGameLayer.myPanelNode == null) {
            CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(  "3.game/Panel/panel_Animation-hd.plist");
            this.myGameLayer.myPanelNode = CCSpriteSheet.spriteSheet( "3.game/Panel/panel_Animation-hd.png");
            this.myGameLayer.addChild(this.myGameLayer.myPanelNode, 1);
        }
        if (this.myGameLayer.myPanelNode2 == null) {
            CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(  "3.game/Panel/panel_Animation2-hd.plist");
            this.myGameLayer.myPanelNode2 = CCSpriteSheet.spriteSheet(  "3.game/Panel/panel_Animation2-hd.png");
            this.myGameLayer.addChild(this.myGameLayer.myPanelNode2, 1);
        }
        if (this.myGameLayer.myGameMode == Global.GAME_MODE_QUEST) {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    myBoardArray[i][j] = new Board();
                    myBoardArray[i][j].reset();
                    // Flags 1 to 5 give tile sprites 10, 12, 13, 14 and 15; any other flag gives
                    // 11.
                    final int flag = isGrid(i, j);
                    if (flag == 1) {
                        myBoardArray[i][j].createSpriteWithType(10);
                    } else if (flag == 2) {
                        myBoardArray[i][j].createSpriteWithType(12);
                    } else if (flag == 3) {
                        myBoardArray[i][j].createSpriteWithType(13);
                    } else if (flag == 4) {
                        myBoardArray[i][j].createSpriteWithType(14);
                    } else if (flag == 5) {
                        myBoardArray[i][j].createSpriteWithType(15);
                    } else {
                        myBoardArray[i][j].createSpriteWithType(11);
                    }
                    myBoardArray[i][j].addSpriteIn(this.myGameLayer, 1);
                    myBoardArray[i][j].setIJ(i, j);
                    myBoardArray[i][j].setPosByIJ(START_X, START_Y);
                    myBoardArray[i][j].addText();
                    if (myBoardArray[i][j].displayText != null) {
                        this.myGameLayer.addChild(myBoardArray[i][j].displayText, 2);
                    }
                }
            }
        }
        // myClearAllGem starts true so the first fill holds no ready-made runs.
        myClearAllGem = true;
        myGameOverFlag = false;
    }

    /**
     * True only after game over, once every gem has reached y = -960 or below.
     */
    public boolean isALLGemFall() {
        if (!myGameOverFlag) {
            return false;
        }
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Gem g = myGemArray[x][y];
                if (g != null && g.myY > -960.0f) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every counted cell (nonzero flag, tile not type 13) holds a gem that canSelect, so
     * none of them is empty or busy.
     */
    public boolean isALLGemSelected() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Gem g = myGemArray[x][y];
                final int flag = isGrid(x, y);
                final Board b = myBoardArray[x][y];
                if (flag != 0 && b.myType != 13 && b.isCount && (g == null || !g.canSelect())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every cell with a nonzero flag and a counted tile has that tile at flag 2,
     * cleared.
     */
    public boolean isAllClear() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final int flag = isGrid(x, y);
                final Board b = myBoardArray[x][y];
                if (flag != 0 && b.isCount && (b == null || b.myFlag != 2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True if any gem in the grid is no longer alive.
     */
    public boolean isAnyCombine() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Gem g = myGemArray[x][y];
                if (g != null && !g.isAlive) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cell flag at (x,y): -1 off the board, 0 for every cell outside quest mode, and the
     * QUEST_LEVEL value in quest mode; quest levels above 140 get -1 on every cell.
     */
    public int isGrid(final int x, final int y) {
        int result = -1;
        if (x >= 0 && x < 8 && y >= 0 && y < 8) {
            if (myGameLayer.myGameMode == Global.GAME_MODE_QUEST) {
                if (myGameLayer.myCurrQuestLevel <= 140) {
                    result = QUEST_LEVEL[x][y];
                }
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Stops running actions on every tile and gem sprite, hides it and fades it in over half
     * LEVEL_CLEAR_MENU_DURATION; stopping first keeps earlier actions from running alongside the
     * fade.
     */
    public void playFadeInEffect() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Board b = myBoardArray[x][y];
                final Gem g = myGemArray[x][y];
                if (b != null && b.mySprite != null) {
                    b.mySprite.stopAllActions();
                    b.mySprite.setOpacity(0);
                    b.mySprite.runAction(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f));
                }
                if (g != null && g.mySprite != null) {
                    g.mySprite.stopAllActions();
                    g.mySprite.setOpacity(0);
                    g.mySprite.runAction(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f));
                }
            }
        }
    }

    /**
     * Fades every tile and gem sprite out over half LEVEL_CLEAR_MENU_DURATION, leaving earlier
     * actions running.
     */
    public void playFadeOutEffect() {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Board b = myBoardArray[x][y];
                final Gem g = myGemArray[x][y];
                if (b != null && b.mySprite != null) {
                    b.mySprite.runAction(CCFadeOut.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f));
                }
                if (g != null && g.mySprite != null) {
                    g.mySprite.runAction(CCFadeOut.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f));
                }
            }
        }
    }

    /**
     * Apple effect. With inCombine the apple's cell and then every gem not already combining are
     * cleared at 20 × COMBINE_SCORE_BONUS each; without it the apple is combined alone and only
     * gems of one random level colour are cleared, at 1 × each.
     */
    public void randomKillAType(final int chosenX, final int chosenY, final boolean inCombine) {
        int gemType = -1;
        final Gem c_g = myGemArray[chosenX][chosenY];
        if (inCombine) {
            if (c_g != null) {
                killBlock2(chosenX, chosenY);
                c_g.combine();
                startClearBoard(chosenX, chosenY);
            }
        } else if (c_g != null) {
            c_g.combine();
        }
        // gemType is still -1 here, so a colour is always drawn, uniformly from
        // myRandomGemTypeArray.
        if (gemType == -1) {
            final int randomIndex = m_random.nextInt(Global.QUEST_MODE_GEM_COUNT);
            gemType = myRandomGemTypeArray[randomIndex];
        }
        Global.playCombineSound();
        int count = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                final Gem g = myGemArray[x][y];
                if (g != null && g.myCombineTime <= 0.0f) {
                        if (!inCombine && g.myType != gemType ) {
                            continue;
                        }
                        float score = 1.0f;
                        if (inCombine) {
                            score = 20.0f;
                        }
                        killBlock2(x, y);
                        g.combine();
                        createEffectOn(g.myType, g.myI, g.myJ);
                        startClearBoard(x, y);
                        g.myStartCombine = false;
                        combineCount++;
                        kingCombineCount++;
                        count++;
                        myGameLayer.incScore((int) (score * Global.COMBINE_SCORE_BONUS));

                }

            }
        }
        myGameLayer.doCombineCalculation(count, true,0);
    }

    /**
     * Uniform pick from the level's colours; the animation argument is not read.
     */
    public int randomizeType(final boolean animation) {
        final int randomIndex = m_random.nextInt(Global.QUEST_MODE_GEM_COUNT);
        return myRandomGemTypeArray[randomIndex];
    }

    /**
     * Starts a new round and relies on initGameBoard having run, since the layer is read first.
     * currentLevel is read before randomizeGemTypeArray, which uses it for the king rule.
     */
    public void reset() {
        if (myGameLayer.myGemNode == null && PuyoponyoQuest.getInstance().gemSheet != null) {
            myGameLayer.myGemNode = PuyoponyoQuest.getInstance().gemSheet;
            myGameLayer.addChild(myGameLayer.myGemNode, 2);
        }
        this.currentLevel = PuyoponyoQuest.getInstance().getCurrGameLayer().myCurrQuestLevel;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // This loop drops references only; no sprite is detached here.
                if (myGemArray[x][y] != null) {
                    myGemArray[x][y] = null;
                }
            }
        }
        myGameLayer.myStage = 5;
        myClearAllGem = true;
        myGameOverFlag = false;
        isAllNoAnimation = true;
        animationBuffer = 0.0f;
        if (effectList != null) {
            effectList.clear();
        }
        effectList = new ArrayList<>();
        if (appleList != null) {
            appleList.clear();
        }
        appleList = new ArrayList<>();
        myFillGemDelayTime = 0.0f;
        combineCount = 0;
        kingCombineCount = 0;
        enable = false;
        randomizeGemTypeArray();
    }

    /**
     * Places a gem of the given type directly in its cell, with no fall and no special animation.
     */
    public void setGem(final int x, final int y, final int type) {
        myGemArray[x][y] = new Gem();
        myGemArray[x][y].reset();
        myGemArray[x][y].createSpriteWithType(type);
        myGemArray[x][y].addSpriteIn(myGameLayer, 2);
        myGemArray[x][y].setIJ(x, y);
        myGemArray[x][y].setPosByIJ(START_X, START_Y);
    }

    /**
     * One frame of board logic, in order: refill after the delay, gem timers, effect cleanup, idle
     * animation, then swaps, runs and the game-over fall. Swaps finish before the run scan, so a
     * swap committed in this frame is matched in the same frame.
     */
    public void tick(final float dt) {
        if (!enable) {
            return;
        }
        isAllNoAnimation = true;
        if (myFillGemDelayTime > 0.0f) {
            myFillGemDelayTime -= dt;
            if (myFillGemDelayTime <= 0.0f) {
                myFillGemDelayTime = 0.0f;
            }
        }
        if (myFillGemDelayTime <= 0.0f) {
            // Read once per tick, so every column filled in this tick gets the same setting.
            final boolean isInShuffle = myClearAllGem;
            for (int x = 0; x < 8; x++) {
                fillGem(x, isInShuffle);
            }
        }
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (myGemArray[x][y] != null) {
                    final Gem gg = myGemArray[x][y];
                    if (gg.inNormalAnimate) {
                        isAllNoAnimation = false;
                    }
                    // Gem.tick returning true ends the gem: it leaves the grid, its tile is
                    // cleared if marked, and an apple takes its place if it was queued in
                    // appleList.
                    if (gg.tick(dt)) {
                        int clearAppleIndex = -1;
                        for (int j = 0; j < appleList.size(); j++) {
                            if (myGemArray[x][y] == appleList.get(j)) {
                                clearAppleIndex = j;
                            }
                        }
                        myGemArray[x][y] = null;
                        clearBoard(x, y);
                        if (clearAppleIndex != -1) {
                            appleList.remove(clearAppleIndex);
                            createApple(x, y);
                        }
                    }
                }
            }
        }
        // Dead effects leave the list and the layer here; EffectTick does the same and also calls
        // onExit.
        for (int k = 0; k < effectList.size(); k++) {
            final GemEffect effectg = effectList.get(k);
            if (!effectg.isAlive) {
                effectList.remove(k);
                myGameLayer.removeChild(effectg.mySprite, true);
            }
        }
        // Idle animation: after ANIMATION_BUFFER seconds without normal animation, every gem of
        // one random level colour plays runAnimation.
        if (isAllNoAnimation) {
            if (animationBuffer < ANIMATION_BUFFER) {
                animationBuffer += dt;
            } else {
                final int r = m_random.nextInt(Global.QUEST_MODE_GEM_COUNT);
                int specialType = myRandomGemTypeArray[r];

                animationBuffer = 0.0f;
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        if (myGemArray[i][j] != null && myGemArray[i][j].myType == specialType) {
                            myGemArray[i][j].runAnimation();
                        }
                    }
                }
            }
        }
        processSwapGem();
        processCheckCombination();
        processFallAllGem();
    }

    /**
     * Dispatches on mySpecialType: 10 heart adds time, 11 apple clears a colour or the board, 12
     * clears column x, 13 clears the gem's type; values below 10 or above 13 do nothing.
     */
    public void useSpecialGem(final int x, final int y, final boolean inCombine) {
        final Gem g = myGemArray[x][y];
        if (g != null && g.mySpecialType >= 10) {
            if (g.mySpecialType == 10) {
                Global.playEff(Global.EFF_HEART);
                addTime(x, y, inCombine);
            } else if (g.mySpecialType == 11) {
                Global.playEff(Global.EFF_APPLE);
                randomKillAType(x, y, inCombine);
            } else if (g.mySpecialType == 12) {
                vertical(x, y);
            } else if (g.mySpecialType == 13) {
                same(x, y);
            }
        }
    }
}
