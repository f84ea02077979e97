package ai.over.messages.ui.calllog;

/**
 * Which player screen shows the playing messages.
 */
public enum PlayerType {
	Contact(0),
	List(1),
	;

	private final int type;

	PlayerType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
