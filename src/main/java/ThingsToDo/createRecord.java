/*
 * Shows a form for a name, a month and a day, and saves the chosen values as one birthday entry.
 * The day list starts with only its prompt and is rebuilt whenever a real month is picked, with as
 * many days as that month allows. Save writes month, day and name as strings into three record
 * stores, creating them if needed. It then shows a confirmation followed by a fresh birthday list.
 * The stores are opened, written and closed within a single save.
 */
package ThingsToDo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

    /*-
     *	Create new records
     */
public class createRecord extends Form implements CommandListener, ItemStateListener {

    private TextField name;
    private ChoiceGroup months;
    private ChoiceGroup days;
    private Command save;
    private RecordStore rs_month = null;
    private RecordStore rs_day = null;
    private RecordStore rs_name = null;
    private Alert alt;
    private BirthDay_Reminder br;
    /**
     * Must match the store names the list screen reads.
     */
    final static String REC_MONTH = "db_month";
    final static String REC_DAY = "db_day";
    final static String REC_NAME = "db_name";

    public createRecord(BirthDay_Reminder br) {
        super("Calendar");
        this.br = br;
        fill_month();
        // The placeholder argument yields a day list holding only its prompt, so no day can be
        // chosen before a month.
        fill_day("disable");
        save = new Command("Save", Command.OK, 1);
        // Up to 25 characters of any kind. Items are appended as name, month, day, and
        // itemStateChanged relies on the day list being item 2.
        name = new TextField("Name", null, 25, TextField.ANY);
        append(name);
        append(months);
        append(days);
        addCommand(save);
        setCommandListener(this);
        setItemStateListener(this);
        init();
    }

    /**
     * Picking the prompt at index 0 leaves the day list as it is. Any real month removes item 2
     * and appends a new day list built for it, which again lands at index 2.
     */
    public void itemStateChanged(Item item) {
        if (item.equals(months)) {
            if (months.getSelectedIndex() != 0) {
                delete(2);
                // The month's display text, e.g. "April", decides the day count.
                String month = months.getString(months.getSelectedIndex());
                fill_day(month);
                append(days);
            }
        }
    }

    private void fill_month() {
        months = new ChoiceGroup(null, Choice.POPUP);
        // Index 0 is the prompt, so month n sits at index n.
        months.append("Select Month", null);
        months.append("January", null);
        months.append("February", null);
        months.append("March", null);
        months.append("April", null);
        months.append("May", null);
        months.append("June", null);
        months.append("July", null);
        months.append("August", null);
        months.append("September", null);
        months.append("October", null);
        months.append("November", null);
        months.append("December", null);
    }

    /**
     * Builds a new list each time; index 0 is always the prompt, so day n is at index n.
     */
    private void fill_day(String month) {
        days = new ChoiceGroup(null, Choice.POPUP);
        if (month.equals("disable")) {
            days.append("Select Date", null);
        } else {
            days.append("Select Date", null);
            days.append("1", null);
            days.append("2", null);
            days.append("3", null);
            days.append("4", null);
            days.append("5", null);
            days.append("6", null);
            days.append("7", null);
            days.append("8", null);
            days.append("9", null);
            days.append("10", null);
            days.append("11", null);
            days.append("12", null);
            days.append("13", null);
            days.append("14", null);
            days.append("15", null);
            days.append("16", null);
            days.append("17", null);
            days.append("18", null);
            days.append("19", null);
            days.append("20", null);
            days.append("21", null);
            days.append("22", null);
            days.append("23", null);
            days.append("24", null);
            days.append("25", null);
            days.append("26", null);
            days.append("27", null);
            days.append("28", null);

            // February gets 29 days, the four thirty-day months get 30, and every other name gets
            // 31; e.g. "April" ends at 30 and "July" at 31.
            if (month.equals("February")) {
                days.append("29", null);
            } else if (month.equals("April") || month.equals("June") || month.equals("September") || month.equals("November")) {
                days.append("29", null);
                days.append("30", null);
            } else {
                days.append("29", null);
                days.append("30", null);
                days.append("31", null);
            }

        }
    }

    public void init() {
        Display.getDisplay(br).setCurrent(this);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean Unconditional) {
    }

    public void commandAction(Command c, Displayable s) {
        // Only Save is handled; other commands do nothing.
        if (c == save) {
            // The stores are opened and written only when both a real month and a real day are chosen.
            if (months.getString(months.getSelectedIndex()).equals("Select Month") || days.getString(days.getSelectedIndex()).equals("Select Date")) {
            } else {
                openRecStore();
                // Values are passed as display text, so the month store holds names like
                // "December" and the day store numbers like "4".
                writeRecStore(months.getString(months.getSelectedIndex()), days.getString(days.getSelectedIndex()),
                        name.getString());
                closeRecStore();
            }
        }
    }

    public void openRecStore() {
        try {
            // Passing true creates each store when absent, so the first save works when none exist
            // yet.
            rs_month = RecordStore.openRecordStore(REC_MONTH, true);
            System.out.println("No of records: " + rs_month.getNumRecords());
            rs_day = RecordStore.openRecordStore(REC_DAY, true);
            rs_name = RecordStore.openRecordStore(REC_NAME, true);

        } catch (Exception e) {
            db(e.toString());
        }
    }

    public void writeRecStore(String month, String day, String name) {
        try {
            byte[] d = day.getBytes();
            byte[] m = month.getBytes();
            // An empty name gives a zero-length record, which the list reads back as an empty
            // name.
            byte[] n = name.getBytes();
            // Month, day and name are each added once per save, keeping the three stores in step
            // so an entry can share one id across them, the id the list joins on.
            int returnedID = rs_month.addRecord(m, 0, m.length);
            System.out.println("Month: " + returnedID);
            returnedID = rs_day.addRecord(d, 0, d.length);
            System.out.print("Day: " + returnedID);
            returnedID = rs_name.addRecord(n, 0, n.length);
            alt = new Alert("Success", "Record Saved", null, AlertType.CONFIRMATION);
            alt.setTimeout(Alert.FOREVER);
            // The list is built before the alert is shown; the alert stays until dismissed, then
            // the list appears.
            Display.getDisplay(br).setCurrent(alt, new BirthDayList(br));

        } catch (Exception e) {
            db(e.toString());
        }
    }

    public void closeRecStore() {
        try {
            rs_month.closeRecordStore();
            rs_day.closeRecordStore();
            rs_name.closeRecordStore();

        } catch (Exception e) {
            db(e.toString());
        }
    }

    /**
     * Writes a prefixed message to standard error; both screens use it to log caught exceptions.
     */
    public static void db(String str) {
        System.err.println("Msg: " + str);
    }
}
