/*
 * Holds an ordered list of tutorial step codes and a cursor into it; HintFinder reads the current
 * code and advances the cursor. The binary save holds version, index, size, then each code.
 */
package game.board;

import com.badlogic.gdx.utils.Array;

import app.engine.GameUtils;
import app.engine.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TutorialSequence implements Saveable {
	Array<Integer> steps = new Array<Integer>();
	private int index;

	public TutorialSequence(int[] tutorialSteps) {
		index = 0; // no seq yet
		if (tutorialSteps != null) {
			for (int i = 0; i < tutorialSteps.length; i++) {
				addStep(tutorialSteps[i]);
			}
		}
	}

	public void addStep(int code) {
		steps.add(Integer.valueOf(code));
	}

	/**
	 * Returns 0 once index reaches or passes the end, which also covers an empty list.
	 */
	public int currentStep() {
		int code = 0;
		if (index < steps.size) {
			code = steps.get(index);
		}
		return code;
	}

	public int advance() {
		index++;
		return currentStep();
	}

	/**
	 * Drops the steps as well as the index, so load refills the list from the stream.
	 */
	public void reset() {
		steps.clear();
		index = 0;
	}

	@Override
	public void save(DataOutputStream os) throws IOException {
		os.writeInt(0); //version
		os.writeInt(index);
		int size = steps.size;
		GameUtils.logDebug("TutorialSequence.store " + size);
		os.writeInt(size);
		for (int i = 0; i < size; i++) {
			os.writeInt(steps.get(i));
		}
		
	}

	@Override
	public void load(DataInputStream is) throws IOException {
		reset();
		is.readInt(); // version
		index = is.readInt();
		int size = is.readInt();
		GameUtils.logDebug("TutorialSequence.restore " + size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				steps.add(is.readInt());
			}
		}
	}
}
