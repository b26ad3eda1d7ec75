/*
 * Binds a list of CommentEntity rows, each shown against the one MessageEntity passed in at
 * construction, and lets the user vote each comment up or down. A click on a row's up or down
 * control builds a JSON request in voteComment, postData wraps it under a "json" key and hands it
 * to ResourceManager, and the callback adjusts that row's vote count and last vote in place before
 * refreshing the list. Row views are recycled through a CommentViewHolder kept in each view's tag.
 */
package com.talrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.bean.CommentEntity;
import com.talrenia.bean.CommentViewHolder;
import com.talrenia.bean.MessageEntity;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyMsgListViewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null; 
	private List<CommentEntity> dataList = null;
	private MessageEntity me = null;
    private Context cont;  
    
    public ReplyMsgListViewAdapter(Context context, List<CommentEntity> list, MessageEntity _me) {  
        cont = context;  
        me = _me;
        dataList = list;  
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
  
    @Override  
    public int getCount() {  
        return dataList==null?0:dataList.size();  
    }  
  
    @Override  
    public CommentEntity getItem(int position) {  
        return dataList==null || dataList.size()==0?null:dataList.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    
    @Override  
    public View getView(final int position, View commentView, ViewGroup parent) {  
    	
    	CommentViewHolder holder = null;  
        if(commentView==null){  
        	commentView=mInflater.inflate(R.layout.reply_msg_list_item, null);  
        	holder=new CommentViewHolder(commentView);  
            commentView.setTag(holder);  
        }else{  
        	holder=(CommentViewHolder) commentView.getTag();  
        }  
        final CommentEntity ce = dataList.get(position);
        holder.initView(ce,me);
		// Listeners are set again on every bind because a recycled view may still hold listeners
		// for another position; each new listener captures this call's position and entity.
		holder.up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteComment(position,ce,1);
			}
		});
		holder.down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteComment(position,ce,-1);
			}
		});
		
		holder.avatorBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(cont, "私信即将推出，尽请期待", Toast.LENGTH_SHORT).show();
			}
		});
        return commentView;  
    } 
    
    public void voteComment(final int pos,final CommentEntity ce, final int voteType){
    	
		JSONObject args = new JSONObject(); // create a JSONObject
		try {
			args.put("user_id", Constant.USER_ID);
			args.put("latitude", Constant.USER_LATITUDE);
			args.put("longitude", Constant.USER_LONGITUDE);
			args.put("comment_id", ce.commentId);
			// The request carries the comment's current lastVoteType alongside the new vote, read
			// from the entity at click time.
			args.put("last_vote_type", ce.lastVoteType);
			args.put("vote_type", voteType);
			
			postData("http://m.service.example:8888/commentvote",args.toString(),pos,voteType);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void postData(final String url,final String args,final int pos,final int voteType) {
    	
		Map<String, Object> jsonMap = new HashMap<String, Object>();	
		jsonMap.put("json", args);
		ResourceManager.postData(cont,url, jsonMap, new ResourceCallback() {
			@Override     
			public void GetResourceCallback(Object result) {
		        JSONObject json = (JSONObject)result;
		        if(networkConnection(json)){
		        	// Local state changes only when insert and update both read as zero; optInt
		        	// also gives zero for a missing key.
		        	if(json.optInt("insert") != 0 || json.optInt("update") != 0){
		        		
		        	}else{
		        		
		        		if(voteType == 1){
		        			// Comparing against the stored last vote tells a new vote apart from
		        			// repeating the same vote, which the toast reports as withdrawing it.
		        			if(voteType != dataList.get(pos).lastVoteType){
		        				Toast.makeText(cont, "赞了这条评论", Toast.LENGTH_SHORT).show();
		            		}else{
		            			Toast.makeText(cont, "取消了赞", Toast.LENGTH_SHORT).show();
		            		}		
		        		}else if(voteType == -1){
		        			if(voteType != dataList.get(pos).lastVoteType){
		        				Toast.makeText(cont, "踩了这条评论", Toast.LENGTH_SHORT).show();
		            		}else{
		            			Toast.makeText(cont, "取消了踩", Toast.LENGTH_SHORT).show();
		            		}
		        		}
		        		
	            		// The count moves by the difference between the new and previous vote:
	            		// from -1 to 1 gives +2, from 0 to 1 gives +1. Repeating the same vote
	            		// undoes it instead, so with last 1 and vote 1 the count drops by 1 and
	            		// the last vote resets to 0.
	            		int vn = voteType - dataList.get(pos).lastVoteType;
	            		int vt = voteType;
	            		if(voteType == dataList.get(pos).lastVoteType){
	            			vn = - voteType;
	            			vt = 0;
	            		}
	            		// The row is looked up by pos when the reply arrives, so pos must still
	            		// index the voted comment at that time.
	            		dataList.get(pos).voteNumber += vn;
		        		dataList.get(pos).lastVoteType = vt;
		        		
		        		// Refreshing makes getView rebind the holder with the new count and vote
		        		// state.
		        		notifyDataSetChanged();
		        	}
		        }
			}
		});
	}
    
    /**
     * Shows a toast and returns false only when result56 equals Integer.MIN_VALUE. Every other
     * response counts as connected.
     */
    public boolean networkConnection(JSONObject jObj){
    	boolean res = true;
    	if(jObj.optInt("result56") == Integer.MIN_VALUE){
    		Toast.makeText(cont, "网络连接失败", Toast.LENGTH_SHORT).show();
    		res = false;
    	}
    	return res;
    }
}
