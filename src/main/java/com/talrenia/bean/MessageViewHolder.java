/*
 * Binds one message row. The constructor finds the child views once, and initView fills text,
 * comment count, votes, time and vote icons from a MessageEntity and loads its optional image
 * through the given ImageLoader and options. setCommentHint forces the comment label visible.
 */
package com.talrenia.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrenia.R;
import com.talrenia.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageViewHolder 
{
	public TextView msg;
	public ImageView up;
	public ImageView down;
	public TextView voteNum;
	public TextView commentNum;
	public TextView timePost;
	public TextView personalMessage;
	public ImageView messageImage;
	public View upwrapper ;
	public View downwrapper;
	public MessageViewHolder(View v){
		msg = (TextView)v.findViewById(R.id.textView);
		up = (ImageView)v.findViewById(R.id.imageViewLike);
		upwrapper = v.findViewById(R.id.imageViewLike_wrapper);
		voteNum = (TextView)v.findViewById(R.id.voteTextView);
		commentNum = (TextView)v.findViewById(R.id.factoryTextView);
		timePost = (TextView)v.findViewById(R.id.timeTextView);
		down = (ImageView)v.findViewById(R.id.imageViewUNLike);
		downwrapper = v.findViewById(R.id.imageViewUNLike_wrapper);
		personalMessage = (TextView)v.findViewById(R.id.repostTextView);
		messageImage = (ImageView)v.findViewById(R.id.message_image);
	}
	
	public void initView(MessageEntity me, ImageLoader loader, DisplayImageOptions options){
		msg.setText(me.content);
		// The label text is always set, even when the next step hides it, so it is ready if
		// setCommentHint shows it later.
		String commentString = me.commentNumber + "条评论";
		commentNum.setText(commentString);
		// INVISIBLE keeps the label's space in the layout; e.g. 0 comments with ShowComment false
		// hides it, while 0 with ShowComment true or 3 comments shows it.
		if (me.commentNumber <= 0 && me.ShowComment == false){
			commentNum.setVisibility(View.INVISIBLE);
		}else{
			commentNum.setVisibility(View.VISIBLE);
		}
		
		voteNum.setText(Integer.toString(me.voteNumber));
		timePost.setText(Constants.getPostTime(me.ctime));
		// Same mapping as comment rows: 0 plain, 1 up highlighted, anything else down highlighted.
		if (me.lastVoteType == 0){
			up.setImageResource(R.drawable.up);
			down.setImageResource(R.drawable.down);
		}
		else if(me.lastVoteType == 1){
			up.setImageResource(R.drawable.uppress);
			down.setImageResource(R.drawable.down);
		}
		else{
			up.setImageResource(R.drawable.up);
			down.setImageResource(R.drawable.downpress);
		}
		
		// Each branch sets visibility, so binding the holder again never keeps an earlier
		// message's image state; a null or empty name collapses the view with GONE, leaving no
		// space.
		if (me.messageImageUrl != null && me.messageImageUrl.length() != 0){
			messageImage.setVisibility(View.VISIBLE);
			// names starting with '1' are stored remotely, others are local file paths
			if (me.messageImageUrl.charAt(0) == '1'){
				loader.displayImage("http://media-store.example/"+me.messageImageUrl, messageImage, options);				
			}else {
				loader.displayImage("file://"+me.messageImageUrl, messageImage, options);	
			}
		}else{
			messageImage.setVisibility(View.GONE);
		}
		
		return ;
	}
	
	public void setCommentHint(){
		commentNum.setVisibility(View.VISIBLE);
	}
}
