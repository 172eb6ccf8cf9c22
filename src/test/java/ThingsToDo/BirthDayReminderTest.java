/*
 * Runs the birthday MIDlet in MicroEmulator's headless host and drives it the way a user would:
 * soft keys are pressed by their label, and the test then polls until the expected screen is
 * current. Each test launches a new MIDlet and waits for its birthday list. It then checks both
 * what the list shows and what the record stores hold, reading the stores directly. The helpers
 * assume the create form's item order: the name field is item 0, the month group item 1 and the
 * day group item 2.
 */
package ThingsToDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/** Drives the MIDlet in MicroEmulator's headless host, as a user would with the soft keys. */
public class BirthDayReminderTest {

    @Before
    public void start() throws Exception {
        // The memory option keeps records out of files; the test at the end of
        // saveWithoutMonthOrDateStoresNothing expects no store at all, so it relies on each launch
        // starting with none.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ThingsToDo.BirthDay_Reminder"});
        // With null as the previous screen, any BirthDayList counts as soon as it is current.
        next(null, BirthDayList.class);
    }

    @Test
    public void startsWithNoRecordMessage() throws Exception {
        Form list = (Form) display().getCurrent();
        assertEquals("My Friend's B'day", list.getTitle());
        // With no records, the list's first item is a plain message rather than a choice group.
        assertEquals("No Record!\nPress 'New' to create", ((StringItem) list.get(0)).getText());
    }

    @Test
    public void savedBirthdaysAreStoredAndListed() throws Exception {
        save("Ann", 6, 15);
        // stored sorts each store, so one saved record gives three one-element lists: the day is
        // kept as digits and the month by its name.
        assertEquals("[Ann][15][June]", "" + stored("db_name") + stored("db_day") + stored("db_month"));
        assertEquals("[Ann - 15June\n]", lines().toString());
        save("Bob", 2, 29);
        assertTrue(lines().contains("Ann - 15June\n"));
        assertTrue(lines().contains("Bob - 29February\n"));
        // A blank name is still saved, so its line starts directly with " - ".
        save("", 3, 3);
        assertEquals(3, lines().size());
        assertTrue(lines().contains(" - 3March\n"));
    }

    @Test
    public void saveWithoutMonthOrDateStoresNothing() throws Exception {
        createRecord form = (createRecord) press("New", createRecord.class);
        ((TextField) form.get(0)).setString("Ann");
        // Save is pressed first with only a name, then with a month but no day; neither leaves the
        // form, and no store gets created.
        display().commandAction(command("Save"), form);
        pickMonth(form, 6);
        display().commandAction(command("Save"), form);
        Thread.sleep(500);
        assertSame(form, display().getCurrent());
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        display().commandAction(command("Exit"), display().getCurrent());
        // Ending the MIDlet hands the emulator back to its Launcher; this polls for up to five
        // seconds.
        for (long end = System.currentTimeMillis() + 5000; !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); ) {
            assertTrue("MIDlet still running", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void deleteRemovesExactlyTheTickedBirthdays() throws Exception {
        save("Dee", 1, 1);
        save("Cid", 2, 2);
        save("Ann", 3, 3);
        save("Bob", 4, 4);
        // The names are saved out of order, so deleting checks that the ticked line, not a
        // position, decides which record goes from all three stores.
        tickAndDelete("Cid");
        assertEquals(3, lines().size());
        assertFalse(lines().contains("Cid - 2February\n"));
        assertEquals("[Ann, Bob, Dee]", stored("db_name").toString());
        tickAndDelete("Bob");
        assertEquals("[Ann, Dee]", stored("db_name").toString());
        // Sorting compares strings, so the remaining days read "1" and "3", and January sorts
        // before March.
        assertEquals("[1, 3][January, March]", "" + stored("db_day") + stored("db_month"));
        // A null name matches no line, since no line starts with "null - ", so nothing is ticked
        // and the stores stay as they were.
        tickAndDelete(null);
        assertEquals("[Ann, Dee]", stored("db_name").toString());
    }

    @Test
    public void monthsOfferTheirNumberOfDays() throws Exception {
        createRecord form = (createRecord) press("New", createRecord.class);
        // February offers 29 days; every group also holds one extra entry, so day n sits at index
        // n.
        int[] daysIn = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        for (int month = 1; month <= 12; month++) {
            pickMonth(form, month);
            assertEquals(daysIn[month - 1] + 1, ((ChoiceGroup) form.get(2)).size());
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Command command(String label) {
        // Only the commands of the current screen are searched; a missing label fails the test.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        throw new AssertionError("no soft key " + label);
    }

    /** Waits until a screen of the given type other than the one before is current. */
    private static Displayable next(Displayable before, Class<?> type) throws Exception {
        // The screen is compared by identity, so a screen equal to the one shown before never
        // counts; the wait polls every 20 ms and gives up after five seconds.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            Displayable now = display().getCurrent();
            if (now != before && type.isInstance(now)) {
                return now;
            }
            assertTrue("no new " + type.getSimpleName(), System.currentTimeMillis() < end);
        }
    }

    private static Displayable press(String label, Class<?> then) throws Exception {
        Displayable screen = display().getCurrent();
        display().commandAction(command(label), screen);
        return next(screen, then);
    }

    private static void pickMonth(createRecord form, int month) {
        ((ChoiceGroup) form.get(1)).setSelectedIndex(month, true);
        // Setting a selection from code does not notify the ItemStateListener, so it is called by
        // hand to rebuild the day group for the chosen month.
        form.itemStateChanged(form.get(1));
    }

    private static void save(String name, int month, int day) throws Exception {
        createRecord form = (createRecord) press("New", createRecord.class);
        ((TextField) form.get(0)).setString(name);
        pickMonth(form, month);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(day, true);
        Displayable shown = press("Save", Displayable.class);
        // A successful save may show an Alert first; its first command dismisses it before the
        // wait for the list.
        if (shown instanceof Alert) {
            assertEquals("Record Saved", ((Alert) shown).getString());
            display().commandAction(((CommandUI) display().getCurrentUI().getCommandsUI().get(0)).getCommand(), shown);
        }
        next(form, BirthDayList.class);
    }

    /** Ticks the line of the given name (none when null) and presses Delete. */
    private static void tickAndDelete(String name) throws Exception {
        List<String> lines = lines();
        for (int i = 0; i < lines.size(); i++) {
            // Matching on the name plus " - " stops one name from matching a longer name that
            // begins with it.
            if (lines.get(i).startsWith(name + " - ")) {
                ((ChoiceGroup) ((Form) display().getCurrent()).get(0)).setSelectedIndex(i, true);
            }
        }
        press("Delete", BirthDayList.class);
    }

    private static List<String> lines() {
        ChoiceGroup group = (ChoiceGroup) ((Form) display().getCurrent()).get(0);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < group.size(); i++) {
            lines.add(group.getString(i));
        }
        return lines;
    }

    /** The records of a store, sorted. */
    private static List<String> stored(String store) throws Exception {
        // Passing false means a store that does not exist makes openRecordStore throw instead of
        // creating it.
        RecordEnumeration records = RecordStore.openRecordStore(store, false).enumerateRecords(null, null, false);
        List<String> sorted = new ArrayList<String>();
        while (records.hasNextElement()) {
            sorted.add(new String(records.nextRecord()));
        }
        Collections.sort(sorted);
        return sorted;
    }
}
