/*
 * Plays a computer seat: the constructor starts a thread whose run waits until wakeUp, lets
 * decideAction pick a win, a meld addition or a discard, and enqueues the matching game event.
 * Discards come from chooseTile. It splits the hand with groupBySuit and rates each of the first
 * three groups through evaluate, searchPaths and scoreGroup. It caches each suit's best discard
 * until needsRecalc marks that suit dirty. Claims through checkWin and tryChow are taken only when
 * isBetter rates the hand improved.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class AiPlayer extends FanCalculator implements Runnable {
	private Thread thread;
	private Character view;
	private int delay;
	/**
	 * Set by decideAction; run sends it out and then removes it from the hand.
	 */
	private Tile pendingTile;
	/**
	 * These three arrays are indexed by suit minus one, for suits 1 to 3. They hold the cached
	 * best discard, how far removing it lowers that suit's score, and whether both must be
	 * recomputed.
	 */
	private Tile[] alternatives = new Tile[3];
	private int[] groupScores;
	private int[] bestGains = new int[3];
	private boolean[] needsRecalc = new boolean[3];
	/**
	 * Scratch for searchPaths, overwritten by each evaluate call: the smallest leftover set found,
	 * and the leftovers on the current branch.
	 */
	private ObjectList bestGroup;
	private ObjectList workPath;
	public static short[][] POSITIONS = {
		{0, 0},
		{105, 110},
		{20, 130},
		{210, 130}
	};

	public void reset() {
	}

	public int getTileCount() {
		return hand.size();
	}

	public void setState(byte state) {
		if (view == null) {
			return;
		}

		view.setState(state);
	}

	public boolean isReady() {
		return view.isFinished();
	}

	public void toggleTalk(byte quote) {
		if (view == null) {
			return;
		}

		view.toggleTalk(quote);
	}

	public AiPlayer(byte playerIndex, ObjectList tiles, int difficulty, Character character) {
		super();
		playerSeat = playerIndex;
		hand = tiles;
		delay = 10;
		// A positive delay keeps the modulo in decideAction from dividing by zero.
		if (delay < 1) {
			delay = 1;
		}

		// Seat 1 gets no view and no thread, so getLabel and isReady would throw for it, while
		// setState, toggleTalk and paint return early.
		if (playerIndex == 1) {
			return;
		}

		view = character;
		thread = new Thread(this);
		thread.start();
	}

	public String getLabel() {
		return view.name;
	}

	/**
	 * Tries every split into melds. At each step the first tile is set aside as leftover, or a
	 * triplet or sequence is removed when that takes out exactly three tiles. Once under three
	 * tiles remain, they join the leftovers, and the path replaces bestGroup only if it is
	 * strictly smaller. Each branch pops what it pushed, so callers must reset bestGroup and
	 * workPath first.
	 */
	private void searchPaths(ObjectList tiles) {
		if (tiles.size() < 3) {
			for (int i = 0; i < tiles.size(); ++i) {
				workPath.addElement(tiles.elementAt(i));
			}

			if (bestGroup == null) {
				bestGroup = workPath.copy();
			} else if (workPath.size() < bestGroup.size()) {
				bestGroup = workPath.copy();
			}

			for (int i = 0; i < tiles.size(); ++i) {
				workPath.removeElement(workPath.lastElement());
			}
		} else {
			ObjectList rest = tiles.copy();
			workPath.addElement(rest.firstElement());
			rest.removeElementAt(0);
			searchPaths(rest);
			workPath.removeElementAt(workPath.size() - 1);
			rest = FanCalculator.removeTriplet(tiles);
			if (rest.size() == tiles.size() - 3) {
				searchPaths(rest);
			}

			rest = FanCalculator.removeSequence(tiles);
			if (rest.size() == tiles.size() - 3) {
				searchPaths(rest);
			}
		}

	}

	/**
	 * A lone tile in groups 3 to 9 goes first. Otherwise each dirty suit finds the tile whose
	 * removal lowers its evaluate score most, and the suit with the largest drop wins; ties keep
	 * the lower index. For example, a group scoring 180 that scores 100 without a tile gives that
	 * tile a gain of 80.
	 */
	private Tile chooseTile() {
		ObjectList[] groups = FanCalculator.groupBySuit(hand);
		int bestGain = -10000;
		int bestIndex = -1;
		Tile choice = null;
		int i = 3;
		do {
			if (groups[i].size() == 1) {
				return (Tile)groups[i].firstElement();
			}
		} while (++i < 10);
		int j;
		if (groupScores == null) {
			groupScores = new int[3];

			i = 0;
			do {
				groupScores[i] = evaluate(groups[i], true);
				needsRecalc[i] = true;
			} while (++i < 3);
		}

		i = 0;
		do {
			if (needsRecalc[i]) {
				needsRecalc[i] = false;
				groupScores[i] = evaluate(groups[i], true);
				bestGains[i] = -10000;

				for (j = 0; j < groups[i].size(); ++j) {
					ObjectList remaining = groups[i].copy();
					remaining.removeElementAt(j);
					int gain = groupScores[i] - evaluate(remaining, true);
					if (gain > bestGains[i]) {
						bestGains[i] = gain;
						alternatives[i] = (Tile)groups[i].elementAt(j);
					}
				}
			}
		} while (++i < 3);

		i = 0;
		do {
			if (bestGains[i] > bestGain) {
				bestGain = bestGains[i];
				bestIndex = i;
			}
		} while (++i < 3);

		// The chosen suit turns dirty since its tile is leaving; if no gain beat -10000, choice
		// stays null and the hand's last tile is used.
		if (bestIndex != -1) {
			choice = alternatives[bestIndex];
			alternatives[bestIndex] = null;
			needsRecalc[bestIndex] = true;
		}

		if (choice == null) {
			choice = (Tile)hand.lastElement();
		}

		return choice;
	}

	/**
	 * Adds a tile to the hand and marks its suit dirty, so chooseTile searches that suit again.
	 */
	public void discardTile(Tile tile) {
		if (tile.suit <= 3) {
			needsRecalc[tile.suit - 1] = true;
		}

		addToHand(tile);
		Settings.refreshHand(hand);
	}

	protected synchronized void stopThread() {
		thread = null;
		this.notifyAll();
	}

	/**
	 * Starts a turn. run holds the monitor outside wait, so this call blocks until run is waiting
	 * again.
	 */
	public synchronized void wakeUp() {
		this.notifyAll();
	}

	/**
	 * Lower is better. Suits 1 to 3, judged by the first tile, score the smallest leftover count
	 * searchPaths finds; other suits count only when fewer than three. Weighted mode scales by 100
	 * and subtracts scoreGroup of those leftovers: ranks 4 and 5 give 200 minus 120, so 80.
	 */
	private int evaluate(ObjectList tiles, boolean weighted) {
		if (tiles.size() == 0) {
			return 0;
		} else {
			ObjectList work = tiles.copy();
			int score = 0;
			Tile first = (Tile)work.firstElement();
			if (first.suit <= 3) {
				bestGroup = null;
				workPath = new ObjectList();
				searchPaths(work);
				if (bestGroup != null) {
					score = bestGroup.size();
					work = bestGroup.copy();
				}
			} else if (work.size() < 3) {
				score = work.size();
			}

			if (!weighted) {
				return score;
			} else {
				score *= 100;
				if (first.suit <= 3) {
					score -= scoreGroup(work);
				}

				return score;
			}
		}
	}

	/**
	 * Needs two or more tiles from Settings.matchingTiles. The claim is taken only if the hand
	 * without them rates better by isBetter, and those tiles are then left in extraMelds.
	 */
	private boolean tryClaimTile(Tile tile) {
		ObjectList matching = Settings.matchingTiles(hand, tile, 0);
		if (matching.size() < 2) {
			return false;
		} else {
			ObjectList current = tilesMatching(hand, tile);
			ObjectList remaining = current.copy();
			remaining = remaining.subtract(matching);
			if (isBetter(current, remaining)) {
				extraMelds = matching;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Each meld override marks the meld tile's suit dirty after the superclass changes the hand.
	 */
	protected void addExposedMeld(Tile tile, ObjectList meld) {
		super.addExposedMeld(tile, meld);
		if (tile.suit <= 3) {
			needsRecalc[tile.suit - 1] = true;
		}

	}

	protected void addPungTile(Tile tile, ObjectList meld) {
		super.addPungTile(tile, meld);
		if (tile.suit <= 3) {
			needsRecalc[tile.suit - 1] = true;
		}

	}

	protected void addKong(ObjectList meld) {
		super.addKong(meld);
		int group = ((Tile)meld.firstElement()).suit;
		if (group <= 3) {
			needsRecalc[group - 1] = true;
		}

	}

	public int checkWin(Tile tile) {
		if (isWinning(tile)) {
			// Result codes: 6 means win and 2 means claim. tryChow leaves its chosen pair in
			// extraMelds.
			return GameState.STATE_WIN;
		} else {
			return tryClaimTile(tile) ? GameState.STATE_PON : 0;
		}
	}

	/**
	 * Each findChows entry holds the two hand tiles at indices 1 and 2. A candidate must beat the
	 * best so far, and true means one replaced current, with its two tiles in extraMelds.
	 */
	public boolean tryChow(Tile tile) {
		Tile[][] chows = findChows(tile);
		if (chows == null) {
			return false;
		} else if (chows[0] == null && chows[1] == null && chows[2] == null) {
			return false;
		} else {
			ObjectList current = tilesMatching(hand, tile);
			ObjectList best = current;
			int i = 0;

			do {
				if (chows[i] != null) {
					ObjectList candidate = current.copy();
					candidate.removeElement(chows[i][1]);
					candidate.removeElement(chows[i][2]);
					if (isBetter(best, candidate)) {
						best = candidate;
						extraMelds = new ObjectList();
						extraMelds.addElement(chows[i][1]);
						extraMelds.addElement(chows[i][2]);
					}
				}
			} while (++i < 3);

			return best != current;
		}
	}

	/**
	 * A strictly smaller leftover count wins outright; otherwise the weighted scores decide.
	 */
	private boolean isBetter(ObjectList current, ObjectList candidate) {
		int score = evaluate(current, false);
		if (evaluate(candidate, false) < score) {
			return true;
		} else {
			score = evaluate(current, true);
			return evaluate(candidate, true) < score;
		}
	}

	/**
	 * Returns 6 to win, 5 when the tile matches an exposed meld (with extraMelds holding only that
	 * tile), else 0 to discard. With delay 10 the roll is 0 to 9. A roll of 0 or 1 gives up the
	 * hand's last tile without running chooseTile.
	 */
	private int decideAction() {
		int action = 0;
		if (isWinning(null)) {
			action = 6;
		} else {
			int roll = Math.abs((new Random()).nextInt() % delay);
			if (delay < 100 && roll <= 1) {
				pendingTile = (Tile)hand.lastElement();
				// The tile leaves its suit, so that suit's cached discard is searched again.
				if (pendingTile.suit <= 3) {
					needsRecalc[pendingTile.suit - 1] = true;
				}
			} else {
				pendingTile = this.chooseTile();
			}

			if (matchesExposed(pendingTile)) {
				extraMelds.removeAllElements();
				extraMelds.addElement(pendingTile);
				action = 5;
			}
		}

		if (action != 6) {
			claimed = false;
		}

		lastAdded = null;
		return action;
	}

	public ObjectList getSelected() {
		return extraMelds;
	}

	/**
	 * Ends once stopThread clears thread. The yield loop counts from before the wait, so a long
	 * wait adds no further pause.
	 */
	public synchronized void run() {
		while (Thread.currentThread() == thread) {
			long start = System.currentTimeMillis();

			try {
				this.wait();
			} catch (InterruptedException e) {
			}

			if (thread == null) {
				break;
			}

			switch (decideAction()) {
			case 5:
				Mahjong.instance.gameState.enqueue(820, new Object[]{new Integer(playerSeat), new Integer(3), extraMelds});
				break;
			case 6:
				Mahjong.instance.gameState.enqueue(816, new Object[]{new Integer(playerSeat)});
				break;
			default:
				Mahjong.instance.gameState.enqueue(828, new Object[]{new Integer(playerSeat), pendingTile});
				hand.removeElement(pendingTile);
				concealed = true;
			}

			while (System.currentTimeMillis() - start < Mahjong.timeoutMs) {
				Thread.yield();
			}
		}

	}

	public void setProgress(int progress) {
	}

	/**
	 * Tests a copy with the tile inserted, leaving the hand unchanged; a null tile tests the hand
	 * as it is.
	 */
	private boolean isWinning(Tile tile) {
		robbingKong = false;
		ObjectList tiles = hand.copy();
		if (tile != null) {
			Settings.insertTile(tiles, tile);
		}

		return isWinningHand(tiles, tile);
	}

	/**
	 * Each inner pair is counted twice, once from each tile: ranks 4 and 5 give 60 plus 60.
	 */
	private int scoreGroup(ObjectList tiles) {
		int score = 0;

		for (int i = 0; i < tiles.size(); ++i) {
			if (i != 0) {
				score += pairScore((Tile)tiles.elementAt(i - 1), (Tile)tiles.elementAt(i));
			}

			if (i != tiles.size() - 1) {
				score += pairScore((Tile)tiles.elementAt(i), (Tile)tiles.elementAt(i + 1));
			}
		}

		return score;
	}

	protected void addChow(Tile tile, ObjectList meld) {
		super.addChow(tile, meld);
		if (tile.suit <= 3) {
			needsRecalc[tile.suit - 1] = true;
		}

	}

	/**
	 * distance starts at 1 and counts steps along Settings.nextSeat from startSeat to this seat,
	 * so the starting seat gives 1 and the next seat gives 2.
	 */
	public ObjectList scoreWin(Tile tile, int sourceSeat, int seatWind, byte startSeat, int streakBonus, int bankerSeat, boolean heavenlyHand, boolean lastTile) {
		winTile = tile;
		boolean dealer = bankerSeat == playerSeat;
		boolean dealerDiscard = tile != null && bankerSeat == sourceSeat;
		boolean selfDrawn = sourceSeat == playerSeat;
		int distance = 1;
		byte seat = startSeat;

		while (seat != playerSeat) {
			++distance;
			seat = Settings.nextSeat(seat);
		}

		return calculateFans(seatWind, distance, streakBonus, dealer, dealerDiscard, selfDrawn, heavenlyHand, lastTile);
	}

	/**
	 * Equal or consecutive ranks give 60, but a consecutive pair starting at 1 or ending at 9
	 * gives 20; a gap of two gives 10; anything else gives 0.
	 */
	private int pairScore(Tile first, Tile second) {
		if (second.rank == first.rank + 2) {
			return 10;
		} else if (second.rank == first.rank + 1) {
			return first.rank != 1 && second.rank != 9 ? 60 : 20;
		} else {
			return second.rank == first.rank ? 60 : 0;
		}
	}

	public void paint(Graphics g) {
		if (view != null) {
			view.draw(g);
		}

	}
}
