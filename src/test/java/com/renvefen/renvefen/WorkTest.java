package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.activity.work.WorkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WorkTest extends JobTestBase {

	/** The Work tab under the launcher; Robolectric's getParent() reads its shadow, so that is set too. */
	private static WorkActivity openWork() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		ActivityController<WorkActivity> c = Robolectric.buildActivity(WorkActivity.class);
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	private static View card(WorkActivity work, int position) {
		GridView grid = (GridView) work.findViewById(R.id.gridView);
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.card);
	}

	@Test
	public void dashboard() {
		signUp("王园长", 2);
		QuanTest.loadTypes();
		WorkActivity work = openWork();
		System.out.println("PARENT " + work.getParent() + " " + work);
		waitUntil(() -> work.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		System.out.println(texts(work));
		work.findViewById(R.id.btn_create).performClick();
		Intent form = shadowOf(work).getNextStartedActivity();
		System.out.println(form);
		QuanCreateActivity create = Robolectric.buildActivity(QuanCreateActivity.class, form).setup().get();
		((EditText) create.findViewById(R.id.et_name)).setText("阳光幼儿园");
		create.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> create.isFinishing());
		System.out.println("PARENT2 " + work.getParent() + " " + work);
		waitUntil(() -> work.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		System.out.println(texts(work));
		GridView grid = (GridView) work.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			card(work, i).performClick();
			Intent next = shadowOf(work).getNextStartedActivity();
			System.out.println(i + " " + ((TextView) card(work, i)).getText() + " -> " + next + " " + (next == null ? "" : next.getExtras()));
		}
	}
}
