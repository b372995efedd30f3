/*
 * Tests a utdid saved to a database table through the Entity base and read back. The stored value
 * must decode as valid, version 3, with a timestamp close to the save time. A utdid with one
 * character changed, or one that is too short, must decode as invalid.
 */
package com.ta.audid.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ta.audid.Variables;
import com.ta.audid.db.annotation.Column;
import com.ta.audid.db.annotation.TableName;
import com.ta.audid.device.AppUtdidDecoder;
import com.ta.audid.device.UtdidObj;
import com.ta.utdid2.device.UTUtdid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudidRecordTest {

    /**
     * The annotations map this entity to table utdid_record, with a utdid column beside the row id
     * the query below finds it by.
     */
    @TableName("utdid_record")
    public static class UtdidRecord extends Entity {
        @Column("utdid")
        public String utdid;
    }

    @Test
    public void storedUtdidReadsBackAndDecodes() {
        Variables.getInstance().initContext(RuntimeEnvironment.getApplication());
        // In seconds, matching the unit the two-second timestamp check below compares against.
        long before = System.currentTimeMillis() / 1000;
        UtdidRecord record = new UtdidRecord();
        record.utdid = UTUtdid.instance(RuntimeEnvironment.getApplication()).getValue();
        record.save();
        // save assigns a positive row id, which the find below uses as the _id argument.
        assertTrue(record.rowId > 0);

        List<UtdidRecord> stored = Variables.getInstance().getDbManager()
                .find(UtdidRecord.class, "_id=?", new String[] {String.valueOf(record.rowId)}, null, 0);
        assertEquals(1, stored.size());
        UtdidObj decoded = AppUtdidDecoder.decode(stored.get(0).utdid);
        assertTrue(decoded.isValid());
        assertEquals(3, decoded.getVersion());
        assertTrue(Math.abs(decoded.getTimestamp() - before) <= 2);

        record.delete();
        // The unfiltered find expects the whole table to be empty, so no other rows may be left in
        // it.
        assertTrue(Variables.getInstance().getDbManager().find(UtdidRecord.class, null, null, null, 0).isEmpty());
    }

    @Test
    public void alteredUtdidIsInvalid() {
        String utdid = UTUtdid.instance(RuntimeEnvironment.getApplication()).getValue();
        // Picks a letter different from the third character so the altered string differs in
        // exactly that one place.
        char c = utdid.charAt(2) == 'A' ? 'B' : 'A';
        assertFalse(AppUtdidDecoder.decode(utdid.substring(0, 2) + c + utdid.substring(3)).isValid());
        assertFalse(AppUtdidDecoder.decode("short").isValid());
    }
}
