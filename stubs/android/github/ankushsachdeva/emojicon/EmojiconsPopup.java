// Stand-in for the emoji library's EmojiconsPopup (github.ankushsachdeva.emojicon), which is not
// served; written from this app's callers (activity/MsgDetail, activity/PersonalMessage): a popup in
// the soft keyboard's place with a grid of emoji and a backspace key, built in code.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	private static final String[] EMOJI = {
			"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E",
			"\uD83D\uDE22", "\uD83D\uDC4D", "\uD83D\uDE4F", "\uD83C\uDF89" };

	private final View rootView;
	private final EmojiconGridView grid;
	private boolean keyBoardOpen = false;
	private boolean pendingOpen = false;
	private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
	private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;
		Emojicon[] emojicons = new Emojicon[EMOJI.length];
		for (int i = 0; i < EMOJI.length; i++) {
			emojicons[i] = new Emojicon(EMOJI[i]);
		}
		grid = new EmojiconGridView(context, emojicons);
		TextView backspace = new TextView(context);
		backspace.setText("\u232B");
		backspace.setTextSize(28);
		backspace.setGravity(Gravity.CENTER);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEmojiconBackspaceClickedListener != null) {
					onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(backspace, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
	}

	/** Follows the soft keyboard through the root view's visible frame, and sizes the popup to it. */
	public void setSizeForSoftKeyboard() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getResources().getDisplayMetrics().heightPixels;
				int keyBoardHeight = screenHeight - r.bottom;
				if (keyBoardHeight > 100) {
					setWidth(LayoutParams.MATCH_PARENT);
					setHeight(keyBoardHeight);
					boolean wasOpen = keyBoardOpen;
					keyBoardOpen = true;
					if (!wasOpen && onSoftKeyboardOpenCloseListener != null) {
						onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
					}
					if (pendingOpen) {
						pendingOpen = false;
						showAtBottom();
					}
				} else {
					boolean wasOpen = keyBoardOpen;
					keyBoardOpen = false;
					if (wasOpen && onSoftKeyboardOpenCloseListener != null) {
						onSoftKeyboardOpenCloseListener.onKeyboardClose();
					}
				}
			}
		});
	}

	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
		this.onSoftKeyboardOpenCloseListener = listener;
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		grid.setOnEmojiconClickedListener(listener);
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		this.onEmojiconBackspaceClickedListener = listener;
	}

	/** The keyboard state the last layout showed. */
	public boolean isKeyBoardOpen() {
		return keyBoardOpen;
	}

	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/** Shows the popup now if the keyboard is open, else as soon as it opens. */
	public void showAtBottomPending() {
		if (isKeyBoardOpen()) {
			showAtBottom();
		} else {
			pendingOpen = true;
		}
	}
}
