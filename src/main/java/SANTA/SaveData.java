/*
 * Copies a 20-row level table and a shared highest level to and from an MIDP record store, and
 * falls back to a built-in default table when nothing readable is stored. The constructor fills
 * the defaults first, so load and save always find an allocated table. load and save must write
 * and read the shorts in the same order, because the record has no field tags or length. Store and
 * stream errors are caught and dropped, so callers are never told that a call failed.
 */
package SANTA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persists the shared highestLevel and the 20x3 levelLimits table as record 1 of the "Tublood" record
 * store. The record is 61 big-endian shorts (122 bytes): highestLevel first, then rows 0 to 19 with
 * three values each.
 */
public final class SaveData {
   /**
    * Indexed as [level][slot], with levels 0 to 19 and slots 0 to 2. The field is public and
    * mutable, so callers edit rows in place and then call save to persist them.
    */
   public short[][] levelLimits;
   /**
    * Static, so one value is shared by every instance; load or resetDefaults on any instance
    * overwrites it for all of them.
    */
   public static short highestLevel;

   public SaveData() {
      // load writes into existing rows, so the table must already be allocated; without this call,
      // the first readShort assignment in load would hit a null array.
      this.resetDefaults();
   }

   /**
    * Replaces the in-memory values with the stored record. An empty, missing or unreadable
    * store restores the built-in defaults instead.
    */
   public final void load() {
      byte[] data = null;
      // Every path through the try below sets this flag, so its starting value never decides
      // anything.
      boolean hasData = true;

      try {
         // Passing true creates the store if it is absent, so a first run sees an empty store
         // rather than a not-found error.
         RecordStore store = RecordStore.openRecordStore("Tublood", true);
         try {
            // An empty store has no record 1, so this case is sent to the defaults instead of
            // calling getRecord.
            if (store.getNumRecords() == 0) {
               hasData = false;
            } else {
               // Record IDs in a new RecordStore start at 1, so the record that save adds to an
               // empty store is the one read back here.
               data = store.getRecord(1);
               hasData = true;
            }
         } finally {
            // Closing in finally keeps each open paired with a close even when getRecord throws,
            // since the platform counts opens per store.
            store.closeRecordStore();
         }
      } catch (RecordStoreNotFoundException e) {
         // This catch must come before the RecordStoreException catch because it is a subclass; in
         // the other order the second catch would be unreachable and would not compile.
         hasData = false;
      } catch (RecordStoreException e) {
         hasData = false;
      }

      if(hasData) {
         try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(stream);
            // The read order must match the write order in save: highestLevel first, then rows 0
            // to 19, with slots 0, 1 and 2 in each row.
            highestLevel = dataStream.readShort();
            this.levelLimits[0][0] = dataStream.readShort();
            this.levelLimits[0][1] = dataStream.readShort();
            this.levelLimits[0][2] = dataStream.readShort();
            this.levelLimits[1][0] = dataStream.readShort();
            this.levelLimits[1][1] = dataStream.readShort();
            this.levelLimits[1][2] = dataStream.readShort();
            this.levelLimits[2][0] = dataStream.readShort();
            this.levelLimits[2][1] = dataStream.readShort();
            this.levelLimits[2][2] = dataStream.readShort();
            this.levelLimits[3][0] = dataStream.readShort();
            this.levelLimits[3][1] = dataStream.readShort();
            this.levelLimits[3][2] = dataStream.readShort();
            this.levelLimits[4][0] = dataStream.readShort();
            this.levelLimits[4][1] = dataStream.readShort();
            this.levelLimits[4][2] = dataStream.readShort();
            this.levelLimits[5][0] = dataStream.readShort();
            this.levelLimits[5][1] = dataStream.readShort();
            this.levelLimits[5][2] = dataStream.readShort();
            this.levelLimits[6][0] = dataStream.readShort();
            this.levelLimits[6][1] = dataStream.readShort();
            this.levelLimits[6][2] = dataStream.readShort();
            this.levelLimits[7][0] = dataStream.readShort();
            this.levelLimits[7][1] = dataStream.readShort();
            this.levelLimits[7][2] = dataStream.readShort();
            this.levelLimits[8][0] = dataStream.readShort();
            this.levelLimits[8][1] = dataStream.readShort();
            this.levelLimits[8][2] = dataStream.readShort();
            this.levelLimits[9][0] = dataStream.readShort();
            this.levelLimits[9][1] = dataStream.readShort();
            this.levelLimits[9][2] = dataStream.readShort();
            this.levelLimits[10][0] = dataStream.readShort();
            this.levelLimits[10][1] = dataStream.readShort();
            this.levelLimits[10][2] = dataStream.readShort();
            this.levelLimits[11][0] = dataStream.readShort();
            this.levelLimits[11][1] = dataStream.readShort();
            this.levelLimits[11][2] = dataStream.readShort();
            this.levelLimits[12][0] = dataStream.readShort();
            this.levelLimits[12][1] = dataStream.readShort();
            this.levelLimits[12][2] = dataStream.readShort();
            this.levelLimits[13][0] = dataStream.readShort();
            this.levelLimits[13][1] = dataStream.readShort();
            this.levelLimits[13][2] = dataStream.readShort();
            this.levelLimits[14][0] = dataStream.readShort();
            this.levelLimits[14][1] = dataStream.readShort();
            this.levelLimits[14][2] = dataStream.readShort();
            this.levelLimits[15][0] = dataStream.readShort();
            this.levelLimits[15][1] = dataStream.readShort();
            this.levelLimits[15][2] = dataStream.readShort();
            this.levelLimits[16][0] = dataStream.readShort();
            this.levelLimits[16][1] = dataStream.readShort();
            this.levelLimits[16][2] = dataStream.readShort();
            this.levelLimits[17][0] = dataStream.readShort();
            this.levelLimits[17][1] = dataStream.readShort();
            this.levelLimits[17][2] = dataStream.readShort();
            this.levelLimits[18][0] = dataStream.readShort();
            this.levelLimits[18][1] = dataStream.readShort();
            this.levelLimits[18][2] = dataStream.readShort();
            this.levelLimits[19][0] = dataStream.readShort();
            this.levelLimits[19][1] = dataStream.readShort();
            this.levelLimits[19][2] = dataStream.readShort();
            // This line is reached only after all 61 shorts have been read. A record shorter than
            // 122 bytes makes readShort throw EOFException, which the empty catch swallows. The
            // entries read before that point keep their new values and the rest keep what they
            // held before.
            stream.close();
         } catch (IOException e) {
         }
      } else {
         // This branch covers a missing, empty or failing store. It also resets the static
         // highestLevel to 0 for every instance.
         this.resetDefaults();
      }

   }

   /**
    * Serializes first and then writes, so the store is opened only after the full byte array has
    * been built.
    */
   public final void save() {
      byte[] data = null;

      try {
         // 12 is only the initial buffer size; the stream grows as needed to hold all 122 bytes.
         ByteArrayOutputStream stream = new ByteArrayOutputStream(12);
         DataOutputStream dataStream = new DataOutputStream(stream);
         // writeShort writes the low 16 bits high byte first, which is the format that readShort
         // in load expects.
         dataStream.writeShort(highestLevel);
         dataStream.writeShort(this.levelLimits[0][0]);
         dataStream.writeShort(this.levelLimits[0][1]);
         dataStream.writeShort(this.levelLimits[0][2]);
         dataStream.writeShort(this.levelLimits[1][0]);
         dataStream.writeShort(this.levelLimits[1][1]);
         dataStream.writeShort(this.levelLimits[1][2]);
         dataStream.writeShort(this.levelLimits[2][0]);
         dataStream.writeShort(this.levelLimits[2][1]);
         dataStream.writeShort(this.levelLimits[2][2]);
         dataStream.writeShort(this.levelLimits[3][0]);
         dataStream.writeShort(this.levelLimits[3][1]);
         dataStream.writeShort(this.levelLimits[3][2]);
         dataStream.writeShort(this.levelLimits[4][0]);
         dataStream.writeShort(this.levelLimits[4][1]);
         dataStream.writeShort(this.levelLimits[4][2]);
         dataStream.writeShort(this.levelLimits[5][0]);
         dataStream.writeShort(this.levelLimits[5][1]);
         dataStream.writeShort(this.levelLimits[5][2]);
         dataStream.writeShort(this.levelLimits[6][0]);
         dataStream.writeShort(this.levelLimits[6][1]);
         dataStream.writeShort(this.levelLimits[6][2]);
         dataStream.writeShort(this.levelLimits[7][0]);
         dataStream.writeShort(this.levelLimits[7][1]);
         dataStream.writeShort(this.levelLimits[7][2]);
         dataStream.writeShort(this.levelLimits[8][0]);
         dataStream.writeShort(this.levelLimits[8][1]);
         dataStream.writeShort(this.levelLimits[8][2]);
         dataStream.writeShort(this.levelLimits[9][0]);
         dataStream.writeShort(this.levelLimits[9][1]);
         dataStream.writeShort(this.levelLimits[9][2]);
         dataStream.writeShort(this.levelLimits[10][0]);
         dataStream.writeShort(this.levelLimits[10][1]);
         dataStream.writeShort(this.levelLimits[10][2]);
         dataStream.writeShort(this.levelLimits[11][0]);
         dataStream.writeShort(this.levelLimits[11][1]);
         dataStream.writeShort(this.levelLimits[11][2]);
         dataStream.writeShort(this.levelLimits[12][0]);
         dataStream.writeShort(this.levelLimits[12][1]);
         dataStream.writeShort(this.levelLimits[12][2]);
         dataStream.writeShort(this.levelLimits[13][0]);
         dataStream.writeShort(this.levelLimits[13][1]);
         dataStream.writeShort(this.levelLimits[13][2]);
         dataStream.writeShort(this.levelLimits[14][0]);
         dataStream.writeShort(this.levelLimits[14][1]);
         dataStream.writeShort(this.levelLimits[14][2]);
         dataStream.writeShort(this.levelLimits[15][0]);
         dataStream.writeShort(this.levelLimits[15][1]);
         dataStream.writeShort(this.levelLimits[15][2]);
         dataStream.writeShort(this.levelLimits[16][0]);
         dataStream.writeShort(this.levelLimits[16][1]);
         dataStream.writeShort(this.levelLimits[16][2]);
         dataStream.writeShort(this.levelLimits[17][0]);
         dataStream.writeShort(this.levelLimits[17][1]);
         dataStream.writeShort(this.levelLimits[17][2]);
         dataStream.writeShort(this.levelLimits[18][0]);
         dataStream.writeShort(this.levelLimits[18][1]);
         dataStream.writeShort(this.levelLimits[18][2]);
         dataStream.writeShort(this.levelLimits[19][0]);
         dataStream.writeShort(this.levelLimits[19][1]);
         dataStream.writeShort(this.levelLimits[19][2]);
         // The array is taken after the last write, so it holds the full 61-short record.
         data = stream.toByteArray();
         stream.close();
      } catch (IOException e) {
      }

      try {
         // Passing true lets the first save create the store.
         RecordStore store = RecordStore.openRecordStore("Tublood", true);
         try {
            if (store.getNumRecords() == 0) {
               // On the first save the store is empty, so addRecord creates record 1. Later saves
               // overwrite that record in place rather than appending another.
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } finally {
            // Closing in finally balances the open even if addRecord or setRecord throws.
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Builds a fresh array rather than clearing the old one, so any reference to the previous
    * levelLimits keeps its old values. Also zeroes the static highestLevel, which every SaveData
    * instance shares.
    */
   private void resetDefaults() {
      // A new short array starts all zero, so the slot 0 assignments below only restate that
      // value.
      this.levelLimits = new short[20][3];
      highestLevel = 0;
      this.levelLimits[0][0] = 0;
      // Each row's defaults follow the pattern {0, a, b} with a < b; for example row 0 is {0, 38,
      // 50} and row 10 is {0, 230, 240}. Every value fits easily in a signed short, so save and
      // load round-trip them unchanged.
      this.levelLimits[0][1] = 38;
      this.levelLimits[0][2] = 50;
      this.levelLimits[1][0] = 0;
      this.levelLimits[1][1] = 11;
      this.levelLimits[1][2] = 38;
      this.levelLimits[2][0] = 0;
      this.levelLimits[2][1] = 9;
      this.levelLimits[2][2] = 19;
      this.levelLimits[3][0] = 0;
      this.levelLimits[3][1] = 36;
      this.levelLimits[3][2] = 41;
      this.levelLimits[4][0] = 0;
      this.levelLimits[4][1] = 33;
      this.levelLimits[4][2] = 39;
      this.levelLimits[5][0] = 0;
      this.levelLimits[5][1] = 26;
      this.levelLimits[5][2] = 37;
      this.levelLimits[6][0] = 0;
      this.levelLimits[6][1] = 40;
      this.levelLimits[6][2] = 61;
      this.levelLimits[7][0] = 0;
      this.levelLimits[7][1] = 20;
      this.levelLimits[7][2] = 48;
      this.levelLimits[8][0] = 0;
      this.levelLimits[8][1] = 25;
      this.levelLimits[8][2] = 35;
      this.levelLimits[9][0] = 0;
      this.levelLimits[9][1] = 50;
      this.levelLimits[9][2] = 82;
      this.levelLimits[10][0] = 0;
      this.levelLimits[10][1] = 230;
      this.levelLimits[10][2] = 240;
      this.levelLimits[11][0] = 0;
      this.levelLimits[11][1] = 55;
      this.levelLimits[11][2] = 75;
      this.levelLimits[12][0] = 0;
      this.levelLimits[12][1] = 53;
      this.levelLimits[12][2] = 85;
      this.levelLimits[13][0] = 0;
      this.levelLimits[13][1] = 50;
      this.levelLimits[13][2] = 64;
      this.levelLimits[14][0] = 0;
      this.levelLimits[14][1] = 25;
      this.levelLimits[14][2] = 30;
      this.levelLimits[15][0] = 0;
      this.levelLimits[15][1] = 35;
      this.levelLimits[15][2] = 65;
      this.levelLimits[16][0] = 0;
      this.levelLimits[16][1] = 45;
      this.levelLimits[16][2] = 63;
      this.levelLimits[17][0] = 0;
      this.levelLimits[17][1] = 60;
      this.levelLimits[17][2] = 94;
      this.levelLimits[18][0] = 0;
      this.levelLimits[18][1] = 33;
      this.levelLimits[18][2] = 43;
      this.levelLimits[19][0] = 0;
      this.levelLimits[19][1] = 45;
      this.levelLimits[19][2] = 54;
   }
}
