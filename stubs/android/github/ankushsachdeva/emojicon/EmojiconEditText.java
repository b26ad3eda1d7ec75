// Stand-in for the emoji library's EmojiconEditText (github.ankushsachdeva.emojicon), which is not
// served; written from this app's callers (activity/MsgDetail, activity/PersonalMessage, their layouts).
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
