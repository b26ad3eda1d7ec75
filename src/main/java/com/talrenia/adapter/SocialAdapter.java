/*
 * Binds MessageEntity rows of a feed, loading each row's image through the shared ImageLoader with
 * list display options, and handles image taps and up or down votes. A tap on the image starts
 * ImageShower with the message's image URL; a vote builds a JSON request in voteMessage, postData
 * sends it under a "json" key through ResourceManager, and the callback updates the row's vote
 * count and last vote before refreshing the list. Rows are recycled through a MessageViewHolder
 * kept in each view's tag.
 */
package com.talrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.activity.ImageShower;
import com.talrenia.bean.MessageEntity;
import com.talrenia.bean.MessageViewHolder;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.Constant;
import com.talrenia.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<MessageEntity> dataList = null;
	// 获取ImageLoader单例
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every row, so all images in the list display with the same options.
	 */
	DisplayImageOptions options = Options.getListOptions();
	private Context cont;
	
	public SocialAdapter(Context context, List<MessageEntity> list) {  
        cont = context;  
        dataList = list;  
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
        
             
    @Override  
    public int getCount() {  
        return dataList==null?0:dataList.size();  
    }  
  
    @Override  
    public MessageEntity getItem(int position) {  
        return dataList==null || dataList.size()==0?null:dataList.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) { 
    	
    	MessageViewHolder holder = null;
    	
        if(convertView==null){  
        	convertView=mInflater.inflate(R.layout.feed_list_item_layout, null);  
        	holder=new MessageViewHolder(convertView); 
            convertView.setTag(holder);  
        }else{  
        	holder=(MessageViewHolder) convertView.getTag();  
        }  
        
        final MessageEntity me = dataList.get(position);
        holder.initView(me,imageLoader,options);
		// Listeners are reattached on every bind since a recycled view may still hold ones
		// capturing another message and position.
		holder.messageImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The image_url extra carries the tapped message's URL to ImageShower.
				intent.putExtra("image_url", me.messageImageUrl);
				intent.setClass(cont, ImageShower.class);    
				cont.startActivity(intent);
			}
		});
		holder.upwrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteMessage(position,me, 1);
			}
		});
		holder.downwrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteMessage(position,me, -1);
		}
		});
        return convertView;  
    } 
    
    public void voteMessage(final int pos,final MessageEntity me, final int voteType){
    	
		JSONObject args = new JSONObject(); // create a JSONObject
		try {
			args.put("user_id", Constant.USER_ID);
			args.put("latitude", Constant.USER_LATITUDE);
			args.put("longitude", Constant.USER_LONGITUDE);
			args.put("message_id", me.messageId);
			// The previous vote is sent with the new one, read from the message as it stood at
			// click time.
			args.put("last_vote_type", me.lastVoteType);
			args.put("vote_type", voteType);
			
			postData("http://m.service.example:8888/messagevote",args.toString(),pos,voteType);
			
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
    				// The vote is applied locally only when insert and update both read as zero,
    				// which optInt also returns for absent keys.
    				if(json.optInt("insert") != 0 || json.optInt("update") != 0){
    					
    				}else{
		        		
    					if(voteType == 1){
    						if(voteType != dataList.get(pos).lastVoteType){
    							Toast.makeText(cont, "赞了这条消息", Toast.LENGTH_SHORT).show();
    						}else{
    							Toast.makeText(cont, "取消了赞", Toast.LENGTH_SHORT).show();
    						}		
		        		}else if(voteType == -1){
		        			if(voteType != dataList.get(pos).lastVoteType){
		        				Toast.makeText(cont, "踩了这条消息", Toast.LENGTH_SHORT).show();
		            		}else{
		            			Toast.makeText(cont, "取消了踩", Toast.LENGTH_SHORT).show();
		            		}
		        		}
		        		
	            		// The delta is the new vote minus the last one, e.g. last -1 and vote 1
	            		// gives +2. Voting the same way again cancels: last -1 and vote -1 gives
	            		// +1 and resets the last vote to 0.
	            		int vn = voteType - dataList.get(pos).lastVoteType;
	            		int vt = voteType;
	            		if(voteType == dataList.get(pos).lastVoteType){
	            			vn = - voteType;
	            			vt = 0;
	            		}
	            		// pos is read again when the reply arrives, so it must still point at the
	            		// voted message.
	            		dataList.get(pos).voteNumber += vn;
		        		dataList.get(pos).lastVoteType = vt;
		        		
		        		notifyDataSetChanged();
		        	}
		        }
			}
		});
	}
    
    /**
     * Treats a response as failed, showing a toast and returning false, only when result56 equals
     * Integer.MIN_VALUE; a missing key reads as zero and passes.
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
