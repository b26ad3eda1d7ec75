// Stand-in for the emoji library's EmojiconTextView (github.ankushsachdeva.emojicon), which is not
// served; written from this app's callers (bean/CommentViewHolder and its layout).
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
