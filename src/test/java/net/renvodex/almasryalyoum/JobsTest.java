package net.renvodex.almasryalyoum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import net.renvodex.almasryalyoum.activities.MainTabActivity;
import net.renvodex.almasryalyoum.activities.NewsTabActivity;

import org.junit.Test;

public class JobsTest extends Host {

    static final String SERVER = "http://127.0.0.1:18080/";

    @Test
    public void startOpensTheTabsOnNews() {
        MainTabActivity main = startApp();

        assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
        assertEquals("News", main.getTabHost().getCurrentTabTag());
        assertEquals(NewsTabActivity.class, main.getCurrentActivity().getClass());
        assertEquals(SERVER + "news/mobile.html", shadowOf(NewsTabActivity.webView).getLastLoadedUrl());
    }
}
