package base;

import androidx.fragment.app.Fragment;

/** The base of the app's plain screens. */
public class BaseFragment extends Fragment {
}
