/*
 * Fragment that holds a tab host with a single tab. The tab is labeled from mot_control_scenario
 * and shows a MotionListFragment in R.id.content.
 */
package jp.co.welrirel.android.rb.devmotion_sp.motion;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import jp.co.welrirel.android.rb.devmotion_sp.R;

public class MotionControlFragment extends Fragment {
   public static MotionControlFragment create() {
      return new MotionControlFragment();
   }

   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      View view = inflater.inflate(R.layout.fragment_motion_control, container, false);
      FragmentTabHost tabHost = (FragmentTabHost)view.findViewById(android.R.id.tabhost);
      // setup must run before addTab. It uses the child fragment manager, so the tab's fragment is
      // nested inside this fragment.
      tabHost.setup(this.getActivity(), this.getChildFragmentManager(), R.id.content);
      TabHost.TabSpec tabSpec = tabHost.newTabSpec("scenario");
      tabSpec.setIndicator(this.getString(R.string.mot_control_scenario));
      // Passing null means the tab fragment is created without arguments.
      tabHost.addTab(tabSpec, MotionListFragment.class, null);
      return view;
   }
}
