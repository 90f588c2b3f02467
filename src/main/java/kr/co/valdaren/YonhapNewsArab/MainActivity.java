/*
 * Shows the activity_main layout and puts a NotificationsFragment into its fl_content container.
 */
package kr.co.valdaren.YonhapNewsArab;

import android.app.Activity;
import android.os.Bundle;

import kr.co.valdaren.YonhapNewsArab.fragment.NotificationsFragment;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the FragmentManager restores that fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_content, new NotificationsFragment()).commit();
        }
    }
}
