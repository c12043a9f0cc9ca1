package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherReachesMainAndEachTabShowsItsFragment() {
        MainActivity main = launchToMain();
        assertTrue(shown(main) instanceof HomePageFragment);

        ((RadioButton) main.findViewById(R.id.main_files)).setChecked(true);
        waitFor("the Files tab", () -> shown(main) instanceof FilesFragment);

        ((RadioButton) main.findViewById(R.id.main_my)).setChecked(true);
        waitFor("the My tab", () -> shown(main) instanceof MyFragment);

        ((RadioButton) main.findViewById(R.id.main_shouye)).setChecked(true);
        waitFor("the Home tab", () -> shown(main) instanceof HomePageFragment);
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }
}
