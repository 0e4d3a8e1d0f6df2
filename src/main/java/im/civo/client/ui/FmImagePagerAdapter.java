/*
 * Supplies the FM pager with one page per Content item. Each page inflates an image layout and
 * loads its picture through the activity's image loader, with a spinner shown while loading.
 * Tapping an image toggles the activity header. When the image at position 0 finishes loading and
 * the activity was opened from a message or a like notice, the adapter opens the matching screen
 * once and clears that flag. The constructor stores the caller's list itself, so changes the
 * activity makes to it show up after it notifies the adapter.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import im.civo.client.R;
import im.civo.client.model.Content;
import im.civo.client.util.StringUtils;

import java.util.List;

class FmImagePagerAdapter extends PagerAdapter {
    final ActivityHorizontalFm activity;
    /**
     * getCount and instantiateItem read this list live, so every element must be a Content.
     */
    public List images;

    private LayoutInflater inflater;

    FmImagePagerAdapter(ActivityHorizontalFm activity, List images) {
        this.activity = activity;
        this.images = images;

        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
        // Appended items therefore appear, at the cost of reloading their images.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        final View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

        Content item = (Content) images.get(position);
        // resUri is resolved to a full URL before loading. The cast above fails with
        // ClassCastException for a non-Content item.
        String imageUrl = StringUtils.resolveUrl(item.resUri);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleHeader();
            }
        });
        // Of the listener's methods, onLoadingStarted shows the spinner, onLoadingFailed logs and
        // hides it, and onLoadingComplete hides it.
        activity.imageLoader.displayImage(imageUrl, imageView, activity.imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        // Each known failure type maps to a short text that is logged before the
                        // spinner is hidden.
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
                        Log.e("ActivityUserHorizontal.ImagePagerAdapter", message);
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                        // Only the first page's load triggers navigation. Each flag is cleared
                        // after its activity starts, so later rebuilds of page 0 after
                        // notifyDataSetChanged do not open the screen again.
                        if (position == 0) {
                            if (activity.fromMessage) {
                                Intent intent = new Intent(activity, ActivityHorizontalMessage.class);
                                intent.putExtra("contentID", activity.contentId);
                                // The message screen receives messageUserId as ownerID, while the
                                // like screen below receives userId.
                                intent.putExtra("ownerID", activity.messageUserId);
                                intent.putExtra("isFromMainMessage", true);
                                activity.startActivity(intent);
                                activity.fromMessage = false;
                            } else if (activity.fromMessageLike) {
                                Intent intent = new Intent(activity, ActivityHorizontalLike.class);
                                intent.putExtra("contentID", activity.contentId);
                                intent.putExtra("ownerID", activity.userId);
                                activity.startActivity(intent);
                                activity.fromMessageLike = false;
                            }
                        }
                    }
                }
                );

        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, which is the object instantiateItem returns.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores its input, so pages are always rebuilt from
        // images.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }
}
