// SMS purchase record, kept as record 3 of the record store (CardLayout.readSmsRecord/writeSmsRecord).
public class SmsStore {
    /** One byte per SMS item id 0..4 (ItemTable.ids): 0 = unpaid, 1 = paid. Read in place. */
    static byte[] data = new byte[5];

    /** True while SMS item id is unpaid, i.e. its purchase check is in force. */
    static boolean isActivated(int id) {
        // Ids outside 0..4 throw ArrayIndexOutOfBoundsException; a fresh array reports every id
        // unpaid until it is filled.
        return data[id] == 0;
    }
}
