/*
 * Scores a finished mahjong hand as a list of named fan entries. Callers first build up state:
 * addToHand, claimTile, addPungTile, addChow, addExposedMeld and addKong move tiles out of hand
 * into melds, chows, kongs and exposed. The fields winTile, concealed and robbingKong are read
 * during scoring. calculateFans adds fans for the situation of the win, splits the held tiles into
 * honor groups and suit groups, and canDecompose searches every pung/chow split; at each complete
 * split checkFans scores the structure fans and keeps the highest-total list in bestFans.
 * isWinningHand and canFormAllSets run the same set test without scoring.
 */
import java.util.Hashtable;

public class FanCalculator
{
    protected byte playerSeat;
    /**
     * Tiles still held; calculateFans inserts winTile here for a discard win and sorts it before
     * grouping.
     */
    protected ObjectList hand;
    /**
     * Fan entries being built; checkFans swaps in a fresh list while it scores one decomposition.
     */
    private ObjectList fans;
    /**
     * Set by findChows; calculateFans inserts it for discard wins and checkFans uses it to decide
     * whether a set counts as concealed.
     */
    protected Tile winTile;
    protected int scoreBase;
    /**
     * Set by addToHand to the most recently added tile.
     */
    protected Tile lastAdded;
    
    /**
     * When false, calculateFans adds fan index 13.
     */
    protected boolean concealed;
    /**
     * When true, calculateFans adds fan index 1.
     */
    protected boolean robbingKong;
    
