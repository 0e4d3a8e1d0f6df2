/*
 * Shows a small action menu over a horizontal item screen. The isSelf argument picks either the
 * self layout (delete) or the pal layout (regard and report). Each action pops this fragment off
 * the back stack and then calls the matching Host method on the hosting activity. The back button
 * also hides the container view f_user_horizontal_container before popping, which the action
 * handlers do not do.
 */
package im.civo.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.civo.client.R;

/**
 * Action menu for one item over ActivityUserHorizontal or ActivityUserHorizontalSearch. It offers
 * delete for the user's own item and two other actions otherwise.
 */
public class DeleteMenuFragment extends Fragment {
    /** What the hosting screen does on each action. */
    interface Host {
        void deleteItem();

        void sendRegard();

        void reportItem();
    }

    /**
     * These views are assigned in onCreateView. deleteButton is set only for the self layout, and
     * regardText and reportText only for the pal layout, so the unused ones stay null.
     */
    private ImageView backButton;
    private ImageView deleteButton;
    private TextView regardText;
    private TextView reportText;

    private LinearLayout selfLayout;
    private LinearLayout palLayout;

    public DeleteMenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with an arguments Bundle, because getArguments returns null
        // otherwise and the next line would throw. A missing isSelf key counts as false and shows
        // the pal actions.
        Bundle args = getArguments();
        boolean self = args.getBoolean("isSelf",false);

        View rootView = inflater.inflate(R.layout.fragment_horizontal_delete, container, false);
        backButton = (ImageView) rootView.findViewById(R.id.img_fragment_user_guide_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.f_user_horizontal_container).setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        selfLayout = (LinearLayout)rootView.findViewById(R.id.l_self);
        palLayout = (LinearLayout)rootView.findViewById(R.id.l_pal);

        // Exactly one of the two layouts is made visible, and only the listeners for that layout
        // are attached.
        if(self){
            selfLayout.setVisibility(View.VISIBLE);
            palLayout.setVisibility(View.GONE);
            deleteButton = (ImageView) rootView.findViewById(R.id.img_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three actions pop the back stack first and then the host method.
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((Host) getActivity()).deleteItem();
                }
            });

        }else{

            selfLayout.setVisibility(View.GONE);
            palLayout.setVisibility(View.VISIBLE);

            regardText = (TextView)rootView.findViewById(R.id.tv_delete);
            reportText = (TextView)rootView.findViewById(R.id.tv_report);

            // The casts to Host in these handlers throw ClassCastException if the hosting activity
            // does not implement the interface.
            regardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((Host) getActivity()).sendRegard();
                }
            });

            reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((Host) getActivity()).reportItem();
                }
            });
        }


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
