/*
 * Wraps one MIDP record store whose records each hold a single 4-byte int. The constructor opens
 * or creates the named store at once and keeps it in the public store field, which the other
 * methods use and close releases. Values are written with DataOutputStream.writeInt into a new or
 * existing record and read back with DataInputStream.readInt. Failures are printed and swallowed,
 * so callers get 0 or false instead of an exception.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 记录存储器
 **/
public final class RecordStorage {
    // 存储器名称
    private String storeName;
    // 记录存储器对象
    public RecordStore store;
    /**
     * 构造函数
     *
     * @param aName 存储器名称
     */
    public RecordStorage(String aName) {
        storeName = aName;
        store = open();
    }

    /**
     * 打开存储器
     *
     * @return 记录存储器，失败时为 null
     */
    public final RecordStore open() {
        // rs stays null when opening throws, and the constructor stores that null as is.
        RecordStore rs = null;
        try {
            // 打开存储器，当存储器不存在的时候创建它
            rs = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 关闭存储器
     */
    public final void close() {
        // The platform counts opens, so this balances the single open made by the constructor; the
        // store field still refers to the closed store afterwards.
        try {
            // 关闭存储器
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加一个整数记录到记录存储器中
     */
    public final int addRecord(int value) {
        // Record ids from RecordStore.addRecord start at 1, so the 0 left here when a step throws
        // is not a real id.
        int i = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(value);
            // writeInt emits the int big-endian, so data is always 4 bytes; for example 300
            // becomes 00 00 01 2C.
            byte[] data = bos.toByteArray();
            i = store.addRecord(data, 0, data.length);
            dos.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 用一个整数更新记录
     *
     * @param value    新的数值
     * @param recordId 记录编号
     */
    public final void updateRecord(int value, int recordId) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(value);
            byte[] data = bos.toByteArray();
            // Replaces the whole existing record with recordId, encoded exactly as in addRecord so
            // readRecord decodes either.
            store.setRecord(recordId, data, 0, data.length);
            dos.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 存储器中是否有记录
     */
    public final boolean hasRecords() {
        boolean existRs = false;
        try {
            // A store that is not open yields false, the same as an empty one.
            if (store.getNumRecords() > 0) {
                existRs = true;
            } else {
                existRs = false;
            }

        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        return existRs;
    }


    /**
     * 读取记录存储器中的数据
     */
    public final int readRecord(int recordId) {
        // Stays 0 when the store is not open or the id is invalid, so a failure looks like a
        // stored zero.
        int value = 0;
        try {
            byte[] rawData = store.getRecord(recordId);
            ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
            DataInputStream dis = new DataInputStream(bais);
            // Only the first four bytes are decoded; any further bytes are ignored.
            value = dis.readInt();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return value;
    }

}
