/*
 * Exercises the events tab end to end against ReplacementServer: a member toggling attendance and
 * opening an attendee's profile, a full event refusing a join, and an admin adding, editing and
 * deleting events. Tests drive the UI through AppHost and read or change the server's state
 * through server.inspect, which applies a function to the server state and returns its result. The
 * pick helpers go through the platform date and time dialogs, and events are addressed by fixed
 * list positions that follow the server's seeded order.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sk.ixrenex.android.groupin.AppHost;
import sk.ixrenex.android.groupin.ReplacementTest;
import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.SignedIn;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.user.UserDetailsActivity;
import sk.ixrenex.android.groupin.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends ReplacementTest {

    /**
     * Positions in lv_events; they hold only while the server's seed lists the regatta first and
     * the workshop second.
     */
    private static final int REGATTA_ROW = 0;
    private static final int WORKSHOP_ROW = 1;

    private ReplacementServer.Event event(String name) {
        // Finds an event by exact name, or null when none matches; used both inside and outside
        // inspect.
        return server.inspect(s -> s.events.values().stream().filter(e -> e.name.equals(name)).findFirst().orElse(null));
    }

    private static int attendanceRows(AppHost host) {
        ListView list = (ListView) host.current().findViewById(R.id.lv_event_attendance);
        // Headers and footers are subtracted so only attendee rows count; for example 3 adapter
        // items with one header and one footer give 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void goingAndNotGoingToggleMyAttendanceAndTheAttendeeOpensTheirProfile() throws Exception {
        // Page 1 of the main pager holds the events list.
        AppHost host = tab(SignedIn.member(), 1);
        host.clickRow(R.id.lv_events, REGATTA_ROW);
        assertTrue(host.current() instanceof EventDetailsActivity);
        assertEquals("Summer regatta", text(host, R.id.tv_event_preview_name));
        // Before joining, only the not-going button shows, nobody attends, and a member gets no
        // delete item in the menu.
        assertEquals(View.VISIBLE, visibility(host, R.id.icb_event_attendance_not_going));
        assertEquals(0, attendanceRows(host));
        assertNull(host.menuItem(R.id.menuItemEventDetailsDeleteEvent));

        // The button shown while not attending is the one that joins: after the tap the buttons
        // swap and the server holds one ATTENDING entry.
        host.click(R.id.icb_event_attendance_not_going);
        assertEquals(View.VISIBLE, visibility(host, R.id.icb_event_attendance_going));
        assertEquals(View.GONE, visibility(host, R.id.icb_event_attendance_not_going));
        // Counts ATTENDING entries over all accounts, so any other attendee would make this more
        // than 1.
        assertEquals(1L, server.inspect(s -> event("Summer regatta").attendance.values().stream().filter("ATTENDING"::equals).count()).longValue());
        assertEquals(1, attendanceRows(host));

        host.click(R.id.icb_event_attendance_going);
        // Leaving keeps the member's entry but sets it to NOT_ATTENDING instead of removing it.
        assertEquals("NOT_ATTENDING", server.inspect(s -> event("Summer regatta").attendance.get(s.accountByEmail(SignedIn.MEMBER).id)));

        // The attendee row opens UserDetailsActivity showing the name the server holds for the
        // member.
        host.clickRow(R.id.lv_event_attendance, 0);
        assertTrue(host.current() instanceof UserDetailsActivity);
        assertEquals("Mark Member", text(host, R.id.tv_user_details_user_name));
    }

    @Test
    public void aFullEventSaysSo() throws Exception {
        // Net effect of these three steps: the admin is the only attendee and maxCount is 1, so
        // the member's join must be refused.
        server.inspect(s -> event("Knot workshop").attendance.put(s.accountByEmail(SignedIn.ADMIN).id, "ATTENDING"));
        server.inspect(s -> event("Knot workshop").attendance.put(-1, "ATTENDING"));
        server.inspect(s -> { event("Knot workshop").attendance.remove(-1); event("Knot workshop").maxCount = 1; return null; });
        AppHost host = tab(SignedIn.member(), 1);
        host.clickRow(R.id.lv_events, WORKSHOP_ROW);
        // The refused join shows the event-full text in a dialog and leaves the attendance map at
        // its single entry.
        host.click(R.id.icb_event_attendance_not_going);
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_event_details_error_event_full)));
        assertEquals(1, server.inspect(s -> event("Knot workshop").attendance.size()).intValue());
    }

    /**
     * Clicking the select view opens a date dialog, and confirming it opens a time dialog; both
     * are confirmed with the given values. month is zero-based as in DatePickerDialog, so 5 means
     * June.
     */
    private static void pick(AppHost host, int selectId, int year, int month, int day, int hour, int minute) throws Exception {
        host.click(selectId);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the time dialog appear before the latest dialog is fetched again.
        host.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** A date picked, then its time picker cancelled: the form keeps the dates it shows. */
    private static void pickDateThenCancel(AppHost host, int selectId, int year, int month, int day) throws Exception {
        host.click(selectId);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
    }

    @Test
    public void adminAddsAPaidEventAfterTheFormsMistakesAreShown() throws Exception {
        AppHost host = tab(SignedIn.admin(), 1);
        host.clickMenu(R.id.menuItemAddEvent);
        assertTrue(host.current() instanceof EventAddActivity);

        // Submitting the empty form marks the name field as required.
        host.clickMenu(R.id.menuItemAddEventSubmit);
        assertEquals(host.current().getString(R.string.groupin_validation_field_required), String.valueOf(((TextView) host.current().findViewById(R.id.et_event_name)).getError()));

        host.type(R.id.et_event_name, "Night sail");
        host.type(R.id.et_event_description, "Under the stars.");
        host.type(R.id.et_event_location, "Pier 1");
        host.type(R.id.et_event_max_count, "12");
        pick(host, R.id.itv_start_date_select, 2027, 5, 20, 21, 30);
        // An end of 20:00 on the same day as a 21:30 start puts the end-before-start error on the
        // end field.
        pick(host, R.id.itv_end_date_select, 2027, 5, 20, 20, 0);
        host.clickMenu(R.id.menuItemAddEventSubmit);
        assertEquals(host.current().getString(R.string.groupin_error_event_add_end_before_start), String.valueOf(((TextView) host.current().findViewById(R.id.et_event_end_date)).getError()));

        // Ending at 23:45 gives 21:30 to 23:45; the cancelled pick after it must not change that,
        // which the 135-minute check below relies on.
        pick(host, R.id.itv_end_date_select, 2027, 5, 20, 23, 45);
        pickDateThenCancel(host, R.id.itv_end_date_select, 2027, 5, 19);
        // Choosing paid reveals the price field, where both an empty value and a lone '.' are
        // refused with the empty-price error.
        host.click(R.id.paid);
        assertEquals(View.VISIBLE, visibility(host, R.id.et_event_price));
        host.clickMenu(R.id.menuItemAddEventSubmit);
        assertEquals(host.current().getString(R.string.groupin_error_event_add_price_empty), String.valueOf(((TextView) host.current().findViewById(R.id.et_event_price)).getError()));
        host.type(R.id.et_event_price, ".");
        host.clickMenu(R.id.menuItemAddEventSubmit);
        assertEquals(host.current().getString(R.string.groupin_error_event_add_price_empty), String.valueOf(((TextView) host.current().findViewById(R.id.et_event_price)).getError()));

        host.type(R.id.et_event_price, "25");
        host.clickMenu(R.id.menuItemAddEventSubmit);
        // Success shows a dialog; confirming it returns to the main screen.
        assertTrue(AppHost.dialogTexts().contains(host.current().getString(R.string.groupin_dialog_success_event_add_message)));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);

        ReplacementServer.Event added = event("Night sail");
        assertEquals("PAID", added.type);
        // compareTo ignores scale, so 25 and 25.00 count as equal.
        assertEquals(0, new BigDecimal("25").compareTo(added.price));
        assertEquals(Integer.valueOf(12), added.maxCount);
        // Dividing each millisecond timestamp by 60,000 gives whole minutes: 21:30 to 23:45 is
        // 135.
        assertEquals(135L, added.end / 60_000 - added.start / 60_000);
        assertTrue(host.current() instanceof AppMainActivity);
        // Three rows: the two seeded events plus the new one.
        assertEquals(3, ((ListView) host.current().findViewById(R.id.lv_events)).getAdapter().getCount());
    }

    @Test
    public void adminEditsAnEventAndTheDetailsShowTheChange() throws Exception {
        // The end time is saved before editing so the last check can prove that a cancelled pick
        // and the save leave it unchanged.
        server.inspect(s -> event("Summer regatta").avatar = "");
        Long end = event("Summer regatta").end;
        AppHost host = tab(SignedIn.admin(), 1);
        host.clickRow(R.id.lv_events, REGATTA_ROW);
        host.clickMenu(R.id.menuItemEventDetailsEditEvent);
        assertTrue(host.current() instanceof EventEditActivity);
        assertEquals("Summer regatta", text(host, R.id.et_event_name));
        assertEquals("Pier 3", text(host, R.id.et_event_location));

        // a blank avatar offers the upload; an uploaded one can be deleted again
        host.clickMenu(R.id.menuItemUploadImage);
        // A small file in the cache directory is handed back through answerOutside as the result
        // of the activity the upload menu started.
        java.io.File picked = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "sail.png");
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3});
        host.answerOutside(android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        // The upload finishes asynchronously, so the host settles until the edit screen is current
        // again.
        host.settleUntil(() -> host.current() instanceof EventEditActivity);
        assertTrue(!host.menuItem(R.id.menuItemUploadImage).isVisible());
        host.click(R.id.ivIconDelete);
        assertTrue(host.menuItem(R.id.menuItemUploadImage).isVisible());

        // This cancelled pick must leave the loaded end time in place, which the final assertion
        // checks.
        pickDateThenCancel(host, R.id.itv_end_date_select, 2027, 0, 1);
        host.click(R.id.paid);
        // Paid with only '.' is refused; switching back to free drops the price check so the save
        // goes through.
        host.type(R.id.et_event_price, ".");
        host.clickMenu(R.id.menuItemAddEventSubmit);
        assertEquals(host.current().getString(R.string.groupin_error_event_add_price_empty), String.valueOf(((TextView) host.current().findViewById(R.id.et_event_price)).getError()));
        host.click(R.id.free);

        host.type(R.id.et_event_name, "Summer regatta 2027");
        host.clickMenu(R.id.menuItemAddEventSubmit);
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(host.current() instanceof EventDetailsActivity);
        assertEquals("Summer regatta 2027", text(host, R.id.tv_event_preview_name));
        // Fields left alone keep their server values: the location and the end time.
        assertEquals("Pier 3", event("Summer regatta 2027").address);
        assertEquals(end, event("Summer regatta 2027").end);
    }

    @Test
    public void adminDeletesAnEventAndTheDetailsClose() throws Exception {
        AppHost host = tab(SignedIn.admin(), 1);
        host.clickRow(R.id.lv_events, WORKSHOP_ROW);
        host.clickMenu(R.id.menuItemEventDetailsDeleteEvent);
        // The first confirm accepts the deletion, and the server no longer has the event before
        // the second confirm closes the success dialog.
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertNull(event("Knot workshop"));
        host.click(cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(host.current() instanceof AppMainActivity);
        // the list's merge keeps rows behind the reloaded page; a new start lists it no more
        assertEquals(1, ((ListView) tab(AppHost.start(), 1).current().findViewById(R.id.lv_events)).getAdapter().getCount());
    }
}