    protected ObjectList melds = new ObjectList();    // One tile per melded set
    protected ObjectList exposed = new ObjectList();  // One tile per exposed meld
    /**
     * Incremented by claimTile, addPungTile and addKong.
     */
    protected int meldCount;
    protected ObjectList chows = new ObjectList();    // Lowest tile of each chow
    protected ObjectList kongs = new ObjectList();    // Meld tiles which came from kongs
    /**
     * Set by claimTile, addPungTile and addKong; calculateFans adds fan index 6 when it is true.
     */
    protected boolean claimed;
    protected ObjectList extraMelds;
    /**
     * Score of each fan, indexed in parallel with fanNames; addFan reads both at the same index.
     */
    private static final int[] fanScores =
    {
        1,  1,  3,  2,  1,  2,  8,  8,  6,  6,
        24, 64, 88, 64, 64, 88,  1, 64, 88,
        1, 1, 1, 8, 1, 2, 1, 2, 4, 8, 4, 4, 8,
        16, 16, 16, 64, 88, 6
    };
    /**
     * Labels looked up by addFan; the wind and streak entries are built as strings in
     * calculateFans instead.
     */
    public static final String fanNames[] =
    {
        "庄家一番", "抢杠一番", "门清自摸三番", "门清二番", "自摸一番", "断么九二番",
        "杠上开花八番", "海底捞月八番", "全求人六番", "混一色六番", "清一色二四番", "字一色六四番",
        "天胡八八番", "天听六四番", "小四喜六四番", "大四喜八八番", "风一番", "小三元六四番",
        "大三元八八番", "红中一番", "青发一番", "白板一番", "花一色八番", "花一番",
        "花两番", "一杯口一番", "二杯口二番","混老头四番", "清老头八番", "混全带么四番",
        "纯全带么四番", "三色同顺八番", "三色同刻一六番", "一条龙一六番", "三暗刻一六番",
        "四暗刻六四番", "五暗刻八八番", "碰碰胡六番"
    };
    /**
     * Pair of the decomposition being tried; calculateFans sets it before any canDecompose call,
     * and checkFans reads it, so it must be set first.
     */
    private Tile pairTile;
    /**
     * Indexes 0 to 2 flag the three suits and index 3 any honor; findSuits recomputes it in
     * calculateFans.
     */
    private boolean[] suitPresent = new boolean[4];
    private ObjectList singles = new ObjectList();   // First tile of each concealed honor set
    /**
     * Scratch stacks holding the first tile of each pung or chow on the current recursion path;
     * canDecompose pushes before each recursive call and pops after, so they always match the
     * depth.
     */
    private ObjectList tempPungs = new ObjectList();
    private ObjectList tempChows = new ObjectList();
    /**
     * Highest-scoring fan list found by checkFans over all decompositions.
     */
    private ObjectList bestFans = new ObjectList();
    /**
     * Indexed by wind number minus one.
     */
    public static final String[] windNames = {"东", "南", "西", "北"};

/**
 * Returns a new list in the same order, skipping only the first two tiles whose rank equals value,
 * whatever their suit; ranks 3,3,3,4 with value 3 give 3,4. The input list is left as it is.
 */
private static ObjectList removeTilesOfValue(ObjectList tiles, int value)
{
    // Removes at most two tiles of the given rank
    ObjectList result = new ObjectList();
    int removed = 0;
    int i = 0;
    
    int size = tiles.size();
    while(i < size)
    {
        Tile tile = (Tile) tiles.elementAt(i);
        if (removed >= 2 || tile.rank != value)
            result.addElement(tile);
        else removed++;
        i++;
    }
    return result;
}

/**
 * Kind 0 is ignored, kinds 1 to 3 set their own suit slot, and kinds 4 to 10 all set slot 3.
 */
private boolean[] findSuits(ObjectList tiles)
{
    boolean[] present = new boolean[4];
    int i = 0;
    
    int size = tiles.size();
    while(i < size)
    {
        Tile tile = (Tile) tiles.elementAt(i++);
        if (tile.kind == 0)
            continue;
        if (tile.kind <= 3)
            present[tile.kind - 1] = true;
        else if (tile.kind <= 10)
            present[3] = true;
    }
    
    return present;
}

/**
 * Returns three slots for chows the tile could complete: slot 0 with rank-2 and rank-1, slot 1
 * with rank-1 and rank+1, slot 2 with rank+1 and rank+2; missing ones stay null. Neighbors are
 * looked up only among tiles returned by tilesMatching, and findInList gives null outside ranks 1
 * to 9, so a rank-1 tile can fill only slot 2.
 */
protected Tile[][] findChows(Tile winningTile)
{
    Tile[][] chowSets = new Tile[3][];
    
    // Assigned before the early returns, so winTile is updated even for a null or honor tile.
    winTile = winningTile;
    if (winningTile == null)
        return chowSets;
    if (winningTile.suit > 3)
        return chowSets;
    
    int group = winningTile.suit;
    int rank = winningTile.rank;
    ObjectList others = tilesMatching(hand, winningTile);
    Tile minus2 = findInList(others, group, rank - 2);
    Tile minus1 = findInList(others, group, rank - 1);
    Tile plus1  = findInList(others, group, rank +  1);
    Tile plus2  = findInList(others, group, rank +  2);
    
    if (minus2 != null && minus1 != null)
        chowSets[0] = new Tile[] { winningTile, minus2, minus1};
    if (minus1 != null && plus1 != null)
        chowSets[1] = new Tile[] { winningTile, minus1, plus1};
    if (plus1 != null && plus2 != null)
        chowSets[2] = new Tile[] { winningTile, plus1, plus2};
    
    return chowSets;
}

protected void addToHand(Tile tile)
{
    hand.addElement(tile);
    lastAdded = tile;
}

/**
 * Picks the lowest index; on a tie the earlier argument wins. addChow uses it so each chow is
 * stored by its lowest tile, as checkSpecialWin and the count checks expect.
 */
protected Tile pickMinTile(Tile first, Tile second, Tile third)
{
    Tile min = first;
    if (second.index < min.index)
        min = second;
    if (third.index < min.index)
        min = third;
    return min;
}

/**
 * Marks a claim and counts a meld, but only removes the one tile; nothing is added to melds, chows
 * or kongs.
 */
protected void claimTile(Tile tile)
{
    claimed = true;
    meldCount++;
    hand.removeElement(tile);
}

private void checkFans()
{
    // The best scoring fans are kept, while other fans are discarded
    ObjectList savedFans = fans;
    // The fans from calculateFans are parked in savedFans so that addFan writes into a fresh list
    // for this decomposition; they are restored at the end.
    fans = new ObjectList();
    
    // sets holds one tile per pung-like set (claimed pungs, concealed honor groups, pungs from
    // this split, kongs); sequences holds the lowest tile of each chow.
    ObjectList sets = melds.copy().append(singles).append(tempPungs).append(kongs);
    ObjectList sequences = tempChows.copy().append(chows);
    
    // countTiles skips honors, so both arrays cover only suited kinds by typeId.
    int[] setCounts = countTiles(sets);
    int[] sequenceCounts = countTiles(sequences);
    
    // Counts chow kinds that occur at least twice; two 3-4-5 chows in one suit give 1.
    int sameSequenceKinds = countDuplicateKinds(sequenceCounts);
    if (sameSequenceKinds == 1)
        addFan(25); // Two same sequences
    else if (sameSequenceKinds == 2)
        addFan(26); // Two sets of two same sequences
    
    if (checkSpecialWin(sequences, sets))
    {
        if (sequences.size() == 0) // No sequences
            addFan(suitPresent[3] ? 27 : 28);
        else
            addFan(suitPresent[3] ? 29 : 30);
    }
    
    if (hasSequenceAcrossSuits(sequenceCounts))
        addFan(31);
    if (hasSequenceAcrossSuits(setCounts))
        addFan(32);

    if (hasNumberedRun(sequenceCounts))
        addFan(33);
    
    // Starts from honor groups, decomposed pungs and kongs. When a win tile exists and is not the
    // pair tile, one is taken off, then added back if the win tile's typeId lies in any decomposed
    // chow's three-type span; a chow at typeId 4 covers 4 to 6.
    int setCount = singles.size() + tempPungs.size() + kongs.size();
    if (winTile != null)
    { // A set completed by the winning tile is not concealed, unless the tile fits a sequence
        if (pairTile.typeId != winTile.typeId)
        {
            setCount--;
            for (int i = 0; i < tempChows.size(); i++) 
            {
                Tile chow = (Tile) tempChows.elementAt(i);
                if (winTile.typeId >= chow.typeId && winTile.typeId < chow.typeId + 3)
                {
                    setCount++;
                    break;
                }
            }
        }
    }
    switch (setCount)
    {
    case 3: addFan(34); break;
    case 4: addFan(35); break;
    case 5: addFan(36); break;
    }

    if (sequences.size() == 0) // No sequences
        addFan(37);
    
    // Save the fans if total score is highest so far
    if (sumScores(fans) > sumScores(bestFans))
        bestFans = fans;
    // Because the test is strictly greater, on a tie the earlier decomposition's list is kept.
    fans = savedFans;
}

/**
 * Every fan entry uses this map shape: "name" holds the label and "score" an Integer, which
 * sumScores reads back.
 */
public static Hashtable makeFanEntry(String name, int score)
{
    Hashtable hashtable = new Hashtable();
    hashtable.put("name", name);
    hashtable.put("score", new Integer(score));
    return hashtable;
}

/**
 * Records the meld tile in both melds and exposed, so matchesExposed can recognize it later;
 * unlike addPungTile it does not set claimed or meldCount.
 */
protected void addExposedMeld(Tile tile, ObjectList tiles)
{
    melds.addElement(tile);
    exposed.addElement(tile);
    updateHand(tiles);
}

private boolean isAllSimple(ObjectList tiles, ObjectList chowTiles)
{
    // True if all fan tiles are numbers 2 to 8
    for (int i = 0; i < tiles.size(); i++)
    {
        if (((Tile) tiles.elementAt(i)).isRankTerminal())
            return false;
    }
    for (int i = 0; i < chowTiles.size(); i++)
    {
        // Chows are stored by their lowest tile, so a start at 7 means the chow holds a 9; a start
        // at 1 is already caught by the terminal check, since calculateFans passes chows inside
        // tiles too.
        if (((Tile) chowTiles.elementAt(i)).rank == 7)
            return false;
    }
    return true;
}

protected void removeFromHand(Tile tile)
{
    hand.removeElement(tile);
}

/**
 * Linear search by suit and rank; calculateFans uses it on meld-tile lists to find wind and suit-4
 * sets.
 */
private boolean containsTile(ObjectList tiles, int group, int rank)
{
    for (int i = 0; i < tiles.size(); i++)
    {
        Tile tile = (Tile) tiles.elementAt(i);
        if (tile.suit == group && tile.rank == rank)
            return true;
    }
    return false;
}

/**
 * Keeps, in order, the tiles for which sameFace against tile holds.
 */
protected ObjectList tilesMatching(ObjectList tiles, Tile tile)
{
    ObjectList result = new ObjectList();
    for (int i = 0; i < tiles.size(); i++)
    {
        Tile candidate = (Tile) tiles.elementAt(i);
        if (candidate.sameFace(tile))
            result.addElement(candidate);
    }
    return result;
}

/**
 * Each meld or kong tile counts three and each held tile of suit 4 with rank 5 or more counts one;
 * two such pungs plus a pair in hand give 3+3+2 = 8.
 */
private int countDragonTiles(ObjectList handTiles, ObjectList meldTiles, ObjectList kongTiles)
{
    int count = countDragonMeldTiles(meldTiles) + countDragonMeldTiles(kongTiles);
    for (int i = 0; i < handTiles.size(); i++)
    {
        Tile tile = (Tile) handTiles.elementAt(i);
        if (tile.suit == 4 && tile.rank >= 5)
            count++;
    }
    return count;
}

protected void addChow(Tile tile, ObjectList tiles)
{
    // Needs at least two tiles in the list; the lowest of the three goes into chows. claimed is
    // not set here.
    chows.addElement(pickMinTile(tile, (Tile) tiles.firstElement(), (Tile) tiles.elementAt(1)));
    updateHand(tiles);
}

/**
 * Buckets tiles into ten lists by kind minus one, keeping their order; kind 0 is skipped. As in
 * findSuits, lists 0 to 2 are suits and 3 to 9 are honor kinds.
 */
protected static ObjectList[] groupBySuit(ObjectList tiles)
{
    ObjectList[] groups = new ObjectList[10];
    int i = 0;
    do
        groups[i] = new ObjectList();
    while (++i < 10); // 10 lists, one for each face
    for (int i1 = 0; i1 < tiles.size(); i1++)
    {
        Tile tile = (Tile) tiles.elementAt(i1);
        if (tile.kind == 0)
            continue;
        groups[tile.kind - 1].addElement(tile);
    }
    return groups;
}

/**
 * Each group must be a multiple of three except exactly one with remainder 2: sizes 5,3,0 pass,
 * while two groups of size 2 fail. Only the three suit groups then get a shape test through
 * isWinningSet; honor groups are judged by size alone.
 */
protected boolean isWinningHand(ObjectList hand, Tile tileToDiscard)
{
    ObjectList[] groups = groupBySuit(hand);
    int pairCount = 0;
    int i = 0;
    do
    {
        int remainder = groups[i].size() % 3;
        if (remainder == 2)
        { // Found a possible single pair
            pairCount++;
            if (pairCount > 1)
                return false; // Max 1 pair can be incomplete
        }
        else if (remainder != 0) // Every other group must form complete sets
            return false;
    } while (++i < 10);
    
    if (pairCount == 0)
        return false; // To win, a single pair must remain
    
    i = 0;
    do
    {
        if (!isWinningSet(groups[i]))
            return false;
    } while (++i < 3);
    
    return true;
}

/**
 * True only when the pair is an honor or terminal, every chow starts at rank 1 or 7, and every set
 * tile is a terminal or honor; checkFans then picks among four fans by honors present and whether
 * any chow exists.
 */
private boolean checkSpecialWin(ObjectList sequences, ObjectList sets)
{
    if (pairTile.isHonor() || pairTile.isRankTerminal())
    {
        for (int i = 0; i < sequences.size(); i++)
        {
            Tile tile = (Tile) sequences.elementAt(i);
            // Chows are stored by their lowest tile: only 1-2-3 and 7-8-9 hold a terminal.
            if (tile.rank != 1 && tile.rank != 7)
                return false;
        }
        for (int i = 0; i < sets.size(); i++)
        {
            Tile tile = (Tile) sets.elementAt(i);
            if (!tile.isRankTerminal() && !tile.isHonor())
                return false;
        }
        return true;
    }
    else return false;
}

/**
 * Counts kinds holding two or more chows; three or four of one kind still count once.
 */
private int countDuplicateKinds(int[] counts)
{
    int kinds = 0;
    int i = 0;
    do
    {
        if (counts[i] >= 2)
            kinds++;
    } while (++i < 27); // 27 suited tile kinds
    return kinds;
}

/**
 * Copies the list and drops the first tile plus up to two following tiles of the same type, so it
 * relies on sorted input. With only a pair at the front, six tiles become four, and callers reject
 * that through size % 3.
 */
protected static ObjectList removeTriplet(ObjectList tiles)
{
    ObjectList rest = tiles.copy();
    Tile first = (Tile) rest.firstElement();
    rest.removeElementAt(0);
    if (rest.size() > 0 && ((Tile) rest.firstElement()).sameType(first))
    {
        rest.removeElementAt(0);
        if (rest.size() > 0 && ((Tile) rest.firstElement()).sameType(first))
            rest.removeElementAt(0);
    }
    return rest;
}

/**
 * True when tile has the same type as any exposed meld tile.
 */
protected boolean matchesExposed(Tile tile)
{
    for (int i = 0; i < exposed.size(); i++)
    {
        if (tile.sameType(((Tile) exposed.elementAt(i))))
            return true;
    }
    return false;
}

/**
 * Backtracking over the three suit groups after the pair has been removed. Each step takes the
 * first tile of the first non-empty suit and tries it both as a pung and as the start of a chow.
 * Both branches are always explored, so every complete split reaches checkFans when all three
 * lists are empty.
 */
private boolean canDecompose(ObjectList suit1, ObjectList suit2, ObjectList suit3)
{
    if (suit1.size() + suit2.size() + suit3.size() == 0)
    {
        checkFans();
        return true;
    }
    // A suit that is not a multiple of three cannot split into sets, so this branch ends.
    if (suit1.size() % 3 != 0 || suit2.size() % 3 != 0 || suit3.size() % 3 != 0)
        return false;
    
    boolean found = false;
    boolean found2 = false;
    
    if (suit1.size() > 0)
    {
        ObjectList afterPung = removeTriplet(suit1);
        if (afterPung.size() % 3 == 0)
        {
            tempPungs.addElement(suit1.firstElement());
            found = canDecompose(afterPung, suit2, suit3);
            tempPungs.removeElement(tempPungs.lastElement());
        }
        ObjectList afterChow = removeSequence(suit1);
        if (afterChow.size() % 3 == 0)
        {
            tempChows.addElement(suit1.firstElement());
            found2 = canDecompose(afterChow, suit2, suit3);
            tempChows.removeElementAt(tempChows.size() - 1);
        }
    }
    else if (suit2.size() > 0)
    {
        ObjectList afterPung = removeTriplet(suit2);
        if (afterPung.size() % 3 == 0)
        {
            tempPungs.addElement(suit2.firstElement());
            found = canDecompose(suit1, afterPung, suit3);
            tempPungs.removeElement(tempPungs.lastElement());
        }
        ObjectList afterChow = removeSequence(suit2);
        if (afterChow.size() % 3 == 0)
        {
            tempChows.addElement(suit2.firstElement());
            found2 = canDecompose(suit1, afterChow, suit3);
            tempChows.removeElementAt(tempChows.size() - 1);
        }
    }
    else if (suit3.size() > 0)
    {
        ObjectList afterPung = removeTriplet(suit3);
        if (afterPung.size() % 3 == 0)
        {
            tempPungs.addElement(suit3.firstElement());
            found = canDecompose(suit1, suit2, afterPung);
            tempPungs.removeElement(tempPungs.lastElement());
        }
        ObjectList afterChow = removeSequence(suit3);
        if (afterChow.size() % 3 == 0)
        {
            tempChows.addElement(suit3.firstElement());
            found2 = canDecompose(suit1, suit2, afterChow);
            tempChows.removeElementAt(tempChows.size() - 1);
        }
    }
    return found || found2;
}

/**
 * Searches the current hand through findInList.
 */
protected Tile findTile(int group, int rank)
{
    return findInList(hand, group, rank);
}

/**
 * Returns the first tile with that suit and rank, or null; ranks outside 1 to 9 give null at once,
 * so callers may pass rank-2 or rank+2 freely.
 */
protected static Tile findInList(ObjectList tiles, int group, int rank)
{
    if (rank < 1 || rank > 9)
        return null;
    for (int i = 0; i < tiles.size(); i++)
    {
        Tile tile = (Tile) tiles.elementAt(i);
        if (tile.suit == group && tile.rank == rank)
            return tile;
    }
    return null;
}

protected void updateHand(ObjectList tiles)
{
    hand.subtract(tiles);
}

/**
 * Reads counts as three blocks of nine, so i, i+9 and i+18 are the same rank in each suit; i = 4
 * checks rank 5 in all three.
 */
private boolean hasSequenceAcrossSuits(int[] counts)
{
    int i = 0;
    do
    {
        if (counts[i] > 0 && counts[i + 9] > 0 && counts[i + 18] > 0)
            return true;
    }
    while (++i < 9);
    return false;
}

/**
 * Records one tile per pung in melds, marks the claim and counts the meld; unlike addExposedMeld
 * it does not add to exposed.
 */
protected void addPungTile(Tile tile, ObjectList tiles)
{
    claimed = true;
    melds.addElement(tile);
    meldCount++;
    updateHand(tiles);
}

protected void addKong(ObjectList tiles)
{
    claimed = true;
    meldCount++;
    // The first tile stands for the kong; countWindTiles and countDragonTiles count each kong tile
    // as three.
    kongs.addElement(tiles.firstElement());
    updateHand(tiles);
}

public ObjectList calculateFans
(
    int seatWind,     // Seat wind (1=east, ..., 4=north)
    int roundWind,    // Round (prevailing) wind (1=east, ..., 4=north)
    int streakBonus,  // No. of consecutive wins
    boolean dealer,
    boolean dealerDiscard,
    boolean selfDrawn,
    boolean heavenlyHand,
    boolean lastTile
)
{
    // The scratch lists are fields shared across calls, so they must be cleared before each
    // scoring.
    singles.removeAllElements();
    tempPungs.removeAllElements();
    tempChows.removeAllElements();
    bestFans.removeAllElements();
    fans = new ObjectList();
    
    // For a discard win the winning tile joins hand here, so hand must not already contain it.
    if (!selfDrawn)
        Settings.insertTile(hand, winTile);
    Settings.sortTiles(hand);
    
    if (dealer || (!selfDrawn && dealerDiscard))
    {
        addFan(0);
        // The streak entry scores two per consecutive win: three wins add 6.
        if (streakBonus > 0)
            fans.addElement(makeFanEntry("连" + streakBonus + "拉" + streakBonus, streakBonus * 2));
    }
    if (robbingKong)
        addFan(1);
    // No melds or chows recorded counts as concealed here; kongs are not part of this test.
    if (melds.size() + chows.size() == 0)
    {
        if (selfDrawn)
            addFan(2);
        else
            addFan(3);
    }
    else if (selfDrawn)
        addFan(4);
    
    ObjectList allTiles = hand.copy().append(melds).append(chows).append(kongs);
    suitPresent = findSuits(allTiles);
    if (!suitPresent[3] && isAllSimple(allTiles, chows))
        addFan(5);
    if (claimed)
        addFan(6);
    if (lastTile)
        addFan(7);
    // Only the pair wait was left: a single tile stood in hand and the discard joined it.
    if (!selfDrawn && hand.size() == 2)
        addFan(8);
    // Only suits are counted: one suit picks fan 9 with honors or 10 without, and zero suits means
    // the tiles are all honors.
    if (countSuitsPresent() == 1)
        addFan(suitPresent[3] ? 9 : 10);
    if (countSuitsPresent() == 0)
        addFan(11);
    if (heavenlyHand)
        addFan(12);
    if (!concealed)
        addFan(13);
    
    // Decompose hand
    ObjectList[] groups = groupBySuit(hand);
    int pairIndex = 0; // Honor group holding the pair (0 if none)
    int index = 3; // Start with honor tiles
    do {
        // A group of exactly two is taken as the pair; any other non-empty honor group is taken as
        // one set and recorded by its first tile in singles.
        if (groups[index].size() == 2)
        {
            pairIndex = index;
            pairTile = (Tile) groups[index].firstElement();
        }
        else if (groups[index].size() > 0)
            singles.addElement(groups[index].firstElement());
    } while (++index < 10);
    // Joins melds, kongs and concealed honor groups so that containsTile finds wind and suit-4
    // sets wherever they sit.
    ObjectList meldTiles = melds.copy().append(kongs).append(singles);
    
    // Three wind pungs (9) plus a wind pair (2) give 11, and four wind pungs give 12; any other
    // total scores seat and round wind sets one by one.
    int windTileCount = countWindTiles(hand, melds, kongs);
    if (windTileCount == 11)
        addFan(14);
    else if (windTileCount == 12)
        addFan(15);
    else
    {
        boolean hasSeatWindPung = containsTile(meldTiles, 4, seatWind);
        boolean hasRoundWindPung = containsTile(meldTiles, 4, roundWind);
        if (hasSeatWindPung)
        {
            String windName = windNames[seatWind - 1];
            // When seat and round wind are the same, one two-fan entry replaces two one-fan
            // entries.
            if (seatWind == roundWind)
            {
                String pairName = windName + "风" + windName + "两番";
                fans.addElement(makeFanEntry(pairName, 2));
            }
            else
            {
                fans.addElement(makeFanEntry(windName + "风一番", 1));
                if (hasRoundWindPung)
                {
                    String pairName = windNames[roundWind - 1] + "风一番";
                    fans.addElement(makeFanEntry(pairName, 1));
                }
            }
        }
        else if (hasRoundWindPung)
        {
            String windName = windNames[roundWind - 1] + "风一番";
            fans.addElement(makeFanEntry(windName, 1));
        }
    }
    
    int dragonTileCount = countDragonTiles(hand, melds, kongs);
    // Two sets plus a pair give 3+3+2 = 8 and three sets give 9; any other total scores each
    // suit-4 rank 5, 6 and 7 set on its own.
    if (dragonTileCount == 8)
        addFan(17);
    else if (dragonTileCount == 9)
        addFan(18);
    else
    {
       if (containsTile(meldTiles, 4, 5))
           addFan(19);
       if (containsTile(meldTiles, 4, 6))
           addFan(20);
       if (containsTile(meldTiles, 4, 7))
           addFan(21);
    }
    
    // With no honor pair the pair must be in a suit. Only the first suit group whose size leaves
    // remainder 2 is tried, with each rank 1 to 9 as the pair.
    if (pairIndex == 0)
    {
        int suit = 0;
        do {
            if (groups[suit].size() % 3 == 2)
            {
                ObjectList saved = groups[suit];
                int rank = 1;
                do {
                    // Takes up to two tiles of the rank; if only one exists, five tiles become
                    // four, the remainder test fails and the rank is skipped.
                    groups[suit] = removeTilesOfValue(groups[suit], rank);
                    if (groups[suit].size() % 3 == 0)
                    {
                        // Group index is suit minus one, so suit + 1 is passed to find the tile.
                        pairTile = findInList(saved, suit + 1, rank);
                        canDecompose(groups[0], groups[1], groups[2]);
                    }
                    // The stacks are cleared and the group restored so that each rank candidate
                    // starts fresh.
                    tempChows.removeAllElements();
                    tempPungs.removeAllElements();
                    groups[suit] = saved;
                } while (++rank <= 9);
                break; // Only the first suit holding a pair is tried
            }
        }
        while (++suit < 3);
    }
    else
        canDecompose(groups[0], groups[1], groups[2]);
    
    // bestFans stays empty if no decomposition reached checkFans, leaving only the fans added
    // above.
    fans.append(bestFans);
    return fans;
}

/**
 * Builds the entry from fanNames and fanScores at the same index.
 */
private void addFan(int index)
{
    fans.addElement(makeFanEntry(fanNames[index], fanScores[index]));
}

/**
 * Tries a pung first and a chow only if that fails; an empty list succeeds. Input must be sorted
 * so that the first tile is the lowest.
 */
protected boolean canFormAllSets(ObjectList tiles)
{
    if (tiles.size() == 0)
        return true;
    boolean found = false;
    ObjectList afterPung = removeTriplet(tiles);
    if (afterPung.size() % 3 == 0)
        found = canFormAllSets(afterPung);
    if (!found)
    {
        ObjectList afterChow = removeSequence(tiles);
        if (afterChow.size() % 3 == 0)
            found = canFormAllSets(afterChow);
    }
    return found;
}

/**
 * Counts the flagged suits, leaving out the honor flag at index 3.
 */
private int countSuitsPresent()
{
    return (suitPresent[0] ? 1 : 0) + (suitPresent[1] ? 1 : 0) + (suitPresent[2] ? 1 : 0);
}

/**
 * Drops the first tile, then scans the sorted original for the next two ranks in a row, removing
 * one tile of each; it stops when a rank jumps past the one needed. For 2,3,3,4 it removes 2, 3
 * and 4, leaving 3. Only ranks are compared, so callers pass a single suit.
 */
protected static ObjectList removeSequence(ObjectList tiles)
{
    ObjectList rest = tiles.copy();
    int next = ((Tile) tiles.firstElement()).rank + 1;
    rest.removeElementAt(0);
    int removed = 0;
    for (int i = 0; i < tiles.size() && removed < 2; i++)
    {
        Tile tile = (Tile) tiles.elementAt(i);
        if (tile.rank == next)
        {
            next++;
            removed++;
            rest.removeElement(tile);
        }
        else if (tile.rank > next)
            return rest;
    }
    return rest;
}

/**
 * In each suit's block of nine, offsets 0, 3 and 6 mark chows starting at 1, 4 and 7.
 */
private boolean hasNumberedRun(int[] counts)
{
    int i = 0;
    do
    {
        if (counts[i * 9] > 0 && counts[i * 9 + 3] > 0 && counts[i * 9 + 6] > 0)
            return true;
    } while (++i < 3);
    return false;
}

/**
 * Remainder 2 means the pair lies in this group, so each rank is tried as the pair and the rest
 * must form sets; 1,1,2,3,4 works with rank 1 as pair, leaving 2,3,4.
 */
protected boolean isWinningSet(ObjectList tiles)
{
    if (tiles.size() % 3 == 2)
    { // Find a pair and see if hand can form winning sets
        int i = 1;
        do
        {
            ObjectList rest = removeTilesOfValue(tiles, i);
            if (rest.size() % 3 == 0 && canFormAllSets(rest))
                return true;
        } while (++i <= 9);
        return false;
    }
    else
        return canFormAllSets(tiles);
}

/**
 * Counts suit 4 tiles of rank below 5: three per meld or kong tile and one per held tile.
 */
private int countWindTiles(ObjectList handTiles, ObjectList meldTiles, ObjectList kongTiles)
{
    int count = countWindMeldTiles(meldTiles) + countWindMeldTiles(kongTiles);
    for (int i = 0; i < handTiles.size(); i++) {
        Tile tile = (Tile) handTiles.elementAt(i);
        if (tile.suit == 4 && tile.rank < 5)
            count++;
    }
    return count;
}

/**
 * Adds the Integer score of each entry built by makeFanEntry; an empty list sums to 0, so the
 * first split with a positive total replaces an empty bestFans.
 */
public static int sumScores(ObjectList entries)
{
    int total = 0;
    for (int i = 0; i < entries.size(); i++)
        total += ((Integer) ((Hashtable) entries.elementAt(i)).get("score")).intValue();
    return total;
}

/**
 * Counts suited tiles of suits 1 to 3 by typeId; honors are skipped, and suited typeIds must stay
 * below 27.
 */
private int[] countTiles(ObjectList tiles)
{
    int[] counts = new int[27];
    for (int i = 0; i < tiles.size(); i++)
    {
        Tile tile = (Tile) tiles.elementAt(i);
        if (tile.suit <= 3)
            counts[tile.typeId]++;
    }
    return counts;
}

/**
 * Each suit 4 meld tile of rank below 5 counts as a full set of three.
 */
private int countWindMeldTiles(ObjectList tiles)
{
    int count = 0;
    for (int i = 0; i < tiles.size(); i++)
    {
        Tile tile = (Tile) tiles.elementAt(i);
        if (tile.suit == 4 && tile.rank < 5)
            count += 3;
    }
    return count;
}

/**
 * Each suit 4 meld tile of rank 5 or more counts as a full set of three.
 */
private int countDragonMeldTiles(ObjectList tiles)
{
    int count = 0;
    for (int i = 0; i < tiles.size(); i++)
    {
        Tile tile = (Tile) tiles.elementAt(i);
        if (tile.suit == 4 && tile.rank >= 5)
            count += 3;
    }
    return count;
}

}
