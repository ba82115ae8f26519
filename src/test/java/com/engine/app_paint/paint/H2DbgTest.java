package com.engine.app_paint.paint;

import com.engine.AppTestSupport;
import com.engine.activities.AllInOneActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H2DbgTest {
    @Test
    public void b() {
        a();
    }

    @Test
    public void a() {
        AllInOneActivity a = AppTestSupport.startApp();
        System.out.println("H2DBG shown=" + AppTestSupport.shown(a) + " frags=" + a.getSupportFragmentManager().getFragments());
        try { for (String n : a.getAssets().list("pictures")) System.out.println("H2DBG pic " + n + " " + a.getAssets().list(n).length); } catch (Exception e) { throw new RuntimeException(e); }
        System.out.println("H2DBG root=" + AppTestSupport.shown(a).requireView() + " v=" + AppTestSupport.view(a, com.photo.editors.games.abc.kids.tracing.R.id.btnNew));
        System.out.println("H2DBG new=" + a.findViewById(com.photo.editors.games.abc.kids.tracing.R.id.btnNew) + " bg=" + a.findViewById(com.photo.editors.games.abc.kids.tracing.R.id.btnBGNew));
    }
}
