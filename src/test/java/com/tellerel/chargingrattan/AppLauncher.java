/*
 * Runs the app interactively inside a Robolectric test. Each command read from standard input acts
 * on the activity at the top of a stack of activity controllers. After each command, settle lets
 * queued work run, mirrors activity starts and finishes onto the stack, prints any toast and dumps
 * the visible views of the top screen. The session ends on quit, at end of input, or when the
 * stack empties. View names in commands are resource entry names, resolved against the top
 * activity.
 */
package com.tellerel.chargingrattan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.chargingrattan.activity.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (scripts/start-app.sh): the stand-in server runs, LoginActivity opens, and the
 * screen is printed. Commands on standard input: type ID TEXT, click ID, ok (a dialog's confirm button), sms PHONE, back, show, quit.
 */
public class AppLauncher extends AppTestBase {

    /**
     * Activity controllers in launch order, newest on top; settle pushes each activity the top one
     * starts and pops finished ones, and run stops once the stack is empty.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in server: " + server.baseUrl());
        // setup() takes the login screen through create, start and resume before the first screen
        // dump.
        stack.push(Robolectric.buildActivity(LoginActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            // Splits into at most three parts so typed text keeps its spaces: "type et_mobile a b"
            // gives type, et_mobile and "a b". A command missing its argument throws
            // ArrayIndexOutOfBoundsException, which the catch below prints.
            String[] w = line.trim().split(" ", 3);
            Activity top = stack.peek().get();
            try {
                switch (w[0]) {
                    case "type": type(top, id(top, w[1]), w.length > 2 ? w[2] : ""); break;
                    case "click": click(top, id(top, w[1])); break;
                    // Only queries the server, so continue skips settle and the screen is not
                    // reprinted.
                    case "sms": System.out.println("code: " + server.smsCode(w[1])); continue;
                    case "back": top.onBackPressed(); break;
                    // A missing dialog, or one that is not an AlertDialog, throws a runtime
                    // exception that the catch below prints.
                    case "ok": ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                            .performClick(); break;
                    // Does nothing itself; the settle that follows reprints the screen.
                    case "show": break;
                    case "quit": return;
                    // Unknown words only print usage, and continue skips settle.
                    default: System.out.println("commands: type ID TEXT | click ID | ok | sms PHONE | back | show | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                // Runtime failures, such as an unknown view name, are printed; the loop still
                // settles and reads the next line.
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private static int id(Activity a, String name) {
        // getIdentifier answers 0 when the package has no id of that name, so the check turns a
        // mistyped name into an error that the run loop prints.
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no view " + name);
        return id;
    }

    /** Lets answers arrive, follows started activities and finished ones, then prints the top screen. */
    private void settle() throws InterruptedException {
        // Thirty rounds of idling and 50 ms sleeps, about 1.5 s of real time, let replies handled
        // on other threads reach the main looper before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent next;
        // Follows starts one at a time, because a newly pushed activity may itself start another
        // during setup.
        while (!stack.isEmpty() && (next = shadowOf(stack.peek().get()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // A clear-task start, as after logout, first tears down every activity on the
                // stack, so only the new one stays.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                stack.push(Robolectric.buildActivity(cls, next).setup());
            } catch (Exception e) {
                // A target that can't be loaded or built is only printed, and following stops
                // there.
                System.out.println("(starts " + next + ")");
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) stack.pop().pause().stop().destroy();
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Reset so the next settle does not print the same toast again.
        ShadowToast.reset();
        if (stack.isEmpty()) return;
        Activity top = stack.peek().get();
        System.out.println("=== " + top.getClass().getSimpleName());
        print(top, top.getWindow().getDecorView());
    }

    private static void print(Activity a, View v) {
        // Hidden views, and laid-out views of zero width, are skipped together with their whole
        // subtree.
        if (v.getVisibility() != View.VISIBLE || (v.isLaidOut() && v.getWidth() == 0)) return;
        // Only ids whose top byte is 0x7f, the app package's resource range, get an entry name;
        // framework and generated ids print without one.
        String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? a.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty field shows its hint in parentheses, and a check box adds [x] or [ ].
            if (v instanceof EditText && text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
            if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
            // Unnamed views with no text are left out.
            if (name != null || !text.isEmpty()) System.out.println("  " + (name != null ? name + ": " : "") + text);
        } else if (v instanceof ImageView && name != null) {
            System.out.println("  " + name + " (image)");
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Recurses into children in layout order, so the dump follows the view tree.
            for (int i = 0; i < g.getChildCount(); i++) print(a, g.getChildAt(i));
        }
    }
}
