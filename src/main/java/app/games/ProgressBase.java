/*
 * Abstract base with no members; subclasses supply the EventListener methods.
 */
package app.games;

import app.engine.EventListener;

public abstract class ProgressBase implements EventListener {
}
