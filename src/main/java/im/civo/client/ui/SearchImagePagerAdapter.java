/*
 * Pager adapter for the search screen that shows one image page for each Content in a list shared
 * with ActivityUserHorizontalSearch, loading the image through the activity's imageLoader and
 * displayOptions. Each page inflates item_pager_image, shows its progress bar while loading, and
 * toggles the activity header when tapped. When page 0 finishes loading it opens one of three
 * message screens if the matching activity flag is set and then clears that flag. Pages are keyed
 * by their root view and getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds
 * every page, and no pager state is saved.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import im.civo.client.R;
import im.civo.client.model.Content;
import im.civo.client.util.StringUtils;

import java.util.List;

class SearchImagePagerAdapter extends PagerAdapter {
	
	final ActivityUserHorizontalSearch activity;
	
    /**
     * Public and kept by reference, so any change callers make to this list changes what getCount()
     * returns.
     */
    public List images;

    /**
     * Taken from the activity at construction and reused for every page.
     */
    private LayoutInflater inflater;

    SearchImagePagerAdapter(ActivityUserHorizontalSearch activity, List images) {
    	super();
        this.images = images;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // The list must hold Content objects with a non-null resUri, or the cast or the contains
        // call throws. For example "x.jpg" is resolved and "x.gif" becomes "".
        Content res = (Content) images.get(position);
        String url = res.resUri;
        // Only URIs containing "jpg" go through StringUtils.resolveUrl; any other resource gives
        // the loader an empty URL.
        if (url.contains("jpg")) {
            url = StringUtils.resolveUrl(url);
        } else {
        	url = "";
        }
        imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.toggleHeader();
			}
		});

        // Copied to a final local so the anonymous loading listener can test the page position.
        final int i = position;
        activity.imageLoader.displayImage(url, imageView, activity.displayOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    	bar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    	bar.setVisibility(View.GONE);
                    	// Only page 0 triggers navigation. The flags are tested in order
                    	// fromMessage, fromMessageMine, fromMessageLike, and only the first one
                    	// set fires; clearing it stops a later reload of page 0 from opening the
                    	// screen again.
                    	if (i == 0) {
                    		if (activity.fromMessage) {
                    			Intent intent = new Intent(activity, ActivityHorizontalMessage.class);
                    			intent.putExtra("contentID", activity.contentId);
		        				intent.putExtra("ownerID", activity.msgUserId);
		        				// currentItem must be set by the time the first image loads, or
		        				// reading fromUserName throws.
		        				intent.putExtra("ownerName", activity.currentItem.fromUserName);
		        				intent.putExtra("isFromMainMessage", true);
		        				activity.startActivityOnce(intent);
		        				activity.fromMessage = false;
                    		} else if (activity.fromMessageMine) {
                    			Intent intent = new Intent(activity, ActivityHorizontalMessageMine.class);
                    			intent.putExtra("contentID", activity.contentId);
		        				// msgUserId goes under partnerID here and under ownerID for the
		        				// other message screen.
		        				intent.putExtra("partnerID", activity.msgUserId);
		        				activity.startActivityOnce(intent);
		        				activity.fromMessageMine = false;
                    		} else if (activity.fromMessageLike) {
                    			Intent intent = new Intent(activity, ActivityHorizontalLike.class);
                    			intent.putExtra("contentID", activity.contentId);
		        				// The like screen gets the activity's ownerId rather than
		        				// msgUserId.
		        				intent.putExtra("ownerID", activity.ownerId);
		        				activity.startActivityOnce(intent);
		        				activity.fromMessageLike = false;
                    		}
                    	}
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    	// message stays null for any failure type other than the five listed.
                    	String message = null;
                    	switch (failReason.getType()) {
                    		case IO_ERROR:
                    			message = "Input/Output error";
                    			break;
                    		case DECODING_ERROR:
                    			message = "Image can't be decoded";
                    			break;
                    		case NETWORK_DENIED:
                    			message = "Downloads are denied";
                    			break;
                    		case OUT_OF_MEMORY:
                    			message = "Out Of Memory error";
                    			break;
                    		case UNKNOWN:
                    			message = "Unknown error";
                    			break;
                    	}
                    	// Logs under the same tag as the main pager adapter, so both screens'
                    	// failures share one log tag.
                    	Log.e("ActivityUserHorizontal.ImagePagerAdapter", message);
                        // The bar is hidden on failure as well as on success, so it never stays
                        // visible once loading ends.
                        bar.setVisibility(View.GONE);
                    }
                });

        // Inserted at index 0 of the pager's container; destroyItem removes this same view.
        view.addView(imageLayout, 0);
        // The inflated layout is the page key; isViewFromObject matches it by equals.
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // object is the layout returned by instantiateItem, so the cast holds.
        view.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    
    @Override
    public void startUpdate(View containing) {
    }
    
    @Override
    public void finishUpdate(View containing) {
    }
    
    @Override
    public int getItemPosition(Object object) {
        // always recreate pages when the data set changes
        return POSITION_NONE;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    @Override
    public Parcelable saveState() {
        return null;
    }
}
