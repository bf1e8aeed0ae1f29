package cn.zalnotix.yxon.teacher.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageOpen extends BaseActivity {
	private ImageView dragImageView;
	PhotoViewAttacher mAttacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageopen);
		dragImageView = (ImageView) findViewById(R.id.image_open);
		mAttacher = new PhotoViewAttacher(dragImageView);
		imageLoader.displayImage(Util.Httpurl(getIntent().getStringExtra(
				"image")), dragImageView, getIntent().getBooleanExtra("type",
				false) ? App.get().getDisplayImageOption() : App.get()
				.getDisplayImageOptionImageView(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mAttacher.update();
					}
				});

		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}
}
