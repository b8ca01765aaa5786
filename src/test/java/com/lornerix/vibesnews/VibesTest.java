package com.lornerix.vibesnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VibesTest {

    @Test
    public void mainScreenHasFourTabsDrawerEntriesAndSiteSwitches() {
        Vibes vibes = Robolectric.buildActivity(Vibes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) vibes.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("RECENT", pager.getAdapter().getPageTitle(0));
        ListView drawer = (ListView) vibes.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getCount());
        assertEquals("Clear Blocked Articles", drawer.getItemAtPosition(4));
        CheckBox cnn = (CheckBox) vibes.findViewById(R.id.check_cnn);
        assertEquals(true, cnn.isChecked());
    }
}
