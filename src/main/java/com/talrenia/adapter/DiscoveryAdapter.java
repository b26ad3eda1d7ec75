/*
 * Feeds a list view with one row per DiscoveryEntity, inflating the discovery_item layout and
 * reusing recycled rows through a holder stored in each view's tag. The holder looks up its two
 * text views once per inflated row, and getView rebinds it to the entity at the current position
 * on every call.
 */
package com.talrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrenia.R;
import com.talrenia.bean.DiscoveryEntity;

import java.util.List;

public class DiscoveryAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<DiscoveryEntity> dataList = null;
	private Context cont;
	
	public DiscoveryAdapter(Context context, List<DiscoveryEntity> list) {  
        cont = context;  
        dataList = list;  
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
        
             
    @Override  
    public int getCount() {  
        // A null list counts as empty, so the view shows no rows.
        return dataList==null?0:dataList.size();  
    }  
  
    @Override  
    public DiscoveryEntity getItem(int position) {  
        return dataList==null || dataList.size()==0?null:dataList.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	
    	DiscoveryItemHolder holder = null;  
        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // new row is inflated.
        if(convertView==null){  
        	convertView=mInflater.inflate(R.layout.discovery_item, null);  
        	holder=new DiscoveryItemHolder(convertView);  
            convertView.setTag(holder);  
        }else{  
        	holder=(DiscoveryItemHolder) convertView.getTag();  
        }  
        DiscoveryEntity di = dataList.get(position);
        holder.initView(di);
        
        return convertView;  
    } 
    
    private class DiscoveryItemHolder {
    	
    	private TextView locationName;
    	private TextView notification;
    	
    	public DiscoveryItemHolder(View v){
    		locationName = (TextView) v.findViewById(R.id.textView);
    		notification = (TextView) v.findViewById(R.id.notification);
    	}
    	
    	public void initView(DiscoveryEntity di){
    		
    		locationName.setText(di.description);
    		
			// A visit_number of zero shows the notification view; any other value, negative
			// included, hides it with GONE so it takes no space in the row.
			if (di.visit_number == 0){
        		notification.setVisibility(View.VISIBLE);
        	} else {
        		notification.setVisibility(View.GONE);
        	}
    	}
    }
}
