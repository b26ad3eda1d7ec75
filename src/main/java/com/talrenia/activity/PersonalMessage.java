package com.talrenia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrenia.R;
import com.talrenia.widget.HeaderView;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class PersonalMessage extends Activity implements HeaderView.OnHeaderClickListener {

	private TextView sendTextView = null;
	
	private ImageView emojiButton = null;
	private EmojiconEditText emojiconEditText = null;
	private View rootView = null;
	private EmojiconsPopup popup = null;
	
	private Context cont = null;
	
	private HeaderView mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = this;
		setContentView(R.layout.personal_message);
		initHeaderView();
		emojiconEditText = (EmojiconEditText)findViewById(R.id.ReplyMsg);
		rootView = findViewById(R.id.root_view);
		popup = new EmojiconsPopup(rootView, this);
		emojiButton = (ImageView) findViewById(R.id.emoji_btn);
		
		// sendTextView is looked up, but no click listener is attached to it on this screen.
		sendTextView = (TextView) findViewById(R.id.sendComment);
		
		initEmoji();
	}
	
	
	private void initEmoji(){
		// The popup is sized to the soft keyboard before any listener is attached.
		popup.setSizeForSoftKeyboard();
		//If the emoji popup is dismissed, change emojiButton to smiley icon

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				changeEmojiKeyboardIcon(emojiButton, R.drawable.smile);		
			}
		});

		//If the text keyboard closes, also dismiss the emoji popup
		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

			@Override
			public void onKeyboardOpen(int keyBoardHeight) {		

			}

			@Override
			public void onKeyboardClose() {
				if(popup.isShowing())
					popup.dismiss();
			}
		});

		//On emoji clicked, add it to edittext
		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (emojiconEditText == null || emojicon == null) {
					return;
				}

				int start = emojiconEditText.getSelectionStart();
				int end = emojiconEditText.getSelectionEnd();
				// A negative selection start means there is no cursor, so the emoji is appended
				// instead of replacing a range.
				if (start < 0) {
					emojiconEditText.append(emojicon.getEmoji());
				} else {
					// The selection ends are ordered, so a selection made backwards is replaced as
					// one range.
					emojiconEditText.getText().replace(Math.min(start, end),
							Math.max(start, end), emojicon.getEmoji(), 0,
							emojicon.getEmoji().length());
				}
			}
		});

		//On backspace clicked, emulate the KEYCODE_DEL key event
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// Synthesized DEL key press, so a backspace in the popup deletes text the same way
				// the soft keyboard would.
				KeyEvent event = new KeyEvent(
						0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				emojiconEditText.dispatchKeyEvent(event);
			}
		});

		emojiconEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) { 
			}
		});

		//If emoji keyboard icon clicked, toggle between text keyboard and emoji keyboard
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//If popup is not showing => emoji keyboard is not visible, we need to show it
				if(!popup.isShowing()){
					//If keyboard is visible, simply show the emoji popup
					if(popup.isKeyBoardOpen()){
						popup.showAtBottom();
						changeEmojiKeyboardIcon(emojiButton, R.drawable.keyboard);
					}  
					//else, open the text keyboard first and immediately after that show the emoji popup
					else{
						// The edit box must take focus before showSoftInput, otherwise no keyboard
						// opens to host the popup.
						emojiconEditText.setFocusableInTouchMode(true);
						emojiconEditText.requestFocus();
						// The popup is queued to show only after the keyboard opens, because it is
						// placed where the keyboard is.
						popup.showAtBottomPending();
						final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
						changeEmojiKeyboardIcon(emojiButton, R.drawable.keyboard);
					}   
				}
				else{
					popup.dismiss();
				}
			} 
		});
	}

	//Change emoji keyboard icon
	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
		iconToBeChanged.setImageResource(drawableResourceId);
	}
	
	private void initHeaderView() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
		mHeaderView.setLeftWrapperImage(R.drawable.back);
		mHeaderView.setHeaderTitle("私信");
		mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
		mHeaderView.setOnHeaderClickListener(this);
	}
	
	@Override
	public void OnHeaderClick(View v, int option) {
		// Only the left wrapper, the back button, is handled; every other option is ignored.
		switch (option) {
		case HeaderView.HEADER_LEFT_WRAPPER:
			popup.dismiss();
			finish();
			PersonalMessage.this.overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}
}
