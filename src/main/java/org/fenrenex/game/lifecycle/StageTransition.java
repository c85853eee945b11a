/*
 * Lists every pairing of a nestable stage with a start or end transition and keeps both parts, so
 * listeners can read the stage and the direction of a change. The static of method maps a stage
 * and a transition back to the matching constant.
 */
package org.fenrenex.game.lifecycle;

public enum StageTransition
{
	/**
	 * Constants come in START and END pairs, ordered from the outermost stage to the innermost as
	 * in Stage.
	 */
	SESSION_START(Stage.SESSION,Transition.START),
	SESSION_END(Stage.SESSION,Transition.END),
	MATCH_START(Stage.MATCH,Transition.START),
	MATCH_END(Stage.MATCH,Transition.END),
	GAME_START(Stage.GAME,Transition.START),
	GAME_END(Stage.GAME,Transition.END),
	ROUND_START(Stage.ROUND,Transition.START),
	ROUND_END(Stage.ROUND,Transition.END),
	TURN_START(Stage.TURN,Transition.START),
	TURN_END(Stage.TURN,Transition.END),
	MOVE_START(Stage.MOVE,Transition.START),
	MOVE_END(Stage.MOVE,Transition.END);
	
	private final Stage stage;
	
	private final Transition transition;
	
	/**
	 * Each constant fixes its stage and transition at creation, and both fields are final.
	 */
	private StageTransition(Stage stage, Transition transition) {
		this.stage = stage;
		this.transition = transition;
	}
	
	public static StageTransition of(Stage stage, Transition transition)
	{
		StageTransition result;
		// Nested switches map each stage and transition pair to its constant, so of(ROUND, END)
		// returns ROUND_END.
		switch(stage)
		{
			case SESSION:
				switch(transition)
				{
					case START:
						result = SESSION_START;
						break;
					case END:
						result = SESSION_END;
						break;
					// Any transition other than START or END has no constant and is rejected.
					default:
						throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
				}
				break;
			case MATCH:
				switch(transition)
				{
					case START:
						result = MATCH_START;
						break;
					case END:
						result = MATCH_END;
						break;
					default:
						throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
				}
				break;
			case GAME:
				switch(transition)
				{
					case START:
						result = GAME_START;
						break;
					case END:
						result = GAME_END;
						break;
					default:
						throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
				}
				break;
			case ROUND:
				switch(transition)
				{
					case START:
						result = ROUND_START;
						break;
					case END:
						result = ROUND_END;
						break;
					default:
						throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
				}
				break;
			case TURN:
				switch(transition)
				{
					case START:
						result = TURN_START;
						break;
					case END:
						result = TURN_END;
						break;
					default:
						throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
				}
				break;
			case MOVE:
				switch(transition)
				{
					case START:
						result = MOVE_START;
						break;
					case END:
						result = MOVE_END;
						break;
					default:
						throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
				}
				break;
			// NONE and DONE have no transition constants, so asking for either one throws
			// IllegalArgumentException.
			default:
				throw new IllegalArgumentException("no stage transition for " + stage + "." + transition);
		}
		return result;
	}

	public Stage getStage()
	{
		return stage;
	}

	public Transition getTransition()
	{
		return transition;
	}
}
