package im.civo.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.civo.client.R;

/**
 * First-photo guide shown by ActivityUserGuidePhoto after sign-up. Its button opens
 * ActivityTakingPhoto marked "isFristUse", so the first upload also becomes the profile image.
 */
public class UserGuideFragment extends Fragment {

	public UserGuideFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_guide, container, false);
		rootView.findViewById(R.id.btn_fragment_user_guide_takingphoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityTakingPhoto.class);
				intent.putExtra("isFristUse", true);
				startActivity(intent);
			}
		});
		return rootView;
	}
}
