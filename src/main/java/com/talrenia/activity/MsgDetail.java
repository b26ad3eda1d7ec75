/*
 * Shows one message with its comment thread and lets the user reply, vote and insert emoji. The
 * message arrives as the serializable "me" intent extra and is kept in the public static field me.
 * The adapter and the vote and comment requests all read that field, so initMessageView must run
 * before the adapter is built and before getCommentData. Each server call sends its arguments as a
 * JSON string under the key "json" through ResourceManager.postData. Callbacks check
 * networkConnection first and then change dataList, which the adapter shares, followed by
 * notifyDataSetChanged.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.adapter.ReplyMsgListViewAdapter;
import com.talrenia.bean.CommentEntity;
import com.talrenia.bean.MessageEntity;
import com.talrenia.bean.MessageViewHolder;
import com.talrenia.common.TalreNiaApplication;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.CommonUtil;
import com.talrenia.utils.Constant;
import com.talrenia.utils.Options;
import com.talrenia.widget.HeaderView;
import com.talrenia.widget.SocialView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetail extends Activity implements HeaderView.OnHeaderClickListener {

	private ListView commentListView;
	/**
	 * Reads the same dataList instance this activity changes, so every add must be followed by
	 * notifyDataSetChanged.
	 */
	private ReplyMsgListViewAdapter adapter = null;
	private List<CommentEntity> dataList = null;
	private View messageView;
	private MessageViewHolder holder = null;
	private ProgressBar loadingBar = null;
	
	private TextView sendTextView = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions();
	
	private ImageView emojiButton = null;
	private EmojiconEditText emojiconEditText = null;
	private View rootView = null;
	private EmojiconsPopup popup = null;
	
	private Context cont = null; 
	
	/**
	 * Static, so it is shared by every instance and replaced each time initMessageView reads a new
	 * intent extra.
	 */
	public static MessageEntity me = null;
	
	private HeaderView mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = this;
		// Sets the shared static SocialView.backFrom to this screen's constant each time the
		// screen is created.
		SocialView.backFrom = SocialView.FROM_MESSAGE_DETAIL;
		setContentView(R.layout.msg_detail);
		initHeaderView();
		
		commentListView = (ListView) findViewById(R.id.listViewMsg);
		
		dataList = new ArrayList<CommentEntity>();
		
		// Must come before the adapter is built because it assigns me, which the adapter
		// constructor receives.
		initMessageView();
		adapter = new ReplyMsgListViewAdapter(this, dataList, me);
		// The header is added before setAdapter because ListView on older platform versions
		// rejects headers added after an adapter is set.
		commentListView.addHeaderView(messageView);
		commentListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// Sends the comment request, whose callback later hides loadingBar and fills dataList.
		getCommentData();
		emojiconEditText = (EmojiconEditText)findViewById(R.id.ReplyMsg);
		rootView = findViewById(R.id.root_view);
		popup = new EmojiconsPopup(rootView, this);
		emojiButton = (ImageView) findViewById(R.id.emoji_btn);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
		// Moves the progress bar's bottom edge to the portrait screen height minus 370 dp
		// converted to pixels.
		loadingBar.setBottom(TalreNiaApplication.getPortraitHeight() - CommonUtil.DipToPixels(cont, 370));
		sendTextView = (TextView) findViewById(R.id.sendComment);
		setCloseTrigger();
		setSendListener();
		initEmoji();
		
	}
	
	/**
	 * Tapping the message header, the root view or any comment row hides the soft keyboard.
	 */
	public void setCloseTrigger(){
		messageView.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				CommonUtil.CloseKeyboard(emojiconEditText, cont);
			}
		});
		
		rootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.CloseKeyboard(emojiconEditText, cont);
			}
		});
		
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonUtil.CloseKeyboard(emojiconEditText, cont);
			}	
		});
	}
	
	private void initEmoji(){
		// Sizes the emoji popup to match the soft keyboard before any listener can show it.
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
				
				// getSelectionStart is -1 when the field has no cursor, and then the emoji is
				// appended. Otherwise the selection is replaced, with min and max so that a
				// backward selection works: a selection from 5 to 2 replaces characters 2 to 5.
				int start = emojiconEditText.getSelectionStart();
				int end = emojiconEditText.getSelectionEnd();
				if (start < 0) {
					emojiconEditText.append(emojicon.getEmoji());
				} else {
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
				// Builds an ACTION_DOWN (action 0) KEYCODE_DEL event so that the edit text deletes
				// text as a hardware backspace would.
				KeyEvent event = new KeyEvent(
						0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				emojiconEditText.dispatchKeyEvent(event);
			}
		});
		
        emojiconEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {}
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
			            // With no keyboard open, the field is focused and showAtBottomPending is
			            // set before the soft input is requested, so the popup can appear once the
			            // keyboard opens.
			            emojiconEditText.setFocusableInTouchMode(true);
			            emojiconEditText.requestFocus();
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
	
	private void setSendListener(){
		sendTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is closed before validation, so it is hidden even when the reply is
				// empty.
				CommonUtil.CloseKeyboard(v, cont);
				JSONObject args = new JSONObject();
				try {
					args.put("user_id", Constant.USER_ID);
					args.put("latitude", Constant.USER_LATITUDE);
					args.put("longitude", Constant.USER_LONGITUDE);
					args.put("message_id", MsgDetail.me.messageId);
					String content = emojiconEditText.getText().toString().trim();
					// Trimmed text that is empty shows a toast and returns before any request is
					// made.
					if (content == null || content.length() <= 0) {
						Toast.makeText(cont, "没有回复内容", Toast.LENGTH_SHORT).show();
						return;
					}
					args.put("content", content);
					String url = "http://m.app.example:8888/postcomment";
					postCommentData(url, args.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});
	}
	
	/**
	 * A post counts as accepted only when "insert" is positive and "update" is 0. The returned
	 * "insert" value becomes the new comment's id. The comment is built locally instead of being
	 * fetched again.
	 */
	public void postCommentData(String url, String args){
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("json",args);  
		ResourceManager.postData(this, url, jsonMap, 
				new ResourceCallback() {
			public void GetResourceCallback(Object result) {
				JSONObject json = (JSONObject) result;
				if (networkConnection(json)) {
					int cnt = json.optInt("insert");
					if (cnt > 0 && json.optInt("update") == 0) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(emojiconEditText.getWindowToken(), 0);
						JSONObject comment = new JSONObject();
						try {
							comment.put("comment_id", json.optInt("insert"));
							// The posted text, not the edit box, which may have changed while the
							// request was in flight.
							String content = new JSONObject(args).optString("content");
							comment.put("content", content);
							comment.put("user_id", Constant.USER_ID);
							// Creation time is stored in whole seconds since the epoch, cast to
							// int.
							comment.put("ctime", (int) (System.currentTimeMillis() / 1000));
							comment.put("vote_number", 0);
							comment.put("vote_type", 0);
							CommentEntity ce = new CommentEntity(comment);
							// Placed at index 0 and scrolled to position 0 so the newest reply
							// shows first.
							dataList.add(0, ce);	
							adapter.notifyDataSetChanged();
							commentListView.setSelection(0);
							// Clears the box only when it still holds the posted text. If "hi" was
							// sent and the box now reads "hi there", the box is left alone.
							if (content.equals(emojiconEditText.getText().toString().trim())) {
								emojiconEditText.setText("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}					
					}
				}
			}
		});
	}
	
	private void initHeaderView() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
		mHeaderView.setLeftWrapperImage(R.drawable.back);
		mHeaderView.setHeaderTitle("详情");
		mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
		mHeaderView.setOnHeaderClickListener(this);
	}
	
	protected void initMessageView(){
		me = (MessageEntity)getIntent().getSerializableExtra("me");
		messageView = LayoutInflater.from(this).inflate(R.layout.msg_detail_header, null);
		holder = new MessageViewHolder(messageView);
		
		holder.initView(me, imageLoader, options);
		holder.setCommentHint();
		
		// Taps on the personal-message view are consumed and do nothing.
		holder.personalMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {}
		});
		
		holder.messageImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("image_url", MsgDetail.me.messageImageUrl);
				intent.setClass(cont, ImageShower.class);
				cont.startActivity(intent);
			}
		});
		
		
		holder.upwrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				voteMessage(me, 1);
			}
		});
		
		holder.downwrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteMessage(me, -1);
			}
		});
	}
	
	/**
	 * voteType is 1 for up and -1 for down. The previous vote goes along as last_vote_type so the
	 * server can tell a change from a repeat.
	 */
	public void voteMessage(MessageEntity me, int voteType){
		JSONObject args = new JSONObject();
		try {
			args.put("user_id", Constant.USER_ID);
			args.put("latitude", Constant.USER_LATITUDE);
			args.put("longitude", Constant.USER_LONGITUDE);
			args.put("message_id", me.messageId);
			args.put("last_vote_type", me.lastVoteType);
			args.put("vote_type", voteType);
			String url = "http://m.app.example:8888/messagevote";
			postData(url, args.toString(), voteType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void postData(String url, String args, final int voteType){
		Map<String, Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("json",args);  
		ResourceManager.postData(this, url, jsonMap, 
				new ResourceCallback() {
			
			public void GetResourceCallback(Object result) {
				JSONObject json = (JSONObject) result;
				if (networkConnection(json)) {
					int cnt = json.optInt("insert");
					// The vote is applied only when both "insert" and "update" are 0. The count
					// changes by the difference between the new and old vote. With last -1 and
					// vote 1, vn is 2 and the new last is 1. Repeating the same vote undoes it:
					// with last 1 and vote 1, vn is -1 and last becomes 0.
					if (cnt == 0 && json.optInt("update") == 0) {
						int vn = voteType - me.lastVoteType;
						int vt = voteType;
						if (voteType == me.lastVoteType) {
							vn = -voteType;
							vt = 0;
						}
						me.voteNumber += vn;
						me.lastVoteType = vt;
						// ShowComment is true only while the header is redrawn and is reset right
						// after.
						me.ShowComment = true;
						holder.initView(me, imageLoader, options);
						me.ShowComment = false;
					}						
				}
			}
		});
	}
	
	public void getCommentData(){
		JSONObject args = new JSONObject();
		try {
			args.put("message_id", me.messageId);
			args.put("user_id", Constant.USER_ID);
			String url = "http://m.app.example:8888/message";
			fetchData(url, args.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void fetchData(String url, String args){
		Map<String, Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("json",args);  
		ResourceManager.postData(this, url, jsonMap, 
				new ResourceCallback() {
			
			public void GetResourceCallback(Object result) {
				// The progress bar is hidden whether or not the request succeeded.
				loadingBar.setVisibility(View.INVISIBLE);
				JSONObject json = (JSONObject) result;
				if (networkConnection(json)) {
					parseCommentData(json);
				}
			}
		});
	}
	
	/**
	 * Reports failure only when "result56" holds Integer.MIN_VALUE. A missing key gives optInt's
	 * default of 0 and counts as success.
	 */
	public boolean networkConnection(JSONObject jObj){
		boolean flag = true;
		
		if(Integer.MIN_VALUE == jObj.optInt("result56")){
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}
	
	public void parseCommentData(JSONObject json){
		JSONArray commentArray = json.optJSONArray("comment");
		// A missing "comment" array makes optJSONArray return null: a message without comments.
		if (commentArray == null || commentArray.length() == 0) {
			return;
		}
		// Each item is inserted at index 0, so the order is reversed: an array of a, b, c ends up
		// as c, b, a, ahead of any comments already in the list.
		for (int i = 0; i < commentArray.length(); ++i) {
			JSONObject item = commentArray.optJSONObject(i);
			CommentEntity ce=new CommentEntity(item);				
			dataList.add(0, ce);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void OnHeaderClick(View v, int option) {
		// The left wrapper closes the screen with a slide-out; HEADER_RIGHT only shows a toast.
		switch (option) {
		case HeaderView.HEADER_RIGHT:
			Toast.makeText(MsgDetail.this, "right", Toast.LENGTH_SHORT).show();
			break;
		case HeaderView.HEADER_LEFT_WRAPPER:
			// Dismisses the emoji popup before finish so the popup window is not left on the
			// closing activity.
			popup.dismiss();
			finish();
			// Called right after finish so the exit uses a fade-in and a slide out to the right.
			MsgDetail.this.overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
			break;
		default:
			break;
		}
	
	}
}
