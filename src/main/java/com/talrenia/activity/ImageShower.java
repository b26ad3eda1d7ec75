/*
 * Shows one image full screen from the "image_url" extra. Universal Image Loader loads it
 * asynchronously with the list display options, and a tap on the image closes the page.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrenia.R;
import com.talrenia.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏显示消息图片，点击图片关闭
 */
public class ImageShower extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions();
	private ImageView largeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);

		largeImage = (ImageView) findViewById(R.id.large_image);
		String imageUrl = getIntent().getStringExtra("image_url");
		// A null or empty URL leaves the view blank, but a tap still closes the page.
		if (imageUrl != null && imageUrl.length() != 0){
			// 以'1'开头的是服务器上的图片，其余是本地文件路径
			if (imageUrl.charAt(0) == '1'){
				imageLoader.displayImage("http://media-store.example/"+imageUrl, largeImage, options);
			}else {
				imageLoader.displayImage("file://"+imageUrl, largeImage, options);
			}
		}

		largeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
