/**
 * Holds one seat's occupant and an active flag; clearPlayer empties the seat and clears the flag.
 * getPlayerName and getSeat read through the current player, so one must be set first; seatCoords
 * holds fixed int pairs per seat.
 */
public class TableSeat {

  public static final int[][] seatCoords = new int[][] { {0, 0}, {20, 126}, {110, 106}, {210, 126}};
  private boolean active;
  private Character player;

  public Character getPlayer() {
    return player;
  }

  public void setPlayer(Character player) {
    this.player = player;
  }

  public void clearPlayer() {
    player = null;
    setActive(false);
  }

  public boolean isActive() {
    return active;
  }

  public String getPlayerName() {
    return this.player.name;
  }

  public byte getSeat() {
    return this.player.characterIndex;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

}
