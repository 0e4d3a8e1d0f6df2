/*
 * Shows a panel listing match-term options and, when the panel is closed, uploads the chosen terms
 * and removes itself. The constructor wraps the options in a MatchTermAdapter that collects the
 * selections. onCreateView builds the panel only when there are options, and the close button runs
 * hideWithAnimation. When the hide animation ends, the panel is hidden, the host activity may show
 * its match entry, the selections are sent in the background, and the fragment is removed.
 */
package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * The only constructor takes the options list, so the ValidFragment lint about having no
 * no-argument constructor is silenced.
 */
@SuppressLint("ValidFragment")
public class MatchTermFragment extends Fragment {
	/**
	 * Built with this fragment and the options; its selections field is what gets uploaded when
	 * the panel closes.
	 */
	MatchTermAdapter adapter;
	
	public MatchTermFragment(List termOptions){
		this.adapter = new MatchTermAdapter(this, termOptions);
	}
	
	/**
	 * Terms 3 to 8 get their own image, and any other value, 2 included, gets the term-2 image:
	 * term 5 gives match_term_choosen_5, and term 9 gives match_term_choosen_2.
	 */
	private int getTermDrawableId(int term){
		int termId = R.drawable.match_term_choosen_2;
		switch (term) {
		case 3:
			termId = R.drawable.match_term_choosen_3;
			break;
		case 4:
			termId = R.drawable.match_term_choosen_4;
			break;
		case 5:
			termId = R.drawable.match_term_choosen_5;
			break;
		case 6:
			termId = R.drawable.match_term_choosen_6;
			break;
		case 7:
			termId = R.drawable.match_term_choosen_7;
			break;
		case 8:
			termId = R.drawable.match_term_choosen_8;
			break;
		default:
			break;
		}
		return termId;
	}
	
	void setTermImage(ImageView imageView, int term){
		imageView.setImageDrawable(getResources().getDrawable(getTermDrawableId(term)));
	}
	
	/**
	 * When showEntry is true the host activity must be an ActivityMainMatch, because it is cast to
	 * one. Everything else happens only once the animation ends.
	 */
	protected void hideWithAnimation(final View view, final boolean showEntry){
		Animation hider = AnimationUtils.loadAnimation(getActivity(), R.anim.hide);
		// Overrides whatever duration the hide animation resource sets.
		hider.setDuration(500);
		hider.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
				if(showEntry){
					((ActivityMainMatch)getActivity()).showMatchEntry();
				}
				// The selections are uploaded off the main thread. A failure is told with a toast,
				// and the fragment is dismissed either way.
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						// The token is read on the background thread, together with the upload
						// call.
						String token = UserPrefs.getInstance().getToken();
						try {
							// Any of the three caught exceptions ends in false, the same result as
							// a refused update.
							return RemoteHelper.getInstance().updateMatchTerms(token, adapter.selections);
						} catch (ApiException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean saved) {
						if (!saved) {
							// Uses the application context, which is still usable after the
							// removal below, since that removal is committed before this callback
							// runs.
							Toast.makeText(ApplicationCivo.getContext(), R.string.operation_fail, Toast.LENGTH_LONG).show();
						}
					}

				}.execute();
				// The removal is committed right after the upload starts, without waiting for its
				// result.
				final FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.remove(MatchTermFragment.this);
				transaction.commit();
			}
		});
		view.startAnimation(hider);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no options no view is created, so no panel appears.
		if(adapter.getCount() == 0)return null;
		final View root = inflater.inflate(R.layout.fragment_match_term, container, false);
		if(root != null){
			ImageView closeButton = (ImageView)root.findViewById(R.id.iv_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideWithAnimation(root, true);
				}
			});
			ListView listView = (ListView)root.findViewById(R.id.lv_term);
			listView.setSelector(getResources().getDrawable(R.drawable.list_view_disable_select));
			listView.setAdapter(adapter);
		}
		return root;
	}
}
