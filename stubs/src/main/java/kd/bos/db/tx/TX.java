// Stand-in of the form platform: database transactions over the in-memory data store.
package kd.bos.db.tx;

public class TX {

    /** Starts a transaction: the store as it is now comes back if the transaction is rolled back. */
    public static TXHandle required() {
        return new TXHandle();
    }
}
