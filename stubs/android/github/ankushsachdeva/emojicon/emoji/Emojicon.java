// Stand-in for the emoji library's Emojicon (github.ankushsachdeva.emojicon.emoji), which is not
// served; written from this app's callers (activity/MsgDetail, activity/PersonalMessage).
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

	private final String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	/** The emoji's characters. */
	public String getEmoji() {
		return emoji;
	}
}
