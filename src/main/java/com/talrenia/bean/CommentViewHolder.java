/*
 * Binds one comment row. The constructor looks up the child views once, and initView fills text,
 * vote count, time and vote icons from a CommentEntity, then sets the avatar through initAvator
 * using the parent MessageEntity.
 */
package com.talrenia.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrenia.R;
import com.talrenia.utils.CommonUtil;
import com.talrenia.utils.Constants;

import github.ankushsachdeva.emojicon.EmojiconTextView;

public class CommentViewHolder 
{
	public EmojiconTextView msg;
	public ImageView up;
	public TextView voteNum;
	public TextView timePost;
	public ImageView down;
	
	public ImageView avatorImage;
	public View avatorBackground;
	
	public CommentViewHolder(View v){
		msg = (EmojiconTextView)v.findViewById(R.id.textView);
		up = (ImageView)v.findViewById(R.id.imageViewLike);
		voteNum = (TextView)v.findViewById(R.id.voteTextView);
		timePost = (TextView)v.findViewById(R.id.timeTextView);
		down = (ImageView)v.findViewById(R.id.imageViewUNLike);
		
		avatorBackground = v.findViewById(R.id.avator_background);
		avatorImage = (ImageView)v.findViewById(R.id.avator_image);
		
	}
	
	public void initView(CommentEntity ce, MessageEntity me){
		msg.setText(ce.content);
		voteNum.setText(Integer.toString(ce.voteNumber));
		timePost.setText(Constants.getPostTime(ce.ctime));
		// A last vote type of 0 shows both icons plain, 1 highlights up, and any other value
		// highlights down.
		if (ce.lastVoteType == 0){
			up.setImageResource(R.drawable.up);
			down.setImageResource(R.drawable.down);
		}
		else if(ce.lastVoteType == 1){
			up.setImageResource(R.drawable.uppress);
			down.setImageResource(R.drawable.down);
		}
		else{
			up.setImageResource(R.drawable.up);
			down.setImageResource(R.drawable.downpress);
		}
		
		initAvator(ce, me);
		
		return ;
	}
	
	public void initAvator(CommentEntity ce, MessageEntity me){
		// A comment by the message's own author gets one fixed background and logo instead of a
		// computed avatar.
		if (me.userId.equals(ce.userId)){
			avatorBackground.setBackgroundResource(R.drawable.avator_background_user);
			avatorImage.setImageResource(R.drawable.logo_min_white);
		}else{
			// pick a background and an image from consecutive resource ids based on the user id
			int rid = R.drawable.avator_background_0 + CommonUtil.String2Int(ce.userId) % 58;
			avatorBackground.setBackgroundResource(rid);
			
			// Adding the message id gives the same commenter different images under different
			// messages; e.g. a user value of 10 and message id 70 picks image 80 % 72 = 8, while
			// the background stays 10 % 58 = 10.
			rid = R.drawable.avator_image_0 + (CommonUtil.String2Int(ce.userId) + me.messageId.intValue()) % 72;
			avatorImage.setImageResource(rid);
		}
	}
}
