package game.board;

/**
 * Receives the ids of the sounds the board asks to play.
 */
public interface ScoreListener {
	
    void playSound(int soundId);
    
}
