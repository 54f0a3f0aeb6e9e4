package game.board;

/**
 * Receives points as the board awards them.
 */
public interface ScoreListener {
	
    void playSound(int points);
    
}
