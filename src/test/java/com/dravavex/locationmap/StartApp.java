/*
 * Runs the app under Robolectric against a live session and prints what its first screen shows. It
 * signs up two users, stores the friend's position and links the two, then signs the first user
 * into the app before `setup()` builds `ContactsListActivity`. It then waits for the contact list
 * to fill, lays the window out at a fixed size, and walks the view tree, printing each visible
 * non-empty text. The session is stopped at the end whether or not a step fails.
 */
package com.dravavex.locationmap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Not a test: `mvn test -Dtest=StartApp` starts the EL2 stand-in, signs a user up with one contact,
 * opens the launcher activity under Robolectric and prints the text its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        El2Session session = new El2Session();
        try {
            // One-element arrays serve as out-parameters: `signUp` returns the token and writes a
            // second value into index 0, which later calls take next to that token.
            String[] me = new String[1];
            String[] friend = new String[1];
            String myToken = session.signUp("5550001", "device-me", me);
            String friendToken = session.signUp("5550002", "device-friend", friend);
            session.updateLocation(friendToken, friend[0], 51.5007, -0.1246);
            // The link is made by the friend's phone number as given to `signUp` above, not by its
            // id.
            session.link(myToken, me[0], "5550002");
            El2Session.signIn(RuntimeEnvironment.getApplication(), me[0], myToken);

            // `setup()` drives the activity through create, start and resume, so the list and its
            // loading have begun by the next line.
            ActivityController<ContactsListActivity> controller = Robolectric.buildActivity(ContactsListActivity.class).setup();
            final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.scrollable);
            // The adapter may be set or filled later, so this polls until it exists and has at
            // least one row; the boolean result is ignored here, so on a timeout the screen is
            // printed anyway.
            El2Session.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
                }
            });
            View root = controller.get().getWindow().getDecorView();
            // Without an exact measure and layout, the views have no size, and a RecyclerView with
            // no height creates no row views to print.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            System.out.println("---- " + controller.get().getClass().getSimpleName() + " shows ----");
            print(root);
            System.out.println("----");
        } finally {
            // This is in `finally` so the session is shut even when a step above throws.
            session.stop();
        }
    }

    /**
     * Pre-order, depth-first walk: an INVISIBLE or GONE view hides its whole subtree, and buttons
     * and edit fields print too because they are TextViews.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
