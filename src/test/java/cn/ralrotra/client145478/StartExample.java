package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.ralrotra.client145478.component.MyTabImageTextItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the host does: the stand-in server runs, main is launched with nothing
 * saved, the login screen logs demo in, and the ZID list and the first ZID's tabs are printed.
 * Run: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTest {

	@Test
	public void start() throws Exception {
		main home = Robolectric.buildActivity(main.class).setup().get();
		Intent toLogin = shadowOf(home).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText("demo123");
		login.findViewById(R.id.login).performClick();
		shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);

		ListAdapter zids = home.getListView().getAdapter();
		for (int i = 0; i < zids.getCount(); i++)
			System.out.println(home.getTitle() + ": " + zids.getItem(i));
		assertEquals(2, zids.getCount());

		shadowOf(home.getListView()).performItemClick(0);
		ContentActivityGroup group = Robolectric.buildActivity(ContentActivityGroup.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		GridView tabs = (GridView) group.findViewById(R.id.TopBar);
		for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
			MyTabImageTextItem tab = (MyTabImageTextItem) tabs.getAdapter().getView(i, null, tabs);
			System.out.println("  [" + tab.mText.getText() + (tab.getBackground() != null ? "] *" : "]"));
		}
	}
}
