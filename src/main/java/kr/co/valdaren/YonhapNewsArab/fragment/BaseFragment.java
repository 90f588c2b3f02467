package kr.co.valdaren.YonhapNewsArab.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
    /** Shows the fragment in the container under the tag, on the back stack so that Back returns here. */
    public void viewContent(BaseFragment fragment, String tag, int containerId) {
        getFragmentManager().beginTransaction().replace(containerId, fragment, tag).addToBackStack(tag).commit();
    }
}
