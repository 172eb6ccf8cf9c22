/*
 * Lists saved birthdays from three record stores and lets the user tick entries to delete them, or
 * move on to the entry form. The constructor opens the stores without creating them, fills a
 * multiple-choice list with one line per record, closes the stores and shows itself. The three
 * stores are joined by record id. A table maps each list position to that id, so delete can remove
 * the same record from every store. After a delete, a fresh list replaces this one and rebuilds
 * the positions from the stores.
 */
package ThingsToDo;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

    /*-
     *	Show the elements of database
     */
public class BirthDayList extends Form implements CommandListener {

    /**
     * One store per field; an entry's month, day and name sit under the same record id in each
     * store.
     */
    private RecordStore rs_month;
    private RecordStore rs_day;
    private RecordStore rs_name;
    /**
     * These names must match the ones the entry form writes to.
     */
    static String RS_MONTH = "db_month";
    static String RS_DAY = "db_day";
    static String RS_NAME = "db_name";
    private BirthDay_Reminder br;
    /**
     * Maps a list position to the record id shown there; after reading ids 3 and 5 it holds 0 to 3
     * and 1 to 5.
     */
    private Hashtable ht;
    private ChoiceGroup cg;
    private Command cmExit;
    private Command cmDelete;
    private Command createNew;

    public BirthDayList(BirthDay_Reminder br) {
        super("My Friend's B'day");
        this.br = br;
        init();
    }

    public void init() {

        cmExit = new Command("Exit", Command.EXIT, 1);
        createNew = new Command("New", Command.SCREEN, 1);
        cmDelete = new Command("Delete", Command.SCREEN, 2);
        addCommand(cmExit);
        addCommand(createNew);
        addCommand(cmDelete);
        setCommandListener(this);

        // Reading needs the stores open, so open comes first; they are closed again once the list
        // is built.
        openRecords();
        readRecords();
        closeRecStore();

        Display.getDisplay(br).setCurrent(this);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean Unconditional) {
    }

    /**
     * Passing false means the stores are not created here; when any is missing, the exception path
     * tells the user to add an entry.
     */
    public void openRecords() {
        try {
            rs_month = RecordStore.openRecordStore(RS_MONTH, false);
            rs_day = RecordStore.openRecordStore(RS_DAY, false);
            rs_name = RecordStore.openRecordStore(RS_NAME, false);

        } catch (RecordStoreException ex) {
            // A form holding exactly one item is cleared before the message is added.
            if (this.size() == 1) {
                deleteAll();
            }
            append("No Record!\nPress 'New' to create");
            ex.printStackTrace();
        }
    }

    /* Read The Databse Into ChoiceGroup.
     each Record consists of a Name, Date and month compined
     e.g: Jane Doe = 4 + December */
    public void readRecords() {
        try {
            // Only the name store is enumerated; its ids are used to fetch day and month, so the
            // three stores must hold the same ids.
            RecordEnumeration re = rs_name.enumerateRecords(null, null, true);
            // The record count only sets the table's starting capacity.
            ht = new Hashtable(rs_name.getNumRecords());
            cg = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
            int count = 0;
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                // Each line is name, " - ", day, then month with no separator, e.g. "Jane -
                // 4December".
                // A name saved empty is a record with no data, which getRecord returns as null.
                String head = (rs_name.getRecordSize(id) == 0 ? "" : new String(rs_name.getRecord(id))) + " - ";
                String tail = new String(rs_day.getRecord(id)) + new String(rs_month.getRecord(id));
                // count is the position this line gets in the list, keeping the table in step with
                // it.
                ht.put(new Integer(count), new Integer(id));
                cg.append(head.concat(tail) + "\n", null);
                count++;
            }
            append(cg);
        } catch (Exception e) {
            // Any failure here is only logged, and the list is then not appended.
            createRecord.db(e.toString());
        }
    }

    public void closeRecStore() {
        try {
            rs_month.closeRecordStore();
            rs_day.closeRecordStore();
            rs_name.closeRecordStore();

        } catch (Exception e) {
            createRecord.db(e.toString());
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c == createNew) {
            // The entry form shows itself from its own constructor.
            new createRecord(br);
        }
        if (c == cmExit) {
            // The reminder's cleanup runs before the platform is told the midlet is done.
            br.destroyApp(true);
            br.notifyDestroyed();
        }

        if (c == cmDelete) {
            try {
                delete();
                // A new list is built and shown so positions and ids match the stores again.
                new BirthDayList(br);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Relies on cg and ht from readRecords; the stores are reopened because init closed them after
     * reading.
     */
    public void delete() throws RecordStoreException {
        openRecords();
        try {
            boolean[] selectedItems = new boolean[cg.size()];
            int selectedCount = cg.getSelectedFlags(selectedItems);
            if (selectedCount != 0) {
                // walk backwards so removing an entry does not shift the ones still to check
                for (int i = selectedItems.length - 1; i >= 0; i--) {
                    if (selectedItems[i]) {
                        // The table gives the id for position i; that id is removed from the name,
                        // month and day stores before the line itself goes.
                        Integer deleteMe = (Integer) ht.get(new Integer(i));
                        rs_name.deleteRecord(deleteMe);
                        rs_month.deleteRecord(deleteMe);
                        rs_day.deleteRecord(deleteMe);
                        cg.delete(i);
                    }
                }
                return;
            }
        } finally {
            // the stores are closed whether or not anything is ticked, and when a delete throws
            closeRecStore();
        }
    }
}
